package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Class: EBabyContactBookStudentDetail
 * <p>
 * Purpose: 托育 聯絡簿學生明細
 */
public class EBabyContactBookStudentDetail implements Serializable {
	/**
	 * table EBabyContactBookDetails
	 * eBabyContactBookDetails_id == contactDetail_id
	 */
	public int contactDetail_id;
	public String parentReplyMsg;//用戶回覆
	public Date parentReplyTime;// 用戶回覆時間
	public String teacherReplyMsg;//老師回覆
	public Date teacherReplyTime;// 老師回覆時間
	public String commonData;// 聯絡訊息
	public String commonNote;

	/**
	 * table EBabyContactBook
	 * eBabyContactBook_id == contact_id
	 */
	public int contact_id; //EBabyContactBook_id
	public String teacherNote;
	public int contactStatus_id; // 聯絡簿明細發送狀態
	public String student_nm; //學生全名
	public String learnStatusData;//學習狀態資料
	public String schoolStatusData;//在校狀況資料
	public boolean isClassTeacher; //老師身分辨別
	/**
	 * When true, a teacher must review the contact book before it is treated as complete.
	 */
	public boolean approveLimit; // 是否需要審核
	/**
	 * Counted in days from the moment teacher review completes.
	 */
	public int parentReplyDay;//老師審核完成後，家長可訂正回應天數
	public List<EBabyContactBookFile> babyContactBookTeacherFileList;
	public List<EBabyContactBookFile> babyContactBookParentFileList;
	public List<EBabyContactBookFile> babyContactBookTeacherAttachList;
	public List<EBabyContactBookFile> babyContactBookPersonFileList;
	public List<EBabyContactBookFile> babyContactBookPersonAttachList;
	//(照片)
	public List<EBabyContactBookFile> babyContactBookFileList;
	//老師聯絡簿附件
	public List<EBabyContactBookFile> babyContactBookAttachList;

	//extra
	public int school_id;
	/**
	 * Extra fields copied in alongside the detail record for display.
	 */
	public int student_id;
	public String schoolCourse_nm;
	public int schoolCourse_id;
	public Date issueTime;//發送時間
	public Date issueDate;//發送日期
	public List<String> bringRemkList;//學生攜帶物品
}
