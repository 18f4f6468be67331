package com.nordemex.mobile.isai.appbabyschool.vo;

public class ExamRoom {
    public String name;
    public int examTime;//考試時間
    /**
     * Holds either a class id or a room id.
     */
    public int roomId;//class id/roomId
    public String startDate;//該班開始考試時間
    public String endDate;//該班結束考試時間
    public String showAnsDate;//該班開放測驗卷時間
}
