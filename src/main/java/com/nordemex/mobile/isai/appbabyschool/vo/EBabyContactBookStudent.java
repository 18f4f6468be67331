/*
 * One student row in a contact-book list. It combines values from the detail, user and
 * contact-book tables with chat preview text, UI flags and five file lists.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Class: EBabyContactBookStudent
 * <p>
 * Purpose: 托育 聯絡簿學生
 */
public class EBabyContactBookStudent implements Serializable {
    /**
     * Named status codes 0 to 8; contactStatus_id is a plain int, so nothing here limits it to
     * these values.
     */
    public static final int EBABY_CONTACT_BOOK_STATUS_NONE = 0;
    public static final int EBABY_CONTACT_BOOK_STATUS_NEW = 1;
    public static final int EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED = 2;
    public static final int EBABY_CONTACT_BOOK_STATUS_OVERDUE = 3;
    public static final int EBABY_CONTACT_BOOK_STATUS_REVIEWED = 4;
    public static final int EBABY_CONTACT_BOOK_STATUS_RETURNED = 5;
    public static final int EBABY_CONTACT_BOOK_STATUS_UN_VIEWED = 6;
    public static final int EBABY_CONTACT_BOOK_STATUS_VIEWED = 7;
    public static final int EBABY_CONTACT_BOOK_STATUS_TEACHER_REPLY = 8;

    /**
     * table EBabyContactBookDetails
     * eBabyContactBookDetails_id == contactDetail_id
     */
    //EBabyContactBookDetails_id
    public int contactDetail_id;
    //chat message use
    public int contactStatus_id; // 聯絡簿明細發送狀態
    public String firstMsg; // 訊息第一句
    public String secondMsg;// 訊息第二句
    public int bubbleCount; //消息數
    public boolean isParentReply; //家長回覆
    /**
     * The UI flags are ordinary non-transient fields, so they are included whenever the object is
     * serialized.
     */
    public boolean isChecked;
    public boolean isSliding;
    /**
     * table school_user
     */
    public int user_id;
    public String user_nm;// 學生全名

    /**
     * table eBabyContactBook
     * eBabyContactBook_id == contact_id
     */
    public int contact_id;//EBabyContactBook_id
    /**
     * Kept as raw strings, unparsed in this class.
     */
    public String learnStatusData;
    public String schoolStatusData;

    /**
     * table EBabyContactBookFile
     */
    public List<EBabyContactBookFile> babyContactBookPersonFileList;
    /**
     * The file lists are not initialised here, so each is null until assigned.
     */
    public List<EBabyContactBookFile> babyContactBookPersonAttachList;
    public List<EBabyContactBookFile> babyContactBookTeacherFileList;
    public List<EBabyContactBookFile> babyContactBookTeacherAttachList;
    public List<EBabyContactBookFile> babyContactBookParentFileList;

}
