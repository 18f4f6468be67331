/*
 * Shows a parent's paged list of contact-book records to review and opens the chosen one in an
 * edit screen. onActivityCreated reads the user id, school id and token from the host activity,
 * wires up the pull-to-refresh list, then loads the first page. refreshList fetches a page on an
 * IO thread and delivers it on the main thread, where onNext replaces or appends adapter data and
 * advances mListStartIndex. Tapping a row first hands the adapter's whole list to
 * ContactBookEditActivity through a static field, then starts it, so the selected-index extra
 * points into that shared list.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ContactBookReviewListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长联络本审核
 */
public class ParentContactBookReviewFragment extends BaseFragment {

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Offset sent as the start of the next page request; reset to 0 on a fresh load and increased
     * by the size of each page received.
     */
    private int mListStartIndex;
    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private XListView mList;
    private ContactBookReviewListAdapter mContactBookReviewListAdapter;
    /**
     * Time in millis of the last pull-to-refresh; 0 means no manual refresh has happened yet, so
     * the header shows "just now".
     */
    private long mLastRefreshTime;

    public static ParentContactBookReviewFragment newInstance() {
        ParentContactBookReviewFragment fragment = new ParentContactBookReviewFragment();
        return fragment;
    }

    public ParentContactBookReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_book_parent_review, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mList = (XListView) view.findViewById(R.id.contact_book_parent_review_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取宿主
        mBaseActivity = getBaseActivity();

        // 获取用户参数
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        // These values are read once here, so the host activity must already hold a user whose
        // apiToken is set.
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        // 标题栏
        setHeaderTitle(getString(R.string.title_fragment_parent_contact_book));
        mHeaderRightBtn.setVisibility(View.GONE);

        // 列表
        mContactBookReviewListAdapter = new ContactBookReviewListAdapter(mBaseActivity, true, null);
        mList.setAdapter(mContactBookReviewListAdapter);
        // Load-more stays off until a received page shows that more items may exist.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Example: 150000 ms since the last refresh gives 150000 / 60000 = 2 minutes
                    // by integer division; under one minute, or before any manual refresh, the
                    // header shows "just now" instead.
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= (60 * 1000)) {
                        mList.setRefreshTime(getString(
                                R.string.xlistview_header_before_minutes_ago_format,
                                (now - mLastRefreshTime) / (60 * 1000)
                        ));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the touch to the list, so scrolling and pull gestures
                // still work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The timestamp is taken when the request starts, not when its result arrives.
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
                SchoolRecordContactBook contactBook = (SchoolRecordContactBook) parent.getItemAtPosition(position);
                // This flag is set on the item object itself, which is also an element of the list
                // handed to the edit screen.
                contactBook.disabled = true;
                ContactBookEditActivity.mContactBookList = mContactBookReviewListAdapter.getData();
                Intent intent = new Intent(mBaseActivity, ContactBookEditActivity.class);
                intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
                intent.putExtra("EXTRA_NAME_IS_PARENT_REVIEW", true);
                // Converts the list position to an index in the adapter's data, which is one lower
                // because position 0 holds the list's header view.
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);
                startActivity(intent);
            }
        });

        refreshList(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, so changes the edit screen made to the shared item objects
        // become visible.
        mContactBookReviewListAdapter.notifyDataSetChanged();
    }

    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            // Only a fresh load shows the progress dialog; load-more relies on the list footer
            // instead.
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService()
                .getChildContactBookList(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseSubscriber<List<SchoolRecordContactBook>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // Stops both the refresh header and the load-more footer,
                                // whichever of the two started this request.
                                onLoad();
                            }

                            @Override
                            public void onNext(List<SchoolRecordContactBook> bookList) {
                                if (isNew) {
                                    mContactBookReviewListAdapter.setData(bookList);
                                } else {
                                    mContactBookReviewListAdapter.addData(bookList);
                                }

                                int size = bookList.size();
                                if (size == 0) {
                                    // An empty page scrolls the list back to the first row below
                                    // the header.
                                    mList.setSelectionAfterHeaderView();
                                }
                                mListStartIndex += size;
                                int total = mContactBookReviewListAdapter.getCount();
                                // Example with page size 20 and maximum 100: a full 20-item page
                                // that brings the total to 40 enables load-more; a 15-item page,
                                // or a total that reaches 100, disables it.
                                if (size >= pageItemCount && total < maxItemCount) {
                                    mList.setPullLoadEnable(true);
                                } else {
                                    mList.setPullLoadEnable(false);
                                }

                                // The toast appears only when the adapter holds nothing at all, so
                                // an empty later page after earlier data stays silent.
                                if (total == 0) {
                                    Tool.toastMsg(mBaseActivity, R.string.no_data);    // 没有数据
                                }
                            }

                        }
                );
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }


}
