/*
 * Walks the school-fee screens. ParentPayFeeFragment takes a bill id from PayFeeBillMenu menuType
 * 1, loads that bill from PayFeeNotify, shows each student's subtotal and opens the detail,
 * remark, bank, ATM and store-barcode pages from it; its receipt tab takes periods from menuType 2
 * and its invoice tab lists PayFeeInvoice. Push intents choose the tab through
 * EXTRA_NAME_FEE_PUSH_TYPE. DirectorPayFeeFragment loads PayFeeNotify with bill id 0 and turns the
 * paid and unpaid totals into two rows, each opening PayFeeRecordActivity with that side's
 * students. Money is expected with thousands separators, so 4500 shows as $4,500.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeBankInfoActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeBarcodeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeePayDirectlyActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRemarkActivity;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewBarcodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Registration fees, the parent's bills, receipts, invoices and payment pages; the director's summary. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayFeeTest {

    /**
     * The first argument, 1001 here and 4001 for the director, is what each screen sends as
     * userId.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSchoolPayFee");
    private static final String DIRECTOR = AppDriver.user(4001, 4, 11, "Sunny Hill", "enableSchoolPayFee");
    /**
     * One student with two fee lines. The detail page shows Tuition's original_amount 4000, while
     * the director's record shows fee_amount 4200 and original_amount 4000; Bus has no fee or
     * received amount and an empty remk, so the remark page lists only Tuition.
     */
    private static final String STUDENT = "{\"bill_mstr_id\":101,\"student_name\":\"Amy\",\"student_id\":3001,\"student_totalAmount\":4500,"
            + "\"detail\":[{\"code_fee_name\":\"Tuition\",\"period\":\"2026/12\",\"original_amount\":4000,\"fee_amount\":4200,\"receive_amount\":3900,"
            + "\"start_date\":\"2026-12-01T00:00:00\",\"end_date\":\"2026-12-31T00:00:00\",\"remk\":\"Includes books\"},"
            + "{\"code_fee_name\":\"Bus\",\"period\":\"2026/12\",\"original_amount\":500,\"start_date\":\"2026-12-01T00:00:00\","
            + "\"end_date\":\"2026-12-31T00:00:00\",\"remk\":\"\"}]}";
    /**
     * A one-element array. The ATM account is bank_barcode1 followed by bank_barcode2, "9988" +
     * "776655" = "9988776655", while bankAccount is the counter account. payStudentList is the
     * same student renamed, so the paid and unpaid record pages can be told apart by name; the
     * counts and totals at the end feed the director rows.
     */
    private static final String NOTIFY = "[{\"billTotalMoney\":4500,\"bill_due_date\":\"2026-12-25T00:00:00\",\"prevMonthRemainMoney\":200,"
            + "\"currMonthAddMoney\":4300,\"remainDepositMoney\":100,\"enableBank\":1,\"enableBankAtm\":1,\"enableBankAccountTitle\":1,"
            + "\"enableAppMarket\":1,\"bankId\":\"012\",\"bankName\":\"Fubon Bank\",\"bankAccount\":\"1234567890\",\"schoolBankTitle\":\"Sunny Hill\","
            + "\"bank_barcode1\":\"9988\",\"bank_barcode2\":\"776655\",\"bank_remk\":\"ATM fee $15\",\"bankCounter_remk\":\"Counter 9-15\","
            + "\"marketAppList\":[{\"market_remk\":\"Store fee $10\",\"barcode1\":\"151225ABC\",\"barcode2\":\"1234567890\",\"barcode3\":\"1225004500\","
            + "\"fee_amount\":4500,\"seven_barcode\":\"7EL0042\"}],"
            + "\"unPayStudentList\":[" + STUDENT + "],\"payStudentList\":[" + STUDENT.replace("Amy", "Ben") + "],"
            + "\"billPayStudentCount\":3,\"billPayTotalMoney\":13500,\"billUnPayStudentCount\":1,\"billUnPayTotalMoney\":4500}]";
    /**
     * Amount paid comes from receive_amount 3900, the note from remk and the payment date from
     * entry_date.
     */
    private static final String RECEIPT = "[{\"student_name\":\"Amy\",\"total_original_amount\":4000,\"total_receive_amount\":3900,"
            + "\"entry_date\":\"2026/11/05\",\"detail\":[{\"code_fee_name\":\"Tuition\",\"org_money\":4000,\"original_amount\":4000,"
            + "\"receive_amount\":3900,\"start_date\":\"2026-11-01T00:00:00\",\"end_date\":\"2026-11-30T00:00:00\",\"remk\":\"Sibling discount\"}]}]";
    /**
     * invoice_type 1 renders as "Taxable invoice", and items show their amount without a currency
     * sign, as "Tuition 3,900".
     */
    private static final String INVOICE = "[{\"invoice_type\":1,\"student_name\":\"Amy\",\"invoice_date\":\"2026-11-05T00:00:00\","
            + "\"invoice_no\":\"AB-12345678\",\"total_amount\":3900,\"detail\":[{\"invoiceItem_name\":\"Tuition\",\"invoiceItem_amount\":3900}]}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Answers are tied to a query parameter: bill 101 from this menu is the only PayFeeNotify
        // id answered in setUp.
        app.server.answer("GET", "PayFeeBillMenu", "menuType=1", "[{\"bill_mstr_id\":101,\"bill_range\":\"2026/12\"}]");
        // The receipt tab starts on the first period, bill 91; the period dialog lists bill 81
        // second.
        app.server.answer("GET", "PayFeeBillMenu", "menuType=2",
                "[{\"bill_mstr_id\":91,\"bill_range\":\"2026/11\"},{\"bill_mstr_id\":81,\"bill_range\":\"2026/10\"}]");
        app.server.answer("GET", "PayFeeNotify", "billMstrId=101", NOTIFY);
        app.server.answer("GET", "PayFeeReceipt", RECEIPT);
        app.server.answer("GET", "PayFeeInvoice", INVOICE);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the view of whichever fragment is in main's content at the call, so it is read again
     * for each new MainActivity.
     */
    private View parentScreen(MainActivity main) {
        return AppDriver.content(main).getView();
    }

    @Test
    public void parentSeesTheBillItsDetailAndItsFeeNotes() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentPayFeeFragment.class);
        View screen = parentScreen(main);

        assertEquals("1001", app.server.last("PayFeeNotify").param("userId"));
        assertEquals("Bill period: 2026/12", text(screen, R.id.parent_pay_fee_bill_month_tv));
        assertEquals("Bill total: $4,500", text(screen, R.id.parent_pay_fee_bill_total_money_tv));
        assertEquals("Deposit balance: $100", text(screen, R.id.parent_pay_fee_remain_deposit_money_tv));
        // Shown while there is a bill; the no-bill test expects it gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parent_pay_fee_pay_directly_btn).getVisibility());
        ListView students = screen.findViewById(R.id.parent_pay_fee_pay_detail_list);
        View amy = students.getAdapter().getView(1, null, students);
        assertEquals("Subtotal: $4,500", text(amy, R.id.tv_pay_fee_student_total_amount));

        // Position 1 is the first unpaid student.
        students.performItemClick(amy, 1, 1);
        app.settle();
        // peek leaves the intent queued, so app.follow can still open the detail and the same
        // intent can be handed back as the result below.
        Intent detailIntent = shadowOf(main).peekNextStartedActivity();
        PayFeeDetailActivity detail = (PayFeeDetailActivity) app.follow(main);
        assertTrue(text(detail, R.id.pay_fee_detail_detail_data_tv).contains("2026/12 Tuition $4,000 (2026/12/01~2026/12/31)"));
        app.click(detail.findViewById(R.id.pay_fee_detail_remark_btn));
        // The remark button ends the detail with RESULT_OK instead of opening a page itself.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Main reacts to that result by opening the remark page, which loads bill 101 again.
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, null);
        app.settle();
        PayFeeRemarkActivity remark = (PayFeeRemarkActivity) app.follow(main);
        assertEquals("101", app.server.last("PayFeeNotify").param("billMstrId"));
        // Each note block is student, fee name and note, followed by a blank line; Bus has no note
        // and is left out.
        assertEquals("Amy\nTuition\nNote: Includes books\n\n", text(remark, R.id.pay_fee_remark_tv));
    }

    @Test
    public void parentPaysByBankOrAtmInfo() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentPayFeeFragment.class);
        app.click(parentScreen(main).findViewById(R.id.parent_pay_fee_pay_directly_btn));
        PayFeePayDirectlyActivity pay = (PayFeePayDirectlyActivity) app.follow(main);
        assertEquals("Bill total: $4,500", text(pay, R.id.bill_total_money_tv));

        app.click(pay.findViewById(R.id.pay_fee_pay_direct_bank_barcode_btn));
        PayFeeBankInfoActivity bank = (PayFeeBankInfoActivity) app.follow(pay);
        assertEquals("Fubon Bank", text(bank, R.id.pay_fee_tv_atm_bank_name));
        assertEquals("9988776655", text(bank, R.id.pay_fee_tv_atm_bank_account));
        assertEquals("1234567890", text(bank, R.id.pay_fee_tv_bank_bank_account));
        assertEquals("Counter 9-15", text(bank, R.id.pay_fee_tv_bank_counter_remk));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.pay_fee_tb_atm_bank_table).getVisibility());

        // The fee note button is on the pay page, not on the bank page, and shows bank_remk.
        app.click(pay.findViewById(R.id.pay_fee_intro_btn));
        assertEquals("ATM fee $15", text(app.follow(pay), R.id.pay_fee_pay_intro_remk_tv));
    }

    @Test
    public void parentShowsTheStoreBarcodesAsCode39() throws Exception {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentPayFeeFragment.class);
        app.click(parentScreen(main).findViewById(R.id.parent_pay_fee_pay_directly_btn));
        PayFeePayDirectlyActivity pay = (PayFeePayDirectlyActivity) app.follow(main);

        app.click(pay.findViewById(R.id.pay_fee_pay_direct_market_barcode_btn));
        PayFeeBarcodeActivity store = (PayFeeBarcodeActivity) app.follow(pay);
        assertEquals("Total amount: $4,500", text(store, R.id.pay_fee_barcode_total_amount_tv));
        // Page 0 of the pager holds the first marketAppList entry.
        View page = ((ViewPager) store.findViewById(R.id.pay_fee_barcode_bc_list)).getChildAt(0);
        // Decoding the drawn image checks that the bitmap really encodes barcode1 as Code 39, not
        // only that an image was set.
        Result code1 = BillScreens.decode((ImageView) page.findViewById(R.id.pay_fee_barcode_code_1_iv));
        assertEquals("151225ABC", code1.getText());
        assertEquals(BarcodeFormat.CODE_39, code1.getBarcodeFormat());
        app.click(store.findViewById(R.id.pay_fee_barcode_handling_fee_btn));
        assertEquals("Store fee $10", text(app.follow(store), R.id.pay_fee_pay_intro_remk_tv));

        // This button shows a PreviewBarcodeDialog over the pay page instead of starting an
        // activity; its first page encodes seven_barcode.
        app.click(pay.findViewById(R.id.pay_fee_pay_direct_seven_market_barcode_btn));
        PreviewBarcodeDialog preview = (PreviewBarcodeDialog) ShadowDialog.getLatestDialog();
        ViewPager pages = preview.findViewById(R.id.preview_image_dialog_vp);
        Result seven = BillScreens.decode((ImageView) pages.getChildAt(0));
        assertEquals("7EL0042", seven.getText());
        assertEquals(BarcodeFormat.CODE_39, seven.getBarcodeFormat());
    }

    @Test
    public void parentReceiptsByPeriodAndInvoices() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentPayFeeFragment.class);
        View screen = parentScreen(main);

        // Switching to receipts hides the bill frame and fetches receipts for period bill 91.
        app.click(screen.findViewById(R.id.parent_pay_fee_receipt_rb));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parent_pay_fee_record_paid_frame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.parent_pay_fee_notify_frame).getVisibility());
        assertEquals("91", app.server.last("PayFeeReceipt").param("billMstrId"));
        ListView receipts = screen.findViewById(R.id.parent_pay_fee_record_paid_list);
        String receipt = text(receipts.getAdapter().getView(1, null, receipts), R.id.tv_pay_fee_info);
        assertTrue(receipt, receipt.contains("Amount paid: $3,900\nNote: Sibling discount") && receipt.endsWith("Payment date: 2026/11/05"));

        app.click(screen.findViewById(R.id.parent_pay_fee_receipt_bill_period_ll));
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Unlike the screen lists, the dialog list has no row before the data: position 1 is the
        // second period, bill 81.
        assertEquals("2026/10", ((TextView) periods.getAdapter().getView(1, null, periods)).getText().toString());
        // Picking it refetches receipts for 81 and updates the period label.
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("81", app.server.last("PayFeeReceipt").param("billMstrId"));
        assertEquals("Bill period: 2026/10", text(screen, R.id.parent_pay_fee_receipt_bill_period_tv));

        // The invoice tab is visible here with a non-empty INVOICE; the last parent test expects
        // it hidden when the answer is empty.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parent_pay_fee_invoice_rb).getVisibility());
        app.click(screen.findViewById(R.id.parent_pay_fee_invoice_rb));
        ListView invoices = screen.findViewById(R.id.parent_pay_fee_invoice_list);
        assertEquals(View.VISIBLE, invoices.getVisibility());
        String invoice = text(invoices.getAdapter().getView(1, null, invoices), R.id.tv_pay_fee_info);
        assertTrue(invoice, invoice.startsWith("Taxable invoice\nAmy\n") && invoice.endsWith("Tuition 3,900"));
    }

    @Test
    public void pushesOpenTheReceiptsOrTheInvoices() {
        app.login("0911000001", "[" + PARENT + "]");
        // putExtra returns the same intent, so each start copies it with new Intent(push) before
        // adding its own push type.
        Intent push = new Intent().putExtra("EXTRA_NAME_SCHOOL_ID", 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", ParentPayFeeFragment.class.getName());

        // Type 2 checks the receipt radio button and shows its frame, type 3 shows the invoice
        // list and type 1 the bill frame.
        View receipts = parentScreen(app.start(MainActivity.class, new Intent(push).putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 2)));
        assertEquals(R.id.parent_pay_fee_receipt_rb, ((RadioGroup) receipts.findViewById(R.id.parent_pay_fee_input_type_rg)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, receipts.findViewById(R.id.parent_pay_fee_record_paid_frame).getVisibility());

        View invoices = parentScreen(app.start(MainActivity.class, new Intent(push).putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 3)));
        assertEquals(View.VISIBLE, invoices.findViewById(R.id.parent_pay_fee_invoice_list).getVisibility());

        View bills = parentScreen(app.start(MainActivity.class, new Intent(push).putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 1)));
        assertEquals(View.VISIBLE, bills.findViewById(R.id.parent_pay_fee_notify_frame).getVisibility());
    }

    @Test
    public void withoutBillsTheDepositIsShownAndWithoutInvoicesTheirTabIsHidden() {
        app.server.answer("GET", "PayFeeBillMenu", "menuType=1", "[]");
        // With no bill periods, PayFeeNotify answers a single object holding deposit_money, and
        // the screen shows that deposit with the no-notice text instead of a bill.
        app.server.answer("GET", "PayFeeNotify", "{\"deposit_money\":2500}");
        app.server.answer("GET", "PayFeeInvoice", "[]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentPayFeeFragment.class);
        View screen = parentScreen(main);

        assertEquals("No payment notices.", text(screen, R.id.parent_pay_fee_bill_month_tv));
        assertEquals("Deposit balance: $2,500", text(screen, R.id.parent_pay_fee_remain_deposit_money_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.parent_pay_fee_pay_directly_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.parent_pay_fee_invoice_rb).getVisibility());
    }

    @Test
    public void directorSeesPaidAndUnpaidTotalsAndTheStudentsOfEach() {
        // The director's request asks for bill id 0.
        app.server.answer("GET", "PayFeeNotify", "billMstrId=0", NOTIFY);
        MainActivity main = app.login("0933000004", "[" + DIRECTOR + "]");
        app.openMenu(main, DirectorPayFeeFragment.class);
        ListView summary = AppDriver.content(main).getView().findViewById(R.id.pay_fee_director_list);

        assertEquals("4001", app.server.last("PayFeeNotify").param("userId"));
        View paid = summary.getAdapter().getView(1, null, summary);
        View unpaid = summary.getAdapter().getView(2, null, summary);
        // Row 1 is the paid side and row 2 the unpaid side; the count wording stays "students"
        // even for one.
        assertEquals("Paid: 3 students", text(paid, R.id.tv_pay_fee_director_student_cnt));
        assertEquals("Total: $13,500", text(paid, R.id.tv_pay_fee_director_money));
        assertEquals("Unpaid: 1 students", text(unpaid, R.id.tv_pay_fee_director_student_cnt));

        // The unpaid row opens unPayStudentList, and its Tuition line shows fee_amount then
        // original_amount.
        summary.performItemClick(unpaid, 2, 2);
        app.settle();
        PayFeeRecordActivity record = (PayFeeRecordActivity) app.follow(main);
        ListView students = record.findViewById(R.id.pay_fee_record_list);
        View amy = students.getAdapter().getView(1, null, students);
        assertEquals("Amy", text(amy, R.id.pay_fee_record_student_name));
        // The first child of the detail layout is the Tuition line.
        View tuition = ((android.view.ViewGroup) amy.findViewById(R.id.pay_fee_record_bill_detil_ll)).getChildAt(0);
        assertEquals("4,200", text(tuition, R.id.pay_fee_record_paid_1));
        assertEquals("4,000", text(tuition, R.id.pay_fee_record_paid_2));

        // The paid row opens payStudentList, whose student carries the other name.
        summary.performItemClick(paid, 1, 1);
        app.settle();
        record = (PayFeeRecordActivity) app.follow(main);
        students = record.findViewById(R.id.pay_fee_record_list);
        amy = students.getAdapter().getView(1, null, students);
        assertEquals("Ben", text(amy, R.id.pay_fee_record_student_name));
    }

    @Test
    public void directorServerFailureIsShown() {
        MainActivity main = app.login("0933000004", "[" + DIRECTOR + "]");
        app.openMenu(main, DirectorPayFeeFragment.class);
        // Only billMstrId=101 is answered for PayFeeNotify in this test, so the director's bill-0
        // request gets no answer and the toast is expected to carry 404.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        // Only the two non-student rows remain, so the count less 2 is 0.
        assertEquals(0, ((ListView) AppDriver.content(main).getView().findViewById(R.id.pay_fee_director_list)).getAdapter().getCount() - 2);
    }
}
