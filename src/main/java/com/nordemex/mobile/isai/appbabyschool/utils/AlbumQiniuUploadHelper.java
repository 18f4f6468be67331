package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * QiniuUploadHelper for the photos of one album. After complete(), getFileNameList gives the
 * keys of the uploaded photos in list order, for the album photo post; the album id itself goes
 * into that post, not into the upload.
 */
public class AlbumQiniuUploadHelper extends QiniuUploadHelper {

    /**
     * This is the same list reference passed to super. getFileNameList reads each item's serverPic
     * from it.
     */
    private List<PickPicListAdapter.Item> mItems;

    public AlbumQiniuUploadHelper(Context context, long userId, int schoolId, long albumId, String apiToken,
                                  ArrayList<PickPicListAdapter.Item> fileList, Callback callback) {
        super(context, userId, schoolId, apiToken, fileList, callback);
        mItems = fileList;
    }

    /**
     * A photo whose upload failed has no key and is left out.
     */
    public List<String> getFileNameList() {
        List<String> fileNameList = new ArrayList<>();
        for (PickPicListAdapter.Item item : mItems) {
            // isEmpty covers both null and "", so an item without a key is skipped. The result can
            // be an empty list.
            if (!TextUtils.isEmpty(item.serverPic)) {
                fileNameList.add(item.serverPic);
            }
        }
        return fileNameList;
    }
}
