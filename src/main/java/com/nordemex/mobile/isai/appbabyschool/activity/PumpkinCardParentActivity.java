/*
 * Shows one report-card entry to a parent as read-only and lets the parent sign it with a comment.
 * onCreate binds the fixed views and passes the launching intent to onNewIntent. That method
 * fetches the card by the detail id extra and, when the response has details, stores the card with
 * its first detail and calls validView. validView picks and fills a sub-layout by the card's name,
 * builds the skill selection rows and locks every field except the parent comment. For an unsigned
 * card the header button opens a confirm dialog; a positive result code stamps the shared child
 * record's review time and finishes with RESULT_OK.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardSelection;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks only from the header right button, which validView wires to this listener for
 * cards not yet reviewed.
 */
public class PumpkinCardParentActivity extends BaseActivity implements View.OnClickListener{
    private TextView mExamNameTv,mExamDateTv;
    /**
     * Each list gets five views in initView, in order, so index i holds the view for skill i+1.
     */
    private List<TextView> mSkillTvList,mSkillHeaderTvList;
    private CheckBox mMissCb,mMakeUpCb;
    private LinearLayout mInputLayout;
    private ScrollView mScrollView;
    private LinearLayout mSelectionLayout;
    /**
     * Each field is assigned only in the validView branch that inflates its sub-layout, so any not
     * set by that call or an earlier one stays null; the disabling block at the end of validView
     * checks each for null for that reason.
     */
    private EditText mQuizEt,mOralEt,mWrittenEt,mHomework1Et,mHomework2Et,mSpeechEt,mParticiptionEt;
    private TextView mAverageTv;
    private TextView mTeacherCommentsTv,mParentCommentsEt;
    private LayoutInflater mLi;
    /**
     * Five density-independent pixels converted to pixels once in onCreate and used for the
     * margins of the selection group containers.
     */
    private int mDp5;

