/*
 * Serializable group of intelligence questions under one category, with a sort order and a flag
 * for whether every question has been answered.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class BabyIntelligentCategory implements Serializable{
	public String intelligentCategoryCode;// 智能分类代码
	public String intelligentCategoryName;//智能分类名称
	public int intelligentCategorySort;//智能分类排序号
	public boolean isAllQuestDone;//分组中的题目是否全做完，小于指定的题目数目，则需要分页显示
	public List<BabyIntelligentQuest> questList;
}
