/*
 * Shows one type of school album, chosen by the "type" argument, as a pull-to-refresh list
 * filtered by category and search keyword, with deletion offered to users above teacher level.
 * onCreate reads the type, onCreateView binds the views, and onActivityCreated takes user id,
 * school id and token from the hosting BaseActivity before wiring listeners and making any
 * request. Requests run on the io scheduler and deliver on the main thread. Category changes,
 * searches, deletions, resumes and the add-album result reload the list from offset zero, while
 * load-more appends at mListStartIndex.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.AlbumListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AlbumFragment extends Fragment {
    /**
     * Bundle key for the album type, read back in onCreate.
     */
    protected static final String ARG_TYPE = "type";

    //教育相册和生活相册共用
    public static AlbumFragment newInstance(int type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private BaseActivity mBaseActivity;
    /**
     * Album type from the arguments, sent with the category, list and delete requests.
     */
    protected int mType;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private SearchableSpinner mCategorySp;
    private AutoCompleteTextView mSearchEt;
    private ImageButton mSearchBtn;
    private XListView mAlbumList;

    private ArrayAdapter<String> mAdapter;
    private SQLiteHelper mSQLiteHelper;

    /**
     * Selected category; 0 is the synthetic all-categories entry and also the value set after an
     * album is added.
     */
    private int mCategoryId;
    /**
     * Time of the last pull-to-refresh in ms; 0 means none yet, which makes the header show "just
     * now".
     */
    private long mLastRefreshTime;
    /**
     * Offset sent as the start index of the next album request.
     */
    private int mListStartIndex;

    private AlbumListAdapter mAlbumListAdapter;
    /** Every category request still on its way, whichever of the loads started it. */
    private CompositeSubscription mCategorySubscriptions = new CompositeSubscription();
    private AlbumListAdapter.Callback mAlbumListAdapterCallback = new AlbumListAdapter.Callback() {
        @Override
        public void onDeleteBtnClick(Album album) {
            // Asks for confirmation first; the no button, given a null listener, only closes the
            // dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mBaseActivity);
            dialogBuilder.setMessage(R.string.sure_to_delete_album);
            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On yes, shows progress and sends the delete with the album id and this
                    // fragment's type; a non-null result has its server message toasted and the
                    // list reloads from the start.
                    mBaseActivity.showProgressDialog(R.string.loading);
                    //刪除也分教育相册和生活相册
                    ApiHelper.getApiService().deleteSchoolAlbum(mSchoolId, mUserId, album.id, mType, mApiToken)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<String>>(mBaseActivity, true) {
                                @Override
                                public void onNext(RequestResult<String> requestResult) {
                                    if (requestResult == null) {
                                        return;
                                    }
                                    Tool.toastMsg(mBaseActivity, requestResult.message);
                                    refreshList(true);
                                }
                            });
                }
            });
            dialogBuilder.setNegativeButton(R.string.no, null);
            dialogBuilder.show();
        }
    };

    /**
     * Keyword of the last search that reloaded the list; pressing search again with unchanged text
     * leaves the list alone.
     */
    private String mLastSearchKeyword = "";

    public AlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mCategorySp = view.findViewById(R.id.album_category_sp);
        mSearchEt = view.findViewById(R.id.album_search_et);
        mSearchBtn = view.findViewById(R.id.album_search_btn);
        mAlbumList = view.findViewById(R.id.album_list);
        mCategorySp.setTitle(getString(R.string.select_category));
        mCategorySp.setPositiveButton(getString(R.string.cancel));
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseActivity; user id, school id and token are read once here, before
        // refreshCategory and every later request use them.
        mBaseActivity = (BaseActivity) getActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        mCategorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                AlbumCategory albumCategory = (AlbumCategory) adapterView.getItemAtPosition(position);
                // Choosing a category stores its id and reloads the list from offset zero.
                mCategoryId = albumCategory.id;
                refreshList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //獲取相冊類型
        refreshCategory();

        // Delete buttons appear only for user levels strictly above LEVEL_TEACHER.
        boolean mShowDeleteButton = mBaseActivity.getUser_2().userLevel > User.LEVEL_TEACHER;
        mAlbumListAdapter = new AlbumListAdapter(mBaseActivity, mAlbumListAdapterCallback);
        mAlbumListAdapter.showDeleteBtn(mShowDeleteButton);
        mAlbumList.setAdapter(mAlbumListAdapter);
        // Load-more stays off until refreshList receives a full page.
        mAlbumList.setPullLoadEnable(false);
        mAlbumList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the header time text is prepared: a last refresh 150000 ms ago
                // gives 150000 / 60000 = 2 minutes for the format string, while under a minute or
                // no refresh yet gives "just now".
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60000) {
                        long timeDelta = (now - mLastRefreshTime) / 60000;
                        mAlbumList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, timeDelta));
                    } else {
                        mAlbumList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false leaves the touch to the list, so scrolling and pull gestures
                // still work.
                return false;
            }
        });
        mAlbumList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is recorded when the refresh starts, not when its data arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Album item = (Album) adapterView.getItemAtPosition(index);

                Intent intent = new Intent(mBaseActivity, AlbumDetailActivity.class);
                // The detail screen receives the tapped album's id and the album's own type value.
                intent.putExtra("EXTRA_NAME_ALBUM_ID", item.id);
                intent.putExtra("EXTRA_NAME_ALBUM_TYPE", item.type);
                startActivity(intent);
            }
        });

        //搜索历史记录功能
        mSQLiteHelper = SQLiteHelper.getInstance(mBaseActivity);
        // Suggestions for the search box come from the stored search history.
        mAdapter = new ArrayAdapter<String>(mBaseActivity, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
        mSearchEt.setAdapter(mAdapter);
        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dropdown is closed 100 ms after a suggestion is picked rather than at once.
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
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search action goes through the button so both paths behave the
                // same; the event is then consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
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
                String keyword = mSearchEt.getText().toString();
                // Only a non-empty keyword is saved, and the suggestions are rebuilt from the
                // stored list only when updateSearchHistory reports true.
                if (!keyword.isEmpty() && mSQLiteHelper.updateSearchHistory(keyword)) {
                    mAdapter.clear();
                    mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                }
                // The list reloads only when the keyword differs from the last search, so
                // searching "a" twice reloads once.
                if (!keyword.equals(mLastSearchKeyword)) {
                    refreshList(true);
                    mLastSearchKeyword = keyword;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so categories and the first page are fetched
        // again each time.
        refreshCategory();
        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseActivity.REQUEST_ALBUM_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    // After an album is added with RESULT_OK, the filter returns to all categories
                    // (id 0) and both categories and list are fetched anew.
                    mCategoryId = 0;
                    refreshCategory();
                    refreshList(true);
                }
                break;
        }
    }

    //读取相册分类
    private void refreshCategory() {
        //這塊用到了教育相册和生活相册的区别
        mCategorySubscriptions.add(ApiHelper.getApiService().getSchoolAlbumCategory(mUserId, mSchoolId, mType, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AlbumCategory>>(getContext(), true) {
                    @Override
                    public void onNext(List<AlbumCategory> albumCategories) {
                        // A synthetic entry with id 0 is put first in the received list, so
                        // spinner position 0 always means all categories.
                        AlbumCategory ac = new AlbumCategory();
                        ac.id = 0;
                        ac.name = getString(R.string.all_category);
                        albumCategories.add(0, ac);
                        // The spinner shows each category through ArrayAdapter, which displays the
                        // item's toString.
                        ArrayAdapter<AlbumCategory> adapter = new ArrayAdapter<AlbumCategory>(getContext(), android.R.layout.simple_spinner_item, albumCategories);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mCategorySp.setAdapter(adapter);
                    }
                }));
    }

    //加载相册列表
    public void refreshList(final boolean isNew) {
        // A new load starts at offset 0 and shows the progress dialog; load-more does neither.
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // The search box text is read at request time, so category changes and deletions also
        // apply whatever keyword is typed.
        String searchKeyword = mSearchEt.getText().toString();
        final int span =  mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getSchoolAlbum(mUserId, mSchoolId, mType, mCategoryId, searchKeyword, mListStartIndex, span, 0L, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Album>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops the header and footer animations once the request completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<Album> albums) {
                        // A null page leaves the adapter and the offset unchanged.
                        if (albums == null) {
                            return;
                        }
                        if (isNew) {
                            mAlbumListAdapter.setData(albums);
                        } else {
                            mAlbumListAdapter.addData(albums);
                        }
                        int size = albums.size();
                        // An empty page moves the selection to the first row after the header.
                        if (size == 0) {
                            mAlbumList.setSelectionAfterHeaderView();
                        }
                        // The next offset advances by what arrived, e.g. 0 then 20 after a page of
                        // 20; a new list starts it again from its own size, so overlapping new
                        // loads do not add up.
                        mListStartIndex = isNew ? size : mListStartIndex + size;
                        // Load-more is offered only after a full page with room left: with span 20
                        // and max 100, a page of 20 bringing the count to 60 enables it, while a
                        // page of 12 or a count of 100 turns it off.
                        if (size >= span && mAlbumListAdapter.getCount() < maxCount) {
                            mAlbumList.setPullLoadEnable(true);
                        } else {
                            mAlbumList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    protected void onLoad() {
        mAlbumList.stopRefresh();
        mAlbumList.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        // A category list still on its way must not reach a fragment that is gone.
        mCategorySubscriptions.clear();
        super.onDestroy();
    }
}
