/*
 * Serializable group of trait questions under one category, with a sort order and a flag for
 * whether every question has been answered.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class BabyTraitCategory implements Serializable{
	public String traitDevCategoryCode;// 性格分类代码
	public String traitDevEvaCategoryName;//性格分类名称
	public int traitDevEvaCategorySort;//性格分类排序号
	public boolean isAllQuestDone;//分组中的题目是否全做完，小于指定的题目数目，则需要分页显示
	public List<BabyTraitQuest> questList;
}
