/*
 * Shows a paged log of parent matters, optionally narrowed to the child passed in the intent and
 * to a date the user picks. It also lets the header button open the editor for a new matter.
 * onCreate reads the credentials and routes the header button and date row to onClick, then calls
 * onNewIntent, which sets up the adapter and listeners and loads the first page. refreshList(true)
 * resets the offset mListStartIndex and replaces the rows, while refreshList(false) continues from
 * that offset and appends. Load-more stays enabled only while full pages arrive and the total is
 * below the maximum. Confirming a date stores it in mCalendar and reloads from the start.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyParentMattersListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  補充事項紀錄
 */
public class EBabyParentMattersLogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the child's submenu; it may be missing, and then the query sends child id 0.
     */
    public static final String EXTRA_NAME_PARENT_MATTERS_CHILD = "EXTRA_NAME_PARENT_MATTERS_CHILD";

    /**
     * A fixed locale, so the year/month/day text sent to the server and shown on screen doesn't
     * follow the device's settings.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    private XListView mList;
    private RelativeLayout mPickDateRl;
    private TextView mDateTv;

    private EBabyParentMattersListAdapter mEBabyParentMattersListAdapter;
    private EBabyContactBookSubMenu mChild;

    private long mLastRefreshTime;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * Offset of the next page, equal to the number of rows received since the last reset to 0.
     */
    private int mListStartIndex;
    /**
     * Stays null until a date is picked. While null, the query sends an empty date string.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_log);
        initView();
        setHeaderTitle(getString(R.string.title_activity_ebaby_explain_matters));
        setHeaderRightBtnTitle(R.string.add);
        setHeaderRightBtnOnClickListener(this);

        // Without a user, setup stops here, so the date row is never wired and no list is loaded.
        User user = getUser_2();
        if (user == null) return;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        mPickDateRl.setOnClickListener(this);

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.parent_matters_list);
        mPickDateRl = (RelativeLayout) findViewById(R.id.pick_date_rl);
        mDateTv = (TextView) findViewById(R.id.parent_matters_date_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mChild = (EBabyContactBookSubMenu) intent.getSerializableExtra
                (EXTRA_NAME_PARENT_MATTERS_CHILD);

        // Each intent gets a new adapter, dropping rows from any earlier child.
        mEBabyParentMattersListAdapter = new EBabyParentMattersListAdapter(this, true);
        mList.setAdapter(mEBabyParentMattersListAdapter);
        mList.setPullLoadEnable(false);
        // On finger-down, sets the header label to whole minutes since the last pull-to-refresh
        // (for example 150000 ms gives 2), or to "just now" under 60 s or before any refresh.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && currentTimeMillis - mLastRefreshTime >= 60 *
                            1000) {
                        long minutes = (currentTimeMillis - mLastRefreshTime) / (60 * 1000);
                        mList.setRefreshTime(getString(R.string
                                .xlistview_header_before_minutes_ago_format, minutes));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from offset 0; its time is recorded for the label
                // shown on the next touch.
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                // Fetches the page that begins at mListStartIndex and appends it to the rows
                // already shown.
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the per-class list, every row opens the editor, whatever its matter_id.
                EBabyContactBookParentMatter eBabyContactBookParentMatter =
                        (EBabyContactBookParentMatter) parent.getItemAtPosition(position);

                EBabyContactBookSubMenu child = new EBabyContactBookSubMenu();
                child.subName = eBabyContactBookParentMatter.student_nm;
                child.subId = eBabyContactBookParentMatter.student_id;

                Intent intent = new Intent(getApplicationContext(),
                        EBabyParentMattersEditActivity.class);
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID",
                        eBabyContactBookParentMatter.matter_id);
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", child);

                startActivity(intent);
            }
        });

        // The first page loads once per intent; there is no reload on resume.
        refreshList(true);
    }

    private void refreshList(final boolean isNew) {
        // Only a fresh load shows the progress dialog; load-more relies on the list's own footer
        // indicator.
        if (isNew) {
            mListStartIndex = 0;
            showProgressDialog(R.string.loading);
        }

        // Both limits are read once per request and captured for the callback, which uses them to
        // decide whether more pages can follow.
        final int pageItemCount = getListPageCount();
        final int maxItemCount = getListMaxCount();

        // A null child sends id 0, and a null mCalendar sends an empty date string.
        ApiHelper.getApiService().getEBabyContactBookParentMatterList
                (mUserId, mSchoolId, mChild == null ? 0L : mChild.subId,
                        mCalendar == null ? "" : sdf.format(mCalendar.getTime()),
                        mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookParentMatter>>
                        (getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<EBabyContactBookParentMatter> orig) {
                        if (orig == null) return;

                        // A new load replaces the adapter's rows; a load-more appends to them.
                        if (isNew) {
                            mEBabyParentMattersListAdapter.setData(orig);
                        } else {
                            mEBabyParentMattersListAdapter.addData(orig);
                        }

                        int size = orig.size();
                        if (size == 0) {
                            // An empty page scrolls the list back to the first row below its
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        // Advances the offset by the rows just received, so the next load-more
                        // asks for the following page.
                        mListStartIndex += size;

                        int totalItemCount = mEBabyParentMattersListAdapter.getCount();
                        // With a page size of 20 and a maximum of 100, a first page of 20 rows
                        // leaves load-more on (offset 20, total 20). A following page of 15 turns
                        // it off because it was not full, and so does reaching 100 rows.
                        if (size >= pageItemCount && totalItemCount < maxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }

                        // Tests the adapter's total rather than this page, so an empty final page
                        // doesn't show the toast when rows were already listed.
                        if (totalItemCount == 0) showToast(R.string.no_data);
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn: {
                Intent intent = new Intent(this,
                        EBabyParentMattersEditActivity.class);
                // Matter id 0 is passed as an int, with the current child, which may be null.
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID", 0);
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", mChild);
                startActivity(intent);
            }
            break;

            case R.id.pick_date_rl: {
                // A fresh Calendar preselects today in the picker. It becomes mCalendar only when a
                // date is confirmed, so cancelling leaves the earlier date, or none, in place.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dp = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                mCalendar = calendar;
                                // DatePicker months start at 0, like Calendar.MONTH, so
                                // monthOfYear is set unchanged; the time of day stays from
                                // getInstance, but the format uses only the date.
                                mCalendar.set(Calendar.YEAR, year);
                                mCalendar.set(Calendar.MONTH, monthOfYear);
                                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mDateTv.setText(sdf.format(mCalendar.getTime()));

                                // A new date restarts paging from offset 0 under the new filter.
                                refreshList(true);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
            break;
        }
    }
}
