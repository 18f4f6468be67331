package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 * Class: EBabyContactBookReply
 * <p>
 * Purpose: 托育 聯絡簿回覆
 */
public class EBabyContactBookReply {
	/**
	 * Links this reply to one contact book detail row.
	 */
	public int contactDetail_id;
	public String replyMsg;//回復訊息內容
	public Date replyTime;//回覆時間

	public EBabyContactBookReply() {

	}
}
