/*
 * Record variant with recordType 1 that holds health measurements, stored as strings, in a Health
 * object.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolRecordHealth extends SchoolRecord {

	public SchoolRecordHealth() {
		recordType = 1;
	}
	
	public Health data;
	/**
	 * data is also public, so reading the field directly can give null; this getter creates an
	 * empty Health first.
	 */
	public Health getData() {
		if (data == null) {
			data = new Health();
		}
		return data;
	}
	public void setData(Health data) {
		this.data = data;
	}
	
	public static class Health {
		
		public String height;
		public String weight;
		public String temp;
		public String temp2;
		public String temp3;
		public String head;
		public String leftEye;
		public String rightEye;
		public int isDaily;
		public String teethPic;
	}
	
	
}
