/*
 * Carries an unread-count number and a banner string together.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class PersonalInfo {
    public int unReadCount;
    public String appBanner;
}
