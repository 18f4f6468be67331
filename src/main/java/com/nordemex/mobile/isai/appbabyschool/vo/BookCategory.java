/*
 * Pairs a category id with its name. toString returns only the name, so anything that displays
 * objects through toString, such as an ArrayAdapter, shows the name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BookCategory {

    public BookCategory(int id, String nm) {
        bookCategory_id = id;
        bookCategory_nm = nm;
    }

    public int bookCategory_id;
    public String bookCategory_nm;

    @Override
    public String toString() {
        return bookCategory_nm;
    }

}
