/*
 * Holds one weather report: a code and geocode, a title, a location, an issue time and detail
 * text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class Weather {

    public String codeId;
    public String geocode;
    public String title;
    public String location;
    public Date issueTime;
    public String detail;

}
