/*
 * Text analysis for one intelligence category item: the codes, their display names and a
 * description.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BabyIntelligentAnalysis {
	public String intelligentCategoryCode;//智能类型代码
	public String intelligentCategoryName;//智能类型
	public String intelligentCategoryItem;//智能分项类型代码
	public String intelligentCategoryItemName;//智能类型
	public String intelligentCategoryDescription;//智能描述
}
