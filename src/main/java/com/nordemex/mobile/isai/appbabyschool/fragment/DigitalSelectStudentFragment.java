/*
 * Lets a user reach digital teaching content, either by choosing a student or directly. In
 * onActivityCreated, non-parent users get the teaching view at once with an empty student id, and
 * no list or request is set up for them. For parents, getStudentInfo loads their students: exactly
 * one student opens that student's teaching view in place, while any other count fills the list.
 * Tapping a list row starts DigitalSelectTeachingActivity with the chosen student's id.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalSelectListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalSelectStudentFragment extends BaseFragment {

    private XListView mStudentInfoListView;
    private DigitalSelectListAdapter studentListAdapter;
    private BaseActivity mBaseActivity;
    /**
     * Time of the last pull refresh, 0 until the first one; the touch listener reads it to label
     * how long ago that was.
     */
    private long mLastRefreshTime;
    /**
     * Container for the inline teaching view, shown in place of the list by ShowTeachingView.
     */
    private LinearLayout mLinearLayoutTeaching;

    public static DigitalSelectStudentFragment newInstance() {
        DigitalSelectStudentFragment fragment = new DigitalSelectStudentFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_select_student, container, false);
        mStudentInfoListView = (XListView) view.findViewById(R.id.digital_select_student_listview);
        mLinearLayoutTeaching = (LinearLayout) view.findViewById(R.id.ll_parent);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        // Anyone other than a parent skips the student list; studentListAdapter stays null on this
        // path and no student request is made.
        if (mBaseActivity.getUser_2().userLevel != User.LEVEL_PARENT) {
            setHeaderTitle(getString(R.string.digital_head_title_string));
            ShowTeachingView("");
            return;
        }

        studentListAdapter = new DigitalSelectListAdapter(mBaseActivity);

        // Load-more is switched off; pull refresh is left as it is and calls refreshData(false)
        // through the listener below.
        mStudentInfoListView.setPullLoadEnable(false);
        mStudentInfoListView.setAdapter(studentListAdapter);
        mStudentInfoListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long now = System.currentTimeMillis();
                        // On touch-down the refresh-time label shows whole minutes since the last
                        // refresh once at least a minute has passed, e.g. 3 minutes 59 s gives 3;
                        // otherwise it shows the just-now text.
                        if (mLastRefreshTime != 0 && now - mLastRefreshTime >= DateUtils.MINUTE_IN_MILLIS) {
                            mStudentInfoListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / DateUtils.MINUTE_IN_MILLIS));
                        } else {
                            mStudentInfoListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false keeps scrolling and item clicks working.
                return false;
            }
        });
        mStudentInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of data indexes here, so position 1 opens data item
                // 0.
                selectStudentToTeachingActivity(position - 1);
            }
        });
        mStudentInfoListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });

        refreshData(true);
    }

    /**
     * Opens the teaching-selection screen for the student at the given data index, passed as the
     * "student_id" extra.
     */
    private void selectStudentToTeachingActivity(int position) {
        Intent mIntent = new Intent(mBaseActivity, DigitalSelectTeachingActivity.class);
        mIntent.putExtra("student_id", studentListAdapter.getListData().get(position).item_id);
        startActivity(mIntent);
    }


    /**
     * Shows the inline teaching container instead of the student list and builds a
     * DigitalSelectTeaching on it; the new object is not stored in any field here. Non-parent
     * users reach this with an empty id.
     */
    private void ShowTeachingView(String studentId) {
        mLinearLayoutTeaching.setVisibility(View.VISIBLE);
        mStudentInfoListView.setVisibility(View.GONE);

        //直接在这里加载
        new DigitalSelectTeaching(mBaseActivity, mLinearLayoutTeaching, studentId);
    }

    /**
     * Requests the parent's students with user id, school id and API token on an IO thread and
     * handles the reply on the main thread. The progress dialog appears only for the initial load.
     */
    private void refreshData(boolean showProgress) {
        if (showProgress) {
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        ApiHelper.getApiService().getStudentInfo(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<DigitalBaseModel>>(getContext(), true) {
            @Override
            public void onCompleted() {
                // Stops the list's refresh indicators when the request finishes.
                super.onCompleted();
                onLoad();
            }

            @Override
            public void onNext(List<DigitalBaseModel> digitalBaseModels) {
                // A null reply changes nothing on screen.
                if (digitalBaseModels == null) {
                    return;
                }

                // An empty list shows a toast, then still falls through to the list branch below,
                // which sets the student-selection title and an empty list.
                if (digitalBaseModels.size() == 0) {
                    Tool.toastMsg(mBaseActivity, getString(R.string.digital_not_data_msg_string));
                }

                if (digitalBaseModels.size() == 1) {
                    //只有1个学生时，直接显示该学生的教学界面
                    setHeaderTitle(getString(R.string.digital_head_title_string));
                    ShowTeachingView(digitalBaseModels.get(0).item_id);
                } else {
                    // Two or more students, or none, are shown as a list to choose from.
                    setHeaderTitle(getString(R.string.digital_head_title_student_string));
                    studentListAdapter.setListData(digitalBaseModels);
                }
            }
        });
    }

    /**
     * Ends the pull-refresh and load-more indicators on the student list.
     */
    private void onLoad() {
        mStudentInfoListView.stopRefresh();
        mStudentInfoListView.stopLoadMore();
    }
}
