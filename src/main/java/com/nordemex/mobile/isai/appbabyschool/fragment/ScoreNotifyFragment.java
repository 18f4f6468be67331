/*
 * Lists exam score notices in a paged pull-to-refresh list, split by a radio tab into class and
 * computer exam types, and lets class scores be added through AddExamScoreActivity.
 * onActivityCreated caches the user's id, school, token and paging limits, picks the starting type
 * from the user's flags, wires the listeners and makes the first request. The tab, pull-refresh,
 * load-more and a class-type add all reload through refreshList, which pages by mMsgListStartIndex
 * for the current mExamType. Tapping a row opens ExamScoreDetailActivity with that score.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddExamScoreActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ExamScoreListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreNotifyFragment extends BaseFragment {

    private BaseActivity mBaseActivity;
    private XListView mList;
    private ExamScoreListAdapter mExamScoreListAdapter;
    /**
     * Offset for the next page: 0 for a new list, then increased by each page's size.
     */
    private int mMsgListStartIndex;
    /**
     * Page size and maximum row count, read once from the activity in onActivityCreated.
     */
    private int mPageItemCount;
    private int mMaxItemCount;
    private long mUserId;
    /**
     * Last pull-to-refresh time in milliseconds; 0 means none, which is shown as just now.
     */
    private long mLastRefreshTime;
    private int mSchoolId;
    private String mApiToken;
    private RadioGroup mScoreTypeRg;
    /**
     * Exam type sent with each request; set from the user's flags at start and from the tab
     * afterwards.
     */
    private int mExamType;
    private Button mHeaderRightBtn;

    public static ScoreNotifyFragment newInstance() {
        return new ScoreNotifyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_notify, container, false);

        mList = (XListView) view.findViewById(R.id.score_notify_list);
        mScoreTypeRg = (RadioGroup) view.findViewById(R.id.score_notify_tab_rg);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        User user = mBaseActivity.getUser_2();
        if (user == null) {
            // With no user the method stops here, so no adapter, listeners or first load are set
            // up and the cached id, token and limits keep their defaults.
            return;
        }
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        mPageItemCount = mBaseActivity.getListPageCount();
        mMaxItemCount = mBaseActivity.getListMaxCount();

        setHeaderTitle(getString(R.string.title_fragment_score_notify));
        // The add button's visibility is overridden just below by the exam type; it is visible
        // only on the class type.
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseActivity, AddExamScoreActivity.class);
                // The result comes back in onActivityResult under this same request code.
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_ADD_EXAM_SCORE);
            }
        });

        // The tab is checked here before its listener is registered below, so this check triggers
        // no reload. Example: enableScoreNoticeClass 0 starts on the computer type with the add
        // button hidden.
        if (user.enableScoreNoticeClass == 0) {
            mExamType = ExamScore.EXAM_TYPE_COMPUTER;
            mScoreTypeRg.check(R.id.score_notify_tab_computer_rb);
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
        } else {
            mExamType = ExamScore.EXAM_TYPE_CLASS;
            mScoreTypeRg.check(R.id.score_notify_tab_class_rb);
            mHeaderRightBtn.setVisibility(View.VISIBLE);
        }
        // 只要有一种成绩通知未开启，就隐藏tab按钮
        if (user.enableScoreNotice == 0 || user.enableScoreNoticeClass == 0) {
            mScoreTypeRg.setVisibility(View.GONE);
        }

        mScoreTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change reloads from the first page; an id matching neither case keeps the
                // previous mExamType.
                switch (checkedId) {
                    case R.id.score_notify_tab_class_rb:
                        mHeaderRightBtn.setVisibility(View.VISIBLE);
                        mExamType = ExamScore.EXAM_TYPE_CLASS;
                        break;
                    case R.id.score_notify_tab_computer_rb:
                        mHeaderRightBtn.setVisibility(View.INVISIBLE);
                        mExamType = ExamScore.EXAM_TYPE_COMPUTER;
                        break;
                }
                refreshList(true);
            }
        });

        mExamScoreListAdapter = new ExamScoreListAdapter(getActivity());
        mList.setAdapter(mExamScoreListAdapter);

        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the header label is refreshed: just now if never refreshed or under
                // 60000 ms, otherwise whole minutes, e.g. 185000 ms gives 3.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60000L) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / 60000L)));
                    }
                }
                // Returning false lets the list keep handling the touch for scrolling and pulling.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // Stamped once the request is dispatched, before its response arrives.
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
                ExamScore item = (ExamScore) parent.getItemAtPosition(position);
                Intent i = new Intent(mBaseActivity, ExamScoreDetailActivity.class);
                // The tapped ExamScore object is passed as an extra under "EXTRA_EXAM_SCORE".
                i.putExtra("EXTRA_EXAM_SCORE", item);
                startActivity(i);
            }
        });

        // The first page is requested here, since the initial tab check above ran with no listener
        // attached.
        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is handled; cancelled or other results
        // are ignored.
        if (requestCode == BaseActivity.REQUEST_CODE_ADD_EXAM_SCORE && resultCode == Activity.RESULT_OK) {
            // 如果在自己的tab下添加成绩，直接刷新列表
            if (mExamType == ExamScore.EXAM_TYPE_COMPUTER) {
                mScoreTypeRg.check(R.id.score_notify_tab_computer_rb);
            } else {
                // On the class type the list reloads from offset 0.
                refreshList(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * isNewList true resets the offset, shows the progress dialog and replaces the data; false
     * appends the page at the current offset.
     */
    protected void refreshList(final boolean isNewList) {
        if (isNewList) {
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        ApiHelper.getApiService()
                .getExamScore(mUserId, mSchoolId, mExamType, mMsgListStartIndex, mPageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ExamScore>>(getContext(), true) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops the refresh and load-more indicators once the request completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ExamScore> scores) {
                        // A null page changes nothing, and no no-data toast is shown.
                        if (scores == null) {
                            return;
                        }
                        if (isNewList) {
                            mExamScoreListAdapter.setData(scores);
                        } else {
                            mExamScoreListAdapter.addData(scores);
                        }
                        int newSize = scores.size();
                        if (newSize == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += newSize;
                        // Load-more is allowed only after a full page while the list is below the
                        // maximum. With 10 per page and a max of 50, a 10-item page at 30 rows
                        // enables it, and a 7-item page disables it.
                        if (newSize >= mPageItemCount && mExamScoreListAdapter.getCount() < mMaxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // Checked against the whole adapter, so an empty appended page after
                        // earlier rows shows no toast.
                        if (mExamScoreListAdapter.getCount() == 0) {
                            Tool.toastMsg(getActivity(), R.string.no_data);
                        }
                    }
                });
    }

    protected void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
