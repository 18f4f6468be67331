/*
 * Record variant for contact-book entries. It carries a lazily created ContactBook with toilet,
 * dine and sleep values, their notes, and two rounds of parent notes and teacher replies.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolRecordContactBook extends SchoolRecord {

	public boolean isChceked;

	/**
	 * Sets recordType to 2 and a default parentReplyDay of 5.
	 */
	public SchoolRecordContactBook() {
		recordType = 2;
		
		parentReplyDay = 5;
	}
	
	private ContactBook data;
	/**
	 * Creates a default ContactBook on first access, so callers can write into it without a null
	 * check; setData(null) makes the next call create a new one.
	 */
	public ContactBook getData() {
		if (data == null) {
			data = new ContactBook();
		}
		return data;
	}
	public void setData(ContactBook data) {
		this.data = data;
	}
	
	public String commonNote;
	
	public static class ContactBook {
		
		public String toilet;
		public String dine;
		public String sleep;
		
		public String toiletNote;
		public String dineNote;
		public String sleepNote;
		
		public String teacherNote;
		public String parentNote;
		public String parentNote2;
		
		public String teacherReplyUser;
		public String teacherReplyUser2;
		public String teacherReply;
		public String teacherReply2;
		
		public int teacherReplyTel;
		public int teacherTelReply2;

		/**
		 * Transient, so Java serialization skips it, and Gson skips it under its default settings.
		 */
		public transient boolean isChecked;
		
		/**
		 * Starts the three status values at "0" and most texts empty. parentNote2,
		 * teacherReplyUser2 and teacherReply2 stay null, and teacherTelReply2 stays 0.
		 */
		public ContactBook() {
			toilet = "0";
			dine = "0";
			sleep = "0";
			
			toiletNote = "";
			dineNote = "";
			sleepNote = "";
			
			teacherNote = "";
			parentNote = "";
			
			teacherReplyUser = "";
			teacherReply = "";
			teacherReplyTel = 0;
		}
		
	}
	
}
