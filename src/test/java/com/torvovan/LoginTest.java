/*
 * Exercises login against a fresh cloud that the app points at but is not yet logged into. It
 * covers the login dialog reached from the main screen's tip and that dialog's refusal of empty
 * fields and a wrong password. It also covers the welcome screen's auto-login with the last stored
 * account and its area-domain refresh, which falls back from dispatch to backup. The cloud records
 * each request, so the tests count lookups and sign-ins by path.
 */
package com.torvovan;

import android.app.Dialog;
import android.widget.EditText;

import com.torvovan.bake.R;
import com.torvovan.db.AreaDomainDao;
import com.torvovan.db.LoginAccountDao;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.LoginAccount;
import com.torvovan.view.activity.WelcomeActivity;
import com.torvovan.view.dialog.DialogAccountLoginNew;
import com.torvovan.view.dialog.DialogLoginTip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Host;

import static com.torvovan.TestApp.ACCOUNT;
import static com.torvovan.TestApp.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login from the dialog, auto-login and the area-domain refresh on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginTest {
    /**
     * The area-domain lookup for the test account; with dispatch/ or backup/ in front it names
     * each route.
     */
    private static final String LOOKUP = "area-domain/" + ACCOUNT;
    private static final String SIGN_IN = "api/" + ACCOUNT + "/user/signin/";

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        // Points the app at the cloud without logging in, so opening the main screen shows the
        // login tip.
        TestApp.pointAt(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void loginFromTheMainScreensTipStoresTheAccount() {
        MainBakeActivity main = TestApp.openMain();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DialogLoginTip);
        // Tapping login on the tip opens the account dialog and dismisses the tip.
        tip.findViewById(R.id.dialog_login_tip_login_tv).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof DialogAccountLoginNew);
        assertFalse(tip.isShowing());

        type(login, ACCOUNT, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // Sign-in runs asynchronously; the dialog closing within 5 s marks success.
        assertTrue(Host.loopUntil(() -> !login.isShowing(), 5000));

        assertEquals(ACCOUNT, KitchenSettings.getLoginAccount());
        assertTrue(ApiUrls.getToken().startsWith("tk"));
        // A successful dialog login saves both account and password as the last account.
        LoginAccount kept = LoginAccountDao.getInstance().queryLastAccount();
        assertEquals(ACCOUNT, kept.getAccount());
        assertEquals(PASSWORD, kept.getPassword());
        // Exactly one dispatch lookup comes before the sign-in, whose body carries the password.
        assertEquals(1, cloud.requests("dispatch/" + LOOKUP).size());
        assertTrue(cloud.requests(SIGN_IN).get(0).contains("\"password\":\"" + PASSWORD + "\""));
        // the login's domains now serve the API calls
        assertEquals(cloud.baseUrl() + "api/" + ACCOUNT + "/x", ApiUrls.getAreaDomainUrl("x").getCompleteUrl());
        // Logging in leaves the main screen open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        MainBakeActivity main = TestApp.openMain();
        // Shown directly rather than through the tip, so only the dialog's own checks are tested.
        DialogAccountLoginNew login = DialogAccountLoginNew.newInstance(main);
        login.show();

        // Each empty field is refused with its own toast; after idling, no lookup request may have
        // been sent.
        type(login, "", PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(main.getString(R.string.login_dialog_account_empty), ShadowToast.getTextOfLatestToast());
        type(login, ACCOUNT, "");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(main.getString(R.string.login_dialog_password_empty), ShadowToast.getTextOfLatestToast());
        Host.idleFor(200);
        assertTrue(cloud.requests(LOOKUP).isEmpty());

        // A wrong password comes back as an error toast, the dialog stays open, and no account,
        // token or saved login is kept.
        type(login, ACCOUNT, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(Host.loopUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(login.isShowing());
        assertEquals("", KitchenSettings.getLoginAccount());
        assertEquals("", ApiUrls.getToken());
        assertNull(LoginAccountDao.getInstance().queryLastAccount());
    }

    @Test
    public void welcomeLogsInWithTheLastStoredAccount() {
        // This saved account is what the welcome screen logs in with.
        LoginAccountDao.getInstance().save(ACCOUNT, PASSWORD);
        cloud.setDispatchDown(true); // a failed try keeps the account for the next start
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The failed dispatch lookup is tried once; the idle lets that failure finish before
        // checking that the account survived.
        assertTrue(Host.loopUntil(() -> cloud.requests("dispatch/" + LOOKUP).size() == 1, 5000));
        Host.idleFor(500);
        assertNotNull(LoginAccountDao.getInstance().queryLastAccount());

        // With dispatch back, a second welcome screen logs in and then removes the saved account.
        // The single sign-in shows that the failed start never reached it.
        cloud.setDispatchDown(false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertTrue(Host.loopUntil(() -> ACCOUNT.equals(KitchenSettings.getLoginAccount()), 5000));
        assertTrue(ApiUrls.getToken().startsWith("tk"));
        assertNull(LoginAccountDao.getInstance().queryLastAccount());
        assertEquals(1, cloud.requests(SIGN_IN).size());
    }

    @Test
    public void welcomeRefreshesTheAreaDomainsThroughTheBackupWhenDispatchFails() {
        // An account is set but never signed in, so the welcome screen only refreshes its domains.
        KitchenSettings.setLoginAccount(ACCOUNT);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(Host.loopUntil(() -> !AreaDomainDao.getInstance().queryByAccount(ACCOUNT).isEmpty(), 5000));
        // On the first start dispatch answers, so backup is never asked.
        assertEquals(1, cloud.requests("dispatch/" + LOOKUP).size());
        assertTrue(cloud.requests("backup/" + LOOKUP).isEmpty());

        // Sets the saved domains to null so the second start has to fetch them again, this time
        // with dispatch down.
        AreaDomainDao.getInstance().save(ACCOUNT, null);
        cloud.setDispatchDown(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(Host.loopUntil(() -> !AreaDomainDao.getInstance().queryByAccount(ACCOUNT).isEmpty(), 5000));
        // The second dispatch lookup fails, backup is asked once, and its domains then serve API
        // calls.
        assertEquals(2, cloud.requests("dispatch/" + LOOKUP).size());
        assertEquals(1, cloud.requests("backup/" + LOOKUP).size());
        assertEquals(cloud.baseUrl() + "api/" + ACCOUNT + "/x", ApiUrls.getAreaDomainUrl("x").getCompleteUrl());
    }

    /**
     * Fills both fields; empty strings drive the refusal checks.
     */
    private static void type(Dialog login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_et)).setText(account);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
    }
}
