/*
 * Shows the point-grant log of one event as a paged pull-to-refresh list, filtered by class and
 * search keyword. The event id, default points, name and description arrive as extras. The class
 * spinner, seeded with an "all classes" entry, and the search button both trigger a fresh load.
 * refreshList tracks the next start index, so pulling up appends pages until a short page arrives
 * or the maximum count is reached. The header button opens the grant screen for a result, and a
 * successful grant sends the view back to all classes and reloads it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.LoyaltyEventPointLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCardLog;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoyaltyEventPointLogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys set by the caller. The id and points are forwarded to the grant screen; the name
     * and description only fill the header text views.
     */
    public static String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static String EXTRA_EVENT_POINTS = "EXTRA_EVENT_POINTS";
    public static String EXTRA_EVENT_NAME = "EXTRA_EVENT_NAME";
    public static String EXTRA_EVENT_DESCRIPTION = "EXTRA_EVENT_DESCRIPTION";

    private int mEventId, mEventPoints;
    /**
     * mLastRefreshTime stays 0 until the first pull-to-refresh, and it is set when that refresh
     * starts, not when it finishes.
     */
    private long mClassId, mLastRefreshTime;
    /**
     * Keyword of the last search that reloaded the list. It starts as "", so a search with an
     * empty box before any other search causes no reload.
     */
    private String mLastSearchKeyword;
    /**
     * Offset for the next page request: reset to 0 for a new load and advanced by the size of each
     * page received.
     */
    private int mListStartIndex;
    private SearchableSpinner mClassSp;
    private AutoCompleteTextView mSearchEt;
    private ImageButton mSearchBtn;
    private SQLiteHelper mSQLiteHelper;
    private ArrayAdapter<String> mAdapter;
    private TextView mEventNameTv, mEventContentTv;
    private XListView mLogList;
    private LoyaltyEventPointLogListAdapter mLogListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_event_point_log);

        // Set before any search can compare against it.
        mLastSearchKeyword = "";
        initView();

        /* 優先順序需放在定義完UI元件後 */
        setHeaderTitle(getString(R.string.title_loyalty_event_point_log));

        Button headerRightBtn = getHeaderRightBtn();
        headerRightBtn.setVisibility(View.VISIBLE);
        headerRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        headerRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        headerRightBtn.setText(R.string.add_target);
        headerRightBtn.setOnClickListener(this);

        // Must come after initView, because it writes the event name and description into text
        // views found there.
        onNewIntent(getIntent());

        View headerView = getLayoutInflater().inflate(R.layout.list_header_loyalty_event_point_log, null, false);
        mLogList.addHeaderView(headerView);

        mLogListAdapter = new LoyaltyEventPointLogListAdapter(this);
        mLogList.setAdapter(mLogListAdapter);
        // Load-more stays off until a full page has arrived.
        mLogList.setPullLoadEnable(false);
        mLogList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    // Label for the pull header. With the last refresh 150000 ms ago, integer
                    // division gives 2 minutes. Under one minute, or before any refresh (0), it
                    // reads "just now".
                    if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 60000) {
                        mLogList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTime - mLastRefreshTime) / 60000));
                    } else {
                        mLogList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false leaves the touch to the list, so scrolling and pulling still
                // work.
                return false;
            }
        });
        mLogList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // Records the refresh start time used by the touch label.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mSQLiteHelper = SQLiteHelper.getInstance(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
        mSearchEt.setAdapter(mAdapter);
        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchBtn.performClick();// 模擬點擊查詢按鈕
                    return true;
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(LoyaltyEventPointLogActivity.this);

                // 搜尋紀錄儲存
                String keyword = mSearchEt.getText().toString();
                if (!keyword.isEmpty() && mSQLiteHelper.updateSearchHistory(keyword)) {
                    mAdapter.clear();
                    mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                }

                // 比對與上次查詢關鍵字是否相同
                if (!keyword.equals(mLastSearchKeyword)) {
                    refreshList(true);
                    mLastSearchKeyword = keyword;
                }
            }
        });

        mClassSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                MsgTarget data = (MsgTarget) adapterView.getItemAtPosition(position);
                // The new class id is stored before the reload, because refreshList reads mClassId
                // when it builds the request.
                mClassId = data.targetId;
                refreshList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        refreshClass();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        mEventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);
        mEventPoints = intent.getIntExtra(EXTRA_EVENT_POINTS, 0);

        mEventNameTv.setText(intent.getStringExtra(EXTRA_EVENT_NAME));
        mEventContentTv.setText(intent.getStringExtra(EXTRA_EVENT_DESCRIPTION));
    }

    @Override
    public void initView() {
        super.initView();

        mClassSp = findViewById(R.id.loyalty_event_class_sp);
        mSearchEt = findViewById(R.id.loyalty_event_search_et);
        mSearchBtn = findViewById(R.id.loyalty_event_search_btn);
        mEventNameTv = findViewById(R.id.loyalty_event_name_tv);
        mEventContentTv = findViewById(R.id.loyalty_event_content_tv);
        mLogList = findViewById(R.id.loyalty_event_log_list);

        mClassSp.setTitle(getString(R.string.select_class));
        mClassSp.setPositiveButton(getString(R.string.cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn: {
                // Opens the grant screen with this event's id and default points; its RESULT_OK is
                // handled in onActivityResult.
                Intent intent = new Intent(this, LoyaltyEventPointEditActivity.class);
                intent.putExtra(LoyaltyEventPointEditActivity.EXTRA_EVENT_ID, mEventId);
                intent.putExtra(LoyaltyEventPointEditActivity.EXTRA_EVENT_POINTS, mEventPoints);
                startActivityForResult(intent, REQUEST_LOYALTY_EVENT_POINT_EDIT);
                break;
            }
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOYALTY_EVENT_POINT_EDIT && resultCode == Activity.RESULT_OK) {
            // After a grant, the view returns to "all classes" (id 0, index 0) and reloads from
            // the start.
            // Selecting a different index triggers onItemSelected, which reloads by itself. With
            // index 0 already selected, or no classes loaded (-1), the reload is done here.
            boolean alreadyFirst = mClassSp.getSelectedItemPosition() <= 0;
            mClassSp.setSelection(0);
            mClassId = 0;
            if (alreadyFirst) {
                refreshList(true);
            }
        }
    }

    private void refreshClass() {
        showProgressDialog(R.string.loading);
        // 轉圈圈要先定義
        ApiHelper.getApiService().getMsgTarget(getUser_2().userId, getUser_2().schoolId, 1, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(this, true) {
                    @Override
                    public void onNext(List<MsgTarget> list) {
                        // A synthetic entry with id 0, inserted at index 0, stands for all
                        // classes; the reset after a grant depends on it being first. When it is
                        // selected, 0 is sent as the class id.
                        MsgTarget data = new MsgTarget();
                        data.targetId = 0;
                        data.targetName = getString(R.string.all_class);
                        list.add(0, data);
                        ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<>(LoyaltyEventPointLogActivity.this, android.R.layout.simple_spinner_item, list);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mClassSp.setAdapter(adapter);
                    }
                });
    }

    /**
     * Loads one page of the event's log for mClassId and the current box text. With isNew true it
     * restarts at offset 0, shows the progress dialog and replaces the list. With false it
     * requests from mListStartIndex and appends.
     */
    public void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            showProgressDialog(R.string.loading);
        }
        String keyword = mSearchEt.getText().toString();
        final int pageItemCount = getListPageCount();
        final int maxItemCount = getListMaxCount();
        User user = getUser_2();
        ApiHelper.getApiService().getLoyaltyPointLog(user.userId, user.schoolId, mClassId, mEventId, keyword, mListStartIndex, pageItemCount, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserLoyaltyCardLog>>(this, true) {
                    @Override
                    public void onCompleted() {
                        // onLoad stops both pull indicators on normal completion. An error ends
                        // the stream through onError instead, which this subscriber leaves to
                        // BaseSubscriber.
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<UserLoyaltyCardLog> list) {
                        // A null page changes nothing: the offset stays the same and load-more
                        // keeps its state.
                        if (list == null) {
                            return;
                        }

                        if (isNew) {
                            mLogListAdapter.setData(list);
                        } else {
                            mLogListAdapter.addData(list);
                        }

                        int itemCount = list.size();
                        // An empty page scrolls to the first row after the header.
                        if (itemCount == 0) {
                            mLogList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += itemCount;

                        // 載入更多
                        if (itemCount >= pageItemCount && mLogListAdapter.getCount() < maxItemCount) {
                            mLogList.setPullLoadEnable(true);
                        } else {
                            mLogList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Stops both indicators, whichever one started the load.
     */
    private void onLoad() {
        mLogList.stopRefresh();
        mLogList.stopLoadMore();
    }
}
