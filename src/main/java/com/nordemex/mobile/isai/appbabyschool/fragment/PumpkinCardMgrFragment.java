/*
 * Lets staff browse and page through report cards for one selected class, and open an editor to
 * add a card or change one. The class comes from the local SQLite cache, or from the server when
 * the cache is empty, or later from MainActivity's secondary menu while the fragment is resumed.
 * Every path into loading goes through refreshList. mListStartIndex is the shared paging offset: a
 * refresh resets it and each returned page advances it. Results arrive on the main thread, where
 * they fill the adapter and decide whether XListView's load-more footer stays enabled. The start
 * and end calendars only drive the date labels and the date pickers.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 成绩报告单
 */

public class PumpkinCardMgrFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Returns a new PumpkinCardMgrFragment.
     */
    public static PumpkinCardMgrFragment newInstance() {
        return new PumpkinCardMgrFragment();
    }

    /**
     * Formats month and day only, so a calendar set to 5 March shows "03/05" and the year never
     * appears on the labels; being static, one formatter serves every instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private MsgTarget mMsgTarget;

    private Button mHeaderRightBtn;

    private TextView mClassNameTv;
    private View mPickClassView;

    private XListView mList;
    private PumpkinCardListAdapter mReportCardListAdapter;

    /**
     * Offset of the next page asked from the server: 0 after a refresh, then increased by the size
     * of each page received.
     */
    private int mListStartIndex;
    /**
     * These request codes tell onActivityResult whether the editor was opened to add a new card or
     * to update a tapped one.
     */
    private static final int REQUEST_CODE_ADD = 1111;
    private static final int REQUEST_CODE_UPDATE = 2222;
    /**
     * Zero means no pull-to-refresh has happened yet, which makes the header show "just now".
     */
    private long mLastRefreshTime; // 最后刷新的记录时间

    private TextView mProgramNameTv;
    private View mPickProgramView;

    private TextView mStartDateTv;
    private TextView mEndDateTv;

    private Button mQueryBtn;

    /**
     * Program picked from the selected class's subTargets; it is reset to 0 when the class changes
     * or when the class has no programs.
     */
    private long mProgramId;

    private Calendar mStartCalendar, mEndCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default start is six months back, moved to the first day of that month; opened on 15
        // August, it becomes 1 February.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.add(Calendar.MONTH, -6);
        mStartCalendar.set(Calendar.DAY_OF_MONTH, mStartCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

        mEndCalendar = Calendar.getInstance();
        // The default end is the last day of the current month; getActualMaximum gives 28 to 31 as
        // the month needs, for example 31 for August.
        mEndCalendar.set(Calendar.DAY_OF_MONTH, mEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pumpkin_card_mgr, container, false);

        mHeaderRightBtn = rootView.findViewById(R.id.header_right_btn);

        mClassNameTv = rootView.findViewById(R.id.report_card_class_name_tv);
        mPickClassView = rootView.findViewById(R.id.report_card_pick_class_ll);

        mList = rootView.findViewById(R.id.report_card_list);

        mProgramNameTv = rootView.findViewById(R.id.report_card_program_name_tv);
        mPickProgramView = rootView.findViewById(R.id.report_card_pick_program_ll);

        mStartDateTv = rootView.findViewById(R.id.report_card_start_date_tv);
        mEndDateTv = rootView.findViewById(R.id.report_card_end_date_tv);

        mQueryBtn = rootView.findViewById(R.id.report_card_query_btn);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        // The user id, school id and token are read once here and reused by every request this
        // fragment makes.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_score_report_card));

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mClassNameTv.setText("");
        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));

        mPickClassView.setOnClickListener(this);
        mPickProgramView.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);

        // Cached classes of type 1 are tried first; when any exist, the first one is selected and
        // its cards load right away, and only an empty cache triggers the server request.
        ArrayList<MsgTarget> msgTargets = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (msgTargets.size() > 0) {
            mMsgTarget = msgTargets.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshStructList();
        } else {
            // The request runs on the IO scheduler and its result is handled on the main thread,
            // where views can be touched.
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargets) {
                            // An empty server list leaves no class selected and loads nothing.
                            if (msgTargets.size() > 0) {
                                // The fetched classes are stored, so the next visit takes the
                                // cached branch above.
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargets);
                                // If a class was already picked from the secondary menu before
                                // this response arrived, that choice is kept.
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshStructList();
                                }
                            }
                        }
                    });
        }

        mReportCardListAdapter = new PumpkinCardListAdapter(mBaseActivity);
        mList.setAdapter(mReportCardListAdapter);

        // Load-more stays off until a full page has arrived; refreshList turns it back on.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the header text is set in advance: when the last refresh was
                // at least a minute ago it shows whole minutes (150000 ms gives 2, by integer
                // division), otherwise "just now". Returning false lets XListView still handle the
                // touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 1000 * 60) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((currentTime - mLastRefreshTime) / (1000 * 60))));
                    } else
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is stored when the refresh starts, not when its data arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PumpkinCard reportCard = (PumpkinCard) adapterView.getItemAtPosition(i);
                // The tapped card is handed to the editor through a static setter before the
                // activity starts, not through the intent.
                PumpkinCardEditActivity.setPumpkinCard(reportCard);
                startActivityForResult(new Intent(mBaseActivity, PumpkinCardEditActivity.class), REQUEST_CODE_UPDATE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled editor changes nothing here.
        if (resultCode != -1)
            return;
        switch (requestCode) {
            case REQUEST_CODE_ADD:
                // After an add, the list is reloaded from the first page.
                refreshList(true);
                break;
            case REQUEST_CODE_UPDATE:
                // After an update, the current rows are only redrawn and no new request is made.
                if (mReportCardListAdapter != null)
                    mReportCardListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The class-pick callback is registered only while the fragment is resumed and is removed
        // in onPause, so picks from MainActivity's menu reach only the visible fragment. A null
        // pick clears the name, and refreshStructList then shows the no-class toast.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mMsgTarget = msgTarget;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshStructList();
                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null)
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_btn:
                startActivityForResult(new Intent(mBaseActivity, PumpkinCardEditActivity.class), REQUEST_CODE_ADD);
                break;
            case R.id.report_card_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget != null ? mMsgTarget.targetId : 0L);
                break;
            case R.id.report_card_pick_program_ll:
                // With no class, or a class that has no programs, the program choice is cleared
                // and a toast is shown instead of the dialog.
                if (mMsgTarget == null || mMsgTarget.subTargets == null || mMsgTarget.subTargets.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.course_no_program);
                    mProgramId = 0L;
                    mProgramNameTv.setText("");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.label_choose_course_program)
                        .setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item, mMsgTarget.subTargets), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row, so it selects the same
                                // subTarget the ArrayAdapter showed in that row; the choice then
                                // reloads the first page.
                                MsgTarget subTarget = mMsgTarget.subTargets.get(which);
                                mProgramId = subTarget.targetId;
                                mProgramNameTv.setText(subTarget.targetName);
                                refreshList(true);
                            }
                        });
                mBaseActivity.showAlertDialog(builder);
                break;
            case R.id.report_card_start_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months and Calendar.MONTH both count from 0, so the picked
                        // values are stored as they come.
                        mStartCalendar.set(Calendar.YEAR, year);
                        mStartCalendar.set(Calendar.MONTH, month);
                        mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
                    }
                }, mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.report_card_end_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        mEndCalendar.set(Calendar.YEAR, year);
                        mEndCalendar.set(Calendar.MONTH, month);
                        mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));
                    }
                }, mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.report_card_query_btn:
                // The query button always reloads from the first page.
                refreshList(true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after a class change: it clears the program and reloads the first page, or shows a
     * toast when no class is selected.
     */
    private void refreshStructList() {
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            return;
        }
        mProgramId = 0;
        refreshList(true);
    }

    private void refreshList(final boolean refresh) {
        // Without a class no request is made; onLoad still stops any header or footer animation
        // that a pull gesture started.
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            onLoad();
            return;
        }
        // Only a refresh resets the offset and shows the progress dialog; load-more keeps the
        // offset and relies on the list footer.
        if (refresh) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int count = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();
        // The page is asked for by the class targetId, the current offset and the page size.
        ApiHelper.getApiService().getPumpkinCardList(mUserId, mMsgTarget.targetId, false, mListStartIndex, count, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PumpkinCard>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // When the stream completes, both the refresh and load-more animations are
                        // stopped.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<PumpkinCard> reportCards) {
                        // A null page leaves the rows and the offset unchanged.
                        if (reportCards == null)
                            return;
                        if (refresh)
                            mReportCardListAdapter.setData(reportCards);
                        else
                            mReportCardListAdapter.addData(reportCards);
                        int recordCount = reportCards.size();
                        if (recordCount == 0) {
                            // An empty page scrolls the list back to its first row below the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex = mListStartIndex + recordCount;
                        int totalCount = mReportCardListAdapter.getCount();
                        // Load-more stays on only when the page was full and the total is still
                        // under the maximum. With a page size of 20 and a maximum of 100, a 12-row
                        // page turns it off, and five full pages (100 rows) also turn it off.
                        if (recordCount < count || totalCount >= listMaxCount)
                            mList.setPullLoadEnable(false);
                        else
                            mList.setPullLoadEnable(true);
                        if (totalCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Called both on completion and when no class is selected, so the pull header and footer never
     * stay spinning.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
