/*
 * Shows one comm-book record at a time from the shared static list and pages through it with
 * prev/next. When a submit button resource is passed, it also sends a teacher reply or a parent
 * note for the current review round. onCreate binds the views and passes the launch intent to
 * onNewIntent, which sets the edit mode and then either fetches a single record by id or renders
 * the list. refreshUI clamps the index, rebuilds the fixed note rows and calls refreshStruct,
 * which draws the server-defined items from the cache or from a fetch. submit asks for
 * confirmation, and on a positive result code it writes the text into the same record object and
 * re-renders.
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
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 親師通內容: the comm-book counterpart of ContactBookEditActivity. The record's items follow its
 * server-defined structure (getCommBookStruct), which is loaded once per structure id.
 */
public class CommBookEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the caller before startActivity (or loaded here from a push). The shown record is
     * updated in place after a submit, so the caller's list shows the change on return.
     */
    public static List<SchoolRecordCommBook> mCommBookList;

    /**
     * (E) adds the locale's short weekday name in parentheses after the date shown under the
     * student's name.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
    /**
     * Structures keyed by commBookStruct id, kept for the life of this activity. Paging back to a
     * record whose structure has already arrived renders it at once, with no new request; a null
     * response is never stored.
     */
    private final HashMap<Long, CommBookStruct> mStructMap = new HashMap<>();

    /**
     * Index into mCommBookList. A stale extra or prev/next can push it out of range, and refreshUI
     * clamps it back before any use.
     */
    private int mSelectedIndex;
    private int mSubmitBtnName;
    /**
     * True when the user writes the parent note, false for the teacher reply and its phone-reply
     * checkbox. It also picks which field getReviewTimes checks.
     */
    private boolean mIsParentReview;
    /**
     * Null until refreshUI finds a non-empty list; the submit click checks it before sending.
     */
    private SchoolRecordCommBook mCommBook;

    private TextView mNameTv;
    private TextView mDateTv;
    private LinearLayout mContentLl;
    private LinearLayout mStructLl;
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

        // The launch intent takes the same path as a later re-delivered one, so extras and loading
        // behave the same. initView must run first because onNewIntent touches the views.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mNameTv = (TextView) findViewById(R.id.contact_book_edit_name_tv);
        mDateTv = (TextView) findViewById(R.id.contact_book_edit_date_tv);
        mContentLl = (LinearLayout) findViewById(R.id.contact_book_edit_content_ll);
        mStructLl = (LinearLayout) findViewById(R.id.contact_book_edit_struct_ll);
        mInputLl = findViewById(R.id.contact_book_edit_input_ll);
        mInputEt = (EditText) findViewById(R.id.contact_book_edit_input_et);
        mTelCb = (CheckBox) findViewById(R.id.contact_book_edit_tel_cb);
        mPrevBtn = (ImageView) findViewById(R.id.contact_book_edit_prev_btn);
        mNextBtn = (ImageView) findViewById(R.id.contact_book_edit_next_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra means the first record; refreshUI clamps any other out-of-range value.
        mSelectedIndex = intent.getIntExtra("EXTRA_NAME_SELECTED_INDEX", 0);
        // A string resource id for the header button; 0 means the record is only shown.
        mSubmitBtnName = intent.getIntExtra("EXTRA_NAME_SUBMIT_BTN_NAME", 0);
        mIsParentReview = intent.getBooleanExtra("EXTRA_NAME_IS_PARENT_REVIEW", false);
        // The history screen names itself here; its records are only shown.
        if ("CommBookLogActivity".equals(intent.getStringExtra("EXTRA_NAME_COMM_BOOK_FEATURE_USING"))) {
            mSubmitBtnName = 0;
        }

        // A non-zero resource id turns on edit mode: the header button and the input area appear.
        if (mSubmitBtnName != 0) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(mSubmitBtnName);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(this);
            mInputLl.setVisibility(View.VISIBLE);
            // The hint reuses the label of the field being written.
            mInputEt.setHint(mIsParentReview ? R.string.contact_book_parent_note : R.string.contact_book_teacher_reply);
            // The phone-reply checkbox belongs only to the teacher reply.
            mTelCb.setVisibility(mIsParentReview ? View.GONE : View.VISIBLE);
        } else {
            hiddenHeaderRightBtn();
            mInputLl.setVisibility(View.GONE);
        }

        // From a push only the record id comes in, so the record is loaded as a one-item list.
        long commBookId = intent.getLongExtra(EXTRA_NAME_CONTACT_BOOK_ID, 0);
        if (commBookId > 0) {
            int schoolId = intent.getIntExtra(EXTRA_NAME_SCHOOL_ID, 0);
            if (schoolId > 0) {
                // When the extra names a school, the user's school is changed before the request;
                // 0 or a missing extra keeps the current school.
                changeUserSchool(schoolId, 0);
            }
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getCommBook(commBookId, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<SchoolRecordCommBook>(getApplicationContext(), true) {
                        @Override
                        public void onNext(SchoolRecordCommBook commBook) {
                            // A null body leaves the screen and the list as they were.
                            if (commBook == null) {
                                return;
                            }
                            // A fresh one-item list replaces whatever the caller set, so with size
                            // 1 both prev and next end up hidden.
                            mCommBookList = new ArrayList<>();
                            mCommBookList.add(commBook);
                            mSelectedIndex = 0;
                            refreshUI();
                        }
                    });
        } else {
            // Without a record id, the list set by the caller is shown as is.
            refreshUI();
        }
    }

    private void refreshUI() {
        // With nothing to show, only the arrows are hidden; the earlier content and mCommBook stay
        // as they were.
        if (mCommBookList == null || mCommBookList.size() == 0) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
            return;
        }
        // Example: with 3 records and index 5, the index becomes 2, prev is visible and next is
        // hidden; with index -1 it becomes 0.
        int last = mCommBookList.size() - 1;
        if (mSelectedIndex < 0) {
            mSelectedIndex = 0;
        } else if (mSelectedIndex > last) {
            mSelectedIndex = last;
        }
        mPrevBtn.setVisibility(mSelectedIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setVisibility(mSelectedIndex < last ? View.VISIBLE : View.INVISIBLE);

        mCommBook = mCommBookList.get(mSelectedIndex);

        setHeaderTitle(mCommBook.courseName);
        mNameTv.setText(mCommBook.studentName);
        // A record with no issue time shows an empty date instead of throwing in format.
        mDateTv.setText(mCommBook.issueTime == null ? "" : sdf.format(mCommBook.issueTime));

        // Rows are cleared first so that paging or a submit does not stack a second copy under the
        // first.
        mContentLl.removeAllViews();
        // The second-round rows reuse the first-round labels. addRow skips empty values, so a
        // round nobody has written in adds no rows.
        addRow(mContentLl, getString(R.string.contact_book_class_note), mCommBook.classNote);
        addRow(mContentLl, getString(R.string.contact_book_teacher_note), mCommBook.teacherNote);
        addRow(mContentLl, getString(R.string.contact_book_parent_note), mCommBook.parentNote);
        addRow(mContentLl, getString(R.string.contact_book_teacher_reply), mCommBook.teacherReply);
        addRow(mContentLl, getString(R.string.contact_book_parent_note), mCommBook.parentNote2);
        addRow(mContentLl, getString(R.string.contact_book_teacher_reply), mCommBook.teacherReply2);
        // A single yes row appears when the teacher asked for a phone reply in either round.
        if (mCommBook.teacherTelReply > 0 || mCommBook.teacherTelReply2 > 0) {
            addRow(mContentLl, getString(R.string.contact_book_teacher_reply_tel), getString(R.string.yes));
        }

        // When the structure must be fetched, this area stays empty until the response arrives.
        mStructLl.removeAllViews();
        refreshStruct();

        // The input starts from what this side already wrote in the current round.
        if (getReviewTimes() == 1) {
            // In round 1 a parent sees parentNote and a teacher sees teacherReply; round 2 uses
            // the fields ending in 2.
            mInputEt.setText(mIsParentReview ? mCommBook.parentNote : mCommBook.teacherReply);
            mTelCb.setChecked(mCommBook.teacherTelReply > 0);
        } else {
            mInputEt.setText(mIsParentReview ? mCommBook.parentNote2 : mCommBook.teacherReply2);
            mTelCb.setChecked(mCommBook.teacherTelReply2 > 0);
        }
    }

    private void refreshStruct() {
        // Captured as final so the response handler can store under this id and compare it with
        // the record shown when the response arrives.
        final long structId = mCommBook.commBookStructId;
        // An id of 0 or less means the record has no structure, and only the fixed rows are shown.
        if (structId <= 0) {
            return;
        }
        CommBookStruct struct = mStructMap.get(structId);
        // A cache hit renders at once without a request.
        if (struct != null) {
            showStruct(struct);
            return;
        }
        ApiHelper.getApiService().getCommBookStruct(structId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommBookStruct>(getApplicationContext(), false) {
                    @Override
                    public void onNext(CommBookStruct commBookStruct) {
                        if (commBookStruct == null) {
                            return;
                        }
                        // The response is cached even when the user has paged away, so returning
                        // to a record with this structure needs no request.
                        mStructMap.put(structId, commBookStruct);
                        // The user may have paged on while the structure was loading.
                        if (mCommBook.commBookStructId == structId) {
                            showStruct(commBookStruct);
                        }
                    }
                });
    }

    /**
     * Class-wide items take their values from the record's common data, the student's items from
     * its own data; both maps are keyed by the item's commBookStruct_id.
     */
    private void showStruct(CommBookStruct struct) {
        // Cleared again because paging away and back before the first fetch finishes sends a
        // second request, and both responses pass the id check; without this the items would be
        // drawn twice.
        mStructLl.removeAllViews();
        addStructRows(struct.commonList, mCommBook.getCommonData());
        addStructRows(struct.childList, mCommBook.getData());
    }

    private void addStructRows(List<CommBookStruct> items, SchoolRecordCommBook.CommBookValue values) {
        // A null list adds no rows, so a structure may have only common items or only child items.
        if (items == null) {
            return;
        }
        // Sorts the structure's own list in place by CommBookStruct's natural order, so a cached
        // structure stays sorted on later renders.
        Collections.sort(items);
        for (CommBookStruct item : items) {
            // An item with no input type is a group heading; its children are drawn under it by
            // recursion with the same value map.
            if (item.inputType == CommBookStruct.INPUT_TYPE_NONE) {
                // A group: its name heads the items under it.
                TextView groupTv = new TextView(this);
                groupTv.setText(item.toString());
                groupTv.setTypeface(Typeface.DEFAULT_BOLD);
                groupTv.setTextSize(16);
                groupTv.setPadding(0, Tool.transDP2PX(this, 12), 0, 0);
                mStructLl.addView(groupTv);
                addStructRows(item.childList, values);
            } else {
                // The value map is keyed by the item id as text, which is why the id is converted
                // with String.valueOf.
                addRow(mStructLl, item.toString(), getStructValue(item, values.get(String.valueOf(item.commBookStruct_id))));
            }
        }
    }

    /**
     * A selection item keeps the ids of its chosen options, comma separated; they are shown by
     * name. Any other value is shown as stored.
     */
    private String getStructValue(CommBookStruct item, String value) {
        // An empty value, or an item without options, is returned unchanged; addRow then drops an
        // empty one.
        if (TextUtils.isEmpty(value) || item.childList == null) {
            return value;
        }
        StringBuilder names = new StringBuilder();
        // Example: value "12, 15" with options 12 named A and 15 named B gives "A, B". trim lets
        // ids with spaces after the commas still match.
        for (String id : value.split(",")) {
            // Names follow the order of the stored ids, and an id that matches no option is
            // dropped.
            for (CommBookStruct option : item.childList) {
                if (String.valueOf(option.commBookStruct_id).equals(id.trim())) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(option.toString());
                }
            }
        }
        // When no id matched at all, as with free text stored on an item that has options, the raw
        // value is shown.
        return names.length() > 0 ? names.toString() : value;
    }

    /**
     * Label above value; an empty value adds nothing.
     */
    private void addRow(LinearLayout parent, String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView labelTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTypeface(Typeface.DEFAULT_BOLD);
        // An 8dp top padding on each label separates one label/value pair from the one above it.
        labelTv.setPadding(0, Tool.transDP2PX(this, 8), 0, 0);
        parent.addView(labelTv);
        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        parent.addView(valueTv);
    }

    /**
     * Round 2 starts for the parent once the teacher has replied, and for the teacher once the
     * parent has written the second note.
     */
    private int getReviewTimes() {
        // Example: a parent when teacherReply is empty gets 1; a teacher when parentNote2 holds
        // text gets 2. submit and updateCommBook both depend on this choice of round.
        return TextUtils.isEmpty(mIsParentReview ? mCommBook.teacherReply : mCommBook.parentNote2) ? 1 : 2;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action, so it does not cover the page or the dialog.
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.contact_book_edit_prev_btn:
                // No bounds check is needed here because refreshUI clamps the index and hides an
                // arrow at either end.
                mSelectedIndex--;
                refreshUI();
                break;
            case R.id.contact_book_edit_next_btn:
                mSelectedIndex++;
                refreshUI();
                break;
            case R.id.header_right_btn:
                // mCommBook is null while a pushed record is still loading or the list is empty,
                // and submitting is ignored then.
                if (mCommBook != null) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // Captured now, so paging during the dialog or the request still updates the record that
        // was actually sent.
        final SchoolRecordCommBook commBook = mCommBook;
        final String text = mInputEt.getText().toString();
        final BodyParam.CommBookReview param = new BodyParam.CommBookReview();
        param.userId = getUser_2().userId;
        param.apiToken = getUser_2().apiToken.token;
        param.schoolRecordIdList = new ArrayList<>();
        param.schoolRecordIdList.add(commBook.schoolRecordId);
        // The round is fixed before the dialog opens; updateCommBook later uses the same value to
        // pick which fields get the text.
        param.reviewTimes = getReviewTimes();
        if (mIsParentReview) {
            param.isParentReview = 1;
            param.parentComment = text;
        } else {
            param.isTeacherReview = 1;
            param.teacherReply = text;
            param.teacherReplyTel = mTelCb.isChecked() ? 1 : 0;
        }

        // Nothing is sent until the user confirms; the negative button only closes the dialog.
        showAlertDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_reply_contact_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.processing);
                        ApiHelper.getApiService().putCommBookReview(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> rr) {
                                        // A toast for the result code is shown whether the request
                                        // succeeded or failed.
                                        Tool.toastMsg(CommBookEditActivity.this, ResultCodeTable.getMsgResId(rr.code));
                                        // Only a positive code counts as success; on failure the
                                        // local record keeps its old text.
                                        if (rr.code > 0) {
                                            updateCommBook(commBook, param);
                                            // This redraws the record currently selected, which
                                            // may no longer be the one that was submitted.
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
    private void updateCommBook(SchoolRecordCommBook commBook, BodyParam.CommBookReview param) {
        // The device clock supplies this time, and both branches stamp the same value.
        Date now = new Date();
        if (param.isParentReview == 1) {
            if (param.reviewTimes == 1) {
                commBook.parentNote = param.parentComment;
                commBook.parentReviewTime = now;
            } else {
                commBook.parentNote2 = param.parentComment;
                commBook.parentReviewTime2 = now;
            }
        } else {
            // The teacher branch also stores the phone-reply flag for the round, which the yes row
            // and the checkbox read.
            if (param.reviewTimes == 1) {
                commBook.teacherReply = param.teacherReply;
                commBook.teacherTelReply = param.teacherReplyTel;
                commBook.teacherReviewTime = now;
            } else {
                commBook.teacherReply2 = param.teacherReply;
                commBook.teacherTelReply2 = param.teacherReplyTel;
                commBook.teacherReviewTime2 = now;
            }
        }
    }
}
