/*
 * Shows a paged, pull-to-refresh list of health records for the child picked in the main
 * activity's secondary menu, using one of two layouts chosen by a boolean argument.
 * onActivityCreated reads the user id, school id and token once, wires the list listeners and
 * loads the first page. refreshList fetches pages through getChildHealth on an io thread and
 * updates the adapter and the load-more state on the main thread. mListStartIndex is the shared
 * paging offset: it is reset to 0 for a new load and advanced by each page's size. The
 * child-picker callback is registered in onResume and removed in onPause, and picking a child
 * reloads from the start with that child's target id.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ImageGalleryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.HealthListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentHealthFragment extends BaseFragment implements View.OnClickListener{
    private static final String ARG_FOR_BABY = "ForBaby";

    /**
     * Read from the arguments; it picks the layout, the header title and the adapter's mode.
     */
    private boolean mForBaby;
    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private XListView mList;
    private HealthListAdapter mHealthListAdapter;
    /**
     * Offset of the next page to request; a new load resets it to 0 and each received page adds
     * its size.
     */
    private int mListStartIndex;
    /**
     * Stays 0 until the first pull-to-refresh, which makes the touch listener show the "just now"
     * label.
     */
    private long mLastRefreshTime;

    private Button mHeaderRightBtn;
    private View mPickChildView;
    /**
     * Currently picked child; while it is null, requests send target id 0.
     */
    private MsgTarget mMsgTarget;
    private TextView mChildNameTv;

    /**
     * The flag travels in the arguments bundle, so it is restored when Android re-creates the
     * fragment.
     */
    public static ParentHealthFragment newInstance(boolean forBaby) {
        ParentHealthFragment fragment = new ParentHealthFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FOR_BABY, forBaby);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mForBaby stays false and the plain health layout is used.
        if (getArguments() != null) {
            mForBaby = getArguments().getBoolean(ARG_FOR_BABY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(
                mForBaby ? R.layout.fragment_health_parent_baby : R.layout.fragment_health_parent,
                container, false);
        mHeaderRightBtn = (Button)result.findViewById(R.id.header_right_btn);
        mChildNameTv = (TextView)result.findViewById(R.id.health_parent_child_name_tv);
        mPickChildView = result.findViewById(R.id.health_parent_pick_child_ll);
        mList = (XListView)result.findViewById(R.id.health_parent_list);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        // These three values are cached here and reused by every refreshList request.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(mForBaby ? R.string.baby_daily_record : R.string.title_activity_health_log));
        mHeaderRightBtn.setVisibility(View.GONE);
        mPickChildView.setOnClickListener(this);
        mHealthListAdapter = new HealthListAdapter(mBaseActivity, true, mForBaby);
        mHealthListAdapter.setStyle(mBaseActivity.getUser_2().userLevel == User.LEVEL_PARENT);
        mList.setAdapter(mHealthListAdapter);
        // Load-more stays off until a page shows that more rows may exist.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the header label is updated; for example, a refresh 150000 ms
                // ago gives 150000 / 60000 = 2 minutes, while under a minute, or no refresh yet,
                // gives "just now". Returning false lets the list keep handling the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / 60000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is stamped when the request starts, not when it completes.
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
                SchoolRecordHealth health = (SchoolRecordHealth) parent.getItemAtPosition(position);
                // Rows without a teeth picture ignore the tap; otherwise the gallery opens on that
                // single image, titled with the student's name.
                if (TextUtils.isEmpty(health.data.teethPic)) {
                    return;
                }
                Intent intent = new Intent(mBaseActivity, ImageGalleryActivity.class);
                intent.putExtra("EXTRA_NAME_TITLES", new String[]{ health.studentName });
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", new String[]{ health.data.teethPic } );
                mBaseActivity.startActivity(intent);
            }
        });

        // The first load runs before any child is picked, so it asks for target id 0.
        refreshList(true);
    }
    /**
     * With isNew true the page replaces the adapter's rows starting at offset 0; with false it is
     * appended at the current offset.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int itemCount = mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService()
                .getChildHealth(mUserId, mSchoolId, mMsgTarget == null ? 0 : mMsgTarget.targetId,
                        mListStartIndex, itemCount,  mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolRecordHealth>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Completion stops both the refresh and load-more indicators, whichever
                        // one started the request.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<SchoolRecordHealth> healthList) {
                        if (isNew) {
                            mHealthListAdapter.setData(healthList);
                        } else {
                            mHealthListAdapter.addData(healthList);
                        }
                        int len = healthList.size();
                        // An empty page moves the selection to the first row after the header.
                        if (len == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += len;
                        int count = mHealthListAdapter.getCount();
                        // With a page size of 20 and a maximum of 100, a full page of 20 bringing
                        // the total to 40 keeps load-more on; a page of 7, or a total reaching
                        // 100, turns it off.
                        if (len < itemCount || count >= maxCount) {
                            mList.setPullLoadEnable(false);
                        } else {
                            mList.setPullLoadEnable(true);
                        }
                        // count is the adapter's total, so the toast appears only when the whole
                        // list is empty.
                        if (count == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget target) {
                    mMsgTarget = target;
                    // A null target brings back the "choose child" label; any pick reloads from
                    // the first page.
                    mChildNameTv.setText(mMsgTarget == null ? getString(R.string.label_choose_child) : mMsgTarget.targetName);
                    refreshList(true);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the menu with the current child's id, or 0 when none is picked; the result returns
        // through the callback set in onResume.
        if (v.getId() == R.id.health_parent_pick_child_ll) {
            ((MainActivity)getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId, 8);
        }
    }
}
