/*
 * Generic response wrapper with a success flag, code, message, new id, and T payloads in both
 * content and value.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class RequestResult<T> {

    public boolean success;
    public T content;
    public long newId;
    public int code;
    public String message;
    public T value;
}
