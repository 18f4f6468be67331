/*
 * Drives the meal-ordering screens end to end under Robolectric against canned server replies, for
 * a parent account and a staff account. setUp registers the month status, store menu and
 * student-target replies that every test relies on, and individual tests add or replace replies
 * before the screen that needs them opens. The month screen is reached through openParent or a
 * staff login, and a day is picked with tapDay10, which opens a choice dialog whose buttons lead
 * to the order, detail or record activities. The JSON builders day10, meal and status share the
 * yyyyMM formatter, so the request parameters asserted on and the reply contents always name the
 * same month.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealDepositRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealOverviewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealReceivedActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The parent orders meals per day from store menus, changes and cancels them, sees records; staff see the overview and confirm pick-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderMealTest {

    /**
     * PARENT and TEACHER differ only in id and the second argument. Both carry the enableSimsMeals
     * flag, and the tests expect that flag to make the meal menu reachable.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSimsMeals");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSimsMeals");
    /**
     * Two stores. S1 has is_limit true and two foods, and only F2 has a remark. S2 has no is_limit
     * and one food. The tests rely on this order: spinner position 0 is S1 and position 1 is S2.
     */
    private static final String STORES = "{\"success\":true,\"content\":{\"store_info\":["
            + "{\"store_no\":\"S1\",\"store_name\":\"Happy Kitchen\",\"is_limit\":true,\"food_info\":[{\"food_no\":\"F1\",\"food_name\":\"Rice ball\",\"food_price\":45},"
            + "{\"food_no\":\"F2\",\"food_name\":\"Noodles\",\"food_price\":60,\"food_remk\":\"No spring onion\"}]},"
            + "{\"store_no\":\"S2\",\"store_name\":\"Green Bowl\",\"food_info\":[{\"food_no\":\"G1\",\"food_name\":\"Salad\",\"food_price\":80}]}]}}";

    /**
     * The one yyyyMM formatter used both for month parameters in the asserts and for the meal
     * dates built in the replies, so the two cannot drift apart.
     */
    private final SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    private Calendar thisMonth;
    private Calendar nextMonth;
    private Calendar lastMonth;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // All three calendars come from the real current time, so every test is relative to the
        // month the suite runs in.
        thisMonth = Calendar.getInstance();
        nextMonth = (Calendar) thisMonth.clone();
        // The neighbouring months are pinned to day 1 before the month is shifted, so each is a
        // plain month start. Only their month and year are used afterwards.
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        lastMonth = (Calendar) thisMonth.clone();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // The parent's student comes from this single target. Its targetId 5001, not the login id
        // 1001, is what the meal requests send as userId.
        app.server.answer("GET", "MsgTarget", "targeType=8", "[{\"targetId\":5001,\"targetName\":\"Amy Lin\"}]");
        // This reply has no query fragment, so it serves every status request not matched by a
        // month-specific one. It lists no meals, which leaves the current month empty.
        app.server.answer("GET", "SimsMealsOrderStatus", status(true, ""));
        // Next month's tenth has M02 not yet ordered and M03 already ordered. Lunch therefore
        // offers ordering, while dinner opens an existing order.
        app.server.answer("GET", "SimsMealsOrderStatus", "month=" + month.format(nextMonth.getTime()), status(true,
                meal(nextMonth, "M02", false, false) + "," + meal(nextMonth, "M03", true, false)));
        app.server.answer("GET", "SimsMealsOrderStore", STORES);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Appends 10 to the yyyyMM form, giving the yyyyMMdd date of the tenth of the given month.
     * This is the one day every test taps.
     */
    private String day10(Calendar month) {
        return this.month.format(month.getTime()) + "10";
    }

    /**
     * Builds one meals_info entry for the tenth. ordered fills meals_state and expired fills
     * is_exp. The store is always S1.
     */
    private String meal(Calendar month, String code, boolean ordered, boolean expired) {
        return "{\"code_meals\":\"" + code + "\",\"meals_state\":" + ordered + ",\"is_exp\":" + expired + ",\"meals_date\":\"" + day10(month)
                + "\",\"store_no\":\"S1\",\"store_name\":\"Happy Kitchen\"}";
    }

    /**
     * Fixed amounts for every status reply: 1200 meals this month, 800 balance and 300
     * total_deposit_amt, which the staff screen shows as total unpaid. parentOrders fills
     * is_parent_order_meal.
     */
    private static String status(boolean parentOrders, String meals) {
        return "{\"success\":true,\"content\":{\"use_name\":\"Teacher Chen\",\"meals_month_amt\":1200,\"deposit_amt\":800,\"total_deposit_amt\":300,"
                + "\"deposit_month_amt\":2000,\"is_deposit\":true,\"is_parent_order_meal\":" + parentOrders + ",\"meals_info\":[" + meals + "]}}";
    }

    /** Draws the month grid as the screen shows it and taps the 10th of the shown month. */
    private void tapDay10(View screen, Calendar shown) {
        // The grid is taken as the second child of calendar_view. The arithmetic below assumes it
        // is a Sunday-first grid of 7 columns and 6 rows.
        View grid = ((ViewGroup) screen.findViewById(R.id.calendar_view)).getChildAt(1);
        // Renders the grid into an off-screen bitmap first, so the tap arrives after a draw pass,
        // as it would on a device.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) shown.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The 1st sits in column DAY_OF_WEEK minus SUNDAY of row 0, and the 10th is nine cells
        // further on. Example: a Wednesday 1st (DAY_OF_WEEK 4) gives index 12, which is column 5
        // (Friday) of row 1. A Saturday 1st gives 15, so the index never passes row 2.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 9;
        float w = grid.getWidth() / 7f;
        float h = grid.getHeight() / 6f;
        // The touch lands in the middle of that cell: the column index%7 plus half, times the cell
        // width, and likewise for the row.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, 0));
        app.settle();
    }

    /**
     * Logs in with a single-entry user list for PARENT and opens the meal fragment as the main
     * content.
     */
    private MainActivity openParent() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, OrderMealFragment.class);
        return main;
    }

    @Test
    public void parentOrdersALunchFromAStoreMenu() {
        MainActivity main = openParent();
        View screen = AppDriver.content(main).getView();
        assertEquals("Amy Lin", text(screen, R.id.student_name_tv));
        // The status request names the student target (5001), not the parent's own id.
        assertEquals("5001", app.server.last("SimsMealsOrderStatus").param("userId"));
        assertEquals(month.format(thisMonth.getTime()), app.server.last("SimsMealsOrderStatus").param("month"));
        assertEquals("Meals this month: $1200", text(screen, R.id.current_month_meals_amount_tv));
        assertEquals("Balance: $800", text(screen, R.id.deposit_balance_tv));
        // A parent sees the parent block only. The teacher block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.teacher_ll).getVisibility());

        app.click(screen.findViewById(R.id.next_btn));
        // Each month button press makes a fresh status request for the new month. The
        // month-specific reply from setUp answers this one.
        assertEquals(month.format(nextMonth.getTime()), app.server.last("SimsMealsOrderStatus").param("month"));
        assertEquals(new SimpleDateFormat("yyyy  MMM", Locale.getDefault()).format(nextMonth.getTime()), text(screen, R.id.month_tv));
        tapDay10(screen, nextMonth);
        Dialog choose = ShadowDialog.getLatestDialog();
        // Lunch is enabled because M02 is not ordered, the day is not expired and parents may
        // order.
        assertTrue(choose.findViewById(R.id.order_lunch_btn).isEnabled());
        app.click(choose.findViewById(R.id.order_lunch_btn));

        // Choosing lunch opens the order screen, which asks for the store menu of that day and
        // meal code.
        OrderMealActivity order = (OrderMealActivity) app.follow(main);
        View page = order.getWindow().getDecorView();
        assertEquals(day10(nextMonth), app.server.last("SimsMealsOrderStore").param("open_date"));
        assertEquals("M02", app.server.last("SimsMealsOrderStore").param("code_meals"));
        assertEquals("Lunch", text(page, R.id.meal_type_tv));
        // The limit notice shows because S1 is flagged is_limit.
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_meal_store_is_limit_tv).getVisibility());
        ListView foods = order.findViewById(R.id.restaurant_food_list);
        assertEquals("Rice ball", text(row(foods, 1), R.id.food_name_tv));
        assertEquals("$45", text(row(foods, 1), R.id.food_price_tv));

        app.click(order.findViewById(R.id.confirm_btn));
        // Confirming with no food chosen only raises a toast. No order is sent, and the screen
        // stays open.
        assertEquals("Please choose a meal.", ShadowToast.getTextOfLatestToast());

        ((Spinner) order.findViewById(R.id.meal_store_sp)).setSelection(1);
        app.settle();
        assertEquals("Salad", text(row(foods, 1), R.id.food_name_tv));
        ((Spinner) order.findViewById(R.id.meal_store_sp)).setSelection(0);
        app.settle();
        app.click(row(foods, 1).findViewById(R.id.increase_btn));
        app.click(row(foods, 1).findViewById(R.id.increase_btn));
        app.click(row(foods, 2).findViewById(R.id.increase_btn));
        app.click(row(foods, 1).findViewById(R.id.decrease_btn));
        app.click(row(foods, 1).findViewById(R.id.increase_btn));
        // Rice ball ends at 2 (up, up, down, up) and Noodles at 1, so the total is 2 × 45 + 60 =
        // 150.
        assertEquals("Total: $150", text(page, R.id.total_amount_tv));

        // The save reply is registered just before confirming, because the earlier empty-order
        // confirm must not reach the server.
        app.server.answer("POST", "SimsMealsOrderDetail", "{\"success\":true,\"message\":\"Order saved.\"}");
        app.click(order.findViewById(R.id.confirm_btn));
        String body = app.server.last("SimsMealsOrderDetail").body;
        // The posted order carries the student, the meal code and date, the store, and each food
        // with its price and quantity.
        assertTrue(body, body.contains("\"userId\":5001") && body.contains("\"code_meals\":\"M02\"") && body.contains("\"meals_date\":\"" + day10(nextMonth) + "\"")
                && body.contains("\"store_no\":\"S1\"") && body.contains("{\"food_no\":\"F1\",\"food_price\":45,\"food_qty\":2")
                && body.contains("{\"food_no\":\"F2\",\"food_price\":60,\"food_qty\":1"));
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("Order saved.", ((TextView) saved.findViewById(R.id.dialog_content_tv)).getText().toString());
        // The detail reply has to exist before the success dialog is dismissed, because dismissing
        // it opens the detail screen, which fetches at once.
        app.server.answer("GET", "SimsMealsOrderDetail", "{\"success\":true,\"content\":{\"meals_amt\":150,\"meals_info\":[{\"code_meals\":\"M02\","
                + "\"store_no\":\"S1\",\"store_name\":\"Happy Kitchen\",\"food_info\":[{\"food_no\":\"F1\",\"food_name\":\"Rice ball\",\"food_price\":45,\"food_qty\":2},"
                + "{\"food_no\":\"F2\",\"food_name\":\"Noodles\",\"food_price\":60,\"food_qty\":1}]}]}}");
        app.click(saved.findViewById(R.id.dialog_confirm_btn));
        // After the success dialog the order screen closes and hands over to the detail screen for
        // the same meal code.
        assertTrue(order.isFinishing());
        OrderMealDetailActivity detail = (OrderMealDetailActivity) app.follow(order);
        assertEquals("M02", app.server.last("SimsMealsOrderDetail").param("code_meals"));
        assertEquals("Store: Happy Kitchen", text(detail.getWindow().getDecorView(), R.id.store_name_tv));
        assertEquals("Total today: $150", text(detail.getWindow().getDecorView(), R.id.order_total_amount_tv));
        assertEquals("2", text(((ViewGroup) detail.findViewById(R.id.order_detail_list_ll)).getChildAt(0), R.id.food_quantity_tv));
    }

    @Test
    public void anOrderedDinnerOpensItsDetailWhichChangesOrCancelsIt() {
        // Registered before anything opens, so the dinner detail of next month's tenth answers
        // with the S2 order.
        app.server.answer("GET", "SimsMealsOrderDetail", "{\"success\":true,\"content\":{\"meals_amt\":80,\"meals_info\":[{\"code_meals\":\"M03\","
                + "\"store_no\":\"S2\",\"store_name\":\"Green Bowl\",\"food_info\":[{\"food_no\":\"G1\",\"food_name\":\"Salad\",\"food_price\":80,\"food_qty\":1}]}]}}");
        MainActivity main = openParent();
        View screen = AppDriver.content(main).getView();
        app.click(screen.findViewById(R.id.next_btn));
        tapDay10(screen, nextMonth);
        // M03 is already ordered, so the dinner button leads straight to the existing order's
        // detail rather than to the store menu.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.order_dinner_btn));
        OrderMealDetailActivity detail = (OrderMealDetailActivity) app.follow(main);
        assertEquals(day10(nextMonth), app.server.last("SimsMealsOrderDetail").param("meals_date"));
        assertEquals("M03", app.server.last("SimsMealsOrderDetail").param("code_meals"));
        assertEquals("Dinner", text(detail.getWindow().getDecorView(), R.id.order_type_tv));
        assertEquals("Salad", text(((ViewGroup) detail.findViewById(R.id.order_detail_list_ll)).getChildAt(0), R.id.food_name_tv));

        // Changing the order closes the detail and reopens the order screen, prefilled from the
        // detail.
        app.click(detail.findViewById(R.id.modify_order_btn));
        assertTrue(detail.isFinishing());
        OrderMealActivity change = (OrderMealActivity) app.follow(detail);
        // The prefilled screen selects S2 (position 1) and restores the salad quantity of 1,
        // giving a total of 80.
        assertEquals(1, ((Spinner) change.findViewById(R.id.meal_store_sp)).getSelectedItemPosition());
        assertEquals("1", text(row((ListView) change.findViewById(R.id.restaurant_food_list), 1), R.id.quantity_tv));
        assertEquals("Total: $80", text(change.getWindow().getDecorView(), R.id.total_amount_tv));

        // a refused order keeps the screen for changes
        app.server.answer("POST", "SimsMealsOrderDetail", "{\"success\":false,\"message\":\"Ordering for this day has closed.\"}");
        app.click(change.findViewById(R.id.confirm_btn));
        // The changed order still posts the S2 store kept from the detail.
        assertTrue(app.server.last("SimsMealsOrderDetail").body.contains("\"store_no\":\"S2\""));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Ordering for this day has closed.", ((TextView) refused.findViewById(R.id.dialog_content_tv)).getText().toString());
        app.click(refused.findViewById(R.id.dialog_confirm_btn));
        // Dismissing the refusal leaves the order screen open, so the parent can retry.
        assertFalse(change.isFinishing());

        // The main month screen is still showing next month, so the tenth can be tapped again
        // without pressing next.
        tapDay10(screen, nextMonth);
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.order_dinner_btn));
        OrderMealDetailActivity again = (OrderMealDetailActivity) app.follow(main);
        app.server.answer("DELETE", "SimsMealsOrderDetail", "{\"success\":true}");
        app.click(again.findViewById(R.id.delete_order_btn));
        Dialog sure = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps the order and the detail screen.
        app.click(sure.findViewById(R.id.dialog_cancel_btn));
        assertFalse(again.isFinishing());
        app.click(again.findViewById(R.id.delete_order_btn));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn));
        // Confirming sends a DELETE for the meal date and the student target. It then shows a
        // toast and closes the detail.
        assertEquals("DELETE", app.server.last("SimsMealsOrderDetail").method);
        assertEquals(day10(nextMonth), app.server.last("SimsMealsOrderDetail").param("meals_date"));
        assertEquals("5001", app.server.last("SimsMealsOrderDetail").param("userId"));
        assertEquals("Order deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void parentSeesTheDayAndMonthRecordsAndTheDeposits() {
        // Last month's tenth has M02 ordered but expired, which makes it a past, read-only day.
        app.server.answer("GET", "SimsMealsOrderStatus", "month=" + month.format(lastMonth.getTime()), status(true, meal(lastMonth, "M02", true, true)));
        // The day record holds one lunch with two foods, 45 + 60 = 105. The test expects this sum
        // to be shown as the total.
        app.server.answer("GET", "SimsMealsOrderRecord", "{\"success\":true,\"content\":{\"meals_month_amt\":105,\"meals\":[{\"code_meals\":\"M02\","
                + "\"rest_name\":\"Happy Kitchen\",\"foods\":[{\"food_name\":\"Rice ball\",\"food_price\":45,\"food_qty\":1},{\"food_name\":\"Noodles\",\"food_price\":60,\"food_qty\":1}]}]}}");
        app.server.answer("GET", "SimsMonthMealsOrderRecord", "{\"success\":true,\"content\":{\"meals_month_amt\":1200,\"meals\":[{\"code_meals\":\"M02\","
                + "\"desc_meals\":\"Lunch\",\"foods\":[{\"meal_date\":\"12/10\",\"food_name\":\"Rice ball\",\"food_price\":45,\"food_qty\":2}]}]}}");
        app.server.answer("GET", "SimsMealsDepositRecord", "{\"success\":true,\"content\":{\"deposit_month_amt\":2000,\"deposit_amt\":800,"
                + "\"deposits\":[{\"deposit_date\":\"20261201\",\"deposit_amt\":2000}]}}");
        MainActivity main = openParent();
        View screen = AppDriver.content(main).getView();

        // The main screen moves back one month. The record buttons below use this shown month, not
        // the current one.
        app.click(screen.findViewById(R.id.prev_btn));
        tapDay10(screen, lastMonth);
        Dialog past = ShadowDialog.getLatestDialog();
        // An expired day disables ordering. The finished button opens that day's record instead.
        assertFalse(past.findViewById(R.id.order_lunch_btn).isEnabled());
        app.click(past.findViewById(R.id.order_finished_btn));
        OrderMealRecordActivity day = (OrderMealRecordActivity) app.follow(main);
        assertEquals(day10(lastMonth), app.server.last("SimsMealsOrderRecord").param("meals_date"));
        assertEquals("Total this month: $105", text(day.getWindow().getDecorView(), R.id.order_total_amount_tv));
        View lunch = ((ViewGroup) day.findViewById(R.id.meal_list)).getChildAt(0);
        assertEquals("Store: Happy Kitchen", text(lunch, R.id.store_name_tv));
        assertEquals(2, ((ViewGroup) lunch.findViewById(R.id.store_food_list)).getChildCount());

        // The month record opens for the month shown on the main screen, which is last month here.
        app.click(screen.findViewById(R.id.order_record_btn));
        OrderMealRecordActivity records = (OrderMealRecordActivity) app.follow(main);
        assertEquals(month.format(lastMonth.getTime()), app.server.last("SimsMonthMealsOrderRecord").param("meals_month"));
        assertEquals("Meals this month: $1200", text(records.getWindow().getDecorView(), R.id.month_meals_amount_tv));
        View food = ((ViewGroup) ((ViewGroup) records.findViewById(R.id.meal_list)).getChildAt(0).findViewById(R.id.food_list)).getChildAt(0);
        assertEquals("12/10", text(food, R.id.date_tv));
        // The record screen's own next button asks for the following month, which is the current
        // month.
        app.click(records.findViewById(R.id.next_btn));
        assertEquals(month.format(thisMonth.getTime()), app.server.last("SimsMonthMealsOrderRecord").param("meals_month"));

        app.click(screen.findViewById(R.id.deposit_record_btn));
        OrderMealDepositRecordActivity deposits = (OrderMealDepositRecordActivity) app.follow(main);
        assertEquals("5001", app.server.last("SimsMealsDepositRecord").param("userId"));
        assertEquals("Deposited this month: $2000", text(deposits.getWindow().getDecorView(), R.id.month_deposit_amount_tv));
        // The deposit date arrives as yyyyMMdd and is shown as yyyy/MM/dd in the first list row.
        assertEquals("2026/12/01", text(row((ListView) deposits.findViewById(R.id.deposit_record_list), 1), R.id.deposit_record_date_tv));
        // An empty deposit list for the previous month raises a toast instead of a list.
        app.server.answer("GET", "SimsMealsDepositRecord", "{\"success\":true,\"content\":{\"deposits\":[]}}");
        app.click(deposits.findViewById(R.id.prev_btn));
        assertEquals("No deposit records.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffSeeTheClassOverviewAndConfirmAPickUp() {
        // A school summary with one store total, one class with two children (only the second has
        // claimed) and a second class fully claimed with no meal list.
        app.server.answer("GET", "SimsMealsOrderSchoolSummary", "{\"success\":true,\"content\":{\"restr_name\":\"Happy Kitchen\",\"con_tel_1\":\"02-2222-3333\","
                + "\"meals_amt\":195,\"meals_stud_count\":3,\"foodlist\":[{\"food_name\":\"Rice ball\",\"qty\":3}],"
                + "\"classlist\":[{\"class_name\":\"Sunflower Class\",\"people_count\":2,\"total_amt\":150,\"all_claim\":false,"
                + "\"foodlist\":[{\"food_name\":\"Rice ball\",\"qty\":2}],\"mealslist\":[{\"meals_no\":\"MN1\",\"meals_name\":\"Amy Lin\",\"food_name\":\"Rice ball\","
                + "\"qty\":2,\"food_amt\":90,\"is_claim\":false},{\"meals_no\":\"MN2\",\"meals_name\":\"Ben Wu\",\"food_name\":\"Noodles\",\"qty\":1,\"food_amt\":60,\"is_claim\":true}]},"
                + "{\"class_name\":\"Rose Class\",\"people_count\":1,\"total_amt\":45,\"all_claim\":true}]}}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        View screen = app.openMenu(main, OrderMealFragment.class).getView();
        // Staff status requests use the staff member's own id, 2001, not a student target.
        assertEquals("2001", app.server.last("SimsMealsOrderStatus").param("userId"));
        assertEquals(View.GONE, screen.findViewById(R.id.parent_ll).getVisibility());
        assertEquals("Teacher: Teacher Chen", text(screen, R.id.teacher_name_tv));
        // The total_deposit_amt of 300 from status() appears as the unpaid total on the staff
        // view.
        assertEquals("Total unpaid: $300", text(screen, R.id.total_un_paid_amount_tv));

        app.click(screen.findViewById(R.id.class_overview_btn));
        OrderMealOverviewActivity overview = (OrderMealOverviewActivity) app.follow(main);
        // The overview starts on today's date and the lunch code M02, for the staff member's id.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(thisMonth.getTime()),
                app.server.last("SimsMealsOrderSchoolSummary").param("meals_date"));
        assertEquals("M02", app.server.last("SimsMealsOrderSchoolSummary").param("code_meals"));
        assertEquals("2001", app.server.last("SimsMealsOrderSchoolSummary").param("userId"));
        ListView classes = overview.findViewById(R.id.class_order_list);
        // Row 1 is the store header, and rows 2 and 3 are the two classes in reply order.
        View header = row(classes, 1);
        assertEquals("Store: Happy Kitchen", text(header, R.id.store_name_tv));
        assertEquals("Total: $195", text(header, R.id.total_amount_tv));
        View sunflower = row(classes, 2);
        // Sunflower has all_claim false, so its button reads Not received. Rose Class has
        // all_claim true, so its receive button is hidden.
        assertEquals("Not received", text(sunflower, R.id.received_type_btn));
        assertEquals(View.GONE, row(classes, 3).findViewById(R.id.received_btn).getVisibility());
        // Sunflower's row, scrolled away and reused for Rose Class, keeps none of its foods
        View reused = row(classes, 2);
        // Binds position 3 into the already-used Sunflower view, just as the list does when
        // recycling on scroll.
        classes.getAdapter().getView(3, reused, classes);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.food_list)).getChildCount());

        ((Spinner) overview.findViewById(R.id.meal_type_sp)).setSelection(1);
        app.settle();
        assertEquals("M03", app.server.last("SimsMealsOrderSchoolSummary").param("code_meals"));

        // The receive button of a class opens that class's per-child list.
        app.click(sunflower.findViewById(R.id.received_btn));
        OrderMealReceivedActivity received = (OrderMealReceivedActivity) app.follow(overview);
        assertEquals("Sunflower Class", text(received.getWindow().getDecorView(), R.id.class_name_tv));
        ListView meals = received.findViewById(R.id.order_meal_received_list);
        View amy = row(meals, 1);
        assertEquals("$90", text(amy, R.id.amount_tv));
        // Ben Wu's meal already has is_claim true, so his button starts disabled.
        assertFalse(row(meals, 2).findViewById(R.id.received_btn).isEnabled());
        app.server.answer("POST", "SimsMealsOrderSchoolSummary", "{\"success\":true}");
        app.click(amy.findViewById(R.id.received_btn));
        String body = app.server.last("SimsMealsOrderSchoolSummary").body;
        // Confirming a pick-up posts that meal number with is_claim true and the staff id.
        assertTrue(body, body.contains("\"meals_no\":\"MN1\"") && body.contains("\"is_claim\":true") && body.contains("\"userId\":2001"));
        // On success the row is relabelled Received and disabled, so it cannot be posted twice.
        assertEquals("Received", text(row(meals, 1), R.id.received_btn));
        assertFalse(row(meals, 1).findViewById(R.id.received_btn).isEnabled());
    }

    @Test
    public void aFailedMonthClosedOrderingAndARefusedStoreListAreShown() {
        // A failed status reply replaces the general one, so the current month loads with an
        // error.
        app.server.answer("GET", "SimsMealsOrderStatus", "{\"success\":false,\"message\":\"Meal ordering is not open.\"}");
        MainActivity main = openParent();
        View screen = AppDriver.content(main).getView();
        // The failure message is shown as a toast, and the month amount falls back to 0.
        assertEquals("Meal ordering is not open.", ShadowToast.getTextOfLatestToast());
        assertEquals("Meals this month: $0", text(screen, R.id.current_month_meals_amount_tv));

        // the school does not let parents order: a future day with no ordered meal opens nothing
        app.server.answer("GET", "SimsMealsOrderStatus", "month=" + month.format(nextMonth.getTime()),
                status(false, meal(nextMonth, "M02", false, false)));
        app.click(screen.findViewById(R.id.next_btn));
        // The latest dialog is captured before the tap, so that the assertSame below proves the
        // tap opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        tapDay10(screen, nextMonth);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The same day, now with the meal ordered, but parents still may not order.
        app.server.answer("GET", "SimsMealsOrderStatus", "month=" + month.format(nextMonth.getTime()),
                status(false, meal(nextMonth, "M02", true, false)));
        // Going back and forward again refetches next month, so the replaced reply is used.
        app.click(screen.findViewById(R.id.prev_btn));
        app.click(screen.findViewById(R.id.next_btn));
        tapDay10(screen, nextMonth);
        Dialog readOnly = ShadowDialog.getLatestDialog();
        // A dialog now opens, but it is read-only: ordering is disabled and the finished-order
        // view remains.
        assertNotSame(before, readOnly);
        assertFalse(readOnly.findViewById(R.id.order_lunch_btn).isEnabled());
        assertTrue(readOnly.findViewById(R.id.order_finished_btn).isEnabled());

        app.server.answer("GET", "SimsMealsOrderStore", "{\"success\":false,\"message\":\"The stores are closed that day.\"}");
        // Starts the order screen directly with a date, the M03 code and an empty target, so the
        // refused store reply is what it meets first.
        OrderMealActivity order = app.start(OrderMealActivity.class, new Intent()
                .putExtra(OrderMealActivity.ORDER_MEAL_DATE, day10(nextMonth)).putExtra(OrderMealActivity.ORDER_MEAL_TYPE, "M03")
                .putExtra(OrderMealActivity.ORDER_MEAL_MSG_TARGET, new MsgTarget()));
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("The stores are closed that day.", ((TextView) closed.findViewById(R.id.dialog_content_tv)).getText().toString());
        app.click(closed.findViewById(R.id.dialog_confirm_btn));
        // Dismissing the store error closes the order screen, since there is no menu to order
        // from.
        assertTrue(order.isFinishing());
    }
}
