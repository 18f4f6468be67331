/*
 * One submitted answer, keyed by question number, with a value from 0 to 2.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BabyIntelligentAnswer {
	public int intelligentQuestNo;//测验编号
	public int answer;//选择的答案(0-2)
}
