/*
 * Builds a screen for sending stay notifications for the students of one class. It picks a class
 * from the local SQLite cache or the server, loads that class's items from the server, and draws
 * one row for each visible item into a plain LinearLayout. Rows and items are tied together
 * through view tags. The item list in mCurrentItemList is the shared state that the search box,
 * row clicks, the toggle-all control, the reason fields and submit all change before drawList or
 * validListView repaints it. Submitting fills blank reasons from the shared reason field, requires
 * a reason on every checked item, asks for confirmation, posts the checked items and reloads on
 * success.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.StayNotificationLogActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.StayNotifyListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the header submit button, the log button, the class picker
 * and the toggle-all row, and onClick tells them apart by view id.
 */
public class StayNotifyFragment extends BaseFragment implements View.OnClickListener, StayNotifyListAdapter.Callback {
    /**
     * Formats the card's time label as month/day followed by 24-hour hours:minutes; it is static
     * and shared, and here it is only used from main-thread lifecycle methods.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
    private BaseActivity mBaseActivity;
    // views
    private Button mHeaderRightBtn;
    private TextView mCurrentTimeTv;
    private Button mViewLogBtn;
    private TextView mClassNameTv;
    private EditText mAllReasonEt;
    private View mPickClassView;
    private View mAllStudentCheckedView;
    private CheckBox mAllStudentCheckedCb;
    private LinearLayout mList;
    private EditText mSearchEt;
    // values
    private long mLastRefreshTime;
    private Date mCurrentTime;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Selected class; null until one comes from the cache, the server or the secondary menu, and
     * refreshList refuses to load while it is null.
     */
    private MsgTarget mMsgTarget;
    /**
     * Items of the selected class as returned by the server; null until the first load finishes,
     * which is why search, toggle-all and drawList skip work on null. Each item's isHidden,
     * isChecked and note fields hold the screen state, so rebuilding rows does not lose a
     * selection or a reason.
     */
    private List<StayNotifyItem> mCurrentItemList;

    public StayNotifyFragment() {
    }

    public static StayNotifyFragment newInstance() {
        StayNotifyFragment fragment = new StayNotifyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stay_notify, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.stay_notify_current_time_tv);
        mViewLogBtn = (Button) view.findViewById(R.id.stay_notify_log_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.stay_notify_class_name_tv);
        mPickClassView = view.findViewById(R.id.stay_notify_pick_class_ll);
        mAllStudentCheckedView = view.findViewById(R.id.stay_notify_pick_all_checked_ll);
        mAllStudentCheckedCb = (CheckBox) view.findViewById(R.id.stay_notify_all_checked_cb);
        mAllReasonEt = (EditText) view.findViewById(R.id.stay_notify_all_reason_et);
        mList = (LinearLayout) view.findViewById(R.id.stay_notify_list);
        mSearchEt = (EditText) view.findViewById(R.id.stay_notify_student_name_et);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentTime = new Date();
        mBaseActivity = getBaseActivity();

        // User id, school id and token are read once here and reused by every server call in this
        // fragment, so getUser_2 must already return a user with an api token at this point.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        // header
        setHeaderTitle(getString(R.string.title_fragment_stay_notify));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        // card
        mCurrentTimeTv.setText(sdf.format(mCurrentTime));
        mClassNameTv.setText("");
        mViewLogBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        mAllStudentCheckedView.setOnClickListener(this);

