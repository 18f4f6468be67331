/*
 * Shows a paged list of bulletins for the user's school and opens a tapped item through an
 * ACTION_VIEW intent on the URL that ApiHelper builds from its file path. refreshList(true) resets
 * the offset to 0 and replaces the adapter contents, while refreshList(false) requests the page
 * starting at mListStartIndex and appends it. After each page, the offset grows by the number of
 * items received. Pull-to-load-more is enabled only when a full page came back and the list holds
 * fewer than the activity's maximum count.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.SysBulletinListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.SysBulletin;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SysBulletinFragment extends BaseFragment {

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private Button mHeaderRightBtn;
    private XListView mList;
    private SysBulletinListAdapter mSysBulletinListAdapter;
    /**
     * Offset sent as the start index of the next page; it equals the number of items loaded since
     * the last reset.
     */
    private int mListStartIndex;
    private long mLastRefreshTime;

    public static SysBulletinFragment newInstance() {
        SysBulletinFragment fragment = new SysBulletinFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_bulletin, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mList = (XListView) view.findViewById(R.id.sys_bulletin_list_xl);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        User user = mBaseActivity.getUser_2();
        // Without a user, the header, adapter and listeners are never set up and no request is
        // made.
        if(user == null){
            return;
        }
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_sys_bulletin));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mSysBulletinListAdapter = new SysBulletinListAdapter(mBaseActivity, new OnListItemClickListener<SysBulletin>() {

            @Override
            public void onItemClick(SysBulletin item) {
                String url = ApiHelper.getImgUrl(item.filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        mList.setAdapter(mSysBulletinListAdapter);
        // Stays off until the first page shows whether more items may exist.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / 60000));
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
                // Stamped when the request is issued, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        refreshList(true);
    }

    private void refreshList(final boolean isNew) {
        // Only fresh loads show the progress dialog; load-more relies on the list footer.
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getSystemBulletinList(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SysBulletin>>(mBaseActivity, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SysBulletin> sysBulletinList) {
                        // A null list leaves the offset and the load-more state unchanged.
                        if(sysBulletinList == null){
                            return;
                        }
                        if (isNew) {
                            mSysBulletinListAdapter.setData(sysBulletinList);
                        } else {
                            mSysBulletinListAdapter.addData(sysBulletinList);
                        }
                        int loadSize = sysBulletinList.size();
                        if (loadSize == 0) {
                            // Jumps back to the first row below the header when a page comes back
                            // empty.
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += loadSize;
                        int totalSize = mSysBulletinListAdapter.getCount();
                        // Example with 20 per page and a maximum of 100: a full page of 20 with 20
                        // total keeps load-more on. After the fifth full page the total is 100 and
                        // it turns off, and a short page of 7 also turns it off.
                        mList.setPullLoadEnable(loadSize >= pageItemCount
                                && totalSize < maxItemCount);
                        // Checks the adapter's total, so an empty later page does not toast while
                        // earlier items remain.
                        if(totalSize == 0){
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Stops both the refresh header and the load-more footer, whichever started the request.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
