/*
 * Serializable base record for an app promotion. Gson maps the underscored JSON keys onto the
 * camel-case fields through SerializedName, and each subclass adds a typed data payload.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AppPromotion implements Serializable {
    /**
     * Values for promoteType; each value pairs with one subclass of this type.
     */
    public static final int TYPE_AD = 1;//界面为AppPromotionAD
    public static final int TYPE_COURSE_INFO = 2;//界面为AppPromotionCourse
    public static final int TYPE_BRANCH_INFO = 3;//界面为AppPromotionBranch

    @SerializedName("appPromotion_id")
    public int appPromotionId;

    @SerializedName("jpushApp_id")
    public int jpushAppId;

    public String school_id;

    public int promoteType;

    public String title;
    public String detailPic;//内容图URL
    public String bannerPic;//广告图URL

    public String startTime;
    public String endTime;

    public List<Img> promotionImgList;

    /**
     * One promotion image: the picture's file path plus its associated action URL.
     */
    public static class Img implements Serializable {
        public String imgActionUrl;
        public String imgFilePath;
    }

    public List<String> imgList;//内容图URL List

    public int sort;
    public int enable;

    public Date updateTime;
    public @SerializedName("updateUser_id") long updateUserId;

}