        // The cached class list is tried first; its first entry becomes the selected class and its
        // items load at once, with no server call for the class list.
        ArrayList<MsgTarget> allMsgTargets = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mSchoolId, 1);
        if (allMsgTargets.size() > 0) {
            mMsgTarget = allMsgTargets.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList();
        } else {
            // With no cached classes, the list comes from the server with the same school and type
            // arguments; the request runs on an io thread and its result is handled on the main
            // thread so views can be touched.
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargets) {
                            if (msgTargets.size() > 0) {
                                // Storing the server list lets later openings take the cached
                                // branch above.
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mSchoolId, 1, msgTargets);
                                // The null check keeps a class chosen through the secondary menu
                                // callback registered in onResume from being overwritten if the
                                // user picked it before this reply arrived.
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCurrentItemList == null) return;
                // Filtering is a case-insensitive substring match on nickname: the key "an" keeps
                // "Ana" and "Jan" and hides "Bob", while an empty key shows every item. Only
                // isHidden changes, so checks and reasons on hidden items are kept and still count
                // at submit.
                String key = s.toString().toLowerCase();
                boolean emptyKey = TextUtils.isEmpty(key);
                for (StayNotifyItem item : mCurrentItemList) {
                    boolean hidden = true;
                    if (emptyKey) {
                        hidden = false;
                    } else {
                        String nodeTag = item.nickname.toLowerCase();
                        if (nodeTag.indexOf(key) > -1) {
                            hidden = false;
                        }
                    }
                    item.isHidden = hidden;
                }
                // Rows are rebuilt because hidden items get no row at all, not a hidden row.
                drawList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown time is refreshed on every resume, while mCurrentTime keeps the time set in
        // onActivityCreated.
        mCurrentTimeTv.setText(sdf.format(new Date()));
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
        int id = v.getId();
        hideKeyboard();
        if (id == R.id.header_right_btn) {
            // submit
            List<StayNotifyItem> allItems = mCurrentItemList;
            // Submitting before any load works on an empty list and ends in the no-items message.
            if (allItems == null) allItems = new ArrayList<StayNotifyItem>();
            List<StayNotifyItem> submitItems = new ArrayList<>();
            // fill empty reason
            String allReason = mAllReasonEt.getText().toString();
            // The shared reason fills only checked items whose own note is empty, so a reason
            // typed on a row always wins. The items are changed in place, so the filled reasons
            // appear when their rows are next painted.
            if (!TextUtils.isEmpty(allReason)) {
                for (StayNotifyItem item : allItems) {
                    if (item.isChecked && TextUtils.isEmpty(item.note)) {
                        item.note = allReason;
                    }
                }
            }
            // validate allItems
            int position = 0;
            String emptyReasonNick = null;
            for (StayNotifyItem item : allItems) {
                if (item.isChecked) {
                    if (TextUtils.isEmpty(item.note)) {
                        emptyReasonNick = item.nickname;
                        break;
                    } else {
                        submitItems.add(item);
                    }
                }
                position++;
            }
            if (!TextUtils.isEmpty(emptyReasonNick)) {
                // rows of hidden items are not in the list, so look the row up by its item
                View emptyReasonView = mList.findViewWithTag(allItems.get(position));
                if (emptyReasonView != null) {
                    emptyReasonView.requestFocus();
                }
                Tool.toastMsg(mBaseActivity, getString(R.string.no_stay_reason_fragment_stay_notify, emptyReasonNick));
            } else {
                // process submit
                if (submitItems.size() > 0) {
                    final List<StayNotifyItem> finalSubmitItems = submitItems;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
                            .setMessage(getString(R.string.sure_to_submit_fragment_stay_notify))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BodyParam.StayNotification postParams = new BodyParam.StayNotification();
                            postParams.userId = mUserId;
                            postParams.schoolId = mSchoolId;
                            postParams.courseId = mMsgTarget.targetId;
                            postParams.apiToken = mApiToken;
                            postParams.stayNofitycationList = finalSubmitItems;

                            mBaseActivity.showProgressDialog(R.string.processing);
                            ApiHelper.getApiService().postStayNotification(postParams)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                        @Override
                                        public void onNext(RequestResult<String> stringRequestResult) {
                                            // The result code is turned into a message in every
                                            // case; only a positive code counts as success and
                                            // reloads the class, which also clears the toggle-all
                                            // box.
                                            int resId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                                            Tool.toastMsg(mBaseActivity, resId);
                                            if (stringRequestResult.code > 0) {// post success
                                                refreshList();
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                            mBaseActivity.showHeaderRightBtn();
                                        }
                                    });
                        }
                    }).setNegativeButton(R.string.no, null);
                    mBaseActivity.showAlertDialog(builder);
                } else {
                    Tool.toastMsg(mBaseActivity, R.string.no_stay_item_fragment_stay_notify);
                }
            }
        } else if (id == R.id.stay_notify_log_btn) {
            // view stay notify logs
            Intent intent = new Intent(mBaseActivity, StayNotificationLogActivity.class);
            // Passes the current class, which may be null, to the log screen under the
            // EXTRA_MSG_TARGET key.
            intent.putExtra("EXTRA_MSG_TARGET", mMsgTarget);
            startActivity(intent);
        } else if (id == R.id.stay_notify_pick_class_ll) {
            // pick class
            ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId);
        } else if (id == R.id.stay_notify_pick_all_checked_ll) {
            // pick all items
            mAllStudentCheckedCb.setChecked(!mAllStudentCheckedCb.isChecked());
            // The box flips first and every item, hidden ones included, takes its new state; only
            // the existing visible rows are repainted, since no row needs to be added or removed.
            if (mCurrentItemList != null) {
                for (StayNotifyItem item : mCurrentItemList) {
                    item.isChecked = mAllStudentCheckedCb.isChecked();
                }
                validListView();
            }
        }
    }

    /**
     * Loads the selected class's items from the server and replaces the whole list. The toggle-all
     * box is reset first because the new items carry their own check state.
     */
    private void refreshList() {
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_roll_call);
        } else {
            mAllStudentCheckedCb.setChecked(false);
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getStayNotification(mUserId, mSchoolId, mMsgTarget.targetId, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<StayNotifyItem>>(getContext(), true) {
                        @Override
                        public void onNext(List<StayNotifyItem> stayNotifyItems) {
                            // An empty result still replaces the old list, so rows of the previous
                            // class are cleared.
                            if (stayNotifyItems.size() == 0) {
                                Tool.toastMsg(mBaseActivity, R.string.no_student_fragment_stay_notify);
                            }
                            mCurrentItemList = stayNotifyItems;
                            drawList();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            onLoad();
                        }
                    });
        }
    }

    /**
     * Rebuilds every row from mCurrentItemList and skips hidden items, then leaves names and check
     * state to validListView.
     */
    private void drawList() {
        if (mCurrentItemList == null) return;
        mList.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (StayNotifyItem item : mCurrentItemList) {
            if (item.isHidden) {
                continue;
            }
            View view = inflater.inflate(R.layout.list_item_stay_notify, mList, false);
            // A row click toggles the item found through the row's tag and repaints only that row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StayNotifyItem item = (StayNotifyItem) v.getTag();
                    item.isChecked = !item.isChecked;
                    ImageView itemCheckIv = (ImageView) v.findViewById(R.id.stay_notify_item_check_iv);
                    EditText reasonEt = (EditText) v.findViewById(R.id.stay_notify_item_reason_et);
                    validCheck(item, itemCheckIv, reasonEt);
                }
            });
            // The tag links row and item for the click handler, for validListView and for the
            // focus lookup in submit.
            view.setTag(item);
            EditText reasonEt = (EditText) view.findViewById(R.id.stay_notify_item_reason_et);
            // Each row gets its own watcher bound to its item, so typing a reason writes straight
            // into that item's note. The watcher is added before validListView sets the text, so
            // that text also passes through it.
            reasonEt.addTextChangedListener(new MyTextWatcher(item));
            mList.addView(view);
        }
        validListView();
    }

    /**
     * Walks the existing rows only, so items without a row, the hidden ones, are not repainted.
     */
    private void validListView() {
        int count = mList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mList.getChildAt(i);
            StayNotifyItem item = (StayNotifyItem) child.getTag();
            ImageView itemCheckIv = (ImageView) child.findViewById(R.id.stay_notify_item_check_iv);
            TextView nicknameTv = (TextView) child.findViewById(R.id.stay_notify_item_name_tv);
            EditText reasonEt = (EditText) child.findViewById(R.id.stay_notify_item_reason_et);
            nicknameTv.setText(item.nickname);
            validCheck(item, itemCheckIv, reasonEt);
        }
    }

    private void onLoad() {
    }

    @Override
    public void scrollToTop(int tabHeight) {
    }

    @Override
    public void hideKeyboard() {
        Tool.hideKeyboard(getActivity());
    }

    private void validCheck(StayNotifyItem item, ImageView itemCheckIv, EditText reasonEt) {
        // Checked rows show the reason field filled from the item's note. Unchecked rows make it
        // INVISIBLE, which keeps its space in the layout, and leave the note on the item, so
        // checking the row again brings the reason back.
        if (item.isChecked) {
            itemCheckIv.setImageResource(R.drawable.btn_check_common2_c);
            reasonEt.setVisibility(View.VISIBLE);
            // This setText also runs through the row's MyTextWatcher, which writes the text back
            // into the same note.
            reasonEt.setText(item.note);
        } else {
            itemCheckIv.setImageResource(R.drawable.btn_check_common_n);
            reasonEt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps one item's note in step with its row's reason field, so notes outlive the rows that
     * drawList throws away.
     */
    class MyTextWatcher implements TextWatcher {
        StayNotifyItem mmItem;

        public MyTextWatcher(StayNotifyItem mmItem) {
            this.mmItem = mmItem;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mmItem != null) {
                mmItem.note = s.toString();
            }
        }
    }
}
