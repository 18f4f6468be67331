/*
 * Tests the reward shop, group buy and order history screens under Robolectric, with canned
 * replies registered in setUp. Reward and group buy use the same category and product views, told
 * apart by productType 1 and 2. Each loads categories, selects the first, lists that category's
 * products under a points header, and opens ProductDetailActivity on a row click. The detail page
 * refetches the product's stock, limits the quantity to it, and posts an order after a confirm
 * dialog. Order history lists orders by tab, opens OrderDetailActivity, and cancels through a
 * DELETE whose reply code decides whether the status changes.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderHistoryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ProductDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The reward shop and group buy (categories, products, ordering), the order history, detail and cancelling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    /**
     * All three shop features are enabled for user 1001, the userId the order body must carry.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableRewardRedeem", "enableGroupBuy", "enableOrderHistory");
    /**
     * The list stock of 9 is not what the detail shows; the detail uses the separate productId
     * answer instead.
     */
    private static final String BOOK = "{\"productId\":11,\"name\":\"Picture book\",\"pic\":\"/FilePools/book.png\",\"costPoints\":30,\"stock\":9,"
            + "\"categoryId\":1,\"intro\":\"A book about bears\",\"proudctType\":1,\"startTime\":\"2026-12-01T00:00:00\",\"endTime\":\"2026-12-31T00:00:00\"}";
    /**
     * Two orders: a redeem with productType 1, status 1 and points, and a group buy with
     * productType 2, status 4 and a price. The push test cuts the second object out of this
     * string.
     */
    private static final String ORDERS = "[{\"orderId\":71,\"orderNo\":\"R0071\",\"productId\":11,\"productName\":\"Picture book\",\"productType\":1,"
            + "\"qty\":2,\"totalPoints\":60,\"orderTime\":\"2026-12-04T10:00:00\",\"status\":1,\"userName\":\"Lin Mei\"},"
            + "{\"orderId\":72,\"orderNo\":\"G0072\",\"productId\":21,\"productName\":\"Lunch box\",\"productType\":2,"
            + "\"qty\":1,\"totalPrice\":350,\"orderTime\":\"2026-11-20T10:00:00\",\"status\":4,\"userName\":\"Lin Mei\"}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // availablePoints feeds the "Available points: 120" header on both the list and the
        // detail.
        app.server.answer("GET", "LoyaltyCard", "{\"availablePoints\":120,\"usedPoints\":30}");
        app.server.answer("GET", "ProductCategory", "[{\"categoryId\":1,\"name\":\"Books\"},{\"categoryId\":2,\"name\":\"Toys\"}]");
        app.server.answer("GET", "Product", "[" + BOOK + "]");
        app.server.answer("GET", "UserOrder", ORDERS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void parentPicksARewardWithinTheStockAndRedeemsItWithPoints() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, RewardRedeemFragment.class).getView();
        assertEquals("Rewards", text(screen, R.id.header_title_tv));
        // Reward screens ask for categories with productType 1, then for the first category's
        // products with categoryId 1.
        assertEquals("1", app.server.last("ProductCategory").param("productType"));
        assertEquals("1", app.server.last("Product").param("categoryId"));
        RecyclerView categories = ((UltimateRecyclerView) screen.findViewById(R.id.product_category_list)).mRecyclerView;
        CheckBox books = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_product_category_name);
        assertEquals("Books", books.getText().toString());
        // The first category is selected on open.
        assertTrue(books.isChecked());
        ListView products = screen.findViewById(R.id.product_product_list);
        // 0: pull header, 1: the points header
        assertEquals("Available points: 120", text(row(products, 1), R.id.current_points_tv));
        // Rows 0 and 1 are headers, so the first product is at 2, and its price shows costPoints
        // as points.
        View book = row(products, 2);
        assertEquals("Picture book", text(book, R.id.list_item_product_name));
        assertEquals("30 points", text(book, R.id.list_item_product_sales_price));
        assertEquals("Sale period: 2026/12/01~2026/12/31", text(book, R.id.list_item_product_duration));

        // Selecting the second category reloads products with categoryId 2. The answer is still
        // the same book, so the row can still be opened.
        app.click(categories.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("2", app.server.last("Product").param("categoryId"));
        assertTrue(((CheckBox) categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_product_category_name)).isChecked());

        // The body of this answer is the stock count itself, and 2 caps the quantity below.
        app.server.answer("GET", "Product", "productId=11", "2");
        products.performItemClick(row(products, 2), 2, 2);
        ProductDetailActivity detail = (ProductDetailActivity) app.follow(main);
        View page = detail.getWindow().getDecorView();
        assertEquals("11", app.server.last("Product").param("productId"));
        assertEquals("Rewards", text(page, R.id.header_title_tv));
        assertEquals("Redeem", text(page, R.id.product_detail_order_btn));
        assertEquals("Left: 2", text(page, R.id.product_detail_stock));
        assertEquals("Available points: 120", text(page, R.id.current_points_tv));
        assertEquals("Cost: 30 points", text(page, R.id.product_detail_cost_points));
        // Quantity starts at 1, and two adds stop at 2 because stock is 2. The cost follows as 30
        // × 2 = 60.
        app.click(detail.findViewById(R.id.product_detail_qty_add_btn));
        app.click(detail.findViewById(R.id.product_detail_qty_add_btn));
        assertEquals("2", text(page, R.id.product_detail_qty));
        assertEquals("Cost: 60 points", text(page, R.id.product_detail_cost_points));
        // Two subtracts stop at 1, so the quantity never drops below one; one more add brings it
        // back to 2 for the order.
        app.click(detail.findViewById(R.id.product_detail_qty_min_btn));
        app.click(detail.findViewById(R.id.product_detail_qty_min_btn));
        assertEquals("1", text(page, R.id.product_detail_qty));
        app.click(detail.findViewById(R.id.product_detail_qty_add_btn));

        // code 1 counts as success: its message is toasted and the detail finishes.
        app.server.answer("POST", "UserOrder", "{\"code\":1,\"message\":\"Order placed.\"}");
        app.click(detail.findViewById(R.id.product_detail_order_btn));
        // Ordering asks for confirmation first, and app.yes accepts the dialog that sends the
        // POST.
        app.yes();
        String body = app.server.last("UserOrder").body;
        // The body carries the product id, the final quantity 2 and the user's id.
        assertTrue(body, body.contains("\"productId\":11") && body.contains("\"qty\":2") && body.contains("\"userId\":1001"));
        assertEquals("Order placed.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        // the header's order button lists the orders of this shop
        app.click(screen.findViewById(R.id.header_right_btn));
        // The header's right button on the still-open list screen starts OrderHistoryActivity,
        // filtered to productType 1.
        OrderHistoryActivity orders = (OrderHistoryActivity) app.follow(main);
        assertEquals("1", app.server.last("UserOrder").param("productType"));
        assertEquals("Picture book", text(row((ListView) orders.findViewById(R.id.order_history_list), 1), R.id.list_item_order_name));
        // The left header button finishes the order history.
        app.click(orders.findViewById(R.id.header_left_btn));
        assertTrue(orders.isFinishing());
    }

    @Test
    public void groupBuyShowsMoneyAndASoldOutItemCannotBeOrdered() {
        // Group-buy products carry money prices: salePrice 350 is what the list and the total
        // show, and the other price feeds the original-price line.
        app.server.answer("GET", "Product", "[{\"productId\":21,\"name\":\"Lunch box\",\"originalPirce\":500,\"salePrice\":350,\"costPoints\":0,"
                + "\"proudctType\":2,\"startTime\":\"2026-12-01T00:00:00\",\"endTime\":\"2026-12-31T00:00:00\"}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, GroupBuyFragment.class).getView();
        assertEquals("Group Buy", text(screen, R.id.header_title_tv));
        assertEquals("2", app.server.last("Product").param("productType"));
        ListView products = screen.findViewById(R.id.product_product_list);
        // Group buy shows salePrice as money instead of points.
        assertEquals("$350", text(row(products, 2), R.id.list_item_product_sales_price));

        // Stock 3 leaves room to add one.
        app.server.answer("GET", "Product", "productId=21", "3");
        products.performItemClick(row(products, 2), 2, 2);
        ProductDetailActivity detail = (ProductDetailActivity) app.follow(main);
        View page = detail.getWindow().getDecorView();
        // The order button reads Buy here, where the reward page reads Redeem.
        assertEquals("Buy", text(page, R.id.product_detail_order_btn));
        assertEquals("Original price: $500", text(page, R.id.product_detail_market_price));
        assertEquals("Total: $350", text(page, R.id.product_detail_total_price));
        app.click(detail.findViewById(R.id.product_detail_qty_add_btn));
        // The total is salePrice × quantity, 350 × 2 = 700, and the points cost line is hidden.
        assertEquals("Total: $700", text(page, R.id.product_detail_total_price));
        assertEquals(View.GONE, page.findViewById(R.id.product_detail_cost_points).getVisibility());

        // sold out by the time the page opens
        app.server.answer("GET", "Product", "productId=21", "0");
        // A fresh detail, started with the product passed earlier as a serializable extra,
        // refetches the stock and now gets 0.
        ProductDetailActivity soldOut = (ProductDetailActivity) app.start(ProductDetailActivity.class,
                new Intent().putExtra(ProductDetailActivity.EXTRA_NAME_PRODUCT, detail.getIntent().getSerializableExtra(ProductDetailActivity.EXTRA_NAME_PRODUCT)));
        assertEquals("In stock: Sold out", text(soldOut.getWindow().getDecorView(), R.id.product_detail_stock));
        // At zero stock the order button is hidden and the quantity cannot be raised.
        assertEquals(View.GONE, soldOut.findViewById(R.id.product_detail_order_btn).getVisibility());
        assertFalse(soldOut.findViewById(R.id.product_detail_qty_add_btn).isEnabled());

        // an empty shop shows its hint
        app.server.answer("GET", "Product", "[]");
        // Reloading a category with an empty product list shows the empty view with the group-buy
        // hint.
        app.click(((UltimateRecyclerView) screen.findViewById(R.id.product_category_list)).mRecyclerView.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals("There are no group-buy items right now.", text(screen, R.id.empty_view_hint_tv));
    }

    @Test
    public void parentListsOrdersByTabOpensOneAndCancelsIt() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, OrderHistoryFragment.class).getView();
        // The order history fragment asks for all product types (0) and the first tab (queryType
        // 1).
        assertEquals("0", app.server.last("UserOrder").param("productType"));
        assertEquals("1", app.server.last("UserOrder").param("queryType"));
        ListView list = screen.findViewById(R.id.order_history_list);
        View redeem = row(list, 1);
        // Redeem rows show points and the redeem date, and status 1 reads Processing.
        assertEquals("Redeemed: 2026/12/04", text(redeem, R.id.list_item_order_date));
        assertEquals("Points: 60", text(redeem, R.id.list_item_order_points));
        assertEquals("Processing", text(redeem, R.id.list_item_order_status_txt));
        View buy = row(list, 2);
        // Group-buy rows show the price, and status 4 reads Completed.
        assertEquals("Price: $350", text(buy, R.id.list_item_order_price));
        assertEquals("Completed", text(buy, R.id.list_item_order_status_txt));

        // The earlier tab refetches with queryType 2.
        app.click(screen.findViewById(R.id.order_history_tab_earlier_rb));
        assertEquals("2", app.server.last("UserOrder").param("queryType"));

        // The order detail fetches the product to show its intro.
        app.server.answer("GET", "Product", "{\"productId\":11,\"intro\":\"A book about bears\"}");
        list.performItemClick(row(list, 1), 1, 1);
        OrderDetailActivity detail = (OrderDetailActivity) app.follow(main);
        View page = detail.getWindow().getDecorView();
        assertEquals("Order no.: R0071", text(page, R.id.order_detail_no));
        assertEquals("Status: Processing", text(page, R.id.order_detail_status));
        assertEquals("A book about bears", text(page, R.id.order_detail_intro));
        // A processing order can be cancelled.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_cancel_btn).getVisibility());

        // code 0 is a refusal: the message is toasted, and the status and the button stay as they
        // were.
        app.server.answer("DELETE", "UserOrder", "{\"code\":0,\"message\":\"The order has shipped.\"}");
        app.click(detail.findViewById(R.id.order_detail_cancel_btn));
        app.yes();
        assertEquals("71", app.server.last("UserOrder").param("orderId"));
        assertEquals("The order has shipped.", ShadowToast.getTextOfLatestToast());
        assertEquals("Status: Processing", text(page, R.id.order_detail_status));

        // code 1 cancels: the status turns to Cancelled and the cancel button goes away.
        app.server.answer("DELETE", "UserOrder", "{\"code\":1,\"message\":\"Order cancelled.\"}");
        app.click(detail.findViewById(R.id.order_detail_cancel_btn));
        app.yes();
        assertEquals("DELETE", app.server.last("UserOrder").method);
        assertEquals("Order cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("Status: Cancelled", text(page, R.id.order_detail_status));
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_cancel_btn).getVisibility());
    }

    @Test
    public void push28OpensTheOrderOrTheOrderList() {
        app.login("0911000001", "[" + PARENT + "]");
        // The answer is the second order object alone. indexOf finds the "},{" between the two
        // orders, +2 skips "}," to land on the second "{", and length() - 1 drops the closing "]".
        app.server.answer("GET", "UserOrder", "orderId=72", ORDERS.substring(ORDERS.indexOf("},{") + 2, ORDERS.length() - 1));

        // push 28 with an order id: the intent PushMsgHelper builds
        OrderDetailActivity detail = app.start(OrderDetailActivity.class, new Intent().putExtra("EXTRA_NAME_ORDER_ID", 72L));
        // With an order id extra, the detail fetches that single order by id.
        assertEquals("72", app.server.last("UserOrder").param("orderId"));
        assertEquals("Lunch box", text(detail.getWindow().getDecorView(), R.id.order_detail_name));
        assertEquals("Status: Completed", text(detail.getWindow().getDecorView(), R.id.order_detail_status));
        // A completed order offers no cancel.
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_cancel_btn).getVisibility());

        // push 28 without one
        OrderHistoryActivity orders = app.start(OrderHistoryActivity.class, new Intent());
        // Without an order id, the history opens with all product types and its own title.
        assertEquals("0", app.server.last("UserOrder").param("productType"));
        assertEquals("Order History", text(orders.getWindow().getDecorView(), R.id.header_title_tv));
        assertEquals("Lunch box", text(row((ListView) orders.findViewById(R.id.order_history_list), 2), R.id.list_item_order_name));
    }
}
