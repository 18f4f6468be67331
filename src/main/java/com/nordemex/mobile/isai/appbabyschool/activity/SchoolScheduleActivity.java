/*
 * Shows a school schedule's name and date, plus a header download button when the schedule has a
 * file. onNewIntent handles both the first launch and later intents: it picks the school, shows a
 * progress dialog and fetches the schedule on an IO thread, handling the result on the main
 * thread. mFileUrl follows the latest schedule's filePath. The header click calls downloadFile,
 * and getFileUrl resolves mFileUrl through ApiHelper.getImgUrl.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolSchedule;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolScheduleActivity extends DownloadActivity {
    /**
     * Intent extra key for the schedule file id, read as a long with default 0.
     */
    public static final String EXTRA_NAME_FILE_ID = "EXTRA_NAME_FILE_ID";

    private long mFileId;

    private TextView mNameTv;
    private TextView mDateTv;
    private TextView mDownloadTv;

    private String mFileUrl;

    @Override
    protected String getFileUrl() {
        // Hook declared by DownloadActivity; resolves the path stored from the latest schedule
        // response.
        return ApiHelper.getImgUrl(mFileUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_schedule);

        initView();

        setHeaderTitle(this.getString(R.string.title_fragment_site_notify));
        hiddenHeaderRightBtn();

        // Sends the launching intent down the same path that later intents take.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mFileId = intent.getLongExtra(EXTRA_NAME_FILE_ID, 0);

        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        // A positive school id is passed to changeUserSchool and used for the request; otherwise
        // the schoolId of getUser_2() is used.
        if (schoolId > 0) {
            changeUserSchool(schoolId, 0);
        } else {
            schoolId = getUser_2().schoolId;
        }

        showProgressDialog(R.string.loading);
        // subscribeOn(Schedulers.io()) keeps the call off the main thread, and
        // observeOn(mainThread) lets onNext touch views.
        ApiHelper.getApiService().getSchoolSchedule(getUser_2().userId, schoolId, mFileId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<SchoolSchedule>(getApplicationContext(), true) {
            @Override
            public void onNext(SchoolSchedule schedule) {
                // A null response leaves the current name, date and button unchanged.
                if (schedule == null) return;

                mNameTv.setText(schedule.name);
                mDateTv.setText(schedule.date);
                // Set for every non-null response, even when the path is empty, so mFileUrl never
                // keeps a path from an earlier schedule.
                mFileUrl = schedule.filePath;
                // The header button is shown only for a non-empty file path and hidden again if a
                // later schedule has none.
                if (!TextUtils.isEmpty(schedule.filePath)) {
                    mFileUrl = schedule.filePath;
                    setHeaderRightBtnTitle(R.string.download);
                    setHeaderRightBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadFile();
                        }
                    });
                    showHeaderRightBtn();
                } else {
                    hiddenHeaderRightBtn();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        mNameTv = (TextView) findViewById(R.id.school_schedule_name_tv);
        mDateTv = (TextView) findViewById(R.id.school_schedule_date_tv);
        // Looked up before onNewIntent runs, since onNext writes into the name and date views.
        mDownloadTv = (TextView) findViewById(R.id.school_schedule_download_tv);
    }

}
