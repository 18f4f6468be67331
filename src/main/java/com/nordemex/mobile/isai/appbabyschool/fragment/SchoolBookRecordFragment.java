/*
 * Shows a school's book borrow records for one selected class, plus a second tab of book
 * reservations when the user's account allows parent borrowing. onActivityCreated reads the user's
 * ids and token and picks a class from the cached message targets, or fetches those targets from
 * the API and caches them. It then calls refreshList, which chooses a loader by the checked tab.
 * Each loader fetches on an io thread, handles the result on the main thread, and rebuilds mList
 * with one inflated row per record; tapping a row opens a detail activity. The class can also be
 * changed through a MainActivity secondary-menu callback that is registered in onResume and
 * removed in onPause. mMsgTarget is the state every path shares, and refreshList does nothing
 * while it is null.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BookRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BookReservedActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBookRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BookBorrowRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.ReserveStud;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host activity must be a MainActivity, because onResume, onPause and onClick cast
 * getActivity() to it.
 */
public class SchoolBookRecordFragment extends BaseFragment implements View.OnClickListener {

    private Button mHeaderRightBtn;
    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mList;

    /**
     * The class currently selected. It stays null until a cached, fetched, push-matched or
     * menu-picked target is assigned.
     */
    private MsgTarget mMsgTarget;

    /**
     * Copied from the logged-in user in onActivityCreated and passed to every API call here.
     */
    private int mSchoolId;
    private long mUserId;
    private String mApiToken;

    private BaseActivity mBaseActivity;

    private RadioGroup mTabRg;
    private RadioButton mRb1, mRb2;

    /**
     * Keys of extras read from the host activity's intent. When the push flag is set, the course
     * id picks the class and the reservations tab is opened.
     */
    public static final String EXTRA_NAME_FROM_PUSH = "EXTRA_NAME_FROM_PUSH";
    public static final String EXTRA_NAME_SCHOOL_COURSE_ID = "EXTRA_NAME_SCHOOL_COURSE_ID";
    private boolean mFromPush;
    /**
     * Defaults to 0 when the extra is absent. selectMsgTargetByPush compares it with each target's
     * targetId.
     */
    private long mSchoolCourseId;

    /**
     * Formats today's date for the borrow query and each reservation date, in year-month-day order
     * with the device default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * True only when user.enableBookParentBorrow is 1. It decides whether the tab group is shown
     * and which loader refreshList may call.
     */
    private boolean mEnableBookBorrow;

    public SchoolBookRecordFragment() {
    }

