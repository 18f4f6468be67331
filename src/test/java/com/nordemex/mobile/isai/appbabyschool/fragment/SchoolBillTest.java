/*
 * Checks the school bill screens under Robolectric with canned server replies. Parents see bills
 * to pay and paid receipts in two tabs of one fragment. Staff see the receipts they took in and
 * the unpaid bills of a bill they pick. Each test registers the GET answers it needs before
 * logging in, because the fragments fetch as they open, then asserts on formatted text and on the
 * parameters of the last request. Detail pages are reached either by clicking a row and following
 * the started activity, or by starting the activity directly from an intent with the extras it
 * reads.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BillNotifyDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** School bill reminders (parent), receipts and unpaid totals (staff), bill detail with barcode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolBillTest {

    /**
     * Both users have the school bill feature. Their first argument is the id later seen as the
     * userId request parameter: 1001 for the parent and 2001 for staff.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSchoolBill");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSchoolBill");
    /**
     * totalMoney is what the bill's row shows, while toPayMoney feeds both the parent's total and
     * the staff unpaid total. notifyNo is also the barcode content.
     */
    private static final String BILL = "{\"notifyId\":5,\"notifyNo\":\"B20261201\",\"totalMoney\":3500,\"toPayMoney\":4200,"
            + "\"studentCount\":2,\"studentName\":\"Amy\",\"dueDate\":\"2026-12-20T00:00:00\",\"detail\":[{\"billName\":\"Tuition\","
            + "\"money\":3000,\"startDate\":\"2026-12-01T00:00:00\",\"endDate\":\"2026-12-31T00:00:00\",\"note\":\"December\"}]}";
    /**
     * receivedMoney, not totalMoney, feeds the staff received total, and the single item's note
     * appears under the receipt.
     */
    private static final String RECEIPT = "{\"billReceiptId\":8,\"receiptNo\":\"R778\",\"totalMoney\":1200,\"receivedMoney\":5600,"
            + "\"receiverName\":\"Ms Wu\",\"studentName\":\"Amy\",\"receivedTime\":\"2026-11-03T09:30:00\",\"detail\":[{\"billName\":\"Books\","
            + "\"money\":1200,\"startDate\":\"2026-11-01T00:00:00\",\"endDate\":\"2026-11-30T00:00:00\",\"note\":\"Term 1\"}]}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void parentSeesBillsToPayAndOpensOneWithItsBarcode() throws Exception {
        app.server.answer("GET", "BillNotify", "[" + BILL + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, SchoolBillNotifyFragment.class).getView();

        // The list is requested with notifyId 0; opening a bill later repeats the request with
        // that bill's id.
        assertEquals("0", app.server.last("BillNotify").param("notifyId"));
        // The total uses toPayMoney 4200 with a thousands separator, while the row below shows
        // totalMoney 3500.
        assertEquals("Total to pay: $4,200", text(screen, R.id.school_bill_notify_total));
        ListView list = screen.findViewById(R.id.school_bill_notify_list);
        // The only bill is at position 1, since the list places one row before its items.
        assertEquals("B20261201", text(row(list, 1), R.id.bill_to_pay_no_tv));
        assertEquals("Total: $3,500", text(row(list, 1), R.id.bill_to_pay_money_tv));

        // app.settle runs pending work before the started activity is followed.
        list.performItemClick(row(list, 1), 1, 1);
        app.settle();
        BillNotifyDetailActivity detail = (BillNotifyDetailActivity) app.follow(main);

        // The detail page asks for the bill by its notifyId, 5.
        assertEquals("5", app.server.last("BillNotify").param("notifyId"));
        // The date-time from the JSON is shown as year/month/day without the time.
        assertEquals("Due date: 2026/12/20", text(detail.getWindow().getDecorView(), R.id.bill_notify_detail_due_date));
        LinearLayout items = detail.findViewById(R.id.bill_notify_detail_content);
        assertEquals("Tuition", text(items.getChildAt(0), R.id.inc_bill_item_name));
        // Each bill item is inflated into the content layout, and its period joins the start and
        // end days with a tilde.
        assertEquals("Period: 2026/12/01~2026/12/31", text(items.getChildAt(0), R.id.inc_bill_item_duraction));
        // The barcode image is decoded back and must hold notifyNo in CODE 128. This relies on the
        // class's native graphics mode, which gives drawn bitmaps real pixels.
        Result barcode = BillScreens.decode((ImageView) detail.findViewById(R.id.bill_notify_detail_barcode));
        assertEquals("B20261201", barcode.getText());
        assertEquals(BarcodeFormat.CODE_128, barcode.getBarcodeFormat());
    }

    @Test
    public void parentPaidTabListsReceiptsWithTheirItems() {
        app.server.answer("GET", "BillNotify", "[" + BILL + "]");
        app.server.answer("GET", "BillReceipt", "[" + RECEIPT + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, SchoolBillNotifyFragment.class).getView();

        // The second tab switches the same list to receipts, requested with the parent's userId,
        // and hides the to-pay total.
        app.click(screen.findViewById(R.id.school_bill_notify_rb2));

        assertEquals("1001", app.server.last("BillReceipt").param("userId"));
        assertEquals(View.GONE, screen.findViewById(R.id.school_bill_notify_total).getVisibility());
        View receipt = row((ListView) screen.findViewById(R.id.school_bill_notify_list), 1);
        assertEquals("R778", text(receipt, R.id.bill_paid_no_tv));
        // Receipts show the received time down to the minute.
        assertEquals("Paid on: 2026/11/03 09:30", text(receipt, R.id.bill_paid_received_time_tv));
        assertEquals("Note: Term 1", text(((LinearLayout) receipt.findViewById(R.id.bill_paid_detail_ll)).getChildAt(0), R.id.inc_bill_item_note));
    }

    @Test
    public void pushesOpenTheBillDetailOrTheReceiptsTab() {
        app.server.answer("GET", "BillNotify", "[" + BILL + "]");
        app.server.answer("GET", "BillReceipt", "[" + RECEIPT + "]");
        app.login("0911000001", "[" + PARENT + "]");

        // push 31 with a bill id: the intent PushMsgHelper builds
        Intent bill = new Intent().putExtra("EXTRA_NAME_NOTIFY_ID", 5L);
        // Started with only the notify id extra, the detail still loads the bill by that id.
        BillNotifyDetailActivity detail = app.start(BillNotifyDetailActivity.class, bill);
        assertEquals("5", app.server.last("BillNotify").param("notifyId"));
        assertEquals("B20261201", text(detail.getWindow().getDecorView(), R.id.bill_notify_detail_no));

        // push 32: the receipts tab of the reminders
        Intent receipt = new Intent().putExtra("EXTRA_NAME_SCHOOL_ID", 11).putExtra("EXTRA_NAME_RECEIPT_ID", 8L)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolBillNotifyFragment.class.getName());
        // The receipts tab is chosen from these extras alone, without clicking the tab.
        MainActivity main = app.start(MainActivity.class, receipt);
        View screen = AppDriver.content(main).getView();
        assertEquals(R.id.school_bill_notify_rb2, ((android.widget.RadioGroup) screen.findViewById(R.id.school_bill_notify_tab_rg)).getCheckedRadioButtonId());
        assertEquals("R778", text(row((ListView) screen.findViewById(R.id.school_bill_notify_list), 1), R.id.bill_paid_no_tv));
    }

    @Test
    public void emptyListAndServerFailureAreShown() {
        app.server.answer("GET", "BillNotify", "[]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, SchoolBillNotifyFragment.class).getView();
        // An empty bill list toasts a hint, and the total falls back to $0.
        assertEquals("No bills to pay.", ShadowToast.getTextOfLatestToast());
        assertEquals("Total to pay: $0", text(screen, R.id.school_bill_notify_total));

        // no answer for BillReceipt: the stand-in fails with 404
        app.click(screen.findViewById(R.id.school_bill_notify_rb2));
        // An unanswered receipt request shows up as a toast containing the status code.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void staffSeesReceiptsThenUnpaidBillsOfAPickedBill() {
        app.server.answer("GET", "BillReceipt", "[" + RECEIPT + "]");
        app.server.answer("GET", "BillTarget", "[{\"targetId\":31,\"targetName\":\"December fees\"}]");
        app.server.answer("GET", "BillNotify", "[" + BILL + "]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        // Staff get the record fragment instead, which opens on the receipts they took in,
        // requested with their own userId 2001.
        View screen = app.openMenu(main, SchoolBillRecordFragment.class).getView();

        assertEquals("2001", app.server.last("BillReceipt").param("userId"));
        // The staff total sums receivedMoney, so one receipt of 5600 gives $5,600.
        assertEquals("Received today: $5,600", text(screen, R.id.school_bill_record_pay_total));
        ListView list = screen.findViewById(R.id.school_bill_record_list);
        assertEquals("Received by: Ms Wu", text(row(list, 1), R.id.bill_receipt_receiver_tv));

        // The second tab lists unpaid bills, first requested with billId 0 before any bill is
        // picked.
        app.click(screen.findViewById(R.id.school_bill_record_rb2));
        assertEquals("0", app.server.last("BillNotify").param("billId"));
        // This row opens a pick menu in the secondary menu area; its list holds the one BillTarget
        // answered in this test.
        app.click(screen.findViewById(R.id.school_bill_record_ll));
        ListView bills = main.findViewById(R.id.secondary_menu_content).findViewById(android.R.id.list);
        assertEquals(1, bills.getCount());
        app.click(bills.getAdapter().getView(0, null, bills));
        // Choosing the target and pressing done refetches with its targetId 31 and shows its name.
        app.click(main.findViewById(R.id.pick_menu_done_btn));

        assertEquals("31", app.server.last("BillNotify").param("billId"));
        assertEquals("December fees", text(screen, R.id.school_bill_record_bill_name_tv));
        // The unpaid total uses toPayMoney 4200, and the student line comes from studentCount.
        assertEquals("Unpaid total: $4,200", text(screen, R.id.school_bill_record_pay_total));
        assertEquals("Students: 2", text(screen, R.id.school_bill_record_student_count));

        // The same ListView now holds unpaid bills, and clicking one opens the bill detail by
        // notifyId, as on the parent side.
        list.performItemClick(row(list, 1), 1, 1);
        app.settle();
        assertTrue(app.follow(main) instanceof BillNotifyDetailActivity);
        assertEquals("5", app.server.last("BillNotify").param("notifyId"));
    }
}
