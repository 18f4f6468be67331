/*
 * Edits one alarm for a given alarm user and sends it to the server as an insert, update or
 * delete. newInstance packs the target user id and an alarm object, tagged with its action, into
 * the fragment arguments, and onCreate unpacks them into mAlarm. onActivityCreated fills the form
 * from mAlarm. Each later tap in onClick writes straight back into that same object. Saving or
 * confirming a delete wraps mAlarm in a one-item list for putUserAlarm, and on success hands it to
 * the host activity through Callback.onSaved.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.UserAlarmActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single View.OnClickListener serves the header buttons, the time label, the delete button and
 * the seven repeat rows, and onClick dispatches on the view id.
 */
public class UserAlarmEditorFragment extends Fragment implements View.OnClickListener {
    private static final String ARGS_ALARM_USER_ID = "alarmUserId";
    private static final String ARGS_ALARM = "alarm";

    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;
    private TextView mSetAlarmTv;
    private EditText mAlarmNoteEt;
    private Button mDeleteBtn;
    private View mRepeatMonView;
    private CheckBox mRepeatMonCb;
    private View mRepeatTueView;
    private CheckBox mRepeatTueCb;
    private View mRepeatWenView;
    private CheckBox mRepeatWenCb;
    private View mRepeatThuView;
    private CheckBox mRepeatThuCb;
    private View mRepeatFriView;
    private CheckBox mRepeatFriCb;
    private View mRepeatSatView;
    private CheckBox mRepeatSatCb;
    private View mRepeatSunView;
    private CheckBox mRepeatSunCb;

    /**
     * Set in onActivityCreated and used for the back action, progress and alert dialogs, toasts
     * and the logged-in user's id and token.
     */
    private UserAlarmActivity mActivity;
    /**
     * Id of the user whose alarms are edited, sent to putUserAlarm next to the logged-in user's
     * id.
     */
    private long mAlarmUserId;
    /**
     * The alarm under edit; every form change is written here at once, so it is always the value
     * that gets sent.
     */
    private User.Alarm mAlarm;
    /**
     * Host activity cast in onAttach; the same activity must also be a UserAlarmActivity because
     * of the cast in onActivityCreated.
     */
    private Callback mCallback;

    /**
     * Formats only hour and minute in 24-hour form, so a time of 7:05 PM shows as "19:05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast on attach if the host cannot receive onSaved, rather than later on a
            // successful save.
            mCallback = (UserAlarmEditorFragment.Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UserAlarmEditorFragment.Callback");
        }
    }

    /**
     * Marks the alarm for insert when none is given, otherwise for update, so the server learns
     * from the action field which case applies.
     */
    public static UserAlarmEditorFragment newInstance(long alarmUserId, User.Alarm alarm) {
        UserAlarmEditorFragment fragment = new UserAlarmEditorFragment();
        Bundle b = new Bundle();
        b.putLong(ARGS_ALARM_USER_ID, alarmUserId);
        // Action codes: 1 = update, 2 = new, 3 = delete
        if (alarm == null) {
            alarm = new User.Alarm();
            alarm.action = User.ACTION_INSERT;
        } else {
            alarm.action = User.ACTION_UPDATE;
        }
        // The alarm is stored as a Serializable, so onCreate gets it back from the arguments
        // Bundle, not through a field set here.
        b.putSerializable(ARGS_ALARM, alarm);
        fragment.setArguments(b);
        return fragment;
    }

    public UserAlarmEditorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAlarmUserId = getArguments().getLong(ARGS_ALARM_USER_ID);
            // mAlarm and mAlarmUserId exist only when the fragment was built through newInstance,
            // which always sets both arguments.
            mAlarm = (User.Alarm) getArguments().getSerializable(ARGS_ALARM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_alarm_editor, container, false);

