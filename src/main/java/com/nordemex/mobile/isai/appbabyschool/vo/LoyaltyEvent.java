/*
 * Plain record of a points event; its start and end dates stay unparsed strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class LoyaltyEvent {
    public int id;
    public int points;
    public String name;
    public String description;
    public String endDateStr;
    public String startDateStr;
}
