/*
 * Shows one student's report card at a time from a card handed over through a static setter, lets
 * the teacher page through the students, and writes the on-screen input back into that student's
 * detail object. onCreate binds the views and then calls onNewIntent, which reads the start index
 * and the review flag and calls validView. validView clamps the index, picks the detail, rebuilds
 * the skill labels and the rating rows, and then calls fillData to copy the detail into the
 * inputs. saveInput runs in onPause and before every page move, so edits are kept in the shared
 * ReportCard objects rather than only on screen. setReportCard must be called before launch, and
 * onDestroy clears it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardSelection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 學童成績單編輯頁
 */
public class ReportCardStudentEditActivity extends BaseActivity implements View.OnClickListener {

    // 帶進當前位置
    public static final String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
    // 帶進查看 or 編輯模式
    public static final String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";

    // 成績單
    private static ReportCard mReportCard;

    /**
     * Static, so the card is shared by every instance and must be set before the activity starts.
     * If it is null, validView only hides the paging buttons and leaves the page empty.
     */
    public static void setReportCard(ReportCard reportCard) {
        ReportCardStudentEditActivity.mReportCard = reportCard;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Scores show at most two decimals and no trailing zeros, so 85.0 shows as "85" and 85.5 as
     * "85.5".
     */
    private DecimalFormat df = new DecimalFormat("0.##");
    // 動態版面用
    private LayoutInflater mLi;

    /**
     * The skill lists must exist before initView fills them, and initView must run before
     * onNewIntent, because validView and fillData use the bound views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_card_student_edit);

        mLi = getLayoutInflater();
        mSkillTvList = new ArrayList<>(5);
        mSkillHeaderTvList = new ArrayList<>(5);
        // Five dp converted to pixels; validView uses twice this value as the bottom margin of
        // each rating group.
        mDp5 = Tool.transDP2PX(this, 5.0F);

        initView();

        // The launch intent goes through the same path as a later intent delivered to this
        // activity.
        onNewIntent(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The header button is hidden first and shown again only in review mode, so edit mode
        // never shows the comment button.
        hiddenHeaderRightBtn();
        // 取得預設要顯示哪位學童成績
        mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);
        // 是否為查看模式，查看時為不可編輯
        mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
        // 成績回饋按鈕
        if (mForReview) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.comment);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(this);
        }
        validView();
    }

    /**
     * 離開頁面前，儲存目前的輸入值
     */
    public void onPause() {
        // Input is saved before super.onPause, so the student on screen keeps any edits when the
        // page is left.
        saveInput();
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared card so a later launch does not render data left over from this one.
        setReportCard(null);
    }

    // 來源是否為查看模式
    private boolean mForReview;
    /**
     * Index into detailList; validView clamps it to the range 0 to size−1 before it is used.
     */
    private int mCurrentIndex;
    // 目前顯示的學童成績
    private ReportCardDetail mStudentCard;

    private ScrollView mScrollView;
    private Button mPrevBtn;
    private Button mNextBtn;

    private TextView mStudentNameTv;

    private EditText mWrittenEt;
    private EditText mOralEt;
    private TextView mTotalTv;

    private List<TextView> mSkillTvList;
    private List<TextView> mSkillHeaderTvList;

    private LinearLayout mSelectionLayout;
    /**
     * Maps each selection key to a rating from 1 to 5 for the current student. The radio listeners
     * write into it and saveInput hands it back to the detail.
     */
    private Hashtable<String, Integer> mSelectionValue;

    private EditText mTeacherCommentsEt;
    private CheckBox mMissCb;
    private CheckBox mAdvanceCb;

    private int mDp5;

    /**
     * The five skill views and the five header views are added in the same order, so position i in
     * one list pairs with position i in the other. That pairing is why validView can look up a
     * header by index.
     */
    public void initView() {
        super.initView();
        mScrollView = findViewById(R.id.report_card_sv);

        mPrevBtn = findViewById(R.id.report_card_prev_btn);
        mNextBtn = findViewById(R.id.report_card_next_btn);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        mStudentNameTv = findViewById(R.id.report_card_student_name);

        mWrittenEt = findViewById(R.id.report_card_written_score_et);
        mOralEt = findViewById(R.id.report_card_oral_score_et);
        mTotalTv = findViewById(R.id.report_card_total_score_tv);
        // Both score fields share one watcher, so a change in either one recomputes the total.
        mWrittenEt.addTextChangedListener(scoreTextWatcher);
        mOralEt.addTextChangedListener(scoreTextWatcher);

        mSkillTvList.add(findViewById(R.id.report_card_skill_1_tv));
        mSkillTvList.add(findViewById(R.id.report_card_skill_2_tv));
        mSkillTvList.add(findViewById(R.id.report_card_skill_3_tv));
        mSkillTvList.add(findViewById(R.id.report_card_skill_4_tv));
        mSkillTvList.add(findViewById(R.id.report_card_skill_5_tv));
        mSkillHeaderTvList.add(findViewById(R.id.report_card_skill_header_1_tv));
        mSkillHeaderTvList.add(findViewById(R.id.report_card_skill_header_2_tv));
        mSkillHeaderTvList.add(findViewById(R.id.report_card_skill_header_3_tv));
        mSkillHeaderTvList.add(findViewById(R.id.report_card_skill_header_4_tv));
        mSkillHeaderTvList.add(findViewById(R.id.report_card_skill_header_5_tv));

        mSelectionLayout = findViewById(R.id.report_card_selection_layout);

        mTeacherCommentsEt = findViewById(R.id.report_card_teacher_comments);
        mMissCb = findViewById(R.id.report_card_miss_cb);
        mAdvanceCb = findViewById(R.id.report_card_advance_cb);
        mMissCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "missed exam" hides the whole score area. The listener also fires when
                // fillData calls setChecked and the state changes, so the area follows the stored
                // value.
                mScrollView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 根據傳入的參數，更新版面
     */
    private void validView() {
        // 沒有成績單，沒有學童成績
        if (mReportCard == null || mReportCard.detailList == null || mReportCard.detailList.isEmpty()) {
            // 隱藏上下筆按鈕
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
            // With no card or no students there is nothing to show, and mStudentCard stays as it
            // was.
            return;
        }

        setHeaderTitle(mReportCard.name);

        // 第一筆
        if (mCurrentIndex <= 0) {
            // Clamping example: with three students, an index of −1 becomes 0 and the previous
            // button is hidden. An index of 5 becomes 2 and the next button is hidden. With a
            // single student both buttons are hidden.
            mCurrentIndex = 0;
            mPrevBtn.setVisibility(View.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(View.VISIBLE);
        }
        // 最後一筆
        int last = mReportCard.detailList.size() - 1;
        if (mCurrentIndex >= last) {
            mCurrentIndex = last;
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            mNextBtn.setVisibility(View.VISIBLE);
        }
        // 初始化學童成績資料
        mStudentCard = mReportCard.detailList.get(mCurrentIndex);

        // 動態顯示本期目標檔數
        int skillSize = mReportCard.skillNameList.size();
        // At most five skills can be shown. With three skill names, rows 0 to 2 show text such as
        // "1:" plus the name, while rows 3 and 4 and their headers are hidden.
        for (TextView skillTv : mSkillTvList) {
            int index = mSkillTvList.indexOf(skillTv);
            TextView skillHeaderTv = mSkillHeaderTvList.get(index);
            if (index < skillSize) {
                skillTv.setText(String.valueOf(index + 1));
                skillTv.append(":");
                skillTv.append(mReportCard.skillNameList.get(index));
                skillTv.setVisibility(View.VISIBLE);
                skillHeaderTv.setVisibility(View.VISIBLE);
            } else {
                skillTv.setVisibility(View.GONE);
                skillHeaderTv.setVisibility(View.GONE);
            }
        }

        // 清空評分項目
        mSelectionLayout.removeAllViews();

        // 取得部位評分資訊
        mSelectionValue = mStudentCard.getSelectionValue();

        // 動態顯示部位評分
        for (ReportCardSelection selection : mReportCard.selectionList) {
            // 名稱不為空時，顯示大項標題
            if (!TextUtils.isEmpty(selection.name)) {
                // Groups with an empty name get no title row, so their items run directly under
                // the previous group.
                View headerView = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
                ((TextView) headerView.findViewById(R.id.selection_tv)).setText(selection.name);
                mSelectionLayout.addView(headerView);
            }
            // 加入項目
            LinearLayout childLayout = new LinearLayout(this);
            // Each group gets its own bordered vertical container holding its item rows.
            childLayout.setOrientation(LinearLayout.VERTICAL);
            childLayout.setBackgroundResource(R.drawable.bg_rounded_corner_border);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a bottom margin of ten dp separates one group from the next.
            ll.setMargins(0, 0, 0, mDp5 * 2);
            childLayout.setLayoutParams(ll);
            mSelectionLayout.addView(childLayout);

            // Counts rows within this group only, so the shading restarts for each group.
            int i = 0;
            for (ReportCardSelection selection2 : selection.children) {
                View child = mLi.inflate(R.layout.inc_report_card_selection, null, false);
                // 每兩項換個背景色
                if (i++ % 2 == 1) {
                    // Because i is incremented after the test, the 2nd, 4th and later
                    // even-numbered rows get the translucent grey background.
                    child.setBackgroundColor(0x66DFDFDF);
                }
                TextView nameTv = child.findViewById(R.id.selection_tv);
                RadioGroup rg = child.findViewById(R.id.selection_rg);

                // 期中考不需要滿分ＲＢ
                if (!mReportCard.isFinal) {
                    // When the card is not final, the fifth choice and its spacers are hidden,
                    // leaving ratings 1 to 4.
                    child.findViewById(R.id.selection_left_space).setVisibility(View.GONE);
                    child.findViewById(R.id.selection_rb_5).setVisibility(View.GONE);
                    child.findViewById(R.id.selection_right_space).setVisibility(View.GONE);
                }

                // 沒有評分的項目預設為 1
                if (!mSelectionValue.containsKey(selection2.key)) {
                    // The default of 1 is written into the map itself, so saveInput keeps it even
                    // if the teacher never touches the row.
                    mSelectionValue.put(selection2.key, 1);
                }
                // 顯示項目預設值
                switch (mSelectionValue.get(selection2.key)) {
                    // A stored value outside 1 to 5 matches no case, so no button is checked for
                    // that row.
                    case 1:
                        rg.check(R.id.selection_rb_1);
                        break;
                    case 2:
                        rg.check(R.id.selection_rb_2);
                        break;
                    case 3:
                        rg.check(R.id.selection_rb_3);
                        break;
                    case 4:
                        rg.check(R.id.selection_rb_4);
                        break;
                    case 5:
                        rg.check(R.id.selection_rb_5);
                        break;
                }

                // 部位名稱
                nameTv.setText(selection2.name);

                // 查看模式或不可編輯時把都要把異動事件關閉
                if (mForReview || !mStudentCard.isEditable()) {
                    // In read-only mode all five buttons are disabled and no listener is attached,
                    // so the map cannot change.
                    child.findViewById(R.id.selection_rb_1).setEnabled(false);
                    child.findViewById(R.id.selection_rb_2).setEnabled(false);
                    child.findViewById(R.id.selection_rb_3).setEnabled(false);
                    child.findViewById(R.id.selection_rb_4).setEnabled(false);
                    child.findViewById(R.id.selection_rb_5).setEnabled(false);
                    // The row is still added; continue only skips the tag and listener setup
                    // below.
                    childLayout.addView(child);
                    continue;
                }
                // 編輯模式異動事件紀錄要儲存的key
                rg.setTag(selection2.key);
                // 加入異動事件
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // This listener is attached after the initial check() call, so showing the
                    // stored rating does not write to the map.
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // Any open keyboard from the score or comment fields is hidden when a
                        // rating is picked.
                        Tool.hideKeyboard(ReportCardStudentEditActivity.this);
                        // 評分將項目評分異動紀錄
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
                        // A checkedId that matches no button, such as when the group is cleared,
                        // leaves value at 0, and the map is then left untouched.
                        if (value > 0) {
                            mSelectionValue.put((String) group.getTag(), value);
                        }
                    }
                });
                childLayout.addView(child);
            }
        }

        // 輸入學童資訊到版面
        fillData();
    }