        mHeaderLeftBtn = (Button) root.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) root.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) root.findViewById(R.id.header_right_btn);
        mSetAlarmTv = (TextView) root.findViewById(R.id.user_alarm_editor_set_alarm_tv);
        mAlarmNoteEt = (EditText) root.findViewById(R.id.user_alarm_editor_name_et);
        mDeleteBtn = (Button) root.findViewById(R.id.user_alarm_editor_delete_btn);
        mRepeatMonView = root.findViewById(R.id.user_alarm_editor_repeat_mon_view);
        mRepeatMonCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_mon_cb);
        mRepeatTueView = root.findViewById(R.id.user_alarm_editor_repeat_tue_view);
        mRepeatTueCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_tue_cb);
        mRepeatWenView = root.findViewById(R.id.user_alarm_editor_repeat_wen_view);
        mRepeatWenCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_wen_cb);
        mRepeatThuView = root.findViewById(R.id.user_alarm_editor_repeat_thu_view);
        mRepeatThuCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_thu_cb);
        mRepeatFriView = root.findViewById(R.id.user_alarm_editor_repeat_fri_view);
        mRepeatFriCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_fri_cb);
        mRepeatSatView = root.findViewById(R.id.user_alarm_editor_repeat_sat_view);
        mRepeatSatCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_sat_cb);
        mRepeatSunView = root.findViewById(R.id.user_alarm_editor_repeat_sun_view);
        mRepeatSunCb = (CheckBox) root.findViewById(R.id.user_alarm_editor_repeat_sun_cb);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast here because the activity's helper methods are needed, not just its Callback role.
        mActivity = (UserAlarmActivity) getActivity();

        mHeaderLeftBtn.setOnClickListener(this);
        // An alarmId of 0 picks the "new" title and any other value the "set" title.
        mHeaderTv.setText(mAlarm.alarmId == 0 ? R.string.title_new_fragment_editor_user_alarm :
                R.string.title_set_fragment_editor_user_alarm);
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.save);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mSetAlarmTv.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        // Delete is offered only for an alarm with a positive id, so an alarm not yet saved cannot
        // be deleted from here.
        mDeleteBtn.setVisibility(mAlarm.alarmId > 0 ? View.VISIBLE : View.GONE);
        mRepeatMonView.setOnClickListener(this);
        mRepeatTueView.setOnClickListener(this);
        mRepeatWenView.setOnClickListener(this);
        mRepeatThuView.setOnClickListener(this);
        mRepeatFriView.setOnClickListener(this);
        mRepeatSatView.setOnClickListener(this);
        mRepeatSunView.setOnClickListener(this);

        // The name is filled only together with a set time, so an alarm without a time also starts
        // with an empty note.
        if (mAlarm.alarmTime != null) {
            mSetAlarmTv.setText(sdf.format(mAlarm.alarmTime));
            mAlarmNoteEt.setText(mAlarm.alarmName);
        }
        validAlarmRepeatView();
    }

    // Repeat flags: 1 = on, 0 = off
    private void validAlarmRepeatView() {
        // Syncs each checkbox from mAlarm; any stored value other than 1 shows as unchecked.
        mRepeatMonCb.setChecked(mAlarm.repeatMon == 1);
        mRepeatTueCb.setChecked(mAlarm.repeatTue == 1);
        mRepeatWenCb.setChecked(mAlarm.repeatWen == 1);
        mRepeatThuCb.setChecked(mAlarm.repeatThu == 1);
        mRepeatFriCb.setChecked(mAlarm.repeatFri == 1);
        mRepeatSatCb.setChecked(mAlarm.repeatSat == 1);
        mRepeatSunCb.setChecked(mAlarm.repeatSun == 1);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Runs before the dispatch, so any tap, even on a repeat row, closes the soft keyboard.
        Tool.hideKeyboard(getActivity());
        switch (id) {
            case R.id.header_left_btn:
                mActivity.onBackPressed();
                break;
            case R.id.header_right_btn:
                // Checks mAlarm rather than the checkboxes; both match because each row tap below
                // updates them together.
                if (mAlarm.repeatMon == 0 &&
                        mAlarm.repeatTue == 0 &&
                        mAlarm.repeatWen == 0 &&
                        mAlarm.repeatThu == 0 &&
                        mAlarm.repeatFri == 0 &&
                        mAlarm.repeatSat == 0 &&
                        mAlarm.repeatSun == 0) {
                    Tool.toastMsg(mActivity, R.string.repeat_required_fragment_user_alarm_editor);
                    return;
                }
                // The note is read only at save time, since typing in the field does not update
                // mAlarm.
                mAlarm.alarmName = mAlarmNoteEt.getText().toString();
                // putUserAlarm takes a list, so the single alarm is wrapped in one.
                ArrayList<User.Alarm> alarmArrayList = new ArrayList<>();
                alarmArrayList.add(mAlarm);
                mActivity.showProgressDialog(R.string.saving);
                // The request runs on the io scheduler and its result arrives on the main thread,
                // so onNext can show a toast and call the host.
                ApiHelper.getApiService().putUserAlarm(
                        new BodyParam.UserAlarm(
                                mActivity.getUser_2().userId,
                                mAlarmUserId,
                                alarmArrayList,
                                mActivity.getUser_2().apiToken.token))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                            @Override
                            public void onNext(RequestResult<String> v) {
                                Tool.toastMsg(mActivity, R.string.done);
                                // Passes the same mAlarm object back, with its action still set
                                // for insert or update.
                                mCallback.onSaved(mAlarm);
                            }
                        });
                break;
            case R.id.user_alarm_editor_set_alarm_tv:
                // Starts from the current time, or from the stored alarm time if there is one, so
                // the dialog opens on that hour and minute.
                final Calendar calendar = Calendar.getInstance();
                if (mAlarm.alarmTime != null) {
                    calendar.setTime(mAlarm.alarmTime);
                }
                // Opens in 24-hour mode, matching the "HH:mm" label format.
                TimePickerDialog dialog = new TimePickerDialog(
                        mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only hour and minute change; the date and the seconds stay from
                                // the starting Calendar. Picking 7 and 30 stores a time that shows
                                // as "07:30".
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                mAlarm.alarmTime = calendar.getTime();
                                mSetAlarmTv.setText(sdf.format(mAlarm.alarmTime));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
                break;
            case R.id.user_alarm_editor_delete_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(
                        getString(R.string.sure_to_delete_fragment_user_alarm_editor))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Changes the action only after the user confirms; choosing "no"
                                // leaves mAlarm untouched.
                                mAlarm.action = User.ACTION_DELETE;
                                ArrayList<User.Alarm> alarmArrayList = new ArrayList<>();
                                alarmArrayList.add(mAlarm);
                                mActivity.showProgressDialog(R.string.saving);
                                ApiHelper.getApiService().putUserAlarm(
                                        new BodyParam.UserAlarm(
                                                mActivity.getUser_2().userId,
                                                mAlarmUserId,
                                                alarmArrayList,
                                                mActivity.getUser_2().apiToken.token))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> v) {
                                                Tool.toastMsg(mActivity, R.string.done);
                                                // After a delete, the host gets the alarm with its
                                                // action now set to delete.
                                                mCallback.onSaved(mAlarm);
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.no, null);
                // The activity shows the dialog built here.
                mActivity.showAlertDialog(builder);
                break;
            case R.id.user_alarm_editor_repeat_mon_view:
                // Tapping the whole row flips the box, and the next line copies its new state into
                // mAlarm as 1 or 0.
                mRepeatMonCb.setChecked(!mRepeatMonCb.isChecked());
                mAlarm.repeatMon = mRepeatMonCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_tue_view:
                mRepeatTueCb.setChecked(!mRepeatTueCb.isChecked());
                mAlarm.repeatTue = mRepeatTueCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_wen_view:
                mRepeatWenCb.setChecked(!mRepeatWenCb.isChecked());
                mAlarm.repeatWen = mRepeatWenCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_thu_view:
                mRepeatThuCb.setChecked(!mRepeatThuCb.isChecked());
                mAlarm.repeatThu = mRepeatThuCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_fri_view:
                mRepeatFriCb.setChecked(!mRepeatFriCb.isChecked());
                mAlarm.repeatFri = mRepeatFriCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_sat_view:
                mRepeatSatCb.setChecked(!mRepeatSatCb.isChecked());
                mAlarm.repeatSat = mRepeatSatCb.isChecked() ? 1 : 0;
                break;
            case R.id.user_alarm_editor_repeat_sun_view:
                mRepeatSunCb.setChecked(!mRepeatSunCb.isChecked());
                mAlarm.repeatSun = mRepeatSunCb.isChecked() ? 1 : 0;
                break;
        }
    }

    /**
     * Implemented by the host activity; onSaved is called once for each successful save or delete
     * request.
     */
    public interface Callback {
        public abstract void onSaved(User.Alarm alarm);
    }
}
