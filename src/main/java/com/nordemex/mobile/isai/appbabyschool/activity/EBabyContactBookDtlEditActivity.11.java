package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {
    // 暫存檔案用
    private static File mTakeFile;
    private LinearLayout mSleepList;
    private LinearLayout mEatFoodList;
    private LinearLayout mDiaperList;
    private LinearLayout mHurtList;
    private LinearLayout mSchoolTempList;
    private LinearLayout mExcretionList;
    private LinearLayout mKissDrinkList;
    private LinearLayout mDefecationList;
    private TextView      mSleepCountTv;
    private TextView      mEatFoodCountTv;
    private TextView      mDiaperCountTv;
    private TextView      mHurtCountTv;
    private TextView      mSchoolTempCountTv;
    private TextView      mExcretionCountTv;
    private TextView      mKissDrinkCountTv;
    private TextView      mDefecationCountTv;
    private Button        mAddSleepBtn;
    private Button        mAddEatFoodBtn;
    private Button        mAddDiaperBtn;
    private Button        mAddHurtBtn;
    private Button        mAddSchoolTempBtn;
    private Button        mAddExcretionBtn;
    private Button        mAddKissDrinkBtn;
    private Button        mAddDefecationBtn;

    private UploadFile mUploadFile;
    private EBabyContactBookStudentDetail mContactBookDetail;
    // 記錄當前顯示是第幾個小孩
    private int mSelIndex;
    private List<EBabyContactBookStudent> mStudentList;
    private EBabyContactBookConfig        mContactBookConfig;
    private boolean mIsUploadFile;

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first, so a pop-up picker or dialog is not covered by it.
        Tool.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.add_sleep_item_btn:
                // The tag carries rows to preload: a list of maps whose key "1" is the start time
                // and "2" the end time. A null tag means a single blank row for the user to fill.
                List<HashMap<String, String>> sleepData = (List<HashMap<String, String>>) view.getTag();
                // A null tag adds one row. A non-empty list adds one row per entry. An empty list
                // adds nothing.
                int count = sleepData != null ? sleepData.size() : 1;

                for (int i = 0; i < count; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_sleep, null);
                    TextView startTimeTv   = (TextView) item.findViewById(R.id.sleep_start_time_tv);
                    TextView endTimeTv     = (TextView) item.findViewById(R.id.sleep_end_time_tv);
                    ImageButton deleteBtn  = (ImageButton) item.findViewById(R.id.delete_sleep_item_btn);

                    setTimeTextViewOnClick(startTimeTv);
                    setTimeTextViewOnClick(endTimeTv);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mSleepList.removeView(item);
                            mSleepCountTv.setText(getString(R.string.number_of_time_format, mSleepList.getChildCount()));
                        }
                    });

                    if (sleepData != null) {
                        HashMap<String, String> data = sleepData.get(i);
                        startTimeTv.setText(getHashMapValueByKey(data, "1"));
                        endTimeTv.setText(getHashMapValueByKey(data, "2"));
                    }
                    mSleepList.addView(item);
                    mSleepCountTv.setText(getString(R.string.number_of_time_format, mSleepList.getChildCount()));

                    // The lock applies only when a detail is loaded and checkContactBookEditable
                    // says no. The whole row is disabled and the delete button hidden. New books
                    // (no detail) always stay editable.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                // The tag is cleared so the next tap on this button adds one blank row instead of
                // reloading the same data again.
                mAddSleepBtn.setTag(null);
                break;
            case R.id.add_eat_food_btn:
                // This tag maps each column key to a list of row maps. The row count comes from
                // the "school_drink_mothers_milk" list only, so every other column list is read at
                // the same index i and must be at least that long.
                HashMap<String, List<HashMap<String, String>>> eatFoodData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();

                int size;
                if (eatFoodData != null) {
                    // This key must be present in the tag map, or get returns null and size()
                    // throws.
                    size = eatFoodData.get("school_drink_mothers_milk").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_eat_food, null);

                    // 母奶
                    boolean isShowMothersMilk = !mContactBookConfig.col_key.get("school_drink_mothers_milk").isHide;
                    LinearLayout mothersMilkV = (LinearLayout) item.findViewById(R.id.eat_food_mother_milk_view);
                    mothersMilkV.setVisibility(isShowMothersMilk ? View.VISIBLE : View.GONE);
                    TextView mothersMilkTimeTv = (TextView) item.findViewById(R.id.mother_milk_time_tv);
                    EditText mothersMilkCcEt    = (EditText) item.findViewById(R.id.mother_milk_cc_et);

                    setTimeTextViewOnClick(mothersMilkTimeTv);

                    // 牛奶
                    boolean isShowMilk = !mContactBookConfig.col_key.get("school_drink_milk_powder").isHide;
                    LinearLayout milkV = (LinearLayout) item.findViewById(R.id.eat_food_milk_view);
                    milkV.setVisibility(isShowMilk ? View.VISIBLE : View.GONE);
                    TextView milkTimeTv = (TextView) item.findViewById(R.id.milk_time_tv);
                    EditText milkCcEt    = (EditText) item.findViewById(R.id.milk_cc_et);

                    setTimeTextViewOnClick(milkTimeTv);

                    // 點心
                    boolean isShowSnack = !mContactBookConfig.col_key.get("school_drink_snack").isHide;
                    LinearLayout snackV = (LinearLayout) item.findViewById(R.id.eat_food_snack_view);
                    snackV.setVisibility(isShowSnack ? View.VISIBLE : View.GONE);
                    TextView snackMorningTimeTv    = (TextView) item.findViewById(R.id.snack_morning_time_tv);
                    EditText snackMorningRemarkEt   = (EditText) item.findViewById(R.id.snack_morning_remark_et);
                    TextView snackAfternoonTimeTv = (TextView) item.findViewById(R.id.snack_afternoon_time_tv);
                    EditText snackAfternoonRemarkEt = (EditText) item.findViewById(R.id.snack_afternoon_remark_et);

                    setTimeTextViewOnClick(snackMorningTimeTv);
                    setTimeTextViewOnClick(snackAfternoonTimeTv);

                    // 午餐
                    boolean isShowLunch = !mContactBookConfig.col_key.get("school_drink_lunch").isHide;
                    LinearLayout lunchV = (LinearLayout) item.findViewById(R.id.eat_food_lunch_view);
                    lunchV.setVisibility(isShowLunch ? View.VISIBLE : View.GONE);
                    TextView lunchTimeTv = (TextView) item.findViewById(R.id.lunch_time_tv);
                    EditText lunchRemarkEt = (EditText) item.findViewById(R.id.lunch_remark_et);

                    setTimeTextViewOnClick(lunchTimeTv);

                    // 水果
                    boolean isShowFruit = !mContactBookConfig.col_key.get("school_drink_fruit").isHide;
                    LinearLayout fruitV = (LinearLayout) item.findViewById(R.id.eat_food_fruit_view);
                    fruitV.setVisibility(isShowFruit ? View.VISIBLE : View.GONE);
                    TextView fruitMorningTimeTv    = (TextView) item.findViewById(R.id.fruit_morning_time_tv);
                    TextView fruitAfternoonTimeTv = (TextView) item.findViewById(R.id.fruit_afternoon_time_tv);

                    setTimeTextViewOnClick(fruitMorningTimeTv);
                    setTimeTextViewOnClick(fruitAfternoonTimeTv);

                    // 其他
                    boolean isShowOther = !mContactBookConfig.col_key.get("school_drink_other").isHide;
                    LinearLayout otherV = (LinearLayout) item.findViewById(R.id.eat_food_other_view);
                    otherV.setVisibility(isShowOther ? View.VISIBLE : View.GONE);
                    EditText otherRemarkEt = (EditText) item.findViewById(R.id.eat_food_other_remark_et);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_eat_food_item_btn);

                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mEatFoodList.removeView(item);
                            mEatFoodCountTv.setText(getString(R.string.number_of_time_format, mEatFoodList.getChildCount()));
                        }
                    });

                    // Stored values fill only sections that are shown and whose list is non-empty.
                    // A hidden section keeps its blank fields, so a later save sees nothing there.
                    if (eatFoodData != null) {
                        if (isShowMothersMilk && !isListNullOrEmpty(eatFoodData, "school_drink_mothers_milk")) {
                            // The keys "1" and "2" hold the time and the cc amount for this row.
                            HashMap<String, String> data = eatFoodData.get("school_drink_mothers_milk").get(i);
                            mothersMilkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            mothersMilkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowMilk && !isListNullOrEmpty(eatFoodData, "school_drink_milk_powder")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_milk_powder").get(i);
                            milkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            milkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowSnack && !isListNullOrEmpty(eatFoodData, "school_drink_snack")) {
                            // The snack entry uses four keys: "1" morning time, "2" morning
                            // remark, "3" afternoon time, "4" afternoon remark.
                            HashMap<String, String> data = eatFoodData.get("school_drink_snack").get(i);
                            snackMorningTimeTv.setText(getHashMapValueByKey(data, "1"));
                            snackMorningRemarkEt.setText(getHashMapValueByKey(data, "2"));
                            snackAfternoonTimeTv.setText(getHashMapValueByKey(data, "3"));
                            snackAfternoonRemarkEt.setText(getHashMapValueByKey(data, "4"));
                        }

                        if (isShowLunch && !isListNullOrEmpty(eatFoodData, "school_drink_lunch")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_lunch").get(i);
                            lunchTimeTv.setText(getHashMapValueByKey(data, "1"));
                            lunchRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowFruit && !isListNullOrEmpty(eatFoodData, "school_drink_fruit")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_fruit").get(i);
                            // Key "1" is the morning fruit time and key "2" the afternoon one.
                            fruitMorningTimeTv.setText(getHashMapValueByKey(data, "1"));
                            fruitAfternoonTimeTv.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowOther && !isListNullOrEmpty(eatFoodData, "school_drink_other")) {
                            otherRemarkEt.setText(getHashMapValueByKey(eatFoodData.get("school_drink_other").get(i), "1"));
                        }
                    }

                    mEatFoodList.addView(item);
                    mEatFoodCountTv.setText(getString(R.string.number_of_time_format, mEatFoodList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                // The tag is cleared so the next tap on this button adds one blank row.
                mAddEatFoodBtn.setTag(null);
                break;
            case R.id.add_diapers_item_btn:
                // The row count comes from the "school_change_diapers_time" list. The condition
                // list is read at the same index i.
                HashMap<String, List<HashMap<String, String>>> diapersData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (diapersData != null) {
                    size = diapersData.get("school_change_diapers_time").size();
                } else {
                    size = 1;
                }
                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_change_diaper, null);

                    boolean isShowTime = !mContactBookConfig.col_key.get("school_change_diapers_time").isHide;
                    LinearLayout diaperView = (LinearLayout) item.findViewById(R.id.change_diaper_view);
                    diaperView.setVisibility(isShowTime ? View.VISIBLE : View.GONE);

                    TextView diaperTimeTv = (TextView) item.findViewById(R.id.change_diaper_time_tv);

                    setTimeTextViewOnClick(diaperTimeTv);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_diaper_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDiaperList.removeView(item);
                            mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));
                        }
                    });

                    // 嬰幼兒尿便
                    boolean isShowCondition = !mContactBookConfig.col_key.get("school_change_diapers_condition").isHide;
                    View diaperKissView = item.findViewById(R.id.kiss_diaper_condition_view);
                    diaperKissView.setVisibility(isShowCondition ? View.VISIBLE : View.GONE);

                    TextView condTimeTv               = (TextView) item.findViewById(R.id.kiss_diaper_time_tv);
                    TextView condKindMultiTv          = (TextView) item.findViewById(R.id.kiss_diaper_kind_multi_tv);
                    LinearLayout peeDetailView        = (LinearLayout) item.findViewById(R.id.kiss_diaper_pee_detail_view); // 小便樣式
                    Spinner peeStatusSp             = (Spinner) item.findViewById(R.id.kiss_diaper_pee_status_sp);
                    EditText peeStatusRemarkEt       = (EditText) item.findViewById(R.id.kiss_diaper_pee_status_other_et);
                    Spinner peeColorSp              = (Spinner) item.findViewById(R.id.kiss_diaper_pee_color_sp);
                    EditText peeColorRemarkEt        = (EditText) item.findViewById(R.id.kiss_diaper_pee_color_other_et);
                    LinearLayout pooDetailView        = (LinearLayout) item.findViewById(R.id.kiss_diaper_poo_detail_view);
                    Spinner pooStatusSp             = (Spinner) item.findViewById(R.id.kiss_diaper_poo_status_sp);
                    EditText pooStatusRemarkEt       = (EditText) item.findViewById(R.id.kiss_diaper_poo_status_other_et);
                    Spinner pooColorSp              = (Spinner) item.findViewById(R.id.kiss_diaper_poo_color_sp);
                    EditText pooColorRemarkEt        = (EditText) item.findViewById(R.id.kiss_diaper_poo_color_other_et);

                    setTimeTextViewOnClick(condTimeTv);

                    // The kind label is visible only once a condition time exists. The pee detail
                    // block shows only while the label text contains "小便". This check runs on the
                    // label's text at that moment, not on selList.
                    condTimeTv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            condKindMultiTv.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
                            peeDetailView.setVisibility(!condKindMultiTv.getText().toString().contains("小便") ? View.GONE : View.VISIBLE);
                        }
                    });

                    // Both pee spinners share the pee status options and both poo spinners the poo
                    // status options. setSpinnerByHashMapValue below selects by stored value, so
                    // the options must be set first.
                    setSpinnerOption(peeStatusSp, mContactBookConfig.getPeeStatusOptions());
                    setSpinnerOption(peeColorSp, mContactBookConfig.getPeeStatusOptions());
                    setSpinnerOption(pooStatusSp, mContactBookConfig.getPooStatusOptions());
                    setSpinnerOption(pooColorSp, mContactBookConfig.getPooStatusOptions());

                    // kindStr keeps the stored kind text so the check marks below can be rebuilt
                    // from it. With no stored condition it stays empty and nothing is checked.
                    String kindStr = "";
                    if (diapersData != null) {
                        if (isShowTime && !isListNullOrEmpty(diapersData, "school_change_diapers_time")) {
                            HashMap<String, String> timeData = diapersData.get("school_change_diapers_time").get(i);
                            diaperTimeTv.setText(getHashMapValueByKey(timeData, "1"));
                        }

                        if (isShowCondition && !isListNullOrEmpty(diapersData, "school_change_diapers_condition")) {
                            // The condition entry uses keys "1" time, "2" comma-joined kinds, "3"
                            // to "6" poo status, remark, color and remark, and "7" to "10" the
                            // same four for pee.
                            HashMap<String, String> conData =  diapersData.get("school_change_diapers_condition").get(i);
                            condTimeTv.setText(getHashMapValueByKey(conData, "1"));
                            kindStr = getHashMapValueByKey(conData, "2");
                            condKindMultiTv.setText(kindStr);
                            setSpinnerByHashMapValue(pooStatusSp, getHashMapValueByKey(conData, "3"));
                            pooStatusRemarkEt.setText(getHashMapValueByKey(conData, "4"));
                            setSpinnerByHashMapValue(pooColorSp, getHashMapValueByKey(conData, "5"));
                            pooColorRemarkEt.setText(getHashMapValueByKey(conData, "6"));
                            setSpinnerByHashMapValue(peeStatusSp, getHashMapValueByKey(conData, "7"));
                            peeStatusRemarkEt.setText(getHashMapValueByKey(conData, "8"));
                            setSpinnerByHashMapValue(peeColorSp, getHashMapValueByKey(conData, "9"));
                            peeColorRemarkEt.setText(getHashMapValueByKey(conData, "10"));
                        }
                    }

                    // The "其他" (other) remark box shows only while that option is selected.
                    // Choosing anything else clears the remark, so no stale text gets saved. This
                    // also runs on the first layout pass, so a stored remark survives only if its
                    // spinner sits on "其他".
                    peeStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_pee_status_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                peeStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    peeColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_pee_color_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                peeColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    pooStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_poo_status_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    pooColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_poo_color_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // selList is captured by the dialog below and keeps the check state between
                    // openings. Index 0 drives the pee detail and index 1 the poo detail, so the
                    // kind options need at least two entries.
                    final String[] options = mContactBookConfig.getKissDiaperOptions();
                    final boolean[] selList = new boolean[options.length];
                    if (diapersData != null) {
                        for (int j = 0; j < options.length; j++) {
                            // Matching is by substring of the stored text. For example, stored
                            // "A,B" checks both A and B. An option that is a substring of another
                            // option would be checked along with it.
                            if (kindStr.contains(options[j])) {
                                selList[j] = true;
                            }
                        }
                    } else {
                        // A new row starts with the first kind checked and shown.
                        condKindMultiTv.setText(options[0]);
                        selList[0] = true;
                    }

                    // The pee detail also needs the kind label visible, which it is only after a
                    // time has been set.
                    peeDetailView.setVisibility(selList[0] && condKindMultiTv.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    pooDetailView.setVisibility(selList[1] ? View.VISIBLE : View.GONE);

                    condKindMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            // The multi-choice callback writes straight into selList, so
                            // unchecking and then cancelling still leaves the array changed. The
                            // label is rebuilt only on OK.
                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("換尿布").setMultiChoiceItems(options, selList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    selList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // For example, with entries 0 and 1 checked this builds
                                    // "options[0],options[1]", the same comma form that the
                                    // substring match above reads back.
                                    String str = "";

                                    for (int i = 0; i < selList.length; i++) {
                                        if (selList[i]) {
                                            if (TextUtils.isEmpty(str)) {
                                                str += options[i];
                                            } else {
                                                str = str + "," + options[i];
                                            }
                                        }
                                    }
                                    condKindMultiTv.setText(str);
                                    peeDetailView.setVisibility(selList[0] ? View.VISIBLE : View.GONE);
                                    pooDetailView.setVisibility(selList[1] ? View.VISIBLE : View.GONE);

                                    // When a kind is unchecked, its spinners go back to the first
                                    // option and its remarks are cleared, so the hidden detail is
                                    // not saved.
                                    if (!selList[0]) {
                                        peeStatusSp.setSelection(0);
                                        peeStatusRemarkEt.getText().clear();
                                        peeColorSp.setSelection(0);
                                        peeColorRemarkEt.getText().clear();
                                    }

                                    if (!selList[1]) {
                                        pooStatusSp.setSelection(0);
                                        pooStatusRemarkEt.getText().clear();
                                        pooColorSp.setSelection(0);
                                        pooColorRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    ImageButton deleteCDBtn = (ImageButton)item.findViewById(R.id.delete_kiss_diaper_item_btn);
                    deleteCDBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDiaperList.removeView(item);
                            mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));
                        }
                    });

                    mDiaperList.addView(item);
                    mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));

                    // Both delete buttons, for the time part and the condition part, hide in a
                    // locked book. Each one removes the whole row.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                        deleteCDBtn.setVisibility(View.GONE);
                    }
                }
                mAddDiaperBtn.setTag(null);
                break;
            case R.id.add_hurt_item_btn:
                HashMap<String, List<HashMap<String, String>>> hurtData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (hurtData != null) {
                    // The row count comes from "school_hurt_part". The status, reason and handle
                    // lists are read at the same index.
                    size = hurtData.get("school_hurt_part").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_kiss_hurt, null);
                    boolean isShowPart   = !mContactBookConfig.col_key.get("school_hurt_part").isHide;
                    LinearLayout partV = (LinearLayout) item.findViewById(R.id.hurt_part_view);
                    partV.setVisibility(isShowPart ? View.VISIBLE : View.GONE);
                    EditText hurtPartEt = (EditText) item.findViewById(R.id.hurt_part_et);

                    boolean isShowStatus = !mContactBookConfig.col_key.get("school_hurt_status").isHide;
                    LinearLayout statusV = (LinearLayout) item.findViewById(R.id.hurt_status_view);
                    statusV.setVisibility(isShowStatus ? View.VISIBLE : View.GONE);
                    TextView statusMultiTv        = (TextView) item.findViewById(R.id.hurt_symptom_multi_tv);    // 症狀
                    LinearLayout statusOtherView = (LinearLayout) item.findViewById(R.id.hurt_symptom_other_view);
                    EditText statusRemarkEt       = (EditText) item.findViewById(R.id.hurt_symptom_remark_et);

                    boolean isShowReason = !mContactBookConfig.col_key.get("school_hurt_reason").isHide;
                    LinearLayout reasonV = (LinearLayout) item.findViewById(R.id.hurt_reason_view);
                    reasonV.setVisibility(isShowReason ? View.VISIBLE : View.GONE);
                    EditText hurtReasionEt = (EditText) item.findViewById(R.id.hurt_reason_et);

                    boolean isShowHandle = !mContactBookConfig.col_key.get("school_hurt_handle").isHide;
                    LinearLayout hurtHandleView = (LinearLayout) item.findViewById(R.id.hurt_handle_view);
                    hurtHandleView.setVisibility(isShowHandle ? View.VISIBLE : View.GONE);
                    TextView handleMultiTv = (TextView) item.findViewById(R.id.hurt_symptom_handle_multi_tv);    // 症狀處理
                    LinearLayout handleOtherView = (LinearLayout) item.findViewById(R.id.symptom_handle_other_view);
                    EditText handleRemarkEt = (EditText) item.findViewById(R.id.hurt_symptom_handle_remark_et);

                    String statusStr = "";
                    String handleStr = "";

                    if (hurtData != null) {
                        if (isShowPart && !isListNullOrEmpty(hurtData, "school_hurt_part")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_part").get(i);
                            hurtPartEt.setText(getHashMapValueByKey(data, "1"));
                        }

                        if (isShowStatus && !isListNullOrEmpty(hurtData, "school_hurt_status")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_status").get(i);
                            // Key "1" holds the comma-joined symptoms and key "2" the remark for
                            // the "other" symptom. The handle entry uses the same layout.
                            statusStr = getHashMapValueByKey(data, "1");
                            statusMultiTv.setText(statusStr);
                            statusRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowReason && !isListNullOrEmpty(hurtData, "school_hurt_reason")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_reason").get(i);
                            hurtReasionEt.setText(getHashMapValueByKey(data, "1"));
                        }

                        if (isShowHandle && !isListNullOrEmpty(hurtData, "school_hurt_handle")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_handle").get(i);
                            handleStr = getHashMapValueByKey(data, "1");
                            handleMultiTv.setText(handleStr);
                            handleRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    // 症狀
                    final String[] options = mContactBookConfig.getSymptomOptions();
                    final boolean[] selList = new boolean[options.length];
                    if (hurtData != null) {
                        for (int j = 0; j < options.length; j++) {
                            if (statusStr.contains(options[j])) {
                                selList[j] = true;
                            }
                        }
                    } else {
                        statusMultiTv.setText(options[0]);
                        selList[0] = true;
                    }
                    // Index 5 of the symptom options is the one that opens the remark box, so that
                    // list needs at least six entries. The handle list below uses index 2 and
                    // needs at least three.
                    statusOtherView.setVisibility(selList[5] ? View.VISIBLE : View.GONE);

                    statusMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("症狀").setMultiChoiceItems(options, selList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    selList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String selStr = "";

                                    for (int i = 0; i < selList.length; i++) {
                                        if (selList[i]) {
                                            if (TextUtils.isEmpty(selStr)) {
                                                selStr += options[i];
                                            } else {
                                                selStr = selStr + "," + options[i];
                                            }
                                        }
                                    }
                                    statusMultiTv.setText(selStr);
                                    statusOtherView.setVisibility(selList[5] ? View.VISIBLE : View.GONE);
                                    // Unchecking index 5 clears the remark so nothing hidden is
                                    // saved. Index 2 works the same way for the handle remark.
                                    if (!selList[5]) {
                                        statusRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    // 症狀處理
                    final String[] handleOptions = mContactBookConfig.getHandleOptions();
                    final boolean[] handleSelList = new boolean[handleOptions.length];
                    if (hurtData != null) {
                        for (int j = 0; j < handleOptions.length; j++) {
                            if (handleStr.contains(handleOptions[j])) {
                                handleSelList[j] = true;
                            }
                        }
                    } else {
                        handleMultiTv.setText(handleOptions[0]);
                        handleSelList[0] = true;
                    }

                    handleOtherView.setVisibility(handleSelList[2] ? View.VISIBLE : View.GONE);

                    handleMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("症狀").setMultiChoiceItems(handleOptions, handleSelList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    handleSelList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String selStr = "";

                                    for (int i = 0; i < handleSelList.length; i++) {
                                        if (handleSelList[i]) {
                                            if (TextUtils.isEmpty(selStr)) {
                                                selStr += handleOptions[i];
                                            } else {
                                                selStr = selStr + "," + handleOptions[i];
                                            }
                                        }
                                    }
                                    handleMultiTv.setText(selStr);
                                    handleOtherView.setVisibility(handleSelList[2] ? View.VISIBLE : View.GONE);
                                    if (!handleSelList[2]) {
                                        handleRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_hurt_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mHurtList.removeView(item);
                            mHurtCountTv.setText(getString(R.string.number_of_time_format, mHurtList.getChildCount()));
                        }
                    });

                    mHurtList.addView(item);
                    mHurtCountTv.setText(getString(R.string.number_of_time_format, mHurtList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddHurtBtn.setTag(null);
                break;
            case R.id.add_temperature_item_btn:
                // The row count comes from "school_temperature". The mode list is read at the same
                // index, but only while the mode spinner is shown.
                HashMap<String, List<HashMap<String, String>>> tempData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (tempData != null) {
                    size = tempData.get("school_temperature").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_school_temp, null);
                    boolean isShowItem = !mContactBookConfig.col_key.get("school_temperature_mode").isHide;
                    Spinner modeSp     = (Spinner) item.findViewById(R.id.school_temp_mode_sp);
                    modeSp.setVisibility(isShowItem ? View.VISIBLE : View.GONE);
                    TextView schoolTempTimeTv = (TextView) item.findViewById(R.id.school_temp_time_tv);
                    EditText schoolTempEt      = (EditText) item.findViewById(R.id.school_temp_et);
                    ImageButton deleteBtn      = (ImageButton) item.findViewById(R.id.delete_school_temp_item_btn);
                    setSpinnerOption(modeSp, mContactBookConfig.getTempModeOptions());
                    setTimeTextViewOnClick(schoolTempTimeTv);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mSchoolTempList.removeView(item);
                            mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, mSchoolTempList.getChildCount()));
                        }
                    });

                    if (tempData != null) {
                        if (isShowItem && !isListNullOrEmpty(tempData, "school_temperature_mode")) {
                            setSpinnerByHashMapValue(modeSp, getHashMapValueByKey(tempData.get("school_temperature_mode").get(i), "1"));
                        }

                        if (!isListNullOrEmpty(tempData, "school_temperature")) {
                            // Key "1" is the time and key "2" the temperature reading.
                            HashMap<String, String> data = tempData.get("school_temperature").get(i);
                            schoolTempTimeTv.setText(getHashMapValueByKey(data, "1"));
                            schoolTempEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mSchoolTempList.addView(item);
                    mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, mSchoolTempList.getChildCount()));
                    // Unlike the other sections, this one also re-enables rows and shows the
                    // delete button when the book is editable.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    } else {
                        setViewEnable(item, true);
                        deleteBtn.setVisibility(View.VISIBLE);
                    }
                }
                mAddSchoolTempBtn.setTag(null);
                break;
            case R.id.add_excretion_item_btn:
                HashMap<String, List<HashMap<String, String>>> excretionData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (excretionData != null) {
                    // The row count comes from "school_excreted_change_diapers". The buttocks and
                    // shower lists are read at the same index.
                    size = excretionData.get("school_excreted_change_diapers").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = (View) View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_excretion, null);

                    // 排泄
                    boolean isShowDiaper = !mContactBookConfig.col_key.get("school_excreted_change_diapers").isHide;
                    LinearLayout diaperV = (LinearLayout) item.findViewById(R.id.excretion_change_diaper_view);
                    diaperV.setVisibility(isShowDiaper ? View.VISIBLE : View.GONE);
                    TextView peeTimeTv                = (TextView) item.findViewById(R.id.excretion_pee_time_tv);
                    TextView pooTimeTv                = (TextView) item.findViewById(R.id.excretion_poo_time_tv);
                    Spinner pooStatusSp             = (Spinner) item.findViewById(R.id.poo_status_sp);
                    EditText pooStatusRemarkEt       = (EditText) item.findViewById(R.id.poo_status_remark_et);
                    Spinner pooColorSp              = (Spinner) item.findViewById(R.id.poo_color_sp);
                    EditText pooColorRemarkEt        = (EditText) item.findViewById(R.id.poo_color_remark_et);

                    setTimeTextViewOnClick(peeTimeTv);
                    setTimeTextViewOnClick(pooTimeTv);

                    setSpinnerOption(pooStatusSp, mContactBookConfig.getPooStatusOptions());
                    pooStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.poo_status_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    setSpinnerOption(pooColorSp, mContactBookConfig.getPooStatusOptions());
                    pooColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.poo_color_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // 紅屁股
                    boolean isShowRedButtock = !mContactBookConfig.col_key.get("school_excreted_buttocks").isHide;
                    LinearLayout redButtockView = (LinearLayout) item.findViewById(R.id.red_buttock_view);
                    redButtockView.setVisibility(isShowRedButtock ? View.VISIBLE : View.GONE);
                    Spinner redButtockStatusSp     = (Spinner) item.findViewById(R.id.red_buttock_status_sp);
                    TextView redButtockTimeTv       = (TextView) item.findViewById(R.id.red_buttock_time_tv);
                    Spinner redButtockSymptomSp    = (Spinner) item.findViewById(R.id.red_buttocks_symptom_sp);
                    EditText redButtockRemarkEt     = (EditText) item.findViewById(R.id.red_buttocks_symptom_remark_et);
                    EditText redButtockHandleEt     = (EditText) item.findViewById(R.id.red_buttocks_symptom_handle_et);

                    setSpinnerOption(redButtockStatusSp, mContactBookConfig.getRedButtockOptions());
                    // The detail block shows only while "有" (yes) is selected. Any other choice
                    // resets the time, symptom and both remarks. The time picker is attached again
                    // on each selection.
                    redButtockStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.red_buttock_status_detail_view).setVisibility(str.equals("有") ? View.VISIBLE : View.GONE);
                            setTimeTextViewOnClick(redButtockTimeTv);
                            if (!str.equals("有")) {
                                redButtockTimeTv.setText("");
                                redButtockSymptomSp.setSelection(0);
                                redButtockRemarkEt.getText().clear();
                                redButtockHandleEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    setSpinnerOption(redButtockSymptomSp, mContactBookConfig.getRedButtockSymptomOptions());
                    redButtockSymptomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.red_buttocks_symptom_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                redButtockRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // 洗澡
                    boolean isShowShower = !mContactBookConfig.col_key.get("school_excreted_shower").isHide;
                    LinearLayout showerView = (LinearLayout) item.findViewById(R.id.shower_view);
                    showerView.setVisibility(isShowShower ? View.VISIBLE : View.GONE);
                    Spinner showerStatusSp = (Spinner) item.findViewById(R.id.shower_status_sp);
                    TextView showerTimeTv   = (TextView) item.findViewById(R.id.shower_time_tv);
                    setTimeTextViewOnClick(showerTimeTv);
                    setSpinnerOption(showerStatusSp, mContactBookConfig.getShowerOptions());
                    // The shower time shows only with "有" selected and is cleared otherwise.
                    showerStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.shower_time_view).setVisibility(str.equals("有") ? View.VISIBLE : View.GONE);

                            if (!str.equals("有")) {
                                showerTimeTv.setText("");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    ImageButton deleteBtn = (ImageButton)item.findViewById(R.id.delete_kiss_defecation_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mExcretionList.removeView(item);
                            mExcretionCountTv.setText(getString(R.string.number_of_time_format, mExcretionList.getChildCount()));
                        }
                    });

                    if (excretionData != null) {
                        if (isShowDiaper && !isListNullOrEmpty(excretionData, "school_excreted_change_diapers")) {
                            // Keys "1" and "2" are the pee and poo times, and "3" to "6" are poo
                            // status, remark, color and remark.
                            HashMap<String, String> data = excretionData.get("school_excreted_change_diapers").get(i);
                            peeTimeTv.setText(getHashMapValueByKey(data, "1"));
                            pooTimeTv.setText(getHashMapValueByKey(data, "2"));
                            setSpinnerByHashMapValue(pooStatusSp, getHashMapValueByKey(data, "3"));
                            pooStatusRemarkEt.setText(getHashMapValueByKey(data, "4"));
                            setSpinnerByHashMapValue(pooColorSp, getHashMapValueByKey(data, "5"));
                            pooColorRemarkEt.setText(getHashMapValueByKey(data, "6"));
                        }

                        if (isShowRedButtock && !isListNullOrEmpty(excretionData, "school_excreted_buttocks")) {
                            // Keys "1" status, "2" time, "3" symptom, "4" remark, "5" handling.
                            HashMap<String, String> data = excretionData.get("school_excreted_buttocks").get(i);
                            setSpinnerByHashMapValue(redButtockStatusSp, getHashMapValueByKey(data, "1"));
                            redButtockTimeTv.setText(getHashMapValueByKey(data, "2"));
                            setSpinnerByHashMapValue(redButtockSymptomSp, getHashMapValueByKey(data, "3"));
                            redButtockRemarkEt.setText(getHashMapValueByKey(data, "4"));
                            redButtockHandleEt.setText(getHashMapValueByKey(data, "5"));
                        }

                        if (isShowShower && !isListNullOrEmpty(excretionData, "school_excreted_shower")) {
                            HashMap<String, String> data = excretionData.get("school_excreted_shower").get(i);
                            setSpinnerByHashMapValue(showerStatusSp, getHashMapValueByKey(data, "1"));
                            showerTimeTv.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mExcretionList.addView(item);
                    mExcretionCountTv.setText(getString(R.string.number_of_time_format, mExcretionList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddExcretionBtn.setTag(null);
                break;
            // 嬰幼兒飲食
            case R.id.add_kiss_drink_milk_btn:
                HashMap<String, List<HashMap<String, String>>> eatData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (eatData != null) {
                    // The row count comes from "school_drinking_mothers". The powder list is read
                    // at the same index.
                    size = eatData.get("school_drinking_mothers").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_kiss_drink_milk, null);

                    boolean isShowMothers = !mContactBookConfig.col_key.get("school_drinking_mothers").isHide;
                    LinearLayout mothersV = (LinearLayout) item.findViewById(R.id.kiss_drink_mother_milk_view);
                    mothersV.setVisibility(isShowMothers ? View.VISIBLE : View.GONE);

                    TextView mothersMilkTimeTv = (TextView) item.findViewById(R.id.mother_milk_time_tv);
                    EditText mothersMilkCcEt    = (EditText) item.findViewById(R.id.mother_milk_cc_et);

                    setTimeTextViewOnClick(mothersMilkTimeTv);

                    boolean isShowPowder = !mContactBookConfig.col_key.get("school_drinking_powder").isHide;
                    LinearLayout milkV = (LinearLayout) item.findViewById(R.id.kiss_drink_milk_view);
                    milkV.setVisibility(isShowPowder ? View.VISIBLE : View.GONE);

                    TextView milkTimeTv = (TextView) item.findViewById(R.id.milk_time_tv);
                    EditText milkCcEt = (EditText) item.findViewById(R.id.milk_cc_et);

                    setTimeTextViewOnClick(milkTimeTv);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_kiss_drink_milk_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mKissDrinkList.removeView(item);
                            mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, mKissDrinkList.getChildCount()));
                        }
                    });

                    if (eatData != null) {
                        if (isShowMothers && !isListNullOrEmpty(eatData, "school_drinking_mothers")) {
                            HashMap<String, String> data = eatData.get("school_drinking_mothers").get(i);
                            mothersMilkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            mothersMilkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowPowder && !isListNullOrEmpty(eatData, "school_drinking_powder")) {
                            HashMap<String, String> data = eatData.get("school_drinking_powder").get(i);
                            milkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            milkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mKissDrinkList.addView(item);
                    mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, mKissDrinkList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddKissDrinkBtn.setTag(null);
                break;
            case R.id.add_defecation_item_btn:
                HashMap<String, List<HashMap<String, String>>> defecationData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (defecationData != null) {
                    // The row count comes from "school_defecation_time". The status and color
                    // lists are read at the same index.
                    size = defecationData.get("school_defecation_time").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = (View) View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_defecation, null);

                    boolean isShowTime = !mContactBookConfig.col_key.get("school_defecation_time").isHide;
                    LinearLayout defecationView = (LinearLayout) item.findViewById(R.id.defecation_time_view);
                    defecationView.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
                    TextView defecationTimeTv = (TextView) item.findViewById(R.id.defecation_time_tv);

                    setTimeTextViewOnClick(defecationTimeTv);

                    boolean isShowStatus = !mContactBookConfig.col_key.get("school_defecation_status").isHide;
                    LinearLayout defecationStatusView = (LinearLayout) item.findViewById(R.id.defecation_status_view);
                    defecationStatusView.setVisibility(isShowStatus ? View.VISIBLE : View.GONE);
                    Spinner defecationStatusSp = (Spinner) item.findViewById(R.id.defecation_status_sp);
                    EditText defecationStatusRemarkEt = (EditText) item.findViewById(R.id.defecation_status_remark_et);

                    setSpinnerOption(defecationStatusSp, mContactBookConfig.getDefecationStatusOptions());
                    defecationStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.defecation_status_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);

                            if (!str.equals("其他")) {
                                defecationStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    boolean isShowColor = !mContactBookConfig.col_key.get("school_defecation_color").isHide;
                    LinearLayout defecationColorView = (LinearLayout) item.findViewById(R.id.defecation_color_view);
                    defecationColorView.setVisibility(isShowColor ? View.VISIBLE : View.GONE);
                    Spinner defecationColorSp = (Spinner) item.findViewById(R.id.defecation_color_sp);
                    EditText defecationColorRemarkEt = (EditText) item.findViewById(R.id.defecation_color_remark_et);

                    setSpinnerOption(defecationColorSp, mContactBookConfig.getDefecationColorOptions());
                    defecationColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.defecation_color_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);

                            if (!str.equals("其他")) {
                                defecationColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_defecation_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDefecationList.removeView(item);
                            mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                        }
                    });

                    if (defecationData != null) {
                        if (isShowTime && !isListNullOrEmpty(defecationData, "school_defecation_time")) {
                            defecationTimeTv.setText(getHashMapValueByKey(defecationData.get("school_defecation_time").get(i), "1"));
                        }

                        if (isShowStatus && !isListNullOrEmpty(defecationData, "school_defecation_status")) {
                            HashMap<String, String> data = defecationData.get("school_defecation_status").get(i);
                            setSpinnerByHashMapValue(defecationStatusSp, getHashMapValueByKey(data, "1"));
                            defecationStatusRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowColor && !isListNullOrEmpty(defecationData, "school_defecation_color")) {
                            HashMap<String, String> data = defecationData.get("school_defecation_color").get(i);
                            setSpinnerByHashMapValue(defecationColorSp, getHashMapValueByKey(data, "1"));
                            defecationColorRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mDefecationList.addView(item);
                    // Here the lock is applied before the count label is updated; the result is
                    // the same as in the other sections.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                    mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                }
                mAddDefecationBtn.setTag(null);
                break;
            case R.id.add_pic_btn:
                // Set before any picker or recorder starts, so later code can tell that this
                // activity was left to pick or record a file rather than by navigation.
                mIsUploadFile = true;
                // Devices without a camera skip the choice dialog and go straight to the album
                // picker. The add_video_btn case has no such fallback, so without a camera that
                // button does nothing.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(
                                    new ArrayAdapter<String>(
                                            this,
                                            android.R.layout.select_dialog_item,
                                            new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 從相簿選擇
                                                    pickImageFromLocal();
                                                    break;
                                                case 1: // 使用相機
                                                    // This must run before the size check below, so the
                                                    // count reflects the current image list.
                                                    loadTempPicList();
                                                    // The image limit is 10, counting images already in
                                                    // mUploadFile after loadTempPicList has refreshed
                                                    // it. With 10 or more the camera is not opened and
                                                    // only a toast is shown. Picking from the album is
                                                    // not checked here.
                                                    if (mUploadFile.imageList.size() >= 10){
                                                        Tool.toastMsg(getApplicationContext(), getString(R.string.over_select_limit, 10));
                                                    } else {
                                                        // The camera writes its full-size output into this
                                                        // file; the name is the cache directory plus "/tmp_"
                                                        // and the current time in milliseconds, so two
                                                        // captures a millisecond apart or more never share a
                                                        // name. The field is static, so the path is still
                                                        // set when the result for request code 1012 comes
                                                        // back, even if this activity instance has been
                                                        // recreated in between.
                                                        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(getApplicationContext()).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());

                                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        // The authority must be the package name plus
                                                        // ".fileprovider" to match the provider this app
                                                        // registers; a different string makes getUriForFile
                                                        // throw. The camera app is handed a content URI
                                                        // rather than a file path.
                                                        Uri mPhotoUri = FileProvider.getUriForFile(
                                                                getApplicationContext(),
                                                                getPackageName() + ".fileprovider",
                                                                mTakeFile);
                                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                                                        // Request code 1012 marks a camera capture into
                                                        // mTakeFile; the result handler has to use the same
                                                        // number.
                                                        startActivityForResult(cameraIntent, 1012);
                                                    }
                                                    break;
                                            }
                                        }
                                    }).show();
                } else {
                    pickImageFromLocal();
                }
                break;
            case R.id.add_video_btn:
                mIsUploadFile = true;
                // The current image list is cached before leaving for the video picker or
                // recorder, so images chosen so far survive the round trip.
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { // 選擇影片來源
                    new AlertDialog.Builder(this).setTitle(R.string.select_get_file_way)
                            .setAdapter(
                                    new ArrayAdapter<String>(
                                            this,
                                            android.R.layout.select_dialog_item,
                                            new String[]{getString(R.string.pick_video), getString(R.string.record_video)}),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 從相簿選擇
                                                    pickVideoFromLocal();
                                                    break;
                                                case 1: // 使用相機拍攝
                                                    Intent intent = new Intent(getApplicationContext(), VideoRecordingActivity.class);
                                                    // This value is set just before the recorder starts
                                                    // and limits recording to 180 seconds, which is 3
                                                    // minutes. The recorder is expected to read it on
                                                    // launch.
                                                    VIDEO_MAX_DURATION = 180; // 最大錄影時間限制在3分鐘
                                                    // Request code 1014 marks a recorded video; 1016
                                                    // below marks recorded audio.
                                                    startActivityForResult(intent, 1014);
                                                    break;
                                            }
                                        }
                                    }).show();
                }
                break;
            case R.id.add_audio_btn:
                mIsUploadFile = true;
                cacheTempPicList();
                // Without a microphone this case only sets mIsUploadFile and caches the images; no
                // recorder starts and no message is shown.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) { // 檢查當前裝置是否有麥克風
                    Intent intent = new Intent(getApplicationContext(), AudioRecordingActivity.class);
                    // The limit is 180 seconds, which is 3 minutes, and it is set before the
                    // recorder starts.
                    AUDIO_MAX_DURATION = 180;    // 最大錄音時間限制在3分鐘
                    startActivityForResult(intent, 1016);
                }
                break;
            case R.id.edit_history_btn:
                Intent intent = new Intent(this, EBabyContactBookReplyLogActivity.class);
                // The current detail is passed under this extra name for the reply log screen to
                // read. It may be null when no detail has been loaded.
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL", mContactBookDetail);
                startActivity(intent);
                break;
            case R.id.teacher_reply_btn:
                showAlertDialog(
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.sure_to_reply_contact_book)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // When images are waiting, the upload runs first and the
                                        // reply goes through callQiniuUploadHelper. Without images
                                        // the reply is sent at once. The two boolean arguments
                                        // select that mode.
                                        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) { // 有檔案要上傳，先上傳檔案
                                            // Per the shown branches, the reply must wait until
                                            // the upload has started, so files go out before the
                                            // reply refers to them.
                                            callQiniuUploadHelper(false, false);
                                        } else {
                                            replyContactBook(false);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null));
                break;
            case R.id.header_right_btn:
                showAlertDialog(
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.dialog_save_ebaby_contact_book)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The arguments (false, true) choose the explicit save;
                                        // switching students below uses (false, false).
                                        postBabyContactBookDetail(false, true);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                );
                break;
            case R.id.prev_student_btn:
                // The index stays at 0 on the first student, so this button then reloads the same
                // child instead of wrapping around.
                if (mSelIndex > 0) {
                    mSelIndex--;
                }

                // An editable book is saved before the switch, so edits to the current child are
                // posted first. A read-only book only redraws for the new mSelIndex.
                if (checkContactBookEditable()) {
                    postBabyContactBookDetail(false, false);
                } else {
                    validView();
                }
                break;
            case R.id.next_student_btn:
                // The index stops at the last student. The list must not be empty, or the upper
                // bound is -1 and the check always fails.
                if (mSelIndex < mStudentList.size() - 1) {
                    mSelIndex++;
                }

                if (checkContactBookEditable()) {
                    postBabyContactBookDetail(false, false);
                } else {
                    validView();
                }
                break;
        }
    }

}
