/*
 * Creates or edits one loyalty event. The form is seeded from the static refLoyaltyEvent, which
 * becomes mLoyaltyEvent. Saving from the header's right button requires a name, nonzero points and
 * both dates. The values are copied into mLoyaltyEvent and into a BodyParam.LoyaltyEvent that also
 * carries the current user's ids and token. After a confirmation dialog it calls
 * updateLoyaltyEvent, and it returns RESULT_OK and closes only when the reply's code is above
 * zero. The start and end date pickers limit each other, so the start cannot be set after the
 * chosen end and the end cannot be set before the start or before today.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.LoyaltyEvent;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoyaltyEventEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A static handoff: the caller sets it before starting this screen, and onDestroy clears it,
     * unless the screen is only being recreated, so a later open starts as a new event.
     */
    public static LoyaltyEvent refLoyaltyEvent;

    private EditText mNameEt;
    private EditText mContentEt;
    private EditText mPointEt;
    private TextView mStartDateTv;
    private TextView mEndDateTv;

    /**
     * A null value means no date has been chosen (or the stored one failed to parse); saving is
     * refused while either is null.
     */
    private Calendar mEndDate;
    private Calendar mStartDate;

    private LoyaltyEvent mLoyaltyEvent;

    /**
     * The same pattern both parses the event's stored date strings and formats the chosen dates
     * for display and for the request.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_event_edit);

        // Copied before initView, which picks the add or edit title according to whether this is
        // null.
        mLoyaltyEvent = refLoyaltyEvent;

        initView();

        if (mLoyaltyEvent != null) {
            mNameEt.setText(mLoyaltyEvent.name);
            mContentEt.setText(mLoyaltyEvent.description);
            mPointEt.setText(String.valueOf(mLoyaltyEvent.points));
            mStartDateTv.setText(mLoyaltyEvent.startDateStr);
            mEndDateTv.setText(mLoyaltyEvent.endDateStr);
            // When parsing fails, the view still shows the stored string, but the Calendar stays
            // null, so saving is blocked until a date is picked again.
            try {
                mStartDate = Calendar.getInstance();
                mStartDate.setTime(mSdf.parse(mLoyaltyEvent.startDateStr));
            } catch (Exception e) {
                mStartDate = null;
            }
            try {
                mEndDate = Calendar.getInstance();
                mEndDate.setTime(mSdf.parse(mLoyaltyEvent.endDateStr));
            } catch (Exception e) {
                mEndDate = null;
            }
        }
    }

    /**
     * Only dates that are set are redrawn, so an unset date keeps whatever text the view already
     * has.
     */
    private void refreshDateString() {
        if (mStartDate != null) {
            mStartDateTv.setText(mSdf.format(mStartDate.getTime()));
        }
        if (mEndDate != null) {
            mEndDateTv.setText(mSdf.format(mEndDate.getTime()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During rotation or another configuration change the handoff is kept, so the recreated
        // screen reloads the same event.
        if (!isChangingConfigurations()) {
            refLoyaltyEvent = null;
        }
    }

    @Override
    public void initView() {
        super.initView();

        if (mLoyaltyEvent == null) {
            setHeaderTitle(getString(R.string.title_add_loyalty_event));
        } else {
            setHeaderTitle(getString(R.string.title_edit_loyalty_event));
        }
        // The header's right button is routed to this class's onClick and handled under the
        // header_right_btn case.
        mHeaderRightBtn.setOnClickListener(this);
        setHeaderRightBtnTitle(R.string.save);

        mNameEt = findViewById(R.id.loyalty_event_name_et);
        mContentEt = findViewById(R.id.loyalty_event_content_et);
        mPointEt = findViewById(R.id.loyalty_event_give_points_et);
        mStartDateTv = findViewById(R.id.loyalty_event_start_date_tv);
        mEndDateTv = findViewById(R.id.loyalty_event_end_date_tv);
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);

        // Used as the date a picker opens on; each date case overwrites it before use.
        final Calendar now = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.header_right_btn: {
                final String name = mNameEt.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_name)));
                    mNameEt.requestFocus();
                    return;
                }

                // Any text that is not an integer, such as "" or "abc", leaves 0, and so does "0";
                // all three are refused below, while "12" gives 12.
                int points = 0;
                try {
                    points = Integer.parseInt(mPointEt.getText().toString());
                } catch (Exception e) {
                    // non-numeric input leaves points at 0 and is rejected below
                }
                if (points == 0) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_give_points)));
                    mPointEt.requestFocus();
                    return;
                }

                final String content = mContentEt.getText().toString();

                if (mStartDate == null) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_start_date)));
                    return;
                }

                if (mEndDate == null) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_end_date)));
                    return;
                }

                final BodyParam.LoyaltyEvent postParam = new BodyParam.LoyaltyEvent();

                // When creating, a new object supplies eventId below from its default id; when
                // editing, the existing event's id is sent.
                if (mLoyaltyEvent == null) {
                    mLoyaltyEvent = new LoyaltyEvent();
                }

                mLoyaltyEvent.name = name;
                mLoyaltyEvent.description = content;
                mLoyaltyEvent.points = points;
                // Dates are re-formatted from the Calendars rather than taken from the text views,
                // so the request always uses yyyy/MM/dd.
                mLoyaltyEvent.startDateStr = mSdf.format(mStartDate.getTime());
                mLoyaltyEvent.endDateStr = mSdf.format(mEndDate.getTime());

                // The ids and token come from getUser_2() and are read once per field.
                postParam.userId = getUser_2().userId;
                postParam.schoolId = getUser_2().schoolId;
                postParam.apiToken = getUser_2().apiToken.token;
                postParam.eventId = mLoyaltyEvent.id;
                postParam.eventName = mLoyaltyEvent.name;
                postParam.eventDescription = mLoyaltyEvent.description;
                postParam.eventPoints = mLoyaltyEvent.points;
                postParam.eventStartDate = mLoyaltyEvent.startDateStr;
                postParam.eventEndDate = mLoyaltyEvent.endDateStr;

                // The request is sent only after Yes; No just closes the dialog and leaves the
                // form open.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.loyalty_event_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService()
                                        .updateLoyaltyEvent(postParam)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<LoyaltyEvent>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<LoyaltyEvent> result) {
                                                // The server message is shown whatever the outcome;
                                                // only a code above zero closes the screen with
                                                // RESULT_OK, so a failure leaves the form open for
                                                // another try.
                                                Tool.toastMsg(LoyaltyEventEditActivity.this, result.message);
                                                if (result.code > 0) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
            break;
            case R.id.loyalty_event_start_date_iv:
            case R.id.loyalty_event_start_date_tv: {
                // The picker opens on the current start date if there is one, otherwise on today.
                if (mStartDate != null) {
                    now.setTime(mStartDate.getTime());
                }
                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day are set, so the new Calendar keeps the
                                // current time of day.
                                mStartDate = Calendar.getInstance();
                                mStartDate.set(Calendar.YEAR, year);
                                mStartDate.set(Calendar.MONTH, monthOfYear);
                                mStartDate.set(Calendar.DATE, dayOfMonth);
                                refreshDateString();
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DATE)
                );
                // Caps the start at the chosen end date, so the start can never come after the
                // end.
                if (mEndDate != null) {
                    datePickerDialog.getDatePicker().setMaxDate(mEndDate.getTimeInMillis());
                }
                datePickerDialog.show();
            }
            break;
            case R.id.loyalty_event_end_date_iv:
            case R.id.loyalty_event_end_date_tv: {
                // The end picker needs a start date first, because both its default date and its
                // minimum come from it.
                if (mStartDate == null) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_start_date)));
                    return;
                }
                // With no end chosen yet, it suggests the start plus 7 days, rolling into the next
                // month when needed: a start on the 28th of a 30-day month opens on the 5th.
                if (mEndDate == null) {
                    now.setTime(mStartDate.getTime());
                    now.add(Calendar.DATE, 7);
                } else {
                    now.setTime(mEndDate.getTime());
                }
                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // As with the start date, the time of day is left at the current
                                // time.
                                mEndDate = Calendar.getInstance();
                                mEndDate.set(Calendar.YEAR, year);
                                mEndDate.set(Calendar.MONTH, monthOfYear);
                                mEndDate.set(Calendar.DATE, dayOfMonth);
                                refreshDateString();
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DATE)
                );
                // The earliest end date allowed is today or the start date, whichever is later.
                datePickerDialog.getDatePicker().setMinDate(Math.max(System.currentTimeMillis(), mStartDate.getTimeInMillis()));
                datePickerDialog.show();
            }
            break;
            default:
                break;
        }
    }
}
