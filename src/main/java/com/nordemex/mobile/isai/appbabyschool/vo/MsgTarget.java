/*
 * A node in a tree of message targets: id, name, check and hidden flags, child nodes in
 * subTargets, and course ids. The MSG_TARGET_TYPE constants list target type codes. toString
 * yields targetName, so a node prints as its name wherever toString is used.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class MsgTarget implements Serializable {
    /**
     * Types 1 to 14 are numbered in order. The larger six-digit codes further down never overlap
     * this range.
     */
    public static final int MSG_TARGET_TYPE_CLASS = 1;
    public static final int MSG_TARGET_TYPE_PARENT = 2;
    public static final int MSG_TARGET_TYPE_SCHOOL = 3;
    public static final int MSG_TARGET_TYPE_BRANCH_PARENT = 4;
    public static final int MSG_TARGET_TYPE_BRANCH_TEACHER = 5;
    public static final int MSG_TARGET_TYPE_REPLY = 6;
    public static final int MSG_TARGET_TYPE_PARENT_TEACHER = 7;
    public static final int MSG_TARGET_TYPE_CHILDREN = 8;//Parent app new push type
    public static final int MSG_TARGET_TYPE_CLASS_REVIEW_CONTACT_BOOK = 9;//Parent Contact Book review
    public static final int MSG_TARGET_TYPE_CLASS_REVIEW_COMM_BOOK = 10;//Parent Common Book review
    public static final int MSG_TARGET_TYPE_CLASS_REVIEW_REPORT_CARD = 11;//Parent Report Card 課程Progress/Achivements review
    /**
     * This and CLASS_ONLY_CONTACT_BOOK both equal 12, so either name matches the same code, and a
     * switch may carry a case for only one of them.
     */
    public static final int MSG_TARGET_TYPE_CLASS_ONLY_COMMON_BOOK = 12;//老師班級-僅聯絡簿功能(無手機端)
    public static final int MSG_TARGET_TYPE_CLASS_ONLY_CONTACT_BOOK = 12;//老師班級-僅聯絡簿功能(無手機端)
    public static final int MSG_TARGET_TYPE_MULTI_EXAM_SCORE = 13; //多科目學期成績
    public static final int MSG_TARGET_TYPE_QUEST_CLASS = 14;//c2c型式上課報名

    /**
     * Six-digit codes for bill, student class and push group types. Each differs from every other
     * constant here, so any of them can be told apart by value.
     */
    public static final int MSG_TARGET_TYPE_BILL = 170413;//家長端訊息 - 帳單通知
    public static final int MSG_TARGET_TYPE_STUDENT_CLASS = 180316;//家長端訊息 - 學生班級提醒


    public static final int MSG_TARGET_TYPE_PARENT_CLASS = 181223;//在校學生與家長：被推播群組代碼 - Parent_Class
    public static final int MSG_TARGET_TYPE_CLASS_STUDENT = 181217;//老師發放給家長：推播群組代碼 - ( Class_Student )

    public static final int MSG_TARGET_TYPE_CLASS_STUDENT_WITH_AGE = 181222;//老師發放給家長：推播群組代碼 (Class_Student_with_age)

    /**
     * 從後台選老師
     */
    public boolean isChecked;
    public long targetId;
    public String targetName;
    /**
     * 隱藏該顯示文字，然後其所有的子層都指定到該目標上
     */
    public boolean isHidden;
    public List<MsgTarget> subTargets;

    public List<Long> schoolCourseId;

    /**
     * Leaves subTargets and schoolCourseId null and both flags false. A caller building a tree
     * must create the lists itself.
     */
    public MsgTarget() {
    }

    /**
     * Sets only id, name and check state. isHidden stays false and both lists stay null.
     */
    public MsgTarget(long targetId, String targetName, boolean isChecked) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.isChecked = isChecked;
    }

    /**
     * Returns targetName unchanged, so a node without a name prints as null.
     */
    @Override
    public String toString() {
        return targetName;
    }
}
