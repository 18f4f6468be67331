package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/**
 * age is a string of months, unlike the int used in BabyIntelligentAge.
 */
public class BabyStudent implements Serializable{
	public int studentId;// 学生编号
	public String studentName;// 学生姓名
	public String birthday;//生日
	public String age;// 学生年龄（单位：月）
	public String sex;// 学生性别
	public String imgUrl;// 学生图像
	public int isAnswerFinish;// 扩展开始-结束日期内：0-没有，1-有
	public int extraQuestAge;// 智能测验年龄段
}
