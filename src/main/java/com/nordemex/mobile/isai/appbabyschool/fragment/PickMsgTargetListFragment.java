/*
 * Shows a searchable, checkable list of message recipients and reports the picked ones to the host
 * activity through Callback. changeTargetType decides where the list comes from: some target types
 * are fetched from the server on every call and put straight into the adapter, while others are
 * written to the local SQLite cache and then read back by refreshTargetList, which also re-marks
 * checked ids and adds the extra select-all rows. The static reloadTarget flag and the two static
 * select-all flags are shared by every instance of this fragment. Calls must follow the lifecycle:
 * onAttach sets the Callback, onCreateView finds the views, and onActivityCreated creates
 * baseActivity and the adapter, all of which changeTargetType uses directly.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.ListFragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.MsgTargetListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.Student;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PickMsgTargetListFragment extends ListFragment implements View.OnClickListener {

    public static final String BUNDLE_NAME_SINGLE_CHECKED = "BUNDLE_NAME_SINGLE_CHECKED";
    /**
     * Static, so it holds for every instance until changed; when true, refreshTargetList puts an
     * item with id 0 at the very top of the list.
     */
    private static boolean mEnableSelAllClass = false;
    /**
     * Static like the flag above; when true, the class-student loaders put an item with id 0 ahead
     * of the students.
     */
    private static boolean mEnableSelAllStud = false;
    /**
     * Read from the arguments in onCreate and passed to the adapter when onActivityCreated builds
     * it; setIsSingleChecked can change it later.
     */
    private boolean mSingleChecked;
    private Button mCancelBtn, mAllBtn, mDoneBtn;
    private EditText mSearchEt;
    private Spinner mSearchClassSpinner;
    private MsgTargetListAdapter mMsgTargetListAdapter;
    private Callback mCallback;
    /**
     * Ids to show as checked. The student-class and multi-exam loaders treat null as "check
     * everything"; the other paths call contains on it, so they expect a non-null list.
     */
    private ArrayList<Long> mCheckedList;
    /**
     * Only used for PARENT_TEACHER requests, where the ids are joined with underscores.
     */
    private ArrayList<Long> mParentIdList;
    // 記錄選取的學生Id
    private long mSelectedStudId;
    // 記錄訊息中心的選取對象
    private int mTargetType;
    /**
     * Keeps the type as the caller passed it, before PARENT_CLASS is mapped to CLASS, so
     * refreshTargetList can still add the "all classes" row.
     */
    private int oriTargetType;
    /**
     * Starts at 0. A different school id on the next changeTargetType forces a reload. It is also
     * sent as the school id in several requests and used to read the cache.
     */
    private int lastSchoolId;
    /**
     * True makes the next changeTargetType fetch from the server. It is cleared when a load
     * starts, but several branches set it back so their types are fetched every time.
     */
    public static boolean reloadTarget = true;
    private BaseActivity baseActivity;
    /**
     * Sent only with the QUEST_CLASS request.
     */
    private int mQuestId;

    // 用來記錄過濾哪些class
    private List<Long> mFilterClassIdList;

    /**
     * 調用pick fragment的父fragment/activity必須實作此interface
     */
    public interface Callback {
        /**
         * Called after the adapter has unchecked every row.
         */
        void onCancel();

        /**
         * Receives the adapter's checked rows when the done button is pressed.
         */
        void onDone(ArrayList<MsgTarget> msgTargets);
    }

    /**
     * 設定勾選模式（單選/多選）
     */
    public void setIsSingleChecked(boolean singleChecked) {
        // The null checks let this run before the view or adapter exist. The stored value is then
        // used when onActivityCreated builds the adapter. Single mode hides the All button.
        this.mSingleChecked = singleChecked;
        if (mAllBtn != null)
            mAllBtn.setVisibility(mSingleChecked ? View.GONE : View.VISIBLE);
        if (mMsgTargetListAdapter != null)
            mMsgTargetListAdapter.setIsSingleChecked(mSingleChecked);
    }

    /**
     * 設定清單最前面是否加入全選項目
     */
    public static void setEnableSelAllClass(boolean enable) {
        // Static, so it also changes fragments that already exist; it takes effect the next time
        // refreshTargetList runs.
        mEnableSelAllClass = enable;
    }

    /**
     * Static, read when a class-student list arrives.
     */
    public static void setEnableSelAllStudent(boolean enable) {
        mEnableSelAllStud = enable;
    }

    /**
     * The mode goes into the arguments so it survives recreation; onCreate reads it back.
     */
    public static PickMsgTargetListFragment newInstance(boolean singleChecked) {
        PickMsgTargetListFragment fragment = new PickMsgTargetListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_NAME_SINGLE_CHECKED, singleChecked);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-arg constructor to recreate the fragment; newInstance is
     * the way to pass the mode.
     */
    public PickMsgTargetListFragment() {
    }

    /**
     * Forwards to the full version with defaults: no parent ids, student id 0, no class filter,
     * quest id 0 and an empty sort string.
     */
    public void changeTargetType(int targetType, ArrayList<Long> checkedList) {
        changeTargetType(targetType, checkedList, null, 0l, false, 0, "");
    }

    // 顯示班級filter
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, boolean showClassFilter) {
        // With true the class spinner is shown and filled, and with false it is hidden.
        changeTargetType(targetType, checkedList, null, 0l, showClassFilter, 0, "");
    }

    // 搜尋名單用所屬學生的家長id
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, ArrayList<Long> parentIdList) {
        // The parent ids only matter when the type is PARENT_TEACHER.
        changeTargetType(targetType, checkedList, parentIdList, 0l, false, 0, "");
    }

    // 已選取的(單一)學生的Id
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, long selectedStudId) {
        // With a long argument this overload is chosen. The id marks which student row starts
        // checked in the class-student lists.
        changeTargetType(targetType, checkedList, null, selectedStudId, false, 0, "");
    }

    /**
     * The sort strings are read only by the STUDENT_CLASS branch, as orderBy[0].
     */
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, String... orderBies) {
        changeTargetType(targetType, checkedList, null, 0l, false, 0, orderBies);
    }

    // 帶入問券任務
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, int questId) {
        // An int argument selects this overload rather than the long student-id one, because int
        // is an exact match.
        changeTargetType(targetType, checkedList, null, 0l, false, questId, "");
    }

    /**
     * The list is fetched when reloadTarget is set, when the mapped type differs from the last
     * one, or when the type is STUDENT_CLASS; otherwise it is read from the cache. It needs
     * baseActivity, the spinner, the search box and the adapter, so call it only after
     * onActivityCreated.
     */
    public void changeTargetType(int targetType, ArrayList<Long> checkedList, ArrayList<Long> parentIdList
            , long selectedStudId, boolean showClassFilter, int questId, String... orderBy) {
        // 學校切換時需要重新載入
        int newSchoolId = baseActivity.getUser_2().schoolId;
        // This runs before the reload decision so that a school switch always refetches, even when
        // the type is unchanged.
        if (lastSchoolId != newSchoolId) {
            reloadTarget = true;
            lastSchoolId = newSchoolId;
        }

        if (showClassFilter)
            this.showClassFilter(baseActivity);
        else
            mSearchClassSpinner.setVisibility(View.GONE);

        // Clears any class filter left over from an earlier call before new data is shown.
        mFilterClassIdList = null;

        mCheckedList = checkedList;
        mParentIdList = parentIdList;
        // This is saved before the mapping below changes targetType.
        oriTargetType = targetType;
        mSelectedStudId = selectedStudId;
        mQuestId = questId;

        // CLASS and PARENT_CLASS share the same request and cache, and the type comparison on the
        // next line treats them as the same type.
        if (targetType == MsgTarget.MSG_TARGET_TYPE_PARENT_CLASS)
            targetType = MsgTarget.MSG_TARGET_TYPE_CLASS;
        // 180316 每次都重新載入，其餘類型沒變時改讀本地資料
        if (reloadTarget || (mTargetType != targetType || targetType == MsgTarget.MSG_TARGET_TYPE_STUDENT_CLASS)) {

            // Cleared up front; the class-student, type-12, multi-exam and quest branches set it
            // back to true.
            reloadTarget = false;
            mTargetType = targetType;
            // The cache-backed branches refresh only when getCount() is 0, so clearing here makes
            // them refill the list once their sync finishes.
            mMsgTargetListAdapter.clearData();

            // Fetches type 1 with the caller's sort order and shows the result directly, without
            // the cache.
            if (mTargetType == MsgTarget.MSG_TARGET_TYPE_STUDENT_CLASS) {
                baseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getMsgTarget(baseActivity.getUser_2().userId,
                        baseActivity.getUser_2().schoolId, 1, "", "",
                        orderBy[0], baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets == null) return;

                                // No checked list means every row starts checked, so the All
                                // button switches to its "pick none" label.
                                if (mCheckedList == null) {
                                    for (MsgTarget target : msgTargets)
                                        target.isChecked = true;
                                    mAllBtn.setText(R.string.all_pick_none);
                                } else {
                                    for (MsgTarget target : msgTargets)
                                        target.isChecked = mCheckedList.contains(target.targetId);
                                }

                                mMsgTargetListAdapter.setData(msgTargets);
                            }
                        });
            }
            else if (mTargetType == MsgTarget.MSG_TARGET_TYPE_CLASS_STUDENT || mTargetType == MsgTarget.MSG_TARGET_TYPE_CLASS_STUDENT_WITH_AGE) {
                // 依第一個選取的Id查詢學生清單
                reloadTarget = true;
                // CLASS_STUDENT sends 0 and CLASS_STUDENT_WITH_AGE sends 1.
                int isStudent = mTargetType == MsgTarget.MSG_TARGET_TYPE_CLASS_STUDENT ? 0 : 1;
                baseActivity.showProgressDialog(R.string.loading);
                // Needs a non-null mCheckedList with at least one id, because its first id is sent
                // with the request.
                ApiHelper.getApiService().getClassStudentList(baseActivity.getUser_2().schoolId,
                        mCheckedList.get(0), isStudent, baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<Student>>(getContext(), true) {
                            @Override
                            public void onNext(List<Student> students) {
                                if (students == null) return;

                                ArrayList<MsgTarget> msgTargets = new ArrayList<>();
                                // The select-all row uses id 0 and goes ahead of the students.
                                if (mEnableSelAllStud) {
                                    MsgTarget item = new MsgTarget();
                                    item.targetName = getString(R.string.label_choose_bill);
                                    item.targetId = 0L;
                                    msgTargets.add(0, item);
                                }
                                for(Student student: students) {
                                    MsgTarget item = new MsgTarget();
                                    // Each student's userId becomes the row id, and this id is
                                    // compared with mSelectedStudId below.
                                    item.targetId = student.userId;
                                    item.targetName = student.nickname;
                                    msgTargets.add(item);
                                }

                                // 標記已經選取的學生
                                for(MsgTarget target: msgTargets)
                                    target.isChecked = (mSelectedStudId == target.targetId);

                                mMsgTargetListAdapter.setData(msgTargets);
                            }
                        });
            }
            else if(mTargetType==MsgTarget.MSG_TARGET_TYPE_BILL) {
                baseActivity.showProgressDialog(R.string.loading);
                // The request uses lastSchoolId and the sync uses the user's current schoolId.
                // These are equal, because the check at the top of this method sets lastSchoolId.
                ApiHelper.getApiService().getBillTarget(baseActivity.getUser_2().userId,
                        lastSchoolId, baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                // An empty response leaves the list as cleared above, with no read
                                // from the cache.
                                if (msgTargets.size() > 0) {
                                    SQLiteHelper.getInstance(baseActivity)
                                            .syncMsgTargets(baseActivity.getUser_2().schoolId
                                                    , mTargetType
                                                    , msgTargets);

                                    // The cached list is read back only if nothing has filled the
                                    // adapter in the meantime.
                                    if (mMsgTargetListAdapter.getCount() == 0) {
                                        refreshTargetList(lastSchoolId);
                                    }
                                }
                            }
                        });

            }
            else if (mTargetType==12) {
                // Type 12 is fetched on every call. The rows are shown directly, without the
                // cache, and the class filter is applied if one is set.
                reloadTarget = true;
                baseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getMsgTarget(baseActivity.getUser_2().userId,
                        lastSchoolId, mTargetType, baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                // An empty response leaves the list cleared; rows are checked from
                                // mCheckedList, which must be non-null here.
                                if (msgTargets.size() > 0) {
                                    for (MsgTarget target : msgTargets)
                                        target.isChecked = mCheckedList.contains(target.targetId);

                                    mMsgTargetListAdapter.setData(msgTargets);

                                    if (mFilterClassIdList != null) {
                                        mMsgTargetListAdapter.filterByClass(mFilterClassIdList);
                                    }
                                }

                            }
                        });
            }
            else if (mTargetType == MsgTarget.MSG_TARGET_TYPE_MULTI_EXAM_SCORE) {
                // Works like the STUDENT_CLASS loader, but sends this type and uses the activity
                // as the subscriber's context.
                reloadTarget = true;
                baseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getMsgTarget(baseActivity.getUser_2().userId,
                        baseActivity.getUser_2().schoolId, mTargetType, baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(baseActivity, true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets == null) return;

                                if (mCheckedList == null) {
                                    for (MsgTarget target : msgTargets)
                                        target.isChecked = true;
                                    mAllBtn.setText(R.string.all_pick_none);
                                } else {
                                    for (MsgTarget target : msgTargets)
                                        target.isChecked = mCheckedList.contains(target.targetId);
                                }

                                mMsgTargetListAdapter.setData(msgTargets);
                            }
                        });
            }
            else if (mTargetType == MsgTarget.MSG_TARGET_TYPE_QUEST_CLASS) {
                // Fetches for the stored quest id, caches under the QUEST_CLASS type, then reads
                // back through refreshTargetList.
                reloadTarget = true;
                baseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getMsgTarget(baseActivity.getUser_2().userId,
                        baseActivity.getUser_2().schoolId, mTargetType, this.mQuestId,
                        baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(baseActivity, true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets.size() > 0) {
                                    SQLiteHelper.getInstance(baseActivity)
                                            .syncMsgTargets(baseActivity.getUser_2().schoolId
                                                    , mTargetType
                                                    , msgTargets);

                                    if (mMsgTargetListAdapter.getCount() == 0) {
                                        refreshTargetList(lastSchoolId);
                                    }
                                }
                            }
                        });
            }
            else {
                // An empty string is sent when there is no parent list or the type is not
                // PARENT_TEACHER.
                String strParentList = "";

                // 家長id以底線串接
                if (mTargetType == MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER && mParentIdList != null) {
                    // For example, ids [5, 9, 12] build "_5_9_12", and substring(1) turns it into
                    // "5_9_12". An empty list builds nothing, so the string stays "".
                    StringBuilder builder = new StringBuilder();

                    for (Long id: mParentIdList)
                        builder.append("_" + id);
                    if (builder.length() > 0)
                        strParentList = builder.substring(1);
                }

                baseActivity.showProgressDialog(R.string.loading);
                // targetType here is already mapped, so it matches mTargetType and the cache key
                // used by the sync.
                ApiHelper.getApiService().getMsgTarget(baseActivity.getUser_2().userId,
                        lastSchoolId, targetType, strParentList, "",
                        baseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets.size() > 0) {
                                    SQLiteHelper.getInstance(baseActivity)
                                            .syncMsgTargets(baseActivity.getUser_2().schoolId
                                                    , mTargetType
                                                    , msgTargets);

                                    if (mMsgTargetListAdapter.getCount() == 0) {
                                        refreshTargetList(lastSchoolId);
                                    }
                                }
                            }
                        });
            }
        } else {
            // Same school and type as last time, so the cached rows are shown again with the new
            // checked ids.
            refreshTargetList(lastSchoolId);
        }

        // Network results arrive later on the main thread, so this label reflects only what the
        // cache path set synchronously.
        if (mAllBtn != null) {
            boolean isAllChecked = mMsgTargetListAdapter.isAllChecked();
            mAllBtn.setText(isAllChecked ? R.string.all_pick_none : R.string.all_pick);
        }

        // Setting the text fires the TextWatcher, which calls search with an empty string, so the
        // new list starts unfiltered.
        mSearchEt.setText("");
    }

    /**
     * A null or empty list is ignored, and the current rows stay. Check marks are not recomputed.
     */
    public void setOptions(List<MsgTarget> options) {
        if (options == null || options.size() == 0) return;
        mMsgTargetListAdapter.setData(options);
    }

    // 顯示班級的Filter
    private void showClassFilter(BaseActivity activity) {
        // The spinner is null before onCreateView. If it is already visible, its options are
        // loaded, so repeat calls do not fetch again. Hiding it lets the next call fetch again.
        if (mSearchClassSpinner == null) return;
        if (mSearchClassSpinner.getVisibility() == View.VISIBLE) return;

        mSearchClassSpinner.setVisibility(View.VISIBLE);
        activity.showProgressDialog(R.string.loading);
        // The type-1 targets become the options in the class spinner.
        ApiHelper.getApiService().getMsgTarget(activity.getUser_2().userId,
                lastSchoolId, 1, "", "",
                activity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                    @Override
                    public void onNext(List<MsgTarget> msgTargets) {
                        // Selecting this first row calls filterByClass with -1.
                        MsgTarget targetItem = new MsgTarget();
                        targetItem.targetName = getString(R.string.all_class);
                        targetItem.targetId = -1L;
                        msgTargets.add(0, targetItem);

                        // ArrayAdapter shows each MsgTarget using its toString.
                        ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<MsgTarget>(getContext(),
                                android.R.layout.simple_spinner_item, msgTargets);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSearchClassSpinner.setAdapter(adapter);
                        mSearchClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Each selection filters the list by that option's id, and the
                                // adapter does the filtering.
                                MsgTarget selectedItem = (MsgTarget) adapterView.getItemAtPosition(i);

                                mMsgTargetListAdapter.filterByClass(selectedItem.targetId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                });
    }

    /**
     * Prepending happens in two steps: the "all classes" row (-1) goes to index 0, then the
     * select-all row (0) goes to index 0. With both enabled the list reads 0, -1, then the cached
     * rows.
     */
    private void refreshTargetList(int schoolId) {
        final SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(getActivity());
        // Reads what the loaders stored through syncMsgTargets, keyed by school and the mapped
        // type.
        ArrayList<MsgTarget> options = sqLiteHelper.getMsgTargetList(schoolId, mTargetType);

        if (oriTargetType == MsgTarget.MSG_TARGET_TYPE_PARENT_CLASS) {
            MsgTarget targetItem = new MsgTarget();
            targetItem.targetName = getString(R.string.all_class);
            targetItem.targetId = -1L;
            options.add(0, targetItem);
        }

        if (mEnableSelAllClass) {
            MsgTarget item = new MsgTarget();
            item.targetName = getString(R.string.label_choose_bill);
            item.targetId = 0L;
            options.add(0, item);
        }

        for (MsgTarget target : options) {
            // Recomputes every check mark from mCheckedList, which must be non-null here.
            target.isChecked = mCheckedList.contains(target.targetId);
        }

        mMsgTargetListAdapter.setData(options);

        if (mFilterClassIdList != null) {
            mMsgTargetListAdapter.filterByClass(mFilterClassIdList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode that newInstance saved.
        if (getArguments() != null) {
            mSingleChecked = getArguments().getBoolean(BUNDLE_NAME_SINGLE_CHECKED);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root means the container does not size the layout's top view.
        View view = inflater.inflate(R.layout.pick_menu, null);
        mCancelBtn = (Button) view.findViewById(R.id.pick_menu_cancel_btn);
        mAllBtn = (Button) view.findViewById(R.id.pick_menu_all_btn);
        mDoneBtn = (Button) view.findViewById(R.id.pick_menu_done_btn);
        mSearchEt = (EditText) view.findViewById(R.id.pick_menu_search_et);
        mSearchClassSpinner = (Spinner) view.findViewById(R.id.search_class_parent);

        // One listener handles all three buttons, and onClick tells them apart by id.
        mAllBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // changeTargetType and the loaders depend on this reference, so they can run only after
        // this point.
        baseActivity = (BaseActivity) getActivity();
        ListView listView = getListView();
        // The adapter takes whatever mode is set at this moment; later changes reach it through
        // setIsSingleChecked.
        mMsgTargetListAdapter = new MsgTargetListAdapter(baseActivity, mSingleChecked);
        listView.setAdapter(mMsgTargetListAdapter);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search runs again on every edit, including the reset done by
                // changeTargetType.
                mMsgTargetListAdapter.search(s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the host activity is checked. If it does not implement Callback, a
        // ClassCastException with a message is thrown.
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold the activity after detaching.
        mCallback = null;
    }


    @Override
    public void onClick(View v) {

        // The keyboard is hidden before any button action runs.
        Tool.hideKeyboard(getActivity());

        switch (v.getId()) {
            case R.id.pick_menu_cancel_btn:
                // Rows are unchecked before the host is told, so the adapter starts with nothing
                // checked if it is shown again.
                mMsgTargetListAdapter.unCheckAll();
                mCallback.onCancel();
                break;
            case R.id.pick_menu_all_btn:
                // checkAll returns the new state, and the label flips to match it.
                boolean isCheckAll = mMsgTargetListAdapter.checkAll();
                mAllBtn.setText(isCheckAll ? R.string.all_pick_none : R.string.all_pick);
                break;
            case R.id.pick_menu_done_btn:
                // Only the rows the adapter reports as checked are passed on.
                ArrayList<MsgTarget> list = mMsgTargetListAdapter.getCheckedList();
                mCallback.onDone(list);
                break;
        }
    }
}
