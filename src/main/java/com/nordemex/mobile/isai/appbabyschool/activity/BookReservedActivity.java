/*
 * Lists the names of books reserved for one student on a chosen date. onCreate copies the user's
 * credentials, starts the calendar at the current time, wires pull-to-refresh and passes the
 * launch intent to onNewIntent. onNewIntent stores the student id and name and, if a date is
 * supplied, moves the calendar to that date. Loading happens in onResume, which follows both
 * creation and onNewIntent, so the list reloads on every return to the foreground. refreshList
 * turns the calendar into a QueryDate, fetches a list of names and rebuilds one row per name.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookReservedActivity extends BaseActivity {

    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";
    public static final String EXTRA_NAME_STUDENT_NAME = "EXTRA_NAME_STUDENT_NAME";
    /**
     * This extra is read back as a Serializable cast to Date. When it is absent, the calendar
     * keeps its previous value, which is the creation time on first launch.
     */
    public static final String EXTRA_NAME_RESERVE_DATE = "EXTRA_NAME_RESERVE_DATE";

    private TextView mStudNameTv;
    private LinearLayout mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private long mStudId;
    /**
     * Holds the day to query. It is created in onCreate before onNewIntent runs, so setTime always
     * has an instance to work on.
     */
    private Calendar mCalendar;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reserved);

        initView();

        setHeaderTitle(getString(R.string.title_activity_book_borrowed_record));
        hiddenHeaderRightBtn();

        User user = getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        // Must be created before the onNewIntent call below, which may call setTime on it.
        mCalendar = Calendar.getInstance();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();

        mStudNameTv = (TextView) findViewById(R.id.student_name_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) findViewById(R.id.reserve_book_list_ll);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mStudId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);
        String studentName = intent.getStringExtra(EXTRA_NAME_STUDENT_NAME);
        Date date = (Date) intent.getSerializableExtra(EXTRA_NAME_RESERVE_DATE);

        // A new intent without a date keeps the previously queried date instead of resetting it to
        // today.
        if (date != null) {
            mCalendar.setTime(date);
        }

        // The student name comes only from the intent; the server response carries just book
        // names.
        mStudNameTv.setText(studentName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android delivers onNewIntent before onResume, so a re-delivered intent's student and
        // date are already stored when this load starts.
        refreshList();
    }

    private void refreshList() {
        // Captures the calendar's time at the moment of the call.
        QueryDate qDate = new QueryDate(mCalendar.getTime());

        showProgressDialog(R.string.loading);

        // The query sends the user id, student id, school id, date and token, in that order.
        ApiHelper.getApiService().getReserveBookList(mUserId, mStudId, mSchoolId, qDate, mApiToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<String> rsbNameList) {
                        // Null or empty results toast and remove rows from an earlier load.
                        if (rsbNameList == null || rsbNameList.size() == 0) {
                            mList.removeAllViews();
                            Tool.toastMsg(BookReservedActivity.this, R.string.no_data);
                        } else {
                            // Old rows are cleared before new ones are added, so repeated resumes
                            // never stack duplicates.
                            mList.removeAllViews();

                            LayoutInflater inflater = LayoutInflater.from(BookReservedActivity.this);

                            if (rsbNameList != null && rsbNameList.size() > 0) {

                                for (String bookName : rsbNameList) {
                                    // Each name gets its own inflated row using the container's
                                    // layout params; the row is added explicitly below.
                                    View rsbRecordItemView = inflater.inflate(
                                            R.layout.list_item_reserve_book_name,
                                            mList, false);
                                    TextView tvBookName = (TextView) rsbRecordItemView.findViewById(R.id.book_name_tv);

                                    tvBookName.setText(bookName);

                                    mList.addView(rsbRecordItemView);
                                }
                            }
                        }
                    }
                });
    }
}
