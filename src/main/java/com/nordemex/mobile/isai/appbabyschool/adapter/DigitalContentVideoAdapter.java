/*
 * Shows teaching videos as a list or grid with name, duration and a thumbnail loaded through
 * Glide. The first constructor picks the layout through lsListView and keeps no activity, so no
 * row is highlighted. The second always uses the list layout and reads the activity's
 * currentPlayIndex to mark the row being played. Durations arrive through the asynchronous
 * getContentUrlTime callback, with a refresh on success.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;

import java.util.ArrayList;
import java.util.List;

public class DigitalContentVideoAdapter extends BaseAdapter {

    public List<TeachingContentModel> listData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * True selects the grid item layout, which has no remark view; it is fixed at construction.
     */
    private boolean mLsListView ;
    /**
     * Null when built with the first constructor; getView checks it before highlighting.
     */
    private DigitalContentVideoActivity mActivity;

    /**
     * @param context
     * @param lsListView 为 true 时使用网格项布局
     */
    public DigitalContentVideoAdapter(Context context, boolean lsListView) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mLsListView = lsListView;
    }

    /**
     * @param context
     * @param activity 用来判断视频的第几个
     */
    public DigitalContentVideoAdapter(Context context,DigitalContentVideoActivity activity) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mLsListView = false;
        mActivity = activity;
    }

    public void setListData(List<TeachingContentModel> listData) {
        this.listData = listData;
        this.notifyDataSetChanged();
    }

    public List<TeachingContentModel> getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public TeachingContentModel getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;


        if(convertView == null) {
            // Both layouts fill the same holder. textRemk stays null for grid rows, which is why
            // the remark is written only when mLsListView is false.
            if (mLsListView) {
                convertView = mInflater.inflate(R.layout.grid_item_video_layout, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.digital_video_grid_image);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.digital_video_grid_time);
                viewHolder.textName = (TextView) convertView.findViewById(R.id.digital_video_grid_name);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_content_video_layout, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.digital_content_list_video_image);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.digital_content_list_video_time);
                viewHolder.textName = (TextView) convertView.findViewById(R.id.digital_content_list_video_name);
                viewHolder.textRemk = (TextView) convertView.findViewById(R.id.digital_content_list_video_remk);
            }
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        TeachingContentModel item = getItem(position);
        viewHolder.textName.setText(item.item_name);
        if (!mLsListView)
            viewHolder.textRemk.setText(item.content_remk);
        //获取视频时间
        item.getContentUrlTime(mContext, new CompliateFinishCallBack<String>() {
            // The returned string is shown as the time in either case; only a successful result
            // refreshes the whole list.
            @Override
            public void compliateFinish(boolean suc, String failMsg) {
                viewHolder.textTime.setText(failMsg);
                if (suc)
                    notifyDataSetChanged();
            }
        });

        // Glide loads the thumbnail from content_url with a suffix appended, into this row's image
        // view on each bind.
        Glide.with(mContext).load(item.content_url + "?vframe/jpg/offset/1|imageView2/0/w/400").
                into(viewHolder.imageview);

        // The else pairs with the inner if. When an activity exists, the row at currentPlayIndex -
        // 1 gets the divider colour and every other row is white. Without an activity the
        // background is left as inflated or recycled.
        if (mActivity != null)
        if (mActivity.currentPlayIndex - 1 == position) {
            convertView.setBackgroundResource(R.color.msg_reply_divider_color);
        }else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Holds the row's views; textRemk is filled only for the list layout.
     */
    class ViewHolder {
        ImageView imageview;
        TextView textName;
        TextView textTime;
        TextView textRemk;
    }
}
