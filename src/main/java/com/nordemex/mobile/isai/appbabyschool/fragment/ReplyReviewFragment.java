/*
 * Reuses MsgReviewFragment's behaviour and supplies only its own title string and review type 2.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import com.nordemex.mobile.isai.appbabyschool.R;

public class ReplyReviewFragment extends MsgReviewFragment {
    public ReplyReviewFragment() {
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_fragment_reply_review);
    }

    @Override
    protected int getReviewType() {
        return 2;
    }
}
