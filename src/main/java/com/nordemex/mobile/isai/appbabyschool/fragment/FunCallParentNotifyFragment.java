/*
 * Lets the user contact the school by phone and send notify requests for students, with a list of
 * past notify log entries. onActivityCreated loads the service config, whose success then loads
 * the phone book, and the phone book builds one button per student; the dial and pick-all buttons
 * stay disabled until this chain delivers data. Every resume re-fetches the log and registers a
 * local broadcast receiver that, on a done-notification, shows its message and fetches the log
 * again. All button clicks go through onClick, which needs a loaded and active config and a
 * 30-second gap since the last dial or notify, then either opens the dialer or posts a
 * comma-joined string of student ids.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.FunCallParentLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallParentCallLog;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallPhoneBook;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FunCallParentNotifyFragment extends BaseFragment implements View.OnClickListener {
    private Button mHeaderRightBtn;
    private XListView mList;
    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private long mLastRefreshTime;
    private FunCallParentLogListAdapter mFunCallLogListAdapter;
    private LinearLayout mPhoneNotifyLl;
    private Button mDialBtn;
    private Button mPickAllBtn;
    /**
     * Service settings from the API; null until loadConfig succeeds, and while null onClick
     * ignores every click.
     */
    private FunCallConfig mConfig;
    /**
     * Students returned by the phone book call; each one becomes a button whose tag is the entry
     * itself.
     */
    private List<FunCallPhoneBook> mPhoneBookList;
    private LinearLayout mNotifyContent;
    /**
     * Epoch milliseconds of the last dial or notify post; zero at start, so the first click always
     * passes the 30-second check.
     */
    private long mLastNotifyTime;

    public static FunCallParentNotifyFragment newInstance() {
        return new FunCallParentNotifyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is made once here, so the same instance is registered in onResume and
        // unregistered in onPause.
        myReceiver = new NotifyDoneReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fun_call_parent_notify, container, false);
        mHeaderRightBtn = view.findViewById(R.id.header_right_btn);
        mPhoneNotifyLl = view.findViewById(R.id.fun_call_phone_notify_ll);
        mList = view.findViewById(R.id.fun_call_log_list);
        mDialBtn = view.findViewById(R.id.fun_call_dial_btn);
        mPickAllBtn = view.findViewById(R.id.fun_call_pick_all_btn);
        mNotifyContent = view.findViewById(R.id.fun_call_parent_content);
        mDialBtn.setOnClickListener(this);
        mPickAllBtn.setOnClickListener(this);
        // Both buttons start disabled; refreshButtons enables them once config or phone book data
        // exists.
        mDialBtn.setEnabled(false);
        mPickAllBtn.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_fun_call));
        mHeaderRightBtn.setVisibility(View.GONE);

        mFunCallLogListAdapter = new FunCallParentLogListAdapter(mBaseActivity);
        mList.setAdapter(mFunCallLogListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60000L) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));

                    } else {
                        long deltaMinutes = (now - mLastRefreshTime) / 60000L;
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, deltaMinutes));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mList.setPullLoadEnable(false);
        // Config and phone book load once per view creation, while the log list itself is fetched
        // in onResume.
        loadConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one the sender broadcasts, and onReceive compares
        // against the same literal.
        filter.addAction("com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myReceiver, filter);
        // The log is fetched on every resume, which also covers the first display.
        refreshList();

    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myReceiver);
    }

    /**
     * Dial is enabled once a config exists; pick-all is enabled for one or more students but only
     * made visible for two or more, so with one student its layout visibility is left as it is.
     */
    private void refreshButtons() {
        if (mConfig != null) {
            mDialBtn.setEnabled(true);
        }
        if (mPhoneBookList != null && mPhoneBookList.size() > 0) {
            mPickAllBtn.setEnabled(true);
            if (mPhoneBookList.size() > 1) mPickAllBtn.setVisibility(View.VISIBLE);
            LayoutInflater inflater = mBaseActivity.getLayoutInflater();
            for (FunCallPhoneBook p : mPhoneBookList) {
                String name = p.studentName;
                // Inflating with attachToRoot false and then calling addView gives each button the
                // container's layout params.
                Button btn = (Button) inflater.inflate(R.layout.inc_fun_call_notify_btn, mNotifyContent, false);
                btn.setText(name);
                // The tag carries the phone book entry so the default branch of onClick can read
                // its student_id.
                btn.setTag(p);
                mNotifyContent.addView(btn);
                btn.setOnClickListener(this);


            }
        }
    }

    private void loadConfig() {
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getFunCallConfig(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FunCallConfig>(getContext(), true) {
                    @Override
                    public void onNext(FunCallConfig config) {
                        mConfig = config;
                        // The phone-notify section shows only when the config enables it.
                        mPhoneNotifyLl.setVisibility(mConfig.enable_phone_notify ? View.VISIBLE : View.GONE);
                        // The phone book is requested only after the config arrives, so if the
                        // config call fails the buttons stay disabled.
                        loadPhoneBook();
                    }
                });
    }

    private void loadPhoneBook() {
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getFunCallPhoneBook(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FunCallPhoneBook>>(getContext(), true) {
                    @Override
                    public void onNext(List<FunCallPhoneBook> list) {
                        mPhoneBookList = list;
                        refreshButtons();
                    }
                });
    }

    private void refreshList() {
        ApiHelper.getApiService().getFunCallParentNotify(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FunCallParentCallLog>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<FunCallParentCallLog> list) {
                        if (list == null) return;
                        // Pull-to-refresh is turned on once a list has arrived, and the view then
                        // scrolls back to the first row after the header.
                        mList.setPullRefreshEnable(true);
                        mFunCallLogListAdapter.setData(list);
                        mList.setSelectionAfterHeaderView();
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View view) {
        if (mConfig == null) return;
        // An inactive service blocks dialing and notifying alike, with a toast.
        if (!mConfig.active) {
            Tool.toastMsg(getContext(), R.string.fun_call_service_inactive);
            return;
        }
        // Example: a last action 12 s ago gives delta 12, so the toast asks to wait 30 - 12 = 18
        // more seconds.
        long delta = (System.currentTimeMillis() - mLastNotifyTime) / 1000L;
        if (delta < 30L) {
            Tool.toastMsg(getContext(), getString(R.string.pls_fun_call_notify_later, 30L - delta));
            return;
        }

        Calendar now = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        // Begin and end are today's date with the config's hour and minute, keeping the current
        // seconds.
        begin.set(Calendar.HOUR_OF_DAY, mConfig.startHour);
        begin.set(Calendar.MINUTE, mConfig.startMin);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, mConfig.endHour);
        end.set(Calendar.MINUTE, mConfig.endMin);
        // Outside the window only a toast is shown; execution continues to the dial or notify
        // below.
        if (now.before(begin) || now.after(end)) {
            Tool.toastMsg(getContext(), R.string.fun_call_service_out_time);
        }

        // Collects student ids joined by commas, e.g. three students 11, 12 and 13 give
        // "11,12,13"; the dial branch leaves it empty, so no post is made for it.
        StringBuilder sb = new StringBuilder();
        switch (view.getId()) {
            case R.id.fun_call_dial_btn:
                List<String> phoneList = mConfig.getAllPhoneNo();
                if (phoneList.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.fun_call_no_school_tel);
                    return;
                }
                // With several school numbers a chooser dialog opens and the tapped row index is
                // passed to getPhoneNo; with exactly one, that number is dialed at once.
                if (phoneList.size() > 1) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>
                            (getContext(), android.R.layout.select_dialog_item, phoneList);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.fun_call_select_school_tel)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialPhone(mConfig.getPhoneNo(which));
                                }
                            });

                    mBaseActivity.showAlertDialog(builder);


                } else {
                    dialPhone(mConfig.getPhoneNo(0));
                }
                break;
            case R.id.fun_call_pick_all_btn:
                if (mPhoneBookList != null)
                    for (FunCallPhoneBook p : mPhoneBookList) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(p.student_id);
                    }
                break;
            default:
                // Only the per-student buttons carry a FunCallPhoneBook tag, so other views fall
                // through with nothing to send.
                if (view.getTag() != null) {
                    if (view.getTag() instanceof FunCallPhoneBook) {
                        sb.append(((FunCallPhoneBook) view.getTag()).student_id);
                    }
                }

        }
        // A notify post goes out only when at least one id was collected.
        if (sb.length() > 0) {
            mBaseActivity.showProgressDialog(R.string.processing);
            BodyParam.FunCallParentNotify param = new BodyParam.FunCallParentNotify();
            param.userId = mUserId;
            param.schoolId = mSchoolId;
            param.apiToken = mApiToken;
            param.studentIds = sb.toString();
            // The 30-second gap starts when the request is sent, whether or not it later succeeds.
            mLastNotifyTime = System.currentTimeMillis();
            ApiHelper.getApiService().postFunCallParentNotify(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                        @Override
                        public void onNext(RequestResult<String> result) {
                            // The server's message is shown to the user in a dialog with a single
                            // OK button.
                            AlertDialog.Builder builder = new AlertDialog.Builder(FunCallParentNotifyFragment.this.getContext()).setMessage(result.message).setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    });
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, leaving the user to place the call;
     * a null number does nothing, and a dial also starts the 30-second gap.
     */
    private void dialPhone(String phoneNo) {
        if (phoneNo == null) return;
        Uri uri = Uri.parse("tel:" + phoneNo);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
        mLastNotifyTime = System.currentTimeMillis();
    }


    private NotifyDoneReceiver myReceiver;

    /**
     * On the done-notification action, shows the optional msg extra in a dialog and then fetches
     * the log list again.
     */
    private class NotifyDoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY")) {
                String msg = intent.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg))
                    new AlertDialog.Builder(getContext()).setPositiveButton(R.string.ok, null).setMessage(msg).show();
                refreshList();
            }
        }
    }


}
