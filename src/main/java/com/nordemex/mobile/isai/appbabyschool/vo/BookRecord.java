/*
 * Holds one borrowed book for a student with its borrow, due and return dates; the two QUERY_TYPE
 * constants, 1 and 2, name query types.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class BookRecord {

    public long studentId;
    public String studentName;
    public long bookId;
    public String bookName;
    public Date borrowDate;// 借阅日期
    public Date dueDate;// 应还日期
    public Date returnDate;// 归还日期

    public static final int QUERY_TYPE_NOT_RETURN = 0x0001;
    public static final int QUERY_TYPE_BORROW_RECORD = 0x0002;
}
