/*
 * Shows the roll call of one selected class and submits it. The class comes from the local cache,
 * or else from getMsgTarget with type argument 1. It can later be switched through MainActivity's
 * secondary menu, whose callback is registered only between onResume and onPause. Every change of
 * mMsgTarget ends in refreshList, which loads the class's items into the adapter. The all-arrived
 * box, the search field and the submit button all act on that adapter. Submitting posts the
 * adapter's list with the current date and reloads when the result code is positive.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ClassRollCallLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ClassRollCallListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Teacher's roll call (menu 4): today's attendance of one class, one status and note per student,
 * sent with postClassRollCall; the log opens ClassRollCallLogActivity for the same class.
 */
public class RollCallFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;
    // views
    private Button mHeaderRightBtn;
    /**
     * Shows the selected class name; refreshList clears it when no class is selected.
     */
    private TextView mClassNameTv;
    private View mPickClassView;
    private Button mViewLogBtn;
    private CheckBox mAllArrivedCb;
    private EditText mSearchEt;
    private ListView mList;
    // values
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * The selected class. It is null until one is cached, fetched or picked, and every load, the
     * submission and the log screen read it.
     */
    private MsgTarget mMsgTarget;
    /**
     * Holds the loaded items; checkAll, search and submission all go through it.
     */
    private ClassRollCallListAdapter mClassRollCallListAdapter;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor.
     */
    public RollCallFragment() {
    }

    public static RollCallFragment newInstance() {
        return new RollCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roll_call, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.roll_call_class_name_tv);
        mPickClassView = view.findViewById(R.id.roll_call_pick_class_ll);
        mViewLogBtn = (Button) view.findViewById(R.id.roll_call_log_btn);
        mAllArrivedCb = (CheckBox) view.findViewById(R.id.roll_call_all_arrived_cb);
        mSearchEt = (EditText) view.findViewById(R.id.roll_call_student_name_et);
        mList = (ListView) view.findViewById(R.id.roll_call_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        // header
        setHeaderTitle(getString(R.string.title_fragment_roll_call));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mClassRollCallListAdapter = new ClassRollCallListAdapter(mBaseActivity);
        mList.setAdapter(mClassRollCallListAdapter);
        mViewLogBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        // Each toggle calls checkAll on the adapter's current items. refreshList unchecks the box
        // before new data is set.
        mAllArrivedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mClassRollCallListAdapter.checkAll(isChecked);
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters after every edit, including clearing the field, which passes an empty
                // string.
                mClassRollCallListAdapter.search(s.toString());
            }
        });

        // The cached classes of this school come first; the server is asked only when none are
        // cached, and the first class is the default.
        ArrayList<MsgTarget> allMsgTargets = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mSchoolId, 1);
        // A cache hit loads the first cached class at once, with no network call.
        if (allMsgTargets.size() > 0) {
            mMsgTarget = allMsgTargets.get(0);
            refreshList();
        } else {
            // The server is queried with type argument 1, the same as the cache lookup.
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargets) {
                            // Received classes are written to the cache for next time. The first
                            // one is taken only if no class was picked from the menu in the
                            // meantime.
                            if (msgTargets.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mSchoolId, 1, msgTargets);
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargets.get(0);
                                }
                            }
                            // refreshList runs even when no class came back, which produces the
                            // no-class toast.
                            refreshList();
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set on each resume and removed on pause, so a menu choice reaches this
        // fragment only while it is resumed. The cast requires MainActivity as host.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    // A picked class replaces the current one and reloads the list for it.
                    mMsgTarget = msgTarget;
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
        int id = v.getId();
        // The keyboard is hidden for every handled click, before the branch is chosen.
        Tool.hideKeyboard(getActivity());
        if (id == R.id.header_right_btn) {
            // submit today's roll call of the class
            if (mMsgTarget == null) {
                Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
                return;
            }
            // The adapter's list for the selected class is posted, dated with the device's current
            // time.
            BodyParam.ClassRollCall postParams = new BodyParam.ClassRollCall();
            postParams.userId = mUserId;
            postParams.schoolId = mSchoolId;
            postParams.apiToken = mApiToken;
            postParams.courseId = mMsgTarget.targetId;
            postParams.rollCallDate = new Date();
            postParams.rollCallList = mClassRollCallListAdapter.getData();
            mBaseActivity.showProgressDialog(R.string.processing);
            ApiHelper.getApiService().postClassRollCall(postParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                        @Override
                        public void onNext(RequestResult<String> stringRequestResult) {
                            // The toast text comes from the result code in every case, but only a
                            // positive code reloads the list from the server.
                            Tool.toastMsg(mBaseActivity, ResultCodeTable.getMsgResId(stringRequestResult.code));
                            if (stringRequestResult.code > 0) {
                                refreshList();
                            }
                        }
                    });
        } else if (id == R.id.roll_call_log_btn) {
            // The log screen receives the current class as an extra.
            Intent intent = new Intent(mBaseActivity, ClassRollCallLogActivity.class);
            intent.putExtra(ClassRollCallLogActivity.EXTRA_MSG_TARGET, mMsgTarget);
            startActivity(intent);
        } else if (id == R.id.roll_call_pick_class_ll) {
            ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId);
        }
    }

    private void refreshList() {
        // The label is updated before the null check, so it shows an empty name when no class is
        // selected.
        mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
            return;
        }
        // One progress dialog is shown per load, and the subscriber is built with true.
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getClassRollCall(mUserId, mSchoolId, mMsgTarget.targetId, new QueryDate(), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<RollCallItem>>(getContext(), true) {
                    @Override
                    public void onNext(List<RollCallItem> rollCallItems) {
                        // the box is cleared before the new list comes in, so its listener
                        // changes only the old one
                        mAllArrivedCb.setChecked(false);
                        // The adapter's list is replaced; an empty result still clears it and adds
                        // a no-students toast.
                        mClassRollCallListAdapter.setData(rollCallItems);
                        if (rollCallItems.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_students_for_roll_call_activity_class_roll_call_log);
                        }
                    }
                });
    }
}
