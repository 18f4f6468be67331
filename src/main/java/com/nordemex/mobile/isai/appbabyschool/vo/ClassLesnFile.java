/*
 * Holds one lesson file's number, name, type string and URL.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ClassLesnFile {
    public String file_no;
    public String file_name;
    public String file_type;
    public String file_url;
}
