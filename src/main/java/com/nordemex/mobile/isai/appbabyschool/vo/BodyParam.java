/*
 * Holds request parameter objects as public static nested classes of BodyParam. Each is a bag of
 * public fields that callers fill in and pass on, and BodyParam itself has no state. Most carry an
 * apiToken (api_token in some) together with a user id, plus a school id and the payload, often as
 * lists of other vo types. A few constructors fill fields or start an empty list. Three members
 * derive a check code from field values: UserPassword does it once at construction through
 * Tool.md5ValidCode, while ParentChildMsg and ParentChildMsgLog do it on every getCode call
 * through Crpto.md5. Field spellings are mixed (schoolId, school_id, school_Id), and nothing here
 * maps names, so a reflective serializer such as Gson would write each one exactly as spelled;
 * renaming a field changes its key.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves only as a namespace: it declares nothing but nested static classes.
 */
public class BodyParam {

    /**
     * studentId is an int here, while the develop and trait bodies below hold it as a long, so a
     * value has to fit in an int before it is copied into this class. birthday is a
     * java.util.Date, so how it is written out depends on the serializer's date format.
     */
    public static class BabyStudent {
        public long userId;
        public String apiToken;
        public int schoolId;
        public int studentId;
        public int sex;
        public Date birthday;
    }

    /**
     * Has no constructor, so answerList stays null until a caller assigns a list of
     * BabyIntelligentAnswer.
     */
    public static class BabyIntelligentDevelop {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long studentId;
        public List<BabyIntelligentAnswer> answerList;
    }

    /**
     * Holds six separate int scores next to the snake_case school_id and student_id, while userId
     * and apiToken stay camelCase; keep each spelling as it is.
     */
    public static class BabyLearningAssessment {
        public long userId;
        public String apiToken;
        public int school_id ;
        public long student_id;
        public int spaceScore;
        public int mathScore;
        public int memoryScore;
        public int intellectScore;
        public int integrationScore;
        public int senseScore;
    }

    /**
     * Has the same shape as BabyIntelligentDevelop, but its answer list holds BabyTraitAnswer
     * items; the list is also null until assigned.
     */
    public static class BabyTraitDevelop {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long studentId;
        public List<BabyTraitAnswer> answerList;
    }

    /**
     * Picks one suggestion through the pair traitDevTypeCode and traitDevTypeItem plus
     * suggestOptionId; teacherChecked starts as false.
     */
    public static class BabyTraitSuggestion {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long studentId;
        public String traitDevTypeCode;
        public String traitDevTypeItem;
        public int suggestOptionId;
        public boolean teacherChecked;
    }

    public static class PumpkinCardSchool {
        public long userId;
        public int school_Id;
        public String apiToken;
        public String name;
        public long schoolCourse_id;
        public String issueTime;
        public String examDate;
        public List<PumpkinCardDetail> detailList;

        /**
         * Takes examDate before issueTime and apiToken last, which differs from the field order,
         * so positional calls must follow this parameter list. detailList is not set here and
         * stays null.
         */
        public PumpkinCardSchool(long userId, int school_Id, String name, long schoolCourse_id, String examDate, String issueTime,String apiToken){
            this.userId = userId;
            this.school_Id = school_Id;
            this.name = name;
            this.schoolCourse_id = schoolCourse_id;
            this.examDate = examDate;
            this.issueTime = issueTime;
            this.apiToken = apiToken;
        }
    }

    public static class PumpkinCardSchoolReview {
        public long userId;
        public String apiToken;
        public int schoolId;
        public List<Long> detailIdList;

        /**
         * Starts detailIdList as an empty ArrayList, so callers can add ids at once without a null
         * check.
         */
        public PumpkinCardSchoolReview(long userId,int schoolId,String apiToken){
            this.userId = userId;
            this.apiToken = apiToken;
            this.schoolId = schoolId;
            detailIdList = new ArrayList<>();
        }
    }

