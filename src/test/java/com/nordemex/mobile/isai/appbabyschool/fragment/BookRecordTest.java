/*
 * Robolectric tests of the book-lending screens. Each test logs in as a parent or a teacher, opens
 * a screen from the menu or through a push intent, and checks what is shown together with the
 * query parameters and bodies of the requests the screen sent. setUp registers a canned answer for
 * each endpoint the screens read, and a test registers any write endpoint or replacement answer
 * before the tap that sends the request. Every check reads the server's latest request for a path,
 * so the order of taps decides which request is compared. tearDown stops the driver after each
 * test.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BookRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BookReservedActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBookRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** The parent's loans and borrowing, the teacher's class borrowing records, calendar, per-student loans and reservations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookRecordTest {

    /**
     * Both accounts belong to school 11 and carry the same two book flags; the parent test without
     * the borrow flag builds its own account.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableBookRecord", "enableBookParentBorrow");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableBookRecord", "enableBookParentBorrow");
    /**
     * The screen adds borrowedCount and reserveCount, so 1 + 1 shows as "Borrowed: 2" against a
     * limit of 3. The second book has no stock, which is why its checkbox is disabled.
     */
    private static final String BOOKS = "{\"borrowing_status\":\"y\",\"borrowedCount\":1,\"reserveCount\":1,\"maxBorrowCount\":3,"
            + "\"schoolBookList\":[{\"bookCategory_id\":1,\"book_nm\":\"Bear story\",\"author\":\"Ann Lee\",\"publisher\":\"Sun Press\",\"stock_count\":2,\"remark\":\"A bear finds honey.\"},"
            + "{\"bookCategory_id\":1,\"book_nm\":\"Moon night\",\"author\":\"Bo Chen\",\"stock_count\":0},"
            + "{\"bookCategory_id\":2,\"book_nm\":\"Sea song\",\"author\":\"Cy Wu\",\"stock_count\":1}],"
            + "\"bookCategoryList\":[{\"bookCategory_id\":1,\"bookCategory_nm\":\"Picture books\"},{\"bookCategory_id\":2,\"bookCategory_nm\":\"Songs\"}]}";
    /**
     * Two students, so the teacher's class list gets two child views, the first showing a count of
     * 2.
     */
    private static final String BORROWED = "[{\"studentId\":5001,\"studentName\":\"Amy Lin\",\"borrow_date\":\"2026/12/01\",\"borrowCount\":2},"
            + "{\"studentId\":5002,\"studentName\":\"Ben Wu\",\"borrow_date\":\"2026/12/02\",\"borrowCount\":1}]";

    /**
     * Default locale, the same format the screen uses for the borrowDate parameter, so today's and
     * the tapped day's dates compare as strings.
     */
    private final SimpleDateFormat dash = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // class lists another test cached for the school
        SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).syncMsgTargets(11, 1, new ArrayList<MsgTarget>());
        app.server.answer("GET", "MsgTarget", "targeType=8", "[{\"targetId\":5001,\"targetName\":\"Amy Lin\"}]");
        // The first class in this answer is the teacher's starting class, and the second is the
        // one picked later from the side menu.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":301,\"targetName\":\"Sunflower Class\"},{\"targetId\":302,\"targetName\":\"Rose Class\"}]");
        app.server.answer("GET", "GetSchoolBookList", BOOKS);
        // Unreturned loans; the due date is stored with a time and must appear on screen in slash
        // form.
        app.server.answer("GET", "BookChildRecord", "queryType=1", "[{\"studentId\":5001,\"studentName\":\"Amy Lin\",\"bookName\":\"Bear story\","
                + "\"borrowDate\":\"2026-12-01T00:00:00\",\"dueDate\":\"2026-12-15T00:00:00\"}]");
        // Borrowing history: the first record has a return date and the second has none, which the
        // parent test uses to check the empty "Returned on" text.
        app.server.answer("GET", "BookChildRecord", "queryType=2", "[{\"studentId\":5001,\"studentName\":\"Amy Lin\",\"bookName\":\"Sea song\","
                + "\"borrowDate\":\"2026-11-01T00:00:00\",\"dueDate\":\"2026-11-15T00:00:00\",\"returnDate\":\"2026-11-12T00:00:00\"},"
                + "{\"studentId\":5001,\"studentName\":\"Amy Lin\",\"bookName\":\"Bear story\",\"borrowDate\":\"2026-12-01T00:00:00\",\"dueDate\":\"2026-12-15T00:00:00\"}]");
        app.server.answer("GET", "GetParentBorrowLog", BORROWED);
        app.server.answer("GET", "GetReserveStudentList", "[{\"studentId\":5003,\"studentName\":\"Cara Ho\",\"reserve_date\":\"2026-12-20T00:00:00\",\"reserveCount\":2}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void parentBorrowsBooksWithinTheLimitAndSeesLoansAndHistory() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, BookRecordFragment.class).getView();
        // The book list loads as the screen opens, for the only student and with category 0.
        assertEquals("5001", app.server.last("GetSchoolBookList").param("studentId"));
        assertEquals("0", app.server.last("GetSchoolBookList").param("bookCategory_id"));
        assertEquals(View.GONE, screen.findViewById(R.id.book_student_ll).getVisibility());
        assertEquals("Borrow limit: 3", text(screen, R.id.available_book_count_tv));
        // Worked number: borrowedCount 1 plus reserveCount 1 from BOOKS.
        assertEquals("Borrowed: 2", text(screen, R.id.borrowed_book_count_tv));
        ListView books = screen.findViewById(R.id.book_list);
        // Position 0 is a list header, so position 1 is the first book and position 2 the
        // out-of-stock one.
        View bear = row(books, 1);
        assertEquals("In stock: 2", text(bear, R.id.book_stock_tv));
        assertFalse(row(books, 2).findViewById(R.id.book_check_cb).isEnabled());

        ((Spinner) screen.findViewById(R.id.book_category_sp)).setSelection(2);
        // The category change is only sent after pending work runs, so settle before reading the
        // request.
        app.settle();
        assertEquals("2", app.server.last("GetSchoolBookList").param("bookCategory_id"));
        ((EditText) screen.findViewById(R.id.search_book_et)).setText("sea");
        app.settle();
        assertEquals("sea", app.server.last("GetSchoolBookList").param("keyword"));
        // The search keeps the chosen category rather than resetting it to 0.
        assertEquals("2", app.server.last("GetSchoolBookList").param("bookCategory_id"));

        app.click(row(books, 1));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Publisher: Sun Press", ((TextView) detail.findViewById(R.id.book_publisher_tv)).getText().toString());
        app.click(detail.findViewById(R.id.close_dialog_btn));
        assertFalse(detail.isShowing());

        app.click(screen.findViewById(R.id.header_right_btn));
        // Submitting with no book ticked only shows a toast.
        assertEquals("Please choose at least one.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(books, 1).findViewById(R.id.book_check_cb)).performClick();
        ((CheckBox) row(books, 3).findViewById(R.id.book_check_cb)).performClick();
        app.click(screen.findViewById(R.id.header_right_btn));
        // With the limit 3 and 2 already counted, one slot is free; ticking rows 1 and 3 chooses
        // two, so the screen refuses.
        assertEquals("You have chosen more books than you can borrow.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(books, 3).findViewById(R.id.book_check_cb)).performClick();
        // The POST answer must exist before the submit tap, because the request goes out as soon
        // as the dialog is confirmed.
        app.server.answer("POST", "MultiBookBorrow", "{\"success\":true,\"message\":\"Borrowed.\"}");
        app.click(screen.findViewById(R.id.header_right_btn));
        // Confirms the borrow dialog; the body must hold only the book still ticked after row 3
        // was unticked.
        app.yes();
        String body = app.server.last("MultiBookBorrow").body;
        assertTrue(body, body.contains("\"studentId\":5001") && body.contains("\"bookList\":[\"Bear story\"]") && body.contains("\"userId\":1001"));
        assertEquals("Borrowed.", ShadowToast.getTextOfLatestToast());
        assertEquals("GET", app.server.last("GetSchoolBookList").method);

        app.click(screen.findViewById(R.id.book_record_rb2));
        // The loans tab hides the borrowing panel and reuses the same list view for both record
        // tabs.
        assertEquals(View.GONE, screen.findViewById(R.id.borrow_book_ll).getVisibility());
        assertEquals("Not returned: 1", text(screen, R.id.book_record_list_title));
        ListView loans = screen.findViewById(R.id.book_record_list);
        // The due date from the queryType=1 answer, reformatted from the ISO form.
        assertEquals("Due date: 2026/12/15", text(row(loans, 1), R.id.book_record_date_tv));

        app.click(screen.findViewById(R.id.book_record_rb3));
        // Switching to history sends a new request with queryType 2.
        assertEquals("2", app.server.last("BookChildRecord").param("queryType"));
        assertEquals("Borrowing History", text(screen, R.id.book_record_list_title));
        assertEquals("Returned on: 2026/11/12", text(row(loans, 1), R.id.book_record_date_tv));
        // A record without a return date keeps the label with nothing after it.
        assertEquals("Returned on: ", text(row(loans, 2), R.id.book_record_date_tv));
        assertEquals("Borrowed on: 2026/12/01", text(row(loans, 2), R.id.book_record_borrow_date_tv));
    }

    @Test
    public void withoutParentBorrowingTheLoansTabOpensAndEmptyListsAreShownAndPush33OpensIt() {
        // Empty answers replace the setUp ones, so both tabs have nothing to show.
        app.server.answer("GET", "BookChildRecord", "queryType=1", "[]");
        app.server.answer("GET", "BookChildRecord", "queryType=2", "[]");
        // Without the parent-borrow flag the borrowing tab is not the starting tab.
        String parent = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableBookRecord");
        MainActivity main = app.login("0911000001", "[" + parent + "]");
        View screen = app.openMenu(main, BookRecordFragment.class).getView();
        assertTrue(((RadioButton) screen.findViewById(R.id.book_record_rb2)).isChecked());
        assertEquals("1", app.server.last("BookChildRecord").param("queryType"));
        assertEquals("No unreturned books.", ShadowToast.getTextOfLatestToast());
        // The book list is never requested for this account.
        assertEquals(null, app.server.last("GetSchoolBookList"));
        app.click(screen.findViewById(R.id.book_record_rb3));
        assertEquals("No borrowing records.", ShadowToast.getTextOfLatestToast());

        // push 33: the intent PushMsgHelper builds
        MainActivity pushed = app.start(MainActivity.class, new Intent().putExtra("EXTRA_NAME_SCHOOL_ID", 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", BookRecordFragment.class.getName()));
        // The push intent alone makes MainActivity show the book record screen as its content.
        assertTrue(AppDriver.content(pushed) instanceof BookRecordFragment);
    }

    @Test
    public void teacherSeesClassLoansAStudentsBooksAndTheReservations() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        View screen = app.openMenu(main, SchoolBookRecordFragment.class).getView();
        assertEquals("Sunflower Class", text(screen, R.id.school_book_record_class_name_tv));
        // The log is loaded for the first class of the type-1 class list and for today.
        assertEquals("301", app.server.last("GetParentBorrowLog").param("schoolCourseId"));
        assertEquals(dash.format(Calendar.getInstance().getTime()), app.server.last("GetParentBorrowLog").param("borrowDate"));
        ViewGroup list = screen.findViewById(R.id.borrowed_book_list_ll);
        assertEquals(2, list.getChildCount());
        assertEquals("Books borrowed: 2", text(list.getChildAt(0), R.id.borrowed_book_count_tv));

        // Answer registered before the tap that opens the student's page requests it.
        app.server.answer("GET", "BookBorrow", "{\"studentId\":5001,\"studentName\":\"Amy Lin\",\"bookRecords\":[{\"recordId\":1,\"bookName\":\"Bear story\","
                + "\"dueDate\":\"2026-12-15T00:00:00\"},{\"recordId\":2,\"bookName\":\"Sea song\",\"dueDate\":\"2026-12-18T00:00:00\"}]}");
        app.click(list.getChildAt(0));
        // follow returns the activity the tap started from main.
        BookRecordActivity student = (BookRecordActivity) app.follow(main);
        assertEquals("5001", app.server.last("BookBorrow").param("studentId"));
        assertEquals("Amy Lin", text(student.getWindow().getDecorView(), R.id.student_name_tv));
        // Child 1 is the second record, whose due date must be shown in slash form.
        assertEquals("2026/12/18", text(((ViewGroup) student.findViewById(R.id.book_record_list_ll)).getChildAt(1), R.id.dead_line_tv));

        // the class picked in the side menu
        MsgTarget rose = new MsgTarget();
        rose.targetId = 302;
        rose.targetName = "Rose Class";
        // Calls the side menu's selection callback directly with one class, as if the teacher
        // picked it.
        main.onDone(new ArrayList<>(Collections.singletonList(rose)));
        app.settle();
        assertEquals("Rose Class", text(screen, R.id.school_book_record_class_name_tv));
        // Picking a class reloads the log for that class id.
        assertEquals("302", app.server.last("GetParentBorrowLog").param("schoolCourseId"));

        // The reservations tab fills the same container that held the borrow log, which is why
        // list is reused below.
        app.click(screen.findViewById(R.id.book_record_rb2));
        assertEquals("302", app.server.last("GetReserveStudentList").param("schoolCourseId"));
        View cara = list.getChildAt(0);
        // The reserve date keeps the dash form here, while the request below sends it with
        // slashes.
        assertEquals("Reserved on: 2026-12-20", text(cara, R.id.list_item_reserve_date_tv));
        app.server.answer("GET", "BookSchoolRecord", "[\"Moon night\",\"Bear story\"]");
        app.click(cara);
        BookReservedActivity reserved = (BookReservedActivity) app.follow(main);
        assertEquals("5003", app.server.last("BookSchoolRecord").param("studentId"));
        // Worked case: the reservation's date, sent in slash form.
        assertEquals("2026/12/20", app.server.last("BookSchoolRecord").param("reserveDate"));
        assertEquals("Cara Ho", text(reserved.getWindow().getDecorView(), R.id.student_name_tv));
        assertEquals("Moon night", text(((ViewGroup) reserved.findViewById(R.id.reserve_book_list_ll)).getChildAt(0), R.id.book_name_tv));
    }

    @Test
    public void push75OpensTheReservationsOfThePushedClass() {
        // Logs in first so the pushed intent opens a screen that has a signed-in teacher.
        app.login("0922000002", "[" + TEACHER + "]");
        // push 75: the intent PushMsgHelper builds
        MainActivity pushed = app.start(MainActivity.class, new Intent().putExtra("EXTRA_NAME_SCHOOL_ID", 11).putExtra("EXTRA_NAME_FROM_PUSH", true)
                .putExtra("EXTRA_NAME_SCHOOL_COURSE_ID", 302L).putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolBookRecordFragment.class.getName()));
        View screen = AppDriver.content(pushed).getView();
        assertTrue(((RadioButton) screen.findViewById(R.id.book_record_rb2)).isChecked());
        assertEquals("Rose Class", text(screen, R.id.school_book_record_class_name_tv));
        // The class id from the push extra, not the teacher's first class, is used for the
        // reservations request.
        assertEquals("302", app.server.last("GetReserveStudentList").param("schoolCourseId"));
        // Opening straight on the reservations tab never loads the borrow log.
        assertEquals(null, app.server.last("GetParentBorrowLog"));
        assertEquals("Cara Ho", text(((ViewGroup) screen.findViewById(R.id.borrowed_book_list_ll)).getChildAt(0), R.id.list_item_reserve_student_name_tv));
    }

    @Test
    public void teacherBrowsesTheBorrowingCalendarByDayAndMonth() {
        Calendar today = Calendar.getInstance();
        // One calendar day, the 3rd of the current month, flagged both borrowed and returned, so
        // its cell should draw two dots.
        app.server.answer("GET", "GetBookCalendar", "[{\"date\":\"" + new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(today.getTime())
                + "-03T00:00:00\",\"borrowStatus\":true,\"returnStatus\":true}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, SchoolBookRecordFragment.class);
        // The header's right button opens the calendar activity.
        app.click(AppDriver.content(main).getView().findViewById(R.id.header_right_btn));
        SchoolBookRecordActivity calendar = (SchoolBookRecordActivity) app.follow(main);
        View page = calendar.getWindow().getDecorView();
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(today.getTime()), app.server.last("GetBookCalendar").param("yymm"));
        // The month title is formatted with an English locale, whatever the default.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(today.getTime()), text(page, R.id.calendar_date_tv));
        assertEquals("Sunflower Class", text(page, R.id.school_book_record_class_name_tv));
        assertEquals(dash.format(today.getTime()), app.server.last("GetParentBorrowLog").param("borrowDate"));
        // The calendar page also loads today's log for the class, so both students of BORROWED are
        // listed.
        assertEquals(2, ((ViewGroup) calendar.findViewById(R.id.school_book_record_list_ll)).getChildCount());

        // the 3rd of the month, tapped on the drawn grid (dots for borrowed and returned books)
        View grid = ((ViewGroup) calendar.findViewById(R.id.calendar_view)).getChildAt(1);
        // Drawing the grid into a bitmap is what lets the test read pixel colours back.
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid index of day 3, with Sunday in column 0 and seven columns: weekday offset of the
        // 1st plus 2. Example: a month starting on Wednesday gives 4 - 1 + 2 = 5, row 0, column 5;
        // starting on Saturday gives 7 - 1 + 2 = 8, row 1, column 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 2;
        // Float cell sizes for the touch point, with the grid taken as seven columns by six rows.
        float w = grid.getWidth() / 7f;
        float h = grid.getHeight() / 6f;
        // Dot offsets are in dp, so they are scaled by the display density to pixels.
        float dp = calendar.getResources().getDisplayMetrics().density;
        // Integer cell width for pixel reads, so cx is a whole pixel near the cell centre.
        int cellWidth = grid.getWidth() / 7;
        int cx = (index % 7) * cellWidth + cellWidth / 2;
        // The dots sit 40 dp below the top of the cell's row.
        int dotY = (index / 7) * grid.getHeight() / 6 + Math.round(40 * dp);
        // One dot 6 dp left of the centre and one 6 dp right, each of the colour the calendar
        // draws for its status.
        assertEquals(0xff0abbb5, drawn.getPixel(cx - Math.round(6 * dp), dotY));
        assertEquals(0xffed1c24, drawn.getPixel(cx + Math.round(6 * dp), dotY));
        // A single ACTION_UP at the cell centre is treated as a tap on that day.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, 0));
        app.settle();
        Calendar third = (Calendar) first.clone();
        third.set(Calendar.DAY_OF_MONTH, 3);
        // Tapping a day reloads the log for that date.
        assertEquals(dash.format(third.getTime()), app.server.last("GetParentBorrowLog").param("borrowDate"));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault()).format(third.getTime()), text(page, R.id.date_tv));

        app.click(calendar.findViewById(R.id.next_month_btn));
        // Moves the expected date one month on, since the next month button keeps the chosen day
        // of month.
        third.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(third.getTime()), app.server.last("GetBookCalendar").param("yymm"));
        // The log is reloaded for the same day in the new month.
        assertEquals(dash.format(third.getTime()), app.server.last("GetParentBorrowLog").param("borrowDate"));

        app.click(calendar.findViewById(R.id.date_bar));
        // The date bar collapses the calendar, and the change is only visible after settle.
        app.settle();
        assertEquals(View.GONE, calendar.findViewById(R.id.calendar_ll).getVisibility());
    }
}
