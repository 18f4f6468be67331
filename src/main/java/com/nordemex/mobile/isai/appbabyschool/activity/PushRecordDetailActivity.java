/*
 * Shows one stored push message in detail, found by the message ID carried in the launching
 * intent. The record is read from local storage, and the user's current school is switched to the
 * record's school before anything is shown. A new-exam-room message takes its body text from a
 * server call for that room. Every other message shows its stored text. The receive time is
 * printed under the body.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.PushDataRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamRoom;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推播記錄 - 詳情
 *
 */
public class PushRecordDetailActivity extends BaseActivity{

    //bundle key
    /**
     * push訊息ID
     */
    public static final String EXTRA_NAME_PUSH_RECORD_MSG_ID = "EXTRA_NAME_PUSH_RECORD_MSG_ID";

    /**
     * 資料
     */
    private TextView mDetailTv;
    /**
     * 日期
     */
    private TextView mDateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_record_detail);
        initView();

        hiddenHeaderRightBtn();
        // Both the first launch and any later intent go through onNewIntent, so the view setup in
        // initView has to run first.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String msgId = intent.getStringExtra(EXTRA_NAME_PUSH_RECORD_MSG_ID);
        // With a missing or empty ID, the screen keeps whatever it showed before, so a reused
        // instance is not cleared.
        if(TextUtils.isEmpty(msgId))
            return;

        PushDataRepositoryImpl repo = new PushDataRepositoryImpl();
        PushDataRecord pushData = repo.getPushDataViaOrmlite(this, msgId);
        if(pushData == null)
            return;

        long targetId = pushData.targetId;
        int schoolId = pushData.schoolId;
        int targetType = pushData.targetType;
        String detail = pushData.msg;
        Date date = new Date(pushData.getReceivedTime());

        // The user's school is switched to the record's school before any API call, so the
        // exam-room request below runs under that school.
        changeUserSchool(schoolId,0L);

        //考試房間
        if(targetType == PushMsgHelper.TARGET_TYPE_NEW_EXAM_ROOM){
            setHeaderTitle(getString(R.string.new_exam_title_activity_push_record_detail));
            // The body is blanked here and filled in later by onNext. Because the result is
            // delivered on the main thread through a posted callback, it always arrives after the
            // setText(detail) below has run.
            detail = "";

            showProgressDialog(R.string.loading);

            ApiHelper.getApiService().getExamRoom(targetId,getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<ExamRoom>(getApplicationContext(),true){
                        @Override
                        public void onNext(ExamRoom examRoom) {
                            mDetailTv.setText(getString(R.string.new_exam_content_activity_push_record_detail, examRoom.name,
                                    examRoom.examTime,
                                    examRoom.startDate,
                                    examRoom.endDate,
                                    examRoom.showAnsDate));
                        }
                    });

        }else{
            setHeaderTitle(getString(R.string.title_activity_push_record_detail));
            detail = pushData.msg;
        }



        mDetailTv.setText(detail);

        // The receive time in milliseconds is formatted in the device's default time zone as
        // year/month/day hour:minute, for example 2 digits each for month, day, hour and minute.
        mDateTv.setText(getString(R.string.date_activity_push_record_detail,new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date)));

    }

    @Override
    public void initView() {
        super.initView();
        mDetailTv = (TextView) findViewById(R.id.weather_detail_tv);

        mDateTv = (TextView) findViewById(R.id.weather_date_tv);
    }
}
