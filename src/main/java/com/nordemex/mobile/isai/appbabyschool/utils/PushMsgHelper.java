/*
 * Routes push notifications both when a message arrives and when the user taps it. startIntent is
 * the shared entry. On arrival it raises the launcher badge; on a tap it clears the notification.
 * Then, if a message id is present, it reports the event to the server, and on arrival it also
 * stores the message locally. doClickAction then reads that stored record back and picks a screen
 * from its target type and the user's level. The tap path reaches startIntent through
 * onHandleIntent and depends on the record written at arrival, because doClickAction stops when no
 * stored record matches the id. The badge count is kept in shared preferences and copied onto the
 * launcher icon by the private badge helpers.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BillNotifyDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ClassRollCallLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactMeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DrugsNoteTeacherEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookDtlEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyParentMattersEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderHistoryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentChildMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentMultiExamScoreDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsBillRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.StayNotificationLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WeatherActivity;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.PushDataRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.fcm.MyFirebaseMessagingService;
import com.nordemex.mobile.isai.appbabyschool.fragment.BookRecordFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.CommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ExamScoreReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.FunCallLogFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.FunCallParentNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.InfoShareFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MsgReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MultiExamScoreLogFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentClassNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentCommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentDrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentPayFeeFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentQrRollCallFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentSchoolSimsBillFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentStayNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentStudyRecordFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.QrRollCallFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.QuestFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReplyReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReservedMsgMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolActivityFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolBillNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolBookRecordFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolNewsBrandFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolNewsEducationFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SiteNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SysBulletinFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.SlientSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.PushMsg;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.schedulers.Schedulers;

/**
 * <B>說明：</B><BR>
 * 啟動Activity
 */
public class PushMsgHelper extends IntentService {

    private static final String EXTRA_NAME_SCHOOL_ID = "schoolId";
    private static final String EXTRA_NAME_TARGET_ID = "targetId";
    private static final String EXTRA_NAME_TARGET_TYPE = "targetType";
    private static final String DEVICE_MANUFACTURER_SAMSUNG = "samsung";
    private static final String DEVICE_MANUFACTURER_XIAOMI = "xiaomi";
    private static final String DEVICE_MANUFACTURER_HTC = "htc";
    private static final String DEVICE_MANUFACTURER_SONY = "sony";


