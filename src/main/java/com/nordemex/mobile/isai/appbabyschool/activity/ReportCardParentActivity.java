/*
 * Shows one child's report card to a parent and lets the parent sign it as reviewed. The card is
 * fetched by the detail id in the intent, and only the first detail entry is kept. validView then
 * fills the header, scores, graded selections and teacher comment, and shows a sign button when no
 * review time is set. Signing asks for confirmation and posts the detail id. On a positive result
 * code it stamps the shared static ReportCardChild, returns RESULT_OK and finishes. The static
 * child must be set with setExamReportCardChild before launch, and it is cleared in onDestroy.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardSelection;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportCardParentActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_NAME_DETAIL_ID = "EXTRA_NAME_DETAIL_ID";
    /**
     * Static, so it is shared by every instance; the caller sets it, a successful review updates
     * it, and onDestroy sets it back to null.
     */
    private static ReportCardChild mReportCardChild;

    private ReportCard mReportCard;
    /**
     * First entry of the fetched card's detail list; validView and the review request both read
     * it.
     */
    private ReportCardDetail mStudentCard;

    private TextView mExamNameTv, mExamDateTv;
    private CheckBox mIsFinalCb, mMissCb;
    private TextView mWrittenTv, mOralTv, mTotalTv;
    /**
     * Filled with five views in initView.
     */
    private List<TextView> mSkillTvList;
    private List<TextView> mSkillHeaderTvList;
    private TextView mTeacherCommentsTv;
    private CheckBox mAdvanceCb;

    private LinearLayout mSelectionLayout;
    /**
     * Maps a selection key to a 1-based index into the card's skillNameList.
     */
    private Hashtable<String, Integer> mSelectionValue;
    /**
     * Five dp in pixels, used for the margins of the selection containers.
     */
    private int mDp5;
    private LayoutInflater mLi;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Up to two decimals without trailing zeros: 90.0 gives "90", 85.5 gives "85.5" and 7.456
     * gives "7.46".
     */
    private DecimalFormat df = new DecimalFormat("0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_card_parent);
        mLi = getLayoutInflater();
        mSkillTvList = new ArrayList<>(5);
        mSkillHeaderTvList = new ArrayList<>(5);

        mDp5 = Tool.transDP2PX(this, 5);
        initView();
        // The launch intent goes through the same loading path as an intent delivered later to
        // this instance.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hiddenHeaderRightBtn();
        long detailId = intent.getLongExtra(EXTRA_NAME_DETAIL_ID, 0);
        // A missing id reads as 0, and then nothing is requested and the screen stays unfilled.
        if (detailId == 0) return;

        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getChildReportCard(getUser_2().userId, detailId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReportCard>(getApplicationContext(), true) {
                    @Override
                    public void onNext(ReportCard reportCard) {
                        // A null card or an empty detail list leaves the screen as it is; only a
                        // non-empty list is used.
                        if (reportCard == null) return;
                        if (reportCard.detailList == null) return;
                        if (reportCard.detailList.size() <= 0) return;

                        ReportCardParentActivity.this.mReportCard = reportCard;
                        mStudentCard = reportCard.detailList.get(0);
                        validView();
                    }
                });
    }

    public static void setExamReportCardChild(ReportCardChild reportCardChild) {
        mReportCardChild = reportCardChild;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReportCardChild = null;
    }

    public void initView() {
        super.initView();
        mExamNameTv = (TextView) findViewById(R.id.report_card_exam_name_tv);
        mExamDateTv = (TextView) findViewById(R.id.report_card_exam_date_tv);
        mIsFinalCb = (CheckBox) findViewById(R.id.report_card_is_final_cb);
        mMissCb = (CheckBox) findViewById(R.id.report_card_miss_cb);

        mWrittenTv = (TextView) findViewById(R.id.report_card_written_score_tv);
        mOralTv = (TextView) findViewById(R.id.report_card_oral_score_tv);
        mTotalTv = (TextView) findViewById(R.id.report_card_total_score_tv);
        mSkillTvList.add((TextView) findViewById(R.id.report_card_skill_1_tv));
        mSkillTvList.add((TextView) findViewById(R.id.report_card_skill_2_tv));
        mSkillTvList.add((TextView) findViewById(R.id.report_card_skill_3_tv));
        mSkillTvList.add((TextView) findViewById(R.id.report_card_skill_4_tv));
        mSkillTvList.add((TextView) findViewById(R.id.report_card_skill_5_tv));

        mSkillHeaderTvList.add((TextView) findViewById(R.id.report_card_skill_header_1_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.report_card_skill_header_2_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.report_card_skill_header_3_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.report_card_skill_header_4_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.report_card_skill_header_5_tv));

        mSelectionLayout = (LinearLayout) findViewById(R.id.report_card_selection_layout);
        mTeacherCommentsTv = (TextView) findViewById(R.id.report_card_teacher_comments);

        mAdvanceCb = (CheckBox) findViewById(R.id.report_card_advance_cb);
    }

    private void validView() {
        if (mReportCard == null || mStudentCard == null) {
            return;
        }

        setHeaderTitle(mStudentCard.studentName);
        // A null time or a time of 0 ms counts as not yet reviewed, and only then does the sign
        // button appear.
        if (mStudentCard.parentReviewTime == null || mStudentCard.parentReviewTime.getTime() == 0) {
            showHeaderRightBtn();
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.signed_review);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setOnClickListener(this);
        }
        mExamNameTv.setText(mReportCard.name);
        mIsFinalCb.setChecked(mReportCard.isFinal);

        // Dates at or before 0 ms are treated as unset, and the date view is hidden.
        if (mReportCard.examDate != null && mReportCard.examDate.getTime() > 0) {
            mExamDateTv.setText(sdf.format(mReportCard.examDate));
            mExamDateTv.setVisibility(View.VISIBLE);
        } else {
            mExamDateTv.setVisibility(View.GONE);
        }

        // The miss box is only ever made visible here; otherwise it keeps the layout's default
        // visibility.
        if (mStudentCard.missExam) {
            mMissCb.setVisibility(View.VISIBLE);
        }
        mTeacherCommentsTv.setText(mStudentCard.teacherComment);

        // Final cards show three test scores, an average and the advance box; other cards show
        // written and oral scores against their totals.
        if (mReportCard.isFinal) {
            findViewById(R.id.report_card_normal_input_layout).setVisibility(View.GONE);
            findViewById(R.id.report_card_final_input_layout).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.report_card_test_1_score_tv)).setText(mStudentCard.testOneScore);
            ((TextView) findViewById(R.id.report_card_test_2_score_tv)).setText(mStudentCard.testTwoScore);
            ((TextView) findViewById(R.id.report_card_test_3_score_tv)).setText(mStudentCard.testThrScore);
            ((TextView) findViewById(R.id.report_card_average_score_tv)).setText(df.format(mStudentCard.averageScore));
            mAdvanceCb.setChecked(mStudentCard.toNextLevel);
        } else {
            findViewById(R.id.report_card_final_input_layout).setVisibility(View.GONE);
            findViewById(R.id.report_card_normal_input_layout).setVisibility(View.VISIBLE);
            // Each score is shown as "obtained/total": written 45.5 out of 50 reads "45.5/50".
            mWrittenTv.setText(df.format(mStudentCard.writtenScore));
            mWrittenTv.append("/");
            mWrittenTv.append(df.format(mReportCard.writtenTotalScore));
            mOralTv.setText(df.format(mStudentCard.oralScore));
            mOralTv.append("/");
            mOralTv.append(df.format(mReportCard.oralTotalScore));
            // The total is the sum of the two scores: 45.5 and 38 give "83.5".
            mTotalTv.setText(df.format(mStudentCard.writtenScore + mStudentCard.oralScore));
        }

        // Old rows are cleared first, so a second call rebuilds the section instead of adding to
        // it.
        mSelectionLayout.removeAllViews();
        mSelectionLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.report_card_teacher_comments_layout).setVisibility(View.VISIBLE);
        mSelectionValue = mStudentCard.getSelectionValue();
        // Each group gets an optional name header, followed by a bordered vertical container that
        // holds its graded rows.
        for (ReportCardSelection redSel : mReportCard.selectionList) {
            if (!TextUtils.isEmpty(redSel.name)) {
                View view = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
                ((TextView) view.findViewById(R.id.selection_tv)).setText(redSel.name);
                mSelectionLayout.addView(view);
            }

            LinearLayout child = new LinearLayout(this);
            child.setOrientation(LinearLayout.VERTICAL);
            child.setBackgroundResource(R.drawable.bg_rounded_corner_border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 5 dp above and 10 dp below each container.
            params.setMargins(0, mDp5, 0, mDp5 * 2);
            child.setLayoutParams(params);
            mSelectionLayout.addView(child);

            int i = 0;
            for (ReportCardSelection rcs : redSel.children) {
                // Keys with no value for this student are skipped, so they add no row and do not
                // affect the shading.
                if (!mSelectionValue.containsKey(rcs.key)) continue;
                int val = mSelectionValue.get(rcs.key);
                View view = mLi.inflate(R.layout.inc_report_card_selection_show, null, false);
                // Every second shown row (the 2nd, 4th and so on) gets a light grey background.
                if (i++ % 2 == 1) view.setBackgroundColor(0x66dfdfdf);
                ((TextView) view.findViewById(R.id.selection_tv)).setText(rcs.name);
                // The stored value is 1-based: a value of 3 shows skillNameList[2]. A value
                // outside the list is caught and logged, and the row keeps its label but no value
                // text.
                try {
                    ((TextView) view.findViewById(R.id.selection_value))
                        .setText(mReportCard.skillNameList.get(val - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                child.addView(view);
            }
        }


        // This runs after everything above, so a missed exam hides the score, selection and
        // comment sections even though they were just filled.
        if (mStudentCard.missExam) {
            findViewById(R.id.report_card_normal_input_layout).setVisibility(View.GONE);
            findViewById(R.id.report_card_final_input_layout).setVisibility(View.GONE);
            findViewById(R.id.report_card_selection_layout).setVisibility(View.GONE);
            findViewById(R.id.report_card_teacher_comments_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_btn:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_submit_fragment_parent_study_record))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showProgressDialog(R.string.processing);
                            BodyParam.ApproveParam param = new BodyParam.ApproveParam(
                                    getUser_2().userId, getUser_2().apiToken.token);
                            // One detail id per request, the one currently shown.
                            param.idList.add(mStudentCard.examReportCardDetailId);

                            // The button is hidden before the request so it cannot be tapped again
                            // while the request runs.
                            hiddenHeaderRightBtn();
                            ApiHelper.getApiService()
                                .parentReviewReportCard(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(ReportCardParentActivity.this, true) {
                                    @Override
                                    public void onNext(RequestResult<String> r) {
                                        // A message is shown for every result code, but only a
                                        // code above 0 counts as success.
                                        int msgId = ResultCodeTable.getMsgResId(r.code);
                                        Tool.toastMsg(ReportCardParentActivity.this, msgId);

                                        if (r.code > 0) {
                                            if (mReportCardChild != null) {
                                                // Stamps the shared child object with the current
                                                // time so its review time is no longer empty.
                                                mReportCardChild.parentReviewTime = new Date();
                                            }
                                            // RESULT_OK tells the launching screen that the review
                                            // went through.
                                            ReportCardParentActivity.this.setResult(RESULT_OK);
                                            ReportCardParentActivity.this.finish();
                                        }
                                    }
                                });
                        }
                    })
                    .setNegativeButton(R.string.no, null);
                showAlertDialog(dialog);
                break;
        }
    }
}
