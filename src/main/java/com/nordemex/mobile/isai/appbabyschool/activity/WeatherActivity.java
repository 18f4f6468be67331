/*
 * Shows a weather report, either from a MsgSubject passed in the intent or, when none is passed,
 * fetched from the server for a school id. onCreate binds the views and then feeds the launch
 * intent to onNewIntent, so a fresh start and a re-delivered intent take the same path. init fills
 * the header title, the detail text and the formatted issue time.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.Weather;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeatherActivity extends BaseActivity {
    private TextView mDetailTv, mDateTv;
    /**
     * Intent key under which a serializable MsgSubject is passed.
     */
    public static final String EXTRA_NAME_WEATHER_MSG = "EXTRA_NAME_READ_WEATHER_MSG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        initView();
        hiddenHeaderRightBtn();
        // Sending the launch intent through onNewIntent gives one code path for both cases.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MsgSubject msg = (MsgSubject)intent.getSerializableExtra(EXTRA_NAME_WEATHER_MSG);
        // A missing extra gives 0. Only a positive id switches the user's school and allows a
        // fetch.
        final int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        if(schoolId > 0){
            // The school switch happens even when a message is also present.
            changeUserSchool(schoolId, 0);
        }
        // A passed message takes priority; the network is used only when no message is present.
        if(msg != null){
            init(msg.title, msg.content, msg.issueTime);
        }else if(schoolId>0){
            showProgressDialog(R.string.loading);
            // The request is signed with md5ValidCode of "schoolId_seconds"; for example, school
            // 12 at second 1000 hashes "12_1000". The same seconds value is sent alongside it.
            long currentSec = System.currentTimeMillis()/1000;
            String strValidCode = Tool.md5ValidCode(TextUtils.concat(String.valueOf(schoolId), "_", String.valueOf(currentSec)).toString());
            ApiHelper.getApiService().getWeather(schoolId, currentSec, strValidCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<Weather>(getApplicationContext(), true){
                        @Override
                        public void onNext(Weather weather) {
                            // A null body leaves the fields unfilled.
                            if(weather == null) return;
                            init(weather.location, weather.detail, weather.issueTime);
                        }
                    });
        }
    }

    private void init(String title, String detail, Date issueTime){
        setHeaderTitle(title);
        mDetailTv.setText(detail);
        // Formats as year/month/day and 24-hour time in the default time zone; issueTime must not
        // be null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String date = sdf.format(issueTime);
        date = getString(R.string.date_activity_weather, date);
        mDateTv.setText(date);
    }

    @Override
    public void initView() {
        super.initView();
        mDetailTv = (TextView)findViewById(R.id.weather_detail_tv);
        mDateTv = (TextView)findViewById(R.id.weather_date_tv);
    }
}
