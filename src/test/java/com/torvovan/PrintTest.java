/*
 * Tests printing a received order to a PrinterStandIn reached at 127.0.0.1. Receipt tickets are
 * decoded as GBK, and labels are checked as TSPL text when the label device type is chosen. Each
 * test seeds A041 as received and opens the main screen in setUp, but starts the printer itself,
 * so the retry test can begin with no printer. Retries left over from earlier tests may still
 * reach the printer, which is why jobsWith keeps only the jobs that carry the text asked for.
 */
package com.torvovan;

import com.torvovan.bake.R;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.printing.OrderPrinter;
import com.torvovan.printing.ReceiptPrinter;
import com.torvovan.sync.PrintCallback;
import com.torvovan.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;
import standin.PrinterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The print button of a received order sends tickets or labels to the printer on 9100. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PrintTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets its own printer object,
     * and tearDown stops it.
     */
    private final PrinterStandIn printer = new PrinterStandIn();
    private MainBakeActivity main;

    @Before
    public void setUp() {
        TestApp.clearStore();
        KitchenSettings.setPosPrintIp("127.0.0.1");
        // Status 1 makes the card a received order, and its print_tv is tapped by the tests.
        TestApp.stored(41, "A041", DateUtils.getNowDate() + " 15:00:00", 1);
        main = TestApp.openMain();
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void receiptTicketOncePerPrintCount() throws Exception {
        printer.start();
        // A print count of "2" must give exactly two tickets, with a spacing setting of "200".
        KitchenSettings.setPrintCount("2");
        KitchenSettings.setPrintTimeSpace("200");
        assertTrue(TestApp.tap(TestApp.card(main, "A041").findViewById(R.id.print_tv)));
        assertEquals(main.getString(R.string.printed_str), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.loopUntil(() -> jobsWith("手工单号：A041").size() == 2, 5000));
        // The extra wait shows that no third ticket follows.
        Host.sleep(1500);
        List<byte[]> tickets = jobsWith("手工单号：A041");
        assertEquals(2, tickets.size());
        for (byte[] job : tickets) {
            String ticket = new String(job, "GBK");
            assertTrue(ticket, ticket.contains("蛋糕A041x1") && ticket.contains("订货店名：人民路店"));
            // Every ticket must also end with the same three bytes.
            assertArrayEquals(new byte[]{0x1d, 0x56, 0x00}, Arrays.copyOfRange(job, job.length - 3, job.length));
        }
    }

    @Test
    public void labelPrinterGetsTsplLabels() throws Exception {
        printer.start();
        // Device type 1 with a label IP sends TSPL labels instead of receipt text.
        KitchenSettings.setDeviceType(1);
        KitchenSettings.setLabelPrintIp("127.0.0.1");
        assertTrue(TestApp.tap(TestApp.card(main, "A041").findViewById(R.id.print_tv)));
        assertTrue(Host.loopUntil(() -> jobsWith("PRINT 1").size() == 1, 5000));
        String label = new String(jobsWith("PRINT 1").get(0), "GBK");
        assertTrue(label, label.startsWith("SIZE ") && label.contains("CLS")
                && label.contains("TEXT 0,") && label.contains("蛋糕A041x1") && label.contains("PRINT 1"));
        assertFalse(label, label.contains("手工单号")); // no receipt text on the label printer
    }

    @Test
    public void ticketReachesPrinterThatComesUpAfterFirstFailure() throws Exception {
        assertTrue(TestApp.tap(TestApp.card(main, "A041").findViewById(R.id.print_tv)));
        Host.sleep(1000); // the first attempt finds no printer; the retry comes 3 s later
        assertEquals(0, printer.jobCount());
        printer.start();
        // The 8000 ms limit leaves room for the retry that comes 3 s after the first attempt.
        assertTrue(Host.loopUntil(() -> jobsWith("手工单号：A041").size() == 1, 8000));
    }

    @Test
    public void singleItemTicketOfAnEditedOrderKeepsHeaderAndItem() throws Exception {
        printer.start();
        KitchenOrder order = TestApp.order(42, "A042", DateUtils.getNowDate() + " 16:00:00", "");
        // Marking the order edited must put the edit_order_str text on both the ticket and the
        // label, next to the item line.
        order.setIsEditReservationOrder(1);
        new OrderPrinter(main).printOrder(order.getProductItems().get(0), null, order);
        assertTrue(Host.loopUntil(() -> jobsWith("手工单号：A042").size() == 1, 5000));
        String ticket = new String(jobsWith("手工单号：A042").get(0), "GBK");
        assertTrue(ticket, ticket.contains(main.getString(R.string.edit_order_str)) && ticket.contains("蛋糕A042(1份"));

        KitchenSettings.setDeviceType(1);
        KitchenSettings.setLabelPrintIp("127.0.0.1");
        new OrderPrinter(main).printOrder(order.getProductItems().get(0), null, order);
        assertTrue(Host.loopUntil(() -> jobsWith("PRINT 1").size() == 1, 5000));
        String label = new String(jobsWith("PRINT 1").get(0), "GBK");
        assertTrue(label, label.contains(main.getString(R.string.edit_order_str)) && label.contains("蛋糕A042(1份"));
    }

    @Test
    public void receiptGoesToTheNewAddressNotToAStreamLeftOpen() throws Exception {
        printer.start();
        assertNotNull(ReceiptPrinter.getInstance("127.0.0.1").connect()); // as left by a job that failed while writing
        List<Integer> failures = new ArrayList<>();
        ReceiptPrinter.getInstance("127.0.0.2").printReceipt(Arrays.asList("换了打印机"), new PrintCallback() {
            @Override
            public void onFailure(int errorCode) {
                failures.add(errorCode);
            }

            @Override
            public void onSuccess() {
            }
        });
        ReceiptPrinter.getInstance("127.0.0.2").close();
        // Gives any pending callback time to run before the failure list is read.
        Host.sleep(300);
        assertEquals(Arrays.asList(87823), failures); // nothing listens on 127.0.0.2
        assertTrue(jobsWith("换了打印机").isEmpty());
    }

    /** This order's jobs: tickets of other tests' orders may still be retrying towards 127.0.0.1. */
    private List<byte[]> jobsWith(String text) {
        // jobText(i) and jobs().get(i) are read by the same index, so the two lists must stay
        // aligned.
        List<byte[]> jobs = new ArrayList<>();
        for (int i = 0; i < printer.jobCount(); i++) {
            if (printer.jobText(i).contains(text)) {
                jobs.add(printer.jobs().get(i));
            }
        }
        return jobs;
    }
}
