/*
 * Shows one exam's score details: header fields taken from an ExamScore, a pull-to-refresh list of
 * per-student score details, and an average score and average percentage. The ExamScore either
 * arrives in the Intent or is fetched by school id and score id; either way init() fills the views
 * and then calls refreshList(), whose result fills the adapter and the averages. The averages are
 * computed from the list unless the ExamScore carries typed-in values. In review mode the header's
 * right button opens a reply to an existing message or a new message to whoever last updated the
 * score. mLastRefreshTime is written by the refresh listener and read by the touch listener to
 * label the pull header.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.ExamScoreDetailListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学生成绩详情。
 * 启动方式1： 通过Intent传一个ExamScore，直接显示。
 * 启动方式2, 通过传入学校ID与ExamScore的ID，先从服务器取得ExamScore再显示。
 */
public class ExamScoreDetailActivity extends BaseActivity {
    /**
     * Read only when no ExamScore is passed, together with the int extra "EXTRA_NAME_SCHOOL_ID";
     * both must be positive for the fetch to run.
     */
    public static final String EXTRA_EXAM_SCORE_ID = "EXTRA_EXAM_SCORE_ID";
    public static final String EXTRA_EXAM_SCORE = "EXTRA_EXAM_SCORE";
    public static final String EXTRA_EXAM_FOR_REVIEW = "EXTRA_EXAM_FOR_REVIEW";

    private TextView mClassNameTv;
    private TextView mExamDateTv;
    private TextView mExamNameTv;
    private XListView mList;
    private TextView mTotalTv;

    // 平均分与平均百分比分别包在一个外部的LL中，根据enableExamAvgScore决定是否显示。
    private LinearLayout mAverageScoreLl;
    private TextView mAverageScoreTv;
    private LinearLayout mAveragePercentLl;
    private TextView mAveragePercentTv;
    private TextView mPercentageHeaderTv;

    private ExamScore mExamScore;
    private ExamScoreDetailListAdapter mExamScoreDetailListAdapter;
    /**
     * Static, so every instance shares it; formats examDate as year/month/day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 87.456 gives "87.46" and 90.0
     * gives "90".
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");
    /**
     * Milliseconds of the last pull-to-refresh; 0 until the first one, which the touch listener
     * shows as "just now".
     */
    private long mLastRefreshTime;

