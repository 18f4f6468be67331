package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One node of the card's selection tree. A top-level node is a group, whose name may be empty;
 * its children are the rated items, and each child's key indexes the detail's selection values.
 */
public class PumpkinCardSelection {
    /**
     * Within a group's children, this is the index into the detail's selection values.
     */
    @SerializedName("key")
    @Expose
    public String key;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Stays null when the JSON carries no children, as for a rated item, so check before
     * iterating.
     */
    @SerializedName("children")
    @Expose
    public List<PumpkinCardSelection> children = null;
}
