/*
 * Status and message pair; the status values are listed beside the field.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ApplyLineNotify {
    public int status;//状态：0-登记，1-发送
    public String message;
}
