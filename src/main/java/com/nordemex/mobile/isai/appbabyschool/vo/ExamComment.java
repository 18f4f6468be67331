package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * table ExamComment
 */
public class ExamComment {
    public int examCommentId;
    public String comment;

    @Override
    public String toString() {
        // Used as the display text, for example in a list adapter; it can return null.
        return comment;
    }
}
