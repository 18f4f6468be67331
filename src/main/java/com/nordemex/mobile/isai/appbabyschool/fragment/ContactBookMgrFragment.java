package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ContactBookListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactBookCache;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 聯絡簿(老師): today's contact book of one class. The teacher writes the class note and each
 * student's note, ticks the students and submits them (postContactBook for a new day,
 * putContactBook once the day has saved records). Unsent edits stay in ContactBookCache as the
 * class-day draft.
 */
public class ContactBookMgrFragment extends BaseFragment implements View.OnClickListener {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
    private static final SimpleDateFormat sdfKey = new SimpleDateFormat("yyyyMMdd");

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private TextView mCurrentTimeTv;
    private Button mViewLogBtn;
    private View mPickClassView;
    private TextView mClassNameTv;
    private EditText mCommonNoteEt;
    private View mAllStudentCheckedView;
    private CheckBox mAllStudentCheckedCb;
    private XListView mList;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private MsgTarget mMsgTarget;
    private Date mSpecDate;
    private ContactBookListAdapter mContactBookListAdapter;
    /**
     * Set by an edit not yet submitted; only then is the draft written to ContactBookCache.
     */
    private boolean mEdited;
    /**
     * Set while the screen itself fills the class note, so that filling is not taken as an edit.
     */
    private boolean mFilling;

    public static ContactBookMgrFragment newInstance() {
        return new ContactBookMgrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_book_mgr, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.contact_book_mgr_current_time_tv);
        mViewLogBtn = (Button) view.findViewById(R.id.contact_book_mgr_log_btn);
        mPickClassView = view.findViewById(R.id.contact_book_mgr_pick_class_ll);
        mClassNameTv = (TextView) view.findViewById(R.id.contact_book_mgr_class_name_tv);
        mCommonNoteEt = (EditText) view.findViewById(R.id.contact_book_mgr_common_note_et);
        mAllStudentCheckedView = view.findViewById(R.id.contact_book_mgr_all_checked_ll);
        mAllStudentCheckedCb = (CheckBox) view.findViewById(R.id.contact_book_mgr_all_checked_cb);
        mList = (XListView) view.findViewById(R.id.contact_book_mgr_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        mSpecDate = new Date();

        setHeaderTitle(getString(R.string.title_fragment_contact_book_mgr));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mViewLogBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        mAllStudentCheckedView.setOnClickListener(this);
        mClassNameTv.setText("");

        mContactBookListAdapter = new ContactBookListAdapter(mBaseActivity, true, new ContactBookListAdapter.Callback() {
            @Override
            public void onItemClick(int position, SchoolRecordContactBook data) {
                editStudentNote(data);
            }
        });
        mList.setAdapter(mContactBookListAdapter);
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);

        mCommonNoteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mFilling) {
                    mEdited = true;
                }
                mContactBookListAdapter.setCommonNote(s.toString());
            }
        });

        ArrayList<MsgTarget> targetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mSchoolId, 1);
        if (targetList.size() > 0) {
            mMsgTarget = targetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList();
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> targets) {
                            if (targets.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mSchoolId, 1, targets);
                                if (mMsgTarget == null) {
                                    mMsgTarget = targets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurrentTimeTv.setText(getString(R.string.contact_book_mgr_current_time_format, sdf.format(mSpecDate)));
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget target) {
                    saveCache();
                    mMsgTarget = target;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCache();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.header_right_btn:
                submit();
                break;
            case R.id.contact_book_mgr_log_btn:
                Intent intent = new Intent(mBaseActivity, ContactBookLogActivity.class);
                intent.putExtra(ContactBookLogActivity.EXTRA_MSG_TARGET, mMsgTarget);
                startActivity(intent);
                break;
            case R.id.contact_book_mgr_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId);
                break;
            case R.id.contact_book_mgr_all_checked_ll:
                mAllStudentCheckedCb.setChecked(!mAllStudentCheckedCb.isChecked());
                mContactBookListAdapter.checkAll(mAllStudentCheckedCb.isChecked());
                break;
        }
    }

    private void editStudentNote(final SchoolRecordContactBook data) {
        final EditText noteEt = new EditText(mBaseActivity);
        noteEt.setText(data.getData().teacherNote);
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
                .setTitle(getString(R.string.contact_book_teacher_note_to_parent_format, data.studentName))
                .setView(noteEt)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.getData().teacherNote = noteEt.getText().toString();
                        data.changeToEditedStatus();
                        data.isChceked = true;
                        mEdited = true;
                        mContactBookListAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        mBaseActivity.showAlertDialog(builder);
    }

    private void submit() {
        final List<SchoolRecordContactBook> checkedList = mContactBookListAdapter.getCheckedList();
        if (mMsgTarget == null || checkedList.size() == 0) {
            Tool.toastMsg(mBaseActivity, R.string.please_check_contact_book_student);
            return;
        }
        boolean saved = false;
        for (SchoolRecordContactBook data : mContactBookListAdapter.getData()) {
            if (data.schoolRecordId > 0) {
                saved = true;
            }
        }
        final boolean update = saved;

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
                .setMessage(R.string.sure_to_submit_contact_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SchoolRecordContactBook contactBook = new SchoolRecordContactBook();
                        contactBook.schoolId = mSchoolId;
                        contactBook.schoolCourseId = mMsgTarget.targetId;
                        contactBook.issueTime = mSpecDate;
                        contactBook.commonNote = mCommonNoteEt.getText().toString();

                        BodyParam.ContactBook param = new BodyParam.ContactBook();
                        param.userId = mUserId;
                        param.apiToken = mApiToken;
                        param.schoolId = mSchoolId;
                        param.contactBook = contactBook;
                        param.subContactBook = checkedList;

                        Observable<RequestResult<String>> request = update
                                ? ApiHelper.getApiService().putContactBook(param)
                                : ApiHelper.getApiService().postContactBook(param);
                        mBaseActivity.showProgressDialog(R.string.processing);
                        request.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> rr) {
                                        Tool.toastMsg(mBaseActivity, ResultCodeTable.getMsgResId(rr.code));
                                        if (rr.code > 0) {
                                            mEdited = false;
                                            deleteCache();
                                            refreshList();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.no, null);
        mBaseActivity.showAlertDialog(builder);
    }

    /**
     * Shows the class-day draft when one is cached, otherwise every student of the class as the
     * server has them today (withEmptyData).
     */
    private void refreshList() {
        mAllStudentCheckedCb.setChecked(false);
        mEdited = false;
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            return;
        }
        ContactBookCache cache = null;
        try {
            cache = getCacheDao().queryForId(getCacheKey());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cache != null) {
            mEdited = true;
            setCommonNote(cache.getCommonNote());
            mContactBookListAdapter.setData(cache.getStudentCBList());
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getStudentContactBookList(mMsgTarget.targetId, new QueryDate(mSpecDate), 1, 0, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolRecordContactBook>>(getContext(), true) {
                    @Override
                    public void onNext(List<SchoolRecordContactBook> list) {
                        if (list.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                        mContactBookListAdapter.setData(list);
                        setCommonNote(list.size() > 0 ? list.get(0).commonNote : "");
                        mList.setSelection(0);
                    }
                });
    }

    private void setCommonNote(String note) {
        mFilling = true;
        mCommonNoteEt.setText(note);
        mFilling = false;
    }

    private Dao<ContactBookCache, String> getCacheDao() throws SQLException {
        return SQLiteHelper.getInstance(mBaseActivity).getDao(ContactBookCache.class);
    }

    private String getCacheKey() {
        return mUserId + "_" + mMsgTarget.targetId + "_" + sdfKey.format(mSpecDate);
    }

    private void saveCache() {
        if (!mEdited || mMsgTarget == null) {
            return;
        }
        List<SchoolRecordContactBook> list = mContactBookListAdapter.getData();
        ContactBookCache cache = new ContactBookCache(mCommonNoteEt.getText().toString(),
                list.size() > 0 ? list.get(0).parentReplyDay : 5, list);
        cache.setKey(getCacheKey());
        cache.setCacheTime(System.currentTimeMillis());
        try {
            getCacheDao().createOrUpdate(cache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteCache() {
        try {
            getCacheDao().deleteById(getCacheKey());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
