/*
 * Groups branch promotions under one title and banner; Gson reads the id from the JSON key
 * branchSys_id.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppPromotionBranchSys implements Serializable {
    @SerializedName("branchSys_id")
	public int branchSys_id;
    public String title;
    public String bannerPic;
    public List<AppPromotionBranch> branchList;
}