    /**
     * Has no constructor, so idList is null until a caller sets it.
     */
    public static class PumpkinCardParent {
        public long userId;
        public String apiToken;
        public List<Long> idList;
        public String parentMsg;
    }

    /**
     * bookList holds plain strings, not Book objects.
     */
    public static class BorrowBooksRequest {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long studentId;
        public List<String> bookList;
    }

    /**
     * Uses snake_case throughout, including api_token. gradeday_id, class_id and content_id are
     * strings, while school_id, user_id and login_user_id are numbers. Each userdub entry pairs
     * ori_text with new_text and a user_dub_url.
     */
    public static class UserVoiceParam {
        public String api_token;
        public long login_user_id;
        public int school_id;
        public String gradeday_id;
        public String class_id;
        public long user_id;
        public String content_id;
        public List<SubmitDubDetlModel> userdub;
        public String uservoice_url;
        public boolean is_ind;
    }

    public static class SubmitDubDetlModel {
        public String contentdetl_id;
        public String ori_text;
        public String new_text;
        public String user_dub_url;
    }

    /**
     * login_user_Id keeps a capital I, unlike login_user_id in UserVoiceParam; each listDetl entry
     * pairs a voicedetl_id with its original and new text.
     */
    public static class VoiceIndParm {
        public String api_token;
        public long login_user_Id;
        public String uservoice_id;
        public List<VoiceIndDetlParm> listDetl;
    }

    public static class VoiceIndDetlParm {
        public String voicedetl_id;
        public String ori_text;
        public String new_text;
    }

    /**
     * Mixes camelCase identity fields with snake_case order fields, and food_info reuses the
     * StoreFood model.
     */
    public static class MealsOrderDetail{
        public String apiToken;
        public int schoolId;
        public long userId;
        public String code_meals;
        public String meals_date;
        public String store_no;
        public List<StoreFood> food_info;
    }

    public static class SimsMealsOrderSchoolSummary{
        public String apiToken;
        public int schoolId;
        public long userId;
        public String meals_no;
        public boolean is_claim;
    }

    /**
     * billNoList lets one transfer cover several bill numbers. transfer_amt is an int, so it holds
     * whole numbers only.
     */
    public static class SimsBillAtmBankAcc{
        public String apiToken;
        public int schoolId;
        public long userId;
        public List<String> billNoList;
        public String school_bank_code;            //汇入银行代码
        public String school_bank_account;             //汇入银行帐号
        public String transfer_date;               //汇款日期
        public int transfer_amt;                   //汇款金额
        public String transfer_account;                 //汇款户名
    }

    public static class SimsUnpaidNotify {
        public String apiToken;
        public int schoolId;
        public long userId;
        public String billNo;
    }

    /**
     * Each MainMenuItem in menuList pairs a menuId with an int sort position.
     */
    public static class UserMainMenu {
        public String apiToken;
        public int schoolId;
        public long userId;
        public List<MainMenuItem> menuList;
    }

    public static class MainMenuItem {
        public int menuId;
        public int sort;
    }

    public static class MsgPushRecord {
        public String apiToken;
        public int schoolId;
        public long userId;
        public long logId;
    }

    /**
     * Names the caller by reviewerId rather than userId, and studentId is an int here.
     */
    public static class MultiSubjectScoreLog {
        public long reviewerId;
        public String apiToken;
        public int studentId;
        public int examScoreId;
    }

    /**
     * Holds one main SchoolRecordCommBook plus a list of sub entries of the same type; issueTime
     * is a Date, not a string.
     */
    public static class CommBook {
        public long userId;
        public String apiToken;
        public int schoolId;
        public Date issueTime;
        public long commBookStructId;
        public SchoolRecordCommBook commBook;
        public List<SchoolRecordCommBook> subCommBook;
    }

    public static class UserOrder {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long productId;
        public int qty;
    }

    /**
     * studentIds is a single String rather than a list, so several ids have to be packed into that
     * one string.
     */
    public static class FunCallParentNotify {
        public long userId;
        public String apiToken;
        public int schoolId;
        public String studentIds;
    }

