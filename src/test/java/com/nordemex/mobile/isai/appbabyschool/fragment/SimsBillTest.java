/*
 * Checks the bill screens for parents and staff under Robolectric: each test scripts answers on
 * the AppDriver's server, acts on the views, then checks texts, visibility, toasts, dialogs and
 * the last request's params or body. Parents land on an unpaid list, where they tick bills of one
 * student and pick a pay method from a panel below the list, or pay a single bill from its own
 * row. Staff get unpaid and paid lists they can filter by class, student or month, and they can
 * remind a parent. BILLS holds three unpaid bills, two of one student and one of another, and
 * setUp scripts the unpaid list that wraps them for every test.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAtmBankAccPayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAtmVirtualAccPayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsBillRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsStorePayActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** SIMS bills, the parent picks unpaid bills and pays or reports a transfer; staff see paid/unpaid and remind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimsBillTest {

    /**
     * Parent and teacher of school 11, each with only the enableSimsBill flag. The first argument
     * is the userId the lists are checked to send.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSimsBill");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSimsBill");
    /**
     * Three unpaid bills: B1 of 3000 and B2 of 1500 for student S001, and B3 of 800 for S002. Only
     * B1 has a transfer account flag of "1", collection buttons and an item list. Their sum is
     * 3000 + 1500 + 800 = 5300, the total both unpaid answers report.
     */
    private static final String BILLS = "[{\"stud_name\":\"Amy\",\"stud_no\":\"S001\",\"class_name\":\"Rabbit\",\"bill_no\":\"B1\",\"bill_amt\":3000,"
            + "\"unpay_amt\":3000,\"bill_due_date\":\"2026/12/20\",\"bill_create_date\":\"2026/12/01\",\"last_notify_time\":\"2026/12/05 10:00\","
            + "\"enable_check\":true,\"show_collection_btns\":true,\"transfer_account_exists\":\"1\","
            + "\"item_list\":[{\"item_name\":\"Tuition\",\"lesn_date\":\"2026/12\",\"item_amt\":3000}]},"
            + "{\"stud_name\":\"Amy\",\"stud_no\":\"S001\",\"bill_no\":\"B2\",\"bill_amt\":1500,\"unpay_amt\":1500,\"enable_check\":true,\"transfer_account_exists\":\"0\"},"
            + "{\"stud_name\":\"Ben\",\"stud_no\":\"S002\",\"bill_no\":\"B3\",\"bill_amt\":800,\"unpay_amt\":800,\"enable_check\":true,\"transfer_account_exists\":\"0\"}]";
    /**
     * Unpaid-list answer with credit card, store and ATM pay on and collection off. A test that
     * needs collection replaces the exact text "enable_collection":false.
     */
    private static final String UNPAID = "{\"success\":true,\"content\":{\"unpay_amt\":5300,\"enable_credit_card\":true,\"enable_conv_store\":true,"
            + "\"enable_atm\":true,\"enable_collection\":false,\"bill_list\":" + BILLS + "}}";
    /**
     * One paid bill, P9: 3000 billed, 200 discounted and 2800 paid. That 2800 is what the paid
     * screens show as received and paid.
     */
    private static final String PAID = "{\"success\":true,\"content\":{\"has_receive_amt\":2800,\"bill_list\":[{\"stud_name\":\"Ben\",\"class_name\":\"Rabbit\","
            + "\"bill_no\":\"P9\",\"bill_amt\":3000,\"paid_amt\":2800,\"discount_amt\":200,\"payment_entry_name\":\"Ms Wu\",\"payment_date\":\"2026/11/10\","
            + "\"payment_way\":\"ATM\",\"bill_create_date\":\"2026/11/01\",\"transfer_account_exists\":\"1\"}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The unpaid list is scripted here because opening the parent screen requests it. Tests
        // that need a different list script over it.
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "simsbill/v2/ParentUnPayList", UNPAID);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The fragment that the main activity currently shows, found through AppDriver.content.
     */
    private View screen(MainActivity main) {
        return AppDriver.content(main).getView();
    }

    private ListView parentList(MainActivity main) {
        return screen(main).findViewById(R.id.school_sims_un_paid_list);
    }

    /** A pay button of the panel below the list (the rows hold buttons with the same ids). */
    private View panelButton(MainActivity main, int id) {
        // Searching inside selected_paid_method_ll first keeps a row's button with the same id
        // from being found instead of the panel's.
        return screen(main).findViewById(R.id.selected_paid_method_ll).findViewById(id);
    }

    /**
     * Walks the tree depth first, root before children and children in index order, and adds each
     * view of the given type to the list passed in. The month dialog relies on this order to tell
     * its month picker from its year picker.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void parentPicksBillsOfOneStudentAndPaysByCreditCard() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentSchoolSimsBillFragment.class);
        // The unpaid list is requested with the parent's userId 1001.
        assertEquals("1001", app.server.last("simsbill/v2/ParentUnPayList").param("userId"));
        // Amounts print with a dollar sign and a thousands separator, so 5300 shows as $5,300.
        assertEquals("Total to pay: $5,300", text(screen(main), R.id.school_sims_un_paid_total_amount_tv));
        ListView list = parentList(main);
        // Rows start at 1 because the list has a header, so row 1 is B1 and row 3 is B3.
        assertEquals("Unpaid: $3,000", text(row(list, 1), R.id.unpaid_amount_tv));

        ((CheckBox) row(list, 1).findViewById(R.id.bill_check_cb)).performClick();
        ((CheckBox) row(list, 2).findViewById(R.id.bill_check_cb)).performClick();
        // Ticking B1 and B2, both of S001, shows the pay panel with their sum: 3000 + 1500 =
        // $4,500.
        assertEquals(View.VISIBLE, screen(main).findViewById(R.id.selected_paid_method_ll).getVisibility());
        assertEquals("$4,500", text(screen(main), R.id.selected_bill_total_amount_tv));

        ((CheckBox) row(list, 3).findViewById(R.id.bill_check_cb)).performClick();
        assertEquals("Bills of different students cannot be paid together.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(((CheckBox) row(list, 3).findViewById(R.id.bill_check_cb)).isChecked());

        // The credit-card check answers with a relative payment_url. The app prefixes it with the
        // server's base address and starts an ACTION_VIEW intent on the result.
        app.server.answer("GET", "simsbill/v2/ParentBillCheckCreditCard",
                "{\"success\":true,\"content\":{\"payment_url\":\"/simsbill/v2/CreditCardPay?order=77\"}}");
        app.click(panelButton(main, R.id.credit_card_pay_btn));

        // Ticked bill numbers are sent comma-joined in tick order, together with the student
        // number they share.
        assertEquals("B1,B2", app.server.last("simsbill/v2/ParentBillCheckCreditCard").param("billNos"));
        assertEquals("S001", app.server.last("simsbill/v2/ParentBillCheckCreditCard").param("studNo"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18080/simsbill/v2/CreditCardPay?order=77", page.getDataString());
    }

    @Test
    public void parentReportsABankTransferForTheCheckedBills() {
        // The transfer check returns the school's bank account and a note list. The transfer
        // screen shows the account, and later sends it back as school_bank_account.
        app.server.answer("GET", "simsbill/v2/ParentBillCheckTransfer", "{\"success\":true,\"content\":{\"bank_code\":\"012\","
                + "\"bank_name\":\"Fubon Bank\",\"branch_name\":\"Daan\",\"account_no\":\"5566778899\",\"account_title\":\"Sunny Hill\","
                + "\"note_list\":[\"Keep your receipt.\"]}}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentSchoolSimsBillFragment.class);
        ListView list = parentList(main);
        ((CheckBox) row(list, 1).findViewById(R.id.bill_check_cb)).performClick();
        ((CheckBox) row(list, 2).findViewById(R.id.bill_check_cb)).performClick();
        // With B1 and B2 ticked, the panel's ATM button opens the bank-account transfer screen for
        // their total of $4,500.
        app.click(panelButton(main, R.id.atm_pay_btn));
        SimsAtmBankAccPayActivity pay = (SimsAtmBankAccPayActivity) app.follow(main);

        assertEquals("Amount to pay: $4,500", text(pay.getWindow().getDecorView(), R.id.total_amount_tv));
        assertEquals("5566778899", text(pay.getWindow().getDecorView(), R.id.account_number_tv));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.sims_bill_remind_view).getVisibility());

        // Submit checks its fields before posting. With nothing filled it toasts, and with only
        // three account digits it asks for five. The last request is still the GET, so no POST was
        // made.
        app.click(pay.findViewById(R.id.submit_btn));
        assertEquals("Please fill in all transfer details.", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.remit_amount_et)).setText("4500");
        app.click(pay.findViewById(R.id.pick_bill_remit_ll));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picked in the dialog is shown at the start of remit_date_tv and is later sent
        // as yyyyMMdd in transfer_date.
        date.updateDate(2026, Calendar.DECEMBER, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(text(pay.getWindow().getDecorView(), R.id.remit_date_tv).startsWith("2026/12/03"));
        ((EditText) pay.findViewById(R.id.account_last_five_digits)).setText("123");
        app.click(pay.findViewById(R.id.submit_btn));
        assertEquals("Please enter the last 5 digits of the account.", ShadowToast.getTextOfLatestToast());
        assertEquals("GET", app.server.last("simsbill/v2/ParentBillCheckTransfer").method);

        // A failing POST toasts the server's message and keeps the screen open. Its body lists
        // both bill numbers, the amount 4500 typed, the picked date, the five digits and the
        // account from the GET.
        app.server.answer("POST", "simsbill/v2/ParentBillCheckTransfer", "{\"success\":false,\"message\":\"Already reported\"}");
        ((EditText) pay.findViewById(R.id.account_last_five_digits)).setText("12345");
        app.click(pay.findViewById(R.id.submit_btn));
        String body = app.server.last("simsbill/v2/ParentBillCheckTransfer").body;
        assertTrue(body, body.contains("\"billNoList\":[\"B1\",\"B2\"]") && body.contains("\"transfer_amt\":4500")
                && body.contains("\"transfer_date\":\"20261203\"") && body.contains("\"transfer_account\":\"12345\"")
                && body.contains("\"school_bank_account\":\"5566778899\""));
        assertEquals("Already reported", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // Once the answer reports success, the same submit toasts "Done." and closes the screen.
        app.server.answer("POST", "simsbill/v2/ParentBillCheckTransfer", "{\"success\":true,\"content\":{\"trans_no\":\"T1\"}}");
        app.click(pay.findViewById(R.id.submit_btn));
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void parentPaysOneBillByVirtualAccountOrStoreSlip() throws Exception {
        // Collection is switched on in this answer. B1 has show_collection_btns, so its row shows
        // its own ATM button, while B2, which lacks that field, keeps the button gone.
        app.server.answer("GET", "simsbill/v2/ParentUnPayList", UNPAID.replace("\"enable_collection\":false", "\"enable_collection\":true"));
        app.server.answer("GET", "simsbill/v2/ParentBillCheckATM", "{\"success\":true,\"content\":{\"bank_code\":\"822\","
                + "\"virtual_account\":\"9900112233\",\"pay_amt\":3000,\"note_list\":[\"Pay before the due date.\"]}}");
        // A 40x10 black bitmap is compressed to PNG and Base64-encoded without line breaks. With
        // native graphics mode the store answer carries a real image, so barcode1 ends up with a
        // drawable.
        Bitmap bars = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bars.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bars.compress(Bitmap.CompressFormat.PNG, 100, png);
        String barcode = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        app.server.answer("GET", "simsbill/v2/ParentBillCheckConvStore", "{\"success\":true,\"content\":{\"shop_code\":\"K55\","
                + "\"enterprise_code\":\"E01\",\"barcode1\":\"" + barcode + "\",\"barcode2\":\"" + barcode + "\",\"barcode3\":\"" + barcode + "\","
                + "\"pay_amt\":3000,\"due_date_ad\":\"2026/12/20\",\"due_date_roc\":\"115/12/20\",\"note_enable_711\":true,"
                + "\"note_fee_list\":[\"Fee $10\\r\\nKeep the slip\"]}}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentSchoolSimsBillFragment.class);
        ListView list = parentList(main);
        View amy = row(list, 1);
        assertEquals(View.VISIBLE, amy.findViewById(R.id.atm_pay_btn).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.atm_pay_btn).getVisibility());

        // A row's ATM button pays that bill alone, so only B1 is sent as billNos. The virtual
        // account screen shows B1's 3000.
        app.click(amy.findViewById(R.id.atm_pay_btn));
        SimsAtmVirtualAccPayActivity atm = (SimsAtmVirtualAccPayActivity) app.follow(main);
        assertEquals("B1", app.server.last("simsbill/v2/ParentBillCheckATM").param("billNos"));
        assertEquals("9900112233", text(atm.getWindow().getDecorView(), R.id.virtual_account_tv));
        assertEquals("Amount to pay: $3,000", text(atm.getWindow().getDecorView(), R.id.total_amount_tv));
        // The copy button puts the virtual account number on the clipboard as the first item of
        // the primary clip.
        app.click(atm.findViewById(R.id.copy_account_btn));
        assertEquals("9900112233", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // The store slip is requested by student number. note_enable_711 shows one store's logo
        // and hides the other.
        app.click(amy.findViewById(R.id.store_pay_btn));
        SimsStorePayActivity store = (SimsStorePayActivity) app.follow(main);
        assertEquals("S001", app.server.last("simsbill/v2/ParentBillCheckConvStore").param("studNo"));
        assertEquals("Store code: K55", text(store.getWindow().getDecorView(), R.id.bill_shop_code_tv));
        assertEquals("Pay by: 2026/12/20", text(store.getWindow().getDecorView(), R.id.bill_deadline_ad_tv));
        assertEquals(View.VISIBLE, store.findViewById(R.id.seven_eleven_logo_iv).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.family_logo_iv).getVisibility());
        assertNotNull(((ImageView) store.findViewById(R.id.store_pay_barcode1_iv)).getDrawable());
        // The single fee note holds a CRLF, and the screen shows it as two children of the note
        // list.
        assertEquals(2, ((ViewGroup) store.findViewById(R.id.bill_pay_fee_note_list)).getChildCount());
    }

    @Test
    public void parentSeesTransferInfoAndThePaidHistory() {
        app.server.answer("GET", "simsbill/v2/TransferAccountList", "{\"success\":true,\"content\":{\"info_list\":"
                + "[{\"transfer_account\":\"12345\",\"transfer_date\":\"2026/12/03\",\"transfer_amt\":4500}]}}");
        app.server.answer("GET", "simsbill/v2/ParentPaidList", PAID);
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentSchoolSimsBillFragment.class);
        ListView list = parentList(main);

        ((CheckBox) row(list, 1).findViewById(R.id.transfer_acc_exists_btn)).performClick();
        app.settle();
        assertEquals("B1", app.server.last("simsbill/v2/TransferAccountList").param("bill_no"));
        ViewGroup filled = row(list, 1).findViewById(R.id.filled_transfer_account_list);
        assertEquals(View.VISIBLE, filled.getVisibility());
        assertEquals("Last 5 digits of account: 12345", text(filled.getChildAt(0), R.id.last_five_digits_tv));

        // The header's right button opens the paid history, requested with the same userId. Row 1
        // labels P9's 2800 as the amount paid.
        app.click(screen(main).findViewById(R.id.header_right_btn));
        SimsBillRecordActivity record = (SimsBillRecordActivity) app.follow(main);
        ListView paid = record.findViewById(R.id.school_sims_paid_list);
        assertEquals("1001", app.server.last("simsbill/v2/ParentPaidList").param("userId"));
        assertEquals("$2,800", text(row(paid, 1), R.id.paid_amount_tv));
        assertEquals("Amount paid", text(row(paid, 1), R.id.paid_amount_label));
    }

    @Test
    public void pushesOpenTheUnpaidBillsOrThePaidHistory() {
        app.server.answer("GET", "simsbill/v2/ParentPaidList", PAID);
        app.login("0911000001", "[" + PARENT + "]");

        // Starting the main activity with a school id and a fragment class name shows that
        // fragment directly. The adapter holds two entries besides the bills, so subtracting 2
        // leaves the three bills.
        MainActivity main = app.start(MainActivity.class, new Intent().putExtra("EXTRA_NAME_SCHOOL_ID", 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", ParentSchoolSimsBillFragment.class.getName()));
        assertEquals(3, parentList(main).getAdapter().getCount() - 2);

        // The record screen also opens from an empty intent and loads the paid list on its own.
        SimsBillRecordActivity record = app.start(SimsBillRecordActivity.class, new Intent());
        assertEquals("Ben", text(row((ListView) record.findViewById(R.id.school_sims_paid_list), 1), R.id.student_name_tv));
    }

    @Test
    public void parentEmptyListAndServerFailureAreShown() {
        // An empty bill list toasts "No payment records." and makes the credit-card area
        // INVISIBLE.
        app.server.answer("GET", "simsbill/v2/ParentUnPayList", "{\"success\":true,\"content\":{\"unpay_amt\":0,\"bill_list\":[]}}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, ParentSchoolSimsBillFragment.class);
        assertTrue(ShadowToast.showedToast("No payment records."));
        assertEquals(View.INVISIBLE, screen(main).findViewById(R.id.credit_card_pay_ll).getVisibility());

        // No paid-list answer is scripted in this test, so the history request fails and the toast
        // it shows contains 404.
        app.click(screen(main).findViewById(R.id.header_right_btn));
        app.follow(main);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void staffSeesUnpaidBillsByClassAndStudentAndRemindsAParent() {
        // The supervisor list reuses BILLS with 5300 unreceived from 2 students. The header adds
        // the bill count, 3, from the list itself.
        app.server.answer("GET", "simsbill/v2/SupervisorUnPayList", "{\"success\":true,\"content\":{\"not_receive_amt\":5300,"
                + "\"not_receive_people\":2,\"bill_list\":" + BILLS + "}}");
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":7,\"targetName\":\"Rabbit class\"}]");
        app.server.answer("GET", "Student", "[{\"userId\":3001,\"nickname\":\"Amy\"}]");
        app.server.answer("POST", "simsbill/v2/SupervisorUnPayNotify", "{\"success\":true,\"message\":\"Reminder sent\"}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, SchoolSimsBillFragment.class);
        View screen = screen(main);

        // Before any pick, the first load sends an empty queryMonth and schoolCourseId 0.
        assertEquals("", app.server.last("simsbill/v2/SupervisorUnPayList").param("queryMonth"));
        assertEquals("0", app.server.last("simsbill/v2/SupervisorUnPayList").param("schoolCourseId"));
        assertEquals("Unpaid: $5,300 (2 students, 3 bills)", text(screen, R.id.unreceived_total_amount_tv));
        ListView list = screen.findViewById(R.id.school_sims_payment_record_list);
        View amy = row(list, 1);
        assertEquals("Last reminded: 2026/12/05 10:00", text(amy, R.id.last_notify_time_tv));
        // Staff rows hide the tick box and show when the parent was last reminded.
        assertEquals(View.GONE, amy.findViewById(R.id.bill_check_cb).getVisibility());

        // Remind posts that row's billNo and toasts the message the server returns.
        app.click(amy.findViewById(R.id.notify_btn));
        assertTrue(app.server.last("simsbill/v2/SupervisorUnPayNotify").body.contains("\"billNo\":\"B1\""));
        assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());

        // Picking a class reloads with its targetId 7 as schoolCourseId. The student picker then
        // asks Student with courseId 7, and the picked student reloads the list with studentId
        // 3001.
        app.click(screen.findViewById(R.id.pick_class_ll));
        pickInSecondaryMenu(main, "Rabbit class");
        assertEquals("7", app.server.last("simsbill/v2/SupervisorUnPayList").param("schoolCourseId"));
        assertEquals("Rabbit class", text(screen, R.id.pick_class_name_tv));

        app.click(screen.findViewById(R.id.pick_student_ll));
        assertEquals("7", app.server.last("Student").param("courseId"));
        pickInSecondaryMenu(main, "Amy");
        assertEquals("3001", app.server.last("simsbill/v2/SupervisorUnPayList").param("studentId"));
        assertEquals("Amy", text(screen, R.id.pick_student_tv));
    }

    /**
     * Finds the secondary-menu item whose targetName matches, clicks its row and presses done. It
     * fails the test if no item matches. Every item is cast to MsgTarget, so the student picker's
     * items must be MsgTarget too.
     */
    private void pickInSecondaryMenu(MainActivity main, String name) {
        ListView targets = main.findViewById(R.id.secondary_menu_content).findViewById(android.R.id.list);
        for (int i = 0; i < targets.getCount(); i++) {
            if (name.equals(((MsgTarget) targets.getItemAtPosition(i)).targetName)) {
                targets.getAdapter().getView(i, null, targets).performClick();
                app.click(main.findViewById(R.id.pick_menu_done_btn));
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    @Test
    public void staffSeesPaidBillsOfAPickedMonth() {
        // An empty unpaid list toasts "No data." as soon as the staff screen opens.
        app.server.answer("GET", "simsbill/v2/SupervisorUnPayList", "{\"success\":true,\"content\":{\"bill_list\":[]}}");
        app.server.answer("GET", "simsbill/v2/SupervisorPaidList", PAID);
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, SchoolSimsBillFragment.class);
        View screen = screen(main);
        assertEquals("No data.", ShadowToast.getTextOfLatestToast());

        // The paid tab asks for the current month, formatted yyyyMM in the default locale the same
        // way the assertion builds it, and hides the student picker.
        app.click(screen.findViewById(R.id.school_sims_payment_paid_record_rb));
        assertEquals(new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                app.server.last("simsbill/v2/SupervisorPaidList").param("queryMonth"));
        assertEquals(View.GONE, screen.findViewById(R.id.pick_student_view).getVisibility());
        assertEquals("Received: $2,800 (1 bills)", text(screen, R.id.received_total_amount_tv));
        View ben = row((ListView) screen.findViewById(R.id.school_sims_payment_record_list), 1);
        assertEquals("Ms Wu", text(ben, R.id.receiver_name_tv));
        assertEquals(View.VISIBLE, ben.findViewById(R.id.receiver_name_tv).getVisibility());

        // This answer only matches requests with queryMonth=202611, which shows the picked month
        // reached the request. P7 carries one transfer and P8 none.
        app.server.answer("GET", "simsbill/v2/SupervisorPaidList", "queryMonth=202611", "{\"success\":true,\"content\":{\"bill_list\":["
                + "{\"stud_name\":\"Amy\",\"bill_no\":\"P7\",\"transfer_account_exists\":\"1\",\"info_list\":"
                + "[{\"transfer_account\":\"54321\",\"transfer_date\":\"2026/11/04\",\"transfer_amt\":1000}]},"
                + "{\"stud_name\":\"Ben\",\"bill_no\":\"P8\",\"transfer_account_exists\":\"1\"}]}}");
        app.click(screen.findViewById(R.id.pick_month_ll));
        // The month dialog holds two NumberPickers, month first and then year in tree order.
        // NOVEMBER is 10 because Calendar counts months from 0, and the request reads 202611, so
        // the month sent is the picker value plus one.
        AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = find(months.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(Calendar.NOVEMBER);
        wheels.get(1).setValue(2026);
        months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("202611", app.server.last("simsbill/v2/SupervisorPaidList").param("queryMonth"));
        assertEquals("2026/11", text(screen, R.id.pick_month_tv));
        // Amy's row, scrolled away and reused for Ben, keeps none of her transfers
        ListView paid = screen.findViewById(R.id.school_sims_payment_record_list);
        // Before reuse, row 1 holds P7's single transfer in its filled list.
        View reused = row(paid, 1);
        assertEquals(1, ((ViewGroup) reused.findViewById(R.id.filled_transfer_account_list)).getChildCount());
        paid.getAdapter().getView(2, reused, paid);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.filled_transfer_account_list)).getChildCount());
    }
}
