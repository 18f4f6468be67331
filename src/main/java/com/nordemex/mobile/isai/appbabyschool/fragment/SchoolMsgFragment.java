package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SchoolMsgListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Message list screen: loads the school messages in pages, filters by unread state, keyword and
 * reply state, and refreshes after a message is added or replied to.
 */
public class SchoolMsgFragment extends BaseFragment {

    private Button mHeaderRightBtn;
    private LinearLayout mUnReadMsgBtn;
    private TextView mUnReadMsgTv;
    private TextView mUnReadCountTv;

    private AutoCompleteTextView mSearchEt;
    private ArrayAdapter<String> mAdapter;
    private SQLiteHelper mSQLiteHelper;

    private ImageButton mSearchBtn;

    private XListView mMsgList;

    private Spinner mSearchTypeSp;

    /**
     * Offset of the next page to request; reset to 0 on a first load and advanced by the number of
     * items each response returns.
     */
    private int mMsgListStartIndex;
    /**
     * Starts empty so that searching with an empty box on first open does not trigger a reload.
     */
    private String mLastSearchKeyword = "";

    private SchoolMsgListAdapter mSchoolMsgListAdapter;

    /**
     * Sent to the server as the unread filter: 1 shows only unread messages, 0 shows all.
     */
    private int mUnReadMsgOnly;

    /**
     * Zero means no pull refresh has happened yet, and the header then reads "just now".
     */
    private long mLastRefreshTime;

    private BaseActivity mBaseActivity;

    private boolean mIsLdClassMsg;
    /**
     * Stays null until the spinner picks a type, so the first requests send no reply-state filter.
     */
    private String mSearchType;

    public static SchoolMsgFragment newInstance() {
        return new SchoolMsgFragment();
    }

