/*
 * Record data shared by a student's school entries and filled from JSON through Gson. The
 * SerializedName annotations map keys such as schoolRecord_id onto camel-case fields, and
 * unannotated fields match by their own names. Subclass constructors set recordType. The edit
 * state combines a saved id with a private local flag: changeToEditedStatus sets that flag and
 * clears approved, and isEdited reports true once either one holds.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class SchoolRecord {
	
	/**
	 * Gson reads and writes this field under the JSON key given here, not under the field name.
	 */
	@SerializedName("schoolRecord_id")
	public long schoolRecordId;
	@SerializedName("schoolCourse_id")
	public long schoolCourseId;
	@SerializedName("student_id")
	public long studentId;

	@SerializedName("msg_id")
	public long msgId;
	
	@SerializedName("school_id")
	public int schoolId;
	
	public Date issueTime;

	@SerializedName("isLeave")
	public int isLeave;

	public String updateUserName;
	@SerializedName("updateUser_id")
	public long updateUserId;

	public String studentName;
	public String name;
	public String birthday;
	public String commonAudio;
	public String commonVideo;
	public String personAudio;
	public String personVideo;
	public String studentFile;
	public boolean disabled;

	public int parentReplyDay;
	public int defaultParentReplyDay;
	public Date updateTime;
	public Date approveTime;
	public int approved;
	@SerializedName("approveUser_id")
	public long approveUserId;
	
	public String courseName;
	
	@SerializedName("parent_id")
	public long parentId;
	
	public String parentNote;
	public String parentNote2;
	public String teacherReply;
	public String teacherReply2;
	public String teacherReplyUser;
	public String teacherReplyUser2;

	public String parentReplyMsg;
	
	public Date teacherReviewTime;
	public Date teacherReviewTime2;
	public Date parentReviewTime;
	public Date parentReviewTime2;
	
	
	public int teacherTelReply;
	public int teacherTelReply2;
	
	@SerializedName("commBookStruct_id")
	public long commBookStructId;
	
	public String classFile;
	public String teacherNote;
	
	/**
	 * Set only by changeToEditedStatus and never read directly from outside, so isEdited is how
	 * callers see it.
	 */
	private boolean mIsEdited;
	
	public List<cbFileList> fileList;
	public List<cbParentFileList> parentReplyFileList;
	public List<cbParentFileList> parentReplyFileList2;
	public List<cbCommFileList> commFileList;
	
	public String classNote;
	
	/**
	 * Each subclass constructor sets this: SchoolRecordHealth 1, SchoolRecordContactBook 2,
	 * SchoolRecordCommBook 3.
	 */
	public int recordType;
	
    /**
     * Marks the record as changed locally and resets approved to 0, so an edit drops any earlier
     * approval value.
     */
    public void changeToEditedStatus() {
    	approved = 0;
    	mIsEdited = true;
    }
    
    /**
     * True when the record already has a positive id, or after changeToEditedStatus. For example,
     * id 0 with no local change gives false, and id 12 gives true either way.
     */
    public boolean isEdited() {
    	return schoolRecordId > 0 || mIsEdited;
    }
	
	/**
	 * The three file list classes here have identical fields but are distinct types, so each list
	 * keeps its own element type.
	 */
	public static class cbFileList {
		public long schoolRecordFile_id;
		public long schoolRecord_id;
		public String file_nm;
		public String filePath;
		public int fileType;
		public boolean isParentReply;
	}
	
	public static class cbParentFileList {
		public long schoolRecordFile_id;
		public long schoolRecord_id;
		public String file_nm;
		public String filePath;
		public int fileType;
		public boolean isParentReply;
	}
	
	public static class cbCommFileList {
		public long schoolRecordFile_id;
		public long schoolRecord_id;
		public String file_nm;
		public String filePath;
		public int fileType;
		public boolean isParentReply;
	}
}
