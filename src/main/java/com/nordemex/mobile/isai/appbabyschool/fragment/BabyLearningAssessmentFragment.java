/*
 * Shows a paged list of learning-assessment records in one of two modes, fixed by the "ForParent"
 * argument. Parent mode uses a pink header, a child picker and no start button. Teacher mode uses
 * a blue header, a class picker and a start-checking button. onCreate reads the mode, onCreateView
 * inflates and styles the views, and onActivityCreated caches the user identity and wires the
 * list. onResume then picks a target and loads the first page, and the secondary-menu callback
 * reloads whenever another target is chosen. refreshList pages through the API with
 * mListStartIndex, replacing the adapter data on a fresh load and appending it on load-more.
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
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyLearningAssessmentDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyLearningAssessmentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessment;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for both the target picker row and the header's right button, so
 * onClick dispatches on the view id.
 */
public class BabyLearningAssessmentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in onCreate from the arguments; it selects the header layout, the picker label, the
     * API argument that carries the target id, and the menu type passed to showSecondaryMenu.
     */
    private boolean mForParent;

    private ViewStub mViewStub;
    private View mTargetView;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private Button mHeaderRightBtn;
    private XListView mList;

    private BaseActivity mBaseActivity;
    private MsgTarget mSelectedTarget;
    private TextView mTargetNameTv;
    private BabyLearningAssessmentListAdapter mBabyLearningAssessmentListAdapter;

    /**
     * Offset of the next page to request. A fresh load resets it to 0, and each received page adds
     * its row count.
     */
    private int mListStartIndex;
    /**
     * Stays 0 until the first pull-to-refresh; the touch listener uses it to choose the
     * refresh-time label.
     */
    private long mLastRefreshTime;

    /**
     * The flag is stored in the arguments Bundle rather than a field, so onCreate can read it back
     * when the fragment is recreated.
     */
    public static BabyLearningAssessmentFragment newInstance(boolean forParent) {
        BabyLearningAssessmentFragment instance = new BabyLearningAssessmentFragment();
        Bundle args = new Bundle();
        args.putBoolean("ForParent", forParent);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments Bundle falls back to teacher mode.
        mForParent = getArguments() != null && getArguments().getBoolean("ForParent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baby_learning_assessment, container, false);

        // ViewStub for Header
        mViewStub = (ViewStub) v.findViewById(R.id.header_layout_stub);
        // The layout resource has to be set before inflate(); header_right_btn only exists in the
        // tree after inflation, so the lookup below depends on this order.
        mViewStub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        mViewStub.inflate();
        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);

        mTargetNameTv = (TextView) v.findViewById(R.id.baby_learning_assessment_target_name_tv);
        mList = (XListView)v.findViewById(R.id.baby_learning_assessment_list);

        mTargetNameTv.setText(mForParent ? R.string.label_choose_child : R.string.label_choose_class);
        mTargetView = v.findViewById(R.id.baby_learning_assessment_pick_target_ll);
        mTargetView.setBackgroundResource(mForParent ?
                R.drawable.bg_baby_dev_select_class_dropdown_pink
                : R.drawable.bg_baby_dev_select_class_dropdown_blue);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // The id, school and token are cached here and reused by the target request in onResume.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        // Header
        setHeaderTitle(getString(R.string.baby_learning_assessment));
        if (mForParent) {
            mHeaderRightBtn.setVisibility(View.GONE);
        } else {
            mHeaderRightBtn.setText(R.string.baby_start_checking);
            mHeaderRightBtn.setOnClickListener(this);
            mHeaderRightBtn.setVisibility(View.VISIBLE);
        }

        mTargetView.setOnClickListener(this);

        mBabyLearningAssessmentListAdapter = new BabyLearningAssessmentListAdapter(mBaseActivity);
        mList.setAdapter(mBabyLearningAssessmentListAdapter);
        // Load-more stays off until a page comes back full; onNext turns it on or off after each
        // page.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    // On each touch-down the label is updated before a possible pull. For example,
                    // a refresh 150000 ms ago gives 150000 / 60000 = 2 minutes. A refresh under a
                    // minute ago, or none yet, shows "just now".
                    if(mLastRefreshTime !=0 && currentTime - mLastRefreshTime >= 1000*60) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((currentTime - mLastRefreshTime) / (1000 * 60))));
                    }
                    else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the touch to the list's own handling, so the pull gesture
                // still works.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is recorded when the refresh is requested, not when its data arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens the detail screen for that record's student, year, month and test
                // id.
                BabyLearningAssessment babyLearningAssessment = (BabyLearningAssessment) parent.getItemAtPosition(position);
                Intent intent = new Intent(mBaseActivity, BabyLearningAssessmentDtlActivity.class);
                intent.putExtra("EXTRA_NAME_STUDENT_ID", babyLearningAssessment.student_id);
                intent.putExtra("EXTRA_NAME_STUDENT_NAME", babyLearningAssessment.studentName);
                intent.putExtra("EXTRA_NAME_LEARN_TEST_YEAR", babyLearningAssessment.year);
                intent.putExtra("EXTRA_NAME_LEARN_TEST_MONTH", babyLearningAssessment.month);
                intent.putExtra("EXTRA_NAME_LEARN_TEST_ID", babyLearningAssessment.learnTest_id);
                mBaseActivity.startActivity(intent);
            }
        });
        mList.setPullLoadEnable(false);
    }

    /**
     * isNew true loads the first page and replaces the list; false requests the page after the
     * rows already loaded.
     */
    private void refreshList(final boolean isNew) {
        // Teacher mode cannot query without a class. Parent mode may proceed with no child,
        // sending 0 as the child id.
        if (!mForParent && mSelectedTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            return;
        }
        if (isNew) {
            mListStartIndex = 0;
            // The progress dialog is shown only for fresh loads, not for load-more.
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int listPageCount = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();

        // The two calls differ only in which of the third and fourth arguments carries the
        // selected target id. Parent mode puts it in the fourth, teacher mode in the third, and
        // the other slot is 0.
        Observable<List<BabyLearningAssessment>> babyLearningAssessmentListObservable = mForParent ?
                ApiHelper.getApiService().getBabyLearningAssessmentList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        0l,
                        mSelectedTarget == null ? 0l : mSelectedTarget.targetId,
                        mListStartIndex,
                        listPageCount,
                        mApiToken)
                :
                ApiHelper.getApiService().getBabyLearningAssessmentList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        mSelectedTarget.targetId,
                        0l,
                        mListStartIndex,
                        listPageCount,
                        mApiToken)
                ;

        babyLearningAssessmentListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyLearningAssessment>>
                        (getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and load-more indicators once the stream
                        // completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<BabyLearningAssessment> data) {
                        if (isNew) {
                            mBabyLearningAssessmentListAdapter.setData(data);
                        } else {
                            mBabyLearningAssessmentListAdapter.addData(data);
                        }
                        int actualSize = data.size();
                        if (actualSize == 0) {
                            // An empty page scrolls back to the first item below the header.
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += actualSize;

                        int currentCount = mBabyLearningAssessmentListAdapter.getCount();
                        // For example, with a page size of 10 and a maximum of 50, a page of 10
                        // rows that brings the adapter to 30 keeps load-more on. A page of 7 rows
                        // turns it off, and so does reaching 50 rows.
                        if (actualSize < listPageCount || currentCount >= listMaxCount) {
                            mList.setPullLoadEnable(false);
                        } else {
                            mList.setPullLoadEnable(true);
                        }
                        // The count is checked after merging, so the toast appears only when the
                        // whole list is empty, not merely the last page.
                        if (currentCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    private void onLoad() {

        // Both indicators are stopped because this completion handler does not know which of the
        // two gestures started the request.
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mForParent) {
            // Parent mode reloads the first page on every resume.
            refreshList(true);
        } else {
            ArrayList<MsgTarget> targets = SQLiteHelper.getInstance(mBaseActivity)
                    .getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
            // Teacher mode first tries the cached classes of type 1, picking the first one only if
            // no class is selected yet.
            if (targets.size() > 0 && mSelectedTarget == null) {
                mSelectedTarget = targets.get(0);
                mTargetNameTv.setText(mSelectedTarget.targetName);
                refreshList(true);
            } else {
                // This branch also runs when a class is already selected. It then fetches the
                // targets from the server and updates the cache, but the check on mSelectedTarget
                // below skips the reload.
                mBaseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                            @Override
                            public void onNext(List<MsgTarget> data) {
                                if (data.size() > 0) {
                                    // A non-empty server list is handed to syncMsgTargets for this
                                    // school and type 1; an empty list leaves the cache and the
                                    // selection untouched.
                                    SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(
                                            mBaseActivity.getUser_2().schoolId,
                                            1, data
                                    );
                                    // The selection is re-checked because the user may have picked
                                    // a target while the request was running.
                                    if (mSelectedTarget == null) {
                                        mSelectedTarget = data.get(0);
                                        mTargetNameTv.setText(mSelectedTarget.targetName);
                                        refreshList(true);
                                    }
                                }
                            }
                        });
            }
        }

        // Set secondary menu callback
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                // The callback is registered on each resume and removed in onPause, so only the
                // visible fragment receives picker selections.
                @Override
                public void done(MsgTarget msgTarget) {
                    // A null pick is accepted and the label falls back to its prompt. In teacher
                    // mode the following refreshList then shows a toast instead of loading.
                    mSelectedTarget = msgTarget;
                    if (mForParent) {
                        mTargetNameTv.setText(mSelectedTarget == null ?
                                getString(R.string.label_choose_child)
                                : mSelectedTarget.targetName);
                    } else {
                        mTargetNameTv.setText(mSelectedTarget == null ?
                                getString(R.string.label_choose_class)
                                : mSelectedTarget.targetName);
                    }
                    refreshList(true);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity still holds the callback, so it is removed here to stop selections from
        // reaching a paused fragment.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_learning_assessment_pick_target_ll:
                // The second argument is 8 in parent mode and 1 otherwise. The current target id,
                // or 0, is passed as well.
                if (mForParent) {
                    ((MainActivity)getActivity()).showSecondaryMenu(
                            mSelectedTarget == null ? 0 : mSelectedTarget.targetId,
                            8);
                } else {
                    ((MainActivity)getActivity()).showSecondaryMenu(
                            mSelectedTarget == null ? 0 : mSelectedTarget.targetId,
                            1);
                }
                break;
            case R.id.header_right_btn:
            case R.id.baby_learning_assessment_start_btn:
                // Both modes require a selected target before the start action opens the detail
                // screen.
                if (mSelectedTarget == null) {
                    Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
                    return;
                }
                Intent intent = new Intent(mBaseActivity, BabyLearningAssessmentDtlActivity.class);
                // Passes the class id and a test id of 0, instead of the student and period extras
                // that a list-row click sends.
                intent.putExtra("EXTRA_NAME_LEARN_CLASS_ID", mSelectedTarget.targetId);
                intent.putExtra("EXTRA_NAME_LEARN_TEST_ID", Long.valueOf(0l));
                mBaseActivity.startActivity(intent);
                break;
        }
    }
}
