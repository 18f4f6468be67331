/*
 * Adds grade, day and school fields to the base id and name. It also has a card background that
 * defaults to a color resource id, not a color value.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import com.nordemex.mobile.isai.appbabyschool.R;

public class ClassGradeDayModel extends DigitalBaseModel {

    public String curriculumn_type;
    public String grade_name;
    public int grade_day;
    public String school_name;
    public int backgroundcolor = R.color.voice_cardview_color_one;

}