    /**
     * 將輸入的資訊儲存起來
     */
    private void saveInput() {
        // Nothing is shown yet when the card has no students, so there is nothing to save.
        if (mStudentCard == null) {
            return;
        }
        // On a mid-term card an empty field resets the score to 0. On a final card the fields are
        // hidden and empty text leaves the stored score as it was.
        boolean clearEmpty = !mReportCard.isFinal;
        String written_str = mWrittenEt.getText().toString();
        if (TextUtils.isEmpty(written_str) && clearEmpty) {
            mStudentCard.writtenScore = 0F;
        }
        if (!TextUtils.isEmpty(written_str)) {
            try {
                // Text that does not parse is ignored and the previous score is kept.
                mStudentCard.writtenScore = Float.parseFloat(written_str);
            } catch (Exception e) {
            }
        }
        String oral_str = mOralEt.getText().toString();
        if (TextUtils.isEmpty(oral_str) && clearEmpty) {
            mStudentCard.oralScore = 0F;
        }
        if (!TextUtils.isEmpty(oral_str)) {
            try {
                mStudentCard.oralScore = Float.parseFloat(oral_str);
            } catch (Exception e) {
            }
        }
        mStudentCard.setSelectionValue(mSelectionValue);
        mStudentCard.teacherComment = mTeacherCommentsEt.getText().toString();
        mStudentCard.missExam = mMissCb.isChecked();
        mStudentCard.toNextLevel = mAdvanceCb.isChecked();
        // Marks the student as visited; this runs on every save, even when nothing was changed.
        mStudentCard.isNew = false;
        mStudentCard.isChecked = true;
    }

