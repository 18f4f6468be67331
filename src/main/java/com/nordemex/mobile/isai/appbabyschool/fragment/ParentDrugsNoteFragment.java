/*
 * Shows the parent's paged list of medication notes and lets the parent add a note or open an
 * existing one. The header button and editable rows start DrugsNoteParentEditActivity for a
 * result. When that screen returns RESULT_OK for REQUEST_CODE, the list reloads from the start.
 * Rows the parent cannot edit open DrugsNoteTeacherEditActivity with a one-element id list.
 * refreshList fetches a page on an IO thread, onNext replaces or appends adapter data and moves
 * mListStartIndex, and onCompleted stops the list's refresh and load-more indicators.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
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
import com.nordemex.mobile.isai.appbabyschool.activity.DrugsNoteParentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DrugsNoteTeacherEditActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DrugsNoteListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长喂药单
 */
public class ParentDrugsNoteFragment extends BaseFragment {

    public static ParentDrugsNoteFragment newInstance() {
        ParentDrugsNoteFragment fragment = new ParentDrugsNoteFragment();
        return fragment;
    }

    /**
     * 启动家长编辑页面时的请求码
     */
    private static final int REQUEST_CODE = 1111;

    private long mUserId;
    private int mSchoolId;
    /**
     * Offset of the next page to request; reset to 0 on a fresh load and advanced by the size of
     * each page received.
     */
    private int mListStartIndex;
    private String mApiToken;

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    /**
     * Time in millis of the last pull-to-refresh; 0 until the first one, which makes the header
     * show "just now".
     */
    private long mLastRefreshTime;

    private XListView mList;
    private DrugsNoteListAdapter mDrugsNoteListAdapter;

    public ParentDrugsNoteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parent_drugs_note, container, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        // The button is styled here in onCreateView, before its click handler is attached in
        // onActivityCreated.
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mList = (XListView) view.findViewById(R.id.drugs_note_list);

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
        // These values are read once, so the host must already hold a user whose apiToken is set.
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        // 标题栏
        setHeaderTitle(getString(R.string.title_fragment_drugs_note));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrugsNoteParentEditActivity.class);
                // No note extra is passed, so the edit screen opens with nothing preloaded; its
                // result is handled in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // 列表
        mDrugsNoteListAdapter = new DrugsNoteListAdapter(mBaseActivity);
        mList.setAdapter(mDrugsNoteListAdapter);
        // Load-more stays off until a full page arrives.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Example: 200000 ms since the last refresh gives 200000 / 60000 = 3 minutes
                    // by integer division; under a minute, or before any manual refresh, the
                    // header shows "just now".
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= (60 * 1000)) {
                        mList.setRefreshTime(getString(
                                R.string.xlistview_header_before_minutes_ago_format,
                                (now - mLastRefreshTime) / (60 * 1000)
                        ));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false lets the list go on handling the touch for scrolling and
                // pulling.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is recorded when the request is started, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        // 点击单张喂药单
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrugsNote drugsNote = (DrugsNote) parent.getItemAtPosition(position);
                // 家长可编辑时
                if (drugsNote.isParentEditable) {
                    Intent intent = new Intent(getContext(), DrugsNoteParentEditActivity.class);
                    // The note object goes into the intent whole, which putExtra accepts only for
                    // Serializable or Parcelable values.
                    intent.putExtra("EXTRA_NAME_DRUGS_NOTE", drugsNote);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                // 家长不可编辑时
                else {
                    // The teacher screen takes a list of ids plus a selected index; a one-element
                    // list with index 0 shows just this note.
                    List<Long> drugsIdList = new ArrayList<>(1);
                    drugsIdList.add(drugsNote.drugsNoteId);
                    Intent intent = new Intent(mBaseActivity, DrugsNoteTeacherEditActivity.class);
                    // The cast selects the Serializable overload of putExtra; ArrayList implements
                    // Serializable.
                    intent.putExtra("EXTRA_NAME_DRUGS_NOTE_ID_LIST", (Serializable) drugsIdList);
                    intent.putExtra("EXTRA_NAME_SELECTED_INDEX", 0);
                    // Started without a request code, so returning from this screen does not
                    // reload the list.
                    startActivity(intent);
                }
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

    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            // Only a fresh load shows the progress dialog; load-more uses the list footer.
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService()
                .getParentDrugsNoteList(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseSubscriber<List<DrugsNote>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // Stops both the refresh header and the load-more footer,
                                // whichever of the two started this request.
                                onLoad();
                            }

                            @Override
                            public void onNext(List<DrugsNote> drugsNoteList) {
                                if (isNew) {
                                    mDrugsNoteListAdapter.setData(drugsNoteList);
                                } else {
                                    mDrugsNoteListAdapter.addData(drugsNoteList);
                                }

                                int size = drugsNoteList.size();
                                if (size == 0) {
                                    // An empty page scrolls the list back to the first row below
                                    // the header.
                                    mList.setSelectionAfterHeaderView();
                                }
                                mListStartIndex += size;
                                int total = mDrugsNoteListAdapter.getCount();
                                // Example with page size 20 and maximum 100: a full 20-item page
                                // that brings the total to 60 enables load-more; a page of 12, or
                                // a total of 100, turns it off.
                                if (size >= pageItemCount && total < maxItemCount) {
                                    mList.setPullLoadEnable(true);
                                } else {
                                    mList.setPullLoadEnable(false);
                                }

                                // The toast depends on this page's size, not the adapter total, so
                                // an empty load-more page after earlier data also shows "no data".
                                if (drugsNoteList.size() == 0) {
                                    // 没有数据
                                    Tool.toastMsg(mBaseActivity, R.string.no_data);
                                }
                            }

                        }
                );
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result for any other request code, leaves the current list as it
        // is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshList(true);
        }
    }





}
