/*
 * Checks the expiry bar and the service dialogs of MainBakeActivity, which follow the answer to
 * the request at STATUS_PATH. The first test uses CloudStandIn's own answer, which the assertions
 * show to be an expired service, and then drives the bar by posting BakeMainEvent on the bus. The
 * second points the account's API domain at an HttpServer of this test, which hands out the queued
 * answers one per status request. tearDown stops the cloud and, when one was started, that server.
 */
package com.torvovan;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvovan.bake.R;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.KitchenManager;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.otto.BakeMainEvent;
import com.torvovan.otto.BusProvider;
import com.torvovan.view.dialog.DialogBuyService;
import com.torvovan.view.dialog.DialogRequestFreeTrial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.CloudStandIn;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The service status shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServiceStatusTest {
    /**
     * The handler matches this path with endsWith, and the first test counts requests to it.
     */
    private static final String STATUS_PATH = "pos/v1/user/queryVipUserForType3900";

    private CloudStandIn cloud;
    private HttpServer server;
    /**
     * A concurrent queue because the HttpServer handler polls it on the server's thread while the
     * test thread adds to it and checks it.
     */
    private final Queue<String> statusAnswers = new ConcurrentLinkedQueue<>();

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        TestApp.login(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void expiredServiceShowsTheBarAndTheRenewDialog() {
        MainBakeActivity main = TestApp.openMain();
        View bar = main.findViewById(R.id.remain_expiry_date_ll);
        // An expired answer must show the bar with service_expired and open DialogBuyService,
        // after exactly one status request and one message report.
        assertTrue(Host.loopUntil(() -> bar.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.service_expired), barText(main));
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew instanceof DialogBuyService);
        assertTrue(renew.isShowing());
        assertEquals(1, cloud.requests(STATUS_PATH).size());
        assertTrue(Host.loopUntil(() -> !cloud.requests("pos/v1/message/report").isEmpty(), 5000));

        // the status reaches the screen as an event on the bus: an empty one hides the bar
        BakeMainEvent event = new BakeMainEvent();
        event.setType(BakeMainEvent.EVENT_TYPE_UPDATE_SERVICE_STATUS);
        event.setValue("");
        BusProvider.getInstance().post(event);
        // Otto delivers on the posting thread before post returns, so the bar can be checked right
        // after.
        assertEquals(View.GONE, bar.getVisibility());
        // A non-empty value shows the bar with exactly that text.
        event.setValue("服务将在3天后到期");
        BusProvider.getInstance().post(event);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("服务将在3天后到期", barText(main));
    }

    @Test
    public void nearExpiryShowsTheDaysAndNoConfigOffersTheFreeTrial() throws Exception {
        // The answers carry their datetimes in this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // First answer: configured and not expired, ending ten days from now, so the bar reads
        // after_day_expired with 10.
        statusAnswers.add("{\"haveConfig\":1,\"expired\":0,\"startDatetime\":\"" + format.format(new Date(now))
                + "\",\"endDatetime\":\"" + format.format(new Date(now + 10 * 24 * 3600 * 1000L)) + "\"}");
        // Second answer: no service configured, which must open the free-trial dialog.
        statusAnswers.add("{\"haveConfig\":0}");
        pointApiAtOwnServer();

        MainBakeActivity main = TestApp.openMain();
        View bar = main.findViewById(R.id.remain_expiry_date_ll);
        assertTrue(Host.loopUntil(() -> bar.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.after_day_expired, 10L), barText(main));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogBuyService);

        // the next check (the heartbeat sends it once a day) finds no service configured
        KitchenManager.sendMessage(10023);
        assertTrue(Host.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogRequestFreeTrial, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The bar hides, and the empty queue shows both answers were used.
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(statusAnswers.isEmpty());
    }

    /** The login's API domain becomes a server of this test that answers the status path. */
    private void pointApiAtOwnServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress for the
        // saved URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read fully before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            // Any other path, or a status request after the queue is empty (poll returns null),
            // gets the error envelope.
            String data = exchange.getRequestURI().getPath().endsWith(STATUS_PATH) ? statusAnswers.poll() : null;
            String body = data == null ? "{\"status\":\"error\",\"messages\":[\"无此接口\"]}"
                    : "{\"status\":\"success\",\"data\":" + data + ",\"messages\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AreaDomainConfig api = new AreaDomainConfig();
        api.setName(ApiUrls.API_DOMAIN_KEY);
        api.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Saved for TestApp.ACCOUNT before openMain, so the main screen's first status request
        // already reaches this server.
        ApiUrls.saveAreaDomains(TestApp.ACCOUNT, Collections.singletonList(api));
    }

    private static String barText(MainBakeActivity main) {
        return ((TextView) main.findViewById(R.id.remain_expiry_date_tv)).getText().toString();
    }
}
