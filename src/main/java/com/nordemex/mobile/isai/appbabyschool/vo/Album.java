/*
 * Serializable album record holding its settings, its metadata and an optional list of photos. The
 * three getters turn that list into arrays of descriptions, of paths or of the photos themselves,
 * kept in list order.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Album implements Serializable {
    public final static int ALBUM_TYPE_SCHOOL = 0;
    public final static int ALBUM_TYPE_CLASS = 1;
    public long id;
    public int categoryId;
    public long schoolCourseId;//-1表示对应的是所有课程
    public long studentParentId;//-1表示所有学生
    public int type;
    public boolean isOpen;
    public boolean isDownload;//是否可以下载
    public boolean isShowMain;//是否在首页中显示
    public int photoCount;
    public String date;
    public String name;
    public String coverPath;
    public String description;
    public List<AlbumPhoto> photoList;


    public boolean showNew;//是否显示为【最新上传】

    /**
     * A new album starts open, downloadable and shown on the main page, so these flags must be set
     * false on purpose to hide it.
     */
    public Album() {
        isOpen = true;
        isDownload = true;
        isShowMain = true;
    }

    /**
     * Returns each photo's description at the same index it has in photoList. The result is null
     * when no list is set and an empty array for an empty list, and a null description stays null
     * in its slot.
     */
    public String[] getPhotoNameList() {
        if (this.photoList == null) {
            return null;
        }
        String[] strings = new String[this.photoList.size()];
        int i = 0;
        Iterator<AlbumPhoto> iterator = this.photoList.iterator();
        while (iterator.hasNext()) {
            strings[i] = iterator.next().description;
            i++;
        }
        return strings;
    }

    /**
     * Walks the list the same way as getPhotoNameList but collects photoPath, so index i in both
     * arrays refers to the same photo.
     */
    public String[] getPhotoPathList() {
        if (this.photoList == null) {
            return null;
        }
        String[] strings = new String[this.photoList.size()];
        int i = 0;
        Iterator<AlbumPhoto> iterator = this.photoList.iterator();
        while (iterator.hasNext()) {
            strings[i] = iterator.next().photoPath;
            i++;
        }
        return strings;
    }

    public AlbumPhoto[] getPhotoList() {
        if (this.photoList == null) {
            return null;
        }
        // The array is sized to the list, so toArray fills and returns this array instead of
        // allocating a new one.
        AlbumPhoto[] strings = new AlbumPhoto[this.photoList.size()];
        return this.photoList.toArray(strings);
    }
}