    /**
     * The arguments bundle is left empty; the fragment takes its inputs from the user and the
     * activity intent instead.
     */
    public static SchoolBookRecordFragment newInstance() {

        SchoolBookRecordFragment fragment = new SchoolBookRecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are bound here because onActivityCreated configures them right after.
        View v = inflater.inflate(R.layout.fragment_school_book_record, container, false);

        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
        mPickClassLl = (LinearLayout) v.findViewById(R.id.school_book_record_pick_class_ll);
        mClassNameTv = (TextView) v.findViewById(R.id.school_book_record_class_name_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) v.findViewById(R.id.borrowed_book_list_ll);

        mTabRg = (RadioGroup) v.findViewById(R.id.book_record_tab_rg);
        mRb1 = (RadioButton) v.findViewById(R.id.book_record_rb1);
        mRb2 = (RadioButton) v.findViewById(R.id.book_record_rb2);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_book_record));

        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText(R.string.check_record);
        mHeaderRightBtn.setOnClickListener(this);

        User user = mBaseActivity.getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        mPickClassLl.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; loading feedback comes from the progress
                // dialog that refreshList opens.
                refreshList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mFromPush = mBaseActivity.getIntent().getBooleanExtra(EXTRA_NAME_FROM_PUSH, false);

        mSchoolCourseId = mBaseActivity.getIntent().getLongExtra(EXTRA_NAME_SCHOOL_COURSE_ID, 0);

        if (user.enableBookParentBorrow == 1) {
            mEnableBookBorrow = true;

            // The tab is checked before the change listener is attached below, so this does not
            // start a load. The single initial load happens once a class is chosen.
            if (mFromPush) {
                mRb2.setChecked(true);
                //MUST remove this extra after use it.
                mBaseActivity.getIntent().removeExtra(EXTRA_NAME_FROM_PUSH);
                // After removal, a later read of this intent gets the defaults false and 0, so the
                // push's tab and class are not applied again.
                mBaseActivity.getIntent().removeExtra(EXTRA_NAME_SCHOOL_COURSE_ID);

            }else {
                mRb1.setChecked(true);
            }
            mTabRg.setVisibility(View.VISIBLE);
            mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    refreshList();
                }
            });

        } else {
            // With borrowing off, the tab group is hidden and has no listener, so refreshList
            // always loads borrow records.
            mEnableBookBorrow = false;
            mTabRg.setVisibility(View.GONE);
            mTabRg.setOnCheckedChangeListener(null);
        }

        //check MsgTargets
        ArrayList<MsgTarget> targets = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mSchoolId, 1);
        // Cached targets of type 1 for this school are used first; the network is queried only
        // when the cache is empty.
        if (targets.size() > 0) {
            // After a push, mMsgTarget may stay null when no target matches the course id. The
            // label is then blank and refreshList returns without loading.
            if (mFromPush) {
                selectMsgTargetByPush(targets);
            } else {
                mMsgTarget = targets.get(0);
            }
            mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
            refreshList();
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> targets) {
                            if (targets.size() > 0) {
                                // Storing the fetched list lets the next visit take the cache path
                                // above.
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mSchoolId, 1, targets);
                                // A class is chosen only if none is set yet, so a class picked
                                // from the secondary menu while this request was running is not
                                // overwritten.
                                if (mMsgTarget == null) {
                                    if (mFromPush) {
                                        selectMsgTargetByPush(targets);
                                    } else {
                                        mMsgTarget = targets.get(0);
                                    }

                                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }


    }

    /**
     * Scans in order and takes the first target whose targetId equals mSchoolCourseId; for
     * example, with targets of ids 5 and 7 and a course id of 7, the second one is chosen. If
     * nothing matches, mMsgTarget keeps its earlier value.
     */
    private void selectMsgTargetByPush(List<MsgTarget> targets) {
        if (targets == null) {
            return;
        }

        for (int i = 0; i < targets.size(); i++) {
            MsgTarget t = targets.get(i);
            if (mSchoolCourseId == t.targetId) {
                mMsgTarget = t;
                break;
            }
        }
    }

    /**
     * Once a class is selected, shows the progress dialog and loads whichever list matches the
     * checked tab. When borrowing is disabled, the borrow records are always loaded.
     */
    private void refreshList() {
        if (mMsgTarget == null) {
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);

        //可以借书
        if (mEnableBookBorrow) {
            switch (mTabRg.getCheckedRadioButtonId()) {
                case R.id.book_record_rb1:
                    getBookRecordList();
                    break;

                case R.id.book_record_rb2:
                    getBookReservedList();
                    break;
            }

        } else {
            //不能借书
            getBookRecordList();
        }


    }


    /**
     * Requests the borrow records of the selected class for today's date, formatted by sdf, and
     * replaces the rows in mList with one row per student.
     */
    private void getBookRecordList() {

        ApiHelper.getApiService().getBookBorrowedRecords(mUserId, mSchoolId, mMsgTarget.targetId, sdf.format(new Date()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BookBorrowRecord>>(getContext(), true) {
                    @Override
                    public void onNext(List<BookBorrowRecord> borrowRecords) {
                        // A null result returns before removeAllViews, so the rows already on
                        // screen stay.
                        if (borrowRecords == null) {
                            return;
                        }
                        // An empty result shows a toast and still clears mList, so rows from a
                        // previous class disappear.
                        if (borrowRecords.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }

                        mList.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(mBaseActivity);
                        View itemView;
                        TextView studentNameTv, dateTv, countTv;
                        if (borrowRecords.size() > 0) {
                            // record is final so that each row's click listener opens the details
                            // of its own student.
                            for (final BookBorrowRecord record : borrowRecords) {
                                itemView = inflater.inflate(R.layout.list_item_school_book_borrowed_record, mList, false);
                                studentNameTv = (TextView) itemView.findViewById(R.id.borrowed_student_name_tv);
                                dateTv = (TextView) itemView.findViewById(R.id.borrowed_date_tv);
                                countTv = (TextView) itemView.findViewById(R.id.borrowed_book_count_tv);

                                studentNameTv.setText(record.studentName);
                                dateTv.setText(getString(R.string.book_borrow_date_format, record.borrow_date));
                                countTv.setText(getString(R.string.book_borrow_count_format, record.borrowCount));

                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mBaseActivity, BookRecordActivity.class);
                                        // Only the student id is passed; the activity gets it
                                        // under this literal key.
                                        intent.putExtra("EXTRA_NAME_STUDENT_ID", record.studentId);
                                        startActivity(intent);
                                    }
                                });

                                mList.addView(itemView);
                            }
                        }
                    }
                });
    }

    /**
     * Requests reservations for the selected class; schoolId comes before userId here, the reverse
     * of getBookBorrowedRecords.
     */
    private void getBookReservedList() {
        ApiHelper.getApiService().getReserveStudentList(mSchoolId, mUserId, mMsgTarget.targetId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ReserveStud>>(getContext(), true) {
                    @Override
                    public void onNext(final List<ReserveStud> studs) {
                        // As with borrow records, null leaves the current rows and an empty list
                        // clears them after a toast.
                        if (studs == null) {
                            return;
                        }
                        if (studs.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }

                        mList.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(mBaseActivity);
                        View itemView;
                        TextView studentNameTv, dateTv, countTv;
                        if (studs.size() > 0) {
                            for (final ReserveStud stud : studs) {
                                itemView = inflater.inflate(R.layout.list_item_reserve_book, mList, false);
                                studentNameTv = (TextView) itemView.findViewById(R.id.list_item_reserve_student_name_tv);
                                dateTv = (TextView) itemView.findViewById(R.id.list_item_reserve_date_tv);
                                countTv = (TextView) itemView.findViewById(R.id.list_item_reserve_book_count_tv);

                                studentNameTv.setText(stud.studentName);
                                // The reservation date is shown through sdf, while the click below
                                // passes the raw reserve_date value.
                                dateTv.setText(getString(R.string.reserve_date_format, sdf.format(stud.reserve_date)));
                                countTv.setText(getString(R.string.reserve_book_count_format, stud.reserveCount));

                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mBaseActivity, BookReservedActivity.class);
                                        intent.putExtra("EXTRA_NAME_STUDENT_ID", stud.studentId);
                                        intent.putExtra("EXTRA_NAME_STUDENT_NAME", stud.studentName);
                                        // The student name and unformatted reserve date go with
                                        // the id, so the next screen can show them without another
                                        // lookup.
                                        intent.putExtra("EXTRA_NAME_RESERVE_DATE", stud.reserve_date);
                                        startActivity(intent);
                                    }
                                });

                                mList.addView(itemView);
                            }
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mMsgTarget = msgTarget;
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
            case R.id.school_book_record_pick_class_ll:
                //显示二级菜单
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId, 1);
                break;

            case R.id.header_right_btn:
                // The header button opens SchoolBookRecordActivity with no extras.
                Intent intent = new Intent(mBaseActivity, SchoolBookRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
