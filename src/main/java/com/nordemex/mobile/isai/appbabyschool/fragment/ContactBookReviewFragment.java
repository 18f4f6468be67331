/*
 * Lets a user review and approve students' contact-book records for one class on one day. Once the
 * activity exists, the fragment reads the user's id, school and token, then requests the class
 * targets of kind 9. It caches those targets in SQLite and selects the first one if no class is
 * chosen yet. The selected class (mMsgTarget) and the day (mCalendar) are the shared state: each
 * control that changes either one calls refreshList, which fetches that day's records and fills
 * the adapter. Submitting sends the checked record ids and reloads on a positive result code. A
 * contact-book id in the host intent, or one passed later to refreshDataByPush, jumps to the class
 * and date of that record.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ContactBookReviewListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactBookReviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments; all per-user state is read from the host activity in onActivityCreated
     * rather than from a Bundle.
     */
    public static ContactBookReviewFragment newInstance() {
        ContactBookReviewFragment contactBookReviewFragment = new ContactBookReviewFragment();

        return contactBookReviewFragment;
    }

    /**
     * These three values are copied once in onActivityCreated and used by every request below, so
     * a later change to the activity's user is not seen here.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private BaseActivity mBaseActivity;

    private Button mHeaderRightBtn;
    private TextView mClassNameTv;
    private View mPickClassView;
    private View mAllStudentCheckedView;
    private CheckBox mAllStudentCheckedCb;
    private XListView mList;
    private Button mPreviousDayBtn;
    private TextView mContactBookDateTv;
    private Button mNextDayBtn;

    /**
     * Zero until the first pull-to-refresh; the touch listener treats zero as "just now".
     */
    private long mLastRefreshTime;
    /**
     * The selected class, null until the target list arrives, a pushed record matches a cached
     * class, or the secondary menu returns one; refreshList will not query while it is null.
     */
    private MsgTarget mMsgTarget;
    /**
     * The day under review; it starts at the current time and is moved by the day buttons, the
     * date picker, or a pushed record's issue time.
     */
    private Calendar mCalendar;
    private ContactBookReviewListAdapter mContactBookReviewListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment machinery.
        View v = inflater.inflate(R.layout.fragment_contact_book_review, container, false);

        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
        mClassNameTv = (TextView) v.findViewById(R.id.contact_book_review_class_name_tv);
        mPickClassView = v.findViewById(R.id.contact_book_review_pick_class_ll);
        mAllStudentCheckedView = v.findViewById(R.id.contact_book_review_all_checked_ll);
        mAllStudentCheckedCb = (CheckBox) v.findViewById(R.id.contact_book_review_all_checked_cb);
        mList = (XListView) v.findViewById(R.id.contact_book_review_list);
        mPreviousDayBtn = (Button) v.findViewById(R.id.contact_book_review_previous_day_btn);
        mContactBookDateTv = (TextView) v.findViewById(R.id.contact_book_review_date_tv);
        mNextDayBtn = (Button) v.findViewById(R.id.contact_book_review_next_day_btn);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user fields are read here rather than in onCreateView because they come from the
        // activity.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        mCalendar = Calendar.getInstance();

        setHeaderTitle(getString(R.string.title_fragment_contact_book_review));

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mClassNameTv.setText("");
        mPickClassView.setOnClickListener(this);
        mAllStudentCheckedView.setOnClickListener(this);
        mPreviousDayBtn.setOnClickListener(this);
        mContactBookDateTv.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);

        // Kind code 9 is the same value used for the SQLite sync, the cached-list lookup in
        // refreshDataByPush and the secondary menu, so all of them work on the same set of
        // targets.
        ApiHelper.getApiService()
                .getMsgTarget(mUserId, mSchoolId, 9, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                    @Override
                    public void onNext(List<MsgTarget> msgTargetList) {
                        // An empty response leaves both the cache and the current selection
                        // untouched.
                        if (msgTargetList.size() > 0) {
                            SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(
                                    mBaseActivity.getUser_2().schoolId,
                                    9,
                                    msgTargetList
                            );

                            // Only the first load picks a default class; if a pushed record or the
                            // menu already chose one, that choice is kept and no second refresh is
                            // started here.
                            if (mMsgTarget == null) {
                                mMsgTarget = msgTargetList.get(0);

                                mClassNameTv.setText(mMsgTarget.targetName);

                                refreshList();
                            }
                        }
                    }
                });

        // The adapter is assigned after the subscription is made, but onNext is delivered through
        // the main-thread scheduler after this method returns, so refreshList finds the adapter in
        // place.
        mContactBookReviewListAdapter = new ContactBookReviewListAdapter(mBaseActivity, false, mContactBookReviewListAdapterCallback);
        // Director users get a different row presentation, decided by the adapter from this flag.
        mContactBookReviewListAdapter.setIsDirector(mBaseActivity.getUser_2().userLevel == User.LEVEL_DIRECTOR);
        mList.setAdapter(mContactBookReviewListAdapter);

        // Only pull-to-refresh is used; onLoadMore below is left empty because paging is off.
        mList.setPullLoadEnable(false);
        // Updates the header's "last refreshed" label on every finger-down so it is current before
        // the pull header appears.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long now = System.currentTimeMillis();
                        // For example, a last refresh 150000 ms ago gives 150000 / 60000 = 2
                        // minutes by integer division, while anything under 60000 ms, or no
                        // refresh yet, shows "just now".
                        if (mLastRefreshTime == 0 ||
                                now - mLastRefreshTime < 1000 * 60) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        } else {
                            mList.setRefreshTime(
                                    getString(
                                            R.string.xlistview_header_before_minutes_ago_format,
                                            (now - mLastRefreshTime) / (1000 * 60)
                                    )
                            );
                        }
                        break;
                }

                // Returning false lets the list still handle the touch for scrolling and pulling.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();

                // The time is stamped when the refresh starts, not when the server answers.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mBaseActivity, ContactBookEditActivity.class);

                // The whole current list is handed over through a static field on the edit
                // activity, and the extra below tells it which entry to open.
                ContactBookEditActivity.mContactBookList = mContactBookReviewListAdapter.getData();

                // The extra is a string resource id, not text.
                intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.comment);
                // The list has a header row, so the data index is one less than the position
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);

                startActivity(intent);
            }
        });

        // A launch with no id gets the default 0, which refreshDataByPush ignores.
        refreshDataByPush(mBaseActivity.getIntent().getLongExtra("EXTRA_NAME_CONTACT_BOOK_ID", 0));
    }

    /**
     * Ignores ids of 0 or less, and also calls made before onActivityCreated has set
     * mBaseActivity. It matches the record's course id against the cached class list from SQLite.
     * If no cached class matches, the selection, the date and the list stay as they were.
     */
    public void refreshDataByPush(long contactBookId) {
        if (contactBookId > 0) {
            if (mBaseActivity != null) {
                mBaseActivity.showProgressDialog(R.string.processing);
                ApiHelper.getApiService()
                        .getContactBook(contactBookId, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<SchoolRecordContactBook>(getContext(), true) {
                            @Override
                            public void onNext(SchoolRecordContactBook schoolRecordContactBook) {
                                if (schoolRecordContactBook == null) {
                                    return;
                                }

                                if (schoolRecordContactBook == null) {
                                    return;
                                }

                                // This reads the cache that the getMsgTarget response writes, so
                                // it only sees classes that have been synced at least once.
                                List<MsgTarget> list =
                                        SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(
                                                mBaseActivity.getUser_2().schoolId,
                                                9
                                        );
                                for (MsgTarget msgTarget : list) {
                                    if (msgTarget.targetId == schoolRecordContactBook.schoolCourseId) {
                                        mMsgTarget = msgTarget;
                                        mClassNameTv.setText(mMsgTarget.targetName);
                                        // The date is set before refreshList so the list loads the
                                        // record's own day, not the previously shown one.
                                        mCalendar.setTime(schoolRecordContactBook.issueTime);
                                        refreshList();
                                        break;
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * The menu callback is registered only while the fragment is resumed and removed in onPause,
     * so class picks reach only the visible fragment; the host is cast to MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mMsgTarget = msgTarget;
                    // The menu may return null, which clears the label; refreshList then shows the
                    // "no class selected" toast instead of querying.
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList();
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
        switch (v.getId()) {
            case R.id.contact_book_review_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId, 9);

                break;
            case R.id.contact_book_review_all_checked_ll:
                // The whole row toggles the check box itself, then passes the new state to the
                // adapter so every row follows it.
                mAllStudentCheckedCb.setChecked(!mAllStudentCheckedCb.isChecked());
                mContactBookReviewListAdapter.checkAll(mAllStudentCheckedCb.isChecked());

                break;
            case R.id.contact_book_review_previous_day_btn:
                // Adding to DAY_OF_MONTH rolls over month and year boundaries, so stepping back
                // from the first of a month lands on the last day of the previous month.
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                refreshList();

                break;
            case R.id.contact_book_review_date_tv:
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        mBaseActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                mCalendar.set(Calendar.YEAR, year);
                                // The picker's month is zero-based like Calendar.MONTH, so it is
                                // stored as given.
                                mCalendar.set(Calendar.MONTH, month);
                                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                refreshList();
                            }
                        },
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();

                break;
            case R.id.contact_book_review_next_day_btn:
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                refreshList();

                break;
            case R.id.header_right_btn:
                // The ids are taken when the button is pressed and captured by the dialog
                // listener, so boxes changed while the dialog is open are not sent.
                final List<Long> checkedList = mContactBookReviewListAdapter.getCheckedList();
                // With nothing checked, only a toast is shown and no dialog opens.
                if (checkedList.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.please_select_approve_item);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
                        .setMessage(getString(R.string.sure_to_submit_approve_result))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BodyParam.ContactBookReview contactBookReview = new BodyParam.ContactBookReview();
                                contactBookReview.userId = mUserId;
                                contactBookReview.apiToken = mApiToken;
                                contactBookReview.schoolRecordIdList = checkedList;

                                mBaseActivity.showProgressDialog(R.string.processing);

                                ApiHelper.getApiService()
                                        .putContactBookReview(contactBookReview)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();

                                                // Runs on completion of the review request.
                                                mBaseActivity.showHeaderRightBtn();
                                            }

                                            @Override
                                            public void onNext(RequestResult<String> rr) {
                                                // Every result code gets a toast, but only a
                                                // positive code clears the select-all box and
                                                // reloads the day.
                                                int msgResId = ResultCodeTable.getMsgResId(rr.code);
                                                Tool.toastMsg(mBaseActivity, msgResId);

                                                if (rr.code > 0) {
                                                    mAllStudentCheckedCb.setChecked(false);
                                                    refreshList();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);

                mBaseActivity.showAlertDialog(builder);

                break;
            default:
                break;
        }
    }

    /**
     * Ends both pull states; it is called when there is no class to load and when a list request
     * completes.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    private void refreshList() {
        // The date label is updated even when no class is selected, so the day buttons still show
        // their effect.
        mContactBookDateTv.setText(sdf.format(mCalendar.getTime()));

        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            onLoad();
        } else {
            // The select-all box is reset before each load so it never shows as checked against a
            // freshly loaded list.
            mAllStudentCheckedCb.setChecked(false);
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService()
                    .getStudentContactBookList(
                            mMsgTarget.targetId,
                            new QueryDate(mCalendar.getTime()),
                            0,
                            1,
                            mApiToken
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<SchoolRecordContactBook>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();

                            onLoad();
                        }

                        @Override
                        public void onNext(List<SchoolRecordContactBook> contactBookList) {
                            // An empty day shows "no data"; otherwise any earlier toast is
                            // cancelled so a stale message does not linger over the new list.
                            if (contactBookList.size() == 0) {
                                Tool.toastMsg(mBaseActivity, R.string.no_data);
                            } else {
                                Tool.cancelToastMsg();
                            }

                            List<SchoolRecordContactBook> list = new ArrayList<>();
                            for (SchoolRecordContactBook scrcb : contactBookList) {
                                // Every returned record is marked disabled, including the ones
                                // dropped below.
                                scrcb.disabled = true;

                                // Saved records without a parent are left out of the review list
                                if (scrcb.schoolRecordId > 0 && scrcb.parentId == 0) {

                                } else {
                                    list.add(scrcb);
                                }
                            }
                            mContactBookReviewListAdapter.setData(list);
                            // Scrolls back to the top for each newly loaded day or class.
                            mList.setSelection(0);
                        }
                    });
        }
    }

    /**
     * Row callback from the adapter; the delete button asks for confirmation before calling the
     * server.
     */
    private ContactBookReviewListAdapter.Callback mContactBookReviewListAdapterCallback = new ContactBookReviewListAdapter.Callback() {
        @Override
        public void onDeleteBtnClick(final SchoolRecordContactBook scrcb) {
            new AlertDialog.Builder(mBaseActivity)
                    .setMessage(R.string.sure_to_delete_student_contact_book)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBaseActivity.showProgressDialog(R.string.loading);
                            // Deletes by the row's record id; on a non-null response the day is
                            // reloaded from the server rather than the row being removed locally.
                            ApiHelper.getApiService()
                                    .deleteStudentContactBook(mSchoolId, mUserId, scrcb.schoolRecordId, mApiToken)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseSubscriber<List<SchoolRecordContactBook>>(mBaseActivity, true) {
                                        @Override
                                        public void onNext(List<SchoolRecordContactBook> srcbList) {
                                            if (srcbList == null) {
                                                return;
                                            }

                                            Tool.toastMsg(mBaseActivity, R.string.save);

                                            refreshList();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    };

    /**
     * Shared by every instance and used to format the date label with a four-digit year and
     * zero-padded two-digit month and day, separated by slashes.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
}
