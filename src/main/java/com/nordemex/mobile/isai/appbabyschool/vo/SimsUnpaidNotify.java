/*
 * Holds a single integer notification id.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SimsUnpaidNotify {
	public int notify_id;
}
