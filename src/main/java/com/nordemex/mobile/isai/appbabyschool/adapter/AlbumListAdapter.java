/*
 * Shows albums as rows with a cover, a "new" badge, a title, a date with a photo count and an
 * optional delete button. Row backgrounds alternate by position. The delete button's tag holds the
 * album it was bound to, and its click listener passes that album to the Callback given to the
 * constructor. showDeleteBtn switches the button on or off for rows bound after the call.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Album> mData;
    private final Context mContext;
    /**
     * Read on every bind; it is false until showDeleteBtn(true) is called.
     */
    private boolean mShowDeleteBtn;
    /**
     * Receives delete clicks; it may be null, and then no click listener is attached.
     */
    private final Callback mCallback;

    public AlbumListAdapter(Context c, Callback callback) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mCallback = callback;
    }

    public void addData(List<Album> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, or an empty list for null, then asks the list to
     * redraw.
     */
    public void setData(List<Album> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Album getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        Album album = getItem(i);
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_album, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.coverIv = (ImageView) v.findViewById(R.id.cover_iv);
            holder.isNewTv = (TextView) v.findViewById(R.id.is_new_album_iv);
            holder.titleTv = (TextView) v.findViewById(R.id.title_tv);
            holder.dateTv = (TextView) v.findViewById(R.id.date_tv);
            holder.pb = (ProgressBar) v.findViewById(R.id.album_progressbar);
            holder.deleteBtn = (LinearLayout) v.findViewById(R.id.delete_album_btn);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The album is stored on the button at every bind, so the click listener below acts on the
        // album the row shows now, even after the view is recycled.
        holder.deleteBtn.setTag(album);

        // Even positions get a white background and odd positions get msg_read_status_item_bg, so
        // rows 0, 2, 4 are white and rows 1, 3 are tinted.
        if (i % 2 == 0) {
            v.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        Glide.with(v.getContext()).load(ApiHelper.getImgUrl(album.coverPath))
                .override(300, 300)
                .crossFade()
                .into(holder.coverIv);
        holder.isNewTv.setVisibility(album.showNew ? View.VISIBLE : View.GONE);
        holder.titleTv.setText(album.name);
        // Puts the date on the first line and the count on the second; an album with photoCount 12
        // shows "12/pics" under its date.
        holder.dateTv.setText(String.format("%1$s\n%2$d/pics", album.date, album.photoCount));
        // The progress bar is hidden only when the album has no photos.
        holder.pb.setVisibility(album.photoCount == 0 ? View.GONE : View.VISIBLE);
        holder.deleteBtn.setVisibility(mShowDeleteBtn ? View.VISIBLE : View.GONE);

        if (mShowDeleteBtn && mCallback != null) {
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Album album = (Album) v.getTag();
                    mCallback.onDeleteBtnClick(album);
                }
            });
        }

        return v;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for visible rows to
     * change.
     */
    public void showDeleteBtn(boolean show) {
        mShowDeleteBtn = show;
    }

    static class ViewHolder {
        ImageView coverIv;
        TextView isNewTv;
        TextView titleTv;
        TextView dateTv;
        ProgressBar pb;
        LinearLayout deleteBtn;
    }

    public interface Callback {
        void onDeleteBtnClick(Album album);
    }
}
