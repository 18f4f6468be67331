package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/**
 * Class: EBabyContactBookSubMenu
 * <p>
 * Purpose: 托育 聯絡簿子選單
 */
public class EBabyContactBookSubMenu implements Serializable {
	/**
	 * Sub-menu entry with its own badge count, shown under a parent menu.
	 */
	public int subId;
	public int bubbleCount;
	public String subName;
}
