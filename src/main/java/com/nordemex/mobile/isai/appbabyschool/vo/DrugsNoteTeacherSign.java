/*
 * Holds one teacher signature entry as three plain string fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class DrugsNoteTeacherSign {

    public String colNameList;
    public String signTime;
    public String signImage;
}
