package standin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.MainBakeActivity;
import com.torvovan.bake.R;
import com.torvovan.db.LoginAccountDao;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the station the way Android does, with the stand-ins on this machine: the cloud
 * stand-in, the printer stand-in on 127.0.0.1:9100 and a cashier pushing an order; then prints
 * what the main bake screen shows. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {
    private static final String ORDER = "{\"appointmentOrderNO\":\"%s\",\"appointmentUid\":%d,"
            + "\"crossStoreFromUserId\":2001,\"reservationTime\":\"%s\",\"reservationTimeExt\":\"%s\","
            + "\"storeName\":\"人民路店\",\"pickupStoreName\":\"人民路店\",\"pickerTel\":\"13800000000\","
            + "\"remarks\":\"少糖\",\"takeType\":0,\"takeMsg\":\"下午取\",\"uniqueUid\":%d,%s"
            + "\"productItems\":[{\"uid\":%d,\"name\":\"草莓奶油蛋糕\",\"qty\":1,\"productUid\":501}]}";

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        PrinterStandIn printer = new PrinterStandIn().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConfigStore.put(ApiUrls.KEY_DISPATCH_URL, cloud.baseUrl() + "dispatch/");
            ConfigStore.put(ApiUrls.KEY_BACKUP_URL, cloud.baseUrl() + "backup/");
            KitchenSettings.setPosPrintIp("127.0.0.1");
            KitchenSettings.setClientNo("kds-01");
            // the account of the last login: the welcome screen logs in with it
            LoginAccountDao.getInstance().save("bakery01", "bake1234");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA);

            String today = com.torvovan.util.DateUtils.getNowDate();
            cloud.addPrintJob("kds-01", 2001, String.format(ORDER, "A-1001", 9001,
                    today + " 15:00:00", today + " 15:00:00", 0, "", 7001));

            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Host.loopUntil(() -> !KitchenSettings.getLoginAccount().isEmpty(), 10000);
            System.out.println("welcome: logged in as " + KitchenSettings.getLoginAccount());
            Host.idleFor(2000);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            System.out.println("welcome: started " + next.getAction());
            MainBakeActivity main = Host.follow(next);

            // the cashier pushes an order to the station
            Host.pushToStation(9500, String.format(ORDER, "A-1002", 9002,
                    today + " 17:30:00", today + " 17:30:00", 88002, "\"orderState\":0,\"type\":\"socketOrder\",", 7002));
            TextView badge = main.findViewById(R.id.new_order_count_tv);
            Host.loopUntil(() -> "2".contentEquals(badge.getText()), 20000);
            Host.idleFor(1000);
            print(main);
            // the new-orders tab, as a user taps it
            main.findViewById(R.id.new_order_tv).performClick();
            Host.idleFor(500);
            print(main);
        } finally {
            printer.stop();
            cloud.stop();
        }
    }

    private static void print(MainBakeActivity main) {
        System.out.println("==== main bake screen ====");
        for (int id : new int[]{R.id.run_type_str_tv, R.id.account_tv, R.id.setting_tv, R.id.new_order_tv,
                R.id.new_order_count_tv, R.id.finish_order_tv, R.id.del_order_tv, R.id.count_tv,
                R.id.search_date_tv, R.id.remain_expiry_date_tv, R.id.renew_tv}) {
            TextView tv = main.findViewById(id);
            if (tv.isShown()) {
                System.out.println(main.getResources().getResourceEntryName(id) + ": " + tv.getText());
            }
        }
        RecyclerView times = main.findViewById(R.id.search_time_rv);
        System.out.println("-- pickup times --");
        printTexts(times, "  ");
        RecyclerView orders = main.findViewById(R.id.order_rv);
        System.out.println("-- orders (" + orders.getAdapter().getItemCount() + ") --");
        for (int i = 0; i < orders.getChildCount(); i++) {
            System.out.println(" order " + (i + 1));
            printTexts(orders.getChildAt(i), "   ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
