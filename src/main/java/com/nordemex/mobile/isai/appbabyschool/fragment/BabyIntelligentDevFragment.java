/*
 * Shows a list of babies for either a parent or a teacher, chosen by the ForParent argument, which
 * also picks the pink or blue header, dropdown and clock art. A teacher needs a class first: the
 * first class in the local SQLite cache is used, otherwise the class list is fetched from the API,
 * cached, and its first entry used. Later class choices arrive through MainActivity's secondary
 * menu callback, which is set in onResume and removed in onPause. refreshList loads the students,
 * fills the adapter and stamps the time, while the static mInit flag keeps the first onResume from
 * loading a second time.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyStudentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyIntelligentDevFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Formats the time shown after each completed load as year/month/day hour:minute; being
     * static, one formatter is shared by every instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * True from onCreate until the first student list arrives in onNext; while true, onResume
     * skips its refresh because onActivityCreated has already started one. Being static, the flag
     * is shared by all instances of this fragment.
     */
    private static boolean mInit;

    private BaseActivity mBaseActivity;

    private Button mHeaderRightBtn;

    private TextView mCurrentTimeTv;
    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;
    private XListView mList;

    private boolean mForParent; // true: 給家長，false: 給老師

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * The class whose students are listed in teacher mode; null until one comes from the cache or
     * API, or after the menu returns none, and then refreshList only shows a toast.
     */
    private MsgTarget mSelectedClass;
    /**
     * Replaced by each non-null result and handed whole to the detail activity on a tap.
     */
    private List<BabyStudent> mBabyStudentList;
    /**
     * Millis of the last pull-to-refresh; 0 means never, which keeps the label at "just now".
     */
    private long mLastRefreshTime;
    private BabyStudentListAdapter mBabyStudentListAdapter;

    /**
     * Stores forParent in the arguments so it survives re-creation of the fragment; onCreate reads
     * it back.
     */
    public static BabyIntelligentDevFragment newInstance(boolean forParent) {
        BabyIntelligentDevFragment fragment = new BabyIntelligentDevFragment();
        Bundle args = new Bundle();
        args.putBoolean("ForParent", forParent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give teacher mode (false).
        mForParent = getArguments() != null && getArguments().getBoolean("ForParent");
        // Set here so the onResume right after creation does not refresh; it is cleared when the
        // first list arrives.
        mInit = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_intelligent_dev, container, false);

        ViewStub stub = view.findViewById(R.id.header_layout_stub);
        // The layout has to be set before inflate, and a ViewStub can be inflated only once.
        stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        stub.inflate();

        mHeaderRightBtn = view.findViewById(R.id.header_right_btn);

        mCurrentTimeTv = view.findViewById(R.id.baby_intelligent_dev_current_time_tv);
        mPickClassLl = view.findViewById(R.id.baby_intelligent_dev_pick_class_ll);
        mClassNameTv = view.findViewById(R.id.baby_intelligent_dev_check_class_name_tv);
        mList = view.findViewById(R.id.baby_intelligent_dev_baby_list);

        mPickClassLl.setBackgroundResource(mForParent ?
                R.drawable.bg_baby_dev_select_class_dropdown_pink :
                R.drawable.bg_baby_dev_select_class_dropdown_blue);

        view.findViewById(R.id.clock_bg).setBackgroundResource(mForParent ?
                R.drawable.ic_clock_baby_pink :
                R.drawable.ic_clock_baby_blue);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.btn_baby_intelligent_development));

        // The record button is shown only to teachers.
        mHeaderRightBtn.setVisibility(mForParent ? View.GONE : View.VISIBLE);
        mHeaderRightBtn.setText(mBaseActivity.getString(R.string.baby_intelligent_develop_check_record));
        mHeaderRightBtn.setOnClickListener(this);
        mPickClassLl.setOnClickListener(this);
        mPickClassLl.setVisibility(mForParent ? View.GONE : View.VISIBLE); // 給家長時，上方不顯示選擇班級UI

        mBabyStudentList = new ArrayList<>();
        mBabyStudentListAdapter = new BabyStudentListAdapter(mBaseActivity, mForParent);
        mList.setAdapter(mBabyStudentListAdapter);
        // Load-more is turned off, so onLoadMore below has nothing to do.
        mList.setPullLoadEnable(false);
        // On each touch-down, sets the pull header's label before a pull begins. If the last
        // refresh was at least 60000 ms ago it shows whole minutes: for example, 150000 ms elapsed
        // gives 150000/1000/60 = 2. Otherwise, or if there has been no refresh yet, it shows "just
        // now". Returning false leaves the event to the list, so pulling still works.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long curtime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (curtime - mLastRefreshTime >= 1000 * 60))
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((curtime - mLastRefreshTime) / 1000 / 60)));
                    else mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() {
                // The time is taken when the request starts, not when it finishes.
                refreshList();
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override public void onLoadMore() {
                // nothing to do
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BabyStudent item = (BabyStudent) parent.getItemAtPosition(position);

                final Intent intent = new Intent(mBaseActivity, BabyIntelligentDevDtlActivity.class);
                // The detail activity gets the full list plus the tapped index, so it can move
                // between students. The cast needs the list object to be Serializable at runtime.
                intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST", (Serializable) mBabyStudentList);
                intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST_INDEX", position - 1); //header占了一列
                startActivity(intent);
            }
        });

        if (mForParent) {
            refreshList(); // 家長呼叫
        } else {
            // 老師呼叫，首次先使用本地DB資料，使用者可手動更改選擇班級
            ArrayList<MsgTarget> msgTargetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
            // A null or empty cache falls through to the network request.
            if (msgTargetList != null && msgTargetList.size() > 0) {
                mSelectedClass = msgTargetList.get(0);
                mClassNameTv.setText(mSelectedClass.targetName);
                refreshList();
            } else {
                // 如果資料庫找不倒, 才呼叫網路api
                mBaseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService()
                        .getMsgTarget(mUserId, mSchoolId, 1, mApiToken) // 1 for 班級列表
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                            // An empty reply leaves no class selected and loads nothing. A
                            // non-empty one replaces the cached class list for this school before
                            // its first class is selected.
                            @Override public void onNext(List<MsgTarget> msgTargetList) {
                                if (msgTargetList.size() > 0) {
                                    SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargetList);
                                    mSelectedClass = msgTargetList.get(0);
                                    mClassNameTv.setText(mSelectedClass.targetName);
                                    refreshList();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Every call shows a progress dialog. In teacher mode with no class, it only shows a toast and
     * stops the refresh, and mInit stays unchanged.
     */
    private void refreshList() {
        // Both modes share one result path. A null result keeps the current list, a non-null one
        // replaces mBabyStudentList and the adapter data, and completion stops the pull animation
        // and writes the current time.
        if (mForParent) {
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService()
                    .getBabyList(mSchoolId, mUserId, 1, mApiToken, 0) // +學生資料
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<BabyStudent>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            onLoad();
                            mCurrentTimeTv.setText(sdf.format(new Date()));
                        }

                        @Override
                        public void onNext(List<BabyStudent> babyStudentList) {
                            if (babyStudentList == null) {
                                return;
                            }
                            mBabyStudentList = babyStudentList;
                            mBabyStudentListAdapter.setData(babyStudentList);
                            mInit = false; // 首次結果回來才取消mInit true
                        }
                    });
        } else { // 給老師 寶寶列表：呼叫BabyStudentList
            if (mSelectedClass == null) {
                Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
                // Stopping the refresh here ends the pull header's spinner when this call came
                // from a pull.
                onLoad();
                return;
            }
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService()
                    .getBabyStudentList(mSchoolId, mSelectedClass.targetId, 1, mApiToken, 0) // 0 for 未完成（待發佈）
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<BabyStudent>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            onLoad();
                            mCurrentTimeTv.setText(sdf.format(new Date()));
                        }

                        @Override
                        public void onNext(List<BabyStudent> babyStudentList) {
                            if (babyStudentList == null) {
                                return;
                            }
                            mBabyStudentList = babyStudentList;
                            mBabyStudentListAdapter.setData(babyStudentList);
                            mInit = false; // 首次結果回來才取消mInit true
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mInit) { // onReusme第一次呼叫先不更新列表，避免執行兩次
            refreshList();
        }

        // The callback is set on every resume, so class choices from MainActivity's secondary menu
        // reach this fragment only while it is in front.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override public void done(MsgTarget msgTarget) {
                    mSelectedClass = msgTarget;
                    // A null choice resets the label to the choose-class prompt, and the refresh
                    // that follows only shows a toast.
                    mClassNameTv.setText(mSelectedClass == null ? getString(R.string.label_choose_class) : mSelectedClass.targetName);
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

    /**
     * Ends both the pull-to-refresh and load-more indicators; called after each completed load and
     * when no class is selected.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps in the record fragment and puts this one on the back stack, so Back returns
            // here.
            case R.id.header_right_btn:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, BabyIntelligentDevRecordFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Opens MainActivity's class menu with the current class id, or 0 when none is
            // selected; the choice comes back through the callback set in onResume.
            case R.id.baby_intelligent_dev_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mSelectedClass == null ? 0 : mSelectedClass.targetId);
                break;
        }
    }
}
