/*
 * One direct message between two users, with text, image id, and send and read times.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class ParentChildMsg {
    public long msgId;
    public long fromUserId;
    public long toUserId;
    public String msg;
    public Date sendTime;
    public int msgImageId;
    public Date readTime;
}
