/*
 * Shows one student's multi-subject exam result to a parent. onCreate binds the views and passes
 * the launch intent to onNewIntent, which reads the current user and the extras, sets up the
 * message button, and calls refreshList. refreshList fetches the score log on an IO thread and,
 * back on the main thread, stores it in mExamLogItem and inflates one row per subject. The message
 * button and the row visibility flags both depend on mExamLogItem, so the button does nothing
 * until that load finishes. Checking the sign checkbox calls updateExamReviewTime, which records
 * the review on the server and locks the checkbox if the call succeeds.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.ExamScoreChart;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScoreLogItem;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.DecimalFormat;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentMultiExamScoreDtlActivity extends BaseActivity {
    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";
    public static final String EXTRA_NAME_EXAM_SCORE_ID = "EXTRA_NAME_EXAM_SCORE_ID";

    /**
     * The pattern keeps at most two fraction digits and drops trailing zeros, so 87.456 formats as
     * "87.46" and 90.0 as "90".
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");

    private MultiSubjectScoreLogItem mExamLogItem;
    private LinearLayout mList;
    private CheckBox mSignCb;
    private TextView mClassCommentTv;
    private Button mOptionBtn;

    private long mUserId;
    private long mExamScoreId;
    /**
     * Parsed from mTargetNo in onNewIntent; it stays 0, or keeps its earlier value, when that
     * extra is empty.
     */
    private int mStudentId;
    /**
     * Raw student id string taken from the intent; refreshList uses it being empty as the signal
     * to skip loading.
     */
    private String mTargetNo;
    private int mSchoolId;
    private String mApiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_multi_exam_score_detail);

        //關聯畫面元件
        initView();
        //設置畫面 Title
        setHeaderTitle(getString(R.string.title_activity_multi_exam_score_detail));
        //設置表頭不顯示右側功能按鈕
        hiddenHeaderRightBtn();

        // Sends the launch intent through the same path as any later intent, so the first launch
        // and redelivered intents are set up the same way.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();

        mClassCommentTv = (TextView) findViewById(R.id.class_comment_tv);
        mSignCb = (CheckBox) findViewById(R.id.exam_score_sign_cb);
        mOptionBtn = (Button) findViewById(R.id.exam_score_option_btn);

        mList = (LinearLayout) findViewById(R.id.multi_subject_score_log_item_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        User user = getUser_2();

        // Without a user, none of the ids are filled and refreshList is never reached, so the
        // screen stays empty.
        if (user == null) {
            return;
        }

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        mTargetNo = intent.getStringExtra(EXTRA_NAME_STUDENT_ID);
        // The default of 0 makes refreshList return without a request when the exam id extra is
        // missing.
        mExamScoreId = intent.getLongExtra(EXTRA_NAME_EXAM_SCORE_ID, 0);

        if (!TextUtils.isEmpty(mTargetNo)) {
            mStudentId = Integer.valueOf(mTargetNo);
        }

        // Only the value 1 turns the reply button on; any other value hides it.
        boolean usedReplyMsg = (user.enableMultiExamScoreNotificationReply == 1);

        if (usedReplyMsg) {
            mOptionBtn.setVisibility(View.VISIBLE);
            // Each onNewIntent sets a new listener, replacing the one from the previous intent.
            mOptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = ParentMultiExamScoreDtlActivity.this;

                    // 評量資料尚未載入
                    if (mExamLogItem == null) {
                        return;
                    }

                    // A positive msgId means a message thread already exists for this exam, so its
                    // detail is fetched and the reply screen opens. Otherwise the user is taken to
                    // compose a new message to the exam's teacher.
                    if (mExamLogItem.msgId > 0) {
                        Observable<MsgSubject> observable = ApiHelper.getApiService()
                                .getMsgDetail(mUserId,
                                        mSchoolId,
                                        mExamLogItem.msgId,
                                        0,
                                        mApiToken)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());

                        observable.subscribe(new BaseSubscriber<MsgSubject>(getApplicationContext(), false) {
                            @Override
                            public void onNext(MsgSubject m) {
                                // A null detail is treated as a message still awaiting review: the
                                // user gets a toast and no screen opens.
                                if (m == null) {
                                    Tool.toastMsg(context, R.string.msg_pending_review);
                                } else {
                                    //回覆訊息
                                    Intent intent = new Intent(context, ReplyMsgActivity.class);
                                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", mSchoolId);
                                    intent.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(m.msgId));

                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        //撰寫訊息
                        String title = getString(R.string.title_fragment_multi_exam_score) + "/" + mExamLogItem.examName;

                        Intent intent = new Intent(ParentMultiExamScoreDtlActivity.this, AddMsgActivity.class);
                        //設置標題
                        intent.putExtra("EXTRA_NAME_TITLE", title);
                        //設置評量 Id
                        intent.putExtra("EXTRA_NAME_EXAM_ID", mExamScoreId);
                        //設置評量類別
                        intent.putExtra("EXTRA_NAME_EXAM_TYPE", 3);
                        //設置聯絡誰 targetUserId
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", mExamLogItem.teacherId);
                        intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", mExamLogItem.teacherName);
                        //撰寫訊息,設定新訊息
                        intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 1);

                        startActivity(intent);
                    }
                }
            });
        } else {
            mOptionBtn.setVisibility(View.GONE);
        }

        refreshList();
    }

    /**
     * Sends the reviewer, student and exam ids to the server. A positive result code locks the
     * checkbox as signed. Any other code only shows an error toast and leaves the checkbox checked
     * and enabled, so the user must uncheck it and check it again to send another request.
     */
    private void updateExamReviewTime() {
        showProgressDialog(R.string.loading);

        BodyParam.MultiSubjectScoreLog mssl = new BodyParam.MultiSubjectScoreLog();
        mssl.reviewerId = mUserId;
        mssl.studentId = mStudentId;
        // The request body takes an int, so the long exam id is narrowed here, the same way
        // refreshList narrows it.
        mssl.examScoreId = (int) mExamScoreId;
        mssl.apiToken = mApiToken;

        ApiHelper.getApiService()
                .updateExamReviewTime(mssl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
            @Override
            public void onNext(RequestResult<String> result) {
                final Context context = ParentMultiExamScoreDtlActivity.this;

                if (result.code > 0) {
                    mSignCb.setChecked(true);
                    mSignCb.setEnabled(false);
                    mSignCb.setTextColor(Color.WHITE);

                    Tool.toastMsg(context, R.string.update_exam_review_time_success);
                } else {
                    Tool.toastMsg(context, R.string.code_error);
                }
            }
        });
    }

    /**
     * Loads the score log for mExamScoreId and mStudentId and rebuilds the subject rows. It
     * returns early when either id was not supplied.
     */
    private void refreshList() {
        if (TextUtils.isEmpty(mTargetNo) || mExamScoreId == 0) {
            return;
        }

        showProgressDialog(R.string.loading);

        Observable<MultiSubjectScoreLogItem> observable = ApiHelper.getApiService()
                .getMultiSubjectScoreLogItemById(
                        mUserId,
                        mSchoolId,
                        (int) mExamScoreId,
                        mStudentId,
                        mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new BaseSubscriber<MultiSubjectScoreLogItem>(getApplicationContext(), true) {
            @Override
            public void onNext(MultiSubjectScoreLogItem m) {
                // A null response keeps whatever the screen already shows, and mExamLogItem keeps
                // its previous value.
                if (m == null) return;

                mExamLogItem = m;

                List<ExamScoreDetail> sdl = m.scoreList;

                mClassCommentTv.setText(m.generalComment);
                // Clears the old rows so that loading again does not duplicate the subjects.
                mList.removeAllViews();

                if (sdl != null && sdl.size() > 0) {
                    // The signed state is taken from the first subject's reviewTime only. A time
                    // after the epoch means the result was already reviewed, so the checkbox is
                    // locked in white. Otherwise it stays open and grey.
                    if (sdl.get(0).reviewTime.getTime() > 0) {
                        mSignCb.setChecked(true);
                        mSignCb.setEnabled(false);
                        mSignCb.setTextColor(Color.WHITE);
                    } else {
                        mSignCb.setChecked(false);
                        mSignCb.setEnabled(true);
                        mSignCb.setTextColor(Color.GRAY);
                    }

                    // The listener is attached after the state is set, so the programmatic
                    // setChecked on the first load does not send a review update. Only a later
                    // check by the user does.
                    mSignCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                updateExamReviewTime();
                            }
                        }
                    });

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    for (ExamScoreDetail sd : sdl) {
                        // Inflating with mList as the parent but attachToRoot false gives the row
                        // LinearLayout params; it is added explicitly at the end of the loop.
                        View view = inflater.inflate(R.layout.list_item_multi_subject_score_log_item, mList, false);

                        TextView classAverageLabelTv = (TextView) view.findViewById(R.id.exam_class_average_label_tv);
                        TextView examPrLabelTv = (TextView) view.findViewById(R.id.exam_pr_label_tv);
                        TextView examPercentageLabelTv = (TextView) view.findViewById(R.id.exam_percentage_label_tv);
                        TextView subjectNameTv = (TextView) view.findViewById(R.id.exam_subject_name_tv);
                        TextView examScoreTv = (TextView) view.findViewById(R.id.exam_score_tv);
                        TextView examPrValueTv = (TextView) view.findViewById(R.id.exam_pr_value_tv);
                        TextView classAverageTv = (TextView) view.findViewById(R.id.exam_class_average_tv);
                        TextView examPercentageTv = (TextView) view.findViewById(R.id.exam_percentage_tv);
                        TextView lowestScoreTv = (TextView) view.findViewById(R.id.exam_lowest_score_tv);
                        TextView highestScoreTv = (TextView) view.findViewById(R.id.exam_highest_score_tv);
                        TextView examCommentTv = (TextView) view.findViewById(R.id.exam_comment_tv);
                        ExamScoreChart chart = (ExamScoreChart) view.findViewById(R.id.exam_chart);

                        subjectNameTv.setText(sd.examSubjectName);

                        // A score whose int cast is negative, for example -1, means no score, so
                        // the score, PR and percentage show "-". A score of -0.5 casts to 0 and is
                        // still shown. Class average, lowest and highest are always filled.
                        if ((int) sd.score >= 0) {
                            examScoreTv.setText(mDf.format(sd.score));
                            examPrValueTv.setText(String.valueOf(sd.pr));
                            // A percentage of 85.5 shows as "85.5%".
                            examPercentageTv.setText(TextUtils.concat(mDf.format(sd.percentage), "%"));
                        } else {
                            examScoreTv.setText("-");
                            examPrValueTv.setText("-");
                            examPercentageTv.setText("-");
                        }

                        classAverageTv.setText(mDf.format(sd.classAvg));
                        lowestScoreTv.setText(mDf.format(sd.lowestScore));
                        highestScoreTv.setText(mDf.format(sd.highestScore));

                        // The comment view is hidden when the comment is null or empty.
                        examCommentTv.setVisibility(TextUtils.isEmpty(sd.comment) ? View.GONE : View.VISIBLE);
                        examCommentTv.setText(sd.comment);
                        // The chart receives the raw score, including the negative value used for
                        // no score.
                        chart.setValue(sd.subjectTotalScore, sd.score, sd.classAvg, sd.pr);

                        // The item-level show flags hide each label together with its value.
                        // Lowest and highest score have no such toggle.
                        classAverageLabelTv.setVisibility(mExamLogItem.showAverage ? View.VISIBLE : View.GONE);
                        examPrLabelTv.setVisibility(mExamLogItem.showPr ? View.VISIBLE : View.GONE);
                        examPercentageLabelTv.setVisibility(mExamLogItem.showPercentage ? View.VISIBLE : View.GONE);

                        examPrValueTv.setVisibility(mExamLogItem.showPr ? View.VISIBLE : View.GONE);
                        classAverageTv.setVisibility(mExamLogItem.showAverage ? View.VISIBLE : View.GONE);
                        examPercentageTv.setVisibility(mExamLogItem.showPercentage ? View.VISIBLE : View.GONE);

                        mList.addView(view);
                    }
                }
            }
        });
    }
}