    public SchoolMsgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_school_msg, container, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mUnReadMsgBtn = (LinearLayout) view.findViewById(R.id.un_read_msg_btn);
        mUnReadMsgTv = (TextView) view.findViewById(R.id.un_read_msg_tv);
        mUnReadCountTv = (TextView) view.findViewById(R.id.un_read_msg_count_tv);
        mSearchEt = (AutoCompleteTextView) view.findViewById(R.id.school_msg_search_et);
        mSearchBtn = (ImageButton) view.findViewById(R.id.school_msg_search_btn);
        mMsgList = (XListView) view.findViewById(R.id.school_msg_list);
        mSearchTypeSp = (Spinner) view.findViewById(R.id.search_msg_type_spinner);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached here because later listeners and refreshList read it, so it must be set before
        // any of them run.
        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_school_msg));

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.leave_message_msg_fragment_home_page);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);

        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(getActivity(), AddMsgActivity.class);
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_ADD_SCHOOL_MSG);
            }
        });

        mUnReadMsgBtn.setVisibility(View.VISIBLE);
        mUnReadMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Toggles the filter, and the label names the mode a further tap would switch to.
                if (mUnReadMsgOnly == 1) {
                    mUnReadMsgOnly = 0;
                    mUnReadMsgTv.setText(R.string.only_new_msg_fragment_home_page);
                } else {
                    mUnReadMsgOnly = 1;
                    mUnReadMsgTv.setText(R.string.show_all_msg_fragment_home_page);
                }
                refreshList(true);
            }
        });

        final User user = mBaseActivity.getUser_2();

        // Leaving a message is offered only when the user's enableIssue is 1, overriding the
        // VISIBLE set above.
        if (user.enableIssue == 1) {
            mHeaderRightBtn.setVisibility(View.VISIBLE);
        } else {
            mHeaderRightBtn.setVisibility(View.GONE);
        }

        mSchoolMsgListAdapter = new SchoolMsgListAdapter(getBaseActivity(), user.userLevel);
        mMsgList.setAdapter(mSchoolMsgListAdapter);

        // Paging stays off until a response returns a full page; refreshList turns it back on.
        mMsgList.setPullLoadEnable(false);
        mMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final long nowTime = System.currentTimeMillis();
                    // Under one minute shows "just now"; otherwise whole minutes, e.g. 150000 ms
                    // ago gives 2.
                    if (mLastRefreshTime == 0 || nowTime - mLastRefreshTime < 60 * 1000) {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        final long deltaMinutes = (nowTime - mLastRefreshTime) / (60L * 1000L);
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, deltaMinutes));
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false lets the list still handle the touch for scrolling and pull
                // refresh.
                return false;
            }
        });

        mMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // Records when the refresh was started, not when it finished.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mMsgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Consumes the long click so it does not also fire as an item click.
                return true;
            }
        });

        mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                MsgViewHelper.interruptLongPress();
                final MsgSubject msgSubject = (MsgSubject) parent.getItemAtPosition(position);
                // Rows with msgId 0 or less do not open the reply screen.
                if (msgSubject.msgId > 0) {
                    final boolean isNew = msgSubject.isNew == 1;
                    if (isNew) {
                        // Marks the item read locally before opening it, so the row stops showing
                        // as new without a reload.
                        msgSubject.isNew = 0;
                    }
                    final Intent intent = new Intent(getBaseActivity(), ReplyMsgActivity.class);
                    intent.putExtra("EXTRA_NAME_MSG", msgSubject);
                    startActivityForResult(intent, BaseActivity.REQUEST_CODE_REPLY_MSG);
                    if (isNew) {
                        // Posted so the adapter redraw runs after the current click handling ends.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSchoolMsgListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });

        mSQLiteHelper = SQLiteHelper.getInstance(mBaseActivity);

        mAdapter = new ArrayAdapter<>(mBaseActivity, android.R.layout.simple_dropdown_item_1line,
                mSQLiteHelper.getSearchHistoryList());

        mSearchEt.setAdapter(mAdapter);

        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The 100 ms delay lets the selected suggestion land in the field before the
                // drop-down is closed.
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
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Tool.hideKeyboard(getActivity());
                final String keyword = mSearchEt.getText().toString();

                // Empty keywords are not saved to history, but they still clear a previous search
                // below.
                if (!keyword.isEmpty()) {
                    final boolean success = mSQLiteHelper.updateSearchHistory(keyword);
                    if (success) {
                        // The suggestion list is rebuilt from the database only when the history
                        // write reports success.
                        mAdapter.clear();
                        mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                    }
                }

                // A reload happens only when the keyword changed since the last search, so
                // pressing search twice does not reload.
                if (!keyword.equals(mLastSearchKeyword)) {
                    refreshList(true);
                    mLastSearchKeyword = keyword;
                }
            }
        });

        mIsLdClassMsg = user.enableSchoolMsgRole == 1;
        // The reply-state filter is shown only when the user level is 3 or higher and the school
        // message role is on.
        if (user.userLevel >= User.LEVEL_TEACHER && mIsLdClassMsg) {
            mSearchTypeSp.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(mBaseActivity,
                    R.layout.common_spinner_item, new String[]{"全部", "已回覆", "未回覆"});
            adapter.setDropDownViewResource(R.layout.common_spinner_item);
            mSearchTypeSp.setAdapter(adapter);
            // Passing false for animate, with no listener set yet, keeps this initial selection
            // from triggering a reload.
            mSearchTypeSp.setSelection(0, false);
            mSearchTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int type, final long l) {
                    // Spinner position maps to the server value: 0 sends "" (all), 1 sends "1"
                    // (replied), 2 sends "0" (not replied).
                    switch (type) {
                        case 0:
                            mSearchType = "";
                            break;
                        case 1:
                            mSearchType = "1";
                            break;
                        case 2:
                            mSearchType = "0";
                            break;
                    }
                    refreshList(true);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {

                }
            });
        } else {
            mSearchTypeSp.setVisibility(View.GONE);
        }

        refreshList(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseActivity.REQUEST_CODE_REPLY_MSG:
            case BaseActivity.REQUEST_CODE_ADD_SCHOOL_MSG:
                // Reloads from the first page only when the reply (1003) or add (1004) screen
                // finished with RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    refreshList(true);
                }
                break;
        }
    }

    /**
     * A first load restarts from offset 0 and replaces the adapter data; otherwise the next page
     * is appended at mMsgListStartIndex.
     */
    public void refreshList(final boolean first) {
        if (first) {
            mMsgListStartIndex = 0;
            getBaseActivity().showProgressDialog(R.string.loading);
        }

        // The keyword is read from the field at request time, so paging uses the text shown now,
        // not the last searched keyword.
        final String keyword = mSearchEt.getText().toString();

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        final User user = mBaseActivity.getUser_2();

        ApiHelper.getApiService()
                .getSchoolMsg(user.userId, user.schoolId, mUnReadMsgOnly, mMsgListStartIndex, pageItemCount, keyword, user.apiToken.token, mSearchType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgList>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and load-more indicators whichever one started
                        // this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(final MsgList msgList) {
                        // A null body leaves the list, the counters and the paging state
                        // unchanged.
                        if (msgList == null) {
                            return;
                        }
                        if (first) {
                            mSchoolMsgListAdapter.setData(msgList.msgList);
                        } else {
                            mSchoolMsgListAdapter.addData(msgList.msgList);
                        }
                        final int unReadCount = msgList.unReadCount;
                        if (mUnReadMsgOnly == 1) {
                            mUnReadCountTv.setVisibility(View.GONE);
                        } else {
                            if (unReadCount > 0) {
                                mUnReadCountTv.setVisibility(View.VISIBLE);
                                // The badge caps its text, e.g. 150 unread shows "99+", and it is
                                // hidden in unread-only mode.
                                mUnReadCountTv.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
                            } else {
                                mUnReadCountTv.setVisibility(View.GONE);
                            }
                        }

                        final int addCount = msgList.msgList.size();
                        // An empty page scrolls back to the top of the list.
                        if(addCount == 0) mMsgList.setSelectionAfterHeaderView();
                        mMsgListStartIndex += addCount;

                        // Paging stops on a short page or once the list holds the maximum count;
                        // e.g. with a page size of 20, a response of 12 items disables load-more.
                        if (addCount < pageItemCount || mSchoolMsgListAdapter.getCount() >= maxItemCount) {
                            mMsgList.setPullLoadEnable(false);
                        } else {
                            mMsgList.setPullLoadEnable(true);
                        }

                    }
                });
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    protected void onLoad() {
        mMsgList.stopRefresh();
        mMsgList.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this fragment to BaseActivity only while it is resumed, through a weak
        // reference so the fragment is not kept alive.
        BaseActivity.schoolMsgFragment = new WeakReference<SchoolMsgFragment>(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so BaseActivity sees no message fragment while this one is not in the
        // foreground.
        BaseActivity.schoolMsgFragment = null;
    }
}
