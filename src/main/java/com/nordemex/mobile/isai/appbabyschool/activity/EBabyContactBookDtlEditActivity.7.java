package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;

// This file shows one section of the larger EBabyContactBookDtlEditActivity class. It holds the view
// fields and the code that resets the form to defaults and builds the multi-choice option dialogs
// for the unwell, bring-back, and related items. The members below are declared in other sections
// and are used here:
//   private void setSupItemMultiOption(int i, String s)
//   private void setTodayActMultiOption1(int i, String s, String s1)
//   private void setTodayActMultiOption2(int i, String s, String s1)
//   private void setTodayActMultiOption3(int i, String s, String s1)
//   private void setActPlanMultiOption(int i, String s)
//   private void setPostedTodayMultiOption(int i, String s)
//   private void setKissMealMultiOption(int i, TextView mulTv, LinearLayout otherView, EditText otherEt, String s)
//   private void showTimePickerDialog(TextView tv)
//   private void postBabyContactBookDetail(boolean z, boolean z1)
//   private void showAddOneItemButtons(boolean z)
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mMoodStatusView;
    private Spinner mMoodStatusSp;
    private EditText mMoodStatusOtherEt, mMoodStatusReasonEt, mMoodStatusHandleEt;
    private LinearLayout mBodyStatusView;
    private Spinner mBodyStatusSp;
    private LinearLayout mBodyStatusOtherView;
    private EditText mBodyStatusOtherEt;
    private LinearLayout mUnWellView, mUnWellVomitingView, mUnWellDiarrhoeaView,
            mUnWellErythemaView, mUnWellAllergiesView, mUnWellFeverView, mUnWellOtherView;
    private EditText mUnWellVomitingEt, mUnWellDiarrhoeaEt, mUnWellFeverEt, mUnWellOtherEt;
    private TextView mUnWellMulTv, mUnWellErythemaMulTv, mUnWellAllergiesMulTv;
    private LinearLayout mAccHandlingView;
    private EditText mAccHandlingEt;
    private LinearLayout mFeedMedView;
    private Spinner mFeedMedSp;
    private LinearLayout mBringBackView, mBringBackOtherView;
    private TextView mBringBackMulTv;
    private EditText mBringBackOtherEt;
    private LinearLayout mSupItemView, mSupItemOtherView;
    private EditText mSupItemOtherEt;
    private LinearLayout mMilkStockView;
    private EditText mMilkStockEt;
    private Spinner mMilkStockSp;
    private LinearLayout mKissMealView, mKissMealMorView, mKissMealLunView,
            mKissMealAftView, mKissMealMorOtherView, mKissMealLunOtherView, mKissMealAftOtherView;
    private EditText mKissMealMorOtherEt, mKissMealLunOtherEt, mKissMealAftOtherEt;
    private TextView mKissMealMorTimeTv, mKissMealLunTimeTv, mKissMealAftTimeTv;
    private EditText mKissMealMorQtyEt, mKissMealLunQtyEt, mKissMealAftQtyEt;
    private TextView mKissMealMorMulTv, mKissMealLunMulTv, mKissMealAftMulTv;
    private LinearLayout mKissButtockView;
    private Spinner mKissButtockSp, mKissButtockSymSp;
    private TextView mKissButtockTimeTv;
    private EditText mKissButtockSymOtherEt, mKissButtockHandleEt;
    private LinearLayout mKissShowerView;
    private Spinner mKissShowerSp;
    private TextView mKissShowerTimeTv;
    private LinearLayout mTodayActivitiesView1, mTodayActivitiesView2, mTodayActivitiesView3,
            mTodayActOtherView1, mTodayActOtherView2, mTodayActOtherView3;
    private Spinner mTodayActivitiesSp1, mTodayActivitiesSp2, mTodayActivitiesSp3;
    private TextView mTodayActivitiesLv2MulTv1, mTodayActivitiesLv2MulTv2, mTodayActivitiesLv2MulTv3;
    private EditText mTodayActOtherEt1, mTodayActOtherEt2, mTodayActOtherEt3;
    private LinearLayout mOverallPerformView1, mOverallPerformView2, mOverallPerformView3;
    private Spinner mOverallPerformSp1, mOverallPerformSp2, mOverallPerformSp3;
    private LinearLayout mActivityDescView;
    private LinearLayout mParticipateView1, mParticipateView2, mParticipateView3;
    private Spinner mParticipateSp1, mParticipateSp2, mParticipateSp3;
    private EditText mParticipateOtherEt1, mParticipateOtherEt2, mParticipateOtherEt3;
    private LinearLayout mActivityPlanView, mActivityToiletView, mActivityOtherView;
    private EditText mActivityToiletEt, mActivityOtherEt;
    private LinearLayout mPostedTodayView, mPostedTodayOtherView;
    private EditText mPostedTodayOtherEt;
    private EBabyContactBookConfig mContactBookConfig;

    /**
     * Resets the form to its defaults. Only sections whose container is currently VISIBLE are
     * touched, so fields in hidden sections keep whatever they hold. The reset ends by calling
     * postBabyContactBookDetail once every field has been cleared.
     */
    private void setDefaultValue() {
        showAddOneItemButtons(true);
        // 心情狀況
        if (mMoodStatusView.getVisibility() == View.VISIBLE) {
            mMoodStatusSp.setSelection(0);
            mMoodStatusOtherEt.getText().clear();
            mMoodStatusReasonEt.getText().clear();
            mMoodStatusHandleEt.getText().clear();
        }
        // 身體狀況
        if (mBodyStatusView.getVisibility() == View.VISIBLE) {
            mBodyStatusSp.setSelection(0);
            // The other field is hidden together with selecting index 0, so the default spinner
            // choice never shows a leftover other input.
            mBodyStatusOtherView.setVisibility(View.GONE);
            mBodyStatusOtherEt.getText().clear();
        }
        // 不適症狀
        if (mUnWellView.getVisibility() == View.VISIBLE) {
            mUnWellVomitingEt.getText().clear();
            mUnWellDiarrhoeaEt.getText().clear();
            mUnWellFeverEt.getText().clear();
            mUnWellOtherEt.getText().clear();
            // The text inputs are cleared first. Type 0 then hides every symptom input and resets
            // both sub-pickers to their first option.
            setUnWellMultiOption(0, null, null, null);
        }
        // 事故應處理情形
        if (mAccHandlingView.getVisibility() == View.VISIBLE)
            mAccHandlingEt.getText().clear();
        // 服用日常慢性病用藥
        if (mFeedMedView.getVisibility() == View.VISIBLE)
            mFeedMedSp.setSelection(0);
        // 每週帶回物品
        if (mBringBackView.getVisibility() == View.VISIBLE) {
            // The other view is hidden here directly, because with type 0 setBringBackMultiOption
            // does not change its visibility.
            mBringBackOtherView.setVisibility(View.GONE);
            mBringBackOtherEt.getText().clear();
            setBringBackMultiOption(0, null);
        }
        // 需補充物品
        if (mSupItemView.getVisibility() == View.VISIBLE) {
            // The other view is hidden directly before the supplement picker is reset.
            mSupItemOtherView.setVisibility(View.GONE);
            mSupItemOtherEt.getText().clear();
            setSupItemMultiOption(0, null);
        }
        // 母乳存量
        if (mMilkStockView.getVisibility() == View.VISIBLE) {
            mMilkStockEt.getText().clear();
            mMilkStockSp.setSelection(0);
        }
        // 園所供餐
        if (mKissMealView.getVisibility() == View.VISIBLE) {
            // 早上點心
            boolean isHide = !mContactBookConfig.col_key.get("school_meal_morning_snack").isHide;
            mKissMealMorView.setVisibility(isHide ? View.VISIBLE : View.GONE);
            mKissMealMorTimeTv.setText("");
            mKissMealMorOtherView.setVisibility(View.GONE);
            mKissMealMorOtherEt.getText().clear();
            mKissMealMorQtyEt.getText().clear();
            // 午餐
            isHide = !mContactBookConfig.col_key.get("school_meal_lunch").isHide;
            mKissMealLunView.setVisibility(isHide ? View.VISIBLE : View.GONE);
            mKissMealLunTimeTv.setText("");
            mKissMealLunOtherView.setVisibility(View.GONE);
            mKissMealLunOtherEt.getText().clear();
            mKissMealLunQtyEt.getText().clear();
            // 下午點心
            isHide = !mContactBookConfig.col_key.get("school_meal_afternoon_snack").isHide;
            mKissMealAftView.setVisibility(isHide ? View.VISIBLE : View.GONE);
            mKissMealAftTimeTv.setText("");
            mKissMealAftOtherView.setVisibility(View.GONE);
            mKissMealAftOtherEt.getText().clear();
            mKissMealAftQtyEt.getText().clear();
            // These run after the quantity and other fields are cleared, so each meal's
            // multi-choice text goes back to its first-option default while its other field stays
            // hidden.
            setKissMealMultiOption(0, mKissMealMorMulTv, mKissMealMorOtherView, mKissMealMorOtherEt, null);
            setKissMealMultiOption(0, mKissMealLunMulTv, mKissMealLunOtherView, mKissMealLunOtherEt, null);
            setKissMealMultiOption(0, mKissMealAftMulTv, mKissMealAftOtherView, mKissMealAftOtherEt, null);
        }
        // 屁股尿便狀況
        if (mKissButtockView.getVisibility() == View.VISIBLE) {
            mKissButtockSp.setSelection(0);
            mKissButtockTimeTv.setText("");
            mKissButtockSymSp.setSelection(0);
            mKissButtockSymOtherEt.getText().clear();
            mKissButtockHandleEt.getText().clear();
        }
        // 沖澡狀況
        if (mKissShowerView.getVisibility() == View.VISIBLE) {
            mKissShowerSp.setSelection(0);
            mKissShowerTimeTv.setText("");
        }
        // 今日活動狀況1
        if (mTodayActivitiesView1.getVisibility() == View.VISIBLE) {
            mTodayActivitiesSp1.setSelection(0);
            // The second-level text is reset before setTodayActMultiOption1 is called. That call
            // is given the spinner's first item, which is the selection just made.
            mTodayActivitiesLv2MulTv1.setText("觸覺整合能力");
            mTodayActOtherView1.setVisibility(View.GONE);
            mTodayActOtherEt1.setText("");
            // getSelectedItem returns null when the spinner adapter is empty, so this call needs
            // at least one activity entry.
            setTodayActMultiOption1(0, mTodayActivitiesSp1.getSelectedItem().toString(), null);
        }
        // 今日活動狀況2
        if (mTodayActivitiesView2.getVisibility() == View.VISIBLE) {
            // This resets activity slot 2 in the same way as slot 1.
            mTodayActivitiesSp2.setSelection(0);
            mTodayActivitiesLv2MulTv2.setText("觸覺整合能力");
            mTodayActOtherView2.setVisibility(View.GONE);
            mTodayActOtherEt2.setText("");
            setTodayActMultiOption2(0, mTodayActivitiesSp2.getSelectedItem().toString(), null);
        }
        // 今日活動狀況3
        if (mTodayActivitiesView3.getVisibility() == View.VISIBLE) {
            // This resets activity slot 3 in the same way as slot 1.
            mTodayActivitiesSp3.setSelection(0);
            mTodayActivitiesLv2MulTv3.setText("觸覺整合能力");
            mTodayActOtherView3.setVisibility(View.GONE);
            mTodayActOtherEt3.setText("");
            setTodayActMultiOption3(0, mTodayActivitiesSp3.getSelectedItem().toString(), null);
        }
        // 整體表現狀況1
        if (mOverallPerformView1.getVisibility() == View.VISIBLE)
            mOverallPerformSp1.setSelection(0);
        // 整體表現狀況2
        if (mOverallPerformView2.getVisibility() == View.VISIBLE)
            mOverallPerformSp2.setSelection(0);
        // 整體表現狀況3
        if (mOverallPerformView3.getVisibility() == View.VISIBLE)
            mOverallPerformSp3.setSelection(0);
        // 學習歷程描述
        if (mActivityDescView.getVisibility() == View.VISIBLE) {
            // The description field has no member reference, so it is looked up by id each time
            // this section is reset.
            EditText et = findViewById(R.id.ebaby_learn_status_activity_description_et);
            et.getText().clear();
        }
        // 學習表現狀況1
        if (mParticipateView1.getVisibility() == View.VISIBLE) {
            mParticipateSp1.setSelection(0);
            mParticipateOtherEt1.getText().clear();
        }
        // 學習表現狀況2
        if (mParticipateView2.getVisibility() == View.VISIBLE) {
            mParticipateSp2.setSelection(0);
            mParticipateOtherEt2.getText().clear();
        }
        // 學習表現狀況3
        if (mParticipateView3.getVisibility() == View.VISIBLE) {
            mParticipateSp3.setSelection(0);
            mParticipateOtherEt3.getText().clear();
        }
        // 明日活動
        if (mActivityPlanView.getVisibility() == View.VISIBLE) {
            // Both conditional inputs are hidden and emptied before setActPlanMultiOption restores
            // the default plan choice.
            mActivityToiletView.setVisibility(View.GONE);
            mActivityOtherView.setVisibility(View.GONE);
            mActivityToiletEt.getText().clear();
            mActivityOtherEt.getText().clear();
            setActPlanMultiOption(0, null);
        }
        // 今日提醒留意
        if (mPostedTodayView.getVisibility() == View.VISIBLE) {
            // The other input is hidden and emptied before the default 今日提醒留意 choice is restored.
            mPostedTodayOtherView.setVisibility(View.GONE);
            mPostedTodayOtherEt.getText().clear();
            setPostedTodayMultiOption(0, null);
        }
        // This is called only after every visible section holds its default value, so it sees the
        // reset state.
        postBabyContactBookDetail(true, false);
    }


    /**
     * timeTv is final so the anonymous listener can capture it. Every tap opens the time picker
     * for this same view.
     */
    private void setTimeTextViewOnClick(final TextView timeTv) {
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(timeTv);
            }
        });
    }

    /**
     * Builds the 不適症狀 text and its 紅斑疹 and 皮膚過敏 sub-choices, and attaches their dialogs. With type
     * 0 each choice is set to its first option. With any other type, unWell, erythema and
     * allergies are read as comma-joined text and must not be null. Each call makes new selection
     * arrays and new click listeners, so ticks from an earlier call are dropped.
     */
    private void setUnWellMultiOption(int type, String unWell, String erythema, String allergies) {
        // 不適症狀
        final String[] options = mContactBookConfig.getUnWellOptions();
        // This array is indexed alongside options. The fixed indices used below (1, 5, 6, 7, 8, 9)
        // require getUnWellOptions to return at least ten entries, or an
        // ArrayIndexOutOfBoundsException is thrown.
        final boolean[] selectionList = new boolean[options.length];
        // 红斑疹多选项目
        final String[] eryOptions = mContactBookConfig.getUnWellPartOptions();
        final boolean[] erySelectionList = new boolean[eryOptions.length];
        // 皮肤过敏多选项目
        final String[] allOptions = mContactBookConfig.getUnWellPartOptions();
        final boolean[] allSelectionList = new boolean[allOptions.length];
        if (type == 0) {
            mUnWellMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            mUnWellMulTv.setText(unWell);
            for (int i = 0; i < options.length; i++) {
                // This is a substring match, not a split on commas. An option whose text appears
                // inside another selected option's text is also ticked.
                if (unWell.contains(options[i]))
                    selectionList[i] = true;
            }
        }
        // 根據不適症狀多選項目顯示是否要輸入文字
        mUnWellVomitingView.setVisibility(selectionList[1] ? View.VISIBLE : View.GONE);
        mUnWellDiarrhoeaView.setVisibility(selectionList[5] ? View.VISIBLE : View.GONE);
        mUnWellErythemaView.setVisibility(selectionList[6] ? View.VISIBLE : View.GONE);
        mUnWellAllergiesView.setVisibility(selectionList[7] ? View.VISIBLE : View.GONE);
        mUnWellFeverView.setVisibility(selectionList[8] ? View.VISIBLE : View.GONE);
        mUnWellOtherView.setVisibility(selectionList[9] ? View.VISIBLE : View.GONE);
        mUnWellMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog opens, so it does not stay over the
                // option list.
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("不適症狀")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ticked options are joined with commas in option order. For
                                // example, ticks at 0 and 2 give "options[0],options[2]". If
                                // nothing is ticked the text becomes empty.
                                String msg = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += options[i];
                                        else
                                            msg += "," + options[i];
                                    }
                                }
                                mUnWellMulTv.setText(msg);
                                // 多選項目顯示是否要輸入文字
                                mUnWellVomitingView.setVisibility(selectionList[1] ? View.VISIBLE : View.GONE);
                                // Unticking a symptom also clears its input, so text from a hidden
                                // field is not kept in the form.
                                if (!selectionList[1])
                                    mUnWellVomitingEt.getText().clear();
                                mUnWellDiarrhoeaView.setVisibility(selectionList[5] ? View.VISIBLE : View.GONE);
                                if (!selectionList[5])
                                    mUnWellDiarrhoeaEt.getText().clear();
                                mUnWellErythemaView.setVisibility(selectionList[6] ? View.VISIBLE : View.GONE);
                                // When 紅斑疹 is unticked, its sub-choice goes back to the first
                                // option only. This matches what type 0 sets up below.
                                if (!selectionList[6]) {
                                    mUnWellErythemaMulTv.setText(eryOptions[0]);
                                    for (int i = 0; i < erySelectionList.length; i++)
                                        erySelectionList[i] = i == 0;
                                }
                                mUnWellAllergiesView.setVisibility(selectionList[7] ? View.VISIBLE : View.GONE);
                                // This applies the same reset rule to the 皮膚過敏 sub-choice when
                                // index 7 is unticked.
                                if (!selectionList[7]) {
                                    mUnWellAllergiesMulTv.setText(allOptions[0]);
                                    for (int i = 0; i < allSelectionList.length; i++)
                                        allSelectionList[i] = i == 0;
                                }
                                mUnWellFeverView.setVisibility(selectionList[8] ? View.VISIBLE : View.GONE);
                                if (!selectionList[8])
                                    mUnWellFeverEt.getText().clear();
                                mUnWellOtherView.setVisibility(selectionList[9] ? View.VISIBLE : View.GONE);
                                if (!selectionList[9])
                                    mUnWellOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
        // 紅斑疹
        if (type == 0) {
            mUnWellErythemaMulTv.setText(eryOptions[0]);
            erySelectionList[0] = true;
        } else {
            mUnWellErythemaMulTv.setText(erythema);
            for (int i = 0; i < eryOptions.length; i++) {
                // This uses the same substring matching as the main list, against the erythema
                // text.
                if (erythema.contains(eryOptions[i]))
                    erySelectionList[i] = true;
            }
        }
        // Choices made here update only this picker's text. They do not affect the visibility of
        // any view.
        mUnWellErythemaMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("紅斑疹")
                        .setMultiChoiceItems(eryOptions, erySelectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                erySelectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = "";
                                for (int i = 0; i < erySelectionList.length; i++) {
                                    if (erySelectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += eryOptions[i];
                                        else
                                            msg += "," + eryOptions[i];
                                    }
                                }
                                mUnWellErythemaMulTv.setText(msg);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
        // 皮肤过敏
        if (type == 0) {
            mUnWellAllergiesMulTv.setText(allOptions[0]);
            allSelectionList[0] = true;
        } else {
            mUnWellAllergiesMulTv.setText(allergies);
            for (int i = 0; i < allOptions.length; i++) {
                if (allergies.contains(allOptions[i]))
                    allSelectionList[i] = true;
            }
        }
        mUnWellAllergiesMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("皮膚過敏")
                        .setMultiChoiceItems(allOptions, allSelectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                allSelectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = "";
                                for (int i = 0; i < allSelectionList.length; i++) {
                                    if (allSelectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += allOptions[i];
                                        else
                                            msg += "," + allOptions[i];
                                    }
                                }
                                mUnWellAllergiesMulTv.setText(msg);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
    }

    /**
     * Builds the 每週帶回物品 picker. Type 0 selects only the first option and sets the text. Any other
     * type ticks every option whose text appears in data, which must not be null, and leaves the
     * text unchanged.
     */
    private void setBringBackMultiOption(int type, String data) {
        // 每週帶回物品
        final String[] options = mContactBookConfig.getKissBringItemOptions();
        final boolean[] selectionList = new boolean[options.length];
        if (type == 0) {
            mBringBackMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int i = 0; i < options.length; i++) {
                if (data.contains(options[i]))
                    selectionList[i] = true;
            }
        }
        mBringBackMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("每周帶回物品")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ticked options are joined with commas in option order, the same
                                // as the other pickers.
                                String msg = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += options[i];
                                        else
                                            msg += "," + options[i];
                                    }
                                }
                                mBringBackMulTv.setText(msg);
                                // 多選項目顯示是否要輸入文字
                                mBringBackOtherView.setVisibility(selectionList[4] ? View.VISIBLE : View.GONE);
                                if (!selectionList[4])
                                    mBringBackOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
    }

}