    /**
     * 將輸入的學童成績資訊
     * 加入元件中顯示出來
     */
    private void fillData() {
        // This can be reached only through validView, which sets mStudentCard before calling it.
        if (mStudentCard == null) {
            return;
        }
        mStudentNameTv.setText(mStudentCard.studentName);
        mTeacherCommentsEt.setText(mStudentCard.teacherComment);
        mMissCb.setChecked(mStudentCard.missExam);
        if (mReportCard.isFinal) {
            // Final cards show the three test scores and their average in place of the written and
            // oral inputs.
            findViewById(R.id.report_card_normal_input_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.report_card_test_1_score_tv)).setText(mStudentCard.testOneScore);
            ((TextView) findViewById(R.id.report_card_test_2_score_tv)).setText(mStudentCard.testTwoScore);
            ((TextView) findViewById(R.id.report_card_test_3_score_tv)).setText(mStudentCard.testThrScore);
            ((TextView) findViewById(R.id.report_card_average_score_tv)).setText(df.format(mStudentCard.averageScore));
            mAdvanceCb.setChecked(mStudentCard.toNextLevel);
        } else {
            findViewById(R.id.report_card_final_input_layout).setVisibility(View.GONE);
            // Setting the text fires scoreTextWatcher, so the total is recomputed for the newly
            // shown student.
            mWrittenEt.setText(df.format(mStudentCard.writtenScore));
            mOralEt.setText(df.format(mStudentCard.oralScore));
        }

