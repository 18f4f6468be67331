/*
 * Adds a float finish percentage and a float day score to the base id and name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

public class ClassDayScoreModel extends DigitalBaseModel {

    public float finish_percent;
    public float day_score;
}
