package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * Unread count for one issue date.
 */
public class ContactBookCalendar
{
    public String issueDate;
    public int unreadCount; // the count of unread records
}
