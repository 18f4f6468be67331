/*
 * Lists the students of one class for a teacher and opens a single student's record when one is
 * tapped; the intelligent-development fragment's header button leads here. On start it selects the
 * first class from the local SQLite cache, or else fetches the class list from the API, caches it
 * and selects its first entry. refreshList loads the chosen class's students into the adapter.
 * Pulling down reloads, and new class choices arrive through MainActivity's secondary menu
 * callback, set in onResume and removed in onPause. There is no first-resume guard, because
 * onResume here never refreshes.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevRecordActivity;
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

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyIntelligentDevRecordFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;

    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;
    private XListView mList;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * The class being listed; while it is null, refreshList shows a toast instead of loading.
     */
    private MsgTarget mSelectedClass;
    private List<BabyStudent> mBabyStudentList;
    /**
     * Millis of the last pull-to-refresh; 0 until the first one, which keeps the label at "just
     * now".
     */
    private long mLastRefreshTime;

    private BabyStudentListAdapter mBabyStudentListAdapter;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static BabyIntelligentDevRecordFragment newInstance() {
        BabyIntelligentDevRecordFragment fragment = new BabyIntelligentDevRecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_baby_intelligent_dev_record, container, false);

        mPickClassLl = view.findViewById(R.id.baby_intelligent_dev_pick_class_ll);
        mClassNameTv = view.findViewById(R.id.baby_intelligent_dev_check_class_name_tv);
        mList = view.findViewById(R.id.baby_intelligent_dev_baby_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // User id, school id and token are read once and reused by each request in this fragment.
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.btn_baby_intelligent_development));
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        mPickClassLl.setOnClickListener(this);

        mBabyStudentList = new ArrayList<>();
        // Passes false, as the other fragment does in teacher mode.
        mBabyStudentListAdapter = new BabyStudentListAdapter(mBaseActivity, false);
        mList.setAdapter(mBabyStudentListAdapter);
        mList.setPullLoadEnable(false);
        // On touch-down, sets the pull header label before a pull. At least 60000 ms since the
        // last refresh shows whole minutes (200000 ms gives 200000/1000/60 = 3); otherwise the
        // label reads "just now". Returning false lets the list still handle the gesture.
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
                refreshList();
                // Stamped when the request starts, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override public void onLoadMore() {
                // nothing to do
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BabyStudent item = (BabyStudent) parent.getItemAtPosition(position);

                final Intent intent = new Intent(mBaseActivity, BabyIntelligentDevRecordActivity.class);
                // Only the tapped student is passed, whereas the detail screen opened by the other
                // fragment receives the whole list.
                intent.putExtra("EXTRA_NAME_BABY_STUDENT", item);
                startActivity(intent);
            }
        });

        // 首次先使用本地DB資料，使用者可手動更改選擇班級
        ArrayList<MsgTarget> msgTargetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        // A null or empty cache falls back to the network.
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
                        // An empty reply leaves no class selected and loads nothing. Otherwise the
                        // cache is replaced for this school before the first class is picked.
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

    private void refreshList() {
        // 給老師使用：查詢班級寶寶列表
        if (mSelectedClass == null) { // 未選擇班級
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            onLoad();
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);
        // The last argument is 1 here, where the other fragment passes 0 for its pending list.
        ApiHelper.getApiService()
                .getBabyStudentList(mSchoolId, mSelectedClass.targetId, 1, mApiToken, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyStudent>>(getContext(), true) {
                    // Completion only stops the pull indicators; this screen has no time label to
                    // update.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<BabyStudent> babyStudentList) {
                        // A null result keeps the list already shown.
                        if (babyStudentList == null) {
                            return;
                        }
                        mBabyStudentList = babyStudentList;
                        mBabyStudentListAdapter.setData(mBabyStudentList);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is registered on every resume, so class choices from MainActivity's menu
        // reach this fragment only while it is in front.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override public void done(MsgTarget msgTarget) {
                    mSelectedClass = msgTarget;
                    // Choosing no class resets the label to the prompt, and the refresh that
                    // follows only shows a toast.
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
     * Stops both list indicators; used after each completed load and when no class is selected.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the class menu with the current class id, or 0 when none is chosen; the result
            // returns through the callback set in onResume.
            case R.id.baby_intelligent_dev_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mSelectedClass == null ? 0 : mSelectedClass.targetId);
                break;
        }
    }
}
