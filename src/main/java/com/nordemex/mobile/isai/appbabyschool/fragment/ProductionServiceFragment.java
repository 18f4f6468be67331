/*
 * Shows a searchable, paged list of production-service entries. Tapping an entry fetches its
 * detail and opens the name and description in WebViewActivity. The list adapter is built during
 * the first pre-draw, with the list's measured width, and the first page load starts there too.
 * Each non-empty search is saved to the SQLite search history, which feeds the autocomplete
 * dropdown. A changed keyword reloads from page one, and every request reads the current text of
 * the search box. Pull-to-refresh and load-more page through the results using mListStartIndex.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WebViewActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ZyoProdSrvListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.ZyoProdSrv;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductionServiceFragment extends BaseFragment implements View.OnClickListener {
    private AutoCompleteTextView mSearchEt;
    private ImageButton mSearchBtn;
    private XListView mProdList;

    private BaseActivity mBaseActivity;
    private SQLiteHelper mSQLiteHelper;

    /**
     * Starts empty, so pressing search with an empty box before any search does not trigger a
     * reload.
     */
    private String mLastSearchKeyword = "";
    private long mLastRefreshTime;
    /**
     * Offset of the next page: reset to 0 on a clearing load and advanced by each page's size.
     */
    private int mListStartIndex;

    private ZyoProdSrvListAdapter mZyoProdSrvListAdapter;
    /**
     * Dropdown suggestions for the search box, filled from the saved search history.
     */
    private ArrayAdapter<String> mAdapter;

    public ProductionServiceFragment() {
    }

    public static ProductionServiceFragment newInstance() {
        return new ProductionServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_production_service, container, false);
        mSearchEt = v.findViewById(R.id.prodution_search_et);
        mSearchBtn = v.findViewById(R.id.prodution_search_btn);
        mProdList = v.findViewById(R.id.production_service_listview);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_production_service));

        mBaseActivity = (BaseActivity) getActivity();

        // Load-more stays off until onNext sees a full page while under the cap.
        mProdList.setPullLoadEnable(false);
        mProdList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Sets the refresh label when the finger goes down. For example, a refresh 90000
                // ms ago gives 90000 / 60000 = 1 minute ago; under a minute, or no refresh yet,
                // gives "just now". Returning false leaves scrolling to the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= 60 * 1000) {
                        mProdList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / (60 * 1000))));
                    } else {
                        mProdList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                return false;
            }
        });
        mProdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZyoProdSrv zyoProdSrv = (ZyoProdSrv) parent.getItemAtPosition(position);
                // The detail is fetched by the tapped entry's productServiceId rather than shown
                // from the list row.
                loadProdDetail(zyoProdSrv.productServiceId);
            }
        });

        mProdList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The timestamp is taken when the reload starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mSQLiteHelper = SQLiteHelper.getInstance(mBaseActivity);
        // Suggestions are loaded once here and reloaded only after a search that changes the
        // history.
        mAdapter = new ArrayAdapter<>(mBaseActivity, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
        mSearchEt.setAdapter(mAdapter);
        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dropdown 100 ms after a suggestion is picked; picking a suggestion
                // does not run a search.
                mSearchEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSearchEt.dismissDropDown();
                    }
                }, 100);
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the button, so both paths share the
                // same history and reload logic; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(getActivity());
                String keyword = mSearchEt.getText().toString();
                // Empty keywords are never saved, and the suggestions are rebuilt only when
                // updateSearchHistory returns true.
                if (!keyword.isEmpty()) {
                    if (mSQLiteHelper.updateSearchHistory(keyword)) {
                        mAdapter.clear();
                        mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                    }
                }

                // Reloads only when the text differs from the last search. Searching "abc" twice
                // reloads once. Clearing the box after "abc" and pressing search reloads the
                // unfiltered list, because refreshList sends the empty text.
                if (!keyword.equals(mLastSearchKeyword)) {
                    refreshList(true);
                    mLastSearchKeyword = keyword;
                }
            }
        });
        // The adapter needs the list's measured width, so it is created in the first pre-draw, and
        // the listener removes itself so this runs once. The first load starts there too, once
        // the adapter that onNext fills exists.
        mProdList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mProdList.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = mProdList.getMeasuredWidth();
                mZyoProdSrvListAdapter = new ZyoProdSrvListAdapter(mBaseActivity, width);
                mProdList.setAdapter(mZyoProdSrvListAdapter);
                refreshList(true);
                return true;
            }
        });
    }

    /**
     * With clearList true, it restarts from offset 0, shows the loading dialog, and replaces the
     * rows; with false, it appends the page at mListStartIndex. The keyword is the box's live
     * text, not mLastSearchKeyword.
     */
    public void refreshList(final boolean clearList) {
        if (clearList) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        String keyword = mSearchEt.getText().toString();
        final int pageCount = mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();

        final User user = mBaseActivity.getUser_2();
        ApiHelper.getApiService()
                .getZyoProdSrvList(user.userId, user.schoolId, mListStartIndex, pageCount, keyword, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ZyoProdSrv>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }
                    @Override
                    public void onNext(List<ZyoProdSrv> list) {
                        // A null body leaves the rows, the offset and the load-more state
                        // unchanged.
                        if(list == null) { return; }
                        if(clearList) {
                            mZyoProdSrvListAdapter.setData(list);
                        } else {
                            mZyoProdSrvListAdapter.addData(list);
                        }

                        int size = list.size();
                        if(size == 0) {
                            mProdList.setSelectionAfterHeaderView();
                        }

                        // For example, an offset of 0 plus a page of 20 gives 20. Load-more stays
                        // on only if that page was full, pageCount or more rows, and the adapter
                        // holds fewer than maxCount rows.
                        mListStartIndex = mListStartIndex + size;
                        if(size >= pageCount && mZyoProdSrvListAdapter.getCount() < maxCount) {
                            mProdList.setPullLoadEnable(true);
                        } else {
                            mProdList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog, fetches one entry's detail, and opens it with pushToWebView.
     * Exceptions thrown while building or subscribing to the request are printed instead of
     * propagated.
     */
    public void loadProdDetail(long productServiceId) {
        try {
            User user = mBaseActivity.getUser_2();
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getZyoProdSrvDetail(user.userId, productServiceId, user.apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<ZyoProdSrv>(getContext(), true) {
                        @Override
                        public void onNext(ZyoProdSrv prod) {
                            if(prod == null) { return; }
                            String title = prod.productServiceName;
                            String content = prod.description;
                            // The title is the entry's name, and the description is passed as the
                            // content.
                            pushToWebView(title, content);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCompleted, so the refresh and load-more indicators stop only after the request
     * has finished.
     */
    protected void onLoad() {
        mProdList.stopRefresh();
        mProdList.stopLoadMore();
    }

    public void pushToWebView(String title, String content) {
        // The description text is sent under the EXTRA_NAME_URL key, next to the title under
        // EXTRA_NAME_TITLE.
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("EXTRA_NAME_TITLE", title);
        i.putExtra("EXTRA_NAME_URL", content);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after the first pre-draw, so the null check covers a resume that
        // comes before it.
        if(mZyoProdSrvListAdapter != null) {
            mZyoProdSrvListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act: request code 1020 reloads from page one, and 1021 only
        // redraws the current rows.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1020:
                    refreshList(true);
                    break;
                case 1021:
                    mZyoProdSrvListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
