/*
 * One trait result for a student: type and element codes with their names and descriptions, the
 * question type, and the suggestion options that apply.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class BabyTraitDevResultItem {
	public long studentId;
	public String traitDevTypeCode;//种类代码
	public String traitDevTypeName;//种类（5*4）
	public String traitDevTypeDescription;//图标+文字合起来替换数字
	public String traitDevTypeItem;//组成要素代码
	public String traitDevTypeItemName;//组成要素（15个）
	public String traitDevTypeItemDescription;//性格描述
	public String questType;//类别
	public List<BabyTraitSuggestion> suggestOptionList;//孩子在家/孩子在校
}
