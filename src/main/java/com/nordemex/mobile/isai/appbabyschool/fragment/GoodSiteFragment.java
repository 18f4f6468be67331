/*
 * Shows a paged list of school links fetched from the API and opens a tapped link in an app that
 * can view it. onActivityCreated wires the adapter and listeners, then loads the first page
 * through refreshList(true). Pull-to-refresh calls refreshList(true), which restarts from index 0
 * and replaces the rows. Load-more calls refreshList(false), which continues from
 * mMsgListStartIndex and appends. Each response moves that index forward and decides whether
 * load-more stays enabled; on completion onLoad stops both list indicators.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.GoodSiteListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiEndpoint;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolGoodLink;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 优质网站列表界面
 */
public class GoodSiteFragment extends BaseFragment {

    private Button mHeaderRightBtn;
    private XListView mMsgList;

    /**
     * Offset of the next page to request. It is reset to 0 by a fresh load and increased by the
     * size of each non-null response.
     */
    private int mMsgListStartIndex;
    private GoodSiteListAdapter mGoodSiteListAdapter;
    /**
     * Set when a pull-to-refresh starts and read by the touch listener; 0 means no pull-to-refresh
     * has happened yet.
     */
    private long mLastRefreshTime;

    public static GoodSiteFragment newInstance() {
        return new GoodSiteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_site_notify, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mMsgList = (XListView) view.findViewById(R.id.site_notify_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_good_site));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mGoodSiteListAdapter = new GoodSiteListAdapter(getBaseActivity());
        mMsgList.setAdapter(mGoodSiteListAdapter);
        // Load-more stays off until a response shows that another page may exist.
        mMsgList.setPullLoadEnable(false);
        mMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Updates the header's refresh-time label on every touch-down, so it is
                    // current before a pull. Integer division gives whole minutes: 150000 ms since
                    // the last refresh shows as 2. Under one minute, or before any refresh, it
                    // shows the "just now" text.
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0
                            || (now - mLastRefreshTime) < DateUtils.MINUTE_IN_MILLIS) {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime)
                                / DateUtils.MINUTE_IN_MILLIS));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }

                // Returning false leaves the event to the list, so scrolling and pulling still
                // work.
                return false;
            }
        });
        mMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is stamped when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolGoodLink goodLink = (SchoolGoodLink) parent.getItemAtPosition(position);
                // Rows with an empty website are ignored.
                if(TextUtils.isEmpty(goodLink.website)){
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(goodLink.website));
                PackageManager manager = getContext().getPackageManager();
                // Starting the intent only when at least one activity resolves it avoids
                // ActivityNotFoundException when no app can open the URI.
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                if (infos.size() > 0) {
                    startActivity(intent);
                }
            }
        });
        refreshList(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void refreshList(final boolean isNew) {
        // Only a fresh load resets the offset and shows the progress dialog; load-more keeps both.
        if (isNew) {
            mMsgListStartIndex = 0;
            getBaseActivity().showProgressDialog(R.string.loading);
        }

        final BaseActivity activity = getBaseActivity();
        final int pageItemCount = activity.getListPageCount();
        final int maxItemCount = activity.getListMaxCount();
        // The user and its apiToken must be non-null, because their fields are read without
        // checks.
        final User user = activity.getUser_2();

        ApiEndpoint endpoint = ApiHelper.getApiService();
        endpoint.getSchoolGoodLink(user.userId, user.schoolId, mMsgListStartIndex, pageItemCount, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolGoodLink>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SchoolGoodLink> goodLinks) {
                        // A null result changes neither the rows nor the offset nor the load-more
                        // state.
                        if (goodLinks == null) {
                            return;
                        }

                        if (isNew) {
                            mGoodSiteListAdapter.setData(goodLinks);
                        } else {
                            mGoodSiteListAdapter.addData(goodLinks);
                        }

                        int newIndex = goodLinks.size();
                        if (newIndex == 0) {
                            // An empty page scrolls back to the first row after the header.
                            mMsgList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += newIndex;
                        // Load-more is enabled only if the page was full and the adapter is still
                        // below the maximum. With 20 per page and a maximum of 100, a first page
                        // of 20 gives offset 20 and count 20, so it is enabled. A second page of 7
                        // gives offset 27 and disables it.
                        if (newIndex >= pageItemCount
                                && mGoodSiteListAdapter.getCount() < maxItemCount) {
                            mMsgList.setPullLoadEnable(true);
                        } else {
                            mMsgList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Called when the request completes, so whichever indicator (refresh or load-more) started the
     * request stops spinning.
     */
    protected void onLoad() {
        mMsgList.stopRefresh();
        mMsgList.stopLoadMore();
    }

}
