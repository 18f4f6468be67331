/*
 * Lets a user grant a number of loyalty points for one event to chosen students of one class. The
 * event id and a default point value arrive as intent extras, and the default prefills the points
 * field. The class spinner is loaded from the server, and each class selection reloads the student
 * grid; the search box hands its keyword to the grid adapter. The header button checks the points
 * and the checked students, asks for confirmation and posts the grant. On a positive result code
 * it returns RESULT_OK to the caller and closes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.LoyaltyPointStudentAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.Student;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoyaltyEventPointEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys read in onNewIntent; the log screen uses these same constants when it starts this
     * activity. A missing extra reads as 0.
     */
    public static String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static String EXTRA_EVENT_POINTS = "EXTRA_EVENT_POINTS";
    /**
     * Event id and default points from the launching intent. mEventId is sent unchanged with the
     * grant, while mEventPoints only prefills the points field, which the user may edit.
     */
    private int mEventId, mEventPoints;
    private EditText mPointEt;
    /**
     * Class last picked in the spinner. It is used both to load students and as schoolCourseId in
     * the grant, so the grant goes to whichever class was selected last.
     */
    private long mClassId;
    private SearchableSpinner mClassSp;
    private AutoCompleteTextView mSearchEt;
    private ImageButton mSearchBtn;
    private RecyclerView mStudentList;
    private LoyaltyPointStudentAdapter mListAdapter;
    private SQLiteHelper mSQLiteHelper;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_event_point_edit);

        initView();

        /* 優先順序需放在定義完UI元件後 */
        setHeaderTitle(getString(R.string.title_loyalty_event_point_target));

        // Reads the extras now so that the points field filled next shows the event's value rather
        // than 0.
        onNewIntent(getIntent());

        mPointEt.setText(String.valueOf(mEventPoints));

        mSQLiteHelper = SQLiteHelper.getInstance(this);
        // Autocomplete suggestions come from the stored search history and are rebuilt only when a
        // search changes that history.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
        mSearchEt.setAdapter(mAdapter);
        mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing the drop-down is posted with a delay, so it runs 100 ms after the item
                // click has been handled rather than inside it.
                mSearchEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSearchEt.dismissDropDown();
                    }
                }, 100);
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed and routed through the search
                // button, so both paths share the history and keyword logic. Other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchBtn.performClick();// 模擬點擊查詢按鈕
                    return true;
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(LoyaltyEventPointEditActivity.this);

                // 搜尋紀錄儲存
                String keyword = mSearchEt.getText().toString();
                // Empty keywords are never saved, and the suggestion list is reloaded only if
                // updateSearchHistory reports a change.
                if (!keyword.isEmpty() && mSQLiteHelper.updateSearchHistory(keyword)) {
                    mAdapter.clear();
                    mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
                }

                // The keyword is passed on even when empty. A search only hands it to the grid
                // adapter and makes no server request.
                mListAdapter.setKeyword(keyword);
            }
        });

        mClassSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every class change reloads the student grid from the server for the new id.
                MsgTarget data = (MsgTarget) adapterView.getItemAtPosition(position);
                mClassId = data.targetId;
                refreshStudentList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mStudentList.setHasFixedSize(true);
        // Students are shown three per row.
        mStudentList.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid adapter must exist before the spinner gets its classes, since class selection
        // and search both call into it.
        mListAdapter = new LoyaltyPointStudentAdapter(this);
        mStudentList.setAdapter(mListAdapter);

        // Called last, so the spinner gets its data only after all listeners and the grid adapter
        // are in place.
        refreshClass();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        mEventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);
        mEventPoints = intent.getIntExtra(EXTRA_EVENT_POINTS, 0);
    }

    @Override
    public void initView() {
        super.initView();

        // Button
        mHeaderRightBtn.setOnClickListener(this);
        setHeaderRightBtnTitle(R.string.submit);

        mPointEt = findViewById(R.id.loyalty_give_points_et);

        mClassSp = findViewById(R.id.loyalty_event_class_sp);
        mSearchEt = findViewById(R.id.loyalty_event_search_et);
        mSearchBtn = findViewById(R.id.loyalty_event_search_btn);
        mStudentList = findViewById(R.id.loyalty_points_student_rv);

        // SearchableSpinner
        mClassSp.setTitle(getString(R.string.select_class));
        mClassSp.setPositiveButton(getString(R.string.cancel));
    }

    /**
     * Fetches the user's class list and makes it the spinner's data. ArrayAdapter shows each
     * MsgTarget through its toString.
     */
    private void refreshClass() {
        showProgressDialog(R.string.loading);
        // 轉圈圈要先定義
        ApiHelper.getApiService().getMsgTarget(getUser_2().userId, getUser_2().schoolId, 1, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(this, true) {
                    @Override
                    public void onNext(List<MsgTarget> list) {
                        ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<>(LoyaltyEventPointEditActivity.this, android.R.layout.simple_spinner_item, list);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mClassSp.setAdapter(adapter);
                    }
                });
    }

    /**
     * Loads the students of mClassId and replaces the grid's data with them.
     */
    public void refreshStudentList() {
        showProgressDialog(R.string.loading);
        User user = getUser_2();
        ApiHelper.getApiService().getClassStudentList(user.schoolId, mClassId, 0, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Student>>(this, true) {
                    @Override
                    public void onNext(List<Student> list) {
                        mListAdapter.setData(list);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.header_right_btn: {
                // Text that does not parse leaves points at 0, and 0 is rejected with a toast.
                // That covers an empty field, "abc" or a value beyond int range. A negative value
                // such as "-5" does parse and passes this check.
                int points = 0;
                try {
                    points = Integer.parseInt(mPointEt.getText().toString());
                } catch (Exception e) {
                }
                if (points == 0) {
                    Tool.toastMsg(this, getString(R.string.loyalty_event_check_msg, getString(R.string.loyalty_event_give_points)));
                    mPointEt.requestFocus();
                    return;
                }

                // At least one student must be checked; their ids become studentIdList.
                List<Long> data = mListAdapter.getCheckedUserIdList();

                if (data.size() == 0) {
                    Tool.toastMsg(this, getString(R.string.loyalty_check_student_first));
                    return;
                }

                // The request body is built before the dialog opens, so the Yes handler posts the
                // values as they were when the button was pressed.
                final BodyParam.LoyaltyPoint postParam = new BodyParam.LoyaltyPoint();
                postParam.userId = getUser_2().userId;
                postParam.schoolId = getUser_2().schoolId;
                postParam.apiToken = getUser_2().apiToken.token;
                postParam.eventId = mEventId;
                postParam.points = points;
                postParam.schoolCourseId = mClassId;
                postParam.studentIdList = data;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.loyalty_event_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService().addLoyaltyPoint(postParam)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<Boolean>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<Boolean> result) {
                                                Tool.toastMsg(LoyaltyEventPointEditActivity.this, result.message);
                                                // A code above 0 counts as success: the log screen
                                                // reloads on RESULT_OK, and this screen closes.
                                                // Otherwise only the server message is shown, and
                                                // the user stays here and can retry.
                                                if (result.code > 0) {
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
            }
            default:
        }
    }
}
