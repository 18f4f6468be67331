/*
 * Shows the detail screen for one promotion, which can be an ad or product, a course, or a branch,
 * chosen by an int type extra and built from a Serializable object extra. onCreate picks one of
 * three init methods, and each one sets its own layout, calls the base initView, sets the header
 * and fills the shared image pager and dot indicator. The fields mImgList, mImgListViewPager and
 * mImgListDot are shared by all three paths and by ViewPagerAdapter, which reads the pager and the
 * inflater. Taps on address, phone, website and register views are handled in onClick, which hands
 * them to external apps. Taps on pager images and on items of the branch's course list are handled
 * inside the adapters.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionCourseListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionCourse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Opens the matching detail for each promotion type and routes view taps from its fields to
 * external map, dial or browser apps.
 */
public class AppPromotionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the school id that initBranchInfoView passes to the course list
     * request.
     */
    public static final String EXTRA_NAME_PROMOTION_SCHOOLID = "0";

    /**
     * Intent extra key for the int type: 1 is an ad, 2 a course and 3 a branch.
     */
    public static final String EXTRA_NAME_PROMOTION_TYPE = "EXTRA_NAME_PROMOTION_TYPE";
    /**
     * Intent extra key for the Serializable promotion object; its class must match the type extra
     * or the cast in onCreate fails.
     */
    public static final String EXTRA_NAME_PROMOTION_OBJ = "EXTRA_NAME_PROMOTION_OBJ";

    /**
     * Obtained in onCreate, before any init method runs, because ViewPagerAdapter inflates every
     * page with it.
     */
    private LayoutInflater mLayoutInflater;

    private ViewPager mImgListViewPager;
    private DotIndicator mImgListDot;
    /**
     * Image list of whichever promotion is shown; the pager and dot indicator are sized from it.
     */
    private List<AppPromotion.Img> mImgList;

    /**
     * Only created on the branch path, and only when show_promotion equals "3".
     */
    private PromotionCourseListAdapter mCourseListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the base setup already sees true when it runs.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);

        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The type extra defaults to 0, which matches no case, so neither a layout nor an init
        // method is picked for a missing type.
        switch (getIntent().getIntExtra(EXTRA_NAME_PROMOTION_TYPE, 0)) {
            case 1: // 其他廣告
                AppPromotionAD adObj = (AppPromotionAD) getIntent().getSerializableExtra(EXTRA_NAME_PROMOTION_OBJ);
                initADView(adObj);
                break;

            case 2: // 課程介紹
                AppPromotionCourse courseObj = (AppPromotionCourse) getIntent().getSerializableExtra(EXTRA_NAME_PROMOTION_OBJ);
                initCourseInfoView(courseObj);
                break;

            case 3: // 分校介紹
                AppPromotionBranch branchObj = (AppPromotionBranch) getIntent().getSerializableExtra(EXTRA_NAME_PROMOTION_OBJ);
                initBranchInfoView(branchObj);
                break;
        }

        // Runs after the chosen init method, so the header views it touches are the ones from the
        // layout that method set.
        hiddenHeaderRightBtn();
    } // onCreate

    /**
     * Uses the product layout when productId is positive, otherwise the plain ad layout; both
     * layouts must contain the pager, dot, label and text ids used below.
     */
    public void initADView(AppPromotionAD obj) {
        if (obj.data.productId > 0) {
            setContentView(R.layout.activity_app_promotion_product);

            TextView product_name = (TextView) findViewById(R.id.app_promotion_product_name);
            TextView product_duration = (TextView) findViewById(R.id.app_promotion_product_duration);
            TextView product_sales_price = (TextView) findViewById(R.id.app_promotion_product_sales_price);
            TextView product_orig_price = (TextView) findViewById(R.id.app_promotion_product_orig_price);

            findViewById(R.id.app_promotion_detail_more_btn).setOnClickListener(this);

            product_name.setText(obj.data.productName);
            product_duration.setText(Html.fromHtml(getString(R.string.sales_duration_format1, obj.data.duration)));

            // Price text has three forms: productType 1 shows points only; any other type shows
            // price plus points when costPoints is positive, else the price alone. salePrice is
            // cast to int and so truncated, e.g. 199.9 becomes 199.
            if (obj.data.productType == 1) {
                product_sales_price.setText(Html.fromHtml(getString(R.string.sales_price_format1, obj.data.costPoints)));
            } else {
                if (obj.data.costPoints > 0) {
                    product_sales_price.setText(Html.fromHtml(getString(R.string.sales_price_format2, (int) obj.data.salePrice, obj.data.costPoints)));
                } else {
                    product_sales_price.setText(Html.fromHtml(getString(R.string.sales_price_format3, (int) obj.data.salePrice)));
                }
            }

            // originalPirce is truncated to int in the same way and then passed as a string
            // argument to the format.
            product_orig_price.setText(getString(R.string.orig_price_format, String.valueOf((int) obj.data.originalPirce)));
        } // 產品促銷
        else {
            setContentView(R.layout.activity_app_promotion_ad);
        }

        // Called only after setContentView, so the base views are looked up in the layout that was
        // just set.
        super.initView();
        setHeaderTitle(getString(R.string.ad_detail_label));

        // The screen width drives the pager's first height and is also passed to the adapter,
        // which resizes the pager once the first image arrives.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;

        mImgList = obj.promotionImgList;
        mImgListViewPager = (ViewPager) findViewById(R.id.app_promotion_img_list);
        // Starts the pager at a 12:5 ratio using integer math. A 1080 px width gives 1080 / 12 =
        // 90, and 90 * 5 = 450 px. A 1000 px width gives 83 * 5 = 415 px.
        mImgListViewPager.getLayoutParams().height = (screenWidth / 12) * 5;
        mImgListDot = (DotIndicator) findViewById(R.id.app_promotion_img_list_dot);
        // Keeps the dot indicator in step with swipes by selecting the dot for each newly selected
        // page.
        mImgListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mImgListDot.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With a null or empty image list, both the pager and the dots are hidden; otherwise the
        // first dot is selected without animation and one dot is made per image.
        if (mImgList != null && mImgList.size() > 0) {
            mImgListViewPager.setAdapter(new ViewPagerAdapter(this, mImgList, screenWidth));
            mImgListDot.setSelectedItem(0, false);
            mImgListDot.setNumberOfItems(mImgList.size());
        } else {
            mImgListViewPager.setVisibility(View.GONE);
            mImgListDot.setVisibility(View.GONE);
        }

        TextView apd_label = (TextView) findViewById(R.id.app_promotion_detail_label);
        TextView apd_text = (TextView) findViewById(R.id.app_promotion_detail_text);

        // For product ads the label keeps the layout's own text; only non-product ads (productId
        // 0) show the promotion title there.
        if (obj.data.productId == 0)
            apd_label.setText(obj.title);

        // An empty detail leaves the text view with its layout default.
        if (!TextUtils.isEmpty(obj.data.detail))
            apd_text.setText(obj.data.detail);
    } // 廣告內容介紹

    /**
     * Fills the course layout: each optional field that is empty hides the row that holds it, and
     * fields that can be tapped keep their raw value as the view tag for onClick.
     */
    public void initCourseInfoView(AppPromotionCourse promo_course) {
        setContentView(R.layout.activity_app_promotion_course);

        super.initView();
        setHeaderTitle(getString(R.string.course_detail_title));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;

        mImgList = promo_course.promotionImgList;
        mImgListViewPager = (ViewPager) findViewById(R.id.app_promotion_img_list);
        mImgListViewPager.getLayoutParams().height = (screenWidth / 12) * 5;
        mImgListDot = (DotIndicator) findViewById(R.id.app_promotion_img_list_dot);
        mImgListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mImgListDot.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (mImgList != null && mImgList.size() > 0) {
            mImgListViewPager.setAdapter(new ViewPagerAdapter(this, mImgList, screenWidth));
            mImgListDot.setSelectedItem(0, false);
            mImgListDot.setNumberOfItems(mImgList.size());
        } else {
            mImgListViewPager.setVisibility(View.GONE);
            mImgListDot.setVisibility(View.GONE);
        }

        TextView apc_label = (TextView) findViewById(R.id.app_promotion_detail_label);
        TextView apc_text = (TextView) findViewById(R.id.app_promotion_detail_text);

        // When the course has no title, the generic course label string is shown instead.
        apc_label.setText(TextUtils.isEmpty(promo_course.title) ? getString(R.string.course_detail_label) : promo_course.title);

        if (!TextUtils.isEmpty(promo_course.data.detail)) {
            apc_text.setText(promo_course.data.detail);
        }

        TextView cd_address = (TextView) findViewById(R.id.course_detail_address);

        // The address is stored as the tag so onClick can build a geo query from it; the parent
        // row is hidden when there is no address.
        if (!TextUtils.isEmpty(promo_course.data.address)) {
            cd_address.setText(promo_course.data.address);
            cd_address.setTag(promo_course.data.address);
            cd_address.setOnClickListener(this);
        } else {
            ((View) cd_address.getParent()).setVisibility(View.GONE);
        }

        TextView cd_duration = (TextView) findViewById(R.id.course_detail_duration);

        if (!TextUtils.isEmpty(promo_course.data.duration)) {
            cd_duration.setText(promo_course.data.duration);
        } else {
            ((View) cd_duration.getParent()).setVisibility(View.GONE);
        }

        TextView cd_tel = (TextView) findViewById(R.id.course_detail_tel);

        // The phone number is stored as the tag so onClick can prefix it with tel: for the dialer.
        if (!TextUtils.isEmpty(promo_course.data.tel)) {
            cd_tel.setText(promo_course.data.tel);
            cd_tel.setTag(promo_course.data.tel);
            cd_tel.setOnClickListener(this);
        } else {
            ((View) cd_tel.getParent()).setVisibility(View.GONE);
        }

        TextView cd_price = (TextView) findViewById(R.id.course_detail_price);

        if (!TextUtils.isEmpty(promo_course.data.price)) {
            cd_price.setText(promo_course.data.price);
        } else {
            ((View) cd_price.getParent()).setVisibility(View.GONE);
        }

        Button cd_register_btn = (Button) findViewById(R.id.course_detail_register_btn);

        // The register button is only shown when a URL exists; onClick opens that URL with a view
        // intent.
        if (TextUtils.isEmpty(promo_course.data.registerUrl)) {
            cd_register_btn.setVisibility(View.GONE);
        } else {
            cd_register_btn.setTag(promo_course.data.registerUrl);
            cd_register_btn.setOnClickListener(this);
        }

        // Waits for the first layout pass, when the address label has a measured width, then gives
        // the duration, tel and price labels that same width so the value columns line up.
        final View address_label = findViewById(R.id.course_detail_address_label);
        address_label.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs only once; otherwise each layout pass would
                // reapply it.
                address_label.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int adw = address_label.getWidth();
                findViewById(R.id.course_detail_duration_label).getLayoutParams().width = adw;
                findViewById(R.id.course_detail_tel_label).getLayoutParams().width = adw;
                findViewById(R.id.course_detail_price_label).getLayoutParams().width = adw;
            }
        });
    } // 課程內容介紹

    /**
     * Fills the branch layout. The header title comes straight from the promotion title, and the
     * address, tel and website rows follow the same tag-and-hide pattern as the course view.
     */
    public void initBranchInfoView(AppPromotionBranch promo_branch) {
        setContentView(R.layout.activity_app_promotion_branch);

        super.initView();
        setHeaderTitle(promo_branch.title);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;

        mImgList = promo_branch.promotionImgList;
        mImgListViewPager = (ViewPager) findViewById(R.id.app_promotion_img_list);
        mImgListViewPager.getLayoutParams().height = (screenWidth / 12) * 5;
        mImgListDot = (DotIndicator) findViewById(R.id.app_promotion_img_list_dot);
        mImgListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mImgListDot.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (mImgList != null && mImgList.size() > 0) {
            mImgListViewPager.setAdapter(new ViewPagerAdapter(this, mImgList, screenWidth));
            mImgListDot.setSelectedItem(0, false);
            mImgListDot.setNumberOfItems(mImgList.size());
        } else {
            mImgListViewPager.setVisibility(View.GONE);
            mImgListDot.setVisibility(View.GONE);
        }

        // The horizontal course list is only built when the show_promotion string resource equals
        // "3"; otherwise the list view keeps its layout visibility.
        if (this.getString(R.string.show_promotion).equals("3")) {

            UltimateRecyclerView promotion_course_recyclerview = (UltimateRecyclerView) findViewById(R.id.promotion_course_list);
            promotion_course_recyclerview.setVisibility(View.VISIBLE);
            promotion_course_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // Tapping a course opens this same activity again for that course through
            // gotoDetailActivity.
            mCourseListAdapter = new PromotionCourseListAdapter(new OnListItemClickListener<AppPromotionCourse>() {
                @Override
                public void onItemClick(AppPromotionCourse obj) {
                    gotoDetailActivity(obj);
                }
            });
            promotion_course_recyclerview.setAdapter(mCourseListAdapter);

            // The school id comes from the intent as a string, read under the key held in
            // EXTRA_NAME_PROMOTION_SCHOOLID.
            String schoolid = this.getIntent().getStringExtra(EXTRA_NAME_PROMOTION_SCHOOLID);

            // Sends a fixed package-name string, the result of Tool.md5ValidCode on that same
            // string, and the school id. The request runs on the io scheduler and the result is
            // delivered on the main thread, where the adapter can be changed.
            ApiHelper.getApiService()
                    .getAppPromotionCourse("com.nordemex.mobile.isai.kcyingge", Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), schoolid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<AppPromotionCourse>>(getApplicationContext(), false) {
                        @Override
                        public void onNext(List<AppPromotionCourse> obj) {
                            // Clears the adapter before inserting, so each delivered list replaces
                            // the shown courses instead of being appended to them.
                            mCourseListAdapter.removeAll();
                            mCourseListAdapter.insert(obj);
                        }
                    });
        }

        TextView apb_label = (TextView) findViewById(R.id.app_promotion_detail_label);
        TextView apb_text = (TextView) findViewById(R.id.app_promotion_detail_text);

        // With no detail text, the label is hidden and the text view keeps its default.
        if (TextUtils.isEmpty(promo_branch.data.detail)) {
            apb_label.setVisibility(View.GONE);
        } else {
            apb_text.setText(promo_branch.data.detail);
        }

        TextView apbd_address = (TextView) findViewById(R.id.branch_detail_address);

        if (!TextUtils.isEmpty(promo_branch.data.address)) {
            apbd_address.setText(promo_branch.data.address);
            apbd_address.setTag(promo_branch.data.address);
            apbd_address.setOnClickListener(this);
        } else {
            ((View) apbd_address.getParent()).setVisibility(View.GONE);
        }

        TextView apbd_tel = (TextView) findViewById(R.id.branch_detail_tel);

        if (!TextUtils.isEmpty(promo_branch.data.tel)) {
            apbd_tel.setText(promo_branch.data.tel);
            apbd_tel.setTag(promo_branch.data.tel);
            apbd_tel.setOnClickListener(this);
        } else {
            ((View) apbd_tel.getParent()).setVisibility(View.GONE);
        }

        TextView apbd_site = (TextView) findViewById(R.id.branch_detail_site);

        // The website is stored as the tag and opened by onClick with the same view-intent branch
        // as the register button.
        if (!TextUtils.isEmpty(promo_branch.data.webSite)) {
            apbd_site.setText(promo_branch.data.webSite);
            apbd_site.setTag(promo_branch.data.webSite);
            apbd_site.setOnClickListener(this);
        } else {
            ((View) apbd_site.getParent()).setVisibility(View.GONE);
        }
    } // 分校內容介紹

    /**
     * Reads the tapped view's tag as a string and builds an intent by view id. The switch cases
     * fall through in pairs, so branch and course views share one intent form.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        String data = (String) v.getTag();

        switch (v.getId()) {
            case R.id.branch_detail_site:
                // 分校網頁
            case R.id.course_detail_register_btn:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                break;

            case R.id.branch_detail_address:
                // 分校地址
            case R.id.course_detail_address:
                // Builds a geo query URI from the address, so the map app searches for that text.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:?q=%1$s", data)));
                break;

            case R.id.branch_detail_tel:
                // 分校電話
            case R.id.course_detail_tel:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                break;
        } // switch

        // Ids not in the switch leave intent null. resolveActivity returns null when no installed
        // app can handle the intent, and returning then keeps startActivity from throwing
        // ActivityNotFoundException.
        if (intent == null || intent.resolveActivity(getPackageManager()) == null)
            return;

        startActivity(intent);
    }

    /**
     * Passes the object's own promoteType as the type extra, so onCreate casts the object extra to
     * the class that matches that type.
     */
    private void gotoDetailActivity(AppPromotion obj) {
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra(AppPromotionDetailActivity.EXTRA_NAME_PROMOTION_TYPE, obj.promoteType);
        intent.putExtra(AppPromotionDetailActivity.EXTRA_NAME_PROMOTION_OBJ, obj);
        startActivity(intent);
    }

    /**
     * Pager adapter that shows one image per page and loads each image with Glide. It reads the
     * outer activity's inflater and pager, so it only works inside this activity.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private final Context mmContext;
        private final List<AppPromotion.Img> mmImgList;
        private final int mScWidth;

        ViewPagerAdapter(Context context, List<AppPromotion.Img> imgList, int scWidth) {
            mmContext = context;
            mmImgList = imgList;
            mScWidth = scWidth;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return (mmImgList != null) ? mmImgList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent, then added to the container below; the view is also the
            // returned key, which isViewFromObject compares by identity.
            ViewGroup v = (ViewGroup) mLayoutInflater.inflate(R.layout.gallery_item, null, false);
            final ProgressBar pb = (ProgressBar) v.findViewById(R.id.gallery_item_pb);
            final ImageView giv = (ImageView) v.findViewById(R.id.gallery_item_giv);
            final String imgUrl = mmImgList.get(position).imgFilePath;
            final String imgActionUrl = mmImgList.get(position).imgActionUrl;

            // Tapping an image with no action URL opens the gallery with just this image, at index
            // 0 with an empty title. With an action URL, that URL is resolved through
            // ApiHelper.getImgUrl and opened with a view intent.
            giv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (TextUtils.isEmpty(imgActionUrl)) {
                        intent = new Intent(AppPromotionDetailActivity.this, ImageGalleryActivity.class);
                        intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                        intent.putExtra("EXTRA_NAME_TITLES", new String[]{""});
                        intent.putExtra("EXTRA_NAME_IMAGES", new String[]{imgUrl});
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHelper.getImgUrl(imgActionUrl)));
                    }
                    startActivity(intent);
                }
            });

            // The progress bar stays visible until Glide hands over a bitmap.
            pb.setVisibility(View.VISIBLE);

            // Loads a bitmap of at most 1024 by 1024, as requested through SimpleTarget, from the
            // resolved image URL.
            Glide.with(mmContext)
                    .load(ApiHelper.getImgUrl(imgUrl))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(1024, 1024) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            pb.setVisibility(View.GONE);

                            if (resource != null) {
                                giv.setVisibility(View.VISIBLE);
                                giv.setImageBitmap(resource);

                                // the pager takes the aspect ratio of the first image
                                if (position == 0) {
                                    // Height = width * imgHeight / imgWidth in integer math. A
                                    // 1080 px screen and an 800x600 bitmap give 1080 * 600 / 800 =
                                    // 810 px, replacing the earlier 12:5 height.
                                    mImgListViewPager.getLayoutParams().height = mScWidth * resource.getHeight() / resource.getWidth();
                                }
                            }
                        }
                    });

            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since the object key is that view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
