/*
 * Shows previews of picked or uploaded media with an optional delete button, loading each
 * thumbnail off the main thread. On each bind, the row's previous AsyncTask, kept as the
 * ImageView's tag, is cancelled and a new one started. The new task tries sources in this order: a
 * rotated media-store thumbnail, a stored video frame, a local file, then a server picture. Server
 * pictures named "audio_..." get a bundled icon instead. Preview and delete taps go to Callback
 * with the item and its position. showDeleteBtn only sets a flag read when rows are next bound.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;
import java.util.List;

public class UploadFileListAdapter extends BaseAdapter {
    /**
     * Used as both the width and height limit passed to Tool.decodeImage for local files.
     */
    public static final int IMAGE_MAX_SIZE = 300;

    /**
     * Only MIME_TYPE_VIDEO is compared in this adapter, to decide whether the play icon shows.
     */
    public static final String MIME_TYPE_IMAGE = "image/jpeg";
    public static final String MIME_TYPE_VIDEO = "video/mpeg";
    public static final String MIME_TYPE_AUDIO = "audio/mpeg";

    private final LayoutInflater mInflater;
    private List<PickPicListAdapter.Item> mData;
    private final Context mContext;
    private final Callback mCallback;

    /**
     * Starts false and is read in getView, so a change shows only after rows are rebound.
     */
    private boolean mShowDeleteBtn;

    public UploadFileListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();

        mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PickPicListAdapter.Item getItem(int position) {
        return mData.get(position);
    }

    public void setData(List<PickPicListAdapter.Item> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, not copied.
            mData = data;
        }

        // Signals the whole data set as invalidated rather than changed.
        notifyDataSetInvalidated();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_item_upload_file_preview, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.upload_file_frame);
            holder.previewIv = (ImageView) convertView
                    .findViewById(R.id.upload_file_preview_iv);
            holder.deleteBtn = (ImageButton) convertView
                    .findViewById(R.id.delete_file_btn);

            holder.playIcon = (ImageView) convertView.findViewById(R.id.ic_play_iv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PickPicListAdapter.Item item = getItem(position);

        // Tags are refreshed on every bind so the click handlers report the item the row shows
        // now.
        holder.previewFrame.setTag(item);
        holder.deleteBtn.setTag(item);

        holder.deleteBtn.setVisibility(mShowDeleteBtn ? View.VISIBLE : View.GONE);

        // Listeners are replaced on every bind. The captured position is this bind's position,
        // which matches the tags.
        if (mCallback != null) {
            holder.previewFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickPicListAdapter.Item item = (PickPicListAdapter.Item) v.getTag();
                    mCallback.onPreviewImgClick(item, position);
                }
            });
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickPicListAdapter.Item item = (PickPicListAdapter.Item) v.getTag();
                    mCallback.onDeleteBtnClick(item, position);
                }
            });
        }

        // Cancel any pending image work
        AsyncTask imgWorkerTask = (AsyncTask) holder.previewIv.getTag();
        // cancel(false) does not interrupt a load already running. It stops onPostExecute from
        // being called, so a stale bitmap cannot land on a row rebound to another item.
        if (imgWorkerTask != null) {
            imgWorkerTask.cancel(false);
        }

        // The task holds the holder rather than a position, so its result goes to whatever
        // ImageView that holder owns.
        AsyncTask<PickPicListAdapter.Item, Void, Bitmap> imageWorkerTask
                = new AsyncTask<PickPicListAdapter.Item, Void, Bitmap>() {
            private PickPicListAdapter.Item item;
            private final ViewHolder viewHolder = holder;

            @Override
            protected Bitmap doInBackground(PickPicListAdapter.Item... params) {
                // With no item passed there is nothing to load, and a null result leaves the image
                // unchanged.
                if (params == null || params.length == 0) {
                    return null;
                }

                item = params[0];

                // A non-zero imageId selects a media-store MINI_KIND thumbnail. It is then rotated
                // by the item's orientation through a matrix into a new bitmap.
                if (item.imageId != 0) {
                    Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(
                            mContext.getContentResolver(), item.imageId,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // A missing thumbnail returns null, which leaves whatever bitmap the ImageView
                    // already holds.
                    if (bm == null) {
                        return null;
                    }

                    // create a matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // rotate the Bitmap
                    matrix.postRotate(item.orientation);

                    // recreate the new Bitmap
                    return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true);
                } else if (item.videoFrame != null) {
                    // A frame already held on the item is shown as is, with no rotation.
                    return item.videoFrame;
                } else if (!TextUtils.isEmpty(item.imgPath)) {
                    // A local file is decoded with the size limits and the item's orientation.
                    return Tool.decodeImage(item.imgPath, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, item.orientation);
                } else if (!TextUtils.isEmpty(item.serverPic)) {
                    // Audio entries get a bundled icon, and no network request is made for them.
                    if (item.serverPic.startsWith("audio_")) {
                        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_audio_file);
                    }

                    String url = "";
                    if (item.serverPic.startsWith("video_")) {
                        url = ApiHelper.getImgUrl(item.serverPic);
                    } else {
                        url = ApiHelper.getImgUrl(item.serverPic);
                    }
                    // An empty URL falls through to the final null return.
                    if (!TextUtils.isEmpty(url)) {
                        // The network fetch runs in doInBackground, off the main thread.
                        return Tool.getBitmapFromURL(url);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null bitmap keeps the previous image instead of clearing it.
                if (bitmap != null) {
                    viewHolder.previewIv.setImageBitmap(bitmap);
                }
            }
        };
        // The tag is stored before execute so that the next bind of this row can find and cancel
        // the task.
        holder.previewIv.setTag(imageWorkerTask);
        imageWorkerTask.execute(item);

        // mimeType must be non-null here. Only items equal to "video/mpeg" show the play icon.
        holder.playIcon.setVisibility(item.mimeType.equals(MIME_TYPE_VIDEO) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Only stores the flag; rows reflect it the next time getView binds them.
     */
    public void showDeleteBtn(boolean isShow) {
        mShowDeleteBtn = isShow;
    }

    /**
     * Static holder for the row views, stored as the row's tag.
     */
    static class ViewHolder {
        FrameLayout previewFrame;
        ImageView previewIv;
        ImageButton deleteBtn;
        ImageView playIcon;
    }

    /**
     * Receives taps on a preview or its delete button, with the tapped item and the position it
     * was bound at.
     */
    public interface Callback {
        void onPreviewImgClick(PickPicListAdapter.Item item, int position);

        void onDeleteBtnClick(PickPicListAdapter.Item item, int position);
    }

}
