package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/**
 * Class: EBabyContactBookFile
 * <p>
 * Purpose: 托育 聯絡簿檔案
 */
public class EBabyContactBookFile implements Serializable {
	// 檔案類型
	public int fileType;
	// fileTarget: 儲存檔案屬於哪個PKID?
	public int fileTarget;
	// 檔案名稱
	public String qiniuFileName;
	// 聯絡簿明細索引
	public int contactKey_id;
}
