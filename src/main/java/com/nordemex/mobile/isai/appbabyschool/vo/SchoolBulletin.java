/*
 * Bulletin entry in which date and filePath stay raw strings, as in the sample above, with no
 * parsing here.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 *
 ["id":"3",
 "name":"通知123",
 "content":"通知內容1",
 "date":"2016-03-18",
 "filePath":"..."
 ]

 */
public class SchoolBulletin {
    public long id;
    public String name;
    public String content;
    public String date;
    public String filePath;
}
