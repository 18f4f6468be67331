/*
 * Pages through the shared list of contact-book records and draws the fixed note fields of the
 * selected one. In edit mode it also sends the user's text for the current review round. onCreate
 * binds the views and hands the launch intent to onNewIntent, which sets the edit mode and either
 * fetches one record by id or renders the list. refreshUI clamps the index and rebuilds the rows.
 * submit asks for confirmation, and after a positive result code it copies the text into the same
 * record before re-rendering. The notes live in the record's data object, while the review times
 * sit on the record itself.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 聯絡簿內容: one contact-book record of mContactBookList, with prev/next through the list. When
 * the caller names a submit button, a teacher comments on the record or a parent signs it
 * (putContactBookReview); without one the record is only shown.
 */
public class ContactBookEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the caller before startActivity (or loaded here from a push). The shown record is
     * updated in place after a submit, so the caller's list shows the change on return.
     */
    public static List<SchoolRecordContactBook> mContactBookList;

    /**
     * The date pattern is followed by the locale's short weekday name in parentheses.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());

    /**
     * Index into mContactBookList; refreshUI clamps it, so prev/next and a stale extra can move it
     * out of range safely.
     */
    private int mSelectedIndex;
    private int mSubmitBtnName;
    /**
     * Chooses between the parent-note and teacher-reply fields for the hint, the prefill, the
     * round check and the submitted body.
     */
    private boolean mIsParentReview;
    /**
     * Stays null until a non-empty list has been shown; the submit click checks it.
     */
    private SchoolRecordContactBook mContactBook;

    private TextView mNameTv;
    private TextView mDateTv;
    private LinearLayout mContentLl;
    private View mInputLl;
    private EditText mInputEt;
    private CheckBox mTelCb;
    private ImageView mPrevBtn;
    private ImageView mNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book_edit);
        initView();

        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        // initView has already run, so onNewIntent can set up the views for the launch intent
        // exactly as it does for a later one.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mNameTv = (TextView) findViewById(R.id.contact_book_edit_name_tv);
        mDateTv = (TextView) findViewById(R.id.contact_book_edit_date_tv);
        mContentLl = (LinearLayout) findViewById(R.id.contact_book_edit_content_ll);
        mInputLl = findViewById(R.id.contact_book_edit_input_ll);
        mInputEt = (EditText) findViewById(R.id.contact_book_edit_input_et);
        mTelCb = (CheckBox) findViewById(R.id.contact_book_edit_tel_cb);
        mPrevBtn = (ImageView) findViewById(R.id.contact_book_edit_prev_btn);
        mNextBtn = (ImageView) findViewById(R.id.contact_book_edit_next_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSelectedIndex = intent.getIntExtra("EXTRA_NAME_SELECTED_INDEX", 0);
        // A string resource id for the header button; 0 means the record is only shown.
        mSubmitBtnName = intent.getIntExtra("EXTRA_NAME_SUBMIT_BTN_NAME", 0);
        mIsParentReview = intent.getBooleanExtra("EXTRA_NAME_IS_PARENT_REVIEW", false);

        // A non-zero string id shows the header button and the input area; 0 hides both and leaves
        // the record view-only.
        if (mSubmitBtnName != 0) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(mSubmitBtnName);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(this);
            mInputLl.setVisibility(View.VISIBLE);
            mInputEt.setHint(mIsParentReview ? R.string.contact_book_parent_note : R.string.contact_book_teacher_reply);
            // Only a teacher reply carries the phone-reply checkbox.
            mTelCb.setVisibility(mIsParentReview ? View.GONE : View.VISIBLE);
        } else {
            hiddenHeaderRightBtn();
            mInputLl.setVisibility(View.GONE);
        }

        // From a push only the record id comes in, so the record is loaded as a one-item list.
        long contactBookId = intent.getLongExtra(EXTRA_NAME_CONTACT_BOOK_ID, 0);
        // A record id greater than 0 means a push: one record is fetched and the caller's list is
        // not used.
        if (contactBookId > 0) {
            int schoolId = intent.getIntExtra(EXTRA_NAME_SCHOOL_ID, 0);
            if (schoolId > 0) {
                // When a school is named, the user's school is changed before the request; 0
                // leaves it unchanged.
                changeUserSchool(schoolId, 0);
            }
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getContactBook(contactBookId, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<SchoolRecordContactBook>(getApplicationContext(), true) {
                        @Override
                        public void onNext(SchoolRecordContactBook contactBook) {
                            // A null body leaves the screen unchanged.
                            if (contactBook == null) {
                                return;
                            }
                            // The list is replaced with one item, so after refreshUI the list has
                            // size 1 and both arrows are hidden.
                            mContactBookList = new ArrayList<>();
                            mContactBookList.add(contactBook);
                            mSelectedIndex = 0;
                            refreshUI();
                        }
                    });
        } else {
            refreshUI();
        }
    }

    private void refreshUI() {
        // A null or empty list hides the arrows and leaves the earlier rows and mContactBook
        // untouched.
        if (mContactBookList == null || mContactBookList.size() == 0) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
            return;
        }
        // Example: with 4 records and index 4, the index is clamped to 3; next hides and prev
        // shows.
        int last = mContactBookList.size() - 1;
        if (mSelectedIndex < 0) {
            mSelectedIndex = 0;
        } else if (mSelectedIndex > last) {
            mSelectedIndex = last;
        }
        mPrevBtn.setVisibility(mSelectedIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setVisibility(mSelectedIndex < last ? View.VISIBLE : View.INVISIBLE);

        mContactBook = mContactBookList.get(mSelectedIndex);
        // Every note comes from this data object, while the course, student name, date and class
        // note are read from the record.
        SchoolRecordContactBook.ContactBook data = mContactBook.getData();

        setHeaderTitle(mContactBook.courseName);
        mNameTv.setText(mContactBook.studentName);
        mDateTv.setText(mContactBook.issueTime == null ? "" : sdf.format(mContactBook.issueTime));

        // Clearing first keeps paging from appending a second set of rows.
        mContentLl.removeAllViews();
        // The second-round rows reuse the same labels as round 1, and addRow drops any empty
        // field, so the rows show only what has been written.
        addRow(R.string.contact_book_class_note, mContactBook.commonNote);
        addRow(R.string.contact_book_teacher_note, data.teacherNote);
        addRow(R.string.contact_book_dine, data.dineNote);
        addRow(R.string.contact_book_toilet, data.toiletNote);
        addRow(R.string.contact_book_sleep, data.sleepNote);
        addRow(R.string.contact_book_parent_note, data.parentNote);
        addRow(R.string.contact_book_teacher_reply, data.teacherReply);
        addRow(R.string.contact_book_parent_note, data.parentNote2);
        addRow(R.string.contact_book_teacher_reply, data.teacherReply2);
        // The two rounds keep the phone flag under differently named fields; either one set above
        // 0 adds a single yes row.
        if (data.teacherReplyTel > 0 || data.teacherTelReply2 > 0) {
            addRow(R.string.contact_book_teacher_reply_tel, getString(R.string.yes));
        }

        // The input starts from what this side already wrote in the current round.
        if (getReviewTimes() == 1) {
            // In round 1 a parent's box starts from parentNote and a teacher's from teacherReply;
            // round 2 uses the fields ending in 2.
            mInputEt.setText(mIsParentReview ? data.parentNote : data.teacherReply);
            mTelCb.setChecked(data.teacherReplyTel > 0);
        } else {
            mInputEt.setText(mIsParentReview ? data.parentNote2 : data.teacherReply2);
            mTelCb.setChecked(data.teacherTelReply2 > 0);
        }
    }

    /**
     * Label above value; an empty value adds nothing.
     */
    private void addRow(int labelResId, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView labelTv = new TextView(this);
        labelTv.setText(labelResId);
        labelTv.setTypeface(Typeface.DEFAULT_BOLD);
        labelTv.setPadding(0, Tool.transDP2PX(this, 8), 0, 0);
        // Rows always go into mContentLl, the only content container on this screen.
        mContentLl.addView(labelTv);
        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        mContentLl.addView(valueTv);
    }

    /**
     * Round 2 starts for the parent once the teacher has replied, and for the teacher once the
     * parent has written the second note.
     */
    private int getReviewTimes() {
        SchoolRecordContactBook.ContactBook data = mContactBook.getData();
        // Example: a teacher reviewing a record with parentNote2 empty is in round 1; once the
        // parent writes parentNote2, it becomes round 2.
        return TextUtils.isEmpty(mIsParentReview ? data.teacherReply : data.parentNote2) ? 1 : 2;
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.contact_book_edit_prev_btn:
                // The index may go below 0 here; refreshUI clamps it and hides the arrow at the
                // end.
                mSelectedIndex--;
                refreshUI();
                break;
            case R.id.contact_book_edit_next_btn:
                mSelectedIndex++;
                refreshUI();
                break;
            case R.id.header_right_btn:
                // Ignored while no record has been shown, such as during a push load.
                if (mContactBook != null) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // Held for the callback, so the record that was sent is updated even if the user pages
        // during the request.
        final SchoolRecordContactBook contactBook = mContactBook;
        final String text = mInputEt.getText().toString();
        final BodyParam.ContactBookReview param = new BodyParam.ContactBookReview();
        param.userId = getUser_2().userId;
        param.apiToken = getUser_2().apiToken.token;
        param.schoolRecordIdList = new ArrayList<>();
        param.schoolRecordIdList.add(contactBook.schoolRecordId);
        // The round is computed at this point and reused by updateContactBook, so the text lands
        // in the fields that were sent.
        param.reviewTimes = getReviewTimes();
        if (mIsParentReview) {
            param.isParentReview = 1;
            param.parentComment = text;
        } else {
            param.isTeacherReview = 1;
            param.teacherReply = text;
            // The phone flag goes only with a teacher reply: 1 when checked, otherwise 0.
            param.teacherReplyTel = mTelCb.isChecked() ? 1 : 0;
        }

        // No request is sent until the user picks yes.
        showAlertDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_reply_contact_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.processing);
                        ApiHelper.getApiService().putContactBookReview(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> rr) {
                                        Tool.toastMsg(ContactBookEditActivity.this, ResultCodeTable.getMsgResId(rr.code));
                                        // Only a positive result code updates the local record;
                                        // the toast is shown in every case.
                                        if (rr.code > 0) {
                                            updateContactBook(contactBook, param);
                                            refreshUI();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.no, null));
    }

    /**
     * Writes the submitted review into the shared record, so the calling list shows it too.
     */
    private void updateContactBook(SchoolRecordContactBook contactBook, BodyParam.ContactBookReview param) {
        // The text is written into the same data object that refreshUI reads, so the redraw and
        // the caller's list both show it.
        SchoolRecordContactBook.ContactBook data = contactBook.getData();
        Date now = new Date();
        if (param.isParentReview == 1) {
            if (param.reviewTimes == 1) {
                data.parentNote = param.parentComment;
                // Review times go on the record, the text on its data object, and all of them use
                // the device time taken above.
                contactBook.parentReviewTime = now;
            } else {
                data.parentNote2 = param.parentComment;
                contactBook.parentReviewTime2 = now;
            }
        } else {
            if (param.reviewTimes == 1) {
                data.teacherReply = param.teacherReply;
                // The teacher branch also stores that round's phone flag, which controls the yes
                // row and the checkbox.
                data.teacherReplyTel = param.teacherReplyTel;
                contactBook.teacherReviewTime = now;
            } else {
                data.teacherReply2 = param.teacherReply;
                data.teacherTelReply2 = param.teacherReplyTel;
                contactBook.teacherReviewTime2 = now;
            }
        }
    }
}
