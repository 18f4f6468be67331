/*
 * Runs a parent's picture-book borrowing screen with three tabs: browsing and borrowing books for
 * a child, listing books not yet returned, and paging through the borrow history.
 * onActivityCreated sets up the adapters and listeners, then picks the starting tab from the
 * user's parent-borrow flag. On the borrow tab, the student list loads first, and its completion
 * triggers the first book load. getBookList and refreshList fetch pages through ApiHelper on an io
 * thread, deliver results on the main thread, and advance start-index fields that act as paging
 * cursors. The header button submits the books marked in BookListAdapter after checking them
 * against the borrow quota.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BookListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.BookRecordListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.Book;
import com.nordemex.mobile.isai.appbabyschool.vo.BookCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BookRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.BorrowBook;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 绘本阅读记录
public class BookRecordFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;

    /**
     * Container of the borrow tab; it is visible only while the first radio button is checked.
     */
    private LinearLayout mBorrowView;
    private LinearLayout mPickStudLl;
    private Spinner mStudSp;
    private EditText mSearchBookEt;
    private Spinner mBookCategorySp;
    private TextView mAvailableCountTv;
    private TextView mBorrowedCountTv;
    private XListView mBookListView;
    private BookListAdapter mBookListAdapter;
    /**
     * Start index sent with the next book page request; reset to zero for a first page and
     * increased by the size of each page received.
     */
    private int mBookListStartIndex;

    /**
     * Container shared by the not-returned tab and the history tab; the two tabs differ only in
     * the title and in the adapter set on mList.
     */
    private LinearLayout mRecordView;
    private TextView mListTitleTv;
    private XListView mList;
    /**
     * Each record tab keeps its own adapter, so switching tabs swaps adapters on mList instead of
     * mixing both lists in one.
     */
    private BookRecordListAdapter mNotReturnListAdapter;
    private BookRecordListAdapter mBookRecordListAdapter;
    /**
     * Paging cursor for the history tab only; the not-returned list is fetched whole.
     */
    private int mBookRecordStartIndex;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Shared by both pull-to-refresh lists, so a refresh on either tab resets the "minutes ago"
     * text on both.
     */
    private long mLastRefreshTime; // 最后刷新时间，用于istview刷新

    private RadioButton mRb1;
    private RadioButton mRb2;
    private RadioButton mRb3;

    /**
     * True from onCreate until the first onResume; while true, checking the first tab does not
     * load books, because getStudentList loads them once the student spinner is filled.
     */
    private boolean mInit;
    /**
     * Ensures the category spinner is built only once, from the first response that carries
     * categories.
     */
    private boolean mInitCategory;
    private List<BookCategory> mBookCategoryList;
    private int mCategoryId; // 选中图书类型id
    /**
     * Latest book response; onClick reads its counts for the quota check, so a page must have
     * loaded before borrowing.
     */
    private BorrowBook mBorrowBook;
    private RadioGroup mTabRg;

    public static BookRecordFragment newInstance() {
        BookRecordFragment bookRecordFragment = new BookRecordFragment();
        return bookRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set here, before the view exists, so the setup in onActivityCreated
        // always sees them as true.
        mInit = true;
        mInitCategory = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_book_record, container, false);
        mHeaderRightBtn = (Button) rootView.findViewById(R.id.header_right_btn);

        mBorrowView = (LinearLayout) rootView.findViewById(R.id.borrow_book_ll);
        mPickStudLl = (LinearLayout) rootView.findViewById(R.id.book_student_ll);
        mStudSp = (Spinner) rootView.findViewById(R.id.student_sp);
        mSearchBookEt = (EditText) rootView.findViewById(R.id.search_book_et);
        mBookCategorySp = (Spinner) rootView.findViewById(R.id.book_category_sp);
        mAvailableCountTv = (TextView) rootView.findViewById(R.id.available_book_count_tv);
        mBorrowedCountTv = (TextView) rootView.findViewById(R.id.borrowed_book_count_tv);
        mBookListView = (XListView) rootView.findViewById(R.id.book_list);

        mRecordView = (LinearLayout) rootView.findViewById(R.id.book_record_ll);
        mListTitleTv = (TextView) rootView.findViewById(R.id.book_record_list_title);
        mList = (XListView) rootView.findViewById(R.id.book_record_list);

        mTabRg = (RadioGroup) rootView.findViewById(R.id.book_record_tab_rg);
        mRb1 = (RadioButton) rootView.findViewById(R.id.book_record_rb1);
        mRb2 = (RadioButton) rootView.findViewById(R.id.book_record_rb2);
        mRb3 = (RadioButton) rootView.findViewById(R.id.book_record_rb3);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.title_fragment_book_record));
        // Hidden until the first tab is checked; rb1CheckedInit shows it and the other tabs hide
        // it again.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mHeaderRightBtn.setText(R.string.borrow);
        // User id, school id and token are copied once and reused in every request on this screen.
        User user = mBaseActivity.getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // Tapping a book opens a detail dialog filled from that Book; the borrow selection itself
        // is handled inside the adapter.
        mBookListAdapter = new BookListAdapter(mBaseActivity, new OnListItemClickListener<Book>() {
            @Override
            public void onItemClick(Book book) {
                Tool.hideKeyboard(mBaseActivity);
                final View bookDetailDlg = View.inflate(mBaseActivity, R.layout.dialog_book_detail, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity, R.style.CommonDialogStyle);
                builder.setView(bookDetailDlg);
                TextView bookNameTv = (TextView) bookDetailDlg.findViewById(R.id.book_name_tv);
                TextView bookAuthorNameTv = (TextView) bookDetailDlg.findViewById(R.id.book_author_name_tv);
                TextView bookPublisherTv = (TextView) bookDetailDlg.findViewById(R.id.book_publisher_tv);
                TextView bookIntroductionTv = (TextView) bookDetailDlg.findViewById(R.id.book_introduction_tv);
                ImageView closeBtn = (ImageView) bookDetailDlg.findViewById(R.id.close_dialog_btn);
                bookNameTv.setText(TextUtils.concat(getString(R.string.dialog_book_detail_book_name), book.book_nm));
                bookAuthorNameTv.setText(TextUtils.concat(getString(R.string.dialog_book_detail_book_author), book.author));
                bookPublisherTv.setText(TextUtils.concat(getString(R.string.dialog_book_detail_book_publisher), book.publisher));
                // The introduction starts on its own line under its label, unlike the single-line
                // fields above.
                bookIntroductionTv.setText(TextUtils.concat(getString(R.string.dialog_book_detail_book_intro), "\n", book.remark));
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close icon dismisses through BaseActivity.dismissDialog; no
                        // reference to the dialog is kept here.
                        BaseActivity.dismissDialog();
                    }
                });
                mBaseActivity.showAlertDialog(builder);
            }
        });

        mNotReturnListAdapter = new BookRecordListAdapter(mBaseActivity, true);
        mBookRecordListAdapter = new BookRecordListAdapter(mBaseActivity, false);

        // The history list starts without pull-to-load; refreshList enables it only after a full
        // page arrives.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch down, before a pull can begin, the header text is set. If the last
                // refresh was at least a minute ago, it shows whole minutes, for example 150000 ms
                // gives 2. If there was no refresh yet, or less than a minute has passed, it shows
                // "just now".
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 60000) {
                        long minutesInterval = (currentTime - mLastRefreshTime) / 60000;
                        mList.setRefreshTime(
                                getString(R.string.xlistview_header_before_minutes_ago_format,
                                        minutesInterval));
                    } else {
                        mList.setRefreshTime(
                                getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the gesture to the list, so scrolling and pulling still
                // work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The timestamp is taken when the request starts, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // setChecked calls from code also reach this listener, so the initial tab choice below
        // runs the matching init method.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.book_record_rb1:
                        rb1CheckedInit();
                        // Skipped during setup so the first book load happens only after the
                        // student spinner is filled.
                        if (!mInit) getBookList(true, mCategoryId);
                        break;
                    case R.id.book_record_rb2: // 未归还图书
                        rb2CheckedInit();
                        // Switching to a record tab always reloads its first page.
                        refreshList(true);
                        break;
                    case R.id.book_record_rb3: // 借阅记录
                        rb3CheckedInit();
                        refreshList(true);
                        break;
                }
            }
        });

        // When the flag is 1, the borrow tab opens first and its listeners are installed.
        // Otherwise the screen starts on the not-returned tab, and the book list and student
        // spinner are never set up.
        if (user.enableBookParentBorrow == 1) { // 是否允许家长借阅
            // Fires the tab listener with mInit still true, so only the views switch here;
            // getStudentList below starts the load.
            mRb1.setChecked(true);
            mBookListView.setPullLoadEnable(false);
            mBookListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        long currentTime = System.currentTimeMillis();
                        if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 60000) {
                            long minutesInterval = (currentTime - mLastRefreshTime) / 60000;
                            mBookListView.setRefreshTime(
                                    getString(R.string.xlistview_header_before_minutes_ago_format,
                                            minutesInterval));
                        } else {
                            mBookListView.setRefreshTime(
                                    getString(R.string.xlistview_header_just_now));
                        }
                    }
                    return false;
                }
            });
            mBookListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads page one for the category currently selected.
                    getBookList(true, mCategoryId);
                    mLastRefreshTime = System.currentTimeMillis();
                }

                @Override
                public void onLoadMore() {
                    // Loading more continues from mBookListStartIndex with the same search text
                    // and student.
                    getBookList(false, mCategoryId);
                }
            });

            mBookListView.setAdapter(mBookListAdapter);
            mSearchBookEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) { // 根据条件搜索
                    // Every edit reloads page one, so each keystroke sends a request.
                    getBookList(true, mCategoryId);
                }
            });
            getStudentList();
        } else {
            mRb2.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, switching back to the first tab reloads the book list right away.
        mInit = false;
    }

    private void getStudentList() { // 获取学生列表
        // Requests the message targets for this user and school and shows them as the student
        // choices; the book list depends on which one is selected.
        ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 8, "", mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<MsgTarget>>(mBaseActivity, true) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // onCompleted follows onNext, so the spinner is already filled when this first
                // book load runs. If the request errors, onCompleted is not called and no books
                // load.
                getBookList(true, mCategoryId);
            }

            @Override
            public void onNext(List<MsgTarget> msgTargets) {
                if (msgTargets == null) return;
                // ArrayAdapter shows each MsgTarget through its toString.
                ArrayAdapter<MsgTarget> studentArrayAdapter = new ArrayAdapter<MsgTarget>(getContext(), R.layout.common_spinner_item, R.id.common_spinner_text, msgTargets);
                studentArrayAdapter.setDropDownViewResource(R.layout.common_spinner_item);
                mStudSp.setAdapter(studentArrayAdapter);
                mStudSp.setSelection(0, false);
                mStudSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // 选择学生
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Changing the student reloads page one, because counts and availability
                        // are fetched per student.
                        getBookList(true, mCategoryId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // With one student or none, the picker is hidden; the spinner still holds the
                // selection that requests use.
                mPickStudLl.setVisibility(msgTargets.size() <= 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void getBookList(final boolean isFirstPage, final int categoryId) { // 获取图书列表
        // The keyboard is hidden before each load, except while the search box has focus, because
        // it triggers loads while the user is typing.
        if (!mSearchBookEt.hasFocus()) Tool.hideKeyboard(mBaseActivity);
        // Nothing is loaded until a student is selected in the spinner.
        if (mStudSp.getSelectedItem() == null) {
            mBookListView.stopRefresh();
            mBookListView.stopLoadMore();
            return;
        }
        // Page size comes from the activity and also decides below whether more pages may exist.
        final int count = mBaseActivity.getListPageCount();
        if (isFirstPage) {
            mBookListStartIndex = 0;
            // The progress dialog is shown only for first pages; loading more relies on the list
            // footer instead.
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Search text is trimmed; an empty string is sent as the condition when the box is blank.
        String condition = mSearchBookEt.getText().toString().trim();
        // Needs a student selected. It is only reached after getStudentList has filled the
        // spinner. An empty spinner returns early at the top of this method.
        MsgTarget student = (MsgTarget) mStudSp.getSelectedItem();
        long studentId = student.targetId;
        ApiHelper.getApiService().getBookList(mUserId, mSchoolId, studentId, categoryId, condition, mBookListStartIndex, count, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BorrowBook>(getContext(), true) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Stops both indicators, since the same subscriber serves refresh and load-more
                // requests.
                mBookListView.stopRefresh();
                mBookListView.stopLoadMore();
            }

            @Override
            public void onNext(BorrowBook borrowBook) {
                if (borrowBook == null) return;
                mBorrowBook = borrowBook;
                mBookCategoryList = borrowBook.bookCategoryList;
                mAvailableCountTv.setText(getString(R.string.available_count_format, mBorrowBook.maxBorrowCount));
                // The borrowed figure shown is borrowed plus reserved, the same sum onClick checks
                // against maxBorrowCount.
                mBorrowedCountTv.setText(getString(R.string.book_borrowed_count_format, mBorrowBook.borrowedCount + mBorrowBook.reserveCount));
                if (mInitCategory && mBookCategoryList != null && mBookCategoryList.size() > 0) {
                    mInitCategory = false;
                    // An "all" entry with id 0 is inserted at the head of the server's category
                    // list, the same list object held by mBorrowBook.
                    mBookCategoryList.add(0, new BookCategory(0, getString(R.string.all)));
                    ArrayAdapter<BookCategory> gradeArrayAdapter = new ArrayAdapter<BookCategory>(getContext(), R.layout.common_spinner_item, R.id.common_spinner_text, mBookCategoryList);
                    gradeArrayAdapter.setDropDownViewResource(R.layout.common_spinner_item);
                    mBookCategorySp.setAdapter(gradeArrayAdapter);
                    mBookCategorySp.setSelection(0, false);
                    mBookCategorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // A new category restarts paging from the first item.
                            mBookListStartIndex = 0;
                            BookCategory bookCategory = (BookCategory) parent.getSelectedItem();
                            mCategoryId = bookCategory.bookCategory_id;
                            getBookList(isFirstPage, bookCategory.bookCategory_id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                if (isFirstPage) {
                    // A first page replaces the adapter contents; later pages are appended.
                    mBookListAdapter.setData(borrowBook.schoolBookList);
                } else {
                    mBookListAdapter.addData(borrowBook.schoolBookList);
                }
                int length = borrowBook.schoolBookList.size();
                // An empty page scrolls back to the header view.
                if (length == 0) mBookListView.setSelectionAfterHeaderView(); // 显示headerview
                mBookListStartIndex += length;
                // With a page size of 10, a full page of 10 keeps pull-to-load enabled, while a
                // page of 7 means no more items and disables it.
                if (length < count) {
                    mBookListView.setPullLoadEnable(false);
                } else {
                    mBookListView.setPullLoadEnable(true);
                }
            }
        });
    }

    /**
     * Borrow tab: shows the borrow button and book list and hides the record list.
     */
    private void rb1CheckedInit() {
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mBorrowView.setVisibility(View.VISIBLE);
        mRecordView.setVisibility(View.GONE);
    }

    private void rb2CheckedInit() {
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mBorrowView.setVisibility(View.GONE);
        mRecordView.setVisibility(View.VISIBLE);
        // The count placeholder stays blank until refreshList fills it with the number of records
        // received.
        mListTitleTv.setText(getString(R.string.book_not_return_count_format, ""));
        mList.setAdapter(mNotReturnListAdapter);
    }

    private void rb3CheckedInit() {
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mBorrowView.setVisibility(View.GONE);
        mRecordView.setVisibility(View.VISIBLE);
        mListTitleTv.setText(getString(R.string.book_borrow_record));
        // The history tab keeps its own adapter, so its loaded rows survive while the user
        // switches between tabs.
        mList.setAdapter(mBookRecordListAdapter);
    }

    /**
     * Loads according to the tab currently checked; with the first tab checked, nothing is
     * requested.
     */
    private void refreshList(final boolean isFirstPage) { // 刷新RB2和RB3的列表内容
        final int count = mBaseActivity.getListPageCount();
        if (isFirstPage) mBaseActivity.showProgressDialog(R.string.loading);
        switch (mTabRg.getCheckedRadioButtonId()) {
            case R.id.book_record_rb2: // 未归还图书
                // The not-returned query passes zero for both start and count and is not paged;
                // each response replaces the whole list.
                ApiHelper.getApiService().getChildBookRecord(mUserId, mSchoolId, 1, 0, 0, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<BookRecord>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<BookRecord> bookRecords) {
                        if (bookRecords == null) return;
                        mNotReturnListAdapter.setData(bookRecords);
                        // The title is filled with the record count, for example "3" when three
                        // books are still out.
                        mListTitleTv.setText(getString(R.string.book_not_return_count_format, String.valueOf(bookRecords.size())));
                        if (bookRecords.size() == 0) {
                            // An empty result is reported with a toast, and the title then shows
                            // zero.
                            Tool.toastMsg(mBaseActivity, R.string.book_no_not_return_found);
                        }
                    }
                });
                break;
            case R.id.book_record_rb3: // 借阅记录
                // Only a first page resets the history cursor; other calls continue from the
                // stored offset.
                if (isFirstPage) mBookRecordStartIndex = 0;
                ApiHelper.getApiService().getChildBookRecord(mUserId, mSchoolId, 2, mBookRecordStartIndex, count, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<BookRecord>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<BookRecord> bookRecords) {
                        if (bookRecords == null) return;
                        // The empty notice is shown only for the first page, so a short last page
                        // while paging gives no toast.
                        if (isFirstPage && bookRecords.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.book_no_borrow_record);
                        }
                        if (isFirstPage) {
                            mBookRecordListAdapter.setData(bookRecords);
                        } else {
                            mBookRecordListAdapter.addData(bookRecords);
                        }

                        int length = bookRecords.size();
                        if (length == 0) mList.setSelectionAfterHeaderView(); // 显示headerview
                        mBookRecordStartIndex += length;
                        // As with the book list, a page shorter than the page size disables
                        // pull-to-load.
                        if (length < count) {
                            mList.setPullLoadEnable(false);
                        } else {
                            mList.setPullLoadEnable(true);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shared by both record-tab subscribers to end the pull animations once a request completes.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The header button acts only on the borrow tab; it is hidden on the others.
        if (id == R.id.header_right_btn) { // 借书
            switch (mTabRg.getCheckedRadioButtonId()) {
                case R.id.book_record_rb1: // 借书
                    // Names of the books marked for borrowing in the adapter; an empty list stops
                    // with a toast.
                    final List<String> bookNameList = mBookListAdapter.getBorrowBookNameList();
                    if (bookNameList.size() == 0) {
                        Tool.toastMsg(mBaseActivity, R.string.choose_at_least_one);
                        return;
                    }
                    // Quota check. For example, with max 5, borrowed 2 and reserved 1, at most 2
                    // more may be chosen. Choosing 3 gives 6, which is above 5, so the request is
                    // refused.
                    if (bookNameList.size() + mBorrowBook.borrowedCount + mBorrowBook.reserveCount > mBorrowBook.maxBorrowCount) {
                        Tool.toastMsg(mBaseActivity, R.string.more_than_available_borrowed_count);
                        return;
                    }
                    // Submission waits for confirmation; the negative button has no listener and
                    // only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity).setMessage(getString(R.string.dialog_sure_to_submit)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BodyParam.BorrowBooksRequest borrowBooksRequest = new BodyParam.BorrowBooksRequest();
                            borrowBooksRequest.userId = mUserId;
                            borrowBooksRequest.schoolId = mSchoolId;
                            // The student is read when the user confirms, so it matches the
                            // spinner at that moment rather than when the books were chosen.
                            MsgTarget student = (MsgTarget) mStudSp.getSelectedItem();
                            long studentId = student.targetId;
                            borrowBooksRequest.studentId = studentId;
                            borrowBooksRequest.bookList = bookNameList;
                            borrowBooksRequest.apiToken = mApiToken;
                            mBaseActivity.showProgressDialog(R.string.loading);
                            ApiHelper.getApiService().borrowBooks(borrowBooksRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                @Override
                                public void onNext(RequestResult<String> result) {
                                    if (result == null) return;
                                    // Success and a positive failure code both reload page one and
                                    // show the server's message. Other failures leave the list as
                                    // it is here.
                                    if (result.success) {
                                        getBookList(true, mCategoryId);
                                        Tool.toastMsg(mBaseActivity, result.message);
                                    } else if (result.code > 0) {
                                        getBookList(true, mCategoryId);
                                        Tool.toastMsg(mBaseActivity, result.message);
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(R.string.no, null);
                    mBaseActivity.showAlertDialog(builder);
                    break;
            }
        }
    }
}
