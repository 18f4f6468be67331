/*
 * Lets a teacher step through the students of one PumpkinCard and edit each student's scores, 1 to
 * 5 skill ratings, teacher comment and missed or make-up exam status. The card arrives through the
 * static setPumpkinCard before launch. onCreate binds views and calls onNewIntent, which reads the
 * start index and review flag. onNewIntent then calls validView, which picks
 * detailList[mCurrentIndex], rebuilds the skill headers and rating rows and calls fillData to
 * inflate the score layout chosen by the card's name. saveInput writes the widgets back into the
 * current PumpkinCardDetail before every index change and on pause. Review mode disables editing
 * and turns the header button into a link to a message screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardSelection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PumpkinCardStudentEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra with the detailList position to open first; validView clamps out-of-range
     * values into the list.
     */
    public final static String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
    /**
     * Intent extra that, when true, makes every input read-only and shows the comment button in
     * the header.
     */
    public final static String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";
    /**
     * Position in mPumpkinCard.detailList of the student shown; kept within 0..size-1 by
     * validView.
     */
    private int mCurrentIndex;
    private boolean mForReview;
    private int mDp5;
    /**
     * Static, so it is shared by every instance of this activity; it must be set through
     * setPumpkinCard before launch and is cleared in onDestroy.
     */
    private static PumpkinCard mPumpkinCard;
    /**
     * Entry of detailList being edited; null until validView finds a non-empty list, which makes
     * saveInput and fillData do nothing.
     */
    private PumpkinCardDetail mStudentCard;
    /**
     * Maps each selection item key to its 1 to 5 rating. It is assigned from mStudentCard only on
     * cards that show the skill header; for Speeches, Participation and Final Grade it keeps
     * whatever value it held before.
     */
    private Hashtable<String, Integer> mSelectionValue;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Cached inflater used for the rating rows and the per-card score layouts.
     */
    private LayoutInflater mLi;

    private Button mPrevBtn, mNextBtn;
    private TextView mStudentNameTv;
    private LinearLayout mInputLayout;
    /**
     * Score inputs reassigned by fillData from whichever layout it inflates; each stays null until
     * a layout holding it is inflated, so readers check for null.
     */
    private EditText mWrittenEt, mOralEt, mHomework1Et, mHomework2Et;
    /**
     * Five skill name slots, index-paired with mSkillHeaderTvList; initView adds them in order 1
     * to 5 and validView relies on that order.
     */
    private List<TextView> mSkillTvList;
    private List<TextView> mSkillHeaderTvList;
    private LinearLayout mSelectionLayout;
    private LinearLayout mTeacherCommentsLl, mParentCommentsLl;
    private EditText mTeacherCommentsEt, mParentCommentsEt;
    private TextView mAverageTv;
    private EditText mSpeechEt;
    private EditText mParticiptionEt;
    private CheckBox mMissCb,mMakeUpCb;
    private EditText mQuizEt;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two skill lists must be created before initView, which fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumpkin_card_student_edit);
        mLi = getLayoutInflater();
        mSkillTvList = new ArrayList<>(5);
        mSkillHeaderTvList = new ArrayList<>(5);
        mDp5 = Tool.transDP2PX(this, 5);
        initView();
        // The first launch goes through the same path as later intents, so reading the extras and
        // drawing happen in one place.
        onNewIntent(getIntent());
    }

    /**
     * Passes the card through a static field instead of the intent; the caller must set it before
     * starting this activity.
     */
    public static void setPumpkinCard(PumpkinCard pumpkinCard) {
        mPumpkinCard = pumpkinCard;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Starts from a hidden header button and shows it again only for review mode, so a reused
        // instance leaves no stale button.
        hiddenHeaderRightBtn();
        // Defaults to the first student; negative or too-large values are clamped by validView.
        mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);
        mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
        if (mForReview) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.comment);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(this);
        }
        // Redraws for the new index and mode.
        validView();
    }

    @Override
    public void onPause() {
        // Saves on every pause. Nothing is saved when validView() has not set mStudentCard, as
        // when the card or its list is null or empty.
        saveInput();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPumpkinCard = null;
    }

    @Override
    public void initView() {
        super.initView();
        mScrollView = (ScrollView) findViewById(R.id.pumpkin_card_sv);
        mPrevBtn = (Button) findViewById(R.id.pumpkin_card_prev_btn);
        mNextBtn = (Button) findViewById(R.id.pumpkin_card_next_btn);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mMissCb = (CheckBox) findViewById(R.id.pumpkin_card_miss_cb);
        mMakeUpCb=findViewById(R.id.pumpkin_card_makeup_cb);
        mMissCb.setOnClickListener(this);
        mMakeUpCb.setOnClickListener(this);
        mStudentNameTv = (TextView) findViewById(R.id.pumpkin_card_student_name);
        mInputLayout = (LinearLayout) findViewById(R.id.pumpkin_card_normal_input_layout);
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_1_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_2_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_3_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_4_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_5_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_1_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_2_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_3_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_4_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_5_tv));
        mSelectionLayout = (LinearLayout) findViewById(R.id.pumpkin_card_selection_layout);
        mTeacherCommentsLl = (LinearLayout) findViewById(R.id.pumpkin_card_teacher_comments_ll);
        mTeacherCommentsEt = (EditText) findViewById(R.id.pumpkin_card_teacher_comments);
        mParentCommentsLl = (LinearLayout) findViewById(R.id.pumpkin_card_parent_comments_ll);
        mParentCommentsEt = (EditText) findViewById(R.id.pumpkin_card_parent_comments);
    }

    /**
     * Redraws the whole screen for detailList[mCurrentIndex]. With no card or an empty list, it only
     * hides the navigation buttons and leaves mStudentCard unset.
     */
    private void validView() {
        if (mPumpkinCard == null || mPumpkinCard.detailList == null || mPumpkinCard.detailList.isEmpty()) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
            return;
        }
        setHeaderTitle(mPumpkinCard.name);
        // Clamps the index into 0..size-1 and hides Prev/Next at the ends. An empty detailList
        // returns above, so lastIndex is at least 0.
        if (mCurrentIndex <= 0) {
            mCurrentIndex = 0;
            mPrevBtn.setVisibility(View.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(View.VISIBLE);
        }
        int lastIndex = mPumpkinCard.detailList.size() - 1;
        if (mCurrentIndex >= lastIndex) {
            mCurrentIndex = lastIndex;
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            mNextBtn.setVisibility(View.VISIBLE);
        }
        mStudentCard = mPumpkinCard.detailList.get(mCurrentIndex);
        // These three card kinds have no skill ratings, so the header is hidden and the rating
        // rows are left untouched.
        if (mPumpkinCard.name.equals("Speeches") || mPumpkinCard.name.equals("Participation") || mPumpkinCard.name.equals("Final Grade")) {
            LinearLayout header = (LinearLayout) findViewById(R.id.pumpkin_card_skill_header_ll);
            header.setVisibility(View.GONE);
        } else {
            LinearLayout header = (LinearLayout) findViewById(R.id.pumpkin_card_skill_header_ll);
            header.setVisibility(View.VISIBLE);
            int size = mPumpkinCard.skillNameList.size();
            // Each TextView appears once in the list, so indexOf gives its slot. With 3 skill
            // names, slots 0 to 2 show "1:name" to "3:name" and slots 3 and 4 are hidden; names
            // past the fifth are not shown.
            for (TextView tv : mSkillTvList) {
                int index = mSkillTvList.indexOf(tv);
                TextView headTv = mSkillHeaderTvList.get(index);
                if (index < size) {
                    tv.setText(String.valueOf(index + 1));
                    tv.append(":");
                    tv.append(mPumpkinCard.skillNameList.get(index));
                    tv.setVisibility(View.VISIBLE);
                    headTv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                    headTv.setVisibility(View.GONE);
                }
            }

            // Cleared first so moving to another student does not stack a second set of rows.
            mSelectionLayout.removeAllViews();
            mSelectionValue = mStudentCard.getSelectionValue();
            // Each group gets an optional title row when its name is non-empty, then a bordered
            // vertical box with a 10 dp bottom margin (mDp5 * 2) holding one row per child.
            for (PumpkinCardSelection parent : mPumpkinCard.selectionList) {
                if (!TextUtils.isEmpty(parent.name)) {
                    View convertView;
                    TextView actionTv;
                    convertView = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
                    actionTv = (TextView) convertView.findViewById(R.id.selection_tv);
                    actionTv.setText(parent.name);
                    mSelectionLayout.addView(convertView);
                }
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setBackgroundResource(R.drawable.bg_rounded_corner_border);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, mDp5 * 2);
                ll.setLayoutParams(params);
                mSelectionLayout.addView(ll);
                int pos = 0;
                for (PumpkinCardSelection item : parent.children) {
                    View convertView = mLi.inflate(R.layout.inc_report_card_selection, null, false);
                    // pos is 0 for the first child, so the 2nd, 4th and later even-numbered rows
                    // get the shaded background.
                    if (pos++ % 2 == 1) {
                        convertView.setBackgroundColor(0x66dfdfdf);
                    }
                    final TextView actionTv = (TextView) convertView.findViewById(R.id.selection_tv);
                    RadioGroup actionRg = (RadioGroup) convertView.findViewById(R.id.selection_rg);
                    // A key the student has no rating for yet defaults to 1 and is written into
                    // the map, so saveInput stores it even if the user never touches the row. A
                    // stored value outside 1..5 leaves no button checked.
                    if (mSelectionValue.containsKey(item.key) == false) mSelectionValue.put(item.key, 1);
                    switch (mSelectionValue.get(item.key)) {
                        case 1:
                            actionRg.check(R.id.selection_rb_1);
                            break;
                        case 2:
                            actionRg.check(R.id.selection_rb_2);
                            break;
                        case 3:
                            actionRg.check(R.id.selection_rb_3);
                            break;
                        case 4:
                            actionRg.check(R.id.selection_rb_4);
                            break;
                        case 5:
                            actionRg.check(R.id.selection_rb_5);
                            break;
                    }
                    actionTv.setText(item.name);
                    // check() above runs before any listener is attached, so filling in the stored
                    // rating never writes back into the map.
                    if (!mForReview && mStudentCard.isEditable()) {
                        // The key rides on the group's tag so the listener can tell which item's
                        // rating to update.
                        actionRg.setTag(item.key);
                        actionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                Tool.hideKeyboard(PumpkinCardStudentEditActivity.this);
                                int value = 0;
                                switch (checkedId) {
                                    case R.id.selection_rb_1:
                                        value = 1;
                                        break;
                                    case R.id.selection_rb_2:
                                        value = 2;
                                        break;
                                    case R.id.selection_rb_3:
                                        value = 3;
                                        break;
                                    case R.id.selection_rb_4:
                                        value = 4;
                                        break;
                                    case R.id.selection_rb_5:
                                        value = 5;
                                        break;
                                }
                                // Guards against an id that is not one of the five buttons, such
                                // as -1 when the group is cleared.
                                if (value > 0) {
                                    mSelectionValue.put((String) group.getTag(), value);
                                }
                            }
                        });
                    } else {
                        // Read-only mode disables the five buttons one by one, which keeps the
                        // stored choice visible but fixed.
                        convertView.findViewById(R.id.selection_rb_1).setEnabled(false);
                        convertView.findViewById(R.id.selection_rb_2).setEnabled(false);
                        convertView.findViewById(R.id.selection_rb_3).setEnabled(false);
                        convertView.findViewById(R.id.selection_rb_4).setEnabled(false);
                        convertView.findViewById(R.id.selection_rb_5).setEnabled(false);
                    }
                    ll.addView(convertView);
                }
            }
        }
        // Runs for every card kind, including those that skip the rating rows.
        fillData();
    }

    /**
     * Copies every input back into the current student's card. This must run before mCurrentIndex
     * changes, or edits land on the wrong student. Except on the Final Grade card, which has no
     * score inputs, fields whose EditText was never inflated, or is empty, are stored as "0".
     */
    private void saveInput() {
        if (mStudentCard == null) return;
        // The Final Grade layout only displays these values, so they are not read back.
        if (!mPumpkinCard.name.equals("Final Grade")) {
            mStudentCard.quiz = getValueFormEditText(mQuizEt);
            mStudentCard.oral = getValueFormEditText(mOralEt);
            mStudentCard.written = getValueFormEditText(mWrittenEt);
            mStudentCard.homework1 = getValueFormEditText(mHomework1Et);
            mStudentCard.homework2 = getValueFormEditText(mHomework2Et);
            mStudentCard.speeches = getValueFormEditText(mSpeechEt);
            mStudentCard.participation = getValueFormEditText(mParticiptionEt);
        }
        mStudentCard.setSelectionValue(mSelectionValue);
        mStudentCard.teacherComment = mTeacherCommentsEt.getText().toString();
        // Encodes the boxes the same way setBtnMissExamCheckedUsingStatus reads them: make-up
        // checked gives 2, otherwise missed gives 1, otherwise 0.
        int missExam;
        if (mMakeUpCb.isChecked()){
            missExam = 2;
        }else if (mMissCb.isChecked()){
            missExam = 1;
        }else{
            missExam = 0;
        }
        mStudentCard.missExam=missExam;
        mStudentCard.isChecked=true;//預設就當成都有異動
    }

    /**
     * Returns the raw text, or "0" when the EditText is null or empty.
     */
    private String getValueFormEditText(EditText et) {
        if (et != null) {
            String str = et.getText().toString();
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return "0";
    }

    /**
     * Fills the shared widgets, then inflates exactly one score layout chosen by
     * mPumpkinCard.name, or none, and rebinds the score EditText fields to it.
     */
    private void fillData() {
        if (mStudentCard == null) return;
        // Only the plain missed state (1) hides score rows; make-up (2) keeps them visible.
        boolean mMissed = (mStudentCard.missExam == 1);
        mStudentNameTv.setText(mStudentCard.studentName);
        mTeacherCommentsEt.setText(mStudentCard.teacherComment);
        mParentCommentsEt.setText(mStudentCard.parentMsg);
        // The parent message block is hidden when the message is null or empty.
        int parentVisibility = (mStudentCard.parentMsg == null || mStudentCard.parentMsg.length() <= 0) ? View
                .GONE : View.VISIBLE;
        mParentCommentsLl.setVisibility(parentVisibility);
        setBtnMissExamEnableUsingStatus(mStudentCard.missExam,mStudentCard.missExamOriginal,mStudentCard.approved);
        // Old score views are removed before one fresh layout is inflated.
        mInputLayout.removeAllViews();

        if (mPumpkinCard.name.equals("Midterm Test") || mPumpkinCard.name.equals("Final Test")) {
            LinearLayout auto = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_midfinal_test, null, false);
            // Written
            mWrittenEt = (EditText) auto.findViewById(R.id.pumpkin_card_written_et);
            // Oral
            mOralEt = (EditText) auto.findViewById(R.id.pumpkin_card_oral_et);
            mAverageTv = (TextView) auto.findViewById(R.id.pumpkin_card_average_tv);
            // Homework
            mHomework1Et = (EditText) auto.findViewById(R.id.pumpkin_card_homework_1_et);
            mHomework2Et = (EditText) auto.findViewById(R.id.pumpkin_card_homework_2_et);
            mWrittenEt.setText(mStudentCard.written);
            mWrittenEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            // Only written and oral drive the live average; each fillData inflates new EditTexts,
            // so the watcher is never attached twice to one view.
            mWrittenEt.addTextChangedListener(scoreTextWatcher);
            mOralEt.setText(mStudentCard.oral);
            mOralEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            mOralEt.addTextChangedListener(scoreTextWatcher);
            LinearLayout scoreLl = (LinearLayout) auto.findViewById(R.id.pumpkin_card_score_ll);
            scoreLl.setVisibility(mMissed ? View.GONE : View.VISIBLE);
            // The stored oral and written strings must parse as floats. For example, 80 and 95
            // show 87.5, and 90 and 90 show 90 because df drops trailing zeros.
            float oral = Float.parseFloat(mStudentCard.oral);
            float written = Float.parseFloat(mStudentCard.written);
            String avgStr = getString(R.string.report_card_avg_label) + " " + df.format((oral + written) / 2);
            mAverageTv.setText(avgStr);
            // The class average is shown only once the card is approved; otherwise the view gets
            // an empty string.
            String classAvgStr = mStudentCard.approved ? getString(R.string.report_card_class_avg_label) + " " + mStudentCard.classAvg : "";
            TextView classAverageTv = (TextView) auto.findViewById(R.id.pumpkin_card_class_average_tv);
            classAverageTv.setText(classAvgStr);
            auto.findViewById(R.id.pumpkin_card_average_ll).setVisibility(mMissed ? View.GONE : View.VISIBLE);
            // Midterm homework rows are numbered 8 and 9, final test rows 18 and 19. Both labels
            // use the same string resource, with the number appended.
            String hw1Str = getString(R.string.report_card_hw_1_label) + (mPumpkinCard.name.equals("Midterm Test") ? "8" : "18");
            TextView hw1Tv = (TextView) auto.findViewById(R.id.pumpkin_card_homework_1_tv);
            hw1Tv.setText(hw1Str);
            mHomework1Et.setText(mStudentCard.homework1);
            mHomework1Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            String hw2Str = getString(R.string.report_card_hw_1_label) + (mPumpkinCard.name.equals("Midterm Test") ? "9" : "19");
            TextView hw2Tv = (TextView) auto.findViewById(R.id.pumpkin_card_homework_2_tv);
            hw2Tv.setText(hw2Str);
            mHomework2Et.setText(mStudentCard.homework2);
            mHomework2Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            mInputLayout.addView(auto);
        } else if (mPumpkinCard.name.equals("Speeches")) {
            LinearLayout auto = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
            mSpeechEt = (EditText) auto.findViewById(R.id.pumpkin_card_speeches_et);
            mSpeechEt.setText(mStudentCard.speeches);
            mSpeechEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10")});
            auto.findViewById(R.id.pumpkin_card_speeches_ll).setVisibility(mMissed ? View.GONE : View.VISIBLE);
            auto.findViewById(R.id.pumpkin_card_participation_ll).setVisibility(View.GONE);
            mInputLayout.addView(auto);
        } else if (mPumpkinCard.name.equals("Participation")) {
            LinearLayout auto = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
            mParticiptionEt = (EditText) auto.findViewById(R.id.pumpkin_card_participation_et);
            mParticiptionEt.setText(mStudentCard.participation);
            mParticiptionEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10")});
            auto.findViewById(R.id.pumpkin_card_participation_ll).setVisibility(mMissed ? View.GONE : View.VISIBLE);
            auto.findViewById(R.id.pumpkin_card_speeches_ll).setVisibility(View.GONE);
            mInputLayout.addView(auto);
        } else if (mPumpkinCard.name.equals("Final Grade")) {
            LinearLayout auto = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_final_grade, null, false);
            ((TextView) auto.findViewById(R.id.pumpkin_card_quiz_tv)).setText(mStudentCard.quiz + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_homework_tv)).setText(mStudentCard.homework1 + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_midterm_test_tv)).setText(mStudentCard.midterm_test + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_final_test_tv)).setText(mStudentCard.final_test + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_speech_tv)).setText(mStudentCard.speeches + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_particiption_tv)).setText(mStudentCard
                    .participation + "％");
            ((TextView) auto.findViewById(R.id.pumpkin_card_class_final_grade_tv)).setText(mStudentCard.finalGrade);
            ((TextView) auto.findViewById(R.id.pumpkin_card_class_average_tv)).setText(mStudentCard.classAvg);
            mInputLayout.addView(auto);
        } else if (mPumpkinCard.name.equals("Report Card 0")) {
            // no need
        } else {//Homework 1,Homework 2...
            // Only a name of exactly three space-separated words yields a homework number, parsed
            // from the third word. For example, "Report Card 3" gives 3, while a two-word name
            // gives 0 and inflates nothing. A non-numeric third word throws NumberFormatException.
            String[] names = mPumpkinCard.name.split(" ");
            int hw = 0;
            if(names.length==3) hw=Integer.parseInt(names[2]);
            if (hw > 0) {
                LinearLayout auto = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_homework, null, false);
                mQuizEt = (EditText) auto.findViewById(R.id.pumpkin_card_quiz_et);

                mHomework1Et = (EditText) auto.findViewById(R.id.pumpkin_card_homework_1_et);
                mHomework2Et = (EditText) auto.findViewById(R.id.pumpkin_card_homework_2_et);
                String title1 = "", title2 = "";
                mQuizEt.setText(mStudentCard.quiz);
                mQuizEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                String classAvgStr = mStudentCard.approved ? getString(R.string.report_card_class_avg_label) + " " + mStudentCard
                        .classAvg : "";
                TextView classAverageTv = (TextView) auto.findViewById(R.id.pumpkin_card_class_average_tv);
                classAverageTv.setText(classAvgStr);
                LinearLayout scoreLl = (LinearLayout) auto.findViewById(R.id.pumpkin_card_score_ll);
                scoreLl.setVisibility(mMissed ? View.GONE : View.VISIBLE);
                // Maps the card number to homework numbers: 1 gives only 1, 2 gives 2 and 3, up to
                // 4 giving 6 and 7, then 5 to 8 give 10 to 17; 8, 9, 18 and 19 belong to the test
                // cards. Numbers above 8 leave both titles empty.
                switch (hw) {
                    case 1:
                        title1 = getString(R.string.report_card_hw_1_label) + "1";
                        break;
                    case 2:
                        title1 = getString(R.string.report_card_hw_1_label) + "2";
                        title2 = getString(R.string.report_card_hw_1_label) + "3";
                        break;
                    case 3:
                        title1 = getString(R.string.report_card_hw_1_label) + "4";
                        title2 = getString(R.string.report_card_hw_1_label) + "5";
                        break;
                    case 4:
                        title1 = getString(R.string.report_card_hw_1_label) + "6";
                        title2 = getString(R.string.report_card_hw_1_label) + "7";
                        break;
                    case 5:
                        title1 = getString(R.string.report_card_hw_1_label) + "10";
                        title2 = getString(R.string.report_card_hw_1_label) + "11";
                        break;
                    case 6:
                        title1 = getString(R.string.report_card_hw_1_label) + "12";
                        title2 = getString(R.string.report_card_hw_1_label) + "13";
                        break;
                    case 7:
                        title1 = getString(R.string.report_card_hw_1_label) + "14";
                        title2 = getString(R.string.report_card_hw_1_label) + "15";
                        break;
                    case 8:
                        title1 = getString(R.string.report_card_hw_1_label) + "16";
                        title2 = getString(R.string.report_card_hw_1_label) + "17";
                        break;
                }
                TextView hw1Tv = (TextView) auto.findViewById(R.id.pumpkin_card_homework_1_tv);
                TextView hw2Tv = (TextView) auto.findViewById(R.id.pumpkin_card_homework_2_tv);
                hw1Tv.setText(title1);
                hw2Tv.setText(title2);

                mHomework1Et.setText(mStudentCard.homework1);
                // Card 1 has a single homework, so the second row is hidden. Its EditText is still
                // bound, so saveInput stores it as "0" when empty.
                if (hw > 1) {
                    mHomework2Et.setText(mStudentCard.homework2);
                } else {
                    LinearLayout homeworkLl = (LinearLayout) auto.findViewById(R.id.pumpkin_card_homework_2_ll);
                    homeworkLl.setVisibility(View.GONE);
                }
                mHomework1Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                mHomework2Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                mInputLayout.addView(auto);
            }
        }
        // One flag gates every input: editing needs both non-review mode and an editable card.
        boolean isEditable = !mForReview && mStudentCard.isEditable();
        if (mQuizEt != null) mQuizEt.setEnabled(isEditable);
        if (mOralEt != null) mOralEt.setEnabled(isEditable);
        if (mWrittenEt != null) mWrittenEt.setEnabled(isEditable);
        if (mAverageTv != null) mAverageTv.setEnabled(isEditable);
        if (mHomework1Et != null) mHomework1Et.setEnabled(isEditable);
        if (mHomework2Et != null) mHomework2Et.setEnabled(isEditable);
        if (mSpeechEt != null) mSpeechEt.setEnabled(isEditable);
        if (mParticiptionEt != null) mParticiptionEt.setEnabled(isEditable);
        mTeacherCommentsEt.setEnabled(isEditable);
        // The parent's message is always display-only.
        mParentCommentsEt.setEnabled(false);
    }

    /**
     * Limits an EditText to numbers within an inclusive range.
     */
    public class InputFilterMinMax implements InputFilter {
        private float min, max;

        public InputFilterMinMax(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                String destStr = dest.toString();
                float input = Float.parseFloat(destStr.substring(0, dstart) + source.toString() + destStr.substring
                        (dstart, destStr.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Accepts the bounds in either order, inclusive at both ends: with 0 and 10, 10 passes and
         * 10.5 fails.
         */
        private boolean isInRange(float a, float b, float c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.header_right_btn:
                // The header button acts only in review mode. An existing message thread id (> 0)
                // opens a reply to it; otherwise a new message is started with a title built from
                // the student, course and card names.
                if (mForReview && mStudentCard != null ) {
                    if (mStudentCard.approveReviewMsg_id > 0) {
                        Intent intent = new Intent(this, ReplyMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", getUser_2().schoolId);
                        intent.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(mStudentCard.approveReviewMsg_id));
                        startActivity(intent);
                    } else {
                        String title = getString(R.string.report_card_comment_format, mStudentCard.studentName
                                , mPumpkinCard.courseName, "", mPumpkinCard.name);
                        Intent intent = new Intent(this, AddMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_TITLE", title);
                        intent.putExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR"
                                , mStudentCard.reportCardDetail_id);
                        intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 3);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.pumpkin_card_prev_btn:
                // validView clamps the index, so Prev or Next can never step outside the list.
                saveInput();
                --mCurrentIndex;
                validView();
                break;
            case R.id.pumpkin_card_next_btn:
                saveInput();
                ++mCurrentIndex;
                validView();
                break;
            // saveInput first captures other edits and sets missExam from the clicked box, and
            // both are overwritten below. Using the state before the click, a checked make-up box
            // goes back to missed (1) and an unchecked one becomes make-up (2). The card counts as
            // changed only when the result differs from missExamOriginal.
            case R.id.pumpkin_card_makeup_cb:
                saveInput();
                //CheckBox點擊時已自動切換,這裡先切回原狀態再依原狀態決定
                mMakeUpCb.setChecked(!mMakeUpCb.isChecked());
                mStudentCard.missExam = mMakeUpCb.isChecked()?1:2;
                mStudentCard.isChecked = (mStudentCard.missExam != mStudentCard.missExamOriginal);
                setBtnMissExamCheckedUsingStatus(mStudentCard.missExam);
                // Redrawing re-applies the box states and hides or shows the score rows for the
                // new status.
                validView();
                break;
            // Using the state before the click, an unchecked missed box sets 1 and a checked one
            // clears to 0. The box is disabled on approved cards and when the original status was
            // make-up, so this runs only otherwise.
            case R.id.pumpkin_card_miss_cb:
                saveInput();
                if (!mStudentCard.approved){
                    mStudentCard.isChecked=true;
                }
                //CheckBox點擊時已自動切換,這裡先切回原狀態再依原狀態決定
                mMissCb.setChecked(!mMissCb.isChecked());
                mStudentCard.missExam = !mMissCb.isChecked()?1:0;
                setBtnMissExamCheckedUsingStatus(mStudentCard.missExam);
                validView();
                break;
        }
    }

    /**
     * An original status above 1 locks the missed box and shows the make-up box, enabled unless
     * approved. Otherwise the missed box is enabled unless approved, and the make-up box is
     * visible only on approved cards whose original status was 1; its enabled state is left as it
     * was.
     */
    private void setBtnMissExamEnableUsingStatus(int missExam,int missExamOriginal,boolean approved){
        setBtnMissExamCheckedUsingStatus(missExam);
        if (missExamOriginal>1){//原來就是勾空考補考
            mMissCb.setEnabled(false);//空考固定的,使用者無法更改
            mMakeUpCb.setEnabled(!approved);
            mMakeUpCb.setVisibility(View.VISIBLE);
        }else{
            mMissCb.setEnabled(!approved);
            mMakeUpCb.setVisibility(approved&&(missExamOriginal==1)?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * 0 clears both boxes, 1 checks only missed, and any other value checks both.
     */
    private void setBtnMissExamCheckedUsingStatus(int missExam){
        if (missExam==0){
            mMissCb.setChecked(false);
            mMakeUpCb.setChecked(false);
        }else if (missExam==1){
            mMissCb.setChecked(true);
            mMakeUpCb.setChecked(false);
        }else{
            mMissCb.setChecked(true);
            mMakeUpCb.setChecked(true);
        }
    }

    /**
     * Empty or unparsable inputs count as 0, so written empty and oral 70 shows 35. It is reached
     * only through scoreTextWatcher, which is attached only on the test layout where these three
     * views are bound.
     */
    private void calTotalScore() {
        float written = 0;
        float oral = 0;
        try {
            written = Float.parseFloat(mWrittenEt.getText().toString());
        } catch (Exception e) {
        }
        try {
            oral = Float.parseFloat(mOralEt.getText().toString());
        } catch (Exception e) {
        }
        String avgStr = getString(R.string.report_card_avg_label) + " " + df.format((written + oral) / 2);
        mAverageTv.setText(avgStr);
    }

    /**
     * Recomputes the average after each change to the written or oral score.
     */
    private TextWatcher scoreTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            calTotalScore();
        }
    };
    /**
     * Field initialisers run at construction, before onCreate, so this is ready for fillData even
     * though it is declared last; "0.##" shows at most two decimals, for example 87.333 as 87.33.
     */
    private DecimalFormat df = new DecimalFormat("0.##");
}
