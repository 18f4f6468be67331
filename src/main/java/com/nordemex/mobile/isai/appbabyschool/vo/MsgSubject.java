/*
 * Holds one bulletin message: title and content, issuer, approval and reservation state, reply
 * settings and count, picture lists, course list and the MsgReplyItem replies loaded for it.
 * bulletinType carries a BULLETIN_TYPE value. The REVIEW_TYPE constants give 1 for subject and 2
 * for reply.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MsgSubject implements Serializable {
    /**
     * Bulletin types 1 to 11 are consecutive, and the weather type uses -1, so it cannot clash
     * with any of them. A new type needs a value outside both.
     */
    public static final int BULLETIN_TYPE_NEWS = 1; //一般公告
    public static final int BULLETIN_TYPE_COURSE = 2; //課程通知
    public static final int BULLETIN_TYPE_HONOR = 3; //榮譽榜
    public static final int BULLETIN_TYPE_ACTIVITY = 4; //最新消息
    public static final int BULLETIN_TYPE_SYSTEM = 5; //系統通知
    public static final int BULLETIN_TYPE_SCHEDULE = 6; //排課透明化
    public static final int BULLETIN_TYPE_MEAL = 7; //個別提點
    public static final int BULLETIN_TYPE_CALENDAR = 8; //學校行事曆
    public static final int BULLETIN_TYPE_REGISTER = 9; //後台動態報名
    public static final int BULLETIN_TYPE_SURVEY = 10; //後台動態問卷
    public static final int BULLETIN_TYPE_CONTACT = 11; //老師聯絡簿
    public static final int BULLETIN_TYPE_WEATHER = -1; //(前端後製)天氣提醒

    public static final int REVIEW_TYPE_SUBJECT = 1;
    public static final int REVIEW_TYPE_REPLY = 2;

    public boolean isChecked;//是否進行刪除等其他操作
    public int msgId;
    public long bulletinId;
    public String title;
    public String content;//Table ApMessage_contents，每個部份，使用{n} 來區別，n代表第幾個部份，如第一部份{1}{2}，這代表兩個部份，第二個部份才需與{p2s1}作替換
    public Date reserveTime;
    //該則訊息要顯示或刪除的時間，格式：YYYY/MM/DD Hr:Mi:Sc
    //APP不需要理會，當該時間到時，就會自動進行刪除，確保該訊息不會查詢到。
    public int receiverType;
    public String issueTargetUser_nm;
    public String receiverIdList; // Table ApMessage_receiver Server查詢出來之後 會重組暫存List
    public long issueUserId;
    public String issuerName; //訊息發送者
    public String issuerPic; //null為預設大頭貼
    public int issueUserLevel;
    public int isSupervisor;
    public Date issueTime;
    public long approveUserId;
    public int approved;
    /**
     * Several flags here are ints with stated values (isReserved, isNew, isTop), while
     * restrictReply and isChecked are booleans. Keep each field's type when mapping values onto
     * it.
     */
    public int isReserved; //是否為保留訊息 0: 未保留 ,1: 保留
    public boolean restrictReply;
    public int replyMsg_id;
    public int isNew; // 1: hot news, 0: not hot news
    public int isTop; // 當msgPicNameList給定多張照片時可看被設定為1的是被選中的封面照
    public int emojiId;
    public String emojiPic;

    public int replyCount; //訊息回復次數
    public int bulletinType; //公告範疇
    public List<String> receiveNameList;
    public Date lastReplyTime;

    /**
     * These picture lists are separate fields, and nothing here ties their lengths together. Check
     * each for null and size before indexing one by another's position.
     */
    public List<String> msgPicList;
    public List<String> msgPicDescList;
    public List<String> msgPicNameList;
    public List<String> childrenList;
    public List<String> msgReplyPicList;
    public List<String> msgReplyPicDescList;
    /**
     * 代表第幾次補課的課程
     * */
    public List<SchoolCourseItem> courseList;

    /**
     * Because MsgReplyItem.equals compares msgId, contains and indexOf on this list find a reply
     * by its msgId alone.
     */
    public List<MsgReplyItem> replyItemList;
}
