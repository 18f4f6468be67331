package com.nordemex.mobile.isai.appbabyschool.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact book detail editing activity. Gathers the school status and learning
 * status entries from the views and saves or uploads them.
 */
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

	/******** 孩子信息start ********/
	private EBabyContactBookStudent mStudent;
	/******** 孩子信息End ********/

	/******** 在校情况start ********/
	// 在校温度
	private LinearLayout mSchoolTempView;
	private LinearLayout mSchoolTempList;

	// 饮食/饮用view
	private LinearLayout mEatFoodView;
	private LinearLayout mEatFoodList;

	// 大便view
	private LinearLayout mDefecationView;
	private LinearLayout mDefecationList;

	// 换尿布view
	private LinearLayout mDiaperView;
	private LinearLayout mDiaperList;

	// 排泄view
	private LinearLayout mExcretionView;
	private LinearLayout mExcretionList;

	// 睡眠view
	private LinearLayout mSleepView;
	private LinearLayout mSleepList;

	// 情绪view
	private LinearLayout mMoodStatusView;

	private EditText mMoodStatusOtherEt;
	private EditText mMoodStatusReasonEt;
	private EditText mMoodStatusHandleEt;

	// 身体view
	private LinearLayout mBodyStatusView;

	private EditText mBodyStatusOtherEt;

	// 当天不适view
	private LinearLayout mUnWellView;

	private EditText mUnWellVomitingEt;
	private EditText mUnWellDiarrhoeaEt;
	private TextView mUnWellErythemaMulTv;
	private TextView mUnWellAllergiesMulTv;
	private EditText mUnWellFeverEt;
	private EditText mUnWellOtherEt;

	// 受伤情况view
	private LinearLayout mHurtView;
	private LinearLayout mHurtList;

	// 意外处理view
	private LinearLayout mAccHandlingView;

	private EditText mAccHandlingEt;

	// 当天服药view
	private LinearLayout mFeedMedView;

	private Spinner mFeedMedSp;

	// 每周带回物品view
	private LinearLayout mBringBackView;

	private TextView mBringBackMulTv;
	private EditText mBringBackOtherEt;

	// 补充物品view
	private LinearLayout mSupItemView;

	private TextView mSupItemMulTv;
	private EditText mSupItemOtherEt;

	// 母乳库存view
	private LinearLayout mMilkStockView;

	private EditText mMilkStockEt;
	private Spinner mMilkStockSp;

	// 饮用view
	private LinearLayout mKissDrinkView;
	private LinearLayout mKissDrinkList;

	// 三餐两点view
	private LinearLayout mKissMealView;

	private TextView mKissMealMorTimeTv;
	private TextView mKissMealMorMulTv;
	private EditText mKissMealMorOtherEt;
	private EditText mKissMealMorQtyEt;

	private TextView mKissMealLunTimeTv;
	private TextView mKissMealLunMulTv;
	private EditText mKissMealLunOtherEt;
	private EditText mKissMealLunQtyEt;

	private TextView mKissMealAftTimeTv;
	private TextView mKissMealAftMulTv;
	private EditText mKissMealAftOtherEt;
	private EditText mKissMealAftQtyEt;

	// 屁股view
	private LinearLayout mKissButtockView;

	private Spinner	mKissButtockSp;
	private TextView mKissButtockTimeTv;
	private Spinner	mKissButtockSymSp;
	private EditText mKissButtockSymOtherEt;
	private EditText mKissButtockHandleEt;

	// 洗澡view
	private LinearLayout mKissShowerView;

	private Spinner	mKissShowerSp;
	private TextView mKissShowerTimeTv;
	/******** 在校情况End ********/

	/******** 在校学习情况start ********/
	// 当天活动内容1
	private LinearLayout mTodayActivitiesView1;

	private Spinner	mTodayActivitiesSp1;
	private TextView mTodayActivitiesLv2MulTv1;
	private EditText mTodayActOtherEt1;

	// 当天活动内容2
	private LinearLayout mTodayActivitiesView2;

	private Spinner	mTodayActivitiesSp2;
	private TextView mTodayActivitiesLv2MulTv2;
	private EditText mTodayActOtherEt2;

	// 当天活动内容3
	private LinearLayout mTodayActivitiesView3;

	private Spinner	mTodayActivitiesSp3;
	private TextView mTodayActivitiesLv2MulTv3;
	private EditText mTodayActOtherEt3;

	// 整体表现1
	private LinearLayout mOverallPerformView1;
	private Spinner	mOverallPerformSp1;

	// 整体表现2
	private LinearLayout mOverallPerformView2;
	private Spinner	mOverallPerformSp2;

	// 整体表现3
	private LinearLayout mOverallPerformView3;
	private Spinner	mOverallPerformSp3;

	// 活动描述view
	private LinearLayout mActivityDescView;

	// 参与view1
	private LinearLayout mParticipateView1;

	private Spinner	mParticipateSp1;

	private EditText mParticipateOtherEt1;

	// 参与其他view2
	private LinearLayout mParticipateView2;

	private Spinner	mParticipateSp2;

	private EditText mParticipateOtherEt2;

	// 参与其他view3
	private LinearLayout mParticipateView3;

	private Spinner	mParticipateSp3;

	private EditText mParticipateOtherEt3;

	// 活动策划view
	private LinearLayout mActivityPlanView;

	private TextView mActivityPlanMulTv;
	private EditText mActivityToiletEt;
	private EditText mActivityOtherEt;

	// 今日已发view
	private LinearLayout mPostedTodayView;

	private TextView mPostedTodayMulTv;
	private EditText mPostedTodayOtherEt;
	/******** 在校学习情况End ********/

	private EditText mTeacherNoteEt;

	private boolean mIsUploadFile;
	private UploadFile mUploadFile;

	// =========================================初始化数据区=============================================================================================
    private String mDefaultSchoolData;
    private String mDefaultLearnData;
    private String mDefaultTeacherNote;

    /**
     * Collects the visible entries. With isInitDefault the result is kept as the
     * unchanged state; otherwise it is stored in the student and sent on.
     */
    private void postBabyContactBookDetail(boolean isInitDefault, boolean fromHeaderRightBtn) {
        HashMap<String, Object> schoolStatusMap = new HashMap<>();
        HashMap<String, Object> studyStatusMap = new HashMap<>();

        // Only visible sections are serialized. A hidden section adds no key at all, rather than
        // an empty list. Toggling a section's visibility therefore changes the JSON and counts as
        // an edit against the default snapshot.
        if (mSchoolTempView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> schoolTempList = new ArrayList<>();
            List<Map<String, String>> modeList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> temperature;
            Map<String, String> mode;
            // Each child of the list container is one repeated row. Row i contributes entry i to
            // both lists, so index i in school_temperature and index i in school_temperature_mode
            // describe the same row. With no children, both keys are still written, as empty
            // lists.
            for (int i = 0, m = mSchoolTempList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mSchoolTempList.getChildAt(i);
                temperature = new HashMap<>();
                mode = new HashMap<>();
                // Entry maps use string positions "1", "2" and so on as keys instead of field
                // names. The meaning of each position is fixed only by the order in which the
                // views are read here, so reordering these puts changes the saved data.
                temperature.put("1", ((TextView) childViewGroup.findViewById(R.id.school_temp_time_tv)).getText().toString());
                temperature.put("2", ((EditText) childViewGroup.findViewById(R.id.school_temp_et)).getText().toString());
                schoolTempList.add(temperature);
                // getSelectedItem() is only non-null when the spinner has an adapter with at least
                // one item. Every spinner read in this method depends on that.
                mode.put("1", ((Spinner) childViewGroup.findViewById(R.id.school_temp_mode_sp)).getSelectedItem().toString());
                modeList.add(mode);
            }
            schoolStatusMap.put("school_temperature", schoolTempList);
            schoolStatusMap.put("school_temperature_mode", modeList);
        }

        if (mEatFoodView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> motherMilkList = new ArrayList<>();
            List<Map<String, String>> milkList = new ArrayList<>();
            List<Map<String, String>> snackList = new ArrayList<>();
            List<Map<String, String>> lunchList = new ArrayList<>();
            List<Map<String, String>> fruitList = new ArrayList<>();
            List<Map<String, String>> otherList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> motherMilk;
            Map<String, String> milk;
            Map<String, String> snack;
            Map<String, String> lunch;
            Map<String, String> fruit;
            Map<String, String> other;
            // One row feeds six parallel lists. Entry i of each school_drink_* list comes from the
            // same row i, so rows must be added to all six lists together.
            for (int i = 0, m = mEatFoodList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mEatFoodList.getChildAt(i);
                motherMilk = new HashMap<>();
                motherMilk.put("1", ((TextView) childViewGroup.findViewById(R.id.mother_milk_time_tv)).getText().toString());
                motherMilk.put("2", ((EditText) childViewGroup.findViewById(R.id.mother_milk_cc_et)).getText().toString());
                milk = new HashMap<>();
                milk.put("1", ((TextView) childViewGroup.findViewById(R.id.milk_time_tv)).getText().toString());
                milk.put("2", ((EditText) childViewGroup.findViewById(R.id.milk_cc_et)).getText().toString());
                snack = new HashMap<>();
                snack.put("1", ((TextView) childViewGroup.findViewById(R.id.snack_morning_time_tv)).getText().toString());
                snack.put("2", ((EditText) childViewGroup.findViewById(R.id.snack_morning_remark_et)).getText().toString());
                // Positions 1 and 2 hold the morning time and remark, and positions 3 and 4 hold
                // the afternoon time and remark, all in one snack entry per row.
                snack.put("3", ((TextView) childViewGroup.findViewById(R.id.snack_afternoon_time_tv)).getText().toString());
                snack.put("4", ((TextView) childViewGroup.findViewById(R.id.snack_afternoon_remark_et)).getText().toString());
                lunch = new HashMap<>();
                lunch.put("1", ((TextView) childViewGroup.findViewById(R.id.lunch_time_tv)).getText().toString());
                lunch.put("2", ((EditText) childViewGroup.findViewById(R.id.lunch_remark_et)).getText().toString());
                fruit = new HashMap<>();
                // The fruit entry carries only two times: morning at "1" and afternoon at "2".
                fruit.put("1", ((TextView) childViewGroup.findViewById(R.id.fruit_morning_time_tv)).getText().toString());
                fruit.put("2", ((TextView) childViewGroup.findViewById(R.id.fruit_afternoon_time_tv)).getText().toString());
                other = new HashMap<>();
                other.put("1", ((EditText) childViewGroup.findViewById(R.id.eat_food_other_remark_et)).getText().toString());
                motherMilkList.add(motherMilk);
                milkList.add(milk);
                snackList.add(snack);
                lunchList.add(lunch);
                fruitList.add(fruit);
                otherList.add(other);
            }
            schoolStatusMap.put("school_drink_mothers_milk", motherMilkList);
            schoolStatusMap.put("school_drink_milk_powder", milkList);
            schoolStatusMap.put("school_drink_snack", snackList);
            schoolStatusMap.put("school_drink_lunch", lunchList);
            schoolStatusMap.put("school_drink_fruit", fruitList);
            schoolStatusMap.put("school_drink_other", otherList);
        }

        if (mDefecationView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> defecationTimeList = new ArrayList<>();
            List<Map<String, String>> defecationStatusList = new ArrayList<>();
            List<Map<String, String>> defecationColorList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> defecationTime;
            Map<String, String> defecationStatus;
            Map<String, String> defecationColor;
            // Each row yields three entries at the same index: time, status (spinner value plus
            // remark) and color (spinner value plus remark).
            for (int i = 0, m = mDefecationList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mDefecationList.getChildAt(i);
                defecationTime = new HashMap<>();
                defecationTime.put("1", ((TextView) childViewGroup.findViewById(R.id.defecation_time_tv)).getText().toString());
                defecationTimeList.add(defecationTime);
                defecationStatus = new HashMap<>();
                defecationStatus.put("1", ((Spinner) childViewGroup.findViewById(R.id.defecation_status_sp)).getSelectedItem().toString());
                defecationStatus.put("2", ((EditText) childViewGroup.findViewById(R.id.defecation_status_remark_et)).getText().toString());
                defecationStatusList.add(defecationStatus);
                defecationColor = new HashMap<>();
                defecationColor.put("1", ((Spinner) childViewGroup.findViewById(R.id.defecation_color_sp)).getSelectedItem().toString());
                defecationColor.put("2", ((EditText) childViewGroup.findViewById(R.id.defecation_color_remark_et)).getText().toString());
                defecationColorList.add(defecationColor);
            }
            schoolStatusMap.put("school_defecation_time", defecationTimeList);
            schoolStatusMap.put("school_defecation_status", defecationStatusList);
            schoolStatusMap.put("school_defecation_color", defecationColorList);
        }

        if (mDiaperView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> changeDiaperList = new ArrayList<>();
            List<Map<String, String>> changeDiaperConditionList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> changeDiaper;
            Map<String, String> changeDiaperCondition;
            String kindStr;
            // Each row adds one time entry and one condition entry with ten positions. Position 1
            // is the time, position 2 the chosen kinds, and positions 3 to 10 the conditional
            // stool and urine details.
            for (int i = 0, m = mDiaperList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mDiaperList.getChildAt(i);
                changeDiaper = new HashMap<>();
                changeDiaper.put("1", ((TextView) childViewGroup.findViewById(R.id.change_diaper_time_tv)).getText().toString());
                changeDiaperList.add(changeDiaper);
                changeDiaperCondition = new HashMap<>();
                // kindStr is read once per row and reused in every condition below, so all eight
                // dependent fields agree on the same snapshot of the selection.
                kindStr = ((TextView) childViewGroup.findViewById(R.id.kiss_diaper_kind_multi_tv)).getText().toString();
                changeDiaperCondition.put("1", ((TextView) childViewGroup.findViewById(R.id.kiss_diaper_time_tv)).getText().toString());
                changeDiaperCondition.put("2", kindStr);
                // The stool fields (3 to 6) are read only when the multi-choice text contains
                // "大便", and the urine fields (7 to 10) only when it contains "小便". Otherwise each
                // of these keys is stored as an empty string. The keys stay present either way, so
                // the payload shape does not depend on the choice. A text holding both words fills
                // all ten keys.
                changeDiaperCondition.put("3", kindStr.contains("大便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_poo_status_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("4", kindStr.contains("大便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_poo_status_other_et)).getText().toString() : "");
                changeDiaperCondition.put("5", kindStr.contains("大便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_poo_color_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("6", kindStr.contains("大便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_poo_color_other_et)).getText().toString() : "");
                changeDiaperCondition.put("7", kindStr.contains("小便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_pee_status_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("8", kindStr.contains("小便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_pee_status_other_et)).getText().toString() : "");
                changeDiaperCondition.put("9", kindStr.contains("小便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_pee_color_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("10", kindStr.contains("小便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_pee_color_other_et)).getText().toString() : "");
                changeDiaperConditionList.add(changeDiaperCondition);
            }
            schoolStatusMap.put("school_change_diapers_time", changeDiaperList);
            schoolStatusMap.put("school_change_diapers_condition", changeDiaperConditionList);
        }

        if (mExcretionView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> changeDiaperList = new ArrayList<>();
            List<Map<String, String>> buttocksList = new ArrayList<>();
            List<Map<String, String>> showerList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> changeDiaper;
            Map<String, String> buttocks;
            Map<String, String> shower;
            // The change-diaper entry here combines the pee time, the poo time, the status spinner
            // plus remark, and the color spinner plus remark, in positions 1 to 6. Buttocks and
            // shower entries from the same row share its index.
            for (int i = 0, m = mExcretionList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mExcretionList.getChildAt(i);
                changeDiaper = new HashMap<>();
                changeDiaper.put("1", ((TextView) childViewGroup.findViewById(R.id.excretion_pee_time_tv)).getText().toString());
                changeDiaper.put("2", ((TextView) childViewGroup.findViewById(R.id.excretion_poo_time_tv)).getText().toString());
                changeDiaper.put("3", ((Spinner) childViewGroup.findViewById(R.id.poo_status_sp)).getSelectedItem().toString());
                changeDiaper.put("4", ((EditText) childViewGroup.findViewById(R.id.poo_status_remark_et)).getText().toString());
                changeDiaper.put("5", ((Spinner) childViewGroup.findViewById(R.id.poo_color_sp)).getSelectedItem().toString());
                changeDiaper.put("6", ((EditText) childViewGroup.findViewById(R.id.poo_color_remark_et)).getText().toString());
                changeDiaperList.add(changeDiaper);
                buttocks = new HashMap<>();
                buttocks.put("1", ((Spinner) childViewGroup.findViewById(R.id.red_buttock_status_sp)).getSelectedItem().toString());
                buttocks.put("2", ((TextView) childViewGroup.findViewById(R.id.red_buttock_time_tv)).getText().toString());
                buttocks.put("3", ((Spinner) childViewGroup.findViewById(R.id.red_buttocks_symptom_sp)).getSelectedItem().toString());
                buttocks.put("4", ((EditText) childViewGroup.findViewById(R.id.red_buttocks_symptom_remark_et)).getText().toString());
                buttocks.put("5", ((EditText) childViewGroup.findViewById(R.id.red_buttocks_symptom_handle_et)).getText().toString());
                buttocksList.add(buttocks);
                shower = new HashMap<>();
                shower.put("1", ((Spinner) childViewGroup.findViewById(R.id.shower_status_sp)).getSelectedItem().toString());
                shower.put("2", ((TextView) childViewGroup.findViewById(R.id.shower_time_tv)).getText().toString());
                showerList.add(shower);
            }
            schoolStatusMap.put("school_excreted_change_diapers", changeDiaperList);
            schoolStatusMap.put("school_excreted_buttocks", buttocksList);
            schoolStatusMap.put("school_excreted_shower", showerList);
        }

        if (mSleepView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> sleepList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> sleep;
            // Each sleep row stores a start time at "1" and an end time at "2", both as displayed
            // text. No ordering between the two times is checked.
            for (int i = 0, m = mSleepList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mSleepList.getChildAt(i);
                sleep = new HashMap<>();
                sleep.put("1", ((TextView) childViewGroup.findViewById(R.id.sleep_start_time_tv)).getText().toString());
                sleep.put("2", ((TextView) childViewGroup.findViewById(R.id.sleep_end_time_tv)).getText().toString());
                sleepList.add(sleep);
            }
            schoolStatusMap.put("school_sleep", sleepList);
        }

		// Single-instance sections still wrap their one map in a list. This keeps the same
		// list-of-maps shape as the repeated sections.
		if (mMoodStatusView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> moodStatusList = new ArrayList<>();
			List<Map<String, String>> reasonList = new ArrayList<>();
			List<Map<String, String>> handleList = new ArrayList<>();
			Map<String, String> moodStatus = new HashMap<>();
			// This spinner is looked up by id on the activity rather than through a field, so it
			// must exist in the content view whenever this section is visible.
			moodStatus.put("1", ((Spinner) findViewById(R.id.ebaby_school_status_mood_status_sp))
					.getSelectedItem().toString());
			moodStatus.put("2", mMoodStatusOtherEt.getText().toString());
			moodStatusList.add(moodStatus);
			schoolStatusMap.put("school_mood_status", moodStatusList);
			Map<String, String> reason = new HashMap<>();
			reason.put("1", mMoodStatusReasonEt.getText().toString());
			reasonList.add(reason);
			schoolStatusMap.put("school_mood_reason", reasonList);
			Map<String, String> handle = new HashMap<>();
			handle.put("1", mMoodStatusHandleEt.getText().toString());
			handleList.add(handle);
			schoolStatusMap.put("school_mood_handle", handleList);
		}
		if (mBodyStatusView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> bodyStatusList = new ArrayList<>();
			Map<String, String> bodyStatus = new HashMap<>();
			bodyStatus.put("1", ((Spinner) findViewById(R.id.ebaby_school_status_body_status_sp))
					.getSelectedItem().toString());
			bodyStatus.put("2", mBodyStatusOtherEt.getText().toString());
			bodyStatusList.add(bodyStatus);
			schoolStatusMap.put("school_body_status", bodyStatusList);
		}
		// One entry with seven positions: the multi-choice summary at "1", then vomiting,
		// diarrhoea, erythema, allergies, fever and other, in that order.
		if (mUnWellView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> unwellDetailList = new ArrayList<>();
			Map<String, String> unwellDetailStatus = new HashMap<>();
			unwellDetailStatus.put("1", ((TextView) findViewById(R.id.ebaby_learn_status_un_well_multi_tv)).getText().toString());
			unwellDetailStatus.put("2", mUnWellVomitingEt.getText().toString());
			unwellDetailStatus.put("3", mUnWellDiarrhoeaEt.getText().toString());
			unwellDetailStatus.put("4", mUnWellErythemaMulTv.getText().toString());
			unwellDetailStatus.put("5", mUnWellAllergiesMulTv.getText().toString());
			unwellDetailStatus.put("6", mUnWellFeverEt.getText().toString());
			unwellDetailStatus.put("7", mUnWellOtherEt.getText().toString());
			unwellDetailList.add(unwellDetailStatus);
			schoolStatusMap.put("school_unwell_status", unwellDetailList);
		}
		if (mHurtView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> hurtPartList = new ArrayList<>();
			List<Map<String, String>> hurtStatusList = new ArrayList<>();
			List<Map<String, String>> hurtReasonList = new ArrayList<>();
			List <Map<String, String>> hurtHandleList = new ArrayList<>();
			ViewGroup childViewGroup;
			Map<String, String> hurtpart;
			Map<String, String> hurtStatus;
			Map<String, String> hurtReason;
			Map<String, String> hurtHandle;
			// Each injury row adds one entry at the same index to four lists: part, status
			// (choices plus remark), reason, and handling (choices plus remark).
			for (int i = 0, m = mHurtList.getChildCount(); i < m; ++i) {
				childViewGroup = (ViewGroup) mHurtList.getChildAt(i);
				hurtpart = new HashMap<>();
				hurtpart.put("1", ((EditText) childViewGroup.findViewById(R.id.hurt_part_et)).getText().toString());
				hurtPartList.add(hurtpart);
				hurtStatus = new HashMap<>();
				hurtStatus.put("1", ((TextView) childViewGroup.findViewById(R.id.hurt_symptom_multi_tv)).getText().toString());
				hurtStatus.put("2", ((EditText) childViewGroup.findViewById(R.id.hurt_symptom_remark_et)).getText().toString());
				hurtStatusList.add(hurtStatus);
				hurtReason = new HashMap<>();
				hurtReason.put("1", ((EditText) childViewGroup.findViewById(R.id.hurt_reason_et)).getText().toString());
				hurtReasonList.add(hurtReason);
				hurtHandle = new HashMap<>();
				hurtHandle.put("1", ((TextView) childViewGroup.findViewById(R.id.hurt_symptom_handle_multi_tv)).getText().toString());
				hurtHandle.put("2", ((EditText) childViewGroup.findViewById(R.id.hurt_symptom_handle_remark_et)).getText().toString());
				hurtHandleList.add(hurtHandle);
			}
			schoolStatusMap.put("school_hurt_part", hurtPartList);
			schoolStatusMap.put("school_hurt_status", hurtStatusList);
			schoolStatusMap.put("school_hurt_reason", hurtReasonList);
			schoolStatusMap.put("school_hurt_handle", hurtHandleList);
		}
		if (mAccHandlingView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> accHandlingList = new ArrayList<>();
			Map<String, String> accHandling = new HashMap<>();
			accHandling.put("1", mAccHandlingEt.getText().toString());
			accHandlingList.add(accHandling);
			schoolStatusMap.put("school_accident_handling", accHandlingList);
		}
		if (mFeedMedView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> feedMedicineList = new ArrayList<>();
			Map<String, String> feedMedicine = new HashMap<>();
			feedMedicine.put("1", mFeedMedSp.getSelectedItem().toString());
			feedMedicineList.add(feedMedicine);
			schoolStatusMap.put("school_feed_medicine", feedMedicineList);
		}
		if (mBringBackView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolBringBackItemsEveryWeekList = new ArrayList<>();
			Map<String, String> schoolBringBackItemsEveryWeek = new HashMap<>();
			schoolBringBackItemsEveryWeek.put("1", mBringBackMulTv.getText().toString());
			schoolBringBackItemsEveryWeek.put("2", mBringBackOtherEt.getText().toString());
			schoolBringBackItemsEveryWeekList.add(schoolBringBackItemsEveryWeek);
			schoolStatusMap.put("school_bring_back_items_every_week", schoolBringBackItemsEveryWeekList);
		}
		if (mSupItemView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolSupplementList = new ArrayList<>();
			Map<String, String> schoolSupplement = new HashMap<>();
			schoolSupplement.put("1", mSupItemMulTv.getText().toString());
			schoolSupplement.put("2", mSupItemOtherEt.getText().toString());
			schoolSupplementList.add(schoolSupplement);
			schoolStatusMap.put("school_supplement_articles", schoolSupplementList);
		}
		if (mMilkStockView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolMilkStockList = new ArrayList<>();
			Map<String, String> schoolMilkStock = new HashMap<>();
			schoolMilkStock.put("1", mMilkStockEt.getText().toString());
			schoolMilkStock.put("2", mMilkStockSp.getSelectedItem().toString());
			schoolMilkStockList.add(schoolMilkStock);
			schoolStatusMap.put("school_breast_milk_stock", schoolMilkStockList);
		}
		// The drink rows reuse the mother_milk and milk view ids from the eat-food rows. Here,
		// though, they are stored under school_drinking_mothers and school_drinking_powder, each
		// as a time at "1" and an amount at "2".
		if (mKissDrinkView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			List<Map<String, String>> additiveList = new ArrayList<>();
			ViewGroup childViewGroup;
			Map<String, String> map1;
			Map<String, String> map2;
			for (int i = 0, m = mKissDrinkList.getChildCount(); i < m; ++i) {
				childViewGroup = (ViewGroup) mKissDrinkList.getChildAt(i);
				map1 = new HashMap<>();
				map1.put("1", ((TextView) childViewGroup.findViewById(R.id.mother_milk_time_tv)).getText()
						.toString());
				map1.put("2", ((EditText) childViewGroup.findViewById(R.id.mother_milk_cc_et)).getText()
						.toString());
				map2 = new HashMap<>();
				map2.put("1", ((TextView) childViewGroup.findViewById(R.id.milk_time_tv)).getText()
						.toString());
				map2.put("2", ((EditText) childViewGroup.findViewById(R.id.milk_cc_et)).getText()
						.toString());
				timeList.add(map1);
				additiveList.add(map2);
			}
			schoolStatusMap.put("school_drinking_mothers", timeList);
			schoolStatusMap.put("school_drinking_powder", additiveList);
		}
		// Three meals are each written as a single-entry list with the same layout: time, chosen
		// items, other text, quantity.
		if (mKissMealView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeMap = new ArrayList<>();
			List<Map<String, String>> timeMap1 = new ArrayList<>();
			List<Map<String, String>> timeMap2 = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mKissMealMorTimeTv.getText().toString());
			map.put("2", mKissMealMorMulTv.getText().toString());
			map.put("3", mKissMealMorOtherEt.getText().toString());
			map.put("4", mKissMealMorQtyEt.getText().toString());
			timeMap.add(map);
			schoolStatusMap.put("school_meal_morning_snack", timeMap);
			Map<String, String> map1 = new HashMap<>();
			map1.put("1", mKissMealLunTimeTv.getText().toString());
			map1.put("2", mKissMealLunMulTv.getText().toString());
			map1.put("3", mKissMealLunOtherEt.getText().toString());
			map1.put("4", mKissMealLunQtyEt.getText().toString());
			timeMap1.add(map1);
			schoolStatusMap.put("school_meal_lunch", timeMap1);
			Map<String, String> map2 = new HashMap<>();
			map2.put("1", mKissMealAftTimeTv.getText().toString());
			map2.put("2", mKissMealAftMulTv.getText().toString());
			map2.put("3", mKissMealAftOtherEt.getText().toString());
			map2.put("4", mKissMealAftQtyEt.getText().toString());
			timeMap2.add(map2);
			schoolStatusMap.put("school_meal_afternoon_snack", timeMap2);
		}
		// The layout is the same as the buttocks entry in the excretion rows: status, time,
		// symptom, symptom other, handling.
		if (mKissButtockView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			Map<String, String> map1 = new HashMap<>();
			map1.put("1", mKissButtockSp.getSelectedItem().toString());
			map1.put("2", mKissButtockTimeTv.getText().toString());
			map1.put("3", mKissButtockSymSp.getSelectedItem().toString());
			map1.put("4", mKissButtockSymOtherEt.getText().toString());
			map1.put("5", mKissButtockHandleEt.getText().toString());
			timeList.add(map1);
			schoolStatusMap.put("school_buttocks", timeList);
		}
		if (mKissShowerView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mKissShowerSp.getSelectedItem().toString());
			map.put("2", mKissShowerTimeTv.getText().toString());
			timeList.add(map);
			schoolStatusMap.put("school_shower", timeList);
		}
		// The three numbered activity, performance and participation blocks are independent. Each
		// is written under its own numbered key only when its own view is visible.
		if (mTodayActivitiesView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp1.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv1.getText().toString());
			todayAct.put("3", mTodayActOtherEt1.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities1", todayActList);
		}
		if (mTodayActivitiesView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp2.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv2.getText().toString());
			todayAct.put("3", mTodayActOtherEt2.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities2", todayActList);
		}
		if (mTodayActivitiesView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp3.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv3.getText().toString());
			todayAct.put("3", mTodayActOtherEt3.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities3", todayActList);
		}
		if (mOverallPerformView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp1.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance1", overallPerformList);
		}
		if (mOverallPerformView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp2.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance2", overallPerformList);
		}
		if (mOverallPerformView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp3.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance3", overallPerformList);
		}
		if (mActivityDescView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			// The description text is fetched by id on each call. No field is kept for it.
			map.put("1", ((EditText) findViewById(R.id.ebaby_learn_status_activity_description_et)).getText().toString());
			list.add(map);
			studyStatusMap.put("learn_activity_description", list);
		}
		if (mParticipateView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp1.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt1.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate1", list);
		}
		if (mParticipateView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp2.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt2.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate2", list);
		}
		if (mParticipateView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp3.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt3.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate3", list);
		}
		// The plan entry holds the multi-choice text at "1", the toilet text at "2" and other text
		// at "3".
		if (mActivityPlanView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mActivityPlanMulTv.getText().toString());
			map.put("2", mActivityToiletEt.getText().toString());
			map.put("3", mActivityOtherEt.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_activity_planning", list);
		}
		if (mPostedTodayView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mPostedTodayMulTv.getText().toString());
			map.put("2", mPostedTodayOtherEt.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_posted_today", list);
		}
		// With isInitDefault the method stops after recording the JSON snapshots and the note. The
		// student is not touched and nothing is uploaded or posted. The later change check
		// compares against exactly these strings, so the same map-building code must run for both
		// the snapshot and the save.
		if (isInitDefault) {
            // The snapshot is serialized with the same type token and Gson setup as the save
            // below. This keeps equal content producing equal strings for the equals checks.
            mDefaultSchoolData = GsonHelper.createGson().toJson(schoolStatusMap, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            mDefaultLearnData = GsonHelper.createGson().toJson(studyStatusMap, new TypeToken<HashMap<String, Object>>() {
			}.getType());

            // An empty note is normalized to "", so an untouched note field compares equal to the
            // snapshot.
            mDefaultTeacherNote = TextUtils.isEmpty(mTeacherNoteEt.getText().toString()) ? "" :
                    mTeacherNoteEt.getText().toString();
            return;
		}
		// The serialized data is written to the student before any change check or upload. The
		// student therefore holds the new values even when the check finds nothing to send.
		mStudent.schoolStatusData = GsonHelper.createGson().toJson(schoolStatusMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		mStudent.learnStatusData = GsonHelper.createGson().toJson(studyStatusMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		// The teacher note is compared with the snapshot but not stored on the student in this
		// method.
		String teacherNote = TextUtils.isEmpty(mTeacherNoteEt.getText().toString()) ? "" :
				mTeacherNoteEt.getText().toString();

        // The upload path is chosen only if at least one picked image has a non-empty imgPath. A
        // null or empty imageList, or items whose paths are all empty, lead to the direct post
        // instead.
        boolean haveImgPath = false;
        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
            for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                if (!TextUtils.isEmpty(item.imgPath)) {
                    haveImgPath = true;
                    break;
                }
            }
        }

		// The header right button always submits, even when nothing differs from the snapshot. Its
		// first argument to the upload or post calls is true, while the plain save path passes
		// false as the first argument.
		if (fromHeaderRightBtn) {
            if (haveImgPath) {
                // With images to upload, the upload helper runs instead of the direct post. Both
                // boolean arguments are passed here, and the second is true only for the header
                // button path.
                callQiniuUploadHelper(true, true);
            } else {
				postBabyContactDetailToServer(true, false);
		    }
		} else if (mDefaultSchoolData.equals(mStudent.schoolStatusData)
				&& mDefaultLearnData.equals(mStudent.learnStatusData)
				&& teacherNote.equals(mDefaultTeacherNote)
				&& !mIsUploadFile) {
			// nothing changed since the defaults were taken
			validView();
		} else if (haveImgPath)
            callQiniuUploadHelper(true, false);
		else
			postBabyContactDetailToServer(false, false);
	}

}
