/*
 * Edits one schedule entry for a given schedule user and sends it to the server as an insert,
 * update or delete. newInstance marks the schedule's action and stores it with the user id in the
 * arguments, onCreate reads them back, and onActivityCreated wires the header, the pickers and the
 * delete button and prefills the fields when scheduleId is positive. The date and time pickers
 * write straight into the schedule's startDate and endDate, so those Date objects drive the save
 * check, while the text views only show whether a value was picked. Save and confirmed delete both
 * send a one-item list through putUserSchedule and then pass the same schedule object to the
 * host's Callback.onSaved.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.UserScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.AlarmTimePickerDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserScheduleEditorFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read by onCreate; both sides must use the same key
     * for the arguments to come back.
     */
    private static final String ARGS_SCHEDULE = "schedule";
    private static final String ARGS_SCHEDULE_USER_ID = "scheduleUserId";

    /**
     * Both formats render the same Date: sdfDate shows its day part and sdfTime its hour and
     * minute in 24-hour form, so a start at five past two in the afternoon shows as 14:05.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;
    private Button mDeleteBtn;

    private EditText mScheduleNameEt;
    private EditText mScheduleLocationEt;
    private EditText mScheduleNotifyEt;
    private EditText mScheduleNoteEt;

    private TextView mStartDateTv;
    private TextView mStartTimeTv;
    private TextView mEndDateTv;
    private TextView mEndTimeTv;

    //Parameters
    private UserScheduleActivity mActivity;
    /**
     * Working schedule read from the arguments; pickers, save and delete all change this object in
     * place, and it is the object handed to onSaved.
     */
    private User.Schedule mSchedule;
    /**
     * Id of the user whose schedule is edited, sent next to the logged-in user's id in every
     * request.
     */
    private long mScheduleUserId;
    /**
     * Set in onAttach from the host activity; receives the schedule after a successful request.
     */
    private Callback mCallback;

    /**
     * Implemented by the host activity; onSaved gets the schedule after a save or a delete, with
     * its action field telling which request was sent.
     */
    public interface Callback {
        void onSaved(User.Schedule schedule);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement Callback, and the rethrow names
            // that requirement in the crash message.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UserScheduleEditorFragment.Callback");
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserScheduleEditorFragment.
     */
    public static UserScheduleEditorFragment newInstance(long scheduleUserId, User.Schedule schedule) {
        // A null schedule becomes a fresh one marked as an insert; a given schedule is marked as
        // an update, and the caller's own object gets its action overwritten before being stored.
        UserScheduleEditorFragment fragment = new UserScheduleEditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_SCHEDULE_USER_ID, scheduleUserId);
        // action: 2 = add, 1 = update
        if (schedule == null) {
            schedule = new User.Schedule();
            schedule.action = User.ACTION_INSERT;
        } else {
            schedule.action = User.ACTION_UPDATE;
        }
        args.putSerializable(ARGS_SCHEDULE, schedule);
        fragment.setArguments(args);
        return fragment;
    }

    public UserScheduleEditorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments exist only when the fragment was built through newInstance; the user id
            // defaults to 0 if the key is absent.
            mScheduleUserId = getArguments().getLong(ARGS_SCHEDULE_USER_ID);
            mSchedule = (User.Schedule) getArguments().getSerializable(ARGS_SCHEDULE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_user_schedule_editor, container, false);
        mHeaderLeftBtn = (Button) v.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) v.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
        mDeleteBtn = (Button) v.findViewById(R.id.user_alarm_editor_delete_btn);
        mScheduleNameEt = (EditText) v.findViewById(R.id.user_schedule_editor_name_et);
        mScheduleLocationEt = (EditText) v.findViewById(R.id.user_schedule_editor_location_et);
        mScheduleNotifyEt = (EditText) v.findViewById(R.id.user_schedule_editor_notify_before_et);
        mScheduleNoteEt = (EditText) v.findViewById(R.id.user_schedule_editor_note_et);
        mStartDateTv = (TextView) v.findViewById(R.id.user_schedule_editor_start_date_tv);
        mStartTimeTv = (TextView) v.findViewById(R.id.user_schedule_editor_start_time_tv);
        mEndDateTv = (TextView) v.findViewById(R.id.user_schedule_editor_end_date_tv);
        mEndTimeTv = (TextView) v.findViewById(R.id.user_schedule_editor_end_time_tv);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a UserScheduleActivity; it supplies the progress dialog, the logged-in
        // user and back navigation used by onClick.
        mActivity = (UserScheduleActivity) getActivity();

        mHeaderLeftBtn.setOnClickListener(this);

        // An id of 0 means the schedule was never stored, so the title reads as a new schedule
        // rather than an edited one.
        mHeaderTv.setText(mSchedule.scheduleId == 0 ?
                R.string.title_new_fragment_editor_user_schedule : R.string.title_set_fragment_editor_user_schedule);

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.save);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mStartDateTv.setOnClickListener(this);
        mStartTimeTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);

        mDeleteBtn.setOnClickListener(this);
        // Only a schedule that already has a server id can be deleted, so the button is hidden
        // otherwise.
        mDeleteBtn.setVisibility(mSchedule.scheduleId <= 0 ? View.GONE : View.VISIBLE);

        // An existing schedule must carry both startDate and endDate, since both are formatted
        // here without a null check.
        if (mSchedule.scheduleId > 0) {
            mScheduleNameEt.setText(mSchedule.scheduleName);
            mScheduleLocationEt.setText(mSchedule.location);
            mScheduleNotifyEt.setText(String.valueOf(mSchedule.notifyBefore));
            mScheduleNoteEt.setText(mSchedule.note);
            mStartDateTv.setText(sdfDate.format(mSchedule.startDate));
            mStartTimeTv.setText(sdfTime.format(mSchedule.startDate));
            mEndDateTv.setText(sdfDate.format(mSchedule.endDate));
            mEndTimeTv.setText(sdfTime.format(mSchedule.endDate));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The keyboard is hidden before any action so it does not cover the dialogs or toasts that
        // follow.
        Tool.hideKeyboard(getActivity());
        // A fresh Calendar per click, captured by the picker listeners below; it starts at the
        // current moment unless a case seeds it from a stored Date.
        final Calendar calendar = Calendar.getInstance();

        switch (id) {
            case R.id.header_left_btn:
                mActivity.onBackPressed();
                break;

            case R.id.header_right_btn:
                String name = mScheduleNameEt.getText().toString();
                // Checks run in order: name, then all four date and time texts, then start
                // strictly before end; the first failure shows its own message and nothing is
                // sent.
                if (TextUtils.isEmpty(name)) {
                    Tool.toastMsg(mActivity, R.string.required_name_fragment_user_schedule_editor);
                } else if (TextUtils.isEmpty(mStartDateTv.getText()) ||
                        TextUtils.isEmpty(mStartTimeTv.getText()) ||
                        TextUtils.isEmpty(mEndDateTv.getText()) ||
                        TextUtils.isEmpty(mEndTimeTv.getText())) {
                    Tool.toastMsg(mActivity, R.string.required_date_fragment_user_schedule_editor);
                } else if (mSchedule.startDate.compareTo(mSchedule.endDate) >= 0) {
                    Tool.toastMsg(mActivity, R.string.required_incorrect_date_fragment_user_schedule_editor);
                } else {
                    mSchedule.scheduleName = name;
                    mSchedule.location = mScheduleLocationEt.getText().toString();
                    mSchedule.note = mScheduleNoteEt.getText().toString();
                    // An empty, non-numeric or out-of-int-range entry throws, and the catch leaves
                    // notifyBefore at its previous value.
                    try {
                        mSchedule.notifyBefore = Integer.valueOf(mScheduleNotifyEt.getText().toString());
                    } catch (Exception e) {
                    }

                    // A delete that did not go through leaves action 3; saving an existing schedule is an update.
                    if (mSchedule.action == User.ACTION_DELETE) {
                        mSchedule.action = User.ACTION_UPDATE;
                    }

                    // The API takes a list of schedules, so the single edited one is wrapped in a
                    // one-item list.
                    final List<User.Schedule> scheduleList = new ArrayList<>();
                    scheduleList.add(mSchedule);

                    mActivity.showProgressDialog(R.string.saving);
                    // The request body carries the logged-in user's id, the schedule user's id,
                    // the list and the API token; the call runs on the io scheduler and its result
                    // comes back on the main thread, so onNext can touch views and the callback.
                    ApiHelper.getApiService().putUserSchedule(
                            new BodyParam.UserSchedule(mActivity.getUser_2().userId, mScheduleUserId,
                                    scheduleList,
                                    mActivity.getUser_2().apiToken.token))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                @Override
                                public void onNext(RequestResult<String> stringRequestResult) {
                                    // Any result that reaches onNext counts as done; its content
                                    // is not read before the schedule goes to the host.
                                    Tool.toastMsg(mActivity, R.string.done);
                                    mCallback.onSaved(mSchedule);
                                }
                            });
                }
                break;

            case R.id.user_alarm_editor_delete_btn:
                // Only the positive button sends the delete; the negative button just closes the
                // dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
                        .setMessage(getString(R.string.sure_to_delete_fragment_user_schedule_editor))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // action 3 = delete
                                mSchedule.action = User.ACTION_DELETE;
                                // The text fields are not copied into the schedule on this path,
                                // though any picker changes already were, since pickers write the
                                // Dates directly.
                                final List<User.Schedule> scheduleList = new ArrayList<>();
                                scheduleList.add(mSchedule);

                                mActivity.showProgressDialog(R.string.saving);
                                ApiHelper.getApiService().putUserSchedule(
                                        new BodyParam.UserSchedule(mActivity.getUser_2().userId, mScheduleUserId, scheduleList,
                                                mActivity.getUser_2().apiToken.token))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> stringRequestResult) {
                                                Tool.toastMsg(mActivity, R.string.done);
                                                // The schedule passed to the host here carries the
                                                // delete action.
                                                mCallback.onSaved(mSchedule);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                // The dialog is shown through the activity's own helper rather than by calling
                // show on the builder's result.
                mActivity.showAlertDialog(dialog);
                break;

            case R.id.user_schedule_editor_start_date_tv:
                // The picker opens on the stored start date, or on today for a new schedule.
                if (mSchedule.startDate != null) {
                    calendar.setTime(mSchedule.startDate);
                }

                DatePickerDialog startDateDialog = new DatePickerDialog(mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                // Only year, month and day change; hour, minute and seconds stay
                                // from the seeded calendar. On a new schedule this keeps the
                                // current time of day, so a start Date exists even while the start
                                // time text is still empty.
                                calendar.set(Calendar.YEAR, y);
                                calendar.set(Calendar.MONTH, m);
                                calendar.set(Calendar.DAY_OF_MONTH, d);
                                mSchedule.startDate = calendar.getTime();
                                mStartDateTv.setText(sdfDate.format(mSchedule.startDate));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                startDateDialog.show();
                break;

            case R.id.user_schedule_editor_end_date_tv:
                // With no end date yet, the picker opens on the start date so the end defaults to
                // the same day.
                if (mSchedule.endDate != null) {
                    calendar.setTime(mSchedule.endDate);
                } else if (mSchedule.startDate != null) {
                    calendar.setTime(mSchedule.startDate);
                }

                DatePickerDialog endDateDialog = new DatePickerDialog(mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                // As with the start date, the time of day already on the seeded
                                // calendar survives a date change.
                                calendar.set(Calendar.YEAR, y);
                                calendar.set(Calendar.MONTH, m);
                                calendar.set(Calendar.DAY_OF_MONTH, d);
                                mSchedule.endDate = calendar.getTime();
                                mEndDateTv.setText(sdfDate.format(mSchedule.endDate));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                endDateDialog.show();
                break;

            case R.id.user_schedule_editor_start_time_tv:
                // Seeding from the stored start keeps its date when only the time is picked.
                if (mSchedule.startDate != null) {
                    calendar.setTime(mSchedule.startDate);
                }
                AlarmTimePickerDialog startTimeDialog = new AlarmTimePickerDialog(mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int h, int m) {
                                // Only hour and minute change; the date and the seconds stay from
                                // the seeded calendar. A start stored at 08:15:42 and then set to
                                // 10:30 becomes 10:30:42 on the same day.
                                calendar.set(Calendar.HOUR_OF_DAY, h);
                                calendar.set(Calendar.MINUTE, m);
                                mSchedule.startDate = calendar.getTime();
                                mStartTimeTv.setText(sdfTime.format(mSchedule.startDate));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                startTimeDialog.show();
                break;

            case R.id.user_schedule_editor_end_time_tv:
                // With no end Date yet, the end time is set on the start Date's day, and a later
                // end date pick seeds from this new endDate.
                if (mSchedule.endDate != null) {
                    calendar.setTime(mSchedule.endDate);
                } else if (mSchedule.startDate != null) {
                    calendar.setTime(mSchedule.startDate);
                }

                AlarmTimePickerDialog endTimeDialog = new AlarmTimePickerDialog(mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int h, int m) {
                                // The seconds carried over from the seeded Date take part in the
                                // start-before-end check on save.
                                calendar.set(Calendar.HOUR_OF_DAY, h);
                                calendar.set(Calendar.MINUTE, m);
                                mSchedule.endDate = calendar.getTime();
                                mEndTimeTv.setText(sdfTime.format(mSchedule.endDate));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                endTimeDialog.show();
                break;
        }
    }
}
