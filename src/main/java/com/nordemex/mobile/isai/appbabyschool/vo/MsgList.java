/*
 * Pairs a list of MsgSubject messages with an unread count.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MsgList {
    public int unReadCount;
    public List<MsgSubject> msgList;
}
