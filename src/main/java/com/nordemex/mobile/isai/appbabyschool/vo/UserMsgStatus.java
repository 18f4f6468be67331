/*
 * Pairs an int message type with a count.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class UserMsgStatus {
    public int type;
    public int count;
}
