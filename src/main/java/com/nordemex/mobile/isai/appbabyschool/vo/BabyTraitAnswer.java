/*
 * One submitted trait answer, keyed by question number, with a value from 0 to 6.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class BabyTraitAnswer {
	public int traitDevQuestNo;//测验编号
	public int answer;//选择的答案(0-6)
}
