/*
 * Record variant that holds two string maps, one for this record and one for common data. Each map
 * is created lazily, so neither getter ever returns null.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Hashtable;

public class SchoolRecordCommBook extends SchoolRecord {
	
	public boolean isChceked;
	
	/**
	 * Defaults are recordType 3 and parentReplyDay 5; any later assignment can replace them.
	 */
	public SchoolRecordCommBook() {
		recordType = 3;
		
		parentReplyDay = 5;
	}
	
	private CommBookValue data;
	/**
	 * Calling setData(null) and then this getter yields a fresh empty map rather than null.
	 */
	public CommBookValue getData() {
		if (data == null) {
			data = new CommBookValue();
		}
		return data;
	}
	public void setData(CommBookValue data) {
		this.data = data;
	}
	
	private CommBookValue commonData;
	/**
	 * Works the same way as getData, but on the separate commonData map.
	 */
	public CommBookValue getCommonData() {
		if (commonData == null) {
			commonData = new CommBookValue();
		}
		return commonData;
	}
	public void setCommonData(CommBookValue commonData) {
		this.commonData = commonData;
	}
	
	/**
	 * Because it is a Hashtable, it rejects null keys and null values with a NullPointerException,
	 * so callers must put non-null strings.
	 */
	public static class CommBookValue extends Hashtable<String, String>{

		public CommBookValue() {
			super();
		}
		
		
	}
	
}
