/*
 * Holds one student's borrow summary, with both dates kept as strings rather than Date values.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BookBorrowRecord {

    public String studentName;
    public String borrow_date;
    public String return_date;
    public int borrowCount;
    public long studentId;
}
