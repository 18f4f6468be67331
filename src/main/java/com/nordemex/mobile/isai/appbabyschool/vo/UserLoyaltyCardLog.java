/*
 * Records one change to a loyalty card's points: action code, event and order ids, note and
 * student name. It renders the change as colored signed text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserLoyaltyCardLog implements Serializable {
    /**
     * Five distinct codes from 1 to 5; this class stores action but never compares it with them.
     */
    public static final int ACTION_GET_POINTS = 1;
    public static final int ACTION_ORDER_REDEEM = 2;
    public static final int ACTION_ORDER_GROUP_BUY = 3;
    public static final int ACTION_ORDER_RETURN = 4;
    public static final int ACTION_ORDER_CANCEL = 5;

    @SerializedName("userLoyaltyCardLog_id")
    public long loyaltyCardId;
    public int action;
    @SerializedName("event_id")
    public int eventId;
    @SerializedName("order_id")
    public long orderId;
    public int changePoints;
    public String note;
    public String studentName;
    public Date logTime;

    public UserLoyaltyCardLog() {

    }

    /**
     * Stamps logTime with the current time when the entry is built locally.
     */
    public UserLoyaltyCardLog(int changePoints, String note) {
        this.changePoints = changePoints;
        this.note = note;
        this.logTime = new Date();
    }

    /**
     * Zero and positive values show a plus sign inside the #f2520f font tag. Negative values show
     * a minus sign and the magnitude inside the #42a582 tag. For example, changePoints -30 gives
     * -30 and 0 gives +0; Html.fromHtml turns the tag into colored text.
     */
    public Spanned getSignedPoints() {
        String text = (this.changePoints >= 0)
                ? TextUtils.concat("<font color='#f2520f'>", "+", String.valueOf(this.changePoints), "</font>").toString()
                : TextUtils.concat("<font color='#42a582'>", "-", String.valueOf(-this.changePoints), "</font>").toString();
        return Html.fromHtml(text);
    }
}
