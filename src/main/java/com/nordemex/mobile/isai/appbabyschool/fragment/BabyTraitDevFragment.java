/*
 * Shows a list of students for the trait-development feature in one of two modes fixed at
 * construction: parent mode loads the user's own babies, and teacher mode loads the students of a
 * chosen class. onActivityCreated reads the user's ids and token from the host activity and wires
 * the pull-to-refresh list. In teacher mode it then selects the first class from the local SQLite
 * cache, or fetches the classes from the API and caches them when the cache is empty, before the
 * first load. refreshList sends the request and, on each response, gives the adapter the full list
 * but keeps only unfinished students in mBabyStudentList, which is what the detail screen
 * receives. onResume reloads once the first load has delivered and registers a class-picker
 * callback with MainActivity, which onPause removes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevResultActivity;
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

public class BabyTraitDevFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;

    /**
     * True selects parent mode, which means the pink header and backgrounds, a hidden class
     * picker, and loading by user id instead of by class.
     */
    private boolean mForParent;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Holds only students whose isAnswerFinish is 0, a subset of what the adapter shows, so
     * adapter positions cannot be used as indices into it.
     */
    private List<BabyStudent> mBabyStudentList;
    private ViewStub mViewStub;
    private TextView mCurrentTimeTv;
    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;
    private XListView mList;
    private BabyStudentListAdapter mBabyStudentListAdapter;
    private MsgTarget mSelectedClass;

    /**
     * Stays 0 until the first pull-to-refresh, and the touch listener reads 0 as "just now".
     */
    private long mLastRefreshTime;

    /**
     * Index within mBabyStudentList, not within the adapter, of the last tapped unfinished
     * student.
     */
    private int mSelIndex;

    public BabyTraitDevFragment() {
        super();
    }

    /**
     * The flag is stored under "ForParent" so that it survives recreation and is read back in
     * onCreate.
     */
    public static BabyTraitDevFragment newInstance(boolean foParent) {

        BabyTraitDevFragment fragment = new BabyTraitDevFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ForParent", foParent);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only used inside onCompleted callbacks, which observeOn delivers on the main thread.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Static, so it is shared by every instance of this fragment. onCreate sets it true and the
     * first onNext sets it false, and onResume skips its refresh while it is true so the load
     * started in onActivityCreated isn't sent twice.
     */
    private static boolean mInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments at all, the fragment falls back to teacher mode.
        mForParent = (getArguments() != null) && getArguments().getBoolean("ForParent");
        mInit = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = inflater.inflate(R.layout.fragment_baby_trait_dev, container, false);

        mViewStub = (ViewStub) baseView.findViewById(R.id.header_layout_stub);
        // The layout must be set before inflate(), and a ViewStub can be inflated only once.
        mViewStub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        mViewStub.inflate();

        mCurrentTimeTv = (TextView) baseView.findViewById(R.id.baby_trait_dev_current_time_tv);
        mPickClassLl = (LinearLayout) baseView.findViewById(R.id.baby_trait_dev_pick_class_ll);
        mClassNameTv = (TextView) baseView.findViewById(R.id.baby_trait_dev_check_class_name_tv);
        mList = (XListView) baseView.findViewById(R.id.baby_trait_dev_baby_list);

        mPickClassLl.setBackgroundResource(
                mForParent ? R.drawable.bg_baby_dev_select_class_dropdown_pink : R.drawable.bg_baby_dev_select_class_dropdown_blue);

        View clockFrame = baseView.findViewById(R.id.clock_bg);
        clockFrame.setBackgroundResource(mForParent ? R.drawable.ic_clock_baby_pink : R.drawable.ic_clock_baby_blue);

        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The three lines below require the host to be a BaseActivity, because getBaseActivity
        // returns null otherwise.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.baby_trait_development));
        mPickClassLl.setOnClickListener(this);

        mPickClassLl.setVisibility(mForParent ? View.GONE : View.VISIBLE);

        mBabyStudentList = new ArrayList<>();
        mBabyStudentListAdapter = new BabyStudentListAdapter(mBaseActivity, mForParent);
        mList.setAdapter(mBabyStudentListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Update the "last refreshed" label shown in the pull-to-refresh header
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // The minute count uses integer division. For example, a refresh 150000 ms ago
                    // shows 2, while anything under 60000 ms or no refresh yet shows "just now".
                    // Returning false below lets the list still handle the touch.
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60 * 1000)
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    else
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (60 * 1000)));
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is stamped when the request starts, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, which holds finished students too, so it is
                // matched back to mBabyStudentList by studentId below.
                BabyStudent babyStudent = (BabyStudent) parent.getItemAtPosition(position);
                Intent intent;
                if (babyStudent.isAnswerFinish > 0) {
                    intent = new Intent(mBaseActivity, BabyTraitDevResultActivity.class);
                    intent.putExtra("EXTRA_NAME_BABY_STUDENT", babyStudent);
                } else {
                    // If several entries share the id, the last one wins. If none matches,
                    // mSelIndex keeps its earlier value.
                    for (int i = 0; i < mBabyStudentList.size(); i++) {
                        if ((mBabyStudentList.get(i)).studentId == babyStudent.studentId) {
                            mSelIndex = i;
                        }
                    }

                    intent = new Intent(mBaseActivity, BabyTraitDevDtlActivity.class);
                    // The cast works because the field is always assigned an ArrayList.
                    intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST", (Serializable) mBabyStudentList);
                    intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST_INDEX", mSelIndex);
                }
                startActivity(intent);
            }
        });

        // Parent mode can load at once, but teacher mode needs a selected class first.
        if (mForParent) {
            refreshList();
        } else {
            ArrayList<MsgTarget> msgTargets = SQLiteHelper.getInstance(mBaseActivity)
                    .getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
            if (msgTargets != null && msgTargets.size() > 0) {
                mSelectedClass = msgTargets.get(0);
                mClassNameTv.setText(mSelectedClass.targetName);
                refreshList();
            } else {
                mBaseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService()
                        .getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                // An empty response caches nothing, selects no class and loads no
                                // list, so the label keeps its layout text.
                                if (msgTargets.size() > 0) {
                                    SQLiteHelper.getInstance(mBaseActivity)
                                            .syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargets);
                                    mSelectedClass = msgTargets.get(0);
                                    mClassNameTv.setText(mSelectedClass.targetName);
                                    refreshList();
                                }
                            }
                        });
            }
        }
    }

    /**
     * The progress dialog is shown only when a request is made, so with no class selected on the
     * teacher side only the toast appears and no request is made.
     */
    private void refreshList() {
        if (mForParent) {
            mBaseActivity.showProgressDialog(R.string.loading);
            // The parent request is keyed by the user id, with no class involved.
            ApiHelper.getApiService()
                    .getBabyList(mSchoolId, mUserId, 0, mApiToken, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<BabyStudent>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            onLoad();
                            // The time label is only updated when the request completes, so it
                            // shows when the list was last fetched.
                            mCurrentTimeTv.setText(sdf.format(new Date()));
                        }

                        @Override
                        public void onNext(List<BabyStudent> babyStudentList) {
                            if (babyStudentList == null) {
                                return;
                            }

                            // The list is cleared and refilled in place rather than replaced, so
                            // every reader of this field sees the same object.
                            mBabyStudentList.clear();
                            for (BabyStudent babyStudent : babyStudentList) {
                                if (babyStudent.isAnswerFinish == 0) {
                                    mBabyStudentList.add(babyStudent);
                                }
                            }
                            // The adapter gets the unfiltered response, so finished students stay
                            // visible and open the result screen when tapped.
                            mBabyStudentListAdapter.setData(babyStudentList);
                            mList.setSelection(0);
                            // The first delivered response ends the initial-load phase, and from
                            // then on every onResume reloads.
                            mInit = false;
                        }
                    });
        } else {
            // On the teacher side with no class chosen, the toast is shown and onLoad collapses
            // the pull-to-refresh header, which would otherwise keep spinning.
            if (mSelectedClass == null) {
                Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
                onLoad();
                return;
            }
            mBaseActivity.showProgressDialog(R.string.loading);

            // The teacher request is keyed by the class's targetId instead of the user id.
            ApiHelper.getApiService()
                    .getBabyStudentList(mSchoolId, mSelectedClass.targetId, 0, mApiToken, 0)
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

                            mBabyStudentList.clear();
                            for (BabyStudent babyStudent : babyStudentList) {
                                if (babyStudent.isAnswerFinish == 0) {
                                    mBabyStudentList.add(babyStudent);
                                }
                            }
                            mBabyStudentListAdapter.setData(babyStudentList);
                            mList.setSelection(0);
                            mInit = false;
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mInit) {
            refreshList();
        }

        // MainActivity calls done with the class picked in its secondary menu. A null class resets
        // the label to the placeholder, and the refreshList call then shows the no-class toast.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mSelectedClass = msgTarget;
                    mClassNameTv.setText((mSelectedClass == null ? getString(R.string.label_choose_class) : mSelectedClass.targetName));

                    refreshList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback here means a paused fragment no longer reacts to class selections.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    /**
     * Ends both the refresh and load-more indicators, and is called from onCompleted and from the
     * no-class path.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_trait_dev_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu((mSelectedClass == null ? 0L : mSelectedClass.targetId));
                break;
            case R.id.header_right_btn:
                mBaseActivity.onBackPressed();
                break;
        }
    }
}
