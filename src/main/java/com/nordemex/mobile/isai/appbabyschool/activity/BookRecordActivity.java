/*
 * Shows one student's borrowed books with their due dates. onCreate binds the views, copies the
 * user id, school id and API token from getUser_2, wires pull-to-refresh, and then hands the
 * launch intent to onNewIntent. onNewIntent stores the student id and calls refreshList.
 * refreshList fetches a StudentBook off the main thread and rebuilds the row container with one
 * inflated row per book.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.StudentBook;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图书借阅记录
 */
public class BookRecordActivity extends BaseActivity {

    /**
     * Intent extra key for the student id; onNewIntent reads it as a long and falls back to 0 when
     * it is absent.
     */
    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";

    private TextView mStudNameTv;
    private LinearLayout mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private long mStudentId;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * Formats each due date as year/month/day in the device locale; it is only used inside onNext,
     * which runs on the main thread.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_record);

        initView();

        setHeaderTitle(getString(R.string.title_activity_book_borrowed_record));
        hiddenHeaderRightBtn();

        User user = getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        // The spinner is cleared as soon as the request is started, not when it finishes, so the
        // progress dialog is what shows the load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Routing the launch intent through onNewIntent puts the first load and any later
        // re-delivery on one path. It has to run after the user fields are set, because
        // refreshList sends them.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra gives 0, and that 0 is still sent to the server as the student id.
        mStudentId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);

        refreshList();
    }

    private void refreshList() {
        showProgressDialog(R.string.loading);
        // The request is subscribed on the io scheduler and observed on the main thread, so onNext
        // can touch views directly.
        ApiHelper.getApiService().getBookBorrow(mUserId, mStudentId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<StudentBook>(getApplicationContext(), true) {
                    @Override
                    public void onNext(StudentBook studentBook) {
                        // A null body only shows a toast; rows from an earlier load stay on
                        // screen.
                        if (studentBook == null) {
                            Tool.toastMsg(BookRecordActivity.this, R.string.no_data);
                        } else {
                            // Only a positive studentId counts as a real record; otherwise the
                            // screen is left unchanged and no toast is shown.
                            if (studentBook.studentId > 0) {
                                mStudNameTv.setText(studentBook.studentName);

                                List<StudentBook.Book> bookRecords = studentBook.bookRecords;
                                // Clearing before re-adding stops a refresh from duplicating rows,
                                // and it leaves the list empty when bookRecords is null or empty.
                                mList.removeAllViews();
                                LayoutInflater inflater = LayoutInflater.from(BookRecordActivity.this);
                                if (bookRecords != null && bookRecords.size() > 0) {
                                    for (StudentBook.Book book : bookRecords) {
                                        // Passing the parent with attachToRoot false gives the row
                                        // the container's layout params; the row is added
                                        // explicitly below.
                                        View bookRecordItemView = inflater.inflate(
                                                R.layout.list_item_student_borrow_book_record,
                                                mList, false);
                                        TextView bookNameTv = (TextView) bookRecordItemView.findViewById(R.id.book_name_tv);
                                        TextView deadLineTv = (TextView) bookRecordItemView.findViewById(R.id.dead_line_tv);

                                        bookNameTv.setText(book.bookName);
                                        deadLineTv.setText(sdf.format(book.dueDate));

                                        mList.addView(bookRecordItemView);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();

        mStudNameTv = (TextView) findViewById(R.id.student_name_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) findViewById(R.id.book_record_list_ll);
    }
}
