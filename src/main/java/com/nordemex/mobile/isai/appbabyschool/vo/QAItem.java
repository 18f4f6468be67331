/*
 * Question and answer URL, and toString yields only the question text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class QAItem {
    public int qaId;
    public String question;
    public String answerUrl;

    @Override
    public String toString() {
        return question;
    }
}
