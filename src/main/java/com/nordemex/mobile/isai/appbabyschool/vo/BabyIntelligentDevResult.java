/*
 * Intelligence test result for one student on one date, made up of age rows, chart data and
 * analysis texts.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class BabyIntelligentDevResult {
	public long studentId;
	public String questDate;
	public List<BabyIntelligentAge> studentAgeList;
	public List<BabyIntelligentChart> chartDataList;
	public List<BabyIntelligentAnalysis> analysisDataList;
}
