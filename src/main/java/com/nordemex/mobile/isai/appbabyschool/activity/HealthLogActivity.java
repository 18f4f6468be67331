/*
 * Shows one class's health records for a single day and lets the user step to the previous or next
 * day, pick a date, or pull to reload. mCalendar holds the shown day, and every change to it goes
 * through refreshList. refreshList writes the date bar and asks the API for that day's records of
 * the class in mMsgTarget. Results land in HealthListAdapter on the main thread, and onLoad stops
 * the pull-refresh header once the request completes. Tapping a row with a teeth picture opens
 * that picture in ImageGalleryActivity.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.HealthListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 健康記錄歷史: the health records of one class, one day at a time, starting today.
 */
public class HealthLogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Formats the date bar as year/month/day followed by the short day name in parentheses, in the
     * device's locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());

    /**
     * Class to query, taken from the intent. It may be null, in which case refreshList only shows
     * a toast.
     */
    private MsgTarget mMsgTarget;
    /**
     * Picks the header title and is passed on to the adapter.
     */
    private boolean mForBaby;
    /**
     * The day being shown. It starts as now and keeps its time of day when the date changes.
     */
    private Calendar mCalendar;

    private TextView mClassNameTv;
    private TextView mDateTv;
    private XListView mList;
    private HealthListAdapter mHealthListAdapter;
    /**
     * Time of the last pull-to-refresh, in milliseconds. It stays 0 until the first pull, since
     * the first load in onCreate does not set it.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log);
        initView();
        hiddenHeaderRightBtn();

        mMsgTarget = (MsgTarget) getIntent().getSerializableExtra("EXTRA_MSG_TARGET");
        mForBaby = getIntent().getBooleanExtra("EXTRA_NAME_FOR_BABY", false);
        mCalendar = Calendar.getInstance();

        setHeaderTitle(getString(mForBaby ? R.string.baby_intelligent_develop_check_record : R.string.title_activity_health_log));
        mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);

        findViewById(R.id.health_log_previous_day_btn).setOnClickListener(this);
        findViewById(R.id.health_log_next_day_btn).setOnClickListener(this);
        mDateTv.setOnClickListener(this);

        // Every row is of the day in the date bar, so the rows show no date of their own.
        mHealthListAdapter = new HealthListAdapter(this, false, mForBaby);
        mList.setAdapter(mHealthListAdapter);
        // Only one day's records are shown, so there is no paging.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Sets the header's time text on each touch down, before a pull can show it.
                    // With no pull yet, or under a minute since the last one, it reads as just
                    // now. Otherwise it shows whole minutes by integer division, so 150000 ms ago
                    // gives 2.
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (60 * 1000)));
                    }
                }
                // Returning false leaves the touch to the list, so scrolling and pull-to-refresh
                // still work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // Stamped when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolRecordHealth health = (SchoolRecordHealth) parent.getItemAtPosition(position);
                // Only a row with a teeth picture opens it.
                if (health == null || TextUtils.isEmpty(health.getData().teethPic)) {
                    return;
                }
                Intent intent = new Intent(HealthLogActivity.this, ImageGalleryActivity.class);
                // One title and one image, with index 0 selecting that only image.
                intent.putExtra("EXTRA_NAME_TITLES", new String[]{health.studentName});
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", new String[]{health.getData().teethPic});
                startActivity(intent);
            }
        });

        // Loads today's records for the first screen.
        refreshList();
    }

    @Override
    public void initView() {
        super.initView();
        mClassNameTv = (TextView) findViewById(R.id.health_log_class_name_tv);
        mDateTv = (TextView) findViewById(R.id.health_log_date_tv);
        mList = (XListView) findViewById(R.id.health_log_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.health_log_previous_day_btn:
                // Calendar.add rolls across month and year ends, so going back from the first of a
                // month lands on the last day of the month before.
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                refreshList();
                break;
            case R.id.health_log_next_day_btn:
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                refreshList();
                break;
            case R.id.health_log_date_tv:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based like Calendar.MONTH, so the values pass
                        // through unchanged. Hours and minutes stay as they were.
                        mCalendar.set(year, month, dayOfMonth);
                        refreshList();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void refreshList() {
        // The date bar is updated first, so it shows the chosen day even when no request is made.
        mDateTv.setText(sdf.format(mCalendar.getTime()));
        if (mMsgTarget == null) {
            Tool.toastMsg(this, R.string.no_class_selected);
            // Stops a pull-refresh header that may be running, since no request will complete it.
            onLoad();
            return;
        }
        showProgressDialog(R.string.loading);
        // Without empty rows: only the students that have a record that day.
        ApiHelper.getApiService().getStudentHealth(mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), 0, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolRecordHealth>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The refresh header is stopped only on completion.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SchoolRecordHealth> healthList) {
                        mHealthListAdapter.setData(healthList);
                        // Scrolls back to the top so a new day's list starts at its first row.
                        mList.setSelection(0);
                        if (mHealthListAdapter.getCount() == 0) {
                            Tool.toastMsg(HealthLogActivity.this, R.string.no_data);
                        } else {
                            // Clears an earlier no-data toast when this day has records.
                            Tool.cancelToastMsg();
                        }
                    }
                });
    }

    /**
     * Ends the list's refresh-header and load-more-footer states.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