    // 为true时在标题栏显示评论按钮。
    public boolean mForReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_score_detail);
        initView();
        setHeaderTitle(getString(R.string.title_activity_exam_score_detail));
        hiddenHeaderRightBtn();

        // The launching intent takes the same path as an intent delivered later, so both entry
        // points share one setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mForReview = intent.getBooleanExtra(EXTRA_EXAM_FOR_REVIEW, false);
            mExamScore = (ExamScore) intent.getSerializableExtra(EXTRA_EXAM_SCORE);
            // With no ExamScore and a missing or non-positive id, nothing is loaded and init()
            // never runs.
            if (mExamScore == null) {
                final int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
                final long examScoreId = intent.getLongExtra(EXTRA_EXAM_SCORE_ID, 0);
                if (schoolId > 0 && examScoreId > 0) {
                    changeUserSchool(schoolId, 0);

                    showProgressDialog(R.string.loading);
                    ApiHelper.getApiService().getExamScore(getUser_2().userId, schoolId, examScoreId, getUser_2().apiToken.token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<ExamScore>(getApplicationContext(), true) {
                                @Override
                                public void onNext(ExamScore examScore) {
                                    ExamScoreDetailActivity.this.mExamScore = examScore;
                                    // init() runs here, on the main thread, only after the fetched
                                    // score has arrived.
                                    init();
                                }
                            });
                }
            } else {
                init();
            }
        }
    }

    /**
     * 初始化。
     */
    private void init() {
        // The comment button is set up only in review mode; otherwise it stays hidden from
        // onCreate.
        if (mForReview && mExamScore != null) {
            // 考试回复
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.comment);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A positive approveReviewMsgId means a review message already exists. It is
                    // passed boxed as a Long.
                    if (mExamScore != null && mExamScore.approveReviewMsgId > 0) {
                        // 已有评论消息，进入回复。
                        Intent intent = new Intent(ExamScoreDetailActivity.this, ReplyMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", getUser_2().schoolId);
                        intent.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(mExamScore.approveReviewMsgId));
                        startActivity(intent);
                    } else {
                        // 还没有评论消息，新增消息。
                        final String title = getString(R.string.exam_score_review_comment_format,
                                mExamScore.examName,
                                mExamScore.courseName,
                                TextUtils.isEmpty(mExamScore.programName) ? "" : "-" + mExamScore.programName,
                                mExamScore.examName);
                        // The title fills the format with examName, courseName, "-programName" or
                        // "", and examName again. The message goes to the score's updateUserId.
                        Intent intent = new Intent(ExamScoreDetailActivity.this, AddMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_TITLE", title);
                        intent.putExtra("EXTRA_NAME_EXAM_SCORE_ID_DIRECTOR", mExamScore.examScoreId);
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", mExamScore.updateUserId);
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", mExamScore.updateUserName);
                        startActivity(intent);
                    }
                }
            });
        }

        // From here on mExamScore must be non-null; both callers ensure it.
        mClassNameTv.setText(mExamScore.courseName);
        mExamDateTv.setText(sdf.format(mExamScore.examDate));

        mExamNameTv.setText(mExamScore.examName);
        // The program name is appended in brackets, e.g. "Midterm" becomes "Midterm(Algebra)".
        if (!TextUtils.isEmpty(mExamScore.programName)) {
            mExamNameTv.append("(");
            mExamNameTv.append(mExamScore.programName);
            mExamNameTv.append(")");
        }

        // 对于等级考试，隐藏总分、平均分与百分率。
        if (mExamScore.examType == ExamScore.EXAM_TYPE_SCORE_LEVEL) {
            // Level exams hide the class score view and swap the score column header for the level
            // header.
            findViewById(R.id.exam_score_detail_class_score_view).setVisibility(View.GONE);

            findViewById(R.id.exam_score_detail_header_score).setVisibility(View.GONE);
            findViewById(R.id.exam_score_detail_header_score_level).setVisibility(View.VISIBLE);
            findViewById(R.id.exam_score_detail_header_percentage).setVisibility(View.GONE);
        } else {
            if (mExamScore.enableExamAvgScore > 0) {
                mAverageScoreLl.setVisibility(View.VISIBLE);
                mAveragePercentLl.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space these blocks take in the layout.
                mAverageScoreLl.setVisibility(View.INVISIBLE);
                mAveragePercentLl.setVisibility(View.INVISIBLE);
            }

            // A non-positive totalScore hides the total row and the percentage header and blanks
            // the percentage block; refreshList() also sets the percentage text to "" in this
            // case.
            if (mExamScore.totalScore > 0) {
                mTotalTv.setText(mDf.format(mExamScore.totalScore));
            } else {
                ((ViewGroup) mTotalTv.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mAveragePercentTv.getParent()).setVisibility(View.INVISIBLE);
                mPercentageHeaderTv.setVisibility(View.GONE);
            }
        }

        // A new adapter is built on each init(), so a new intent drops the old list. totalScore
        // and examType go to the adapter.
        mExamScoreDetailListAdapter = new ExamScoreDetailListAdapter(this, mExamScore.totalScore, mExamScore.examType);
        mList.setAdapter(mExamScoreDetailListAdapter);

        // 设置不允许加载更多
        mList.setPullLoadEnable(false);
        // 设定ListView显示上一次刷新的时间
        mList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取屏幕上手指的动作
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 得到当前时间
                    long currentTime = System.currentTimeMillis();
                    // 如果是最开始的时候，那么显示第一次刷新数据
                    if (mLastRefreshTime == 0) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        // 如果不是最开始，那么再判断是否是一分钟以内操作的， 如果是一分钟以内操作的，也提示已经刷新
                        long interval = currentTime - mLastRefreshTime;
                        // For example, an interval of 150000 ms is at least 60000, so the label
                        // shows 150000 / 60000 = 2 minutes, using integer division.
                        if (interval < 60 * 1000) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        } else {
                            // 刷新时间间隔大于一分钟，显示刷新时间
                            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, interval / (60 * 1000)));
                        }
                    }
                }
                // Returning false lets XListView still handle the touch, so pulling works.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is stamped when the request starts, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Initial load; onCompleted() in refreshList() ends the refresh animation.
        refreshList();
    }

    @Override
    public void initView() {
        super.initView();
        mClassNameTv = (TextView) findViewById(R.id.exam_score_detail_class_name_tv);
        mExamDateTv = (TextView) findViewById(R.id.exam_score_detail_exam_date_tv);
        mExamNameTv = (TextView) findViewById(R.id.exam_score_detail_eaxm_name_tv);
        mList = (XListView) findViewById(R.id.exam_score_detail_list);

        mTotalTv = (TextView) findViewById(R.id.exam_score_detail_total_tv);

        mAverageScoreLl = (LinearLayout) findViewById(R.id.exam_score_detail_average_score_ll);
        mAverageScoreTv = (TextView) findViewById(R.id.exam_score_detail_average_score_tv);
        mAveragePercentLl = (LinearLayout) findViewById(R.id.exam_score_detail_average_percent_ll);
        mAveragePercentTv = (TextView) findViewById(R.id.exam_score_detail_average_percent_tv);
        mPercentageHeaderTv = (TextView) findViewById(R.id.exam_score_detail_header_percentage);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Needs mExamScore and the adapter from init(). It takes the school id from the current
        // user, not from the intent.
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getExamScoreDetail(getUser_2().userId, getUser_2().schoolId,
                mExamScore.examScoreId,
                mExamScore.examType,
                mExamScore.courseId,
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ExamScoreDetail>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ExamScoreDetail> examScoreDetails) {
                        ExamScoreDetailActivity.this.mExamScoreDetailListAdapter.setData(examScoreDetails);

                        // 如果没有数据，则提示。
                        if (examScoreDetails.size() == 0) {
                            // An empty list clears both averages. The loop below then counts
                            // nothing, so the texts stay blank unless typed-in averages exist.
                            Tool.toastMsg(ExamScoreDetailActivity.this, R.string.no_score_detail_activity_exam_score_detail);

                            mAverageScoreTv.setText("");
                            mAveragePercentTv.setText("");
                        }

                        // 计算平均分数。
                        float totalScore = 0;
                        int count = 0;
                        for (ExamScoreDetail detail : examScoreDetails) {
                            // 如果没有分数，则跳过。
                            if (detail.score < 0) {
                                continue;
                            }
                            totalScore += detail.score;
                            count++;
                        }
                        // 如果平均分是输入的结果。
                        if (TextUtils.isEmpty(mExamScore.inputCommonAvg)) {
                            mAverageScoreTv.setText(count > 0 ? mDf.format(totalScore / count) : "");
                        } else {
                            mAverageScoreTv.setText(mExamScore.inputCommonAvg);
                        }

                        // 计算百分率。
                        if (mExamScore.totalScore > 0) {
                            if (TextUtils.isEmpty(mExamScore.inputPercentAvg)) {
                                if (count > 0) {
                                    // For example, scores of 80 and 90 with a totalScore of 100
                                    // give 170*100/(100*2) = 85, shown as "85%".
                                    float averageScore = totalScore * 100.0f / (mExamScore.totalScore * count);
                                    mAveragePercentTv.setText(mDf.format(averageScore) + "%");
                                } else {
                                    mAveragePercentTv.setText("");
                                }
                            } else {
                                // The stored percentage is shown as given, with "%" appended.
                                mAveragePercentTv.setText(mExamScore.inputPercentAvg + "%");
                            }
                        } else {
                            mAveragePercentTv.setText("");
                        }
                    }
                });
    }

    /**
     * 告知XListView加载动作完成。
     */
    private void onLoad() {
        // Both indicators are stopped even though load-more is disabled.
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
