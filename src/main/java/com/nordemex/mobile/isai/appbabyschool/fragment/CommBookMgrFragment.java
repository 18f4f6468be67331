/*
 * Loads a class, then its structures, then the day's rows: onActivityCreated takes the first class
 * from the local target table, or fetches and stores the targets when that table is empty.
 * refreshStructList selects the first structure, and refreshList shows either the cached draft or
 * the server's rows for that user, class, structure and day. Dialogs built from the structure
 * items (addStructInputs) are read back (readStructInputs) into CommBookValue maps and set
 * mEdited. saveCache runs on pause and before the class or structure changes, and a successful
 * submit deletes the draft and reloads from the server.
 */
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.CommBookListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookCache;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 親師通(老師): today's comm book of one class over a server-defined structure
 * (getCommBookStructList). The teacher fills the class note and the structure's class items, then
 * each student's note and items, ticks the students and submits them (postCommBook for a new day,
 * putCommBook once the day has saved records). Unsent edits stay in CommBookCache as the
 * class-day draft.
 */
public class CommBookMgrFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both formats are used only from lifecycle and UI callbacks on the main thread. sdf feeds the
     * "current time" label; sdfKey gives the eight-digit day part of the cache key, so every visit
     * on the same calendar day shares one draft.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
    private static final SimpleDateFormat sdfKey = new SimpleDateFormat("yyyyMMdd");

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private TextView mCurrentTimeTv;
    private Button mViewLogBtn;
    private View mPickClassView;
    private TextView mClassNameTv;
    private View mPickStructView;
    private TextView mStructNameTv;
    private EditText mCommonNoteEt;
    private Button mCommonDataBtn;
    private View mAllStudentCheckedView;
    private CheckBox mAllStudentCheckedCb;
    private XListView mList;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private MsgTarget mMsgTarget;
    /**
     * Set once when the screen is created; the label, the day key, the query and the submitted
     * issue time all derive from it, so a screen left open past midnight keeps the day it opened
     * with.
     */
    private Date mSpecDate;
    private List<CommBookStruct> mCommBookStructList;
    private CommBookStruct mCommBookStruct;
    /**
     * The class-level item values, edited in place by editCommonData; refreshList replaces them
     * with the draft's values or with the first server record's values.
     */
    private SchoolRecordCommBook.CommBookValue mCommonData = new SchoolRecordCommBook.CommBookValue();
    private CommBookListAdapter mCommBookListAdapter;
    /**
     * Set by an edit not yet submitted; only then is the draft written to CommBookCache.
     */
    private boolean mEdited;
    /**
     * Set while the screen itself fills the class note, so that filling is not taken as an edit.
     */
    private boolean mFilling;

    public static CommBookMgrFragment newInstance() {
        return new CommBookMgrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comm_book_mgr, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.comm_book_mgr_current_time_tv);
        mViewLogBtn = (Button) view.findViewById(R.id.comm_book_mgr_log_btn);
        mPickClassView = view.findViewById(R.id.comm_book_mgr_pick_class_ll);
        mClassNameTv = (TextView) view.findViewById(R.id.comm_book_mgr_class_name_tv);
        mPickStructView = view.findViewById(R.id.comm_book_mgr_pick_struct_ll);
        mStructNameTv = (TextView) view.findViewById(R.id.comm_book_mgr_struct_name_tv);
        mCommonNoteEt = (EditText) view.findViewById(R.id.comm_book_mgr_common_note_et);
        mCommonDataBtn = (Button) view.findViewById(R.id.comm_book_mgr_common_data_btn);
        mAllStudentCheckedView = view.findViewById(R.id.comm_book_mgr_all_checked_ll);
        mAllStudentCheckedCb = (CheckBox) view.findViewById(R.id.comm_book_mgr_all_checked_cb);
        mList = (XListView) view.findViewById(R.id.comm_book_mgr_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // User id, school id and token are read once here and reused by every request and by the
        // cache key.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        mSpecDate = new Date();

        setHeaderTitle(getString(R.string.menu_title_comm_book));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mViewLogBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        mPickStructView.setOnClickListener(this);
        mCommonDataBtn.setOnClickListener(this);
        mAllStudentCheckedView.setOnClickListener(this);
        // The class name stays blank until a class is found.
        mClassNameTv.setText("");

        // Tapping a row opens that student's editor.
        mCommBookListAdapter = new CommBookListAdapter(mBaseActivity, true, new CommBookListAdapter.Callback() {
            @Override
            public void onItemClick(int position, SchoolRecordCommBook data) {
                editStudent(data);
            }
        });
        mList.setAdapter(mCommBookListAdapter);
        // Both pulls are off, so the list is never paged or refreshed by a gesture.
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
                // Typing marks an edit, while setCommonNote's own filling does not; in both cases
                // the adapter receives the note, so the rows show the current class note.
                if (!mFilling) {
                    mEdited = true;
                }
                mCommBookListAdapter.setCommonNote(s.toString());
            }
        });

        // The local table is tried first; the server is asked only when the table has no class for
        // this school.
        ArrayList<MsgTarget> targetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mSchoolId, 1);
        if (targetList.size() > 0) {
            mMsgTarget = targetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshStructList();
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> targets) {
                            if (targets.size() > 0) {
                                // The fetched targets are stored locally, so the next visit takes
                                // the local branch; the null check keeps a class that the user
                                // picked from the menu in the meantime.
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mSchoolId, 1, targets);
                                if (mMsgTarget == null) {
                                    mMsgTarget = targets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshStructList();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows mSpecDate, the time the screen opened, and not the current clock.
        mCurrentTimeTv.setText(getString(R.string.contact_book_mgr_current_time_format, sdf.format(mSpecDate)));
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget target) {
                    saveCache();
                    mMsgTarget = target;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshStructList();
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
        // The keyboard is hidden for every click, before the action runs.
        Tool.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.header_right_btn:
                submit();
                break;
            case R.id.comm_book_mgr_log_btn:
                Intent intent = new Intent(mBaseActivity, CommBookLogActivity.class);
                intent.putExtra(CommBookLogActivity.EXTRA_MSG_TARGET, mMsgTarget);
                startActivity(intent);
                break;
            case R.id.comm_book_mgr_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId);
                break;
            case R.id.comm_book_mgr_pick_struct_ll:
                if (mCommBookStructList == null || mCommBookStructList.size() == 0) {
                    Tool.toastMsg(mBaseActivity, R.string.comm_book_no_sturct);
                } else {
                    mBaseActivity.showAlertDialog(new AlertDialog.Builder(mBaseActivity)
                            .setTitle(R.string.label_choose_comm_book_struct)
                            .setAdapter(new ArrayAdapter<CommBookStruct>(mBaseActivity, android.R.layout.select_dialog_item, mCommBookStructList), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The draft is saved under the old structure's key first;
                                    // refreshList then loads the new structure's draft or the
                                    // server's rows.
                                    saveCache();
                                    setStruct(mCommBookStructList.get(which));
                                    refreshList();
                                }
                            }));
                }
                break;
            case R.id.comm_book_mgr_common_data_btn:
                editCommonData();
                break;
            case R.id.comm_book_mgr_all_checked_ll:
                mAllStudentCheckedCb.setChecked(!mAllStudentCheckedCb.isChecked());
                // The box flips first, and its new state is then applied to every row.
                mCommBookListAdapter.checkAll(mAllStudentCheckedCb.isChecked());
                break;
        }
    }

    private void refreshStructList() {
        // Nothing can load without a class, so the user is told and the call stops.
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getCommBookStructList(mMsgTarget.targetId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<CommBookStruct>>(getContext(), true) {
                    @Override
                    public void onNext(List<CommBookStruct> structList) {
                        // The list is stored before setStruct runs, because setStruct reads its
                        // size to decide whether the picker is shown.
                        mCommBookStructList = structList;
                        // With no structure, submit and saveCache both refuse to act, and the list
                        // is emptied.
                        if (structList == null || structList.size() == 0) {
                            setStruct(null);
                            Tool.toastMsg(mBaseActivity, R.string.comm_book_no_sturct);
                            mCommBookListAdapter.setData(null);
                        } else {
                            setStruct(structList.get(0));
                            refreshList();
                        }
                    }
                });
    }

    private void setStruct(CommBookStruct struct) {
        mCommBookStruct = struct;
        mStructNameTv.setText(struct == null ? getString(R.string.comm_book_no_sturct) : struct.toString());
        // The picker appears only with two or more structures, since a single one leaves nothing
        // to choose.
        mPickStructView.setVisibility(mCommBookStructList != null && mCommBookStructList.size() > 1 ? View.VISIBLE : View.GONE);
        // The class-items button appears only when the structure has class-level items, which also
        // keeps editCommonData from running without a structure.
        mCommonDataBtn.setVisibility(struct != null && struct.commonList != null && struct.commonList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the class-day draft when one is cached, otherwise every student of the class as the
     * server has them today (withEmptyData).
     */
    private void refreshList() {
        // Reset before loading; a cached draft sets mEdited again, so it is written back on the
        // next pause even when it is not changed, and it lasts until a successful submit.
        mAllStudentCheckedCb.setChecked(false);
        mEdited = false;
        CommBookCache cache = null;
        try {
            // The key reads mMsgTarget and mCommBookStruct; every caller reaches this line only
            // with both set.
            cache = getCacheDao().queryForId(getCacheKey());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A draft wins over the server, even when the server's data has changed since the draft
        // was saved.
        if (cache != null) {
            mEdited = true;
            setCommonNote(cache.getCommonNote());
            mCommonData = cache.getCommonData();
            mCommBookListAdapter.setData(cache.getStudentCBList());
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getStudentCommBookList(mUserId, mMsgTarget.targetId, new QueryDate(mSpecDate), 1, 0, mCommBookStruct.commBookStruct_id, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolRecordCommBook>>(getContext(), true) {
                    @Override
                    public void onNext(List<SchoolRecordCommBook> list) {
                        if (list.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                        mCommBookListAdapter.setData(list);
                        // The class note and class items come from the first record; an empty list
                        // clears the note and starts empty items.
                        setCommonNote(list.size() > 0 ? list.get(0).classNote : "");
                        mCommonData = list.size() > 0 ? list.get(0).getCommonData() : new SchoolRecordCommBook.CommBookValue();
                        mList.setSelection(0);
                    }
                });
    }

    private void setCommonNote(String note) {
        // setText runs the TextWatcher synchronously, so the flag is on for exactly that call and
        // afterTextChanged does not count it as an edit.
        mFilling = true;
        mCommonNoteEt.setText(note);
        mFilling = false;
    }

    private void editCommonData() {
        final LinearLayout form = newForm();
        addStructInputs(form, mCommBookStruct.commonList, mCommonData);
        showForm(getString(R.string.comm_book_class_items), form, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are written only when the user confirms; Cancel leaves mCommonData as it
                // was.
                readStructInputs(form, mCommonData);
                mCommBookListAdapter.setCommonData(mCommonData);
                mEdited = true;
            }
        });
    }

    private void editStudent(final SchoolRecordCommBook data) {
        final LinearLayout form = newForm();
        final EditText noteEt = new EditText(mBaseActivity);
        noteEt.setHint(R.string.contact_book_teacher_note);
        noteEt.setText(data.teacherNote);
        form.addView(noteEt);
        // Without a structure, only the note box is shown.
        if (mCommBookStruct != null) {
            addStructInputs(form, mCommBookStruct.childList, data.getData());
        }
        showForm(getString(R.string.contact_book_teacher_note_to_parent_format, data.studentName), form, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                data.teacherNote = noteEt.getText().toString();
                readStructInputs(form, data.getData());
                // Confirming marks the record edited and checks it, so the next submit includes
                // it.
                data.changeToEditedStatus();
                data.isChceked = true;
                mEdited = true;
                mCommBookListAdapter.notifyDataSetChanged();
            }
        });
    }

    private LinearLayout newForm() {
        LinearLayout form = new LinearLayout(mBaseActivity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Tool.transDP2PX(mBaseActivity, 12);
        form.setPadding(padding, 0, padding, 0);
        return form;
    }

    private void showForm(String title, LinearLayout form, DialogInterface.OnClickListener done) {
        ScrollView scrollView = new ScrollView(mBaseActivity);
        scrollView.addView(form);
        mBaseActivity.showAlertDialog(new AlertDialog.Builder(mBaseActivity)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton(R.string.confirm, done)
                .setNegativeButton(R.string.cancel, null));
    }

    /**
     * One input per item of the structure, valued from values (keyed by commBookStruct_id): a box
     * per option for an item with options, whose value is the chosen option ids, comma separated;
     * a text box for any other item. A group (INPUT_TYPE_NONE) heads the items under it.
     */
    private void addStructInputs(LinearLayout form, List<CommBookStruct> items, SchoolRecordCommBook.CommBookValue values) {
        // A null list adds nothing, which also ends the recursion at leaf items.
        if (items == null) {
            return;
        }
        // Sorts the structure's own list in place, using CommBookStruct's ordering, so the order
        // also holds for later forms.
        Collections.sort(items);
        for (CommBookStruct item : items) {
            TextView labelTv = new TextView(mBaseActivity);
            labelTv.setText(item.toString());
            labelTv.setPadding(0, Tool.transDP2PX(mBaseActivity, 8), 0, 0);
            form.addView(labelTv);
            // A group adds only its heading, then its children go into the same form with the same
            // values map.
            if (item.inputType == CommBookStruct.INPUT_TYPE_NONE) {
                addStructInputs(form, item.childList, values);
                continue;
            }
            String value = values.get(String.valueOf(item.commBookStruct_id));
            if (item.childList != null && item.childList.size() > 0) {
                // A stored value of "4,7" checks the options with ids 4 and 7; a null value checks
                // none.
                List<String> ids = Arrays.asList(value == null ? new String[0] : value.split(","));
                for (CommBookStruct option : item.childList) {
                    CheckBox optionCb = new CheckBox(mBaseActivity);
                    optionCb.setText(option.toString());
                    optionCb.setChecked(ids.contains(String.valueOf(option.commBookStruct_id)));
                    // The tag pairs the item id with the option id, so readStructInputs can
                    // rebuild each item's list from the boxes alone.
                    optionCb.setTag(new long[]{item.commBookStruct_id, option.commBookStruct_id});
                    form.addView(optionCb);
                }
            } else {
                EditText valueEt = new EditText(mBaseActivity);
                valueEt.setText(value);
                // Only tagged text boxes are read back, so editStudent's untagged note box is
                // skipped by readStructInputs.
                valueEt.setTag(item.commBookStruct_id);
                form.addView(valueEt);
            }
        }
    }

    private void readStructInputs(LinearLayout form, SchoolRecordCommBook.CommBookValue values) {
        // Option choices are gathered per item here and applied only after every child has been
        // read.
        Map<String, String> chosen = new LinkedHashMap<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof CheckBox) {
                long[] ids = (long[]) child.getTag();
                String key = String.valueOf(ids[0]);
                // Every option box puts its item's key, so an item with nothing checked ends as ""
                // and replaces its old value. For item 3 with options 4, 7 and 9, checking 4 and 9
                // gives "4,9".
                String value = chosen.containsKey(key) ? chosen.get(key) : "";
                if (((CheckBox) child).isChecked()) {
                    value = value.length() == 0 ? String.valueOf(ids[1]) : value + "," + ids[1];
                }
                chosen.put(key, value);
            } else if (child instanceof EditText && child.getTag() != null) {
                // String.valueOf on the Long tag gives the same key that addStructInputs used to
                // read the value.
                values.put(String.valueOf(child.getTag()), ((EditText) child).getText().toString());
            }
        }
        values.putAll(chosen);
    }

    private void submit() {
        final List<SchoolRecordCommBook> checkedList = mCommBookListAdapter.getCheckedList();
        // A class, a structure and at least one checked student are all needed.
        if (mMsgTarget == null || mCommBookStruct == null || checkedList.size() == 0) {
            Tool.toastMsg(mBaseActivity, R.string.please_check_contact_book_student);
            return;
        }
        boolean saved = false;
        // If any shown row already has a saved record, the day is treated as saved and the checked
        // rows go out with putCommBook; otherwise they go with postCommBook.
        for (SchoolRecordCommBook data : mCommBookListAdapter.getData()) {
            if (data.schoolRecordId > 0) {
                saved = true;
            }
        }
        // A final copy so the dialog's listener can use it.
        final boolean update = saved;

        mBaseActivity.showAlertDialog(new AlertDialog.Builder(mBaseActivity)
                .setMessage(R.string.sure_to_submit_contact_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SchoolRecordCommBook commBook = new SchoolRecordCommBook();
                        commBook.schoolId = mSchoolId;
                        commBook.schoolCourseId = mMsgTarget.targetId;
                        commBook.commBookStructId = mCommBookStruct.commBookStruct_id;
                        commBook.issueTime = mSpecDate;
                        // The class note is read when the user confirms, not when submit was
                        // pressed.
                        commBook.classNote = mCommonNoteEt.getText().toString();
                        commBook.setCommonData(mCommonData);

                        BodyParam.CommBook param = new BodyParam.CommBook();
                        param.userId = mUserId;
                        param.apiToken = mApiToken;
                        param.schoolId = mSchoolId;
                        param.issueTime = mSpecDate;
                        param.commBookStructId = mCommBookStruct.commBookStruct_id;
                        param.commBook = commBook;
                        // Only the checked rows are sent as the student records.
                        param.subCommBook = checkedList;

                        Observable<RequestResult<String>> request = update
                                ? ApiHelper.getApiService().putCommBook(param)
                                : ApiHelper.getApiService().postCommBook(param);
                        mBaseActivity.showProgressDialog(R.string.processing);
                        request.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> rr) {
                                        Tool.toastMsg(mBaseActivity, ResultCodeTable.getMsgResId(rr.code));
                                        // Only a positive code clears the draft and reloads, and
                                        // with the draft gone refreshList fetches from the server.
                                        // Any other code only shows its message, so the edits stay
                                        // and are cached again on pause.
                                        if (rr.code > 0) {
                                            mEdited = false;
                                            deleteCache();
                                            refreshList();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.no, null));
    }

    private Dao<CommBookCache, String> getCacheDao() throws SQLException {
        return SQLiteHelper.getInstance(mBaseActivity).getDao(CommBookCache.class);
    }

    private String getCacheKey() {
        // For user 12, class 34 and structure 5 the key is "12_34_5_" followed by the day's eight
        // digits, so every structure and every day has its own draft.
        return mUserId + "_" + mMsgTarget.targetId + "_" + mCommBookStruct.commBookStruct_id + "_" + sdfKey.format(mSpecDate);
    }

    private void saveCache() {
        // Only an edit made with both a class and a structure chosen is saved.
        if (!mEdited || mMsgTarget == null || mCommBookStruct == null) {
            return;
        }
        List<SchoolRecordCommBook> list = mCommBookListAdapter.getData();
        CommBookCache cache = new CommBookCache(mCommonNoteEt.getText().toString(), mSpecDate,
                list.size() > 0 ? list.get(0).parentReplyDay : 5, list, mCommonData);
        cache.setKey(getCacheKey());
        cache.setCacheTime(System.currentTimeMillis());
        try {
            // createOrUpdate replaces any draft already stored under the same key.
            getCacheDao().createOrUpdate(cache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteCache() {
        try {
            // Removes only the draft of the current class, structure and day.
            getCacheDao().deleteById(getCacheKey());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
