/*
 * Describes one message receiver: name, picture, course, read flag and message id.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class MsgReceiver implements Serializable {
    public String receiverName;
    public String receiverPic;

    public String courseName;
    public boolean read;
    public int msgId;
}
