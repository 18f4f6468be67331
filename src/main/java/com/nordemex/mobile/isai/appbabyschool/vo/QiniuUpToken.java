/*
 * Holds one token string and nothing else.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

// 七牛雲上傳要用到的token
public class QiniuUpToken {
    public String token;
}
