/*
 * Holds one book's details and stock count. isChecked is transient, so Java serialization and, by
 * default, Gson skip it.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class Book {
    public int bookCategory_id;
    public String bookCategory_nm;
    public String book_nm;
    public String author;
    public String publisher;
    public String series;
    public int stock_count;
    public String remark;
    public int rowNum;
    public transient boolean isChecked;
}
