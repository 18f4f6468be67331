/*
 * Holds a student's borrowing status and counts together with the book list and the category list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class BorrowBook {

    public String borrowing_status; // y:可借阅 n:不可借阅
    public int borrowedCount; // 已借书本数
    public int reserveCount; // 预约数量
    public int maxBorrowCount; // 最高抽书量
    public List<Book> schoolBookList;
    public List<BookCategory> bookCategoryList;
}
