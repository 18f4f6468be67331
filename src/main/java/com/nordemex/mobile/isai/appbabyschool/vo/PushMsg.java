/*
 * Push payload fields, all kept as strings, including a video URL.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class PushMsg {
    public String targetId;
    public String schoolId;
    public String targetType;
    public String targetNo;
    public String videoUrl;
}
