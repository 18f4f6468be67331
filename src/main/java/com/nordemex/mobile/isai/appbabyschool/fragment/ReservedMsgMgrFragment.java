/*
 * Lists reserved messages in a pull-to-refresh list and loads them as soon as the fragment's
 * activity is created. Tapping a message opens AddMsgActivity with that message, and an OK result
 * reloads the list. refreshList shows a progress dialog for fresh loads, asks the server for the
 * messages, replaces the adapter data on each reply, and uses the page size and cap from the host
 * activity to decide whether load-more is offered.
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

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReservedMsgListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 预约通知
 */
public class ReservedMsgMgrFragment extends BaseFragment {

    public static ReservedMsgMgrFragment newInstance() {
        return new ReservedMsgMgrFragment();
    }

    /**
     * Read from the logged-in user in onActivityCreated and sent with every request.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private BaseActivity mBaseActivity;

    private XListView mList;

    private ReservedMsgListAdapter mReservedMsgListAdapter;
    /**
     * Advanced by each reply's size and reset on a fresh load; the request itself does not send
     * it.
     */
    private int mListStartIndex;
    /**
     * Time of the last pull refresh; 0 means none yet, so the header reads "just now".
     */
    private long mLastRefreshTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reserved_msg_mgr, parent, false);

        mList = (XListView) view.findViewById(R.id.msg_review_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title comes from getTitle, so a subclass can show its own title by overriding it.
        setHeaderTitle(getTitle());
        mBaseActivity = getBaseActivity();

        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        mReservedMsgListAdapter = new ReservedMsgListAdapter(mBaseActivity);
        mList.setAdapter(mReservedMsgListAdapter);
        // The tapped message is passed whole as the extra "EXTRA_NAME_MSG", so the edit screen
        // opens with it filled in.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgSubject item = (MsgSubject) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), AddMsgActivity.class);
                intent.putExtra("EXTRA_NAME_MSG", item);
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_ADD_SCHOOL_MSG);
            }
        });
        // Load-more stays off until a reply fills a whole page.
        mList.setPullLoadEnable(false);

        // On each touch down, shows minutes since the last refresh, e.g. 180 seconds gives 180000
        // / 60000 = 3 minutes ago, or "just now" under a minute or before any refresh; false keeps
        // normal list handling.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long startTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && startTime - mLastRefreshTime >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
                                (startTime - mLastRefreshTime) / (60 * 1000)));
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
                refreshList(true);
                // Recorded when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        // First load happens here, after the adapter and listeners are in place.
        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the message screen reloads; any other request code is ignored.
        if (requestCode == BaseActivity.REQUEST_CODE_ADD_SCHOOL_MSG) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList(true);
            }
            return;
        }
    }

    /**
     * isNew true resets the offset and shows the progress dialog; load-more (false) sends the same
     * request without the dialog.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        // msgId 0 and withNotApproved 1 ask for every reserved message, so each reply holds the
        // whole list.
        ApiHelper.getApiService().getReservedMsg(mUserId, mSchoolId, mApiToken, 0, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgSubject>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh header and the load-more footer when the request
                        // completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<MsgSubject> msgSubjects) {
                        // Load-more replaces the list as a refresh does, as the reply repeats it
                        // whole.
                        mReservedMsgListAdapter.setData(msgSubjects);

                        int itemCount = msgSubjects.size();
                        if (itemCount == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += itemCount;

                        int count = mReservedMsgListAdapter.getCount();
                        // With a page of 20 and a cap of 100, a reply of 20 rows enables
                        // load-more, while a reply under 20 or a total at the cap disables it.
                        if (itemCount >= pageItemCount && count < maxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // Empty reply shows the no-reserved-message notice.
                        if (msgSubjects.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_reserved_msg_fragment_reserved_msg_msg);
                        }
                    }
                });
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
     * Ends whichever loading indicator started the request.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Subclasses may override this for a different header title.
     */
    protected String getTitle() {
        return getString(R.string.title_fragment_reserved_review_mgr);
    }
}
