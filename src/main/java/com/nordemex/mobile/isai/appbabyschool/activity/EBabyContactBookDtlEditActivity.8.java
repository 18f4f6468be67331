package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookReply;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two-digit zero padding, so 7 is written as "07".
     */
    private static final DecimalFormat df = new DecimalFormat("00");

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private EBabyContactBookStudentDetail mContactBookDetail;
    private EBabyContactBookConfig mContactBookConfig;
    private ImageButton mParentEditBtn;

    private TextView mSupItemMulTv;
    private EditText mSupItemOtherEt;
    private LinearLayout mSupItemOtherView;
    private TextView mActivityPlanMulTv;
    private LinearLayout mActivityToiletView;
    private EditText mActivityToiletEt;
    private LinearLayout mActivityOtherView;
    private EditText mActivityOtherEt;
    private TextView mPostedTodayMulTv;
    private LinearLayout mPostedTodayOtherView;
    private EditText mPostedTodayOtherEt;
    private TextView mTodayActivitiesLv2MulTv1;
    private LinearLayout mTodayActOtherView1;
    private EditText mTodayActOtherEt1;
    private TextView mTodayActivitiesLv2MulTv2;
    private LinearLayout mTodayActOtherView2;
    private EditText mTodayActOtherEt2;
    private TextView mTodayActivitiesLv2MulTv3;
    private LinearLayout mTodayActOtherView3;
    private EditText mTodayActOtherEt3;

    /**
     * Wires the supply-items picker. On a new entry the first option starts checked; otherwise the
     * stored string decides.
     */
    private void setSupItemMultiOption(int type, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissSupplementOptions();
        // selectionList is shared by the dialog and its listeners and lives as long as the click
        // listener, so checks made before Cancel stay in the array and show up the next time the
        // dialog opens.
        final boolean[] selectionList = new boolean[options.length];

        // Type 0 starts a new entry with only the first option checked; any other type restores
        // the checks from the stored comma-joined string.
        if (type == 0) {
            this.mSupItemMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                // Matching is by substring, so an option whose name is contained in another
                // selected option's name is also checked. For example, with options A and AB, a
                // stored "AB" checks both.
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mSupItemMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before the dialog opens so it does not cover the list.
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("待補充用品")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                // Builds a comma-joined list in option order, for example "A,C"
                                // when options 0 and 2 are checked. With nothing checked it is the
                                // empty string.
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mSupItemMulTv.setText(selectedStr);

                                // The option at index 15 is the one that reveals the free-text
                                // field, so the options array must have at least 16 entries and
                                // keep that entry at that position.
                                EBabyContactBookDtlEditActivity.this.mSupItemOtherView.setVisibility((selectionList[15]) ? View.VISIBLE : View.GONE);
                                // Clearing the text when the box is unchecked keeps any extra text
                                // typed earlier from being carried along after the option is
                                // dropped.
                                if (!selectionList[15]) EBabyContactBookDtlEditActivity.this.mSupItemOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);


                showAlertDialog(builder);

            }
        });

    }
    /**
     * The three today-activity pickers share the same logic and differ only in which views they
     * bind and which label view they fill.
     */
    private void setTodayActMultiOption1(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        // Only the first key of the returned map is used, as both the label and the lookup for its
        // options; the map is expected to hold a single entry for the topic.
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        // A new entry starts with the first option checked, and the extra field is hidden and
        // emptied.
        if (type == 0) {
            this.mTodayActivitiesLv2MulTv1.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView1.setVisibility(View.GONE);
            this.mTodayActOtherEt1.getText().clear();
        } else {
            // The stored string is shown as is, not rebuilt from the matched options, so text that
            // matches no option still appears until the user confirms the dialog.
            this.mTodayActivitiesLv2MulTv1.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            // When loading stored data, the same 其他 substring test decides whether the extra field
            // starts visible.
            this.mTodayActOtherView1.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        // The level-two label view is filled on every call, so a topic change also updates the
        // label.
        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv1);
        mBindLabelTv.setText(lv2Label);

        this.mTodayActivitiesLv2MulTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv1.setText(selectedStr);

                                // Unlike the supply and plan pickers, this one finds the free-text
                                // option by the text 其他 in the joined string rather than by index,
                                // so any selected option whose name contains 其他 reveals the field.
                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView1.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt1.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }
    private void setTodayActMultiOption2(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        if (type == 0) {
            this.mTodayActivitiesLv2MulTv2.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView2.setVisibility(View.GONE);
            this.mTodayActOtherEt2.getText().clear();
        } else {
            this.mTodayActivitiesLv2MulTv2.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            this.mTodayActOtherView2.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv2);
        mBindLabelTv.setText(lv2Label);

        this.mTodayActivitiesLv2MulTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv2.setText(selectedStr);

                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView2.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt2.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }
    private void setTodayActMultiOption3(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        if (type == 0) {
            this.mTodayActivitiesLv2MulTv3.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView3.setVisibility(View.GONE);
            this.mTodayActOtherEt3.getText().clear();
        } else {
            this.mTodayActivitiesLv2MulTv3.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            this.mTodayActOtherView3.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv3);
        mBindLabelTv.setText(lv2Label);

        this.mTodayActivitiesLv2MulTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv3.setText(selectedStr);

                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView3.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt3.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    /**
     * Wires the activity-planning picker in the same way as the supply picker.
     */
    private void setActPlanMultiOption(int type, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissActivityPlanningOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            this.mActivityPlanMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mActivityPlanMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("活動安排")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mActivityPlanMulTv.setText(selectedStr);

                                // Indices 8 and 9 of the activity-planning options each reveal
                                // their own free-text field, so this array must keep at least 10
                                // entries in that order.
                                EBabyContactBookDtlEditActivity.this.mActivityToiletView.setVisibility((selectionList[8]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[8]) EBabyContactBookDtlEditActivity.this.mActivityToiletEt.getText().clear();

                                EBabyContactBookDtlEditActivity.this.mActivityOtherView.setVisibility((selectionList[9]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[9]) EBabyContactBookDtlEditActivity.this.mActivityOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    //今日張貼
    private void setPostedTodayMultiOption(int type, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissPostedTodayOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            this.mPostedTodayMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mPostedTodayMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("今日張貼")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mPostedTodayMulTv.setText(selectedStr);

                                // Index 3 of the posted-today options reveals the free-text field,
                                // so the array needs at least 4 entries.
                                EBabyContactBookDtlEditActivity.this.mPostedTodayOtherView.setVisibility((selectionList[3]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[3])
                                    EBabyContactBookDtlEditActivity.this.mPostedTodayOtherEt.getText().clear();


                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    /**
     * One method serves several meal rows; the caller passes the row's display, extra layout and
     * extra field.
     */
    private void setKissMealMultiOption(int type, final TextView mBindMulTv, final LinearLayout mOtherLayout, final EditText mOtherEt, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissMealOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            mBindMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }
        // The field's visibility is set here as well as in the dialog, so a stored selection that
        // already includes index 1 opens with its text field showing. The meal options need at
        // least 2 entries.
        mOtherLayout.setVisibility((selectionList[1]) ? View.VISIBLE : View.GONE);

        mBindMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("餐食")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                mBindMulTv.setText(selectedStr);

                                // Index 1 of the meal options is the one tied to the extra field;
                                // unchecking it also empties the text.
                                mOtherLayout.setVisibility((selectionList[1]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[1]) mOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);


                showAlertDialog(builder);

            }
        });

    }

    /**
     * Returns an empty string, not null, for a missing key, so callers can use the result without
     * a null check.
     */
    private String getHashMapValueByKey(HashMap<String, String> map, String key) {
        return (map.containsKey(key)) ? map.get(key) : "";
    }

    /**
     * Treats a missing key and an empty list the same way.
     */
    private boolean isListNullOrEmpty(HashMap<String, List<HashMap<String, String>>> map, String key) {
        List<HashMap<String, String>> list = map.get(key);
        return (list == null || list.size() == 0);
    }

    private void setSpinnerByHashMapValue(Spinner mSpinner, String dbValue) {
        // An empty stored value leaves the spinner at its current selection.
        if (TextUtils.isEmpty(dbValue)) return;

        int index = ((ArrayAdapter<String>) mSpinner.getAdapter()).getPosition(dbValue);

        // For this school only, a stored value that no adapter entry matches is shown as the
        // 『需要老師引導』 entry rather than left unmatched; other schools pass getPosition's result
        // straight through.
        if (index == -1 && this.mSchoolId == 1231) { // school 1231 falls back to 『需要老師引導』 for unknown values
            index = ((ArrayAdapter<String>) mSpinner.getAdapter()).getPosition("需要老師引導");
        }

        mSpinner.setSelection(index);
    }

    /**
     * With no detail loaded the book counts as a new entry and is editable. Otherwise statuses 0
     * and 1 are always editable, and status 5 only when approveLimit is false.
     */
    private boolean checkContactBookEditable() {
        if (this.mContactBookDetail == null) {
            return true;
        } else {
            int statusId = this.mContactBookDetail.contactStatus_id;
            if (statusId == 0 || statusId == 1 || (!this.mContactBookDetail.approveLimit && statusId == 5)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows the parent-edit button only when the reply log is non-empty; with a null result the
     * button is left as it was.
     */
    private void getParentReplyLog() {
        showProgressDialog(R.string.loading);

        ApiHelper.getApiService().getEBabyContactBookReplyList(mUserId, mSchoolId, mContactBookDetail.contactDetail_id, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookReply>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<EBabyContactBookReply> replyList) {
                        if (replyList == null) return;
                        // The listener is removed as well as the button hidden, so a hidden button
                        // cannot start an edit.
                        mParentEditBtn.setOnClickListener(replyList.size() > 0 ? EBabyContactBookDtlEditActivity.this : null);
                        mParentEditBtn.setVisibility(replyList.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * The picker opens at the current local time in 12-hour mode, but the result is written as
     * zero-padded 24-hour text. For example, 9:05 PM gives "21:05".
     */
    private void showTimePickerDialog(final TextView mBindTv) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                mBindTv.setText(new StringBuilder().append(df.format(hourOfDay)).append(":").append(df.format(minuteOfHour)));
            }
        }, hour, minute, false);

        dialog.show();
    }

    /**
     * Every spinner uses the same item layout, and setSpinnerByHashMapValue looks values up by
     * exact text in this adapter.
     */
    private void setSpinnerOption(Spinner mBindSp, String[] options) {
        mBindSp.setAdapter(new ArrayAdapter<>(this, R.layout.ebaby_spinner_item, R.id.spinner_item_tv, options));
    }

}
