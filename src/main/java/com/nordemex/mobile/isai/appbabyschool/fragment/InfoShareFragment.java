/*
 * Shows a paged list of info items from the API and switches between two info types with a radio
 * group. onActivityCreated reads the user id, school id, token and page limits from the hosting
 * BaseActivity once, wires the listeners, then calls refreshList(true). Tab changes,
 * pull-to-refresh and load-more all go through refreshList, which either restarts at index 0 or
 * continues from the running offset. Responses are applied on the main thread, and a sequence
 * counter drops results from requests that a newer fresh load has replaced.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddExamScoreActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.InfoShareDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.AdviseInfoListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.AdviseInfo;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoShareFragment extends BaseFragment {

    private Button mHeaderRightBtn;
    private XListView mList;
    private AdviseInfoListAdapter mAdviseInfoListAdapter;

    private BaseActivity mBaseActivity;
    /**
     * Offset sent to the server for the next page. It is reset to 0 on a fresh load and grows by
     * the size of each page received, so it counts the rows loaded since the last reset.
     */
    private int mMsgListStartIndex;
    private int mPageItemCount;
    private int mMaxItemCount;
    /**
     * Value sent as the info type in every request, and passed to the adapter when fresh data
     * arrives.
     */
    private int mInfoType;

    private RadioGroup mInfoTypeRg;
    private long mUserId;
    private int mSchoolId;
    /**
     * Stays 0 until the first pull-to-refresh. It is only used to build the "last refreshed"
     * label.
     */
    private long mLastRefreshTime;
    private String mApiToken;
    /**
     * Grows only on fresh loads. Each request keeps a copy, and onNext ignores any response whose
     * copy no longer matches.
     */
    private int mRequestSeq;

    public static InfoShareFragment newInstance() {
        InfoShareFragment fragmentFirst = new InfoShareFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_info_share, container, false);
        mList = rootView.findViewById(R.id.info_share_list);
        mInfoTypeRg = rootView.findViewById(R.id.info_share_tab_rg);
        mHeaderRightBtn = rootView.findViewById(R.id.header_right_btn);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // User data must already be present on the activity. These values are copied once, so
        // later changes to the user are not seen by this fragment.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        mPageItemCount = mBaseActivity.getListPageCount();
        mMaxItemCount = mBaseActivity.getListMaxCount();

        setHeaderTitle(getString(R.string.title_fragment_info_share));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, AddExamScoreActivity.class);
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_ADD_EXAM_SCORE);
            }
        });

        // 1 = teacher info, 2 = recommended info
        mInfoType = 1;
        // A tab change sets the type and forces a fresh load. An unmatched id keeps the old type
        // but still reloads.
        mInfoTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.info_share_tab_teacher_rb:
                        mInfoType = 1;
                        break;

                    case R.id.info_share_tab_recommend_rb:
                        mInfoType = 2;
                        break;
                }
                refreshList(true);
            }
        });

        // The adapter starts with type 1. Its type is updated in onNext, not here, so old rows
        // keep their old rendering until new data arrives.
        mAdviseInfoListAdapter = new AdviseInfoListAdapter(getActivity(), mInfoType);
        mList.setAdapter(mAdviseInfoListAdapter);

        // Load-more stays off until a response shows a full page.
        mList.setPullLoadEnable(false);

        // On finger-down, updates the header's timestamp text. Integer division gives whole
        // minutes: a last refresh 150000 ms ago shows 150000 / 60000 = 2 minutes. Returning false
        // lets the list still handle the touch.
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
                // The time is recorded when the request starts, not when it succeeds.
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
                AdviseInfo adviseInfo = (AdviseInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(mBaseActivity, InfoShareDetailActivity.class);
                intent.putExtra("EXTRA_NAME_TITLE", adviseInfo.name);
                // Uses the detail field as the address when it is non-empty, and falls back to url
                // otherwise.
                intent.putExtra("EXTRA_NAME_URL", TextUtils.isEmpty(adviseInfo.detail) ? adviseInfo.url : adviseInfo.detail);
                intent.putExtra("EXTRA_NAME_ADVISE_ID", adviseInfo.adviseInfoId);
                startActivity(intent);
            }
        });


        refreshList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdviseInfoListAdapter != null) {
            mAdviseInfoListAdapter.notifyDataSetChanged();
        }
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
     * With isNew true, replaces the list from offset 0 and shows a progress dialog. With isNew
     * false, appends the next page starting at mMsgListStartIndex.
     */
    protected void refreshList(final boolean isNew) {
        if (isNew) {
            // Only fresh loads make earlier requests stale. This includes any load-more still in
            // flight.
            mRequestSeq++;
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Captured so the callback can tell whether a newer fresh load started after this request.
        final int requestSeq = mRequestSeq;
        ApiHelper.getApiService().getAdviseInfo(mUserId, mInfoType, mSchoolId, mMsgListStartIndex, mPageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AdviseInfo>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Ends both list indicators when the stream completes, even for a response
                        // that onNext ignored.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<AdviseInfo> adviseInfos) {
                        // Example: the teacher tab's load is in flight with seq 1 when the user
                        // picks the recommended tab. The seq becomes 2, so the teacher response is
                        // dropped and cannot overwrite the recommended list.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        if (isNew) {
                            // The type is set before the data, so the new rows render for the type
                            // they were fetched for.
                            mAdviseInfoListAdapter.setInfoType(mInfoType);
                            mAdviseInfoListAdapter.setData(adviseInfos);
                            if (adviseInfos.size() == 0) {
                                if (mInfoType == 1) {
                                    Tool.toastMsg(mBaseActivity, R.string.no_teacher_info_fragment_info_share);
                                } else if (mInfoType == 2) {
                                    Tool.toastMsg(mBaseActivity, R.string.no_recommend_info_fragment_info_share);
                                }
                            }
                        } else {
                            mAdviseInfoListAdapter.addData(adviseInfos);
                        }
                        int size = adviseInfos.size();
                        if (size == 0) {
                            // An empty page moves the list back to the first item after the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += size;

                        // Load-more is offered only after a full page and while under the cap.
                        // Example: with a page of 10 and a max of 50, a 10-item page that brings
                        // the total to 40 enables it, and reaching 50 disables it.
                        if (size >= mPageItemCount && mAdviseInfoListAdapter.getCount() < mMaxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    protected void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
