/*
 * Shows a school's videos in a pull-to-refresh list, filtered by a category spinner and a search
 * box, and opens a tapped video's URL in an outside viewer. onActivityCreated wires the listeners,
 * starts the category request and loads search history from SQLiteHelper. The category,
 * pull-refresh, load-more and search paths all lead into refreshList, which reads mCategoryId and
 * the current search text and pages with mListStartIndex. Results arrive on the main thread, where
 * they replace or extend the adapter and decide whether load-more stays enabled; onLoad then stops
 * the list's indicators.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SchoolVideoListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolVideo;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolVideoFragment extends Fragment {

    /**
     * Set in onActivityCreated. It supplies the signed-in user, the page limits and the progress
     * dialog, so refreshList and refreshCategory depend on that callback having run.
     */
    private BaseActivity mBaseActivity;

    private XListView mVideoList;
    private SearchableSpinner mCategorySp;
    private AutoCompleteTextView mSearchEt;
    private ImageButton mSearchBtn;
    /**
     * Category filter sent with every list request; 0 is both the value before any selection and
     * the id of the all-categories entry added in refreshCategory.
     */
    private int mCategoryId;

    /**
     * Offset of the next page: reset to 0 for a new list and advanced by each received page's
     * size, e.g. 0, then 20, then 40 after two full 20-item pages.
     */
    private int mListStartIndex;

    private SchoolVideoListAdapter mVideoListAdapter;

    /**
     * Keyword of the last search-button run; it starts empty, so pressing search on an empty field
     * does not reload.
     */
    private String mLastSearchKeyword = "";
    /**
     * Time of the last pull-to-refresh in milliseconds; 0 means none yet, which the touch listener
     * labels as just now.
     */
    private long mLastRefreshTime;

    private SQLiteHelper mSQLiteHelper;
    private ArrayAdapter<String> mAdapter;
    private Subscription mCategorySubscription;

    public static SchoolVideoFragment newInstance() {
        return new SchoolVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_video, container, false);
        mCategorySp = (SearchableSpinner) view.findViewById(R.id.video_category_sp);
        mSearchEt = (AutoCompleteTextView) view.findViewById(R.id.video_search_et);
        mSearchBtn = (ImageButton) view.findViewById(R.id.video_search_btn);
        mVideoList = (XListView) view.findViewById(R.id.video_list);

        mCategorySp.setTitle(getString(R.string.select_category));
        mCategorySp.setPositiveButton(getString(R.string.cancel));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();

        // Picking a category stores its id and reloads from the first page. Within this class,
        // only this listener, pull-refresh, load-more and a changed search keyword call
        // refreshList, so the first video page comes through here.
        mCategorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AlbumCategory item = (AlbumCategory) parent.getItemAtPosition(position);
                mCategoryId = item.id;
                refreshList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Asynchronous: the spinner gets its items, and so can report a selection, only once the
        // category response arrives.
        refreshCategory();

        mVideoListAdapter = new SchoolVideoListAdapter(mBaseActivity);
        mVideoList.setAdapter(mVideoListAdapter);

        // Load-more stays off until refreshList receives a full page.
        mVideoList.setPullLoadEnable(false);
        mVideoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the header label is recomputed from mLastRefreshTime: under 60 s,
                // or with no refresh yet, it shows just now; otherwise it shows whole minutes by
                // integer division, e.g. 150000 ms elapsed gives 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60000L) {
                        mVideoList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mVideoList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / 60000L)));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false leaves the event to the list, so scrolling and pull-to-refresh
                // still work.
                return false;
            }

        });

        mVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolVideo item = (SchoolVideo) parent.getItemAtPosition(position);
                // Hands the video's URL to whichever installed app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.videoUrl));
                startActivity(intent);
            }
        });

        mVideoList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // Stamped right after the request is sent, not when it finishes, since refreshList
                // returns before the response.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mSQLiteHelper = SQLiteHelper.getInstance(mBaseActivity);
        // The dropdown is seeded once from stored history and afterwards rebuilt only in the
        // search button handler.
        mAdapter = new ArrayAdapter<>(mBaseActivity, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
        mSearchEt.setAdapter(mAdapter);
        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // postDelayed runs the dismissal 100 ms later on the main thread, after the
                // current click handling has finished.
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
                // The keyboard's search key reuses the button's handler, so the history and reload
                // rules are the same for both.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tool.hideKeyboard(getActivity());
                String searchKeyword = mSearchEt.getText().toString();
                // History is rebuilt only when the keyword is non-empty and updateSearchHistory
                // returns true.
                if (!searchKeyword.isEmpty() && mSQLiteHelper.updateSearchHistory(searchKeyword)) {
                    mAdapter.clear();
                    mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                }
                // Reloads only when the text differs from the last search. refreshList reads the
                // field itself, so a pull-refresh also sends whatever is typed, whether it was
                // searched or not.
                if (!searchKeyword.equals(mLastSearchKeyword)) {
                    refreshList(true);
                    mLastSearchKeyword = searchKeyword;
                }
            }
        });
    }

    private void refreshCategory() {
        mCategorySubscription = ApiHelper.getApiService()
                .getSchoolVideoCategory(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AlbumCategory>>(getContext(), true) {

                    @Override
                    public void onNext(List<AlbumCategory> categories) {
                        // An entry with id 0 is inserted at index 0 of the response list itself,
                        // so the spinner starts with the all-categories choice.
                        AlbumCategory allCategory = new AlbumCategory();
                        allCategory.id = 0;
                        allCategory.name = getString(R.string.all_category);
                        categories.add(0, allCategory);

                        ArrayAdapter<AlbumCategory> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, categories);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mCategorySp.setAdapter(adapter);
                    }
                });
    }

    /**
     * isNew true restarts at offset 0, shows the progress dialog and replaces the adapter data;
     * false appends the page at mListStartIndex. The page and max counts are read from the
     * activity on each call.
     */
    public void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        String keyword = mSearchEt.getText().toString();
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        User user = mBaseActivity.getUser_2();
        ApiHelper.getApiService()
                .getSchoolVideo(user.userId, user.schoolId, mCategoryId, keyword, mListStartIndex,
                        pageItemCount, null, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolVideo>>(getContext(), true) {

                    @Override
                    public void onCompleted() {
                        // onLoad runs on completion so that both the refresh header and the
                        // load-more footer stop.
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SchoolVideo> videos) {
                        // A null page leaves the adapter, the offset and the load-more state
                        // unchanged.
                        if (videos == null) {
                            return;
                        }
                        if (isNew) {
                            mVideoListAdapter.setData(videos);
                        } else {
                            mVideoListAdapter.addData(videos);
                        }
                        int newSize = videos.size();
                        if (newSize == 0) {
                            // An empty page scrolls the list to the first row below the header.
                            mVideoList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += newSize;
                        // Load-more stays on only if this page was full and the list is below the
                        // activity's maximum. With 20 per page and a max of 100, a 20-item page at
                        // 40 rows enables it, while a 15-item page or reaching 100 rows disables
                        // it.
                        if (newSize >= pageItemCount && mVideoListAdapter.getCount() < maxItemCount) {
                            mVideoList.setPullLoadEnable(true);
                        } else {
                            mVideoList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Stops both indicators, whichever of refresh or load-more started the request.
     */
    protected void onLoad() {
        mVideoList.stopRefresh();
        mVideoList.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        // A category list still on its way must not reach a fragment that is gone.
        if (mCategorySubscription != null) {
            mCategorySubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
