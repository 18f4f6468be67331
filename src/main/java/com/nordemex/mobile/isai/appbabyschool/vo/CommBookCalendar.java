/*
 * Pairs one day, kept as a string, with its unread count.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class CommBookCalendar {
    public String issueDate; // 当天
    public int unreadCount; // 讯息簿未读数量，0:无
}
