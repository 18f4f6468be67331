/*
 * One study entry: the user, the study time and content, and the review time.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class StudyLog {

	public long studyLogId;
	public long userId;
	public String nickname;
	public Date studyTime;
	public String studyContent;
	public Date reviewTime;
	
}