    /**
     * Static so the caller can hand over the list item through setPumpkinCardChild before this
     * activity exists; after a successful submit its review time is set in place, so whoever holds
     * the same object sees the change. Cleared in onDestroy.
     */
    private static PumpkinCardChild mPumpkinCardChild;
    private PumpkinCard mPumpkinCard;
    /**
     * The first entry of the fetched card's detailList, i.e. the detail whose scores, comments and
     * selections are shown.
     */
    private PumpkinCardDetail mStudentCard;
    /**
     * Maps a selection item's key to a 1-based index into the card's skillNameList; filled from
     * the detail in validView.
     */
    private Hashtable<String,Integer> mSelectionValue;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Prints at most two decimals and drops trailing zeros: 87.5 gives "87.5", 90.0 gives "90",
     * 86.667 gives "86.67".
     */
    private DecimalFormat df = new DecimalFormat("0.##");
    /**
     * Intent extra carrying the detail id as a long; a missing extra reads as 0, and then nothing
     * is loaded.
     */
    public static final String EXTRA_NAME_DETAIL_ID = "EXTRA_NAME_DETAIL_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumpkin_card_parent);
        mLi = getLayoutInflater();
        // Both lists must exist before initView runs, since initView appends the five skill views
        // to each.
        mSkillTvList = new ArrayList<>(5);
        mSkillHeaderTvList = new ArrayList<>(5);
        mDp5 = Tool.transDP2PX(this,5.0F);
        initView();
        // Routes the first intent through the same path as re-delivered ones, so loading and
        // drawing live in one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The sign button stays hidden until validView finds the card unreviewed, so a reviewed
        // card or a failed load never shows it.
        hiddenHeaderRightBtn();
        long request_id = intent.getLongExtra(EXTRA_NAME_DETAIL_ID,0);
        // A zero id means the extra is absent; it returns before any progress dialog or request.
        if(request_id==0) return;
        showProgressDialog(R.string.loading);
        // Runs the request on the IO scheduler and delivers on the main thread, because onNext
        // goes on to touch views through validView.
        ApiHelper.getApiService().getPumpkinCardParentSingle(getUser_2().userId,
                request_id, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PumpkinCard>(getApplicationContext(),true) {
                    @Override
                    public void onNext(PumpkinCard pumpkinCard) {
                        // A null or empty response leaves any earlier card and detail in place;
                        // only the first detail is ever shown.
                        if(pumpkinCard!=null&&pumpkinCard.detailList!=null&&pumpkinCard.detailList.size()>0) {
                            mPumpkinCard = pumpkinCard;
                            mStudentCard = pumpkinCard.detailList.get(0);
                            validView();
                        }
                    }
                });
    }

    /**
     * Must be called before the activity starts for the submit handler to update the child; with
     * no call the field stays null and that update is skipped.
     */
    public static void setPumpkinCardChild(PumpkinCardChild child){
        mPumpkinCardChild = child;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static reference so the child object is not kept after the screen is gone.
        mPumpkinCardChild = null;
    }

    @Override
    public void initView(){
        super.initView();
        mExamNameTv = (TextView)findViewById(R.id.pumpkin_card_exam_name_tv);
        mExamDateTv = (TextView)findViewById(R.id.pumpkin_card_exam_date_tv);
        mMissCb = (CheckBox)findViewById(R.id.pumpkin_card_miss_cb);
        mMakeUpCb = (CheckBox)findViewById(R.id.pumpkin_card_makeup_cb);
        mInputLayout = (LinearLayout)findViewById(R.id.pumpkin_card_normal_input_layout);
        // Order of these adds fixes the list index: skill 1 at index 0 through skill 5 at index 4.
        mSkillTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_1_tv));
        mSkillTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_2_tv));
        mSkillTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_3_tv));
        mSkillTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_4_tv));
        mSkillTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_5_tv));
        mSkillHeaderTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_header_1_tv));
        mSkillHeaderTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_header_2_tv));
        mSkillHeaderTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_header_3_tv));
        mSkillHeaderTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_header_4_tv));
        mSkillHeaderTvList.add((TextView)findViewById(R.id.pumpkin_card_skill_header_5_tv));
        mScrollView = (ScrollView)findViewById(R.id.pumpkin_card_sv);
        mSelectionLayout = (LinearLayout)findViewById(R.id.pumpkin_card_selection_layout);
        mTeacherCommentsTv = (TextView)findViewById(R.id.pumpkin_card_teacher_comments);
        mParentCommentsEt = (EditText)findViewById(R.id.pumpkin_card_parent_comments);
    }

    private void validView(){
        // Guards against being called before a successful load has set both fields.
        if(mPumpkinCard==null||mStudentCard==null) return;
        setHeaderTitle(mStudentCard.studentName);
        // A null time or the epoch (getTime of 0) both count as not yet reviewed; only then is the
        // sign button shown, styled and wired to onClick.
        if(mStudentCard.parentReviewTime==null||mStudentCard.parentReviewTime.getTime()==0) {
            showHeaderRightBtn();
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.signed_review);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setOnClickListener(this);
        }
        mExamNameTv.setText(mPumpkinCard.name);
        // The date row is shown only for a non-null date after the epoch, using the same rule as
        // the review time.
        if(mPumpkinCard.examDate!=null&&mPumpkinCard.examDate.getTime()>0) {
            mExamDateTv.setText(sdf.format(mPumpkinCard.examDate));
            mExamDateTv.setVisibility(View.VISIBLE);
        }else
            mExamDateTv.setVisibility(View.GONE);
        // missExam 0 hides both check boxes, 1 shows only the missed box, 2 shows both; any other
        // value leaves their visibility unchanged.
        switch (mStudentCard.missExam){
            case 0:
                mMissCb.setVisibility(View.GONE);
                mMakeUpCb.setVisibility(View.GONE);
                break;
            case 1:
                mMissCb.setVisibility(View.VISIBLE);
                mMakeUpCb.setVisibility(View.GONE);
                break;
            case 2:
                mMissCb.setVisibility(View.VISIBLE);
                mMakeUpCb.setVisibility(View.VISIBLE);
                break;
        }
        // Only a value of 1 counts as missed; it hides the score, average, speech and
        // participation rows below, while a make-up exam (2) still shows them.
        boolean miss = mStudentCard.missExam==1?true:false;
        ((LinearLayout)findViewById(R.id.pumpkin_card_teacher_comments_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.pumpkin_card_parent_comments_ll)).setVisibility(View.VISIBLE);
        mTeacherCommentsTv.setText(mStudentCard.teacherComment);
        mParentCommentsEt.setText(mStudentCard.parentMsg);
        // Clearing first keeps a reload from stacking a second sub-layout under the first.
        mInputLayout.removeAllViews();
        mInputLayout.removeAllViews();
        // The card name, compared as an exact string, chooses which sub-layout is inflated and how
        // it is labelled.
        if (mPumpkinCard.name.equals("Midterm Test")||mPumpkinCard.name.equals("Final Test")){
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.inc_pumpkin_card_midfinal_test,null,false);
            mWrittenEt = (EditText)ll.findViewById(R.id.pumpkin_card_written_et);
            mOralEt = (EditText)ll.findViewById(R.id.pumpkin_card_oral_et);
            mAverageTv = (TextView)ll.findViewById(R.id.pumpkin_card_average_tv);
            mHomework1Et = (EditText)ll.findViewById(R.id.pumpkin_card_homework_1_et);
            mHomework2Et = (EditText)ll.findViewById(R.id.pumpkin_card_homework_2_et);
            mWrittenEt.setText(mStudentCard.written);
            mOralEt.setText(mStudentCard.oral);
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_score_ll)).setVisibility(miss?View.GONE:View.VISIBLE);
            // Both scores must be numeric strings; the average is their mean, e.g. oral 85 and
            // written 90 give 87.5, shown as "87.5" through df.
            float oral =  Float.parseFloat(mStudentCard.oral);
            float written =  Float.parseFloat(mStudentCard.written);
            String avgText = getString(R.string.report_card_avg_label)+ " "+df.format((oral + written) / 2);
            mAverageTv.setText(avgText);
            // The class average is shown only once the detail is approved; otherwise the label is
            // blank.
            String classAvg = !mStudentCard.approved ? "" : getString(R.string.report_card_class_avg_label) + " "+mStudentCard.classAvg;
            ((TextView)ll.findViewById(R.id.pumpkin_card_class_average_tv)).setText(classAvg );
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_average_ll)).setVisibility(miss?View.GONE:View.VISIBLE);
            // The midterm's two homework rows are labelled 8 and 9 and the final's 18 and 19,
            // fitting the numbers the homework switch below leaves free.
            String tvText = getString(R.string.report_card_hw_1_label)+(mPumpkinCard.name.equals("Midterm Test")?"8":"18");
            ((TextView)ll.findViewById(R.id.pumpkin_card_homework_1_tv)).setText(tvText);
            mHomework1Et.setText(mStudentCard.homework1);
            tvText = getString(R.string.report_card_hw_1_label)+(mPumpkinCard.name.equals("Midterm Test")?"9":"19");
            ((TextView)ll.findViewById(R.id.pumpkin_card_homework_2_tv)).setText(tvText);
            mHomework2Et.setText(mStudentCard.homework2);
            mInputLayout.addView(ll);
        }
        else if (mPumpkinCard.name.equals("Speeches")){
            // Speeches and Participation share one layout; each branch fills its own row and hides
            // the other one.
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.inc_pumpkin_card_speeches,null,false);
            mSpeechEt = (EditText)ll.findViewById(R.id.pumpkin_card_speeches_et);
            mSpeechEt.setText(mStudentCard.speeches);
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_speeches_ll)).setVisibility(miss?View.GONE:View.VISIBLE);
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_participation_ll)).setVisibility(View.GONE);
            mInputLayout.addView(ll);
        }
        else if (mPumpkinCard.name.equals("Participation")){
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.inc_pumpkin_card_speeches,null,false);
            mParticiptionEt = (EditText)ll.findViewById(R.id.pumpkin_card_participation_et);
            mParticiptionEt.setText(mStudentCard.participation);
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_participation_ll)).setVisibility(miss?View.GONE:View.VISIBLE);
            ((LinearLayout)ll.findViewById(R.id.pumpkin_card_speeches_ll)).setVisibility(View.GONE);
            mInputLayout.addView(ll);
        }
        else if (mPumpkinCard.name.equals("Final Grade")){
            // Shows each grade component followed by a full-width percent sign, plus the final
            // grade and class average as plain text; this layout has no input fields.
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.inc_pumpkin_card_final_grade,null,false);
            ((TextView)ll.findViewById(R.id.pumpkin_card_quiz_tv)).setText(mStudentCard.quiz+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_homework_tv)).setText(mStudentCard.homework1+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_midterm_test_tv)).setText(mStudentCard.midterm_test+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_final_test_tv)).setText(mStudentCard.final_test+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_speech_tv)).setText(mStudentCard.speeches+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_particiption_tv)).setText(mStudentCard.participation+"％");
            ((TextView)ll.findViewById(R.id.pumpkin_card_class_final_grade_tv)).setText(mStudentCard.finalGrade);
            ((TextView)ll.findViewById(R.id.pumpkin_card_class_average_tv)).setText(mStudentCard.classAvg);
            mInputLayout.addView(ll);
        }
        else if (!mPumpkinCard.name.equals("Report Card 0")){
            int homeworkCount = 0;
            String[] className = mPumpkinCard.name.split(" ");
            if(className.length==3)
                homeworkCount = Integer.parseInt(className[2]);
            if(homeworkCount>0){
                LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.inc_pumpkin_card_homework,null,false);
                mQuizEt = (EditText)ll.findViewById(R.id.pumpkin_card_quiz_et);
                mHomework1Et = (EditText)ll.findViewById(R.id.pumpkin_card_homework_1_et);
                mHomework2Et = (EditText)ll.findViewById(R.id.pumpkin_card_homework_2_et);
                String tvText1,tvText2;
                tvText1 = tvText2 = "";
                mQuizEt.setText(mStudentCard.quiz);
                String classAvg = !mStudentCard.approved?"":getString(R.string.report_card_class_avg_label) + " "+mStudentCard.classAvg;
                ((TextView)ll.findViewById(R.id.pumpkin_card_class_average_tv)).setText(classAvg);
                ((LinearLayout)ll.findViewById(R.id.pumpkin_card_score_ll)).setVisibility(miss?View.GONE:View.VISIBLE);
                // The count maps to the homework numbers this card covers: 1 gives homework 1
                // alone, 2 to 4 give pairs 2-3, 4-5 and 6-7, and 5 to 8 give pairs 10-11 through
                // 16-17, skipping the midterm's 8 and 9. Counts above 8 leave both labels empty.
                switch (homeworkCount){
                    case 1:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"1";
                        break;
                    case 2:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"2";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"3";
                        break;
                    case 3:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"4";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"5";
                        break;
                    case 4:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"6";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"7";
                        break;
                    case 5:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"10";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"11";
                        break;
                    case 6:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"12";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"13";
                        break;
                    case 7:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"14";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"15";
                        break;
                    case 8:
                        tvText1 = getString(R.string.report_card_hw_1_label)+"16";
                        tvText2 = getString(R.string.report_card_hw_1_label)+"17";
                        break;
                }
                ((TextView)ll.findViewById(R.id.pumpkin_card_homework_1_tv)).setText(tvText1);
                ((TextView)ll.findViewById(R.id.pumpkin_card_homework_2_tv)).setText(tvText2);
                mHomework1Et.setText(mStudentCard.homework1);
                // Only count 1 covers a single homework, so its second row is hidden instead of
                // filled.
                if(homeworkCount>1)
                    mHomework2Et.setText(mStudentCard.homework2);
                else
                    ((LinearLayout)ll.findViewById(R.id.pumpkin_card_homework_2_ll)).setVisibility(View.GONE);
                mInputLayout.addView(ll);
            }
        }
        // Only quiz, test and numbered report cards carry skill selections; the other three kinds
        // skip this section.
        if (!mPumpkinCard.name.equals("Speeches")&&!mPumpkinCard.name.equals("Participation")&&!mPumpkinCard.name.equals("Final Grade")) {
            mSelectionLayout.removeAllViews();
            mSelectionValue = mStudentCard.getSelectionValue();
            // Each group gets its header (if named) and then a bordered vertical container with
            // 5dp above and 10dp below, into which its rows go.
            for (PumpkinCardSelection group:mPumpkinCard.selectionList) {
                if (!TextUtils.isEmpty(group.name)) {
                    View v = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
                    ((TextView) v.findViewById(R.id.selection_tv)).setText(group.name);
                    mSelectionLayout.addView(v);
                }
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundResource(R.drawable.bg_rounded_corner_border);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,mDp5,0,mDp5*2);
                linearLayout.setLayoutParams(lp);
                mSelectionLayout.addView(linearLayout);
                // k counts only rows actually added, so shading alternates over the rows shown,
                // not over every child.
                int k = 0;
                for (PumpkinCardSelection item : group.children) {
                    // Items with no stored value for this student are left out entirely.
                    if(!mSelectionValue.containsKey(item.key)) continue;
                    int value = mSelectionValue.get(item.key);
                    View v = mLi.inflate(R.layout.inc_report_card_selection_show, null, false);
                    // shade every second row
                    if (k % 2 == 1)
                        v.setBackgroundColor(0x66DFDFDF);
                    k++;
                    ((TextView) v.findViewById(R.id.selection_tv)).setText(item.name);
                    // The stored value is 1-based: a value of 2 shows skillNameList.get(1). When
                    // the lookup throws, the exception is printed and the row keeps the value text
                    // its layout starts with.
                    try{
                        ((TextView) v.findViewById(R.id.selection_value)).setText(mPumpkinCard.skillNameList.get(value-1));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    linearLayout.addView(v);
                }
            }
        }
        // disable views
        if(mQuizEt!=null) mQuizEt.setEnabled(false);
        // Fields not created by this card's layout are null and are skipped.
        if(mOralEt!=null) mOralEt.setEnabled(false);
        if(mWrittenEt!=null) mWrittenEt.setEnabled(false);
        if(mAverageTv!=null) mAverageTv.setEnabled(false);
        if(mHomework1Et!=null) mHomework1Et.setEnabled(false);
        if(mHomework2Et!=null) mHomework2Et.setEnabled(false);
        if(mSpeechEt!=null) mSpeechEt.setEnabled(false);
        if(mParticiptionEt!=null) mParticiptionEt.setEnabled(false);
        mTeacherCommentsTv.setEnabled(false);
        // The parent comment is the only field left editable, since it is what the sign request
        // sends.
        mParentCommentsEt.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the header right button is handled; other ids fall through with no effect.
        switch (v.getId()){
            case R.id.header_right_btn:
                AlertDialog.Builder dialog = new AlertDialog.Builder(PumpkinCardParentActivity.this)
                        .setMessage(getString(R.string.sure_to_submit_fragment_parent_study_record))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.processing);
                                // The comment is read when the parent confirms, so edits made
                                // while the dialog is open are included.
                                String comment = mParentCommentsEt.getText().toString();
                                BodyParam.PumpkinCardParent obj = new BodyParam.PumpkinCardParent();
                                obj.userId = getUser_2().userId;
                                obj.idList = new ArrayList<>();
                                // The request takes a list of detail ids; this screen sends just
                                // the one detail it shows.
                                obj.idList.add(mStudentCard.reportCardDetail_id);
                                // An empty comment is sent as an empty string.
                                obj.parentMsg = TextUtils.isEmpty(comment)?"":comment;
                                obj.apiToken = getUser_2().apiToken.token;
                                // Hiding the button as the request starts prevents a second submit
                                // while it is in flight.
                                hiddenHeaderRightBtn();
                                ApiHelper.getApiService().putPumpkinCardParent(obj)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(PumpkinCardParentActivity.this,true) {
                                            @Override
                                            public void onNext(RequestResult<String> result) {
                                                // A toast is shown for every result code, but only a
                                                // positive code counts as success.
                                                int msgID = ResultCodeTable.getMsgResId(result.code);
                                                Tool.toastMsg(PumpkinCardParentActivity.this,msgID);
                                                if(result.code>0) {
                                                    if(mPumpkinCardChild!=null) {
                                                        // Stamps the current time on the caller's child
                                                        // object, which is not reloaded from the server
                                                        // here.
                                                        mPumpkinCardChild.parentReviewTime = new Date();
                                                    }
                                                    // RESULT_OK tells a caller that started this screen
                                                    // for a result that the card was signed.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.no, null);
                // The dialog is shown through the base activity's helper; choosing no simply
                // closes it.
                showAlertDialog(dialog);
                break;
        }
    }
}