    /**
     * Codes carried in a push payload's targetType and saved with each record; doClickAction
     * switches on them. The values are not contiguous and the declaration order does not follow
     * them (6 is declared before 5, and 67 before 62). Check a new value against every existing
     * one, because two constants with the same value in the switch would be duplicate case labels,
     * which Java rejects at compile time.
     */
    public static final int TARGET_TYPE_NEW_SCHOOL_MSG = 1;//校務通訊
    public static final int TARGET_TYPE_NEW_REPLY_MSG = 2;//(全校)教職員聯絡簿
    /**
     * Shares its case with code 22 in doClickAction, and only director-level users get a screen
     * for it.
     */
    public static final int TARGET_TYPE_REVIEW_SCHOOL_MSG = 3;//校務通訊審核
    public static final int TARGET_TYPE_REVIEW_REPLY_MSG = 4;//(全校)教職員聯絡簿審核
    public static final int TARGET_TYPE_CLASS_ROLL_CALL = 6;//點名(通知)
    public static final int TARGET_TYPE_QR_ROLL_CALL = 5;//二維碼到離校
    public static final int TARGET_TYPE_STAY_SCHOOL = 7;//留校通知
    public static final int TARGET_TYPE_FUN_SCHOOL = 8;//校車通知
    public static final int TARGET_TYPE_CLASS_EXAM_SCORE = 9;//學業成績詳情/學生本學期總成績
    public static final int TARGET_TYPE_COMPUTER_EXAM_SCORE = 10;//學業成績詳情/學生本學期科目成績
    public static final int TARGET_TYPE_NEW_INFO_SHARE = 11;//園訊分享/園所資訊
    /**
     * Besides the fast-call and bulletin codes, this is the only code that can act on arrival:
     * doClickAction relaunches the parent-child message screen when that screen reports itself
     * running.
     */
    public static final int TARGET_TYPE_NEW_PARENT_CHILD_MGS = 12;//親子訊息
    public static final int TARGET_TYPE_NEW_SCHOOL_CHECKIN_LOG = 13;//園內到校通知
    public static final int TARGET_TYPE_NEW_SCHOOL_CHECKOUT_LOG = 14;//園內離校通知
    public static final int TARGET_TYPE_NEW_MOBILE_QUEST = 16;//推播有新問卷時詳情
    /**
     * Together with the new course and new event codes, this one refreshes the live home page list
     * on arrival as well as on a tap.
     */
    public static final int TARGET_TYPE_SITE_BULLETIN = 17;//園所公告
    public static final int TARGET_TYPE_NEW_COURSE = 18;//新課程公告
    public static final int TARGET_TYPE_NEW_EVENT = 19;//新活動宣傳
    public static final int TARGET_TYPE_NEW_EXAM_ROOM = 20;//新進修
    public static final int TARGET_TYPE_PUSH_WEATHER = 21;//推播天氣詳情
    public static final int TARGET_TYPE_REVIEW_RESERVED_SCHOOL_MSG = 22;//預約訊息待審核
    public static final int TARGET_TYPE_NEW_RESERVED_SCHOOL_MSG = 23;//新預約訊息
    public static final int TARGET_TYPE_RESERVED_WAS_APPROVED = 24;//預約訊息審核通過
    public static final int TARGET_TYPE_CONTACT_BOOK_NEW = 25;//聯絡簿新訊息
    public static final int TARGET_TYPE_CONTACT_BOOK_PARENT_REPLY = 26;//家長聯絡簿回覆
    public static final int TARGET_TYPE_CONTACT_BOOK_REVIEW = 27;//聯絡簿待審核
    public static final int TARGET_TYPE_ORDER_STATUS_CHANGE = 28;//訂單狀態變更
    public static final int TARGET_TYPE_CONTACT_BOOK_TEACHER_REPLY = 29;//教師聯絡簿回覆
    public static final int TARGET_TYPE_SYSTEM_ALERT = 30;//系統公告
    public static final int TARGET_TYPE_BILL_NOTIFICATION = 31;//繳費通知(公告)
    public static final int TARGET_TYPE_BILL_RECEIPT = 32;//繳費單明細
    public static final int TARGET_TYPE_BOOK_RECORD = 33;//閱讀登錄
    /**
     * On arrival doClickAction broadcasts this code inside the app instead of ignoring it.
     */
    public static final int TARGET_TYPE_FUN_CALL = 34;//快速通知(校車)
    public static final int TARGET_TYPE_COMM_BOOK_NEW = 35;//通聯簿新貼文
    public static final int TARGET_TYPE_COMM_BOOK_PARENT_REPLY = 36;//用戶回覆通聯簿
    public static final int TARGET_TYPE_COMM_BOOK_REVIEW = 37;//新通聯貼文待審核
    public static final int TARGET_TYPE_COMM_BOOK_TEACHER_REPLY = 38;//老師回覆通聯簿
    public static final int TARGET_TYPE_REPORT_CARD_REVIEW = 39;//親子記錄卡待審核
    public static final int TARGET_TYPE_REPORT_CARD_NOTIFY_PARENT = 40;//推播家長親子記錄詳細資料
    public static final int TARGET_TYPE_EXAM_SCORE_REVIEW = 41;//學業成績詳情/學生本學期成績待審核
    public static final int TARGET_TYPE_DRUGS_NOTE_PARENT_CREATE = 42;//家長新增用藥通知
    public static final int TARGET_TYPE_DRUGS_NOTE_TEACHER_CHECK = 43;//教師審核用藥通知
    public static final int TARGET_TYPE_STUDENT_NOT_YET_TO_SCHOOL = 44;//通知遲到推播詳細資料
    public static final int TARGET_TYPE_CONTACT_BOOK_TEACHER_TEL_NOTIFY = 45;//老師電聯
    public static final int TARGET_TYPE_COMM_BOOK_TEACHER_TEL_NOTIFY = 46;//通聯簿老師電聯
    public static final int TARGET_TYPE_APPLY_COURSE_NOTIFY = 47;//申請課程通知
    public static final int TARGET_TYPE_SCHEDULE_NOTIFY = 48;//校園行事週曆
    public static final int TARGET_TYPE_MEAL_NOTIFY = 49;//餐點
    public static final int TARGET_TYPE_CALENDAR_NOTIFY = 50;//行事週曆
    public static final int TARGET_TYPE_SCHOOL_ALBUM_NOTIFY = 51;//校園相簿
    public static final int TARGET_TYPE_CLASS_ALBUM_NOTIFY = 52;//班級相簿
    public static final int TARGET_TYPE_VIDEO_NOTIFY = 53;//影音剪輯
    public static final int TARGET_TYPE_PAY_FEE_NOTIFY = 54;//家長註冊繳費推播
    public static final int TARGET_TYPE_PAY_FEE_RECEIPT = 55;//家長繳費收據推播
    public static final int TARGET_TYPE_PAY_FEE_INVOICE = 56;//家長繳費發票推播
    public static final int TARGET_TYPE_PUMPKIN_REVIEW = 59;//南瓜卡待審核
    public static final int TARGET_TYPE_PUMPKIN_NOTIFY_PARENT = 60;//南瓜卡通知家長
    public static final int TARGET_TYPE_PUMPKIN_PARENT_MSG = 61;//南瓜卡家長訊息
    /**
     * Handled only for parent-level users; the payload's targetNo goes along with it as the
     * student id.
     */
    public static final int TARGET_TYPE_MULTI_EXAM_SCORE = 67;//多次成績
    public static final int TARGET_TYPE_SCHOOLNEW_EDUCATION_NOTIFY = 62;//杏壇新訊/教育訊息
    public static final int TARGET_TYPE_SCHOOLNEW_BRAND_NOTIFY = 63;//杏壇新訊/品牌理念
    public static final int TARGET_TYPE_SCHOOL_SIMS_PAY_FEE_NOTIFY = 65;//家長收到學校繳費單
    public static final int TARGET_TYPE_SCHOOL_SIMS_BILL_RECEIPT = 66;//費用收據繳費單
    /**
     * Codes 68 to 74 open the electronic contact book screens, and most of them pass targetId
     * narrowed to int.
     */
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK = 68;//常規聯絡簿_電子聯絡簿(家長收到新貼文)
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_REPLY = 69;//常規聯絡簿_電子聯絡簿(老師收到家長回覆)
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_REVIEW = 70;//常規聯絡簿_電子聯絡簿(家長收到老師審核)
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_TEACHER_REPLY = 71;//常規聯絡簿_電子聯絡簿(家長收到老師回覆)
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_RETURNED = 72;//電子聯絡簿_後台退件
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_MATTERS = 73;//月親職_電子聯絡簿(老師收到家長回覆)
    public static final int TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_MATTERS_REPLY = 74;//月親職_電子聯絡簿(家長收到老師回覆)
    public static final int TARGET_TYPE_PARENT_BORROW_BOOK_NOTIFY = 75;//家長借閱通知
    /**
     * Highest code handled by name; any other value reaches the switch default, which opens the
     * generic push record detail.
     */
    public static final int TARGET_TYPE_CONTACT_US_NOTIFY = 76;//聯絡我們回覆


