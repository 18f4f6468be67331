/*
 * Serializable intelligence test question with its category and the chosen answer; isSkip and
 * isDone are stored flags, not computed from answer here.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class BabyIntelligentQuest implements Serializable {
	/**
	 * Codes stored in answer; 0 marks a skipped question.
	 */
	public static final int BABY_INTELLIGENT_QUEST_OPTIONS_SKIP = 0;//选择答案:跳过
	public static final int BABY_INTELLIGENT_QUEST_OPTIONS_YES = 1;//选择：是
	public static final int BABY_INTELLIGENT_QUEST_OPTIONS_NO = 2;//选择：否
	
	public int intelligentQuestNo;//智能测验题目编号
	public String intelligentCategoryCode;// 智能分类代码
	public String intelligentCategoryName;//智能分类名称
	public String question;//智能测验题目描述
	public int answer;//选择的答案(0-2)
	public boolean isSkip;//是否跳过：answer=0
	public boolean isDone;//提交后是否完成：answer=1或2
}
