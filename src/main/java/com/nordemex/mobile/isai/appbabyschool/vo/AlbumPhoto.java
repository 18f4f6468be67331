/*
 * Serializable record for one album photo, linking it to its album and category, with thumbnail
 * and full-size paths and a checkbox selection flag.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class AlbumPhoto implements Serializable{
    public long id;
    public long albumId;
    public long albumCategoryId;//mapping_album_category_id，[0/1]表示学校相册，[2]表示我的相册
    public int albumTypeId;//相册类型
    public String description;
    public String thumbnail;
    public String photoPath;
    public boolean isChecked;//checkbox的点击状态
}
