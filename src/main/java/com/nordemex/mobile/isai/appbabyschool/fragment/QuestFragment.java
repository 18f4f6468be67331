/*
 * Shows a paged list of quests for the signed-in user's school and opens a detail screen when a
 * row is tapped. onActivityCreated copies the user id, school id and API token from the host
 * activity, wires the list's touch, refresh, load-more and item-click listeners, then asks for the
 * first page. refreshList serves both pull-to-refresh, which replaces the rows, and load-more,
 * which appends them. It keeps the next offset in mListStartIndex and uses each page's size to
 * decide whether load-more stays enabled. mLastRefreshTime is stamped on pull-to-refresh and
 * drives the "refreshed ago" label that is set when a touch begins.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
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
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.QuestListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestFragment extends BaseFragment {
    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private QuestListAdapter mQuestListAdapter;
    private XListView mList;
    /**
     * Offset of the next page to request. It is reset to 0 for a new list and advanced by the
     * number of quests in each page received.
     */
    private int mListStartIndex;

    /**
     * Stays 0 until the first pull-to-refresh, because the initial load in onActivityCreated does
     * not stamp it, so the label reads "just now" until then.
     */
    private long mLastRefreshTime;

    public QuestFragment() {
    }

    public static QuestFragment newInstance() {
        return new QuestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest, container, false);
        mHeaderRightBtn = (Button)view.findViewById(R.id.header_right_btn);
        mList = (XListView)view.findViewById(R.id.quest_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // Credentials are copied once here, and every later request in refreshList uses these
        // copies.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_quest));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mQuestListAdapter = new QuestListAdapter(mBaseActivity);
        mList.setAdapter(mQuestListAdapter);
        // Load-more starts off; onNext turns it on only after a full page arrives.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label is updated on ACTION_DOWN so it is current before the header is pulled
                // into view. For example, a last refresh 150,000 ms ago gives 150000 / 60000 = 2
                // minutes by integer division, while under 60 s or never refreshed gives "just
                // now".
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(
                                R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (60 * 1000)));
                    }
                }

                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles the pull gesture itself.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is taken when the request is started, not when its response arrives.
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
                Quest quest = (Quest)parent.getItemAtPosition(position);
                Intent intent = new Intent(mBaseActivity, QuestDetailActivity.class);
                intent.putExtra("EXTRA_QUEST", quest);
                intent.putExtra("EXTRA_VOTE_SETTING", quest.votingSetting);
                startActivity(intent);
            }
        });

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
     * With isNew true the offset is reset to 0, a progress dialog is shown and the page replaces
     * the adapter's rows. With false the page at the current offset is appended. Page size and the
     * overall cap both come from the host activity.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        ApiHelper.getApiService().getQuestList(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<Quest>>(getContext(), true) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Stops both the refresh and load-more indicators once the request finishes,
                // whichever of the two started it.
                onLoad();
            }

            @Override
            public void onNext(List<Quest> quests) {
                if (isNew) {
                    mQuestListAdapter.setData(quests);
                } else {
                    mQuestListAdapter.addData(quests);
                }

                final int pageItems = quests.size();
                if (pageItems == 0) {
                    // An empty page scrolls the list back to the first row after the header.
                    mList.setSelectionAfterHeaderView();
                }

                mListStartIndex += pageItems;

                final int currentItemCount = mQuestListAdapter.getCount();
                // For example, with a page size of 20 and a cap of 100, a full page of 20 that
                // brings the total to 40 keeps load-more on. A page of 12, or a total that reaches
                // 100, turns it off.
                if (pageItems >= pageItemCount && currentItemCount < maxItemCount) {
                    mList.setPullLoadEnable(true);
                } else {
                    mList.setPullLoadEnable(false);
                }

                // The toast fires on any empty page, including an empty load-more page that
                // follows rows already shown.
                if (quests.size() == 0) {
                    Tool.toastMsg(mBaseActivity, R.string.no_quest_fragment_quest);
                }
            }
        });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
