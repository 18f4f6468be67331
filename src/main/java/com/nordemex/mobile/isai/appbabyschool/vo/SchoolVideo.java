/*
 * Video entry holding both a direct video URL and YouTube id and thumbnail fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolVideo {
	
	public long id;
	public String date;
	public String name;
	public String description;
	public String videoUrl;
	
	public String youtubeVideoId;
	public String youtubeThumbnail;
	
}
