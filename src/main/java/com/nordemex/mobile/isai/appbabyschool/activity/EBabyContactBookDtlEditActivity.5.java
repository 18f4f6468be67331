package com.nordemex.mobile.isai.appbabyschool.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 園輔功能--聯絡簿編輯/老師回覆
 */
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SimpleDateFormat is not thread-safe. This shared instance must only be used from the UI
     * thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

    private boolean mIsUploadFile, mFromPush;
    private int mSelIndex;
    private boolean mInitTodayActSpinner1, mInitTodayActSpinner2, mInitTodayActSpinner3;
    private ImageButton mPrevBtn, mNextBtn;
    private TextView mStudentNameTv, mContactBookTimeTv;
    private TextView mSchoolTempCountTv, mEatFoodCountTv, mDefecationCountTv, mDiaperCountTv, mExcretionCountTv, mSleepCountTv, mHurtCountTv, mKissDrinkCountTv;
    private LinearLayout mSchoolTempList, mEatFoodList, mDefecationList, mDiaperList, mExcretionList, mSleepList, mHurtList, mKissDrinkList;
    private ScrollView mAtSchoolView, mLearnView;
    private TextView mPersonFileDeadlineTv, mParentNoteTv, mParentReplyTimeTv, mParentReplyFileDeadLineTv, mTeacherReplyTimeTv, mTeacherReplyFileDeadlineTv;
    private EditText mTeacherNoteEt, mTeacherReplyMsgEt;
    private LinearLayout mAddFileLl, mParentReplyView, mTeacherReplyView;
    private ImageButton parentReplyPicBtn, parentReplyVideoBtn, parentReplyAudioBtn;
    private ImageButton teacherReplyPicBtn, teacherReplyVideoBtn, teacherReplyAudioBtn;
    private ImageButton personPicBtn, personVideoBtn, personAudioBtn, personAttachBtn;
    private ImageButton teacherAttachBtn;
    private ImageButton mParentEditBtn;
    private Button mTeacherReplyBtn;
    private UploadFile mUploadFile;
    private UploadFileListAdapter mUploadFileListAdapter;
    private EBabyContactBook mContactBook;
    private List<EBabyContactBookStudent> mStudentList;
    private EBabyContactBookStudent mStudent;
    private EBabyContactBookStudentDetail mContactBookDetail;

    static class UploadFile {
        /**
         * Tells which kind of media the picked items in imageList are.
         */
        static final int FILE_TYPE_IMAGE = 1, FILE_TYPE_AUDIO = 2, FILE_TYPE_VIDEO = 3;
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
        int fileType;
    }

    /**
     * Resets every per-student field and section to a blank state before loading the selected
     * entry, so nothing from the previous student stays on screen. It ends either by fetching the
     * saved detail or by opening an empty, editable form.
     */
    private void validView() {
        Tool.hideKeyboard(this);

        mIsUploadFile = false;
        // A fresh holder drops files picked for the previous student. The adapter is pointed at
        // the new list so the shown items match what would be uploaded.
        mUploadFile = new UploadFile();
        mUploadFileListAdapter.setData(mUploadFile.imageList);

        // Cleared so the spinner setup that follows can tell its first run from a user choice.
        mInitTodayActSpinner1 = false;
        mInitTodayActSpinner2 = false;
        mInitTodayActSpinner3 = false;

        // Scrolls back to the top only for the section being shown, so the next student starts at
        // the top.
        if (mAtSchoolView.getVisibility() == View.VISIBLE) {
            mAtSchoolView.scrollTo(0, 0);
        }
        if (mLearnView.getVisibility() == View.VISIBLE) {
            mLearnView.scrollTo(0, 0);
        }

        // Only list navigation knows mSelIndex. It must be within 0..size-1 of mStudentList, or
        // get() throws.
        if (!mFromPush) {
            mStudent = mStudentList.get(mSelIndex);
            mStudentNameTv.setText(mStudent.user_nm);
            // Prev and next are hidden, not removed, at the first and last index, so the header
            // layout keeps its width. With a single student both are hidden.
            mPrevBtn.setVisibility(mSelIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            mNextBtn.setVisibility((mSelIndex == (mStudentList.size() - 1)) ? View.INVISIBLE : View.VISIBLE);
            // to student note hint
            TextView toStudentNoteTv = (TextView) findViewById(R.id.label_to_student_parents_tv);
            toStudentNoteTv.setText(getString(R.string.contact_book_teacher_note_to_parent_format, mStudent.user_nm));
        }

        mSchoolTempList.removeAllViews();
        mEatFoodList.removeAllViews();
        mDefecationList.removeAllViews();
        mDiaperList.removeAllViews();
        mExcretionList.removeAllViews();
        mSleepList.removeAllViews();
        mHurtList.removeAllViews();
        mKissDrinkList.removeAllViews();
        // Each counter resets to zero to match the lists emptied above; they are refilled when a
        // detail is loaded.
        mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, 0));
        mEatFoodCountTv.setText(getString(R.string.number_of_time_format, 0));
        mDefecationCountTv.setText(getString(R.string.number_of_time_format, 0));
        mDiaperCountTv.setText(getString(R.string.number_of_time_format, 0));
        mExcretionCountTv.setText(getString(R.string.number_of_time_format, 0));
        mSleepCountTv.setText(getString(R.string.number_of_time_format, 0));
        mHurtCountTv.setText(getString(R.string.number_of_time_format, 0));
        mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, 0));

        // bottom section view
        mTeacherNoteEt.getText().clear();

        // parents write view
        mContactBookTimeTv.setVisibility(View.GONE);
        mContactBookTimeTv.setText("");
        setFileDeadlineTime(mPersonFileDeadlineTv, false);
        personPicBtn.setVisibility(View.GONE);
        personVideoBtn.setVisibility(View.GONE);
        personAudioBtn.setVisibility(View.GONE);
        personAttachBtn.setVisibility(View.GONE);

        mParentReplyView.setVisibility(View.GONE);
        mParentNoteTv.setText("");
        mParentReplyTimeTv.setVisibility(View.GONE);
        mParentReplyTimeTv.setText("");
        setFileDeadlineTime(mParentReplyFileDeadLineTv, false);
        parentReplyPicBtn.setVisibility(View.GONE);
        parentReplyVideoBtn.setVisibility(View.GONE);
        parentReplyAudioBtn.setVisibility(View.GONE);
        mParentEditBtn.setVisibility(View.GONE);

        mTeacherReplyView.setVisibility(View.GONE);
        mTeacherReplyMsgEt.getText().clear();
        mTeacherReplyTimeTv.setVisibility(View.GONE);
        mTeacherReplyTimeTv.setText("");
        setFileDeadlineTime(mTeacherReplyFileDeadlineTv, false);
        teacherReplyPicBtn.setVisibility(View.GONE);
        teacherReplyVideoBtn.setVisibility(View.GONE);
        teacherReplyAudioBtn.setVisibility(View.GONE);
        teacherAttachBtn.setVisibility(View.GONE);
        // Button
        mAddFileLl.setVisibility(View.VISIBLE);
        mTeacherReplyBtn.setVisibility(View.GONE);

        // A push-opened screen always fetches its detail, because mStudent is only assigned from
        // the list when not from push. Otherwise a positive contactDetail_id means a saved entry
        // exists; zero or less means a new, editable form with defaults.
        if (mFromPush || (mStudent.contactDetail_id > 0)) {
            getEBabyContactBookDetail();
        } else {
            // No saved detail, so later code must treat this as a new entry.
            mContactBookDetail = null;
            setViewEnable(mAtSchoolView, true);
            setViewEnable(mLearnView, true);
            showHeaderRightBtn();
            setDefaultValue();
        }
    }

    /**
     * Shows or clears a download due date line. The date is one month after the contact book's
     * issue date.
     */
    private void setFileDeadlineTime(TextView tv, boolean isShow) {
        if (isShow) {
            // Calendar.add rolls over month ends. For an issue date of 2020/01/31, MONTH plus one
            // gives 2020/02/29, shown as "yyyy/MM/dd".
            Calendar dl = Calendar.getInstance();
            // Needs mContactBook and its issueDate set before this runs with isShow true.
            dl.setTime(mContactBook.issueDate);
            dl.add(Calendar.MONTH, 1);
            tv.setVisibility(View.VISIBLE);
            tv.setText(TextUtils.concat());
            tv.setText(TextUtils.concat("◎", getString(R.string.download_due_format, sdf.format(dl.getTime()))));
        } else {
            tv.setVisibility(View.GONE);
            tv.setText("");
        }
    }
}
