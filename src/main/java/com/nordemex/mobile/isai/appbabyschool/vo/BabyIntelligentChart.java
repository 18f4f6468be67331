package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * minMonth and maxMonth bound the age range in months covered by one chart point.
 */
public class BabyIntelligentChart {
	public String intelligentCategoryCode;//智能类型代码
	public String intelligentCategoryName;//智能类型
	public String intelligentCategoryItem;//智能分项类型代码
	public int minMonth;//起始月份
	public int maxMonth;//截止月份
	public int questAge;//测试年龄
	public int rightCount;//正确题目数目
}