        // 是否可以編輯
        if (mForReview || !mStudentCard.isEditable()) {
            // Every input is reset on each call, because the same views are reused for every
            // student as the teacher pages through.
            mStudentNameTv.setEnabled(false);
            mTeacherCommentsEt.setEnabled(false);
            mMissCb.setEnabled(false);
            mAdvanceCb.setEnabled(false);
            mWrittenEt.setEnabled(false);
            mOralEt.setEnabled(false);
        } else {
            mStudentNameTv.setEnabled(true);
            mTeacherCommentsEt.setEnabled(true);
            mMissCb.setEnabled(true);
            mAdvanceCb.setEnabled(true);
            mWrittenEt.setEnabled(true);
            mOralEt.setEnabled(true);
        }
    }

    /**
     * Input is saved before the index moves, so edits go to the student being left. validView then
     * clamps the new index and redraws the page.
     */
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.report_card_prev_btn:
                saveInput();
                mCurrentIndex--;
                validView();
                break;
            case R.id.report_card_next_btn:
                saveInput();
                mCurrentIndex++;
                validView();
                break;
            case R.id.header_right_btn:
                // The comment button is wired only in review mode; this check also guards against
                // a page with no student.
                if (mForReview && mStudentCard != null) {
                    // 查看模式時，跳轉到成績回饋頁面
                    // 如果有成績詢問留言代表此頁是訊息詳細頁
                    if (mStudentCard.approveReviewMsgId > 0) {
                        // 跳轉到查看訊息頁
                        Intent intent = new Intent(this, ReplyMsgActivity.class);
                        // A positive message id means a feedback thread already exists, so that
                        // thread is opened instead of a new one being started.
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", getUser_2().schoolId);
                        intent.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(mStudentCard.approveReviewMsgId));
                        startActivity(intent);
                    } else {
                        // 跳轉到新增訊息頁
                        // 組合留言的預設標題
                        String title = getString(R.string.report_card_comment_format,
                                mStudentCard.studentName,
                                mReportCard.courseName,
                                TextUtils.isEmpty(mReportCard.programName) ? "" : "-" + mReportCard.programName,
                                mReportCard.name);
                        // The default title joins the student, course, program and card names. The
                        // program name gets a leading "-" only when it is non-empty.
                        Intent intent = new Intent(this, AddMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_TITLE", title);
                        intent.putExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR", mStudentCard.examReportCardDetailId);
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", mStudentCard.updateUserId);
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", mStudentCard.updateUserName);
                        intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 3);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Empty or unparseable text counts as 0. A score above the card's maximum is clamped, and the
     * field is rewritten with that maximum.
     */
    private void calTotalScore() {
        float writte_score = 0;
        float oral_score = 0;
        try {
            writte_score = Float.parseFloat(mWrittenEt.getText().toString());
        } catch (Exception e) {
        }
        try {
            oral_score = Float.parseFloat(mOralEt.getText().toString());
        } catch (Exception e) {
        }
        if (writte_score > mReportCard.writtenTotalScore) {
            writte_score = mReportCard.writtenTotalScore;
            // Rewriting the text re-enters this method through the watcher. On that second pass
            // the value is no longer above the limit, so the recursion stops after one level.
            mWrittenEt.setText(df.format(writte_score));
        }
        if (oral_score > mReportCard.oralTotalScore) {
            oral_score = mReportCard.oralTotalScore;
            mOralEt.setText(df.format(oral_score));
        }
        // Example: with a written maximum of 60, typing 75 rewrites the field to "60". With an
        // oral score of 20, the total then shows "80".
        float total = writte_score + oral_score;
        mTotalTv.setText(df.format(total));
    }

    // 期中筆試、口試變動
    private TextWatcher scoreTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including text set by fillData and by calTotalScore itself.
            calTotalScore();
        }
    };

}
