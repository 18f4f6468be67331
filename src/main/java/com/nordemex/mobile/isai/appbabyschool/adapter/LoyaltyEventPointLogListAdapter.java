package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;

/**
 * Points given to students for one loyalty event: the same log rows as the loyalty card's.
 */
public class LoyaltyEventPointLogListAdapter extends LoyaltyCardLogListAdapter {

    /**
     * Adds nothing; every row is built by LoyaltyCardLogListAdapter.
     */
    public LoyaltyEventPointLogListAdapter(Context c) {
        super(c);
    }
}
