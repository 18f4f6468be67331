/*
 * Holds a content string with its base URL; no behavior.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class HtmlContent {
    public String baseUrl;
    public String content;
}
