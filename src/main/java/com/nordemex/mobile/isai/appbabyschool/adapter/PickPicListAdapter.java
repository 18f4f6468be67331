/*
 * Backs an image picker list in which each row loads a rotated MediaStore thumbnail on a
 * background AsyncTask. A picked row also shows a check mark and its sort number. The running task
 * is kept in the ImageView's tag, so rebinding a recycled row cancels the load it started for its
 * previous item. Every bound holder is also recorded with its item in a weak map. That map lets
 * refreshItemView update the check marks and numbers of bound rows after picks change, without
 * rebinding them.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PickPicListAdapter extends BaseAdapter {

    private List<Item> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mDp_200;
    /**
     * Keys are the holders of bound rows and values the item each last showed; a rebind replaces
     * the value. Keys are weakly held, and each holder stays reachable through its row view's tag.
     */
    private WeakHashMap<ViewHolder,Item> mItemViewMap;

    public PickPicListAdapter(Context context) {

        mContext = context;
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDp_200 = Tool.transDP2PX(context, 200.0F);
        mItemViewMap = new WeakHashMap<>();

    }

    public void addData(Item data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(List<Item> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<Item> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Item getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (null == convertView) {

            convertView = mInflater.inflate(R.layout.list_item_pick_pic, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.picIv = (ImageView) convertView.findViewById(R.id.item_pick_pic_iv);
            holder.picCheckedIv = (ImageView) convertView.findViewById(R.id.item_pick_pic_checked_iv);
            holder.picPb = (ProgressBar) convertView.findViewById(R.id.item_pick_pic_gb);
            holder.sortTv = (TextView) convertView.findViewById(R.id.item_pick_pic_sort_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Item data = getItem(position);

        // Clears the recycled picture so the previous item's image does not show while the new
        // thumbnail loads.
        holder.picIv.setImageBitmap(null);
        // The tag holds the task started at the last bind of this view, or null for a fresh row.
        AsyncTask<Item, Void, Bitmap> task = (AsyncTask<Item, Void, Bitmap>) holder.picIv.getTag();
        if (task != null) {
            // Cancelling with false does not interrupt a running load, but a cancelled AsyncTask
            // skips onPostExecute, so a late result cannot overwrite this row's new image.
            task.cancel(false);
        }

        // Final local copy so the anonymous task can set the image when it finishes.
        final ImageView picIv = holder.picIv;

        AsyncTask<Item, Void, Bitmap> loadImgTask = new AsyncTask<Item, Void, Bitmap>() {
            Item item;

            @Override
            protected Bitmap doInBackground(Item... params) {

                item = params[0];
                // Looks up the MINI_KIND thumbnail by the item's MediaStore image id; the null
                // check below covers the case where none comes back.
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver()
                        , item.imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
                Matrix matrix = new Matrix();
                // Degrees taken from the item; for example 90 turns the thumbnail a quarter turn
                // clockwise, and 0 leaves it as is.
                matrix.postRotate(item.orientation);   //旋转角度

                // With no thumbnail the task returns null, and onPostExecute leaves the view
                // without an image.
                if (thumbnail == null) return null;

                // Copies the whole thumbnail through the matrix with filtering on; at 90 degrees a
                // 96x72 thumbnail comes out 72x96.
                Bitmap bitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                picIv.setImageBitmap(bitmap);
            }
        };
        // Stored so the next bind of this view can find the task and cancel it.
        holder.picIv.setTag(loadImgTask);
        loadImgTask.execute(data);

        validItemView(data,holder);
        // Records or replaces the item for this holder, so refreshItemView works with what the row
        // shows now.
        mItemViewMap.put(holder,data);

        return convertView;
    }

    /**
     * Shows the sort number and check mark only for a checked item and hides both with GONE
     * otherwise; a checked item with sort 3 shows "3".
     */
    private void validItemView(Item data, ViewHolder holder) {

        if (data.isChecked) {
            holder.sortTv.setText(String.valueOf(data.sort));
            holder.sortTv.setVisibility(View.VISIBLE);
            holder.picCheckedIv.setVisibility(View.VISIBLE);
        } else {
            holder.sortTv.setVisibility(View.GONE);
            holder.picCheckedIv.setVisibility(View.GONE);
        }
    }

    /**
     * refresh the pic item when the pick change
     */
    public void refreshItemView() {

        // Covers only holders still in the weak map, which are rows that have been bound; other
        // rows pick up changes on their next getView.
        for (ViewHolder holder : mItemViewMap.keySet()) {

            Item item = mItemViewMap.get(holder);
            validItemView(item, holder);
        }
    }

    class ViewHolder {
        ProgressBar picPb;
        ImageView picIv;
        ImageView picCheckedIv;
        TextView sortTv;
    }

    /**
     * One pickable image. Serializable so it can be passed in an Intent or Bundle; videoFrame is a
     * Bitmap and is transient, so it is not carried along.
     */
    public static class Item implements Serializable {
        public String serverPic;//上传成功以后返回的服务器上地址
        public boolean isChecked;
        public boolean isMergeAudio = false;
        /**
         * Number shown on the row's badge while isChecked is true.
         */
        public int sort;
        public String imgPath;
        public String mimeType = "image/jpeg";
        public long imageId;
        /**
         * Rotation in degrees applied to the thumbnail before display.
         */
        public int orientation;
        public transient Bitmap videoFrame;

        /**
         * Two Items are equal when their imageId values match; otherwise it falls back to Object
         * identity.
         */
        @Override
        public boolean equals(Object o) {

            if (o instanceof Item) {
                Item item = (Item) o;
                if (item.imageId == this.imageId) {
                    return true;
                }
            }

            return super.equals(o);
        }
    }
}
