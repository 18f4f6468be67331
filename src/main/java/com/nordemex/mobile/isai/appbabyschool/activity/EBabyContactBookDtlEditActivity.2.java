package com.nordemex.mobile.isai.appbabyschool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;

/**
 * Edit screen for one child's contact-book entry. It implements View.OnClickListener, so the add
 * buttons and file buttons bound below can register this activity itself as their click handler.
 * Many view fields assigned in initView are not declared here and so are inherited from
 * BaseActivity or its supertypes.
 */
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Two scrolling pages, one for the at-school status and one for learning. mTabRg is bound
     * alongside them in initView.
     */
    private ScrollView mAtSchoolView, mLearnView;

    private ImageButton mNextBtn;

    /**
     * Outer section containers. Each LinearLayout groups one form section so the whole section can
     * be handled as a unit.
     */
    private LinearLayout mMoodStatusView, mBodyStatusView,
            mEatFoodView, mFeedMedView,
            mBringBackView, mBodyStatusOtherView, mBringBackOtherView, mExcretionView,
            mDiaperView, mDefecationView, mHurtView, mAccHandlingView, mMilkStockView;

    /**
     * Containers that receive repeated item rows, one row per entry added. These are separate from
     * the section views above.
     */
    private LinearLayout mExcretionList,
            mEatFoodList, mDefecationList, mDiaperList, mHurtList,
            mKissDrinkList, mKissMealView;

    /**
     * Counter labels paired with the item lists, plus the "Mul" labels that display a multi-choice
     * selection as text.
     */
    private TextView mHurtCountTv, mEatFoodCountTv, mBringBackMulTv, mExcretionCountTv,
            mDiaperCountTv, mDefecationCountTv, mPostedTodayMulTv;

    private EditText mMoodStatusOtherEt, mMoodStatusReasonEt, mMoodStatusHandleEt,
            mAccHandlingEt,
            mBringBackOtherEt, mBodyStatusOtherEt;

    private Spinner mMoodStatusSp, mBodyStatusSp, mFeedMedSp;

    private Button mAddSchoolTempBtn, mAddSleepBtn, mAddEatFoodBtn, mAddDefecationBtn,
            mAddDiaperBtn, mAddExcretionBtn, mAddHurtBtn, mAddKissDrinkBtn;


    /**
     * Free-text quantity inputs for the three meal slots and for the breast-milk stock.
     */
    private EditText mKissMealMorQtyEt, mKissMealLunQtyEt, mKissMealAftQtyEt, mMilkStockEt;

    private LinearLayout mKissDrinkView;

    //Kiss

    private TextView mKissDrinkCountTv;

    /**
     * Meal slot, buttock and shower sections. Each meal slot has a time label, a quantity input, a
     * multi-choice label and a nested "other" view.
     */
    private LinearLayout mKissMealMorView, mKissMealLunView, mKissMealAftView,
            mKissButtockView, mKissShowerView;

    private Spinner mKissButtockSp, mKissButtockSymSp, mKissShowerSp, mMilkStockSp;
    private TextView mKissMealMorMulTv, mKissMealLunMulTv, mKissMealAftMulTv;
    private EditText mKissMealMorOtherEt, mKissMealLunOtherEt, mKissMealAftOtherEt, mKissButtockSymOtherEt, mKissButtockHandleEt;

    /**
     * Nested "other" sub-views. Each holds the free-text input that belongs to an "other" choice.
     */
    private LinearLayout mKissMealMorOtherView, mKissMealLunOtherView, mKissMealAftOtherView, mKissButtockSymOtherView;

    private TextView mKissShowerTimeTv, mKissButtockTimeTv, mKissMealMorTimeTv, mKissMealLunTimeTv, mKissMealAftTimeTv;

    /**
     * Participation and overall-performance rows are repeated for three activity slots, suffixed 1
     * to 3. They must stay in step with the today_act_*1..3 lookups in initView.
     */
    private LinearLayout mParticipateView1, mOverallPerformView1;
    private Spinner mParticipateSp1, mOverallPerformSp1;
    private EditText mParticipateOtherEt1;

    private LinearLayout mParticipateView2, mOverallPerformView2;
    private Spinner mParticipateSp2, mOverallPerformSp2;
    private EditText mParticipateOtherEt2;
    // learning activities
    private LinearLayout mActivityDescView, mActivityPlanView, mActivityToiletView, mActivityOtherView;
    private TextView mActivityPlanMulTv;
    private EditText mActivityToiletEt, mActivityOtherEt;

    private LinearLayout mParticipateView3, mOverallPerformView3;
    private Spinner mParticipateSp3, mOverallPerformSp3;
    private EditText mParticipateOtherEt3;

    /**
     * Two date labels, one per page, plus release time, parent-note and deadline labels used in
     * the reply area.
     */
    private TextView mDateTv1, mDateTv2, mContactBookTimeTv, mParentNoteTv, mParentReplyTimeTv, mParentReplyFileDeadLineTv
            , mPersonFileDeadlineTv;

    private ImageButton mParentEditBtn;
    private LinearLayout mParentReplyView;

    // Contact Book Files
    private LinearLayout mAddFileLl;
    /**
     * Buttons for attaching a picture, a video or an audio file to the contact book. Chosen files
     * are shown in mUploadFileGrid.
     */
    private ImageButton mAddPicBtn, mAddVideoBtn, mAddAudioBtn;

    /**
     * Binds every view field to its widget in the layout. Activity.findViewById returns null when
     * the id is absent from the current content view, so this must run after the layout is set. A
     * field whose widget is missing stays null and fails only when it is first used.
     */
    @Override
    public void initView(){
        // Runs the base setup before the lookups below. If the base class also assigns one of the
        // shared fields, the value assigned here is the one that remains.
        super.initView();

        // Student name and the previous/next buttons for moving between students. mPrevBtn is
        // inherited, while mNextBtn is declared in this class.
        mStudentNameTv = (TextView) findViewById(R.id.contact_book_student_name_tv);
        mPrevBtn = (ImageButton) findViewById(R.id.prev_student_btn);
        mNextBtn = (ImageButton) findViewById(R.id.next_student_btn);

        mDateTv1 = (TextView) findViewById(R.id.contact_book_date_tv1);

        // Each section below is bound as a group of four: its container, its add button, its count
        // label and its item list. A new repeatable section should follow the same pattern.
        mSchoolTempView = (LinearLayout) findViewById(R.id.ebaby_school_status_temperature_view);
        mAddSchoolTempBtn = (Button) findViewById(R.id.add_temperature_item_btn);
        mSchoolTempCountTv =(TextView) findViewById(R.id.school_temperature_count_tv);
        mSchoolTempList = (LinearLayout) findViewById(R.id.ebaby_school_status_school_temperature_list);

        mEatFoodView = (LinearLayout) findViewById(R.id.ebaby_school_status_eat_food_view);
        mAddEatFoodBtn = (Button) findViewById(R.id.add_eat_food_btn);
        mEatFoodCountTv = (TextView) findViewById(R.id.eat_food_count_tv);
        mEatFoodList = (LinearLayout) findViewById(R.id.ebaby_school_status_eat_food_list);

        mDefecationView = (LinearLayout) findViewById(R.id.ebaby_school_status_defecation_view);
        mAddDefecationBtn = (Button) findViewById(R.id.add_defecation_item_btn);
        mDefecationCountTv = (TextView) findViewById(R.id.ebaby_school_status_defecation_count_tv);
        mDefecationList = (LinearLayout) findViewById(R.id.ebaby_school_status_defecation_list);

        mDiaperView = (LinearLayout) findViewById(R.id.ebaby_school_status_change_diaper_view);
        mAddDiaperBtn = (Button) findViewById(R.id.add_diapers_item_btn);
        mDiaperCountTv = (TextView) findViewById(R.id.ebaby_school_status_change_diaper_count_tv);
        mDiaperList = (LinearLayout) findViewById(R.id.ebaby_school_status_change_diaper_list);

        mExcretionView = (LinearLayout) findViewById(R.id.ebaby_school_status_excretion_view);
        mAddExcretionBtn = (Button) findViewById(R.id.add_excretion_item_btn);
        mExcretionCountTv = (TextView) findViewById(R.id.ebaby_school_status_excretion_count_tv);
        mExcretionList = (LinearLayout) findViewById(R.id.ebaby_school_status_excretion_list);

        mSleepView = (LinearLayout) findViewById(R.id.ebaby_school_status_sleep_view);
        mAddSleepBtn = (Button) findViewById(R.id.add_sleep_item_btn);
        mSleepCountTv = (TextView) findViewById(R.id.ebaby_school_status_sleep_count_tv);
        mSleepList = (LinearLayout) findViewById(R.id.ebaby_school_status_sleep_list);

        mMoodStatusView = (LinearLayout) findViewById(R.id.ebaby_school_status_mood_status_view);
        mMoodStatusOtherEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_remk_et);
        mMoodStatusReasonEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_reason_et);
        mMoodStatusHandleEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_handle_et);
        mMoodStatusSp = (Spinner) findViewById(R.id.ebaby_school_status_mood_status_sp);

        mBodyStatusView = (LinearLayout) findViewById(R.id.ebaby_school_status_body_status_view);
        mBodyStatusSp = (Spinner) findViewById(R.id.ebaby_school_status_body_status_sp);
        mBodyStatusOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_body_status_remark_view);
        mBodyStatusOtherEt = (EditText) findViewById(R.id.ebaby_school_status_body_status_remark_et);

        // Unwell section. Vomiting, diarrhoea, erythema, allergies, fever and remark each have
        // their own sub-view. The view ids mix the learn_status and school_status prefixes, so the
        // prefix alone does not tell which page a view is on.
        mUnWellView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_view);
        mUnWellMulTv = (TextView) findViewById(R.id.ebaby_learn_status_un_well_multi_tv);
        mUnWellVomitingView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_vomiting_times_view);
        mUnWellVomitingEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_vomiting_times_et);
        mUnWellDiarrhoeaView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_diarrhoea_times_view);
        mUnWellDiarrhoeaEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_diarrhoea_times_et);
        mUnWellErythemaView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_erythema_part_view);
        mUnWellErythemaMulTv = (TextView) findViewById(R.id.ebaby_school_status_un_well_erythema_part_multi_tv);
        mUnWellAllergiesView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_allergies_part_view);
        mUnWellAllergiesMulTv = (TextView) findViewById(R.id.ebaby_school_status_un_well_allergies_part_multi_tv);
        mUnWellFeverView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_fever_view);
        mUnWellFeverEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_fever_et);
        mUnWellOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_remark_view);
        mUnWellOtherEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_remark_et);

        mHurtView = (LinearLayout) findViewById(R.id.ebaby_school_status_hurt_view);
        mAddHurtBtn = (Button) findViewById(R.id.add_hurt_item_btn);
        mHurtCountTv = (TextView) findViewById(R.id.ebaby_school_status_hurt_count_tv);
        mHurtList  = (LinearLayout) findViewById(R.id.ebaby_school_status_hurt_list);

        mAccHandlingView = (LinearLayout) findViewById(R.id.ebaby_school_status_accident_handling_view);
        mAccHandlingEt = (EditText) findViewById(R.id.accident_handling_et);

        mFeedMedView = (LinearLayout) findViewById(R.id.ebaby_school_status_feed_medicine_view);
        mFeedMedSp = (Spinner) findViewById(R.id.ebaby_school_status_feed_medicine_sp);

        mBringBackView = (LinearLayout) findViewById(R.id.ebaby_school_status_bring_back_view);
        mBringBackMulTv = (TextView) findViewById(R.id.ebaby_school_status_bring_back_multi_tv);
        mBringBackOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_bring_back_other_view);
        mBringBackOtherEt = (EditText) findViewById(R.id.ebaby_school_status_bring_back_remark_et);

        mSupItemView = (LinearLayout) findViewById(R.id.ebaby_school_status_supplement_item_view);
        mSupItemMulTv = (TextView) findViewById(R.id.ebaby_school_status_supplement_item_multi_tv);
        mSupItemOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_supplement_item_other_view);
        mSupItemOtherEt = (EditText) findViewById(R.id.ebaby_school_status_supplement_item_remark_et);

        // Milk stock pairs a free-text amount with a spinner choice.
        mMilkStockView = (LinearLayout) findViewById(R.id.ebaby_school_status_breast_milk_stock_view);
        mMilkStockEt = (EditText) findViewById(R.id.breast_milk_stock_et);
        mMilkStockSp = (Spinner) findViewById(R.id.ebaby_school_status_breast_milk_stock_sp);

        //Kiss care
        mKissDrinkView = (LinearLayout) findViewById(R.id.kiss_drink_milk_view);
        mKissDrinkCountTv = (TextView) findViewById(R.id.kiss_drink_milk_count_tv);
        mAddKissDrinkBtn = (Button) findViewById(R.id.add_kiss_drink_milk_btn);
        mKissDrinkList = (LinearLayout) findViewById(R.id.kiss_drink_milk_list);

        mKissMealView = (LinearLayout) findViewById(R.id.kiss_meal_view);
        mKissMealMorView = (LinearLayout) findViewById(R.id.kiss_meal_morning_snack_view);
        mKissMealMorTimeTv = (TextView) findViewById(R.id.kiss_meal_morning_snack_time_tv);
        mKissMealMorQtyEt = (EditText) findViewById(R.id.kiss_meal_morning_snack_qty_et);
        mKissMealMorMulTv = (TextView) findViewById(R.id.kiss_meal_morning_snack_multi_option_tv);
        mKissMealMorOtherView = (LinearLayout) findViewById(R.id.kiss_meal_morning_snack_other_view);
        mKissMealMorOtherEt = (EditText) findViewById(R.id.kiss_meal_morning_snack_other_et);

        mKissMealLunView = (LinearLayout) findViewById(R.id.kiss_meal_lunch_view);
        mKissMealLunTimeTv = (TextView) findViewById(R.id.kiss_meal_lunch_time_tv);
        mKissMealLunQtyEt = (EditText) findViewById(R.id.kiss_meal_lunch_qty_et);
        mKissMealLunMulTv = (TextView) findViewById(R.id.kiss_meal_lunch_multi_option_tv);
        mKissMealLunOtherView = (LinearLayout) findViewById(R.id.kiss_meal_lunch_other_view);
        mKissMealLunOtherEt = (EditText) findViewById(R.id.kiss_meal_lunch_other_et);

        mKissMealAftView = (LinearLayout) findViewById(R.id.kiss_meal_afternoon_snack_view);
        mKissMealAftTimeTv = (TextView) findViewById(R.id.kiss_meal_afternoon_snack_time_tv);
        mKissMealAftQtyEt = (EditText) findViewById(R.id.kiss_meal_afternoon_snack_qty_et);
        mKissMealAftMulTv = (TextView) findViewById(R.id.kiss_meal_afternoon_snack_multi_option_tv);
        mKissMealAftOtherView = (LinearLayout) findViewById(R.id.kiss_meal_afternoon_snack_other_view);
        mKissMealAftOtherEt = (EditText) findViewById(R.id.kiss_meal_afternoon_snack_other_et);

        // Buttock section: a status spinner, a time label, a symptom spinner with an "other" text
        // sub-view, and a handling note.
        mKissButtockView = (LinearLayout) findViewById(R.id.kiss_buttock_view);
        mKissButtockSp = (Spinner) findViewById(R.id.kiss_buttock_status_sp);
        mKissButtockTimeTv = (TextView) findViewById(R.id.kiss_buttock_time_tv);
        mKissButtockSymSp = (Spinner) findViewById(R.id.kiss_buttocks_symptom_sp);
        mKissButtockSymOtherView = (LinearLayout) findViewById(R.id.kiss_buttocks_symptom_other_view);
        mKissButtockSymOtherEt = (EditText) findViewById(R.id.kiss_buttocks_symptom_other_et);
        mKissButtockHandleEt = (EditText) findViewById(R.id.kiss_buttocks_symptom_handle_et);

        mKissShowerView = (LinearLayout) findViewById(R.id.kiss_shower_view);
        mKissShowerSp = (Spinner) findViewById(R.id.kiss_shower_sp);
        mKissShowerTimeTv = (TextView) findViewById(R.id.kiss_shower_time_tv);

        // Second date label, used on the learning page.
        mDateTv2 = (TextView) findViewById(R.id.contact_book_date_tv2);

        // Activity slot 1. Slots 2 and 3 below repeat the same ids with a different numeric
        // suffix, so any change to one slot must be made to all three.
        mTodayActivitiesView1 = (LinearLayout) findViewById(R.id.today_act_view1);
        mTodayActivitiesSp1 = (Spinner) findViewById(R.id.today_act_sp1);
        mTodayActivitiesLv2MulTv1 = (TextView) findViewById(R.id.today_act_lv2_multi_tv1);
        mTodayActOtherView1 = (LinearLayout) findViewById(R.id.today_act_other_view1);
        mTodayActOtherEt1 = (EditText) findViewById(R.id.today_act_other_et1);
        mOverallPerformView1 = (LinearLayout) findViewById(R.id.overall_perf_view1);
        mOverallPerformSp1 = (Spinner) findViewById(R.id.overall_perf_sp1);
        mParticipateView1 = (LinearLayout) findViewById(R.id.participate_view1);
        mParticipateSp1 = (Spinner) findViewById(R.id.participate_sp1);
        mParticipateOtherEt1 = (EditText) findViewById(R.id.participate_other_et1);

        mTodayActivitiesView2 = (LinearLayout) findViewById(R.id.today_act_view2);
        mTodayActivitiesSp2 = (Spinner) findViewById(R.id.today_act_sp2);
        mTodayActivitiesLv2MulTv2 = (TextView) findViewById(R.id.today_act_lv2_multi_tv2);
        mTodayActOtherView2 = (LinearLayout) findViewById(R.id.today_act_other_view2);
        mTodayActOtherEt2 = (EditText) findViewById(R.id.today_act_other_et2);
        mOverallPerformView2 = (LinearLayout) findViewById(R.id.overall_perf_view2);
        mOverallPerformSp2 = (Spinner) findViewById(R.id.overall_perf_sp2);
        mParticipateView2 = (LinearLayout) findViewById(R.id.participate_view2);
        mParticipateSp2 = (Spinner) findViewById(R.id.participate_sp2);
        mParticipateOtherEt2 = (EditText) findViewById(R.id.participate_other_et2);

        mTodayActivitiesView3 = (LinearLayout) findViewById(R.id.today_act_view3);
        mTodayActivitiesSp3 = (Spinner) findViewById(R.id.today_act_sp3);
        mTodayActivitiesLv2MulTv3 = (TextView) findViewById(R.id.today_act_lv2_multi_tv3);
        mTodayActOtherView3 = (LinearLayout) findViewById(R.id.today_act_other_view3);
        mTodayActOtherEt3 = (EditText) findViewById(R.id.today_act_other_et3);
        mOverallPerformView3 = (LinearLayout) findViewById(R.id.overall_perf_view3);
        mOverallPerformSp3 = (Spinner) findViewById(R.id.overall_perf_sp3);
        mParticipateView3 = (LinearLayout) findViewById(R.id.participate_view3);
        mParticipateSp3 = (Spinner) findViewById(R.id.participate_sp3);
        mParticipateOtherEt3 = (EditText) findViewById(R.id.participate_other_et3);

        // Learning-page activity planning. The toilet and other options each have their own text
        // input.
        mActivityDescView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_description_view);
        mActivityPlanView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_view);
        mActivityPlanMulTv = (TextView) findViewById(R.id.ebaby_learn_status_activity_planning_multi_tv);
        mActivityToiletView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_option_toilet_view);
        mActivityOtherView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_option_other_view);
        mActivityToiletEt = (EditText) findViewById(R.id.ebaby_learn_status_activity_planning_option_toilet_et);
        mActivityOtherEt = (EditText) findViewById(R.id.ebaby_learn_status_activity_planning_option_other_et);

        mPostedTodayView = (LinearLayout) findViewById(R.id.ebaby_learn_status_posted_today_view);
        mPostedTodayMulTv = (TextView) findViewById(R.id.ebaby_learn_status_post_today_multi_tv);
        mPostedTodayOtherView = (LinearLayout) findViewById(R.id.ebaby_learn_status_post_today_other_view);
        mPostedTodayOtherEt = (EditText) findViewById(R.id.ebaby_learn_status_post_today_multi_option_other_et);

        // Teacher note and release time. The teacher note field is inherited.
        mTeacherNoteEt = (EditText) findViewById(R.id.teacher_note_et);
        mContactBookTimeTv = (TextView) findViewById(R.id.contact_release_time);
        mPersonFileDeadlineTv = (TextView) findViewById(R.id.person_file_deadline_tv);

        // The radio group and the two ScrollViews switch the screen between its two pages.
        mTabRg = (RadioGroup) findViewById(R.id.eBaby_contact_book_edit_rg);
        mAtSchoolView = (ScrollView) findViewById(R.id.ebaby_contact_book_edit_at_school_view);
        mLearnView = (ScrollView) findViewById(R.id.ebaby_contact_book_edit_learning_view);

        // The parent reply area is bound here as read-side labels and an edit button. The teacher
        // reply area below has an editable message field and a send button.
        mParentReplyView = (LinearLayout) findViewById(R.id.parent_reply_view);
        mParentNoteTv = (TextView) findViewById(R.id.contact_book_parent_note_tv);
        mParentEditBtn = (ImageButton) findViewById(R.id.edit_history_btn);
        mParentReplyTimeTv = (TextView) findViewById(R.id.parent_reply_time_tv);
        mParentReplyFileDeadLineTv = (TextView) findViewById(R.id.parent_reply_file_deadline_tv);

        mTeacherReplyView = (LinearLayout) findViewById(R.id.teacher_reply_view);
        mTeacherReplyMsgEt = (EditText) findViewById(R.id.teacher_reply_msg_et);
        mTeacherReplyTimeTv = (TextView) findViewById(R.id.teacher_reply_time_tv);
        mTeacherReplyFileDeadlineTv = (TextView) findViewById(R.id.teacher_reply_file_deadline_tv);
        mTeacherReplyBtn = (Button) findViewById(R.id.teacher_reply_btn);

        mAddFileLl = (LinearLayout) findViewById(R.id.add_file_ll);
        mAddPicBtn = (ImageButton) findViewById(R.id.add_pic_btn);
        mAddVideoBtn = (ImageButton) findViewById(R.id.add_video_btn);
        mAddAudioBtn = (ImageButton) findViewById(R.id.add_audio_btn);
        // The upload grid is cast to the project's CustomGridView. If the layout holds a different
        // widget type for this id, the cast throws ClassCastException here rather than later.
        mUploadFileGrid = (CustomGridView) findViewById(R.id.upload_file_gv);

        // File buttons for the personal files, the parent reply and the teacher reply. Only the
        // person and teacher groups have an attachment button.
        personPicBtn = (ImageButton) findViewById(R.id.person_pic_file_btn);
        personVideoBtn = (ImageButton) findViewById(R.id.person_video_file_btn);
        personAudioBtn = (ImageButton) findViewById(R.id.person_audio_file_btn);
        personAttachBtn = (ImageButton) findViewById(R.id.person_attachment_file_btn);

        parentReplyPicBtn = (ImageButton) findViewById(R.id.parent_reply_pic_file_btn);
        parentReplyVideoBtn = (ImageButton) findViewById(R.id.parent_reply_video_file_btn);
        parentReplyAudioBtn = (ImageButton) findViewById(R.id.parent_reply_audio_file_btn);


        teacherReplyPicBtn = (ImageButton) findViewById(R.id.teacher_reply_pic_file_btn);
        teacherReplyVideoBtn = (ImageButton) findViewById(R.id.teacher_reply_video_file_btn);
        teacherReplyAudioBtn = (ImageButton) findViewById(R.id.teacher_reply_audio_file_btn);
        teacherAttachBtn = (ImageButton) findViewById(R.id.teacher_reply_attachment_file_btn);

        // The progress overlay is bound without a cast, so the field only needs to be a View. The
        // bar and its label are cast to their concrete types.
        mProgressBarLayout = findViewById(R.id.add_contact_book_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.add_contact_book_pb);
        mProgressBarTv = (TextView) findViewById(R.id.add_contact_book_pb_tv);
    }

}
