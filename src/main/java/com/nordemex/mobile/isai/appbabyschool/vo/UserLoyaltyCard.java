/*
 * Holds a user's loyalty card point balance. Gson reads it from JSON, and it is Serializable so it
 * can pass between components.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserLoyaltyCard implements Serializable {
    @SerializedName("userLoyaltyCard_id")
    public long loyaltyCardId;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("schoolGroup_id")
    public int schoolGroupId;
    public int availablePoints;
    public int usedPoints;
    public Date updateTime;

    public UserLoyaltyCard() {

    }

    /**
     * Sets only the two point counts; the ids stay 0 and updateTime stays null.
     */
    public UserLoyaltyCard(int availablePoints, int usedPoints) {
        this.availablePoints = availablePoints;
        this.usedPoints = usedPoints;
    }
}
