/*
 * Describes a product service: name, description, photo path, start and end dates kept as strings,
 * and a string sort value.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ZyoProdSrv {

    public long productServiceId;
    public String productServiceName;
    public String description;
    public String photoPath;
    public String startDate;
    public String endDate;
    public String sort;
}
