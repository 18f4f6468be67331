package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 * 學生出入記錄
 */
public class SchoolCheckLog {

    public long userId;
    public String nickname;
    public Date checkTime;
    /**
     * Values 3 and 4 match REQUEST_TYPE_ constants, not CHECK_TYPE_ ones.
     */
    public int checkType;//出入狀態 1=入院 2=離院 3 已上傳 4 未上傳

    public Date arriveTime;//抵達時間 入院時間
    public Date leaveTime;//離開時間 出院時間
    public Date pickUpTime;//依此字段判斷是否允許code刷卡出校離院
    /**
     * inputType has its own codes starting at 3; do not compare it with checkType.
     */
    public int inputType;//輸入類型 3.已上傳且打卡成功 4.條碼輸入 5.手動輸入
    public boolean isHidden;//是否已經被隱藏在目標列表中
    public String parentTel;//家長手機號碼
    public String temperature;//體溫
    public boolean lateSignup;//是否晚到簽到
    public boolean leaveStatus;//是否已離院

    //老师端增加
    public boolean pickUpStatus;//是否已接回
    public boolean notifyParent;//是否通知家長

    //CheckType
    public static final int CHECK_TYPE_ARRIVED = 1;
    public static final int CHECK_TYPE_LEAVE = 2;
    public static final int REQUEST_TYPE_CHECKED = 3;
    public static final int REQUEST_TYPE_UNCHECKED = 4;
}
