/*
 * Holds a student's age in months together with one integer result for each of the seven
 * intelligence categories, numbered 01 to 07.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BabyIntelligentAge {
	public int studentAge; // 学生年龄（单位：月）
	public int intelligentCategoryCode01; //空间智能结果
	public int intelligentCategoryCode02; //音乐智能结果
	public int intelligentCategoryCode03; //语言智能结果
	public int intelligentCategoryCode04; //人际关系智能结果
	public int intelligentCategoryCode05; //内省智能结果
	public int intelligentCategoryCode06; //动觉智能结果
	public int intelligentCategoryCode07; //逻辑数学智能结果
}
