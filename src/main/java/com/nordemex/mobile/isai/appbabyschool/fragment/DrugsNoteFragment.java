/*
 * Lists the medicine notes for one class on one day and lets the teacher step through days, pick a
 * date, switch class, pull to refresh and open a note for editing. The starting class comes from
 * the class targets stored in the local database, or from the server when none are stored. After
 * that, every change of class or date goes through refreshList: it updates the date label, fetches
 * the notes for the current class and day, and hands them to the adapter. A class picked in the
 * host activity's secondary menu arrives through a callback registered in onStart and removed in
 * onPause.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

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
import com.nordemex.mobile.isai.appbabyschool.activity.DrugsNoteTeacherEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DrugsNoteListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrugsNoteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Formats the label for the day being viewed as year/month/day; it is used only from
     * main-thread callbacks here.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    private BaseActivity mBaseActivity;

    /**
     * User id, school id and token are copied from the host's user once, in onActivityCreated, and
     * reused for every request.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Time of the last pull-to-refresh in milliseconds; zero means no pull yet, which the touch
     * handler shows as just now.
     */
    private long mLastRefreshTime;

    private Button mHeaderRightBtn, mPreviousDayBtn, mNextDayBtn;
    private TextView mContactBookDateTv, mClassNameTv;
    private View mPickClassView;

    /**
     * Class whose notes are listed; it is null until one is loaded or picked, and refreshList will
     * not query without it.
     */
    private MsgTarget mMsgTarget;
    private XListView mList;
    private DrugsNoteListAdapter mDrugsNoteListAdapter;

    /**
     * Day being viewed; it starts at the current moment and is shifted or set by the day buttons
     * and the date picker.
     */
    private Calendar mCalendar;
    /**
     * Ids of the notes in the same order as the adapter's rows; rebuilt on each successful load.
     */
    private List<Long> mDrugsNoteIdList;

    public static DrugsNoteFragment newInstance() {
        return new DrugsNoteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drugs_note, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.drugs_note_class_name_tv);
        mPickClassView = view.findViewById(R.id.drugs_note_pick_class_ll);
        mList = (XListView) view.findViewById(R.id.drugs_note_list);
        mPreviousDayBtn = (Button) view.findViewById(R.id.drugs_note_previous_day_btn);
        mContactBookDateTv = (TextView) view.findViewById(R.id.drugs_note_date_tv);
        mNextDayBtn = (Button) view.findViewById(R.id.drugs_note_next_day_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        mCalendar = Calendar.getInstance();

        setHeaderTitle(getString(R.string.title_fragment_drugs_note));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mClassNameTv.setText("");

        mPickClassView.setOnClickListener(this);
        mPreviousDayBtn.setOnClickListener(this);
        mContactBookDateTv.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);

        // Class targets of type 1 stored for the school. When any exist, the first is used at once
        // and no server call is made.
        ArrayList<MsgTarget> classList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if(classList.size() > 0) {
            mMsgTarget = classList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList();
        } else {
            ApiHelper.getApiService().getMsgTarget(this.mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargetList) {
                            // An empty server answer leaves no class selected. A non-empty one is
                            // saved to the local database for the next start. It becomes the
                            // selection only if no class was picked while the request was running.
                            if(msgTargetList.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargetList);
                                if(mMsgTarget == null) {
                                    mMsgTarget = msgTargetList.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }

        mDrugsNoteListAdapter = new DrugsNoteListAdapter(mBaseActivity);
        mList.setAdapter(mDrugsNoteListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the start of a touch updates the header text. Example: a last refresh
                // 150000 ms ago is at least 60000 ms, so the label shows 150000 / 60000 = 2
                // minutes. Under a minute, or with no refresh yet, it shows just now.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long time = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && time - mLastRefreshTime >= (60 * 1000)) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (time - mLastRefreshTime) / (60 * 1000)));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the event to the list, so scrolling and the pull gesture
                // still work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is stamped when the reload starts, not when its answer arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The edit screen receives the adapter's current list through a static weak
                // reference rather than the intent, so it sees the same objects this list shows.
                DrugsNoteTeacherEditActivity.mDrugsNoteRef = new WeakReference<List<DrugsNote>>(mDrugsNoteListAdapter.getData());
                Intent intent = new Intent(mBaseActivity,DrugsNoteTeacherEditActivity.class);
                // The row position minus one is the index into the adapter data, so position 1
                // maps to index 0; the id list is in the same order.
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);
                intent.putExtra("EXTRA_NAME_DRUGS_NOTE_ID_LIST", (Serializable) mDrugsNoteIdList);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget selectedClass) {
                    // A null selection clears the class label, and refreshList then shows the
                    // no-class toast instead of querying.
                    mMsgTarget = selectedClass;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList();
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (null != mDrugsNoteListAdapter) {
            // Redraws the rows from the adapter's current data each time the screen returns to the
            // front, since the same list objects were handed to the edit screen.
            mDrugsNoteListAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the class callback so menu selections are not delivered while the screen is
        // paused.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drugs_note_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId);
                break;
            case R.id.drugs_note_previous_day_btn:
                // Calendar arithmetic carries across month and year ends, so stepping back from
                // the first of a month lands on the last day of the previous month.
                mCalendar.add(Calendar.DATE, -1);
                refreshList();
                break;
            case R.id.drugs_note_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar.MONTH, so it is stored
                        // unchanged.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        refreshList();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.drugs_note_next_day_btn:
                mCalendar.add(Calendar.DATE, 1);
                refreshList();
                break;
            default:
                break;
        }
    }

    private void refreshList() {
        // The date label is updated before the class check, so it follows the calendar even when
        // no query is made.
        mContactBookDateTv.setText(sdf.format(mCalendar.getTime()));

        if(mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            return;
        }

        mBaseActivity.showProgressDialog(R.string.loading);

        ApiHelper.getApiService().getTeacherDrugsNoteList(mUserId, mSchoolId, mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DrugsNote>>(getContext(), true) {
                    // When the stream completes, the list's refresh and load-more indicators are
                    // stopped.
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<DrugsNote> drugsNoteList) {
                        // An empty day shows a no-data toast; a non-empty one cancels any toast
                        // from an earlier load so it does not linger.
                        if (drugsNoteList.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        } else {
                            Tool.cancelToastMsg();
                        }
                        // A fresh id list replaces the old one rather than being appended to,
                        // which keeps it aligned with the data set in the adapter just below.
                        mDrugsNoteIdList = new ArrayList<Long>();
                        for (DrugsNote dn: drugsNoteList) {
                            mDrugsNoteIdList.add(dn.drugsNoteId);
                        }
                        mDrugsNoteListAdapter.setData(drugsNoteList);
                    }
                });
    }
    
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
    
}
