/*
 * Shows a horizontal strip of categories above a pull-to-refresh news list for one news kind,
 * where the kind and title come from the subclass through getKind and getTitle. onActivityCreated
 * sets up both lists and their listeners, and opens a pushed article if the intent carries a
 * content id. It then calls refreshCategory, which picks a category and starts the first news
 * load. Category taps and pull-down reload the list from offset 0, and pull-up appends the next
 * page. Each request runs on the io scheduler and delivers on the main thread, and all of them
 * read the user and settings from mBaseActivity, which is set in onActivityCreated before any
 * request starts.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolNewsEducationDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.SchoolNewsCategoryListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.SchoolNewsListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNews;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNewsCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNewsWebAddr;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

abstract public class SchoolNewsEducationBaseFragment extends BaseFragment {

    /**
     * Kind codes sent to the server as getKind(); each subclass returns one of them.
     */
    static final int SCHOOL_NEWS_KIND_EDUCATION = 1;
    static final int SCHOOL_NEWS_KIND_BRAND = 2;

    /**
     * Intent extra key for a news content id; a positive value opens that article when the screen
     * starts, and the extra is then removed.
     */
    public static final String SCHOOL_NEWS_PUSH_CONTENT_ID = "SCHOOL_NEWS_PUSH_CONTENT_ID";

    private UltimateRecyclerView mSchoolNewsCategoryList;
    private SchoolNewsCategoryListAdapter mSchoolNewsCategoryListAdapter;
    /**
     * Category id sent with each news request; 0 means none is chosen yet, so refreshCategory
     * selects the first returned category.
     */
    private long mCurCategoryId;

    /**
     * Millis of the last pull-down refresh, 0 before the first; it is used only for the header's
     * "updated" label.
     */
    private long mLastRefreshTime;
    private XListView mList;
    private SchoolNewsListAdapter mSchoolNewsListAdapter;
    /**
     * Offset of the next page: reset to 0 for a new list and advanced by the size of each page
     * received.
     */
    private int mListStartIndex;

    private BaseActivity mBaseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_news_education, container, false);

        Button button = view.findViewById(R.id.header_right_btn);
        button.setVisibility(View.GONE);

        mList = (XListView) view.findViewById(R.id.school_news_education_list);

        mSchoolNewsCategoryList = (UltimateRecyclerView) view.findViewById(R.id.school_news_education_category_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getTitle());


        // 分類列表初始化

        mSchoolNewsCategoryList.setLayoutManager(new LinearLayoutManager(mBaseActivity, LinearLayoutManager.HORIZONTAL, false));


        // Clearing every checked flag before setting the tapped one leaves exactly one highlighted
        // category, and then the news list reloads from the start for that category.
        mSchoolNewsCategoryListAdapter = new SchoolNewsCategoryListAdapter(new OnListItemClickListener<SchoolNewsCategory>() {
            @Override
            public void onItemClick(SchoolNewsCategory item) {
                for (SchoolNewsCategory itemCategory : mSchoolNewsCategoryListAdapter.getObjects()) {
                    itemCategory.checked = false;
                }
                item.checked = true;
                mCurCategoryId = item.category_id;

                mSchoolNewsCategoryListAdapter.notifyDataSetChanged();

                refreshSchoolNewsList(true);
            }
        });

        mSchoolNewsCategoryList.setAdapter(mSchoolNewsCategoryListAdapter);


        // 新聞列表初始化

        int listItemWidth = mBaseActivity.getWindow().getDecorView().getWidth();
        mSchoolNewsListAdapter = new SchoolNewsListAdapter(mBaseActivity, listItemWidth);
        mList.setAdapter(mSchoolNewsListAdapter);
        // Loading more stays off until a full page arrives; refreshSchoolNewsList decides when to
        // turn it on.
        mList.setPullLoadEnable(false);

        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the header label is updated before a possible pull: it shows
                // "just now" if no refresh has happened or less than a minute has passed, else
                // whole minutes, e.g. 150000 ms elapsed gives 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long curTime = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || curTime - mLastRefreshTime < 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (curTime - mLastRefreshTime) / (60 * 1000)));
                    }
                }
                // Returning false leaves the touch to the list for normal scrolling and pulling.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshSchoolNewsList(true);
                // The time is taken when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshSchoolNewsList(false);
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolNews item = (SchoolNews) parent.getItemAtPosition(position);

                // Positions that map to no news item are ignored.
                if (item == null) return;

                pushToNewsDetail(item.content_id);
            }
        });

        long newsContentId = mBaseActivity.getIntent().getLongExtra(SCHOOL_NEWS_PUSH_CONTENT_ID, 0);
        if (newsContentId > 0) {
            // Removing the extra keeps the same article from reopening if this fragment is created
            // again with the same intent.
            mBaseActivity.getIntent().removeExtra(SCHOOL_NEWS_PUSH_CONTENT_ID);
            pushToNewsDetail(newsContentId);
        }

        refreshCategory();
    }

    /**
     * With isNew, the list is replaced from offset 0 and a progress dialog is shown; otherwise the
     * next page at mListStartIndex is appended.
     */
    private void refreshSchoolNewsList(final boolean isNew) {

        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // Page size and the cap on total items come from the activity.
        final int listPageCount = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();

        long userId = mBaseActivity.getUser_2().userId;
        int schoolId = mBaseActivity.getUser_2().schoolId;
        String apiToken = mBaseActivity.getUser_2().apiToken.token;

        ApiHelper.getApiService().getSchoolNews(schoolId, userId, getKind(), mCurCategoryId, mListStartIndex, listPageCount, apiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolNews>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Both spinners are stopped, since either a pull-down or a pull-up may
                        // have started this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SchoolNews> data) {

                        if (isNew) {
                            mSchoolNewsListAdapter.setData(data);
                        } else {
                            mSchoolNewsListAdapter.addData(data);
                        }

                        int getCount = data.size();

                        // An empty page scrolls back to the first row after the header.
                        if (getCount == 0) {
                            mList.setSelectionAfterHeaderView();
                        }

                        mListStartIndex += getCount;

                        int totalCount = mSchoolNewsListAdapter.getCount();
                        // Pull-up is allowed only after a full page while the total is under the
                        // cap; e.g. with a page size of 10 and a cap of 50, a 10-item page that
                        // brings the total to 30 enables it, while a 7-item page or a total of 50
                        // disables it.
                        if (getCount >= listPageCount && totalCount < listMaxCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }

                        // Shown when the list is still empty after this page.
                        if (totalCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * The news list is first loaded only from this callback, so news requests wait until a
     * category is chosen.
     */
    private void refreshCategory() {
        mBaseActivity.showProgressDialog(R.string.loading);

        int schoolId = mBaseActivity.getUser_2().schoolId;
        String apiToken = mBaseActivity.getUser_2().apiToken.token;

        ApiHelper.getApiService().getSchoolNewsCategory(schoolId, getKind(), apiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolNewsCategory>>(getContext(), true) {
                    @Override
                    public void onNext(List<SchoolNewsCategory> data) {

                        for (SchoolNewsCategory item : data) {
                            // A category that was already selected stays selected if it is still
                            // in the data; otherwise, when none was chosen, the first item is
                            // taken. If the old id is no longer returned, nothing is checked and
                            // mCurCategoryId keeps its old value.
                            if (mCurCategoryId == 0 || item.category_id == mCurCategoryId) {
                                mCurCategoryId = item.category_id;
                                item.checked = true;
                                break;
                            }
                        }

                        // Replaces the whole strip with the new data rather than merging it.
                        mSchoolNewsCategoryListAdapter.removeAll();
                        mSchoolNewsCategoryListAdapter.insert(data);

                        refreshSchoolNewsList(true);
                    }
                });
    }

    /**
     * Header title, also passed to the detail screen.
     */
    abstract String getTitle();

    /**
     * Kind code sent with category and news requests.
     */
    abstract int getKind();

    /**
     * Looks up the web address for one article and opens it in the detail activity; a null or
     * empty address opens nothing.
     */
    private void pushToNewsDetail(long contentId) {
        long userId = mBaseActivity.getUser_2().userId;
        int schoolId = mBaseActivity.getUser_2().schoolId;

        mBaseActivity.showProgressDialog(R.string.loading);

        ApiHelper.getApiService().SchoolNewsWebAddr(schoolId, userId, contentId,
                mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SchoolNewsWebAddr>(getContext(), true) {
                    @Override
                    public void onNext(SchoolNewsWebAddr data) {

                        if (data.webUrl != null && data.webUrl.length() > 0) {
                            Intent intent = new Intent(getActivity(), SchoolNewsEducationDetailActivity.class);
                            // These extra keys must match the ones the detail activity reads.
                            intent.putExtra("EXTRA_NAME_TITLE", getTitle());
                            intent.putExtra("EXTRA_NAME_URL", data.webUrl);
                            startActivity(intent);
                        }
                    }
                });
    }
}
