/*
 * Shows one class's health records for the current date, as the baby daily record or the staff
 * health view, depending on the "ForBaby" argument. onActivityCreated caches the user's id, school
 * and token, then picks the first class target. It takes this from the local SQLite cache, or
 * fetches the targets from the API and caches them, and then loads records through refreshList.
 * onResume resets the query date and registers a MainActivity secondary-menu callback that
 * switches the class and reloads; onPause unregisters it. Tapping a record passes the adapter's
 * list to HealthEditActivity through a static weak reference plus an index; the header and log
 * buttons open HealthLogActivity for the current class.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.HealthEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.HealthLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.HealthListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiEndpoint;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthMgrFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private boolean mForBaby;
    private TextView mCurrentTimeTv;
    private View mPickClassView;
    private TextView mClassNameTv;
    private XListView mList;

    /**
     * Currently selected class. It is null until one is found or picked, and refreshList refuses
     * to query while it is null.
     */
    private MsgTarget mMsgTarget;
    private long mLastRefreshTime;
    private Button mViewLogBtn;
    /**
     * Date sent with each health query. onResume resets it to now, so a reload after returning
     * uses the time of that resume.
     */
    private Date mSpecDate = new Date();
    private HealthListAdapter mHealthListAdapter;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
    /**
     * These three values are copied from the user once in onActivityCreated and reused for every
     * request.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    public static HealthMgrFragment newInstance(boolean forBaby) {
        HealthMgrFragment fragment = new HealthMgrFragment();
        Bundle args = new Bundle();
        args.putBoolean("ForBaby", forBaby);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean the staff (non-baby) mode.
        mForBaby = getArguments() != null && getArguments().getBoolean("ForBaby");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(mForBaby ? R.layout.fragment_health_mgr_baby : R.layout.fragment_health_mgr, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.health_mgr_current_time_tv);
        mViewLogBtn = (Button) view.findViewById(R.id.health_mgr_log_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.health_mgr_class_name_tv);
        mPickClassView = view.findViewById(R.id.health_mgr_pick_class_ll);
        mList = (XListView) view.findViewById(R.id.health_mgr_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(mForBaby ? R.string.baby_daily_record : R.string.title_fragment_health_mgr));
        // Exactly one of the two buttons is visible per mode, and both lead to the same handler in
        // onClick.
        mHeaderRightBtn.setVisibility(mForBaby ? View.VISIBLE : View.GONE);
        mHeaderRightBtn.setText(R.string.baby_intelligent_develop_check_record);
        mClassNameTv.setText("");
        mViewLogBtn.setVisibility(mForBaby ? View.GONE : View.VISIBLE);

        mHeaderRightBtn.setOnClickListener(this);
        mViewLogBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);

        // The same school id and the value 1 are passed to the cache lookup, to the API fetch and
        // to syncMsgTargets, so the fetched targets are stored under the key read here.
        ArrayList<MsgTarget> targetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (targetList.size() > 0) {
            mMsgTarget = targetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            // This may run before the adapter is created below. Its result reaches onNext through
            // observeOn(mainThread), which delivers after this method has returned.
            refreshList();
        } else {
            ApiEndpoint apiEndpoint = ApiHelper.getApiService();
            apiEndpoint.getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> targets) {
                            // An empty response leaves no class selected, so no records are
                            // requested.
                            if (targets.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, targets);
                                // Keeps a class the user already picked from the secondary menu
                                // while the fetch was running.
                                if (mMsgTarget == null) {
                                    mMsgTarget = targets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }

        mHealthListAdapter = new HealthListAdapter(getActivity(), false, mForBaby);
        mList.setAdapter(mHealthListAdapter);
        // Load-more is never enabled here, so onLoadMore is left empty.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0
                            || (now - mLastRefreshTime) < DateUtils.MINUTE_IN_MILLIS) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime)
                                / DateUtils.MINUTE_IN_MILLIS));
                    }
                }

                // Returning false lets the list handle the touch as usual.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolRecordHealth recordHealth = (SchoolRecordHealth) parent.getItemAtPosition(position);
                // The edit screen gets the adapter's current list by reference through this static
                // field, not through the intent.
                HealthEditActivity.mHealthRef = new WeakReference<>(mHealthListAdapter.getData());
                Intent intent = new Intent(mBaseActivity, HealthEditActivity.class);
                // position 0 is the list header
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);
                intent.putExtra("EXTRA_NAME_FOR_BABY", mForBaby);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mSpecDate = new Date();
        mCurrentTimeTv.setText(getString(R.string.contact_book_mgr_current_time_format, sdf.format(mSpecDate)));
        if (mHealthListAdapter != null) {
            // Redraws the rows from the adapter's current list without making a new request.
            mHealthListAdapter.notifyDataSetChanged();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget target) {
                    mMsgTarget = target;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:
            case R.id.health_mgr_log_btn:
                Intent intent = new Intent(mBaseActivity, HealthLogActivity.class);
                // mMsgTarget may still be null here if no class has been selected.
                intent.putExtra("EXTRA_MSG_TARGET", mMsgTarget);
                intent.putExtra("EXTRA_NAME_FOR_BABY", mForBaby);
                startActivity(intent);
                break;
            case R.id.health_mgr_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId);
                break;
        }
    }

    private void refreshList() {
        // With no class there is no request; the toast is shown and onLoad stops any refresh
        // animation started by the pull.
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            onLoad();
        } else {
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiEndpoint apiEndpoint = ApiHelper.getApiService();
            // The records are queried for the selected class at mSpecDate, which is the date set
            // at the last resume.
            apiEndpoint.getStudentHealth(mMsgTarget.targetId, new QueryDate(mSpecDate), 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<SchoolRecordHealth>>(getContext(), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    onLoad();
                }

                @Override
                public void onNext(List<SchoolRecordHealth> healthList) {
                    // Each response replaces all rows, and the list then scrolls back to its first
                    // position.
                    mHealthListAdapter.setData(healthList);
                    mList.setSelection(0);
                }
            });
        }
    }

    /**
     * Called when a health request completes and when no class is selected.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
