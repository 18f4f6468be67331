/*
 * Menu data for the contact-book screens: two category lists of sub-menus, each paired with its
 * own badge total.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Class: EBabyContactBookMenu
 * <p>
 * Purpose: 托育 聯絡簿選單
 */
public class EBabyContactBookMenu implements Serializable {
	public int contactBookBubbleTotalCount;//聯絡簿、聯課簿(審核聯絡簿)
	public int parentMatterBubbleTotalCount;//家長幼兒情況(審核家長幼兒情況)
	public List<EBabyContactBookSubMenu> contactBookCategory;
	public List<EBabyContactBookSubMenu> parentMatterCategory;
}
