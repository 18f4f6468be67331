/*
 * One student's reservation date together with a reservation count.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class ReserveStud {
    public long studentId;
    public String studentName;
    public Date reserve_date;
    public int reserveCount;
}