    /**
     * The review flags are ints rather than booleans. One review can cover several records through
     * schoolRecordIdList, and replyFileList reuses SchoolRecord.cbParentFileList.
     */
    public static class CommBookReview {
        public int isTeacherReview;
        public int isParentReview;
        public String parentComment;
        public String parentReplyMsg;
        public List<SchoolRecord.cbParentFileList> replyFileList;
        public String teacherReply;
        public int teacherReplyTel;
        public List<Long> schoolRecordIdList;
        public SchoolRecordCommBook.CommBookValue commBookValue;
        public String apiToken;
        public int reviewTimes;
        public long userId;
    }

    public static class UserPassword {
        public String code;
        public String mobileNo;
        public String password;

        /**
         * Derives code once, from mobileNo followed directly by password. For example, "0912" and
         * "abc" pass "0912abc" to Tool.md5ValidCode. Assigning a new mobileNo or password later
         * leaves code unchanged, so build a new object instead.
         */
        public UserPassword(String mobileNo, String password) {
            this.mobileNo = mobileNo;
            this.password = password;

            code = Tool.md5ValidCode(TextUtils.concat(mobileNo, password).toString());
        }
    }

    public static class UserAlarm {
        /**
         * Keeps the caller's list reference itself, so changes made to that list after
         * construction show through alarmList.
         */
        public UserAlarm(long updateUserId, long alarmUserId, List<User.Alarm> alarmList, String apiToken) {
            this.updateUserId = updateUserId;
            this.alarmUserId = alarmUserId;
            this.alarmList = alarmList;
            this.apiToken = apiToken;
        }

        public long updateUserId;
        public long alarmUserId;
        public List<User.Alarm> alarmList;
        public String apiToken;
    }

    public static class UserSchedule {
        /**
         * Like UserAlarm, it stores the given schedule list by reference rather than copying it.
         */
        public UserSchedule(long updateUserId, long scheduleUserId, List<User.Schedule> scheduleList, String apiToken) {
            this.updateUserId = updateUserId;
            this.scheduleUserId = scheduleUserId;
            this.scheduleList = scheduleList;
            this.apiToken = apiToken;
        }
        public long updateUserId;
        public long scheduleUserId;
        public List<User.Schedule> scheduleList;
        public String apiToken;
    }

    public static class ApproveParam {
        public long userId;
        public String apiToken;
        public List<Long> idList;

        /**
         * Starts idList as an empty ArrayList, ready for callers to add ids.
         */
        public ApproveParam(long userId, String apiToken) {
            this.userId = userId;
            this.apiToken = apiToken;
            idList = new ArrayList<>();
        }
    }

    public static class Album {
        public long updateUserId;
        public String apiToken;
        public int schoolId;
        public AlbumCategory category;
        /**
         * The full vo.Album name is needed because this nested class, also called Album, hides
         * that type inside BodyParam.
         */
        public com.nordemex.mobile.isai.appbabyschool.vo.Album album;

        public List<String> photoNoteList;
        public String zipFilename;
    }

    public static class SchoolAlbumCategory {
        public long userId;
        public String apiToken;
        public int school_id;
        public int albumType;
        public String name;
        public int sort;
    }

    /**
     * Switches such as isDownload and showMain are ints rather than booleans. schoolCourseId and
     * studentParentId are longs, and the other ids are ints.
     */
    public static class AddSchoolAlbum {
        public long updateUserId;
        public int schoolId;
        public String apiToken;
        public int albumCategoryId;
        public int albumType;
        public String albumName;
        public String description;
        public String albumDate;
        public long schoolCourseId;
        public int sort;
        public int active;//停用 在函式庫隱藏
        public int isOpen;//公告
        public int isDownload;
        public int showNewDays;
        public int showMain;
        public long studentParentId;//家長付費

    }

    public static class AddSchoolAlbumPhoto {
        public long updateUserId;
        public int schoolId;
        public String apiToken;
        public List<AlbumPhoto> photoList;
    }

