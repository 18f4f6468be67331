/*
 * Shows one exam's scores for a class: either a per-student table of all subjects with a total
 * average, or the detail list of one subject picked in a spinner. onCreate reads the signed-in
 * user and passes the launch intent to onNewIntent. onNewIntent fills the header from the passed
 * ExamScore and fetches subject scores through getExamSubjectList. The response is kept in
 * mExamDetail, mSubjectList and mSubjectIdList, which the spinner listener and the two drawing
 * methods read; a sentinel entry with id -1 at spinner position 0 stands for the average table.
 * Portrait and landscape containers share one layout, and onConfigurationChanged repoints the
 * shared container fields before redrawing.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScore;
import com.nordemex.mobile.isai.appbabyschool.vo.StudSubjectScore;
import com.nordemex.mobile.isai.appbabyschool.vo.StudTotalAverage;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultiExamScoreDtlActivity extends BaseActivity {

    /**
     * Intent extra key; callers must put a Serializable ExamScore under it, since onNewIntent
     * reads its fields without a null check.
     */
    public static final String EXTRA_NAME_EXAM_SCORE = "EXTRA_NAME_EXAM_SCORE";
    /**
     * Bundle key that carries the spinner position across activity recreation.
     */
    private static final String SELECTED_SPINNER_INDEX = "SELECTED_SPINNER_INDEX";

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private TextView mClassNameTv;
    private TextView mExamDateTv;
    private TextView mExamNameTv;
    private TextView mClassCommentTv;

    private Spinner mSpinner;

    /**
     * Portrait and landscape containers; the code keeps exactly one of them visible at a time.
     */
    private ScrollView mScreenVerView;
    private LinearLayout mScreenHorView;

    private LinearLayout mSubjectScoreView;
    private LinearLayout mSubjectScoreList;

    private LinearLayout mAverageView;
    private LinearLayout mAvgTitleLl;
    private LinearLayout mAverageList;

    private TextView mTotalScoreTv;
    private TextView mAvgPercentageTv;
    private TextView mTotalCountTv;
    private TextView mAvgScoreTv;

    private ExamScore mExamScore;
    private MultiSubjectScore mExamDetail;
    /**
     * Subjects that have scores, with the -1 average entry inserted at index 0 once loaded, so its
     * indexes match spinner positions.
     */
    private List<ExamSubject> mSubjectList;
    /**
     * Subject ids in the same order as mSubjectList minus the sentinel; this is the column order
     * of the average table.
     */
    private List<Integer> mSubjectIdList;
    /**
     * Last chosen spinner position; 0 means the average table.
     */
    private int mSpinnerIndex;

    /**
     * Formats with at most two decimals and no trailing zeros, e.g. 85.456 becomes "85.46" and
     * 90.0 becomes "90".
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_exam_score_detail);

        // Restored before loading so the spinner can return to the same subject once the data
        // arrives.
        if (null != savedInstanceState) {
            mSpinnerIndex = savedInstanceState.getInt(SELECTED_SPINNER_INDEX);
        }
        initView();
        // Starts with the portrait container shown; onConfigurationChanged swaps it later.
        mScreenVerView.setVisibility(View.VISIBLE);
        mScreenHorView.setVisibility(View.GONE);
        User user = getUser_2();
        // Without a user nothing is fetched, and the screen keeps only the cached views.
        if (user == null) {
            return;
        }
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // Reuses the onNewIntent path so the first launch and later intents load the same way.
        onNewIntent(getIntent());
    }

    //初始化控件
    @Override
    public void initView() {
        super.initView();
        mScreenVerView = (ScrollView) this.findViewById(R.id.screen_vertical_view);
        mScreenHorView = (LinearLayout) this.findViewById(R.id.screen_horizontal_view);

        mClassNameTv = (TextView) this.findViewById(R.id.exam_class_name_tv);
        mExamDateTv = (TextView) this.findViewById(R.id.exam_date_tv);
        mExamNameTv = (TextView) this.findViewById(R.id.exam_name_tv);
        mClassCommentTv = (TextView) this.findViewById(R.id.exam_class_comment_tv);

        mSpinner = (Spinner) this.findViewById(R.id.exam_score_pick_subject_sp);

        // These fields start out pointing at the portrait containers; onConfigurationChanged
        // reassigns three of them to the landscape copies.
        mSubjectScoreView = (LinearLayout) this.findViewById(R.id.subject_score_view);
        mSubjectScoreList = (LinearLayout) this.findViewById(R.id.subject_score_list);

        mAverageView = (LinearLayout) this.findViewById(R.id.exam_average_view);
        mAvgTitleLl = (LinearLayout) this.findViewById(R.id.average_title_ll);
        mAverageList = (LinearLayout) this.findViewById(R.id.exam_average_list);

        mTotalScoreTv = (TextView) this.findViewById(R.id.total_score_tv);
        mAvgPercentageTv = (TextView) this.findViewById(R.id.average_percentage_tv);
        mTotalCountTv = (TextView) this.findViewById(R.id.total_count_tv);
        mAvgScoreTv = (TextView) this.findViewById(R.id.average_score_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mExamScore = (ExamScore) intent.getSerializableExtra(EXTRA_NAME_EXAM_SCORE);
        setHeaderTitle(getString(R.string.title_activity_multi_exam_score_detail));
        hiddenHeaderRightBtn();
        // Fresh lists for each intent, so a new exam does not append to the previous exam's
        // subjects.
        mSubjectList = new ArrayList<ExamSubject>();
        mSubjectIdList = new ArrayList<>();
        mClassNameTv.setText(TextUtils.concat(getString(R.string.label_class_name), mExamScore.courseName));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        mExamDateTv.setText(sdf.format(mExamScore.examDate));
        mExamNameTv.setText(TextUtils.concat(getString(R.string.label_exam_name), mExamScore.examName));
        mClassCommentTv.setText(mExamScore.generalComment);

        // Position 0 is the -1 sentinel and only toggles visibility, because the average table is
        // built once when the data loads. Any positive id redraws the subject list with clamped
        // comments.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerIndex = position;
                ExamSubject item = (ExamSubject) parent.getItemAtPosition(position);
                if (item.examSubjectId > 0) {
                    mSubjectScoreView.setVisibility(View.VISIBLE);
                    mAverageView.setVisibility(View.GONE);
                    showExamSubjectScoreList(position, 0);
                } else {
                    mAverageView.setVisibility(View.VISIBLE);
                    mSubjectScoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getExamSubjectList();
    }

    /**
     * Builds the average table: a header row of fixed-width cells, then one row per student with a
     * read badge, name, total average and one score cell per subject id. Fixed dp widths keep
     * header and row cells in the same columns, which is also why studParams and totalAvgParams
     * are reused for the row cells.
     */
    private void showExamAverageList() {
        mAvgTitleLl.removeAllViews();

        List<StudTotalAverage> totalAvgList = mExamDetail.totalAvgList;
        if (totalAvgList == null || totalAvgList.size() == 0) {
            return;
        }

        int padding = Tool.transDP2PX(this, 5);
        int iconWidth = Tool.transDP2PX(this, 35);
        int studentNameWidth = Tool.transDP2PX(this, 80);
        int totalAvgWidth = Tool.transDP2PX(this, 90);
        int subjectWidth = Tool.transDP2PX(this, 60);

        // Blank header cell as wide as the read badge plus its 10dp margin, so the header titles
        // sit above their columns.
        TextView nullTv = new TextView(this);
        LinearLayout.LayoutParams paramsNull = new LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsNull.setMargins(0, 0, Tool.transDP2PX(this, 10), 0);
        nullTv.setLayoutParams(paramsNull);
        mAvgTitleLl.addView(nullTv);

        TextView studNameTv = new TextView(this);
        LinearLayout.LayoutParams studParams = new LinearLayout.LayoutParams(studentNameWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        studNameTv.setLayoutParams(studParams);
        studNameTv.setPadding(padding, 0, padding, 0);
        studNameTv.setText(getString(R.string.label_student_name));
        studNameTv.setTextSize(14);
        studNameTv.setTextColor(Color.WHITE);
        studNameTv.setGravity(Gravity.CENTER);
        mAvgTitleLl.addView(studNameTv);

        TextView totalAvgTv = new TextView(this);
        LinearLayout.LayoutParams totalAvgParams = new LinearLayout.LayoutParams(totalAvgWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        totalAvgTv.setLayoutParams(totalAvgParams);
        totalAvgTv.setPadding(padding, 0, padding, 0);
        totalAvgTv.setText(getString(R.string.label_exam_total_average));
        totalAvgTv.setTextSize(14);
        totalAvgTv.setTextColor(Color.WHITE);
        totalAvgTv.setGravity(Gravity.CENTER);
        mAvgTitleLl.addView(totalAvgTv);

        // Skips the sentinel so the header columns follow the same order as mSubjectIdList, which
        // drives the row cells.
        for (ExamSubject subject : mSubjectList) {
            if (subject.examSubjectId == -1) {
                continue;
            }
            TextView subjectTextView = new TextView(this);
            LinearLayout.LayoutParams subjectLp = new LinearLayout.LayoutParams(subjectWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            subjectTextView.setLayoutParams(subjectLp);
            subjectTextView.setPadding(padding, 0, padding, 0);
            subjectTextView.setText(subject.subjectName);
            subjectTextView.setTextSize(14);
            subjectTextView.setTextColor(Color.WHITE);
            subjectTextView.setMaxLines(2);
            subjectTextView.setEllipsize(TextUtils.TruncateAt.END);
            subjectTextView.setGravity(Gravity.CENTER);
            mAvgTitleLl.addView(subjectTextView);
        }

        mAverageList.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int index = 0;
        for (StudTotalAverage item : totalAvgList) {
            View view = inflater.inflate(R.layout.list_item_multi_subject_score_avg, mAverageList, false);
            LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.list_item_bg);
            // Even rows get the tinted background; odd rows keep the layout's own.
            if (index % 2 == 0) {
                llLayout.setBackgroundColor(getResources().getColor(R.color.msg_read_status_item_bg));
            }
            // The inflated row's children are dropped and rebuilt in code, so the column count
            // follows this exam's subjects.
            llLayout.removeAllViews();

            TextView readTv = new TextView(this);
            LinearLayout.LayoutParams readLp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            readLp.setMargins(0, 0, Tool.transDP2PX(this, 10), 0);
            readTv.setLayoutParams(readLp);
            readTv.setTextColor(Color.WHITE);
            readTv.setText(R.string.read);
            readTv.setTextSize(16);
            readTv.setGravity(Gravity.CENTER);
            // A review time after the epoch marks the student as having read the result (blue);
            // zero or earlier shows gray.
            if (item.reviewTime.getTime() > 0L) {
                readTv.setBackground(getResources().getDrawable(R.drawable.read_blue_round_bg));
            } else {
                readTv.setBackground(getResources().getDrawable(R.drawable.read_gray_round_bg));
            }
            llLayout.addView(readTv);

            TextView studNameItemTv = new TextView(this);
            studNameItemTv.setLayoutParams(studParams);
            studNameItemTv.setPadding(padding, 0, padding, 0);
            studNameItemTv.setText(item.nickname);
            studNameItemTv.setTextSize(14);
            studNameItemTv.setTextColor(Color.BLACK);
            studNameItemTv.setGravity(Gravity.CENTER);
            llLayout.addView(studNameItemTv);

            TextView totalItemTv = new TextView(this);
            totalItemTv.setLayoutParams(totalAvgParams);
            totalItemTv.setPadding(padding, 0, padding, 0);
            totalItemTv.setText(item.totalAverage);
            totalItemTv.setTextSize(14);
            totalItemTv.setTextColor(Color.BLACK);
            totalItemTv.setGravity(Gravity.CENTER);
            llLayout.addView(totalItemTv);

            // Maps subject id to score text; if an id appears twice, the last score wins.
            HashMap<Integer, String> scores = new HashMap<>();
            for (StudSubjectScore s : item.subjectScoreList) {
                scores.put(s.examSubjectId, s.score);
            }
            // Walks mSubjectIdList rather than the student's own list, so every row has one cell
            // per header column, in header order.
            for (int subjectId : mSubjectIdList) {
                TextView subjectScoreTv = new TextView(this);
                LinearLayout.LayoutParams subjectScoreLp = new LinearLayout.LayoutParams(subjectWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                subjectScoreTv.setLayoutParams(subjectScoreLp);
                subjectScoreTv.setPadding(padding, 0, padding, 0);
                subjectScoreTv.setTextSize(14);
                subjectScoreTv.setTextColor(Color.BLACK);
                subjectScoreTv.setMaxLines(2);
                subjectScoreTv.setEllipsize(TextUtils.TruncateAt.END);
                subjectScoreTv.setGravity(Gravity.CENTER);
                // Missing subjects and scores below zero both show "-". The score text must parse
                // as a number for the comparison.
                if (scores.containsKey(subjectId)) {
                    if (Float.valueOf(scores.get(subjectId)) >= 0) {
                        subjectScoreTv.setText(scores.get(subjectId));
                    } else {
                        subjectScoreTv.setText("-");
                    }
                } else {
                    subjectScoreTv.setText("-");
                }
                llLayout.addView(subjectScoreTv);
            }
            mAverageList.addView(llLayout);
            index++;
        }
    }

    /**
     * Draws one subject's summary and student rows into mSubjectScoreList; position indexes
     * mSubjectList, so position 0 is the sentinel. Type 0 clamps comments to two lines with an
     * ellipsis; any other value, such as the 1 passed in landscape, shows them in full.
     */
    private void showExamSubjectScoreList(int position, int type) {
        mSubjectScoreList.removeAllViews();
        ExamSubject examSubject = mSubjectList.get(position);
        // Subjects added in onNext always have scores, so this branch guards entries such as the
        // sentinel and blanks the summary with a count of 0.
        if (examSubject.scoreList == null || examSubject.scoreList.size() <= 0) {
            mTotalScoreTv.setText(TextUtils.concat(getString(R.string.label_total_score), ""));
            mAvgPercentageTv.setText(getString(R.string.label_average_percentage_format, ""));
            mTotalCountTv.setText(getString(R.string.label_number_of_people_format, String.valueOf(0)));
            mAvgScoreTv.setText(getString(R.string.label_average_score_format, ""));
            Tool.toastMsg(this, R.string.no_score_for_this_subject);
        } else {
            // The subject's full marks come from its first score entry.
            mTotalScoreTv.setText(TextUtils.concat(getString(R.string.label_total_score), mDf.format(examSubject.scoreList.get(0).subjectTotalScore)));
            mAvgPercentageTv.setText(TextUtils.concat(getString(R.string.label_average_percentage_format, mDf.format(examSubject.percentage)), "%"));
            mTotalCountTv.setText(getString(R.string.label_number_of_people_format, String.valueOf(examSubject.count)));
            mAvgScoreTv.setText(getString(R.string.label_average_score_format, mDf.format(examSubject.averageScore)));
        }

        if (examSubject.scoreList != null && examSubject.scoreList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int index = 0;
            for (ExamScoreDetail item : examSubject.scoreList) {
                View view = inflater.inflate(R.layout.list_item_multi_exam_score_detail, mSubjectScoreList, false);
                TextView studentNameTv = (TextView) view.findViewById(R.id.student_name_tv);
                TextView examScoreTv = (TextView) view.findViewById(R.id.exam_score_tv);
                TextView examPrTv = (TextView) view.findViewById(R.id.exam_pr_value_tv);
                TextView percentageTv = (TextView) view.findViewById(R.id.exam_percentage_tv);
                TextView commentTv = (TextView) view.findViewById(R.id.exam_comment_tv);
                if (type == 0) {
                    commentTv.setMaxLines(2);
                    commentTv.setEllipsize(TextUtils.TruncateAt.END);
                }
                studentNameTv.setText(item.nickname);
                // A negative score means no score, so score, PR and percentage all show "-" while
                // the name and comment still appear.
                examScoreTv.setText(item.score >= 0 ? mDf.format(item.score) : "-");
                examPrTv.setText(item.score >= 0 ? String.valueOf(item.pr) : "-");
                percentageTv.setText(item.score >= 0 ? mDf.format(item.percentage) + "%" : "-");
                commentTv.setText(item.comment);
                // Even rows are white and odd rows tinted, the opposite of the average table's
                // shading.
                if (index % 2 == 0) {
                    view.setBackgroundColor(getResources().getColor(android.R.color.white));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.msg_read_status_item_bg));
                }
                mSubjectScoreList.addView(view);
                index++;
            }
        }
    }

    private void getExamSubjectList() {
        showProgressDialog(R.string.loading);
        // Passes the exam's course and score ids with the user's token; examScoreId is cast to int
        // for the call.
        ApiHelper.getApiService().getExamSubjectList(mUserId, mSchoolId, mExamScore.courseId, (int) mExamScore.examScoreId, 0, mApiToken)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MultiSubjectScore>(getApplicationContext(), true) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(MultiSubjectScore result) {
                        // A null result leaves the lists empty and the spinner without an adapter.
                        if (result == null) {
                            return;
                        }
                        mExamDetail = result;
                        // Only subjects with at least one score are kept. Both lists are appended
                        // together, so mSubjectIdList[i] matches mSubjectList[i + 1] once the
                        // sentinel is inserted.
                        for (ExamSubject item : result.examSubjectList) {
                            if (item.scoreList != null && item.scoreList.size() > 0) {
                                mSubjectList.add(item);
                                mSubjectIdList.add(item.examSubjectId);
                            }
                        }

                        // View work is posted to the main thread because the response may arrive
                        // on the io scheduler; the lists above are filled before it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExamSubject all_avg = new ExamSubject();
                                all_avg.examSubjectId = -1;
                                all_avg.subjectName = getString(R.string.total_average);
                                // The sentinel goes in at 0, so spinner position 0 always means
                                // the average table.
                                mSubjectList.add(0, all_avg);

                                ArrayAdapter<ExamSubject> scoreAdapter = new ArrayAdapter<>(MultiExamScoreDtlActivity.this, android.R.layout.simple_spinner_item, mSubjectList);
                                scoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpinner.setAdapter(scoreAdapter);
                                // Restores the saved choice without animation; a fresh start uses
                                // position 0.
                                mSpinner.setSelection(mSpinnerIndex, false);

                                // Built once here; later selections of position 0 only make it
                                // visible.
                                showExamAverageList();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_SPINNER_INDEX, mSpinnerIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait only repoints the containers; their contents are not redrawn here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenVerView.setVisibility(View.VISIBLE);
            mScreenHorView.setVisibility(View.GONE);
            mAvgTitleLl = (LinearLayout) this.findViewById(R.id.average_title_ll);
            mAverageList = (LinearLayout) this.findViewById(R.id.exam_average_list);
            mSubjectScoreList = (LinearLayout) this.findViewById(R.id.subject_score_list);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenVerView.setVisibility(View.GONE);
            mScreenHorView.setVisibility(View.VISIBLE);
            // The landscape copies use the same ids with a 2 suffix. Later spinner selections draw
            // into whichever containers these fields point to.
            mAvgTitleLl = (LinearLayout) this.findViewById(R.id.average_title_ll2);
            mAverageList = (LinearLayout) this.findViewById(R.id.exam_average_list2);
            mSubjectScoreList = (LinearLayout) this.findViewById(R.id.subject_score_list2);

            // 如果是选择的是全科成绩
            if (mSpinnerIndex == 0) {
                mAvgTitleLl.setVisibility(View.VISIBLE);
                mAverageList.setVisibility(View.VISIBLE);
                findViewById(R.id.subject_score_title).setVisibility(View.GONE);
                mSubjectScoreList.setVisibility(View.GONE);
                // Rebuilds the average table into the landscape containers just assigned.
                showExamAverageList();
            } else {
                mAvgTitleLl.setVisibility(View.GONE);
                mAverageList.setVisibility(View.GONE);
                findViewById(R.id.subject_score_title).setVisibility(View.VISIBLE);
                mSubjectScoreList.setVisibility(View.VISIBLE);
                // Redraws the chosen subject into the landscape list; type 1 leaves comments
                // unclamped.
                showExamSubjectScoreList(mSpinnerIndex, 1);
            }
        }
    }
}
