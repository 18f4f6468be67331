/*
 * Describes one emoji by id, type, name and picture path.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class MsgEmoji {
    public int emojiId;
    public int type;
    public String name;
    //取得圖片，網址前加上圖片伺服器位址
    public String pic;
}
