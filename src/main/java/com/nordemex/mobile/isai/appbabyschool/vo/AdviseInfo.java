/*
 * Serializable record for one advice item: an id, a name and brief, a reading URL, an icon path
 * and the detail text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class AdviseInfo implements Serializable {
    public final static int INFO_TYPE_TEACHER_INFO = 1;
    public final static int INFO_TYPE_RECOMMEND_READ = 2;
    public long adviseInfoId;
    public String name;//类型名称
    public String brief;//类型简述
    public String url;//可以阅读该内容的URL
    public String picFilePathName;//对应的图标
    public String detail;//具体内容
}
