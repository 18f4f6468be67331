/*
 * Shows the user's loyalty card point totals and a paged log of card activity. A fresh load
 * requests the card summary and the first log page at the same time, and neither waits for the
 * other. Load-more requests only the next log page, from the running offset. Pull-to-refresh, the
 * initial load and a successful return from ScanQRCodeActivity each trigger a fresh load.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ScanQRCodeActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.LoyaltyCardLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCard;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCardLog;

import java.text.SimpleDateFormat;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoyaltyCardFragment extends BaseFragment {

    private Button mHeaderRightBtn;
    private XListView mList;
    private LoyaltyCardLogListAdapter mLoyaltyCardLogListAdapter;
    private Button mScanBtn;
    private TextView mAvailablePointsTv;
    private TextView mUsedPointsTv;

    private BaseActivity mBaseActivity;
    /**
     * Offset for the next log page. It is reset to 0 on a fresh load and grows by each page's
     * size.
     */
    private int mListStartIndex;
    private long mUserId;
    private int mSchoolId;
    /**
     * Stays 0 until the first pull-to-refresh. It is only used for the header's "last refreshed"
     * label.
     */
    private long mLastRefreshTime;
    private String mApiToken;

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    public static LoyaltyCardFragment newInstance() {
        LoyaltyCardFragment fragmentFirst = new LoyaltyCardFragment();
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.fragment_loyalty_card, container, false);
        mHeaderRightBtn = rootView.findViewById(R.id.header_right_btn);
        mAvailablePointsTv = rootView.findViewById(R.id.loyalty_card_available_tv);
        mUsedPointsTv = rootView.findViewById(R.id.loyalty_card_used_tv);
        mList = rootView.findViewById(R.id.loyalty_card_list);
        mScanBtn = rootView.findViewById(R.id.loyalty_card_scan);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_loyalty_card));
        // The shared header button is hidden on this screen.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mLoyaltyCardLogListAdapter = new LoyaltyCardLogListAdapter(mBaseActivity);
        mList.setAdapter(mLoyaltyCardLogListAdapter);

        // Load-more stays off until a response shows a full page.
        mList.setPullLoadEnable(false);

        // On finger-down, sets the header text to "just now" within the first minute, otherwise to
        // whole elapsed minutes. For example, 185000 ms gives 3. Returning false leaves the touch
        // to the list.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || currentTimeMillis - mLastRefreshTime < 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTimeMillis - mLastRefreshTime) / (60 * 1000)));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is taken when the refresh starts, not when data arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, ScanQRCodeActivity.class);
                // Request code 8888 is matched in onActivityResult to reload after a scan.
                startActivityForResult(intent, 8888);
            }
        });

        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a scan that did not return RESULT_OK, leaves the screen as it
        // is.
        if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            refreshList(true);
        }
    }

    /**
     * With isNew true, resets the offset, shows the progress dialog and fetches the point totals
     * as well. With isNew false, only appends the next log page.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
            // The summary is fetched only on fresh loads. Its response may arrive before or after
            // the log page.
            ApiHelper.getApiService().getLoyaltyCard(mUserId, mSchoolId, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<UserLoyaltyCard>(getContext(), false) {
                        @Override
                        public void onNext(UserLoyaltyCard userLoyaltyCard) {
                            // The format strings are passed through Html.fromHtml, so markup in
                            // them is rendered as styled text.
                            mAvailablePointsTv.setText(Html.fromHtml(getString(R.string.available_points_format, userLoyaltyCard.availablePoints)));
                            mUsedPointsTv.setText(Html.fromHtml(getString(R.string.used_points_format, userLoyaltyCard.usedPoints)));
                        }
                    });
        }

        // Limits are read from the activity on each call and captured for this request's callback.
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        ApiHelper.getApiService().getLoyaltyCardLog(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserLoyaltyCardLog>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and load-more indicators once the log request
                        // completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<UserLoyaltyCardLog> userLoyaltyCardLogList) {
                        // A fresh load replaces the rows, and load-more appends to them.
                        if (isNew) {
                            mLoyaltyCardLogListAdapter.setData(userLoyaltyCardLogList);
                        } else {
                            mLoyaltyCardLogListAdapter.addData(userLoyaltyCardLogList);
                        }
                        int size = userLoyaltyCardLogList.size();
                        if (size == 0) {
                            // An empty page moves the list back to the first item after the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += size;

                        int count = mLoyaltyCardLogListAdapter.getCount();
                        // Example: with a page of 20 and a max of 100, a 20-item page that brings
                        // the total to 60 enables load-more. A 15-item page, or a total of 100,
                        // disables it.
                        if (size >= pageItemCount && count < maxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }

                        // The toast depends on the adapter's total, not on this page, so an
                        // appended empty page only triggers it if the list was already empty.
                        if (count == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
