/*
 * Serializable growth record for one student: measured height, weight and head size, each paired
 * with a cal_ counterpart, plus fields identifying the student.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

public class BabyGrowthCheck implements Serializable {
    public long student_id;
	public String photo;
	public String studentName;
	public String sex;
	public Date birthday;
	public double height ;
	public double cal_height;
	public double weight;
	public double cal_weight;
	public double head;
	public double cal_head;
}
