/*
 * Starts the app as Android would. WelcomeActivity waits about two seconds, then opens the main
 * screen by its action when all six permissions are granted, or asks for them and, on refusal,
 * shows a DialogCustomer offering retry and exit. A boot broadcast launches WelcomeActivity in a
 * new task unless start-in-boot is off. The helpers time waits from the moment the welcome screen
 * opened, and answer a permission request by handing a result intent back to the activity.
 */
package com.torvovan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.torvovan.bake.R;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.view.activity.WelcomeActivity;
import com.torvovan.view.dialog.DialogCustomer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start through the welcome screen, and the start at boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartTest {
    /**
     * assertArrayEquals compares order too, so this must list the permissions in the order the
     * welcome screen requests them.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA};

    /**
     * The action by which the main screen is started.
     */
    private static final String ACTION = "com.torvovan.bake.action";

    private Application app;

    @Before
    public void setUp() {
        TestApp.clearStore();
        // The application grants permissions and receives broadcasts for the tests.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedPermissionsOpenTheMainScreenByItsActionAfterTwoSeconds() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // At 1.9 s nothing has started; 200 ms later the main screen's intent appears, and no
        // permissions are asked because all are granted.
        WelcomeActivity welcome = openWelcomeAndWait(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Host.idleFor(200);
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ACTION, started.getAction());
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        MainBakeActivity main = TestApp.opened(Host.follow(started));
        // The main screen must set KitchenManager.orderHandler during its start.
        assertTrue(Host.loopUntil(() -> KitchenManager.orderHandler != null, 5000));
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedPermissionsShowRetryAndExit() {
        // With no grants, nothing is asked at 1.9 s; at 2.1 s the request carries code 10000 and
        // the six permissions.
        WelcomeActivity welcome = openWelcomeAndWait(1900);
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        Host.idleFor(200);
        PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(10000, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        DialogCustomer dialog = answer(welcome, PackageManager.PERMISSION_DENIED);
        assertEquals("前往开启", button(dialog, R.id.dialog_customer_confirm_tv).getText().toString());
        assertEquals("退出", button(dialog, R.id.dialog_customer_cancel_tv).getText().toString());

        // retry asks Android again and closes the dialog; refused again, the dialog comes back
        button(dialog, R.id.dialog_customer_confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        // A new request object shows that retry asked Android again.
        assertNotSame(asked, shadowOf(welcome).getLastRequestedPermission());
        DialogCustomer second = answer(welcome, PackageManager.PERMISSION_DENIED);
        // The second refusal shows a new dialog instance.
        assertNotSame(dialog, second);

        // exit finishes the app's activities
        button(second, R.id.dialog_customer_cancel_tv).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void bootStartsTheAppOnlyWhenStartInBootIsOn() {
        // the stored default is on: Android delivers BOOT_COMPLETED to the manifest's receiver
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(100);
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch must target WelcomeActivity in the app's package.
        assertNotNull(launch);
        assertEquals("com.torvovan.bake", launch.getComponent().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // started from a receiver's context: Android needs a new task
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Turned off, the same broadcast starts nothing.
        KitchenSettings.setStartInBoot(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the welcome screen and lets the given time pass since it was opened. */
    private static WelcomeActivity openWelcomeAndWait(long ms) {
        // The time is taken before setup so the wait covers setup too: if setup moves the clock
        // 300 ms, asking for 1900 idles 1600 more.
        long opened = SystemClock.uptimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.idleFor(opened + ms - SystemClock.uptimeMillis());
        return welcome;
    }

    /**
     * Answers the pending permission request as Android's permission screen does (one result per
     * permission, none when interrupted), and returns the dialog then showing.
     */
    private static DialogCustomer answer(WelcomeActivity welcome, int... results) {
        // Android asks for permissions by starting an activity for result, which Robolectric
        // records as the next started activity.
        Intent request = shadowOf(welcome).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // No results means an interrupted request with empty arrays; otherwise every permission
        // gets results[0], so answer(welcome, DENIED) gives six denials.
        String[] names = results.length == 0 ? new String[0] : PERMISSIONS;
        int[] each = new int[names.length];
        Arrays.fill(each, results.length == 0 ? 0 : results[0]);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", each);
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, data);
        // The idle lets the result handler show its dialog before the latest one is returned.
        Host.idleFor(100);
        return (DialogCustomer) ShadowDialog.getLatestDialog();
    }

    private static TextView button(DialogCustomer dialog, int id) {
        return dialog.findViewById(id);
    }
}
