/*
 * Shows a school meal plan: its title, a header button that downloads the plan file, and one row
 * per day listing breakfast, lunch and snack names, each with an optional photo. onNewIntent
 * serves both the first launch and later intents: it picks the school, shows a progress dialog and
 * fetches the plan on an IO thread, handling the result on the main thread. The response is kept
 * in mMeal. A header click copies mMeal.filePath into mFileUrl and calls downloadFile, and
 * getFileUrl resolves that path through ApiHelper.getImgUrl. Photo taps take a separate path: they
 * open ImageGalleryActivity through viewImg with that meal's name and picture path.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolMeal;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolMealItem;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolMealActivity extends DownloadActivity {
    /**
     * Intent extra key for the meal plan id, read as a long with default 0.
     */
    public static final String EXTRA_NAME_FILE_ID = "EXTRA_NAME_FILE_ID";

    private long mFileId;

    private TextView mTitleTv;
    private LinearLayout mLayout;

    /**
     * Latest plan; the header listener reads filePath from it when clicked.
     */
    private SchoolMeal mMeal;

    /**
     * Written only by the header button's click, just before downloadFile.
     */
    private String mFileUrl;

    @Override
    protected String getFileUrl() {
        return ApiHelper.getImgUrl(mFileUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_meal);

        initView();

        setHeaderTitle(this.getString(R.string.title_fragment_site_notify));
        hiddenHeaderRightBtn();

        // Sends the launching intent down the same path as later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mFileId = intent.getLongExtra(EXTRA_NAME_FILE_ID, 0);

        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        // A positive school id is passed to changeUserSchool and used for the request; otherwise
        // the schoolId of getUser_2() is used.
        if (schoolId > 0) {
            changeUserSchool(schoolId, 0);
        } else {
            schoolId = getUser_2().schoolId;
        }

        showProgressDialog(R.string.loading);
        // subscribeOn(Schedulers.io()) keeps the request off the main thread, and
        // observeOn(mainThread) lets onNext update views.
        ApiHelper.getApiService().getSchoolMeal(getUser_2().userId, schoolId, mFileId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<SchoolMeal>(getApplicationContext(), true) {
            @Override
            public void onNext(SchoolMeal meal) {
                // A null response keeps the current screen, including the header button's state.
                if (meal == null) return;

                mMeal = meal;
                if (TextUtils.isEmpty(mMeal.filePath)) {
                    hiddenHeaderRightBtn();
                } else {
                    setHeaderRightBtnTitle(R.string.download);
                    setHeaderRightBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mFileUrl = mMeal.filePath;
                            downloadFile();
                        }
                    });
                    showHeaderRightBtn();
                }
                mTitleTv.setText(mMeal.name);
                // Rows from an earlier plan are cleared before the new rows are appended.
                mLayout.removeAllViews();
                if (mMeal.itemList != null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (SchoolMealItem item : mMeal.itemList) {
                        // A fresh row is inflated per item and not attached until it is filled.
                        // Because each row is new, GONE settings on one day never carry over to
                        // another.
                        View v = inflater.inflate(R.layout.list_item_school_daily_meal, mLayout, false);
                        TextView dateTv = (TextView)v.findViewById(R.id.date_tv);
                        TextView breakfastNameTv = (TextView)v.findViewById(R.id.breakfast_name_tv);
                        ImageView breakfastImgIv = (ImageView)v.findViewById(R.id.breakfast_img_iv);
                        TextView lunchNameTv = (TextView)v.findViewById(R.id.lunch_name_tv);
                        ImageView lunchImgIv = (ImageView)v.findViewById(R.id.lunch_img_iv);
                        TextView snackNameTv = (TextView)v.findViewById(R.id.snack_name_tv);
                        ImageView snackImgIv = (ImageView)v.findViewById(R.id.snack_img_iv);
                        dateTv.setText(item.date);
                        // When a meal has no name, the view two levels above its name text view is
                        // hidden rather than the text alone, and its picture path is not checked.
                        // For example, with an empty breakfastName and a lunchName of "X", only
                        // the lunch and snack parts of that row can show.
                        if (TextUtils.isEmpty(item.breakfastName)) {
                            ((View)breakfastNameTv.getParent().getParent()).setVisibility(View.GONE);
                        } else {
                            breakfastNameTv.setText(item.breakfastName);
                            // A named meal without a photo keeps its name and loses only the
                            // image.
                            if (TextUtils.isEmpty(item.breakfastPic)) {
                                breakfastImgIv.setVisibility(View.GONE);
                            } else {
                                // The tag holds the whole item, so the listener reads the name and
                                // picture back from the clicked view.
                                breakfastImgIv.setTag(item);
                                breakfastImgIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SchoolMealItem item = (SchoolMealItem)view.getTag();
                                        viewImg(item.breakfastName, item.breakfastPic);
                                    }
                                });
                            }
                        }
                        // Lunch follows the same rules as breakfast: no name hides its section,
                        // and no picture hides only the image.
                        if (TextUtils.isEmpty(item.lunchName)) {
                            ((View)lunchNameTv.getParent().getParent()).setVisibility(View.GONE);
                        } else {
                            lunchNameTv.setText(item.lunchName);
                            if (TextUtils.isEmpty(item.lunchPic)) {
                                lunchImgIv.setVisibility(View.GONE);
                            } else {
                                lunchImgIv.setTag(item);
                                lunchImgIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SchoolMealItem item = (SchoolMealItem)view.getTag();
                                        viewImg(item.lunchName, item.lunchPic);
                                    }
                                });
                            }
                        }
                        // The snack follows the same rules, using its own name and picture fields.
                        if (TextUtils.isEmpty(item.snackName)) {
                            ((View)snackNameTv.getParent().getParent()).setVisibility(View.GONE);
                        } else {
                            snackNameTv.setText(item.snackName);
                            if (TextUtils.isEmpty(item.snackPic)) {
                                snackImgIv.setVisibility(View.GONE);
                            } else {
                                snackImgIv.setTag(item);
                                snackImgIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SchoolMealItem item = (SchoolMealItem)view.getTag();
                                        viewImg(item.snackName, item.snackPic);
                                    }
                                });
                            }
                        }
                        mLayout.addView(v);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        mTitleTv = (TextView) findViewById(R.id.school_meal_title_tv);
        // Looked up before onNewIntent runs, since onNext fills these views.
        mLayout = (LinearLayout) findViewById(R.id.school_meal_layout);
    }

    /**
     * Builds a gallery intent with one-element title and image arrays and index 0, so the gallery
     * opens on that single picture. The path is passed exactly as received from the item, without
     * going through ApiHelper.getImgUrl.
     */
    private void viewImg(String imgTitle, String imgUrl){
        Intent intent = new Intent(SchoolMealActivity.this, ImageGalleryActivity.class);
        intent.putExtra("EXTRA_NAME_TITLES", new String[]{imgTitle});
        intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
        intent.putExtra("EXTRA_NAME_IMAGES", new String[]{imgUrl});
        startActivity(intent);
    }

}
