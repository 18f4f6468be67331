/*
 * Trait result items for one question type; the two constants are the type codes for home and
 * school guidance.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class BabyTraitDevResult {
	//结果：2-在家测验引导建议,3-在校测验引导建议
	public final static String BABY_TRAIT_DEV_HOME_PERFORMANCE_RESULT = "2";
	public final static String BABY_TRAIT_DEV_SCHOOL_PERFORMANCE_RESULT = "3";
	
	public String questType;//类别
	public List<BabyTraitDevResultItem> questResult;

}