    /**
     * eventStartDate and eventEndDate are plain strings, so the caller chooses their format;
     * eventPoints is an int.
     */
    public static class LoyaltyEvent {
        public long userId;
        public String apiToken;
        public int schoolId;
        public int eventId;
        public String eventName;
        public String eventDescription;
        public int eventPoints;
        public String eventStartDate;
        public String eventEndDate;
    }

    public static class LoyaltyPoint {
        public long userId;
        public String apiToken;
        public int schoolId;
        public List<Long> studentIdList;
        public long schoolCourseId;
        public int eventId;
        public int points;
        /*
        * userId                            使用者代號
         *
        * schoolId                             學校代號
        *
        * studentIdList                     家長與學生代號
         *
        * schoolCourseId                schoolCourseId
          *
        * eventId                           事件代號(場次)
        */
    }

    public static class LoyaltyCard {
        public long userId;
        public String apiToken;
        public int schoolId;
        public String qrCode;
    }

    public static class ParentChildMsg {
        public long msgImageId;
        public long fromUserId;
        public long toUserId;
        public String msg;

        /**
         * Recomputed on each call from the current ids, so it reflects later field changes. The
         * input is "zyo", then the three ids joined by underscores, then "isai": ids 5, 7 and 9
         * give "zyo5_7_9isai" before Crpto.md5. msg is not part of the input.
         */
        public String getCode() {
            return Crpto.md5(TextUtils.concat("zyo", String.valueOf(msgImageId), "_", String.valueOf(fromUserId), "_",
                    String.valueOf(toUserId), "isai").toString());
        }
    }

    public static class ParentChildMsgLog {
        public long msgId;

        public ParentChildMsgLog(long msgId) {
            this.msgId = msgId;
        }

        /**
         * Uses the same scheme with only msgId and no separators; for example, msgId 12 gives
         * "zyo12isai".
         */
        public String getCode() {
            return Crpto.md5(TextUtils.concat("zyo", String.valueOf(msgId), "isai").toString());
        }
    }

    /**
     * Unlike UserPassword, no code is derived here from origPwd or newPwd; they are passed through
     * as set.
     */
    public static class UserProfile {
        public long userId;
        public String apiToken;
        public int schoolId;
        public String origPwd;
        public String newPwd;
        public String zipFilename;
        public String nickname;
        public String pwdHint;
        public String tel;
    }

    /**
     * Wraps a whole SchoolRecordHealth and, unlike most bodies here, has no school id.
     */
    public static class StudentHealth {
        public long userId;
        public String apiToken;
        public SchoolRecordHealth healthRecord;
    }

    /**
     * totalScore is a float. schoolProgram_id is a string, while courseId is a long.
     */
    public static class ExamDetail {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long courseId;
        public String schoolProgram_id;
        public String examDate;
        public String name;
        public float totalScore;
        public List<ExamScoreDetail> examScoreDetailList;
    }

    /**
     * Uses the same main-plus-sub layout as CommBook, here with SchoolRecordContactBook, plus a
     * zipFilename.
     */
    public static class ContactBook {
        public long userId;
        public String apiToken;
        public int schoolId;
        public String zipFilename;

        public SchoolRecordContactBook contactBook;
        public List<SchoolRecordContactBook> subContactBook;
    }

    /**
     * rollCallDate is a Date, and rollCallList holds one RollCallItem per entry.
     */
    public static class ClassRollCall {
        public long userId;
        public String apiToken;
        public int schoolId;
        public long courseId;
        public Date rollCallDate;
        public List<RollCallItem> rollCallList;
    }

    public static class UserFeedback {

        /**
         * TYPE_FEEDBACK (2) and TYPE_REPORT (3) are the named values for the int type field;
         * nothing here checks that type holds one of them.
         */
        public static final int TYPE_FEEDBACK = 0x0002;
        public static final int TYPE_REPORT = 0x0003;


        public int type;
        public long userId;
        public String apiToken;
        public int schoolId;
        public String content;
        public String email;
        public String tel;
        public String studentName;
        public String nickname;
    }