    /**
     * IntentService uses this name for its worker thread, so onHandleIntent runs off the main
     * thread, one queued intent at a time.
     */
    public PushMsgHelper() {
        super(PushMsgHelper.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the click action is handled; an intent with any other action, or with none, falls
        // through and does nothing.
        String action = intent.getAction();

        if (getActionName().equals(action)) {
            // Extras from the click intent: the server message id, its text, the raw JSON payload
            // and the notification id.
            String msgId = intent.getStringExtra("msgId");
            String msg = intent.getStringExtra("msg");
            String jsonText = intent.getStringExtra("extra");
            // A missing notifyId reads as 0, which makes clearNotifications remove every
            // notification and reset the badge instead of removing just one.
            int notifyId = intent.getIntExtra("notifyId", 0);
            // isReceived is false because this is the tap path, so the badge is not raised and no
            // record is stored.
            startIntent(this, msgId, msg, jsonText, false, notifyId);
            return;
        }


    }


    /**
     * Common entry for arrival (isReceived true) and tap (false). The order matters. The badge or
     * notification step runs first, outside the try. The payload is parsed next, then the server
     * report and local save happen, and doClickAction runs last. That way, on arrival, the record
     * it reads back has just been written.
     */
    public static void startIntent(Context context, final String msgId, final String msg, final String jsonText, boolean isReceived, int notifyId) {
        // Arrival adds one to the badge; a tap clears either the one notification or all of them,
        // which lowers the badge or resets it.
        if (isReceived) {
            addBadgeNo(context, 1);
        } else {
            clearNotifications(context, notifyId);
        }
        try {
            // Parsing happens inside the try. A malformed payload, or a field that cannot be
            // converted below, throws and lands in the catch, which only logs. In that case
            // neither the report nor the navigation happens.
            Gson gson = GsonHelper.createGson();
            PushMsg pushMsg = gson.fromJson(jsonText, PushMsg.class);
            // These three converted values are used only to build the stored record; doClickAction
            // takes its own copies back from that record.
            int targetType =  Integer.valueOf(pushMsg.targetType);
            int schoolId =  Integer.valueOf(pushMsg.schoolId);
            long targetId = Long.valueOf(pushMsg.targetId);
            // targetNo stays a string and is passed straight to doClickAction, which uses it only
            // as the student id for the multi-exam-score detail screen.
            String teacherTargetId=pushMsg.targetNo;
            // Stays empty when no user is found below, so the report then goes out with an empty
            // token and user id 0.
            String apiToken = "";
            Log.d("TargetNo", String.valueOf(teacherTargetId));

            // Reporting and storing both need a server message id; with a null or empty id the
            // method skips straight to doClickAction, with nothing reported or saved.
            if (!TextUtils.isEmpty(msgId)) {
                long loginUserId = 0;
                int loginSchoolId = 0;
                // Takes the first saved user whose school equals the payload's school; that user's
                // id and token identify the device in the report.
                List<User> userList = ZyoSharePrefence.getUserInfo(context);
                if (userList != null) {
                    for (User user : userList) {
                        if (user.schoolId == schoolId) {
                            loginUserId = user.userId;
                            loginSchoolId = user.schoolId;
                            apiToken = user.apiToken.token;
                            break;
                        }
                    }
                }

                // no logged-in user for this school: fall back to the selected user
                if (loginSchoolId == 0) {
                    // Also reached when the saved list is null or the matching user has school 0.
                    // schoolId is overwritten with the selected user's school, and the stored
                    // record uses it. Example: payload school 12, saved users at schools 3 and 7,
                    // selected user at school 7, so the record is saved under school 7. With no
                    // selected user either, the user id stays 0 and nothing is stored.
                    User user = ZyoSharePrefence.getSelectedUser(context);
                    if (user != null) {
                        loginUserId = user.userId;
                        schoolId = user.schoolId;
                        apiToken = user.apiToken.token;
                    }
                }

                // FCM registration token saved under this preference key; null becomes an empty
                // string so the request field is never null.
                String regId = ZyoSharePrefence.getStringValue(context, "SP_KEY_FCM_TOKEN");
                if (regId == null) {
                    regId = "";
                }
                // Report body for the server; pushMsgAction is 1 for an arrival and 2 for a tap of
                // the same message id.
                BodyParam.JPushDevice jPushDevice = new BodyParam.JPushDevice();
                jPushDevice.userId = loginUserId;
                jPushDevice.apiToken = apiToken;
                jPushDevice.regId = regId;
                jPushDevice.pushMsgId = msgId;
                jPushDevice.pushMsgAction = isReceived ? 1 : 2;

                // Fire-and-forget: the request runs on the RxJava IO scheduler, its outcome goes
                // to SlientSubscriber, and this method neither waits for it nor sees its result.
                ApiHelper.getApiService().postJPushDevice(jPushDevice).subscribeOn(Schedulers.io())
                        .subscribe(new SlientSubscriber<>());

                // Only arrivals with a resolved user are saved; taps rely on the record saved at
                // arrival and write nothing here.
                if (isReceived && loginUserId > 0) {
                    PushDataRepositoryImpl impl = new PushDataRepositoryImpl();
                    // Saved with the resolved user and school, the payload's target id and type,
                    // and the current wall-clock time in milliseconds.
                    impl.setPushDataViaOrmlite(context, msgId, msg, targetId, targetType, loginUserId, schoolId, System.currentTimeMillis());
                }
            }
            // Runs on both paths and after the save, so on arrival the record just written is
            // found.
            doClickAction(context, msgId, isReceived,teacherTargetId);
        } catch (Exception e) {
            // The exception is logged and swallowed, and the badge change made before the try
            // stays in place.
            e.printStackTrace();
        }
    }


    /**
     * Decides what a stored push record leads to. It reads the record by msgId, finds the user's
     * level for the record's school, and nudges the unread markers of whichever main screens are
     * alive. It then switches on the target type to build an intent. On arrival most types return
     * without starting anything; on a tap the intent is started with flags that let a non-activity
     * context launch it.
     */
    public static void doClickAction(Context context, final String msgId, boolean isReceived, String teacherTargetId) {
        PushDataRepositoryImpl impl = new PushDataRepositoryImpl();
        PushDataRecord pushDataRecord = impl.getPushDataViaOrmlite(context, msgId);
        // No record means nothing to route. startIntent's code lets this happen, for example, on a
        // tap for a message that was not saved because no user was resolved at arrival.
        if (pushDataRecord == null) {
            return;
        }
        // Values come from the stored record, not the payload, so schoolId may be the fallback
        // school chosen in startIntent.
        long targetId = pushDataRecord.targetId;
        int schoolId = pushDataRecord.schoolId;
        int targetType = pushDataRecord.targetType;
        // Stays 0 when no saved user matches the school, and a user at level 0 gets no intent from
        // the level-dependent cases below.
        int userLevel = 0;
        try {
            // Any exception from here on, such as one from a null user list in this loop, is
            // caught at the end and opens MainActivity instead.
            List<User> userList = ZyoSharePrefence.getUserInfo(context);
            for (User user : userList) {
                if (user.schoolId == schoolId) {
                    userLevel = user.userLevel;
                    break;
                }
            }
            // Both fragments are held through references whose get() returns null once the screen
            // is gone, so they are read once up front for the cases below to test.
            HomePageFragment homePageFragment = null;
            if (BaseActivity.homePageFragment != null) {
                homePageFragment = BaseActivity.homePageFragment.get();
            }
            SchoolMsgFragment schoolMsgFragment = null;
            if (BaseActivity.schoolMsgFragment != null) {
                schoolMsgFragment = BaseActivity.schoolMsgFragment.get();
            }
            // When neither list screen is alive, the main activity is asked to refresh its unread
            // markers instead. The inner try keeps a failure there, such as get() returning null,
            // from stopping the routing.
            if (homePageFragment == null && schoolMsgFragment == null) {
                try {
                    if (BaseActivity.mainActivity != null) {
                        BaseActivity.mainActivity.get().refreshMainMenuUnread();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // Stays null in cases that decide nothing should open, such as a non-director tapping
            // a review message; the check after the switch then starts nothing.
            Intent intent = null;
            // Most cases follow one pattern. On arrival they return. On a tap they open a detail
            // screen when targetId is above 0; otherwise they open MainActivity with
            // EXTRA_NAME_SHOW_CONTENT naming the list fragment to show. Departures from this
            // pattern are noted at each case.
            switch (targetType) {

                case TARGET_TYPE_NEW_SCHOOL_MSG:
                case TARGET_TYPE_NEW_REPLY_MSG://校務通訊 / 教職員聯絡簿
                    if (isReceived) {
                        return;
                    }
                    // A positive targetId opens that subject directly; 0 or below falls back to
                    // the message list.
                    if (targetId > 0) {
                        intent = new Intent(context, ReplyMsgActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SUBJECT_ID", targetId);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolMsgFragment.class.getName());
                    }
                    break;

                // Both review codes go to the same message review list.
                case TARGET_TYPE_REVIEW_SCHOOL_MSG:
                case TARGET_TYPE_REVIEW_RESERVED_SCHOOL_MSG://待審核訊息
                    if (isReceived) {
                        return;
                    }
                    // Only directors get a screen; every other level leaves intent null, so the
                    // tap opens nothing.
                    if (userLevel == User.LEVEL_DIRECTOR) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", MsgReviewFragment.class.getName());
                    }
                    break;
                case TARGET_TYPE_REVIEW_REPLY_MSG://教職員聯絡簿待審核
                    if (isReceived) {
                        return;
                    }
                    // Director only, like the school message review above, but this opens the
                    // reply review list.
                    if (userLevel == User.LEVEL_DIRECTOR) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ReplyReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_CLASS_ROLL_CALL:
                    if (isReceived) {
                        return;
                    }
                    // Directors and teachers get the roll call log for the matching target,
                    // parents get their class notify list, and other levels get nothing.
                    if (userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER) {
                        // Looks up the message target by school, target id and 1; when the lookup
                        // finds nothing, no screen opens.
                        MsgTarget msgTarget = SQLiteHelper.getInstance(context).getMsgTarget(schoolId, targetId, 1);
                        if (msgTarget != null) {
                            intent = new Intent(context, ClassRollCallLogActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_MSG_TARGET", msgTarget);
                        }
                    } else if (userLevel == User.LEVEL_PARENT) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentClassNotifyFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_STUDENT_NOT_YET_TO_SCHOOL:
                case TARGET_TYPE_NEW_SCHOOL_CHECKIN_LOG:
                case TARGET_TYPE_NEW_SCHOOL_CHECKOUT_LOG://到離校通知
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    // MainActivity opens for every level, but only directors, teachers and parents
                    // get a fragment named; at level 0 it opens without a content extra.
                    if (userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER) {
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", QrRollCallFragment.class.getName());
                    } else if (userLevel == User.LEVEL_PARENT) {
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentQrRollCallFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_STAY_SCHOOL://留校通知
                    if (isReceived) {
                        return;
                    }
                    // Same split as class roll call, with the stay notification log for staff and
                    // the parent stay list for parents.
                    if (userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER) {
                        MsgTarget msgTarget = SQLiteHelper.getInstance(context).getMsgTarget(schoolId, targetId, 1);
                        if (msgTarget != null) {
                            intent = new Intent(context, StayNotificationLogActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_MSG_TARGET", msgTarget);
                        }
                    } else if (userLevel == User.LEVEL_PARENT) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentStayNotifyFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_CLASS_EXAM_SCORE:
                case TARGET_TYPE_COMPUTER_EXAM_SCORE://成績明細
                    if (isReceived) {
                        return;
                    }
                    // Staff see the score record by id; parents see their study record list, and
                    // no id is passed to it.
                    if (userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER) {
                        intent = new Intent(context, ExamScoreDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_EXAM_SCORE_ID", targetId);
                    } else if (userLevel == User.LEVEL_PARENT) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentStudyRecordFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_EXAM_SCORE_REVIEW://成績待審核
                    if (isReceived) {
                        return;
                    }
                    // Opened whatever the user's level is, unlike the other review codes.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ExamScoreReviewFragment.class.getName());
                    break;

                case TARGET_TYPE_NEW_INFO_SHARE://園訊分享
                    if (isReceived) {
                        return;
                    }
                    // No id is passed; the list is shown from the top.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", InfoShareFragment.class.getName());
                    break;

                case TARGET_TYPE_NEW_PARENT_CHILD_MGS:
                    // When the parent-child message screen reports itself running, an arrival
                    // relaunches it with auto-refresh so it reloads; otherwise the arrival is
                    // ignored. No school id is passed in either case.
                    if (isReceived && !ParentChildMsgActivity.IS_RUNNING) {
                        return;
                    }
                    intent = new Intent(context, ParentChildMsgActivity.class);
                    intent.putExtra(ParentChildMsgActivity.EXTRA_NAME_AUTO_REFRESH, true);
                    break;

                case TARGET_TYPE_NEW_MOBILE_QUEST://新問卷通知
                    if (isReceived) {
                        return;
                    }
                    // A positive id opens the questionnaire itself; otherwise the questionnaire
                    // list is shown.
                    if (targetId > 0) {
                        intent = new Intent(context, QuestDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_QUEST_ID", targetId);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", QuestFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_NEW_COURSE://新課程公告
                case TARGET_TYPE_NEW_EVENT://新活動公告
                case TARGET_TYPE_SITE_BULLETIN://園所公告
                    // The refresh runs before the arrival check, so the live home list updates on
                    // both arrival and tap; the call goes through BaseActivity again rather than
                    // through the local copy.
                    if (homePageFragment != null) {
                        BaseActivity.homePageFragment.get().refreshList(true);
                    }
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // Site bulletins open the bulletin screen, while new course and new event
                        // codes share the event detail screen under a different extra name.
                        if (targetType == TARGET_TYPE_SITE_BULLETIN) {
                            intent = new Intent(context, SchoolBulletinActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_BULLETIN_ID", targetId);
                        } else {
                            intent = new Intent(context, EventDetailActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_READ_BULLETIN_MSG_ID", targetId);
                        }
                    } else {
                        // All three codes share the site notification list as their fallback.
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SiteNotifyFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_PUSH_WEATHER://推播天氣
                    if (isReceived) {
                        return;
                    }
                    // The weather screen gets only the school id; targetId is not used.
                    intent = new Intent(context, WeatherActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    break;

                case TARGET_TYPE_NEW_RESERVED_SCHOOL_MSG:
                case TARGET_TYPE_RESERVED_WAS_APPROVED:
                    if (isReceived) {
                        return;
                    }
                    // Both reserved message codes open the reserved message manager list, whatever
                    // the target id is.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ReservedMsgMgrFragment.class.getName());
                    break;

                case TARGET_TYPE_CONTACT_BOOK_PARENT_REPLY://家長(聯絡簿)回覆
                case TARGET_TYPE_CONTACT_BOOK_TEACHER_TEL_NOTIFY://老師電聯推播
                    if (isReceived) {
                        return;
                    }
                    // Opens the edit screen without the parent-review extras, as the staff side;
                    // compare the next case, which sets them.
                    if (targetId > 0) {
                        intent = new Intent(context, ContactBookEditActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    } else {
                        // The staff fallback is the contact book log screen, not a MainActivity
                        // fragment.
                        intent = new Intent(context, ContactBookLogActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    }
                    break;

                case TARGET_TYPE_CONTACT_BOOK_NEW://老師(聯絡簿)新貼文
                case TARGET_TYPE_CONTACT_BOOK_TEACHER_REPLY://老師(聯絡簿)回覆
                    if (isReceived) {
                        return;
                    }
                    // Opens the same edit screen in parent review mode, with the signed-review
                    // string resource id as the label for its submit button.
                    if (targetId > 0) {
                        intent = new Intent(context, ContactBookEditActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                        intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
                        intent.putExtra("EXTRA_NAME_IS_PARENT_REVIEW", true);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentContactBookReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_CONTACT_BOOK_REVIEW://待審核
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ContactBookReviewFragment.class.getName());
                    // The id is passed even when it is 0 or below.
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    break;

                case TARGET_TYPE_ORDER_STATUS_CHANGE:
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        intent = new Intent(context, OrderDetailActivity.class);
                        // No school id is passed to either order screen.
                        intent.putExtra("EXTRA_NAME_ORDER_ID", targetId);
                    } else {
                        intent = new Intent(context, OrderHistoryActivity.class);
                    }
                    break;

                case TARGET_TYPE_SYSTEM_ALERT:
                    if (isReceived) {
                        return;
                    }
                    // System alerts open the system bulletin list for the record's school.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SysBulletinFragment.class.getName());
                    break;

                case TARGET_TYPE_BILL_NOTIFICATION:
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        intent = new Intent(context, BillNotifyDetailActivity.class);
                        // The bill detail gets only the notify id, with no school id.
                        intent.putExtra("EXTRA_NAME_NOTIFY_ID", targetId);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolBillNotifyFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_BILL_RECEIPT:
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    // The receipt id goes to MainActivity along with the same bill notify list
                    // fragment; this code has no detail screen of its own.
                    intent.putExtra("EXTRA_NAME_RECEIPT_ID", targetId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolBillNotifyFragment.class.getName());
                    break;

                case TARGET_TYPE_BOOK_RECORD: //閱讀登錄
                    if (isReceived) {
                        return;
                    }
                    // No id is passed to the book record list.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", BookRecordFragment.class.getName());
                    break;

                case TARGET_TYPE_PARENT_BORROW_BOOK_NOTIFY: //借閱通知 推播路徑：SchoolBookRecordFragment
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    // Marks the launch as coming from a push, and passes targetId under the course
                    // id extra name.
                    intent.putExtra("EXTRA_NAME_FROM_PUSH", true);
                    intent.putExtra("EXTRA_NAME_SCHOOL_COURSE_ID", targetId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolBookRecordFragment.class.getName());
                    break;

                case TARGET_TYPE_FUN_CALL: //快速通知(校車)
                    if (isReceived) {
                        // On arrival, broadcasts the stored message text within the app through
                        // LocalBroadcastManager so any registered receiver can react, then returns
                        // without opening a screen.
                        Intent intentBroadCast = new Intent("com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY");
                        intentBroadCast.putExtra("msg", pushDataRecord.getMsg());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadCast);
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    // Staff see the call log and parents the parent notify list; other levels get
                    // MainActivity with no content named.
                    if (userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER) {
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", FunCallLogFragment.class.getName());
                    } else if (userLevel == User.LEVEL_PARENT) {
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", FunCallParentNotifyFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_COMM_BOOK_NEW://親師通新貼文
                case TARGET_TYPE_COMM_BOOK_TEACHER_REPLY://老師回覆
                    if (isReceived) {
                        return;
                    }
                    // Same layout as the contact book cases: parent review mode with the
                    // signed-review label, or the parent comm book review list as fallback.
                    if (targetId > 0) {
                        intent = new Intent(context, CommBookEditActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                        intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
                        intent.putExtra("EXTRA_NAME_IS_PARENT_REVIEW", true);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentCommBookReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_COMM_BOOK_PARENT_REPLY://家長回覆(親師通) 老師收到
                case TARGET_TYPE_COMM_BOOK_TEACHER_TEL_NOTIFY://老師電聯推播
                    if (isReceived) {
                        return;
                    }
                    // Staff side, with no review extras; the fallback is the comm book log screen.
                    if (targetId > 0) {
                        intent = new Intent(context, CommBookEditActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    } else {
                        intent = new Intent(context, CommBookLogActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    }
                    break;

                case TARGET_TYPE_COMM_BOOK_REVIEW://親師通待審核
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", CommBookReviewFragment.class.getName());
                    // Passed even when it is not positive.
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    break;

                case TARGET_TYPE_REPORT_CARD_REVIEW://親子記錄卡待審核
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // FOR_REVIEW true opens the card for review; only the card id is passed,
                        // with no school id.
                        intent = new Intent(context, ReportCardEditActivity.class);
                        intent.putExtra("EXTRA_NAME_REPORT_CARD_ID", targetId);
                        intent.putExtra("EXTRA_NAME_FOR_REVIEW", true);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ReportCardReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_PUMPKIN_REVIEW://南瓜卡待審核
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // Same review pattern as report cards, applied to the pumpkin card
                        // screens.
                        intent = new Intent(context, PumpkinCardEditActivity.class);
                        intent.putExtra("EXTRA_NAME_REPORT_CARD_ID", targetId);
                        intent.putExtra("EXTRA_NAME_FOR_REVIEW", true);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", PumpkinCardReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_REPORT_CARD_NOTIFY_PARENT:
                case TARGET_TYPE_PUMPKIN_NOTIFY_PARENT:
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // Both codes share this branch, and the code picks between report card and
                        // pumpkin card screens for both the detail and the list.
                        if (targetType == TARGET_TYPE_REPORT_CARD_NOTIFY_PARENT) {
                            intent = new Intent(context, ReportCardParentActivity.class);
                            intent.putExtra("EXTRA_NAME_DETAIL_ID", targetId);
                        } else {
                            intent = new Intent(context, PumpkinCardParentActivity.class);
                            intent.putExtra("EXTRA_NAME_DETAIL_ID", targetId);
                        }
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        if (targetType == TARGET_TYPE_REPORT_CARD_NOTIFY_PARENT) {
                            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ReportCardParentFragment.class.getName());
                        } else {
                            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", PumpkinCardParentFragment.class.getName());
                        }
                    }
                    break;

                case TARGET_TYPE_PUMPKIN_PARENT_MSG:
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // A parent message on a pumpkin card opens that card out of review mode,
                        // with FOR_REVIEW set to false. The fallback list is the pumpkin review tab.
                        intent = new Intent(context, PumpkinCardEditActivity.class);
                        intent.putExtra("EXTRA_NAME_REPORT_CARD_ID", targetId);
                        intent.putExtra("EXTRA_NAME_FOR_REVIEW", false);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", PumpkinCardReviewFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_DRUGS_NOTE_PARENT_CREATE://家長建立用藥通知
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // Staff open the note by id; the fallback is the staff drugs note list.
                        intent = new Intent(context, DrugsNoteTeacherEditActivity.class);
                        intent.putExtra("EXTRA_NAME_DRUGS_NOTE_ID", targetId);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", DrugsNoteFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_DRUGS_NOTE_TEACHER_CHECK://老師審核用藥通知
                    if (isReceived) {
                        return;
                    }
                    if (targetId > 0) {
                        // Same detail screen as the parent-create case, but the fallback is the
                        // parent-side list.
                        intent = new Intent(context, DrugsNoteTeacherEditActivity.class);
                        intent.putExtra("EXTRA_NAME_DRUGS_NOTE_ID", targetId);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentDrugsNoteFragment.class.getName());
                    }
                    break;

                case TARGET_TYPE_APPLY_COURSE_NOTIFY://申請課程
                case TARGET_TYPE_SCHEDULE_NOTIFY://校園行事週曆
                case TARGET_TYPE_MEAL_NOTIFY://餐點
                case TARGET_TYPE_CALENDAR_NOTIFY://行事週曆
                case TARGET_TYPE_SCHOOL_ALBUM_NOTIFY://校園相簿
                case TARGET_TYPE_CLASS_ALBUM_NOTIFY://班級相簿
                case TARGET_TYPE_VIDEO_NOTIFY://影音剪輯
                    if (isReceived) {
                        return;
                    }
                    // video notifications always open the activity list, even with a target id
                    if (targetId > 0 && targetType != TARGET_TYPE_VIDEO_NOTIFY) {
                        // Each code has its own screen and extra: register id for course
                        // applications, file id for schedule, meal and calendar, and album id plus
                        // album type 0 or 1 for school or class albums.
                        if (targetType == TARGET_TYPE_APPLY_COURSE_NOTIFY) {
                            intent = new Intent(context, SchoolRegisterActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_REGISTER_ID", targetId);
                        } else if (targetType == TARGET_TYPE_SCHEDULE_NOTIFY) {
                            intent = new Intent(context, SchoolScheduleActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_FILE_ID", targetId);
                        } else if (targetType == TARGET_TYPE_MEAL_NOTIFY) {
                            intent = new Intent(context, SchoolMealActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_FILE_ID", targetId);
                        } else if (targetType == TARGET_TYPE_CALENDAR_NOTIFY) {
                            intent = new Intent(context, SchoolCalendarActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_FILE_ID", targetId);
                        } else if (targetType == TARGET_TYPE_SCHOOL_ALBUM_NOTIFY) {
                            intent = new Intent(context, AlbumDetailActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_ALBUM_ID", targetId);
                            intent.putExtra("EXTRA_NAME_ALBUM_TYPE", 0);
                        } else if (targetType == TARGET_TYPE_CLASS_ALBUM_NOTIFY) {
                            intent = new Intent(context, AlbumDetailActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_ALBUM_ID", targetId);
                            intent.putExtra("EXTRA_NAME_ALBUM_TYPE", 1);
                        }
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                        // Albums and video fall back to the school activity list, and video passes
                        // its id there even when it is 0 or below.
                        if (targetType == TARGET_TYPE_SCHOOL_ALBUM_NOTIFY || targetType == TARGET_TYPE_CLASS_ALBUM_NOTIFY || targetType == TARGET_TYPE_VIDEO_NOTIFY) {
                            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolActivityFragment.class.getName());
                            if (targetType == TARGET_TYPE_VIDEO_NOTIFY) {
                                intent.putExtra("EXTRA_NAME_VIDEO_ID", targetId);
                            }
                        } else {
                            // Course, schedule, meal and calendar fallbacks all show the site
                            // notification list.
                            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SiteNotifyFragment.class.getName());
                        }
                    }
                    break;

                case TARGET_TYPE_PAY_FEE_NOTIFY://缴费单-未缴费
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    // The three fee cases differ only in this value, 1 for the bill notice, 2 for
                    // the receipt and 3 for the invoice, all shown on the same fee fragment.
                    intent.putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 1);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentPayFeeFragment.class.getName());
                    break;


                case TARGET_TYPE_PAY_FEE_RECEIPT://家长繳费收据推播
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 2);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentPayFeeFragment.class.getName());
                    break;

                case TARGET_TYPE_PAY_FEE_INVOICE://家长缴费发票推播
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_FEE_PUSH_TYPE", 3);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentPayFeeFragment.class.getName());
                    break;

                case TARGET_TYPE_MULTI_EXAM_SCORE://多次段考
                    if (isReceived) {
                        return;
                    }
                    // Parents only; other levels leave intent null, so nothing opens.
                    if (userLevel == User.LEVEL_PARENT) {
                        if (targetId > 0) {
                            intent = new Intent(context, ParentMultiExamScoreDtlActivity.class);
                            // teacherTargetId is the targetNo passed in by the caller, here the
                            // payload's, not a stored field, so the student id comes from the
                            // current call.
                            intent.putExtra("EXTRA_NAME_STUDENT_ID", teacherTargetId);
                            intent.putExtra("EXTRA_NAME_EXAM_SCORE_ID", targetId);
                        } else {
                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", MultiExamScoreLogFragment.class.getName());
                        }
                    }
                    break;

                case TARGET_TYPE_SCHOOLNEW_EDUCATION_NOTIFY://杏壇新訊/教育新訊
                    if (isReceived) {
                        return;
                    }
                    // The two school news cases differ only in the fragment named; the content id
                    // goes under a key without the EXTRA_NAME_ prefix used elsewhere, and the
                    // receiver must read that same key.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("SCHOOL_NEWS_PUSH_CONTENT_ID", targetId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolNewsEducationFragment.class.getName());
                    break;

                case TARGET_TYPE_SCHOOLNEW_BRAND_NOTIFY://杏壇新訊/品牌理念
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("SCHOOL_NEWS_PUSH_CONTENT_ID", targetId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolNewsBrandFragment.class.getName());
                    break;

                case TARGET_TYPE_SCHOOL_SIMS_PAY_FEE_NOTIFY://家長收到學校繳費單
                    if (isReceived) {
                        return;
                    }
                    // Opens the school bill list only, with no id.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
                    intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentSchoolSimsBillFragment.class.getName());
                    break;

                case TARGET_TYPE_SCHOOL_SIMS_BILL_RECEIPT://家長收到的，來自學校繳費管理的收據
                    if (isReceived) {
                        return;
                    }
                    // Opens the receipt record screen with no extras at all.
                    intent = new Intent(context, SimsBillRecordActivity.class);
                    break;

                case TARGET_TYPE_BABY_CONTACT_BOOK://常規聯絡簿_電子聯絡簿(家長收到新貼文)
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, EBabyContactBookParentActivity.class);
                    // The cast keeps the low 32 bits of the long id, so this extra is an int and
                    // the id must lie in int range.
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", (int) targetId);
                    break;

                case TARGET_TYPE_BABY_CONTACT_BOOK_TEACHER_REPLY://常規聯絡簿_電子聯絡簿(家長收到老师回覆)
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, EBabyContactBookParentActivity.class);
                    // Same screen and extra as the new-post case.
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", (int) targetId);
                    break;

                case TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_REPLY://常規聯絡簿_電子聯絡簿(老師收到家長回覆)
                    if (isReceived) {
                        return;
                    }
                    //需要targetId 進EBabyContactBookDtlEditActivity
                    intent = new Intent(context, EBabyContactBookDtlEditActivity.class);
                    intent.putExtra("EXTRA_NAME_FROM_PUSH", true);
                    // Not guarded by targetId > 0; a 0 id is passed as it is.
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", (int) targetId);
                    break;

                case TARGET_TYPE_BABY_CONTACT_BOOK_REVIEW://常規聯絡簿_電子聯絡簿審核, 電子聯絡簿_後台退件
                case TARGET_TYPE_BABY_CONTACT_BOOK_RETURNED:
                    if (isReceived) {
                        return;
                    }
                    // Review and returned notices share this screen, and here the id stays a long,
                    // unlike the other electronic contact book cases.
                    intent = new Intent(context, EBabyContactBookActivity.class);
                    intent.putExtra("EXTRA_NAME_FROM_PUSH", true);
                    intent.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    break;

                case TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_MATTERS: //電子聯絡簿 -月親職(老師收到家長回覆)
                case TARGET_TYPE_BABY_CONTACT_BOOK_PARENT_MATTERS_REPLY://月親職 -電子聯絡簿(家長收到老師回覆)
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, EBabyParentMattersEditActivity.class);
                    // Both directions of parent matters open the same edit screen, with the id
                    // narrowed to int.
                    intent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID", (int) targetId);
                    intent.putExtra("EXTRA_NAME_FROM_PUSH", true);
                    break;

                case TARGET_TYPE_CONTACT_US_NOTIFY://聯絡我們回覆
                    if (isReceived) {
                        return;
                    }
                    intent = new Intent(context, ContactMeActivity.class);
                    // Passed as a long, with no school id.
                    intent.putExtra("EXTRA_NAME_CONTACT_ID", targetId);
                    break;

                default:
                    if (isReceived) {
                        return;
                    }
                    // Any code not listed, including values the app does not know, opens the
                    // generic push record detail by message id rather than by targetId.
                    intent = new Intent(context, PushRecordDetailActivity.class);
                    intent.putExtra("EXTRA_NAME_PUSH_RECORD_MSG_ID", msgId);
                    break;
            }//switch

            if (intent != null) {
                // NEW_TASK lets a non-activity context such as this service start an activity;
                // CLEAR_TOP brings an existing instance of the target forward by closing the
                // activities above it in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback on any exception: open MainActivity with the same flags and no extras.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }


    /**
     * A positive id means one notification was tapped, so the badge drops by one and only that
     * notification is removed. An id of 0 or below, which is what onHandleIntent reads when the
     * extra is missing, clears every notification and sets the badge to 0.
     */
    public static void clearNotifications(Context context, int notifyId) {
        if (notifyId > 0) {
            addBadgeNo(context, -1);
            MyFirebaseMessagingService.clearNotification(context, notifyId);
        } else {
            clearBadgeNo(context);
            MyFirebaseMessagingService.clearNotifications(context);
        }
    }


    private static void addBadgeNo(Context context, int no) {
        // Read-modify-write on the stored count. Example: stored 3 with no = -1 gives 2. Stored 0
        // with no = -1 gives -1, which setBadageNo clamps to 0 and stores again.
        int badgeNo = ZyoSharePrefence.getBadgeNo(context);
        badgeNo += no;
        ZyoSharePrefence.setBadgeNo(context, badgeNo);
        // Badge errors are logged and ignored; the stored count has already been written by then.
        try {
            setBadageNo(context, badgeNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearBadgeNo(Context context) {
        // Writes 0 directly, then setBadageNo writes it again and updates the launcher icon.
        ZyoSharePrefence.setBadgeNo(context, 0);
        try {
            setBadageNo(context, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void setBadageNo(Context context, int badgeNo) {
        // Clamps values below zero to 0, stores the clamped value over whatever the caller wrote,
        // then shows it on the launcher icon through ShortcutBadger.
        if (badgeNo < 0) {
            badgeNo = 0;
        }
        ZyoSharePrefence.setBadgeNo(context, badgeNo);
        ShortcutBadger.applyCount(context, badgeNo);
    }

    public static String getActionName() {
        // onHandleIntent acts only on intents with exactly this action string, so the code that
        // builds the click intent must use the same value.
        return "com.nordemex.mobile.isai.kcyingge.NOTIFICATION_CLICK";
    }


}
