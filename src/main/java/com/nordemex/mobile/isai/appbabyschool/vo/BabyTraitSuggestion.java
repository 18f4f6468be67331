/*
 * One suggestion option for a trait element, with a flag for whether the teacher checked it.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BabyTraitSuggestion {
	public String traitDevTypeCode;//组成要素代码
	public String traitDevTypeItem;//组成要素内容
	public int suggestOptionId;//建议选项id
	public String suggestOptionName;//建议选项
	public boolean teacherChecked;//老师是否选中的标志
}
