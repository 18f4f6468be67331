/*
 * Extends CourseStudent with notification and message ids, a note, notify and review times, and
 * flags. checked and isChecked are two separate fields that are set independently.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class StayNotifyItem extends CourseStudent {

	public long notifyId;

	public long msgId;

	public String note;
	public Date notifyTime;
	public Date reviewTime;
	public boolean checked;

	public boolean isChecked;
	public boolean isMany;
	public boolean isHidden;

}