    public static class ParentReview {

        public long reviewerId;
        public String apiToken;

        /**
         * The element type is written as vo.ParentReview because this nested class shares that
         * name and would otherwise refer to itself.
         */
        public List<com.nordemex.mobile.isai.appbabyschool.vo.ParentReview> parentReviewItemList;
        public List<StayNotifyItem> stayNotifyItemList;
    }

    /**
     * The three show flags are booleans that start as false. status is an int, and subjectList
     * holds ExamSubject items.
     */
    public static class LeaderExamDetail {
        public long userId;
        public String apiToken;
        public int schoolId;
        public int examScoreId;
        public long courseId;
        public String examDate;
        public String name;

        public float totalScore;
        public String generalComment;
        public int status;

        public boolean showPercentage;
        public boolean showAverage;
        public boolean showPr;

        public List<ExamSubject> subjectList;
    }

    /**
     * Has the same review fields as CommBookReview, but without the reply files, parent reply
     * message or commBookValue.
     */
    public static class ContactBookReview {

        public int isTeacherReview;
        public int isParentReview;
        public String parentComment;
        public String apiToken;
        public String teacherReply;
        public int teacherReplyTel;
        public List<Long> schoolRecordIdList;
        public int reviewTimes;
        public long userId;
    }

    public static class JPushDevice {
        public long userId;
        public String apiToken;
        /**
         * platform starts at 1 and keeps that value unless a caller overwrites it; every other
         * field starts at its Java default.
         */
        public int platform = 1;
        public String regId;
        public String osVersion;
        public String model;
        public String manufacturer;
        public String appVersion;
        public String alias;
        public String tags;
        public String jpushAppId;
        /**
         * userIdList sits beside the single userId.
         */
        public List<Long> userIdList;

        public String pushMsgId;
        public int pushMsgAction;
    }

    /**
     * questItemIds holds Integer ids, and remk is free text.
     */
    public static class QuestItem {
        public long userId;
        public String apiToken;
        public int schoolId;
        public int questId;
        public String remk;
        public List<Integer> questItemIds;
    }

    /**
     * Holds a course id and a list of StayNotifyItem entries.
     */
    public static class StayNotification {
        public long userId;
        public String apiToken;
        public int schoolId;

        public long courseId;

        public List<StayNotifyItem> stayNofitycationList;
    }

    /**
     * Keeps two separate id lists, userIdList and notifyUserIdList. checkType is an int, while
     * inputType is a string.
     */
    public static class SchoolCheckLogRecord {
        public long userId;
        public String apiToken;
        public int schoolId;
        public int checkType;
        public String inputType;
        public List<Long> userIdList;
        public List<Long> notifyUserIdList;
    }

    public static class BulletinReadLog {
        public int bulletinType;
        public long userId;
        public int schoolId;
        public long bulletinId;
        public String apiToken;


