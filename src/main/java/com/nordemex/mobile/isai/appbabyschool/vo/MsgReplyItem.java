/*
 * Holds one reply to a message: issuer, time, text, children names, reply pictures and an optional
 * emoji picture. Two replies count as equal when their msgId matches. getReplyFileNameList copies
 * the picture list into an array.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MsgReplyItem implements Serializable {
    public long msgId;
    public long issueUserId;
    public Date issueTime;
    public String issuerName;//此回复是由誰發送
    public String issuerPic; //取得圖片，網址前加上{SYS_PIC_UPLOAD_URL}
    public String content;
    public List<String> childrenList;
    public List<String> msgReplyPicList;
    public long lastReplyNewMsgId;

    //emojiPic有就只抓 emojiPic
    public String emojiPic;

    /**
     * Two MsgReplyItem objects are equal exactly when their msgId values match, whatever their
     * content. Any other argument, null included, goes to Object.equals, which compares identity
     * and so returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MsgReplyItem)){
            return super.equals(o);
        } else {
            return this.msgId == ((MsgReplyItem)o).msgId;
        }
    }

    /**
     * Returns null when msgReplyPicList is null and an empty array when the list is empty.
     * Otherwise it copies entries in iteration order, so [a.jpg, b.jpg] becomes {a.jpg, b.jpg}.
     */
    public String[] getReplyFileNameList(){
        if (this.msgReplyPicList == null){
            return null;
        }
        String[] fileNames = new String[this.msgReplyPicList.size()];
        int i = 0;
        Iterator<String> iterator = this.msgReplyPicList.iterator();
        while (iterator.hasNext()) {
            fileNames[i++] = iterator.next();
        }
        return fileNames;
    }

}
