/*
 * Robolectric tests for the promotion screens: the page reached from the welcome screen, its
 * detail page for ads, courses and branches, the list and branch-system variants, and the failure
 * case. setUp answers the ad, course and branch requests with one ad, one course and two branches.
 * It also registers dialler, map and browser activities so the tel, geo and http intents sent by
 * the detail rows have something to resolve to. Helpers find rows by title and collect the intent
 * a click started; each test follows the started screen through AppDriver and checks its text.
 * Tests that need other data answer the same request again before opening a screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppPromotionActivityTest {

    /**
     * promoteType 3 marks a branch, 2 a course and 1 an ad. The first branch has a phone and a
     * site, the second has neither; branchWithoutPhoneOrSiteHidesThoseRowsOnly relies on that
     * difference.
     */
    private static final String BRANCH_NORTH = "{\"promoteType\":3,\"school_id\":\"21\",\"title\":\"North Campus\","
            + "\"data\":{\"address\":\"1 North Road\",\"tel\":\"02-1234-5678\",\"webSite\":\"http://north.example\","
            + "\"detail\":\"Big garden\"}}";
    /**
     * school_id is a string, and it reaches the detail screen unchanged as the school id extra.
     */
    private static final String BRANCH_SOUTH = "{\"promoteType\":3,\"school_id\":\"22\",\"title\":\"South Campus\","
            + "\"data\":{\"address\":\"9 South Road\",\"detail\":\"Near the park\"}}";
    private static final String COURSE = "{\"promoteType\":2,\"title\":\"Art Class\",\"data\":{\"price\":\"NT$2000\","
            + "\"duration\":\"10 weeks\",\"tel\":\"02-8765-4321\",\"address\":\"5 Art Lane\","
            + "\"registerUrl\":\"http://art.example/register\",\"detail\":\"Painting for kids\"}}";
    /**
     * productId 0 with one image. productAdShowsItsPrices answers with productId 7 and price
     * fields instead.
     */
    private static final String AD = "{\"promoteType\":1,\"title\":\"Open Day\",\"promotionImgList\":"
            + "[{\"imgFilePath\":\"promo/open-day.png\"}],\"data\":{\"productId\":0,\"detail\":\"Come and see us\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "AppAd", "[" + AD + "]");
        app.server.answer("GET", "AppCourseIntro", "[" + COURSE + "]");
        app.server.answer("GET", "AppBranchIntro", "[" + BRANCH_NORTH + "," + BRANCH_SOUTH + "]");
        // a dialler, a map and a browser on the device
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        handles(pm, "dialer", Intent.ACTION_DIAL, "tel");
        handles(pm, "maps", Intent.ACTION_VIEW, "geo");
        handles(pm, "browser", Intent.ACTION_VIEW, "http");
    }

    private static void handles(ShadowPackageManager pm, String name, String action, String scheme) {
        // The component is added only if not already present, so calling handles again with the
        // same name does not add it twice.
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Any exception from registering the filter is rethrown unchecked, which makes setUp fail.
        try {
            pm.addIntentFilterForActivity(app, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The launcher on a first run with show_promotion "1": intro pages, then the promotion page. */
    private AppPromotionActivity openFromLauncher() {
        // The welcome screen's start button leads to the promotion page, and follow returns that
        // page.
        WelcomeActivity welcome = app.start(WelcomeActivity.class, new Intent());
        app.click(welcome.findViewById(R.id.welcome_start_btn));
        return (AppPromotionActivity) app.follow(welcome);
    }

    private static RecyclerView recycler(Activity activity, int id) {
        // The lists are UltimateRecyclerView wrappers. Their inner mRecyclerView field holds the
        // adapter and the row views.
        return ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) activity.findViewById(id)).mRecyclerView;
    }

    /** The promotion page's button for the branch of that title. */
    private static View branchButton(Activity promotion, String title) {
        // Only rows currently laid out as children are searched. When no button's text equals the
        // title, null is returned.
        RecyclerView branches = recycler(promotion, R.id.promotion_branch_list);
        for (int i = 0; i < branches.getChildCount(); i++) {
            View b = branches.getChildAt(i).findViewById(R.id.list_item_promotion_branch_btn);
            if (b != null && title.equals(((TextView) b).getText().toString())) {
                return b;
            }
        }
        return null;
    }

    /** Clicks the view and returns the intent it sent out. */
    private Intent sent(Activity activity, int id) {
        // performClick is used directly with no settle. getNextStartedActivity removes the intent
        // it returns, so each call to sent gets the intent of its own click.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void promotionPageShowsTheServersAdsCoursesAndBranchesAndTheBranchDetailCallsMapsAndLinks() {
        AppPromotionActivity promotion = openFromLauncher();

        assertEquals(1, ((ViewPager) promotion.findViewById(R.id.promotion_ad_list)).getAdapter().getCount());
        assertEquals(1, recycler(promotion, R.id.promotion_course_list).getAdapter().getItemCount());
        // The branch request carries the application id as appId.
        assertEquals("com.nordemex.mobile.isai.kcyingge", app.server.last("AppBranchIntro").param("appId"));
        app.click(branchButton(promotion, "North Campus"));
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(promotion);

        assertEquals("North Campus", text(detail, R.id.header_title_tv));
        assertEquals("Big garden", text(detail, R.id.app_promotion_detail_text));
        assertEquals("1 North Road", text(detail, R.id.branch_detail_address));
        Intent dial = sent(detail, R.id.branch_detail_tel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-1234-5678", dial.getDataString());
        // The map intent's data is "geo:?q=" followed by the branch address as written.
        assertEquals("geo:?q=1 North Road", sent(detail, R.id.branch_detail_address).getDataString());
        Intent site = sent(detail, R.id.branch_detail_site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://north.example", site.getDataString());
    }

    @Test
    public void courseDetailShowsItsRowsAndSendsRegistrationToTheBrowser() {
        AppPromotionActivity promotion = openFromLauncher();
        RecyclerView courses = recycler(promotion, R.id.promotion_course_list);
        // A course's image opens its detail page, which shows the title as the label and the price
        // and duration exactly as the server gave them.
        app.click(courses.getChildAt(0).findViewById(R.id.list_item_promotion_course_img));
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(promotion);

        assertEquals("Art Class", text(detail, R.id.app_promotion_detail_label));
        assertEquals("NT$2000", text(detail, R.id.course_detail_price));
        assertEquals("10 weeks", text(detail, R.id.course_detail_duration));
        assertEquals("tel:02-8765-4321", sent(detail, R.id.course_detail_tel).getDataString());
        assertEquals("geo:?q=5 Art Lane", sent(detail, R.id.course_detail_address).getDataString());
        assertEquals("http://art.example/register", sent(detail, R.id.course_detail_register_btn).getDataString());
    }

    @Test
    public void branchWithoutPhoneOrSiteHidesThoseRowsOnly() {
        // Only the branch without tel or webSite, so those two rows have nothing to show.
        app.server.answer("GET", "AppBranchIntro", "[" + BRANCH_SOUTH + "]");
        AppPromotionActivity promotion = openFromLauncher();
        app.click(branchButton(promotion, "South Campus"));
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(promotion);

        // Visibility is checked on each row's parent, because a row is hidden as a whole and not
        // just its text view.
        assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.branch_detail_address).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.branch_detail_tel).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.branch_detail_site).getParent()).getVisibility());
        assertTrue(detail.findViewById(R.id.branch_detail_address).isShown());
    }

    @Test
    public void adDetailOpensItsImageInTheGallery() {
        AppPromotionActivity promotion = openFromLauncher();
        ViewPager ads = promotion.findViewById(R.id.promotion_ad_list);
        app.click(ads.getChildAt(0));
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(promotion);

        assertEquals(context.getString(R.string.ad_detail_label), text(detail, R.id.header_title_tv));
        assertEquals("Open Day", text(detail, R.id.app_promotion_detail_label));
        assertEquals("Come and see us", text(detail, R.id.app_promotion_detail_text));
        ViewPager images = detail.findViewById(R.id.app_promotion_img_list);
        // The detail's image pager opens the gallery with the ad's single image, so the index
        // reads "1/1".
        app.click(images.getChildAt(0).findViewById(R.id.gallery_item_giv));
        ImageGalleryActivity gallery = (ImageGalleryActivity) app.follow(detail);

        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.image_gallery_image_vp)).getAdapter().getCount());
        assertEquals("1/1", text(gallery, R.id.image_gallery_index_tv));
    }

    @Test
    public void productAdShowsItsPrices() {
        app.server.answer("GET", "AppAd", "[{\"promoteType\":1,\"title\":\"Book Fair\",\"data\":{\"productId\":7,"
                + "\"productName\":\"Picture Books\",\"productType\":2,\"salePrice\":399.9,\"originalPirce\":500,"
                + "\"costPoints\":0,\"duration\":\"May\"}}]");
        AppPromotionActivity promotion = openFromLauncher();
        app.click(((ViewPager) promotion.findViewById(R.id.promotion_ad_list)).getChildAt(0));
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(promotion);

        assertEquals("Picture Books", text(detail, R.id.app_promotion_product_name));
        // A salePrice of 399.9 shows as "$399": the fraction is dropped, not rounded up. The
        // original price 500 is formatted through orig_price_format.
        assertEquals("$399", text(detail, R.id.app_promotion_product_sales_price));
        assertEquals(context.getString(R.string.orig_price_format, "500"), text(detail, R.id.app_promotion_product_orig_price));
    }

    @Test
    public void listPromotionOpensABranchWithItsSchool() {
        // what the launcher opens when show_promotion is "3"
        AppPromotionListActivity list = app.start(AppPromotionListActivity.class, new Intent());
        ListView branches = list.findViewById(R.id.promotion_branch_listview);
        assertEquals("South Campus", ((TextView) branches.getAdapter().getView(1, null, branches)
                .findViewById(R.id.promotion_branch_list_name_tv)).getText().toString());

        // Position 1 opens the second branch. Its school_id "22" is passed on as the school id
        // extra.
        branches.performItemClick(branches.getChildAt(1), 1, 1);
        app.settle();
        AppPromotionDetailActivity detail = (AppPromotionDetailActivity) app.follow(list);

        assertEquals("South Campus", text(detail, R.id.header_title_tv));
        assertEquals("22", detail.getIntent().getStringExtra(AppPromotionDetailActivity.EXTRA_NAME_PROMOTION_SCHOOLID));
        // The list variant also has a login button that opens LoginActivity.
        app.click(list.findViewById(R.id.promotion_login_btn));
        assertTrue(app.follow(list) instanceof LoginActivity);
    }

    @Test
    public void branchSystemsOpenTheirSchoolListOrTheirOnlyBranch() {
        // Three systems with two, one and zero branches, one case for each path the image click
        // takes.
        app.server.answer("GET", "AppBranchSys", "[{\"title\":\"Sunny Group\",\"bannerPic\":\"promo/sunny.png\",\"branchList\":["
                + BRANCH_NORTH + "," + BRANCH_SOUTH + "]},{\"title\":\"River Group\",\"branchList\":[" + BRANCH_SOUTH + "]},"
                + "{\"title\":\"New Group\",\"branchList\":[]}]");
        // what the launcher opens when show_promotion is "4"
        AppPromotionFourActivity four = app.start(AppPromotionFourActivity.class, new Intent());
        ViewGroup systems = four.findViewById(R.id.promotion_branchsys_layout);
        assertEquals(3, systems.getChildCount());

        // A system with no branches shows a toast and starts nothing, so follow returns null. A
        // system with one branch opens that branch's detail directly.
        app.click(systems.getChildAt(2).findViewById(R.id.list_item_promotion_branchsys_img));
        assertEquals("分校數為0", ShadowToast.getTextOfLatestToast());
        assertNull(app.follow(four));
        app.click(systems.getChildAt(1).findViewById(R.id.list_item_promotion_branchsys_img));
        assertEquals("South Campus", text(app.follow(four), R.id.header_title_tv));

        // A system with several branches opens a school list titled with the group name, one row
        // per branch; its first row opens that branch's detail.
        app.click(systems.getChildAt(0).findViewById(R.id.list_item_promotion_branchsys_img));
        AppPromotionSchoolListActivity schools = (AppPromotionSchoolListActivity) app.follow(four);
        assertEquals("Sunny Group", text(schools, R.id.header_title_tv));
        RecyclerView list = schools.findViewById(R.id.branch_school_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("North Campus", ((TextView) list.getChildAt(0).findViewById(R.id.promotion_branch_list_name_tv)).getText().toString());
        app.click(list.getChildAt(0));
        assertEquals("1 North Road", text(app.follow(schools), R.id.branch_detail_address));
    }

    @Test
    public void promotionPageSaysWhenTheServerFails() {
        // A null answer makes the request fail, and the page shows a toast containing "404". The
        // page is started directly, and its ad pager is left without an adapter.
        app.server.answer("GET", "AppAd", null);
        AppPromotionActivity promotion = app.start(AppPromotionActivity.class, new Intent());

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertNull(((ViewPager) promotion.findViewById(R.id.promotion_ad_list)).getAdapter());
    }
}
