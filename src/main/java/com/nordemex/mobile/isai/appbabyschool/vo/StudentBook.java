/*
 * A student's list of borrowed book records, each with a borrow date and a due date.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;
import java.util.List;

public class StudentBook {

	public long studentId;
	public String studentName;
	public List<Book> bookRecords;
	
	/**
	 * recordId is an int, while bookId is a long.
	 */
	public static class Book {
		public int recordId;
		public long bookId;
		public String bookName;
		public Date borrowDate;
		public Date dueDate;
	}
	
}
