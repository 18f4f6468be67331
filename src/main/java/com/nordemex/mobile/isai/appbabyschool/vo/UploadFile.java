/*
 * Groups items picked through PickPicListAdapter with a file type, and turns their serverPic
 * values into arrays of paths.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;

import java.util.ArrayList;

public class UploadFile {

	/**
	 * File type codes meant for fileType.
	 */
	public static final int FILE_TYPE_ATTACH = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_AUDIO = 3;
	
	public ArrayList<PickPicListAdapter.Item> imageList;
	public int fileType;
	
	/**
	 * The list starts empty here, so the null checks below only matter if a caller sets imageList
	 * to null.
	 */
	public UploadFile() {
		imageList = new ArrayList<PickPicListAdapter.Item>();
	}

	/**
	 * Returns one entry per item, in list order, each passed through ApiHelper.getQiniuUrl. An
	 * empty list gives an empty array, and a null list gives null.
	 */
	public String[] getImagePathList() {
		if (imageList == null) {
			return null;
		}
		String[] pathList = new String[imageList.size()];
		int i=0;
		for (PickPicListAdapter.Item item: imageList) {
			pathList[i++] = ApiHelper.getQiniuUrl(item.serverPic);
		}
		return pathList;
	}
	
	/**
	 * Walks the list like getImagePathList and also reads imageList, but returns each serverPic
	 * unchanged.
	 */
	public String[] getVideoPathList() {
		if (imageList == null) {
			return null;
		}
		String[] pathList = new String[imageList.size()];
		int i=0;
		for (PickPicListAdapter.Item item: imageList) {
			pathList[i++] = item.serverPic;
		}
		return pathList;
	}
	
}
