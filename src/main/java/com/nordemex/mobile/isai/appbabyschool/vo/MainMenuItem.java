/*
 * Describes one main menu entry: a numeric menuId taken from the MENU_TYPE constants, a title
 * string resource, an icon drawable resource and a fragment name. It also holds display state: a
 * check flag, a sort value, an unread count and a creation time. The four-argument constructor
 * fills only the id, resource and fragment fields. The other fields keep Java defaults (false, 0,
 * null) until a caller sets them.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.Date;

public class MainMenuItem {

    /**
     * Menu type values 1 through 44 run without gaps, and the later values 888, 889 and 891 to 894
     * sit apart from them. Every constant here is distinct, so a new type must take a value none
     * of them uses.
     */
    public static final int MENU_TYPE_SCHOOL_MSG = 1;
    public static final int MENU_TYPE_MSG_REVIEW = 2;
    public static final int MENU_TYPE_REPLY_REVIEW = 3;
    public static final int MENU_TYPE_CLASS_ROLL_CALL = 4;
    public static final int MENU_TYPE_STAY_NOTIFY = 5;
    public static final int MENU_TYPE_QR_ROLL_CALL = 6;
    public static final int MENU_TYPE_SCORE_NOTIFY = 7;
    public static final int MENU_TYPE_STUDY_RECORD = 8;
    public static final int MENU_TYPE_QUEST = 9;
    public static final int MENU_TYPE_INFO_SHARE = 10;
    public static final int MENU_TYPE_SITE_NOTIFY = 11;
    public static final int MENU_TYPE_SMART_WATCH = 12;
    public static final int MENU_TYPE_PUSH_RECORD = 13;
    public static final int MENU_TYPE_RESERVED_MGS_MGR = 14; //訊息保留管理
    public static final int MENU_TYPE_CONTACT_BOOK = 15;
    public static final int MENU_TYPE_REVIEW_CONTACT_BOOK = 16; 
    public static final int MENU_TYPE_HEALTH_RECORD = 17;
    /**老師小卡觀看*/
    public static final int MENU_TYPE_LOYALTY_CARD = 18;
    public static final int MENU_TYPE_REWARD_REDEEM = 19;
    public static final int MENU_TYPE_GROUP_BUY = 20;
    public static final int MENU_TYPE_ORDER_HISTORY = 21;
    public static final int MENU_TYPE_SCHOOL_BILL = 22; //帳單查詢
    public static final int MENU_TYPE_SCHOOL_BOOK_RECORD = 23; //校園書競賽記錄
    public static final int MENU_TYPE_SCHOOL_FUN_CALL = 24; //緊急聯絡簿
    public static final int MENU_TYPE_COMM_BOOK = 25;
    public static final int MENU_TYPE_REVIEW_COMM_BOOK = 26;
    /**(JL課後評量單)查詢*/
    public static final int MENU_TYPE_SCHOOL_SCORE_REPORT_CARD = 27; 
    public static final int MENU_TYPE_SCHOOL_REVIEW_SCORE_REPORT_CARD = 28;
    public static final int MENU_TYPE_SCHOOL_MED_NOTE = 29;
    /**課程管理 - 成績查詢(舊版)*/
    public static final int MENU_TYPE_EXAM_SCORE_REVIEW = 30;
    public static final int MENU_TYPE_GOOD_SITE = 31;
    public static final int MENU_TYPE_FB_FANS_PAGE = 32;
    public static final int MENU_TYPE_SCHOOL_ACTIVITY = 33;
    public static final int MENU_TYPE_SCHOOL_PAY_FEE =  34;
    //舊版紅利小卡查詢(分頁式)
    public static final int MENU_TYPE_PUMPKIN_CARD =  35;
    //舊版紅利小卡查詢(折疊式)
    public static final int MENU_TYPE_PUMPKIN_CARD_REVIEW = 36;
    public static final int MENU_TYPE_SCHOOL_NEWS_EDUCATION = 37;
    public static final int MENU_TYPE_SCHOOL_NEWS_BRAND = 38;
    public static final int MENU_TYPE_SCHOOL_SIMS_PAYMENT =  39;
    public static final int MENU_TYPE_ORDER_MEAL = 40;
    public static final int MENU_TYPE_MULTI_EXAM_SCORE = 41;
    public static final int MENU_TYPE_BABY_CONTACT_BOOK = 42;
    //老師排課
    public static final int MENU_TYPE_CURRICULUM  = 43;
    //System_Bulletin
    public static final int MENU_TYPE_SYS_BULLETIN  = 44;

    /******************聚光直播模組***************************/
    //數位教學
    public static final int MENU_TYPE_DIGITAL_TEACHING = 891;
    //數位教學客戶常用網址
    public static final int MENU_TYPE_DIGITAL_TEACHING_VIOCE = 892;
    //數位教學教材APP
    public static final int MENU_TYPE_LEARNING_APP = 893;


    /** 需要組合網址 */
    public static final int MENU_TYPE_YKCE_URL = 894;

    //發展評估網址
    public static final int MENU_TYPE_BABY_DEV_EVL = 888;

    //好課建置及服務連點
    public static final int MENU_TYPE_PRODUCTION_SERVICE = 889;

    /**
     * Holds one of the MENU_TYPE values. It stays 0 after the no-argument constructor, and 0
     * matches no constant here.
     */
    public int menuId;
    /**
     * The resource annotations let lint flag an int that is not a string or drawable resource id
     * of the right kind.
     */
    @StringRes
    public int titleResId;
    @DrawableRes
    public int iconResId;

    /*以下為各種狀況需要顯示或隱藏的頁面*/
    public boolean isCheck;

    public String fragmentName;
    public int sort;
    public int unreadCount;
    public Date createTime;

    /**
     * Leaves every field at its default: menuId 0, resource ids 0, and fragmentName and createTime
     * null.
     */
    public MainMenuItem() {
    }

    /**
     * The icon comes first and the title second. Both are plain ints, so swapping them still
     * compiles; only the resource annotations let lint catch the swap.
     */
    public MainMenuItem(@DrawableRes int iconResId, @StringRes int titleResId,
                        String fragmentName, int menuId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.fragmentName = fragmentName;
        this.menuId = menuId;
    }
}
