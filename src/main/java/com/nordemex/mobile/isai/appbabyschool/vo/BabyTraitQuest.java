/*
 * Serializable trait test question with its category, trait type and chosen answer; isSkip and
 * isDone are stored flags, not computed from answer here.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class BabyTraitQuest implements Serializable {
	//选择答案
	public static final int BABY_TRAIT_QUEST_OPTIONS_SKIP = 0;//跳过
	/**
	 * Codes stored in answer: 0 marks a skipped question, and 1 to 6 are the frequency choices
	 * named by these constants.
	 */
	public static final int BABY_TRAIT_QUEST_OPTIONS_NEVER = 1;//Never
	public static final int BABY_TRAIT_QUEST_OPTIONS_SELDOM = 2;//Seldom
	public static final int BABY_TRAIT_QUEST_OPTIONS_USUALLY = 3;//Usually
	public static final int BABY_TRAIT_QUEST_OPTIONS_SOMETIMES = 4;//Sometimes
	public static final int BABY_TRAIT_QUEST_OPTIONS_OFTEN = 5;//Often
	public static final int BABY_TRAIT_QUEST_OPTIONS_ALWAYS = 6;//Always
	
	public int traitDevQuestNo;//性格测验题目编号
	public String traitDevCategoryCode;// 性格分类代码
	public String traitDevEvaCategoryName;//性格分类名称
	public int traitDevEvaCategorySort;//性格分类排序号
	public String traitDevTypeCode;//性格种类代码
	public String traitDevTypeName;//性格种类
	public String question;//性格测验题目描述
	public int answer;//选择的答案(0-6)
	public boolean isSkip;//是否跳过：answer=0
	public boolean isDone;//提交后是否完成
}
