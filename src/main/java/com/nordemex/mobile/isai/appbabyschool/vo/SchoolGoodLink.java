/*
 * School link entry with an image, link type, website, description, sort value and update time.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class SchoolGoodLink {

    public int link_id;
    public int school_id;
    public String name;
    public String imgPath;
    public String linkType;
    public String linkTypeName;
    public String website;
    public String description;
    public int sort;
    public Date updateTime;
}
