/*
 * Shows one student's trait-development categories, lets the user step through the students passed
 * in the intent, open a category's quiz, and submit every category's answers. onCreate reads the
 * user, builds the themed views in initView and runs the intent through onNewIntent. Data is not
 * loaded there; onResume calls loadData each time, so returning from the quiz screen reloads the
 * locally saved progress. loadData either asks for a missing birthday or fetches the categories
 * from the API, and searchLocalBabyTraitDev merges them with the saved copy and decides whether
 * Submit is enabled. Submit posts the adapter's list, clears the saved copy and opens the result
 * screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyTraitDevCategoryAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyTraitDevDtlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The extra must hold a Serializable list of BabyStudent; loadData reads it on every resume,
     * so it has to be present and non-empty.
     */
    public static final String EXTRA_NAME_BABY_STUDENT_LIST = "EXTRA_NAME_BABY_STUDENT_LIST";
    /**
     * The index into that list; it defaults to 0 when absent and must lie within the list's
     * bounds.
     */
    public static final String EXTRA_NAME_BABY_STUDENT_LIST_INDEX = "EXTRA_NAME_BABY_STUDENT_LIST_INDEX";

    /**
     * True for parent users; it picks the pink or blue header and buttons and is passed to the
     * category adapter.
     */
    private boolean mForParent;
    private long mUserId;
    private int mSchoolId;

    private GridView mGridView;
    private Button mPrevBtn;
    private Button mNextBtn;
    private TextView mBabyNameTv;
    private TextView mBabyAgeTv;
    private ImageView mBabyImg;

    private List<BabyStudent> mBabyStudentList;
    private BabyStudent mBabyStudent;

    /**
     * The position of the student currently shown; the prev/next handlers keep it between 0 and
     * the list size minus 1.
     */
    private int mCurIndex;
    private BabyTraitDevCategoryAdapter mBabyTraitDevCategoryAdapter;
    /**
     * Shared by the date picker and the birthday confirm button: the picker opens on its date, and
     * confirm sends its time as the birthday.
     */
    private Calendar mCalendar;
    private String mApiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_trait_dev_dtl);

        // These fields are set before initView runs, because initView chooses colours from
        // mForParent.
        mForParent = getUser_2().userLevel == User.LEVEL_PARENT;
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;

        mApiToken = getUser_2().apiToken.token;
        initView();
        // The launching intent goes through the same setup as a later one, but the first data load
        // waits for onResume.
        onNewIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setHeaderTitle(getString(R.string.baby_trait_development));
        setHeaderRightBtnOnClickListener(this);
        setHeaderRightBtnTitle(R.string.submit);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);


        // The cast is unchecked, so the extra must really be a list of BabyStudent.
        mBabyStudentList = (List<BabyStudent>) intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT_LIST);
        mCurIndex = intent.getIntExtra(EXTRA_NAME_BABY_STUDENT_LIST_INDEX, 0);

        // This resets the picker's starting date to now for each new intent.
        mCalendar = Calendar.getInstance();

        // A new adapter replaces the old one on each intent, so no category data carries over
        // between intents.
        mBabyTraitDevCategoryAdapter = new BabyTraitDevCategoryAdapter(this, mForParent);
        mGridView.setAdapter(mBabyTraitDevCategoryAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The quiz opens only when extraQuestAge is 0; any other value shows a "not
                // applicable" toast instead of opening the quiz screen.
                if (mBabyStudent.extraQuestAge == 0) {
                    BabyTraitCategory babyTraitCategory = mBabyTraitDevCategoryAdapter.getItem(position);
                    Intent intent = new Intent(BabyTraitDevDtlActivity.this, BabyTraitDevQuizActivity.class);
                    intent.putExtra(BabyTraitDevQuizActivity.BABY_TRAIT_DEV_BABY_STUDENT, mBabyStudent);
                    intent.putExtra(BabyTraitDevQuizActivity.BABY_TRAIT_DEV_QUIZ_CATEGORY, babyTraitCategory);
                    startActivity(intent);
                } else {
                    Tool.toastMsg(getApplicationContext(), R.string.this_quiz_is_not_applicable);
                }
            }
        });
    }

    /**
     * Called from onResume and from the prev/next buttons; it refreshes every view for the student
     * at mCurIndex.
     */
    private void loadData() {
        mBabyStudent = mBabyStudentList.get(mCurIndex);
        // Submit stays off until this student's categories have been loaded and merged.
        findViewById(R.id.header_right_btn).setEnabled(false);

        // With 3 students, index 0 hides Prev and index 2 hides Next; with a single student both
        // are hidden.
        mPrevBtn.setVisibility(mCurIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        mNextBtn.setVisibility(mCurIndex == mBabyStudentList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        mBabyNameTv.setText(mBabyStudent.studentName);
        mBabyAgeTv.setText(TextUtils.isEmpty(mBabyStudent.age) ?
                getResources().getString(R.string.baby_age_no_data) :
                getResources().getString(R.string.baby_age, mBabyStudent.age));

        Glide.with(this).load(ApiHelper.getImgUrl(mBabyStudent.imgUrl)).override(600, 600).into(mBabyImg);

        // A missing birthday or age stops the load here and opens the birthday dialog instead.
        // Submit stays disabled and the grid keeps whatever it held before.
        if (TextUtils.isEmpty(mBabyStudent.birthday) || TextUtils.isEmpty(mBabyStudent.age)) {
            showDialog();
            return;
        }

        showProgressDialog(R.string.loading);
        // The request runs on the io scheduler and reports on the main thread, so onNext can
        // update the views directly.
        ApiHelper.getApiService().getBabyTraitCategory(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyTraitCategory>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<BabyTraitCategory> babyTraitCategories) {
                        // A null result is ignored, and an empty list only shows a toast; in both
                        // cases Submit stays disabled.
                        if (babyTraitCategories == null) return;
                        if (babyTraitCategories.size() > 0) {
                            searchLocalBabyTraitDev(babyTraitCategories);
                        } else {
                            Tool.toastMsg(BabyTraitDevDtlActivity.this, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Merges saved progress into the fresh API list. Categories are paired by position i, not by
     * code, so the saved list must be at least as long as the API list and in the same order.
     * Every saved field, including questList, overwrites the API value, which keeps answers made
     * on the quiz screen. When nothing is saved yet, the API list is stored as the baseline that
     * the quiz screen later updates.
     */
    private void searchLocalBabyTraitDev(List<BabyTraitCategory> list) {
        // 判断是否有没填写过的quiz
        boolean allQuizDone = false;
        List<BabyTraitCategory> localList = ZyoSharePrefence.getBabyTraitDev(this, mUserId, mBabyStudent.studentId);
        if (localList != null) {
            int unDoneNum = 0;
            for (int i = 0; i < list.size(); i++) {
                BabyTraitCategory apiCategory = list.get(i);
                BabyTraitCategory localCategory = localList.get(i);
                // 用本地保存的
                apiCategory.traitDevCategoryCode = localCategory.traitDevCategoryCode;
                apiCategory.traitDevEvaCategoryName = localCategory.traitDevEvaCategoryName;
                apiCategory.traitDevEvaCategorySort = localCategory.traitDevEvaCategorySort;
                apiCategory.isAllQuestDone = localCategory.isAllQuestDone;
                apiCategory.questList = localCategory.questList;

                if (!apiCategory.isAllQuestDone) {
                    unDoneNum ++;
                }
            }
            // Example: 4 categories with one not yet done gives unDoneNum 1, so allQuizDone is
            // false.
            allQuizDone = unDoneNum == 0;
        } else { // 没做过，保存到本地
            ZyoSharePrefence.saveBabyTrait(this, mUserId, mBabyStudent.studentId, list);
        }
        // Submit is enabled only when a saved copy existed and every category in it is marked
        // done; a first visit always leaves it disabled.
        findViewById(R.id.header_right_btn).setEnabled(localList != null && allQuizDone);
        // The adapter keeps this merged list, and Submit later sends it through getData.
        mBabyTraitDevCategoryAdapter.setData(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    ////////////////// 输入宝宝生日对话 ////////////////////////////
    public void showDialog() {
        // The dialog collects a missing birthday and sex, sends them to the server, and then
        // closes this screen rather than reloading it.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_baby_dev_input_baby_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle).create();
        // The dialog is shown before its content view is set, and the findViewById calls below
        // look up views in that custom layout.
        dialog.show();

        // Clearing these window flags lets views in the custom content take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(view);

        final TextView birthday = (TextView) dialog.findViewById(R.id.baby_birthday_tv);
        final Spinner sex = (Spinner) dialog.findViewById(R.id.baby_gender_spinner);
        Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on mCalendar's date, which is today or the last picked date.
                // DatePicker months are zero-based like Calendar.MONTH, so they are passed through
                // unchanged.
                DatePickerDialog dialog = new DatePickerDialog(BabyTraitDevDtlActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        birthday.setText(Tool.formatDate(mCalendar.getTime()));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // The order matters: the selected position, 0 for female and 1 for male, is sent as the
        // sex value.
        String[] dataArr = new String[]{getResources().getString(R.string.baby_gender_female),
                getResources().getString(R.string.baby_gender_male)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(adapter);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is only ever set by onDateSet, so an empty field means no date was
                // picked.
                if (TextUtils.isEmpty(birthday.getText().toString())) {
                    Tool.toastMsg(BabyTraitDevDtlActivity.this, getResources().getString(R.string.birthday_can_not_be_empty));
                    return;
                }

                showProgressDialog(R.string.loading);

                BodyParam.BabyStudent babyStudent = new BodyParam.BabyStudent();
                babyStudent.schoolId = mSchoolId;
                babyStudent.studentId = mBabyStudent.studentId;
                babyStudent.userId = mUserId;
                babyStudent.sex = sex.getSelectedItemPosition();
                // The birthday sent is mCalendar's time, so it keeps the time of day from when the
                // calendar was created.
                babyStudent.birthday = mCalendar.getTime();
                babyStudent.apiToken = mApiToken;

                ApiHelper.getApiService().updateBabyStudent(babyStudent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                            @Override
                            public void onNext(RequestResult<String> result) {
                                if (result == null) return;
                                Tool.toastMsg(getApplicationContext(), R.string.save);

                                // On success the dialog closes and the screen finishes, so the
                                // categories are not loaded in this session.
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole screen, since the categories cannot load while the
                // birthday is missing.
                dialog.dismiss();
                BabyTraitDevDtlActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        ViewStub viewStub = findViewById(R.id.header_layout_stub);
        // A ViewStub can be inflated only once, so this method runs only once, from onCreate.
        viewStub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        viewStub.inflate();

        mPrevBtn = (Button) findViewById(R.id.prev_baby_btn);
        mBabyNameTv = (TextView) findViewById(R.id.baby_trait_dev_baby_name_tv);
        mNextBtn = (Button) findViewById(R.id.next_baby_btn);
        mBabyImg = (ImageView) findViewById(R.id.baby_img);
        mBabyAgeTv = (TextView) findViewById(R.id.baby_age);
        mGridView = (GridView) findViewById(R.id.baby_trait_dev_category_grid_view);

        mPrevBtn.setBackgroundResource(mForParent ? R.drawable.btn_previous_baby_bg : R.drawable.btn_blue_previous_baby_bg);
        mNextBtn.setBackgroundResource(mForParent ? R.drawable.btn_next_baby_bg : R.drawable.btn_blue_next_baby_bg);
        findViewById(R.id.done_icon).setBackgroundResource(mForParent ? R.drawable.ic_baby_develop_done_pink : R.drawable.ic_baby_develop_done_blue);
        findViewById(R.id.un_done_icon).setBackgroundResource(mForParent ? R.drawable.ic_baby_develop_un_done_pink : R.drawable.ic_baby_develop_un_done_blue);
        super.initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_baby_btn:
                // The index is clamped at the ends. loadData runs even when the index did not
                // change, which simply reloads the current student.
                if (mCurIndex > 0) mCurIndex --;
                loadData();
                break;
            case R.id.next_baby_btn:
                if (mCurIndex < mBabyStudentList.size() - 1) mCurIndex ++;
                loadData();
                break;
            case R.id.header_right_btn:
                // A confirmation dialog comes first; the answers are posted only when the user
                // confirms.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.sure_to_submit_baby_trait_dev_quiz)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BodyParam.BabyTraitDevelop babyTraitDevelop = new BodyParam.BabyTraitDevelop();
                                babyTraitDevelop.schoolId = mSchoolId;
                                babyTraitDevelop.studentId = mBabyStudent.studentId;
                                babyTraitDevelop.userId = mUserId;
                                // The answer list is the adapter's merged API and saved list,
                                // including each category's questList.
                                babyTraitDevelop.answerList = mBabyTraitDevCategoryAdapter.getData();
                                babyTraitDevelop.apiToken = mApiToken;

                                showProgressDialog(R.string.loading);
                                ApiHelper.getApiService().postBabyTraitDevelop(babyTraitDevelop)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> result) {
                                                if (result == null) return;
                                                Tool.toastMsg(BabyTraitDevDtlActivity.this, R.string.save);
                                                // 清空本地保存
                                                ZyoSharePrefence.clearLocalBabyTraitByStudentId(BabyTraitDevDtlActivity.this, mUserId, mBabyStudent.studentId);

                                                Intent intent = new Intent(getApplicationContext(), BabyTraitDevResultActivity.class);
                                                // The key is written as a literal here, so it has to
                                                // match the key the result screen reads.
                                                intent.putExtra("EXTRA_NAME_BABY_STUDENT", mBabyStudent);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }
}
