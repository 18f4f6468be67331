package com.nordemex.mobile.isai.appbabyschool.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookColumn;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import java.util.Map;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    private EBabyContactBookConfig mContactBookConfig;

    //status form
    private LinearLayout mSchoolTempView;
    private LinearLayout mEatFoodView;
    private LinearLayout mDefecationView;
    private LinearLayout mDiaperView;
    private LinearLayout mExcretionView;
    private LinearLayout mSleepView;
    private LinearLayout mUnWellView;
    private LinearLayout mHurtView;
    private LinearLayout mAccHandlingView;
    private LinearLayout mFeedMedView;
    private LinearLayout mBringBackView;
    private LinearLayout mSupItemView;
    private LinearLayout mBodyStatusView;
    private LinearLayout mBodyStatusOtherView;
    private EditText mBodyStatusOtherEt;
    private Spinner mBodyStatusSp;

    private LinearLayout mMilkStockView;
    private LinearLayout mKissDrinkView;
    private LinearLayout mKissMealView;
    private LinearLayout mKissButtockView;
    private LinearLayout mKissShowerView;
    private TextView mKissMealMorTimeTv, mKissMealLunTimeTv, mKissMealAftTimeTv;
    private TextView mKissMealMorMulTv, mKissMealLunMulTv, mKissMealAftMulTv;
    private Spinner mKissButtockSp, mKissShowerSp, mKissButtockSymSp;
    private TextView mKissShowerTimeTv, mKissButtockTimeTv;
    private LinearLayout mKissButtockSymOtherView;

    private Spinner mMilkStockSp;

    //mood status
    private LinearLayout mMoodStatusView;
    private Spinner mMoodStatusSp;

    //today activities form
    private LinearLayout mTodayActivitiesView1;
    private LinearLayout mTodayActivitiesView2;
    private LinearLayout mTodayActivitiesView3;
    //overall performance
    private LinearLayout mOverallPerformView1;
    private LinearLayout mOverallPerformView2;
    private LinearLayout mOverallPerformView3;
    //course item description
    private LinearLayout mActivityDescView;
    //participate item
    private LinearLayout mParticipateView1;
    private LinearLayout mParticipateView2;
    private LinearLayout mParticipateView3;
    //activity planning
    private LinearLayout mActivityPlanView;
    //posted today
    private LinearLayout mPostedTodayView;

    //today activities data
    private Spinner mTodayActivitiesSp1;
    private Spinner mTodayActivitiesSp2;
    private Spinner mTodayActivitiesSp3;
    private boolean mInitTodayActSpinner1;
    private boolean mInitTodayActSpinner2;
    private boolean mInitTodayActSpinner3;

    private Spinner mOverallPerformSp1;
    private Spinner mOverallPerformSp2;
    private Spinner mOverallPerformSp3;

    private Spinner mParticipateSp1;
    private Spinner mParticipateSp2;
    private Spinner mParticipateSp3;
    private Spinner mFeedMedSp;

    private EditText mParticipateOtherEt1;
    private EditText mParticipateOtherEt2;
    private EditText mParticipateOtherEt3;
    private EditText mKissButtockSymOtherEt;
    private EditText mKissButtockHandleEt;
    private EditText mMoodStatusOtherEt;

    private int mSchoolId;

    /**
     * Shows or hides a linked view depending on whether the watched text is empty. Used to reveal
     * a meal amount field only once a meal time has been filled in.
     */
    private static class MyTextWatcher implements TextWatcher {
        private final View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // Empty text hides the linked view with GONE, so it also stops taking layout space.
            // Any non-empty value, even a single space, shows it.
            this.view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Applies the per-school column config to the form. Each known column key sets its section's
     * visibility and label text, and some keys also fill and wire a spinner. Sections whose key is
     * absent from col_key keep whatever visibility the layout gave them. Unknown keys fall through
     * the switch and are ignored.
     */
    private void initContactBookConfig() {
        // The iteration order of col_key does not matter, because each case only touches its own
        // views.
        for (Map.Entry<String, EBabyContactBookColumn> entry : mContactBookConfig.col_key.entrySet()) {
            String column = entry.getKey();
            EBabyContactBookColumn info = entry.getValue();
            String label = info.label;
            // isHide true means GONE rather than INVISIBLE, so a hidden section leaves no gap.
            boolean isHide = info.isHide;

            switch (column) {
                case "school_temperature":
                    mSchoolTempView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_school_temp_tv = (TextView) findViewById(R.id.school_temp_label_tv);
                    label_school_temp_tv.setText(label);
                    break;
                case "school_drink":
                    //吃东西
                    mEatFoodView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_eat_food_tv = (TextView) findViewById(R.id.eat_food_label_tv);
                    label_eat_food_tv.setText(label);

                    break;
                case "school_defecation":
                    //排便
                    mDefecationView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_defecation_tv = (TextView) findViewById(R.id.defecation_label_tv);
                    label_defecation_tv.setText(label);

                    break;
                case "school_change_diapers":
                    //更换尿布
                    mDiaperView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_change_diapers_tv = (TextView) findViewById(R.id.change_diaper_label_tv);
                    label_change_diapers_tv.setText(label);

                    break;
                case "school_excreted":
                    //排泄
                    mExcretionView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_excretion_tv = (TextView) findViewById(R.id.excretion_label_tv);
                    label_excretion_tv.setText(label);

                    break;
                case "school_sleep":
                    //睡眠
                    mSleepView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_sleep_tv = (TextView) findViewById(R.id.sleep_label_tv);
                    label_sleep_tv.setText(label);

                    break;
                case "school_mood":
                    //情绪状况
                    mMoodStatusView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_mood_status_tv = (TextView) findViewById(R.id.mood_status_label_tv);
                    label_mood_status_tv.setText(label);
                    setSpinnerOption(mMoodStatusSp, mContactBookConfig.getMoodStatusOptions());
                    mMoodStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The item is read from getSelectedItem and compared as a string, so
                            // the spinner options must be plain strings whose toString matches the
                            // literal below.
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.ebaby_school_status_mood_status_remk_view).setVisibility(visibilityReason);
                            // When a different option is chosen, the free-text box is cleared as
                            // well as hidden, so a hidden remark is not kept and sent with the
                            // form.
                            if (!name.equals("\u5176\u4ed6")) {
                                mMoodStatusOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    break;
                case "school_mood_status":
                    //情绪状态
                    LinearLayout moodStatus = (LinearLayout) findViewById(R.id.mood_status_view);
                    moodStatus.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_mood_reason":
                    //情绪原因
                    LinearLayout moodReason = (LinearLayout) findViewById(R.id.mood_reason_view);
                    moodReason.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_mood_handle":
                    //本园处理
                    LinearLayout moodHandle = (LinearLayout) findViewById(R.id.mood_handle_view);
                    moodHandle.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_body_status":
                    mBodyStatusView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_body_status_tv = (TextView) findViewById(R.id.body_status_label_tv);
                    label_body_status_tv.setText(label);
                    setSpinnerOption(mBodyStatusSp, mContactBookConfig.getBodyStatusOptions());
                    mBodyStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            mBodyStatusOtherView.setVisibility(visibilityReason);
                            // Switching away from the option that reveals the remark clears the
                            // body status remark text, so a stale value cannot survive while
                            // hidden.
                            if (!name.equals("\u5176\u4ed6")) {
                                mBodyStatusOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    break;
                case "school_unwell_status":
                    //身体不适
                    mUnWellView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_unwell_tv = (TextView) findViewById(R.id.un_well_label_tv);
                    label_unwell_tv.setText(label);

                    break;
                case "school_hurt":
                    //伤害情况
                    mHurtView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_hurt_tv = (TextView) findViewById(R.id.hurt_label_tv);
                    label_hurt_tv.setText(label);

                    break;
                case "school_accident_handling":
                    //意外处理
                    mAccHandlingView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_accident_handling_tv = (TextView) findViewById(R.id.accident_handling_label_tv);
                    label_accident_handling_tv.setText(label);

                    break;
                case "school_feed_medicine":
                    //喂药
                    mFeedMedView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_feed_medicine_tv = (TextView) findViewById(R.id.feed_medicine_label_tv);
                    label_feed_medicine_tv.setText(label);
                    // The feed-medicine spinner is only filled here. No listener is attached, so
                    // no extra field depends on its value.
                    setSpinnerOption(mFeedMedSp, mContactBookConfig.getKissFeedMedOptions());

                    break;
                case "school_bring_back_items_every_week":
                    //下次要带回的物品
                    mBringBackView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_bring_back_tv = (TextView) findViewById(R.id.bring_back_label_tv);
                    label_bring_back_tv.setText(label);

                    break;
                case "school_supplement_articles":
                    //补充的物品
                    mSupItemView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_supplement_item_tv = (TextView) findViewById(R.id.supplement_item_label_tv);
                    label_supplement_item_tv.setText(label);

                    break;
                case "school_breast_milk_stock":
                    mMilkStockView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_breast_milk_tv = (TextView) findViewById(R.id.breast_milk_label_tv);
                    label_breast_milk_tv.setText(label);
                    setSpinnerOption(mMilkStockSp, mContactBookConfig.getKissMilkStockOptions());

                    break;
                case "school_drinking":
                    mKissDrinkView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_drink_milk_tv = (TextView) findViewById(R.id.kiss_drink_milk_label_tv);
                    label_kiss_drink_milk_tv.setText(label);

                    break;
                case "school_meal":
                    mKissMealView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_meal_tv = (TextView) findViewById(R.id.kiss_meal_label_tv);
                    label_kiss_meal_tv.setText(label);
                    // The three meal time fields open a time picker, and each also drives the
                    // visibility of its amount field through MyTextWatcher.
                    setTimeTextViewOnClick(mKissMealMorTimeTv);
                    setTimeTextViewOnClick(mKissMealLunTimeTv);
                    setTimeTextViewOnClick(mKissMealAftTimeTv);
                    // Adding the watcher inside this case means it is only attached when the
                    // config contains school_meal. If the key appears twice, a second watcher is
                    // added, with the same effect on visibility.
                    mKissMealMorTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealMorMulTv));
                    mKissMealLunTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealLunMulTv));
                    mKissMealAftTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealAftMulTv));
                    break;
                case "school_buttocks":
                    mKissButtockView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_buttock_tv = (TextView) findViewById(R.id.kiss_buttock_label_tv);
                    label_kiss_buttock_tv.setText(label);
                    setSpinnerOption(mKissButtockSp, mContactBookConfig.getRedButtockOptions());
                    mKissButtockSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u6709") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.kiss_buttock_detail_view).setVisibility(visibilityReason);
                            // Leaving the option that opens the detail resets every detail input
                            // at once: time, symptom spinner back to index 0, symptom remark and
                            // handling text. This relies on the symptom spinner already holding at
                            // least one item.
                            if (!name.equals("\u6709")) {
                                mKissButtockTimeTv.setText("");
                                // Resetting the symptom spinner to index 0 can fire its own
                                // listener, which then hides and clears the symptom remark box as
                                // well.
                                mKissButtockSymSp.setSelection(0);
                                mKissButtockSymOtherEt.getText().clear();
                                mKissButtockHandleEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // The time picker hookup and the symptom spinner setup both run after the
                    // outer listener is attached. A selection event raised while filling the
                    // symptom list lands on a spinner whose listener is not set yet.
                    setTimeTextViewOnClick(mKissButtockTimeTv);
                    setSpinnerOption(mKissButtockSymSp, mContactBookConfig.getRedButtockSymptomOptions());
                    mKissButtockSymSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            mKissButtockSymOtherView.setVisibility(visibilityReason);
                            if (!name.equals("\u5176\u4ed6")) {
                                mKissButtockSymOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "school_shower":
                    mKissShowerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_shower_tv = (TextView) findViewById(R.id.kiss_shower_label_tv);
                    label_kiss_shower_tv.setText(label);
                    setSpinnerOption(mKissShowerSp, mContactBookConfig.getShowerOptions());
                    mKissShowerSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u6709") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.kiss_shower_time_view).setVisibility(visibilityReason);
                            // Choosing anything other than the option that shows the time field
                            // clears the recorded time, so it cannot be submitted while hidden.
                            if (!name.equals("\u6709")) {
                                mKissShowerTimeTv.setText("");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    setTimeTextViewOnClick(mKissShowerTimeTv);
                    break;

                case "learn_today_activities1":
                    mTodayActivitiesView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    // The second-level row is made visible unconditionally, even when isHide is
                    // true. It then stays visible inside a parent that may be GONE.
                    findViewById(R.id.today_act_lv2_view1).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv = (TextView) findViewById(R.id.today_activity_label_tv1);
                    label_today_activity_tv.setText(label);
                    setSpinnerOption(mTodayActivitiesSp1, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The first selection event after the listener is attached is
                            // swallowed while mInitTodayActSpinner1 is true, and the flag is then
                            // cleared so later user picks go through. If the flag is never set
                            // before this point, the very first real selection is not skipped,
                            // because the check only ever consumes a true value.
                            if (mInitTodayActSpinner1) {
                                mInitTodayActSpinner1 = false;
                                return;
                            }
                            String value = parent.getItemAtPosition(position).toString();
                            // Position 0 and a null third argument are passed for every user pick,
                            // so each change of the first-level activity rebuilds the second level
                            // from its start.
                            setTodayActMultiOption1(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_today_activities2":
                    mTodayActivitiesView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    // The second-level row is shown regardless of isHide, as for the first
                    // activity block.
                    findViewById(R.id.today_act_lv2_view2).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv2 = (TextView) findViewById(R.id.today_activity_label_tv2);
                    label_today_activity_tv2.setText(label);
                    setSpinnerOption(mTodayActivitiesSp2, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same one-shot skip as the first activity spinner, driven by its own
                            // flag so the three spinners never consume each other's initial event.
                            if (mInitTodayActSpinner2) {
                                mInitTodayActSpinner2 = false;
                                return;
                            }
                            String value = parent.getItemAtPosition(position).toString();
                            setTodayActMultiOption2(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_today_activities3":
                    mTodayActivitiesView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    // The second-level row is shown regardless of isHide, as for the first
                    // activity block.
                    findViewById(R.id.today_act_lv2_view3).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv3 = (TextView) findViewById(R.id.today_activity_label_tv3);
                    label_today_activity_tv3.setText(label);
                    setSpinnerOption(mTodayActivitiesSp3, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same one-shot skip for the third activity spinner. Each flag is
                            // reset to false here and is not set again anywhere in this class.
                            if (mInitTodayActSpinner3) {
                                mInitTodayActSpinner3 = false;
                                return;
                            }
                            String value = parent.getItemAtPosition(position).toString();
                            setTodayActMultiOption3(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_overall_performance1":
                    mOverallPerformView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv1 = (TextView) findViewById(R.id.overall_performance_label_tv1);
                    label_overall_performance_tv1.setText(label);
                    // The overall performance spinners only get their option lists. No listener is
                    // attached, so selecting a value changes no other view.
                    setSpinnerOption(mOverallPerformSp1, mContactBookConfig.getOverallPerformanceOptions());

                    break;
                case "learn_overall_performance2":
                    mOverallPerformView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv2 = (TextView) findViewById(R.id.overall_performance_label_tv2);
                    label_overall_performance_tv2.setText(label);
                    setSpinnerOption(mOverallPerformSp2, mContactBookConfig.getOverallPerformanceOptions());
                    break;
                case "learn_overall_performance3":
                    mOverallPerformView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv3 = (TextView) findViewById(R.id.overall_performance_label_tv3);
                    label_overall_performance_tv3.setText(label);
                    setSpinnerOption(mOverallPerformSp3, mContactBookConfig.getOverallPerformanceOptions());
                    break;
                case "learn_activity_description":
                    mActivityDescView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_activity_desc_tv = (TextView) findViewById(R.id.activity_desc_label_tv);
                    label_activity_desc_tv.setText(label);

                    break;
                case "learn_participate1":
                    mParticipateView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv1 = (TextView) findViewById(R.id.participate_label_tv1);
                    label_participate_tv1.setText(label);

                    // The participation option list depends on the school id. Only an exact match
                    // on 1231 takes the first list, and every other id, including an unset 0,
                    // takes the second.
                    String[] partcipateOptions = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp1, partcipateOptions);
                    mParticipateSp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition is used here, where the other handlers use
                            // getSelectedItem. Inside onItemSelected both give the same item.
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view1);
                            // The matching remark box is found by id on every selection rather
                            // than cached, and it is shown only for the one option string compared
                            // here.
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt1.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_participate2":
                    mParticipateView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv2 = (TextView) findViewById(R.id.participate_label_tv2);
                    label_participate_tv2.setText(label);

                    // The same school-id choice as the first participation spinner, so all three
                    // spinners always get the same option list.
                    String[] partcipateOptions2 = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp2, partcipateOptions2);
                    mParticipateSp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view2);
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt2.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_participate3":
                    mParticipateView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv3 = (TextView) findViewById(R.id.participate_label_tv3);
                    label_participate_tv3.setText(label);

                    // The same school-id choice as the first participation spinner.
                    String[] partcipateOptions3 = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp3, partcipateOptions3);
                    mParticipateSp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view3);
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt3.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_activity_planning":
                    mActivityPlanView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_activity_plan_tv = (TextView) findViewById(R.id.activity_plan_label_tv);
                    label_activity_plan_tv.setText(label);

                    break;
                case "learn_posted_today":
                    mPostedTodayView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_posted_today_tv = (TextView) findViewById(R.id.posted_today_label_tv);
                    label_posted_today_tv.setText(label);

                    break;
                // The keys from here to the end are recognised but deliberately do nothing. Their
                // sub-fields live inside sections already toggled by their parent key above.
                case "school_temperature_mode":
                    break;
                case "school_drink_mothers_milk":
                    break;
                case "school_drink_milk_powder":
                    break;
                case "school_drink_snack":
                    break;
                case "school_drink_lunch":
                    break;
                case "school_drink_fruit":
                    break;
                case "school_drink_other":
                    break;
                case "school_defecation_time":
                    break;
                case "school_defecation_status":
                    break;
                case "school_defecation_color":
                    break;
                case "school_change_diapers_time":
                    break;
                case "school_change_diapers_condition":
                    break;
                case "school_excreted_change_diapers":
                    break;
                case "school_excreted_buttocks":
                    break;
                case "school_excreted_shower":
                    break;
                case "school_hurt_part":
                    break;
                case "school_hurt_status":
                    break;
                case "school_hurt_reason":
                    break;
                case "school_hurt_handle":
                    break;
                case "school_drinking_mothers":
                    break;
                case "school_drinking_powder":
                    break;
                case "school_meal_morning_snack":
                    break;
                case "school_meal_lunch":
                    break;
                case "school_meal_afternoon_snack":
                    break;
            }
        }
    }
}
