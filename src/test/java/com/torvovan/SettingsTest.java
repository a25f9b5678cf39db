/*
 * Exercises SettingActivity with CloudStandIn running. The first test opens the page from the main
 * screen and checks that controls show the stored KitchenSettings values, that checkboxes save at
 * once, and that the IP and spinners are saved only when leaving with a valid IP. The second
 * covers the client number: a login is needed, it is set through DialogSetClientNo, and after a
 * confirm it is deleted through delCrossStoreKdsSetting, even when the page is destroyed before
 * the server answers. setUp only points the app at the cloud, so the second test starts logged
 * out.
 */
package com.torvovan;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvovan.bake.R;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.setting.SettingActivity;
import com.torvovan.view.dialog.DialogAccountLoginNew;
import com.torvovan.view.dialog.DialogCustomer;
import com.torvovan.view.dialog.DialogSetClientNo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page loads and saves every control, checks the IP, sets and deletes the client number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        TestApp.pointAt(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void pageFromMainScreenLoadsSavesAndChecksIp() throws Exception {
        // The values are stored before the page opens, so the page must load them into its
        // controls.
        KitchenSettings.setPosPrintIp("127.0.0.1");
        KitchenSettings.setStartInBoot(true);
        KitchenSettings.setAutoReceiveOrder(true);
        KitchenSettings.setPrintCount("3");
        KitchenSettings.setPrintTimeSpace("2000");
        MainBakeActivity main = TestApp.openMain();
        TestApp.tap(main.findViewById(R.id.setting_tv));
        // Host.follow turns the started intent into the settings activity; the short idle lets it
        // finish loading.
        SettingActivity page = Host.follow(shadowOf(main).getNextStartedActivity());
        Host.idleFor(100);

        EditText ip = page.findViewById(R.id.device_ip_et);
        Spinner count = page.findViewById(R.id.print_count_sp);
        Spinner space = page.findViewById(R.id.print_time_space_sp);
        CheckBox boot = page.findViewById(R.id.is_start_in_boot_iv);
        assertEquals("127.0.0.1", ip.getText().toString());
        assertTrue(boot.isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.is_auto_receive_order_iv)).isChecked());
        // With auto-receive on, the print-current-day row is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.is_auto_receive_order_print_current_day_ll).getVisibility());
        assertEquals("3", count.getSelectedItem().toString());
        assertEquals("2000", space.getSelectedItem().toString());

        // a click on a checkbox saves at once
        TestApp.tap(boot);
        assertFalse(KitchenSettings.isStartInBoot());
        TestApp.tap(page.findViewById(R.id.is_finish_print_iv));
        assertTrue(KitchenSettings.isPrintByFinish());

        // an invalid IP is refused on leaving: toast, the page stays, nothing is written
        ip.setText("300.1.1.1");
        // The count spinner is changed too, so the check below shows spinners are not saved when
        // the IP is refused: the count stays 3.
        count.setSelection(0);
        page.onBackPressed();
        assertEquals(page.getString(R.string.print_dev_ip_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals("127.0.0.1", KitchenSettings.getPosPrintIp());
        assertEquals(3, KitchenSettings.getPrintCount());

        // a valid one is saved with the spinners when leaving by the page's back button
        ip.setText("192.168.1.50");
        space.setSelection(1);
        TestApp.tap(page.findViewById(R.id.setting_back_tv));
        assertTrue(page.isFinishing());
        assertEquals("192.168.1.50", KitchenSettings.getPosPrintIp());
        // The first count item is 1 and the second spacing item is 500, both saved together with
        // the IP.
        assertEquals(1, KitchenSettings.getPrintCount());
        assertEquals(500, KitchenSettings.getPrintTimeSpace());
    }

    @Test
    public void clientNumberNeedsLoginIsSetAndDeletedThroughServer() throws Exception {
        // Built directly rather than from the main screen, so no account is logged in yet.
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idleFor(100);
        View setTv = page.findViewById(R.id.set_client_no_tv);
        View delIv = page.findViewById(R.id.client_no_del_iv);
        // With no client number the delete icon is hidden.
        assertEquals(View.GONE, delIv.getVisibility());

        // without a login the login dialog opens
        TestApp.tap(setTv);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAccountLoginNew);
        // Dismissed so that getLatestDialog next returns the client-number dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // with a login the client-number dialog saves the number
        TestApp.login(cloud);
        TestApp.tap(setTv);
        Dialog setDialog = ShadowDialog.getLatestDialog();
        assertTrue(setDialog instanceof DialogSetClientNo);
        ((EditText) setDialog.findViewById(R.id.dialog_set_client_no_et)).setText("裱花间1号");
        TestApp.tap(setDialog.findViewById(R.id.dialog_set_client_no_ok_tv));
        // The number is saved, the dialog closes, and the page shows the number and its delete
        // icon.
        assertEquals("裱花间1号", KitchenSettings.getClientNo());
        assertFalse(setDialog.isShowing());
        assertTrue(((TextView) page.findViewById(R.id.client_no_tv)).getText().toString().contains("裱花间1号"));
        assertEquals(View.VISIBLE, delIv.getVisibility());

        // delete: asked first, then deleted on the server and cleared here
        cloud.addPrintJob("裱花间1号", 2001, "{}");
        TestApp.tap(delIv);
        DialogCustomer ask = (DialogCustomer) ShadowDialog.getLatestDialog();
        assertEquals("确认注销该设备号？", ask.getContentTv().getText().toString());
        TestApp.tap(ask.getConfirmBtn());
        assertTrue(Host.loopUntil(() -> KitchenSettings.getClientNo().isEmpty(), 5000));
        // The delete request body is parsed as JSON and must name the client number.
        assertEquals("裱花间1号", new JSONObject(cloud.requests("delCrossStoreKdsSetting").get(0)).getString("clientNo"));
        assertFalse(cloud.hasClientSetting("裱花间1号"));
        assertEquals(View.GONE, delIv.getVisibility());
        assertFalse(ask.isShowing());

        // the page is left before the server answers: the number is still deleted
        KitchenSettings.setClientNo("裱花间2号");
        cloud.addPrintJob("裱花间2号", 2001, "{}");
        ActivityController<SettingActivity> left = Robolectric.buildActivity(SettingActivity.class).setup();
        TestApp.tap(left.get().findViewById(R.id.client_no_del_iv));
        ((DialogCustomer) ShadowDialog.getLatestDialog()).getConfirmBtn().performClick();
        // The page is destroyed right after the confirm, before the server answers; the local
        // number must still be cleared and the server setting removed.
        left.pause().stop().destroy();
        assertTrue(Host.loopUntil(() -> KitchenSettings.getClientNo().isEmpty(), 5000));
        assertFalse(cloud.hasClientSetting("裱花间2号"));
    }
}
