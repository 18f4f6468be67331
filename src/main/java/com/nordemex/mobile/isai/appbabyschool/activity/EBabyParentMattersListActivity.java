/*
 * Shows the parent matters recorded for one class on today's date, and opens the editor when a
 * saved matter is tapped. onCreate reads the user's id, school and token, then passes the launch
 * intent to onNewIntent. That method reads the class, installs a fresh adapter and wires up the
 * touch, refresh and item-click listeners. refreshList sends the query on an io thread and hands
 * the result to the adapter on the main thread. It runs on every onResume and on each
 * pull-to-refresh, and it relies on the credentials and mClass already being set.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyParentMattersListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 補充事項列表
 */
public class EBabyParentMattersListActivity extends BaseActivity {

    /**
     * Key for the serializable EBabyContactBookSubMenu that names the class; without it,
     * onNewIntent stops before setting up the list.
     */
    public static final String EXTRA_NAME_PARENT_MATTERS_CLASS = "EXTRA_NAME_PARENT_MATTERS_CLASS";

    private EBabyParentMattersListAdapter mEBabyParentMattersListAdapter;
    private XListView mList;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private EBabyContactBookSubMenu mClass;
    /**
     * Formats today's date as year/month/day for the query, using the device's default locale.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Wall-clock time of the last pull-to-refresh; 0 means none has happened yet.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_list);
        initView();
        hiddenHeaderRightBtn();

        // Without a user, onCreate stops here, so onNewIntent is never called and no class,
        // adapter or listeners are set up.
        User user = getUser_2();
        if (user == null) return;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        // The launch intent goes through the same setup as later intents, so each delivery
        // rebuilds the adapter and listeners for the class it carries.
        onNewIntent(getIntent());
    }


    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.parent_matters_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mClass = (EBabyContactBookSubMenu) intent.getSerializableExtra
                (EXTRA_NAME_PARENT_MATTERS_CLASS);
        if (mClass == null) return;

        setHeaderTitle(mClass.subName);

        mEBabyParentMattersListAdapter = new EBabyParentMattersListAdapter(this, false);
        mList.setAdapter(mEBabyParentMattersListAdapter);
        mList.setPullLoadEnable(false);
        // On each finger-down, updates the pull header's label: 150000 ms since the last refresh
        // gives "2 minutes ago" by integer division, while under 60 s, or no refresh yet, gives
        // "just now".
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
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles the pull gesture.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // Stamped only for pull-to-refresh; the load started by onResume doesn't update
                // this time.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList();
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EBabyContactBookParentMatter eBabyContactBookParentMatter =
                        (EBabyContactBookParentMatter) parent.getItemAtPosition(position);
                // Rows whose matter_id is zero or negative don't open the editor.
                if (eBabyContactBookParentMatter.matter_id <= 0) return;

                EBabyContactBookSubMenu child = new EBabyContactBookSubMenu();
                child.subName = eBabyContactBookParentMatter.student_nm;
                child.subId = eBabyContactBookParentMatter.student_id;

                Intent intent = new Intent(getApplicationContext(),
                        EBabyParentMattersEditActivity.class);
                // The student's name and id travel as a submenu object, together with the matter
                // id, under the keys the log screen also uses.
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID",
                        eBabyContactBookParentMatter.matter_id);
                intent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", child);

                startActivity(intent);
            }
        });
    }

    private void refreshList() {
        showProgressDialog(R.string.loading);
        // The date is recomputed on every call, so a screen left open past midnight queries the
        // new day on its next refresh.
        ApiHelper.getApiService().getEBabyContactBookParentMatterListByCourse
                (mUserId, mSchoolId, mClass.subId, sdf.format(new Date()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookParentMatter>>
                        (getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Hides the list's refresh and load-more indicators once the request has
                        // finished.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<EBabyContactBookParentMatter> orig) {
                        if (orig == null) return;

                        // Each response replaces the whole list; a null response leaves the old
                        // rows in place.
                        mEBabyParentMattersListAdapter.setData(orig);
                        int size = orig.size();
                        if (size == 0) {
                            showToast(R.string.no_data);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground, including the first time after
        // onCreate, so matters edited elsewhere show up on return.
        refreshList();
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
