/*
 * Shows the school's site messages in a pull-to-refresh list, pages through them from the server,
 * and opens a detail screen chosen by each message's bulletin type. onActivityCreated sets up the
 * list's touch, refresh, load-more and click listeners and then fetches the first page.
 * refreshList runs the request on an IO thread and applies the result on the main thread. The
 * listeners and the request callback share mMsgListStartIndex and mLastRefreshTime: the first is
 * the offset of the next page to ask for, and the second drives the "last refreshed" label shown
 * in the list header.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactMeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SiteNotifyListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiEndpoint;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SiteNotifyFragment extends BaseFragment {

    /**
     * Wall-clock millis of the last pull-to-refresh; it stays 0 until the user pulls once, because
     * the initial load in onActivityCreated does not set it.
     */
    private long mLastRefreshTime;

    /**
     * Server offset for the next page: a full refresh resets it to 0 and each returned page
     * advances it by that page's size, so load-more asks for the rows after those already shown.
     */
    private int mMsgListStartIndex;

    private Button mHeaderRightBtn;

    private XListView mMsgList;
    private SiteNotifyListAdapter mSiteNotifyListAdapter;

    public SiteNotifyFragment() {
        // Required empty public constructor
    }

    public static SiteNotifyFragment newInstance() {
        SiteNotifyFragment fragment = new SiteNotifyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_notify, container, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mMsgList = (XListView) view.findViewById(R.id.site_notify_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHeaderTitle(getString(R.string.title_fragment_site_notify));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mSiteNotifyListAdapter = new SiteNotifyListAdapter(getBaseActivity());
        mMsgList.setAdapter(mSiteNotifyListAdapter);
        // Load-more stays off until the first page arrives and refreshList decides whether more
        // rows may exist.
        mMsgList.setPullLoadEnable(false);

        mMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On finger down the header label is set before a possible pull shows it. If
                    // at least a minute has passed since the last pull, it shows whole minutes by
                    // integer division (150000 ms gives 2). Otherwise, or if the user never
                    // pulled, it reads just now.
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0L && now - mLastRefreshTime >= 1000 * 60) {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (1000 * 60)));
                    } else {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false leaves the event to XListView so its own pull and scroll
                // handling still runs.
                return false;
            }
        });

        mMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The stamp is taken when the request is sent, not when it finishes, because
                // refreshList returns before the response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mMsgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consuming the long press stops the item click from also firing after it.
                return true;
            }
        });

        mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // interrupt long press task when quick touch UP
                MsgViewHelper.interruptLongPress();

                MsgSubject msgSubject = (MsgSubject) parent.getItemAtPosition(position);
                // The new flag is cleared only on the local object before leaving, so the row
                // shows as read when the user comes back.
                final boolean isNewMsg = msgSubject.isNew == 1;
                if (isNewMsg) {
                    msgSubject.isNew = 0;
                }
                Intent intent = null;
                switch (msgSubject.bulletinType) {
                    case MsgSubject.BULLETIN_TYPE_NEWS: // 學校公告
                        intent = new Intent(getBaseActivity(), SchoolBulletinActivity.class);
                        intent.putExtra("EXTRA_NAME_BULLETIN_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_SCHEDULE: // 課程表
                        intent = new Intent(getBaseActivity(), SchoolScheduleActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_MEAL: // 營養午餐
                        intent = new Intent(getBaseActivity(), SchoolMealActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_CALENDAR: // 校園行事曆
                        intent = new Intent(getBaseActivity(), SchoolCalendarActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_REGISTER: // 線上報名
                        intent = new Intent(getBaseActivity(), SchoolRegisterActivity.class);
                        intent.putExtra("EXTRA_NAME_REGISTER_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_SURVEY:
                        intent = new Intent(getBaseActivity(), QuestDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_QUEST_ID", msgSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_CONTACT: // 聯絡我們
                        intent = new Intent(getBaseActivity(), ContactMeActivity.class);
                        intent.putExtra("EXTRA_NAME_CONTACT_ID", msgSubject.bulletinId);
                        break;
                    // Any other type passes the whole MsgSubject to the detail screen instead of
                    // an id, so MsgSubject must be Serializable or Parcelable for this putExtra
                    // call.
                    default: // 其他訊息
                        intent = new Intent(getBaseActivity(), EventDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_READ_BULLETIN_MSG", msgSubject);
                        break;
                }
                startActivity(intent);
                if (isNewMsg) {
                    // The redraw is posted to the main thread's queue so it runs after this click
                    // callback has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mSiteNotifyListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The first page loads as soon as the listeners are in place, without touching
        // mLastRefreshTime.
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

    /**
     * Fetches one page of messages. With isNew true it reloads from offset 0 behind a progress
     * dialog and replaces the list; with false it appends the page that starts at
     * mMsgListStartIndex.
     */
    protected void refreshList(final boolean isNew) {
        if (isNew) {
            mMsgListStartIndex = 0;
            getBaseActivity().showProgressDialog(R.string.loading);
        }
        final BaseActivity ba = getBaseActivity();
        // Page size, the cap on loaded rows, and the user's id, school and token all come from the
        // hosting BaseActivity, so the fragment must be attached when this runs.
        final int pageCount = ba.getListPageCount();
        final int max = ba.getListMaxCount();
        final User user = ba.getUser_2();
        ApiHelper.getApiService()
                .getSiteMsg(user.userId, user.schoolId, mMsgListStartIndex, pageCount, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgList>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The refresh and load-more indicators are both stopped once the stream
                        // completes, whichever kind of load started it.
                        onLoad();
                    }
                    @Override
                    public void onNext(MsgList msgList) {
                        // A null body leaves the list, the offset and the load-more state as they
                        // were.
                        if (msgList == null)
                            return;

                        if (isNew) {
                            mSiteNotifyListAdapter.setData(msgList.msgList);
                        } else {
                            mSiteNotifyListAdapter.addData(msgList.msgList);
                        }
                        final int count = msgList.msgList.size();
                        if (count == 0) {
                            // An empty page scrolls back to the first row after the header.
                            mMsgList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += count;
                        // Load-more is turned off when a page comes back short or the cap is
                        // reached. For example, with 20 per page and a cap of 100, five full pages
                        // reach 100 rows and stop it, while a page of 7 stops it at once.
                        if (count < pageCount || mSiteNotifyListAdapter.getCount() >= max) {
                            mMsgList.setPullLoadEnable(false);
                        } else {
                            mMsgList.setPullLoadEnable(true);
                        }
                    }
                });
    }

    /**
     * Ends both XListView animations; it is called from the request's onCompleted.
     */
    protected void onLoad() {
        mMsgList.stopRefresh();
        mMsgList.stopLoadMore();
    }
}