        /**
         * bulletinType is not a constructor argument, so it stays 0 unless it is set afterwards.
         */
        public BulletinReadLog(long userId, int schoolId, long bulletinId, String apiToken) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.bulletinId = bulletinId;
            this.apiToken = apiToken;
        }
    }

    public static class AdviseInfoLog {
        public long adviseInfoId;
        public long userId;
        public String clickUrl;
        public String apiToken;


        /**
         * Fills all four fields; clickUrl is stored as given.
         */
        public AdviseInfoLog(long adviseInfoId,long userId, String clickUrl, String apiToken) {
            this.adviseInfoId = adviseInfoId;
            this.userId = userId;
            this.clickUrl = clickUrl;
            this.apiToken = apiToken;
        }
    }

    public static class MsgReview {
        public long userId;
        public int schoolId;
        public List<Integer> msgId;
        public String apiToken;

        /**
         * msgId is a list of Integer, unlike the long msgId in MsgDetail, and the list reference
         * is stored without copying.
         */
        public MsgReview(long userId, int schoolId, List<Integer> msgId, String apiToken) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.msgId = msgId;
            this.apiToken = apiToken;
        }
    }

    public static class MsgDetail { // 参数设置
        public long userId; // create_user_id
        public int schoolId; // school_id
        public String apiToken; // api_token

        public int updateMsgId; // update_msg_id

        public Date reserveTime; // reserve_time         定时发送
        public long msgId;
        public int receiverType; // receiver_type 收发者类型
        public List<Long> receiverIdList; // receiver_id_list
        public int restrictReply; // 是否可以回覆

        public long replyMsgId; // reply_msg_id

        public long stayNotifyId; // stay_notify_id        到校服务通知
        public int parentId; // parent_id             到校服务通知
        public long schoolRecordId; // school_record_id
        public long reportCardDetailIdParent; // report_card_detail_id_parent
        public long reportCardDetailIdDirector; // report_card_detail_id_director
        public long examId; // exam_id
        public long examReviewIdDirector; // exam_review_id_director
        public int subjectType; // subject_type
        public int examType; // exam_type

        public int msgEmojiId; // msg_emoji_id
        public String msgTitle; // msg_title
        public String msgContent; // msg_content
        public String zipFilename;
        /**
         * msgPicList and msgReplyPicList are separate string lists, and both are null until
         * assigned.
         */
        public List<String> msgPicList;
        public List<String> msgReplyPicList;
    }

    /**
     * Request body of saveEBabyContactBook. Inside BodyParam this name hides the
     * vo.EBabyContactBook response model, which would need its full name here.
     */
    public static class EBabyContactBook {
        public int contactId;
        /**
         * The ids are ints in these EBaby bodies, unlike the long user ids elsewhere in BodyParam,
         * so a long id must fit in an int. The class carries both an issueDate Date and an
         * issueTime string.
         */
        public int userId;
        public int schoolId;
        public Date issueDate;
        public String issueTime;
        public int schoolCourseId;
        public String commonNote;
        public List<String> bringRemk;
        public String commonData; // JSON
        public int parentReplyDay;
        public boolean isUploadFile;
        public List<String> qiniuFileNameList;
        public String apiToken;
    }

    public static class EBabyContactBookDetail {
        /**
         * Links to its contact book through contactId. Its two status fields hold JSON text rather
         * than parsed objects.
         */
        public int contactDetailId;
        public int contactId;
        public int userId;
        public int schoolId;
        public int studentId;
        public String teacherNote;
        public String schoolStatusData; // JSON
        public String learnStatusData; // JSON
        public boolean isUploadFile;
        public List<String> qiniuFileNameList;
        public String apiToken;
    }

    /**
     * Request body of addBabyContactBookReply; like EBabyContactBook above, it hides the
     * vo.EBabyContactBookReply model inside BodyParam.
     */
    public static class EBabyContactBookReply {
        public int contactId;
        public int contactDetailId;
        public int userId;
        public int schoolId;
        public String replyMsg;
        public boolean isUploadFile;
        public List<String> qiniuFileNameList;
        public String apiToken;
    }

    /**
     * Request body of saveBabyContactBookParentMatter; it hides the vo.EBabyContactBookParentMatter
     * model inside BodyParam.
     */
    public static class EBabyContactBookParentMatter {
        public int matterId;
        public int userId;
        public int schoolId;
        public int studentId;
        public Date issueDate;
        public String parentStatusData; // JSON
        public String parentMsg;
        public String teacherMsg;
        public String apiToken;
    }

    public static class EBabyContactBookStatus {
        /**
         * Holds one isApproved flag and one approveMsg for the whole contactDetailId list under a
         * single contactId.
         */
        public int contactId;
        public List<Integer> contactDetailId;
        public int userId;
        public int schoolId;
        public boolean isApproved;
        public String approveMsg;
        public String apiToken;
    }

    public static class SubMitEBabyContactBook {
        /**
         * Carries the same contactId and contactDetailId list as EBabyContactBookStatus, but
         * without approval fields.
         */
        public List<Integer> contactDetailId;
        public int contactId;
        public int userId;
        public int schoolId;
        public String apiToken;
    }

}
