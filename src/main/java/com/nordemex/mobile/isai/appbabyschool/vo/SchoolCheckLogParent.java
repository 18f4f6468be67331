/*
 * Student name with a pick-up time held as a string.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolCheckLogParent {
    public String studentName;
    public String pickUpTime;
}
