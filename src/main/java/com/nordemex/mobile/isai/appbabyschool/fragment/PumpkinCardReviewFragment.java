/*
 * Shows a paged list of pumpkin cards for one class, with a class picker, a start/end date pair
 * and a query button. onCreate sets the default dates; onActivityCreated binds the views, reads
 * the user's id, school and token, fetches the class list and loads the first page for the first
 * class. refreshList keeps the paging offset in mListStartIndex and either replaces or extends the
 * adapter, which drives pull-to-refresh and load-more. Tapping a card passes it to
 * PumpkinCardEditActivity through a static setter and reloads when that screen returns RESULT_OK.
 * While resumed, the fragment registers with MainActivity to hear which class the secondary menu
 * chose.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PumpkinCardReviewFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Request code for the review screen; onActivityResult reloads the list only for this code.
     */
    private static final int REQUEST_CODE_REVIEW = 1111;
    /**
     * Month/day only, so the date labels carry no year.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;

    private TextView mClassNameTv;
    private View mPickClassView;
    private XListView mList;
    private TextView mProgramNameTv;
    private TextView mStartDateTv;
    private TextView mEndDateTv;
    private Button mQueryBtn;

    private PumpkinCardListAdapter mPumpkinCardListAdapter;
    /**
     * Offset sent as the start index of the next page request; reset to 0 on a first load and
     * advanced by each response's size.
     */
    private int mListStartIndex;
    /**
     * Time of the last pull-to-refresh, 0 until one happens; the touch listener uses it to label
     * the refresh header.
     */
    private long mLastRefreshTime;
    /**
     * Currently chosen class; while null, every load is refused with a toast.
     */
    private MsgTarget mMsgTarget;
    private long mProgramId;
    /**
     * Start and end of the displayed date range; the date picker callbacks change them in place.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    public static PumpkinCardReviewFragment newInstance()
    {
        return new PumpkinCardReviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Default range runs from the first day of the month six months back to the last day of
        // this month. From 15 March this gives 1 September of the year before through 31 March.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.add(Calendar.MONTH, -6);
        // The month shift runs first, so Calendar clamps a day that does not exist, such as 31
        // August to the end of February, before the day is set to 1.
        mStartCalendar.set(Calendar.DAY_OF_MONTH, mStartCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

        mEndCalendar = Calendar.getInstance();
        // getActualMaximum follows the month's length, so this gives 30, 31, 28 or 29.
        mEndCalendar.set(Calendar.DAY_OF_MONTH, mEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_report_card_mgr, container, false);

        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);

        mClassNameTv = (TextView) v.findViewById(R.id.report_card_class_name_tv);
        mPickClassView = v.findViewById(R.id.report_card_pick_class_ll);
        mList = (XListView) v.findViewById(R.id.report_card_list);
        mProgramNameTv = (TextView) v.findViewById(R.id.report_card_program_name_tv);
        mStartDateTv = (TextView) v.findViewById(R.id.report_card_start_date_tv);
        mEndDateTv = (TextView) v.findViewById(R.id.report_card_end_date_tv);
        mQueryBtn = (Button) v.findViewById(R.id.report_card_query_btn);

        // The right header button has no use here; INVISIBLE hides it but keeps its space in the
        // layout.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The user fields are read after the activity exists, because getBaseActivity needs the
        // attached activity.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_score_report_card_review));

        mClassNameTv.setText("");
        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));

        mPickClassView.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);

        // 讀取班級列表
        ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false)
                {

                    @Override
                    public void onNext(List<MsgTarget> msgTargetList)
                    {
                        // An empty class list changes nothing, so the class label stays blank.
                        if (msgTargetList.size() > 0)
                        {
                            // Stores the fetched classes in the local SQLite helper under the
                            // school id and the same 1 passed to getMsgTarget.
                            SQLiteHelper.getInstance(mBaseActivity)
                                    .syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargetList);
                            // Selects the first class only if none is chosen yet, so a class
                            // picked from the menu before this response arrives is kept.
                            if (mMsgTarget == null)
                            {
                                mMsgTarget = msgTargetList.get(0);
                                mClassNameTv.setText(mMsgTarget.targetName);
                                refreshStructList();
                            }
                        }
                    }
                });

        mPumpkinCardListAdapter = new PumpkinCardListAdapter(mBaseActivity);
        mList.setAdapter(mPumpkinCardListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // On each press, before any pull, the header text is updated with how long ago the
                // last refresh was.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    long now = System.currentTimeMillis();
                    // Below one minute, or before any refresh, it shows "just now". Otherwise the
                    // minutes come from integer division, so 150000 ms gives 2.
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60 * 1000)
                    {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / (60 * 1000))));
                    }
                    else
                    {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                refreshList(true);
                // The time is recorded when the request starts, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore()
            {
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The card goes to the edit screen through a static setter rather than the Intent;
                // the extra flag opens that screen in review mode.
                PumpkinCardEditActivity.setPumpkinCard((PumpkinCard) adapterView.getItemAtPosition(i));
                Intent intent = new Intent(mBaseActivity, PumpkinCardEditActivity.class);
                intent.putExtra("EXTRA_NAME_FOR_REVIEW", true);
                startActivityForResult(intent, REQUEST_CODE_REVIEW);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        else if (requestCode == REQUEST_CODE_REVIEW)
        {
            refreshList(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The callback is set on resume and removed on pause, so the menu only updates this
        // fragment while it is in the foreground. The cast requires MainActivity as the host.
        if (getActivity() != null)
        {
            ((MainActivity)getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback()
            {
                @Override
                public void done(MsgTarget msgTarget)
                {
                    // A null choice clears the label, and refreshStructList then shows the
                    // no-class toast without loading.
                    mMsgTarget = msgTarget;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);

                    refreshStructList();
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (getActivity() != null)
        {
            ((MainActivity)getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            // Opens the class menu with the current class id, or 0 when none is chosen, plus the
            // same 1 used when fetching classes.
            case R.id.report_card_pick_class_ll:
                ((MainActivity)getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId, 1);
                break;

            case R.id.report_card_query_btn:
                refreshList(true);
                break;

            case R.id.report_card_start_date_tv:
                // The picker opens on the stored date and writes the chosen date back into the
                // same Calendar; the list is not reloaded until Query is pressed.
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        mStartCalendar.set(Calendar.YEAR, year);
                        mStartCalendar.set(Calendar.MONTH, month);
                        mStartCalendar.set(Calendar.DAY_OF_MONTH, day);

                        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
                    }

                }, mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.report_card_end_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        mEndCalendar.set(Calendar.YEAR, year);
                        mEndCalendar.set(Calendar.MONTH, month);
                        mEndCalendar.set(Calendar.DAY_OF_MONTH, day);

                        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));
                    }

                }, mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void refreshStructList()
    {
        // Without a class nothing is reset or loaded, and only the toast is shown.
        if (mMsgTarget == null)
        {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            return;
        }

        // Clears the program id before reloading from the first page for the new class.
        mProgramId = 0;
        refreshList(true);
    }

    private void refreshList(final boolean first)
    {
        if (mMsgTarget == null)
        {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            return;
        }

        // A first load restarts paging at 0 and shows a progress dialog; load-more keeps the
        // current offset.
        if (first)
        {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // Page size and total cap come from the activity. pageCount is sent as the request size,
        // and max limits how far load-more may go.
        final int pageCount = mBaseActivity.getListPageCount();
        final int max = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getPumpkinCardList(mUserId, mMsgTarget.targetId, true, mListStartIndex, pageCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PumpkinCard>>(getContext(), true)
                {
                    @Override
                    public void onCompleted()
                    {
                        // Ends both the refresh and load-more animations once the request stream
                        // completes.
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<PumpkinCard> s)
                    {
                        // A null body leaves the list, offset and load-more state unchanged.
                        if (s == null)
                        {
                            return;
                        }

                        // A first load replaces the adapter's data and a later page is appended to
                        // it, which matches the offset reset above.
                        if (first)
                        {
                            mPumpkinCardListAdapter.setData(s);
                        }
                        else
                        {
                            mPumpkinCardListAdapter.addData(s);
                        }

                        final int responseCount = s.size();
                        if (responseCount == 0)
                        {
                            // An empty page scrolls back to the first item below the header.
                            mList.setSelectionAfterHeaderView();
                        }
                        // The offset grows by the rows actually received, so a short page moves it
                        // by less than pageCount.
                        mListStartIndex += responseCount;

                        final int adapterSize =  mPumpkinCardListAdapter.getCount();
                        // Load-more stays on only while a full page came back and the list is
                        // below the cap. With pageCount 20 and max 100, a 20-row page at 40 rows
                        // keeps it on; a 12-row page, or reaching 100 rows, turns it off.
                        if (responseCount >= pageCount && adapterSize < max)
                        {
                            mList.setPullLoadEnable(true);
                        }
                        else
                        {
                            mList.setPullLoadEnable(false);
                        }

                        // Checks the whole adapter, not just this page, so an empty load-more page
                        // on a non-empty list shows no toast.
                        if (adapterSize == 0)
                        {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Stops both animations whichever one started the request.
     */
    private void onLoad()
    {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
