/*
 * Shows one student's growth check for a chosen month: head, height and weight values plus
 * percentage figures, with out-of-range figures highlighted. onCreate reads the user's id, school
 * and API token, and initView picks a pink header for parents and blue otherwise. onNewIntent then
 * reads the student and requests that student's list of months. When the months arrive they fill a
 * spinner whose selection listener is the only caller of refreshData. refreshData clears the
 * screen and fetches the selected month's record. The previous and next buttons only move the
 * spinner selection, so every load passes through that listener.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyGrowthCheck;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyGrowthCheckDtlActivity extends BaseActivity implements View.OnClickListener {


    public static final String EXTRA_NAME_STUDENT_NAME = "EXTRA_NAME_STUDENT_NAME";

    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";
    private ImageButton mPreMonthBtn;

    private ImageButton mNextMonthBtn;

    private Spinner mSelectedMonthSp;

    private TextView mStudentNameTv;

    private ImageView mStudentPicIv;

    private TextView mHeadAvgTv;

    private TextView mHeightAvgTv;

    private TextView mWeightAvgTv;

    private View mHeadRatioLayout;

    private TextView mHeadRatioLabel;

    private TextView mHeadRatioTv;

    private View mHeightRatioLayout;

    private TextView mHeightRatioLabel;

    private TextView mHeightRatioTv;

    private View mWeightRatioLayout;

    private TextView mWeightRatioLabel;

    private TextView mWeightRatioTv;

    private String mApiToken;
    private long mUserId;
    private int mSchoolId;
    private long mStudentId;
    private String mStudentName;

    /**
     * Selected month text; refreshData reads the year from characters 0–3 and the month from
     * character 5 on, so a "YYYY-MM" value splits cleanly and other shapes throw
     * NumberFormatException.
     */
    private String mSelMonth;


    private List<String> mMonthList;

    /**
     * Position of the selected month in mMonthList; the previous button moves toward higher
     * positions and the next button toward 0.
     */
    private int mCurIndex;

    /**
     * Holds the open warning dialog so resetUI and its OK button can dismiss it; it is set back to
     * null after each dismissal.
     */
    private Dialog mGrowthCheckAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_growth_check_dtl);

        mMonthList = new ArrayList<String>();
        // These credentials are sent with both API requests in this screen.
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;

        initView();
        onNewIntent(getIntent());

    }

    @Override
    public void initView() {
        // Parents get the pink theme; every other user level gets the blue one.
        boolean isBabyPink = (getUser_2().userLevel == User.LEVEL_PARENT);
        ViewStub viewStub = (ViewStub) findViewById(R.id.header_layout_stub);
        viewStub.setLayoutResource(isBabyPink ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        // The stub is replaced by the chosen header layout before super.initView and the header
        // title calls below run.
        viewStub.inflate();

        mPreMonthBtn = (ImageButton) findViewById(R.id.baby_growth_check_previous_month_btn);
        mNextMonthBtn = (ImageButton) findViewById(R.id.baby_growth_check_next_month_btn);
        mSelectedMonthSp = (Spinner) findViewById(R.id.baby_growth_check_month_sp);
        mStudentNameTv = (TextView) findViewById(R.id.baby_growth_check_student_name_txt);
        mStudentPicIv = (ImageView) findViewById(R.id.baby_growth_check_student_pic_img);
        mHeadAvgTv = (TextView) findViewById(R.id.baby_growth_check_head_avg_txt);
        mHeightAvgTv = (TextView) findViewById(R.id.baby_growth_check_height_avg_txt);
        mWeightAvgTv = (TextView) findViewById(R.id.baby_growth_check_weight_avg_txt);
        mHeadRatioLayout = findViewById(R.id.baby_growth_check_head_ratio_layout);
        mHeadRatioLabel = (TextView) findViewById(R.id.baby_growth_check_head_ratio_label);
        mHeadRatioTv = (TextView) findViewById(R.id.baby_growth_check_head_ratio_txt);
        mHeightRatioLayout = findViewById(R.id.baby_growth_check_height_ratio_layout);
        mHeightRatioLabel = (TextView) findViewById(R.id.baby_growth_check_height_ratio_label);
        mHeightRatioTv = (TextView) findViewById(R.id.baby_growth_check_height_ratio_txt);
        mWeightRatioLayout = findViewById(R.id.baby_growth_check_weight_ratio_layout);
        mWeightRatioLabel = (TextView) findViewById(R.id.baby_growth_check_weight_ratio_label);
        mWeightRatioTv = (TextView) findViewById(R.id.baby_growth_check_weight_ratio_txt);

        super.initView();

        mPreMonthBtn.setOnClickListener(this);
        mPreMonthBtn.setBackgroundResource(isBabyPink ? R.drawable.btn_previous_baby_bg : R.drawable.btn_blue_previous_baby_bg);

        mNextMonthBtn.setOnClickListener(this);
        mNextMonthBtn.setBackgroundResource(isBabyPink ? R.drawable.btn_next_baby_bg : R.drawable.btn_blue_next_baby_bg);

        View babyBorderColorLayout = findViewById(R.id.baby_growth_border_color);
        babyBorderColorLayout.setBackgroundResource(isBabyPink ? R.drawable.bg_item_health_baby_pink : R.drawable.bg_item_health_baby);

        View divider = findViewById(R.id.divider_line);
        divider.setBackgroundColor(isBabyPink ? getResources().getColor(R.color.baby_pink_color) : getResources().getColor(R.color.baby_blue_color));

        setHeaderTitle(getString(R.string.baby_growth_check));
        hiddenHeaderRightBtn();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing student id falls back to 0.
        mStudentId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);
        mStudentName = intent.getStringExtra(EXTRA_NAME_STUDENT_NAME);
        mStudentNameTv.setText(mStudentName);

        // Every new intent reloads the month list, which in turn selects a month and fetches its
        // record.
        getGrowthRecordMonthList();
    }

    private void refreshData() {
        // Clearing first removes the previous month's values, colours and any open alert, even if
        // the new request returns nothing.
        resetUI();

        // For "YYYY-MM", substring(0, 4) gives the four year digits and substring(5) the month
        // digits after the separator.
        int selYear = Integer.parseInt(mSelMonth.substring(0, 4));
        int selMonth = Integer.parseInt(mSelMonth.substring(5));
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getBabyGrowthCheck(mUserId, selYear, selMonth, mSchoolId, mStudentId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyGrowthCheck>(this, true) {
                    @Override
                    public void onNext(BabyGrowthCheck babyGrowthCheck) {
                        // A null record leaves the blank screen from resetUI.
                        if(babyGrowthCheck == null){
                            return;
                        }

                        // An empty photo path clears the image; otherwise Glide loads the URL
                        // built by ApiHelper.getImgUrl, resized to 500 by 500.
                        if (TextUtils.isEmpty(babyGrowthCheck.photo)) {
                            mStudentPicIv.setImageDrawable(null);
                        } else {
                            Glide.with(BabyGrowthCheckDtlActivity.this)
                                    .load(ApiHelper.getImgUrl(babyGrowthCheck.photo))
                                    .override(500, 500)
                                    .into(mStudentPicIv);
                        }

                        // Values are shown only when the record belongs to the requested student;
                        // the photo above is set either way.
                        if (babyGrowthCheck.student_id == mStudentId) {
                            // The casts truncate, so a height of 98.7 shows "98" and a ratio of
                            // 2.9 shows "2%" while still counting as below 3.
                            mHeadAvgTv.setText(String.valueOf((int) babyGrowthCheck.head));
                            mHeightAvgTv.setText(String.valueOf((int) babyGrowthCheck.height));
                            mWeightAvgTv.setText(String.valueOf((int) babyGrowthCheck.weight));
                            mHeadRatioTv.setText(String.valueOf((int) babyGrowthCheck.cal_head) + "%");
                            mHeightRatioTv.setText(String.valueOf((int) babyGrowthCheck.cal_height) + "%");
                            mWeightRatioTv.setText(String.valueOf((int) babyGrowthCheck.cal_weight) + "%");

                            // Any of the three out-of-range figures sets this, so at most one
                            // warning dialog opens per response.
                            boolean warning = false;
                            // The range check uses the raw value: 97.5 displays as "97%" yet is
                            // highlighted because it is above 97.
                            if (babyGrowthCheck.cal_head < 3 || babyGrowthCheck.cal_head > 97) {
                                // The highlight stays until the next resetUI restores the default
                                // colours.
                                mHeadRatioLayout.setBackgroundColor(0xFF703CC6);
                                mHeadRatioLabel.setTextColor(0xFFFFFFFF);
                                mHeadRatioTv.setTextColor(0xFFFFFFFF);
                                warning = true;
                            }
                            if (babyGrowthCheck.cal_height < 3 || babyGrowthCheck.cal_height > 97) {
                                mHeightRatioLayout.setBackgroundColor(0xFF703CC6);
                                mHeightRatioLabel.setTextColor(0xFFFFFFFF);
                                mHeightRatioTv.setTextColor(0xFFFFFFFF);
                                warning = true;
                            }
                            if (babyGrowthCheck.cal_weight < 3 || babyGrowthCheck.cal_weight > 97) {
                                mWeightRatioLayout.setBackgroundColor(0xFF703CC6);
                                mWeightRatioLabel.setTextColor(0xFFFFFFFF);
                                mWeightRatioTv.setTextColor(0xFFFFFFFF);
                                warning = true;
                            }

                            if (warning) {
                                showGrowthCheckAlert();
                            }
                        } else {
                            Tool.toastMsg(getApplicationContext(), R.string.no_data);
                        }
                    }
                });
    }

    private void getGrowthRecordMonthList() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getBabyGrowthRecordMonth(mUserId, mSchoolId, mStudentId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<String> months) {
                        if(months == null){
                            return;
                        }
                        // Replacing the list here keeps the bounds checks in resetUI and onClick
                        // in line with the spinner's data.
                        mMonthList = months;
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, months);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSelectedMonthSp.setAdapter(adapter);
                        // After the adapter is set, the spinner selects its first item, which
                        // fires onItemSelected and triggers the first refreshData.
                        mSelectedMonthSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Records the position before refreshData, because resetUI uses it
                                // to decide which arrow buttons to show.
                                mCurIndex = parent.getSelectedItemPosition();
                                mSelMonth = (String) parent.getItemAtPosition(position);
                                refreshData();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // An empty list leaves nothing selected, so no record is requested and
                        // only the toast appears.
                        if (months.size() == 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.no_data);
                        }
                    }
                });
    }

    private void resetUI() {
        // With three months, position 2 hides the previous arrow and position 0 hides the next
        // arrow; position 1 shows both.
        mPreMonthBtn.setVisibility(mCurIndex == (mMonthList.size() - 1) ? View.INVISIBLE : View.VISIBLE);
        mNextMonthBtn.setVisibility(mCurIndex == 0 ? View.INVISIBLE : View.VISIBLE);

        if (mGrowthCheckAlert != null) {
            mGrowthCheckAlert.dismiss();
            mGrowthCheckAlert = null;
        }
        mStudentPicIv.setImageDrawable(null);
        mHeadAvgTv.setText("");
        mHeightAvgTv.setText("");
        mWeightAvgTv.setText("");
        mHeadRatioTv.setText("%");
        mHeightRatioTv.setText("%");
        mWeightRatioTv.setText("%");
        mHeadRatioLayout.setBackgroundColor(Color.TRANSPARENT);
        // These restore each measure's own default colours after a highlighted month.
        mHeadRatioLabel.setTextColor(0xFFE0645D);
        mHeadRatioTv.setTextColor(0xFFE16D68);
        mHeightRatioLayout.setBackgroundColor(Color.TRANSPARENT);
        mHeightRatioLabel.setTextColor(0xFF71BAB6);
        mHeightRatioTv.setTextColor(0xFF5FAFA9);
        mWeightRatioLayout.setBackgroundColor(Color.TRANSPARENT);
        mWeightRatioLabel.setTextColor(0xFFF68E4A);
        mWeightRatioTv.setTextColor(0xFFF69358);
    }

    /**
     * Builds a custom warning dialog whose OK button dismisses it and clears mGrowthCheckAlert.
     */
    private void showGrowthCheckAlert() {
        View layout = View.inflate(this, R.layout.cust_alert_dialog_baby, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        alertBuilder.setView(layout);

        TextView contentTv = (TextView) layout.findViewById(R.id.cust_alert_content_tv);
        contentTv.setText(R.string.baby_growth_check_warning);

        Button okBtn = (Button) layout.findViewById(R.id.cust_alert_yes_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGrowthCheckAlert != null) {
                    mGrowthCheckAlert.dismiss();
                    mGrowthCheckAlert = null;
                }
            }
        });
        // show() returns the dialog so it can be dismissed later from resetUI.
        mGrowthCheckAlert = alertBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.baby_growth_check_previous_month_btn:
                // This only changes the spinner selection; onItemSelected then updates mCurIndex
                // and reloads. With three months at position 1, it selects position 2.
                if (mCurIndex < (mMonthList.size() - 1)) {
                    mSelectedMonthSp.setSelection(mCurIndex + 1);
                }
                break;
            case R.id.baby_growth_check_next_month_btn:
                // At position 0 there is no newer entry, so the tap does nothing.
                if (mCurIndex > 0) {
                    mSelectedMonthSp.setSelection(mCurIndex - 1);
                }
                break;
        }
    }
}
