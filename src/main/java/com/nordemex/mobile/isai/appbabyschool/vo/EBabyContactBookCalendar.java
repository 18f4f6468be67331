package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * 電子聯絡簿學生行事曆清單 ViewModel Class
 */
public class EBabyContactBookCalendar {

    /**
     * 格式：yyyy/MM
     */
    public String yymm;
    /**
     * 提示數量(不重覆)
     */
    public int bubbleCount;
}
