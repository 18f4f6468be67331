/*
 * Lists audio teaching items by name and duration and highlights the item the owning fragment is
 * playing. Each bind asks the item for its duration asynchronously through getContentUrlTime and
 * writes the returned text into the row; a successful result triggers a full refresh. The playing
 * row comes from the fragment's currentPlayIndex, which this adapter reads but never changes.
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

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalAudioListFragment;
import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;

import java.util.ArrayList;
import java.util.List;

public class DigitalContentAudioAdapter extends BaseAdapter {

    /**
     * Public and replaced wholesale by setListData without a copy.
     */
    public List<TeachingContentModel> listData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private DigitalAudioListFragment mActivity;

    public DigitalContentAudioAdapter(Context context, DigitalAudioListFragment activity) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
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
            convertView = mInflater.inflate(R.layout.list_item_digital_audio_layout, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.imageview = (ImageView)convertView.findViewById(R.id.digital_audio_list_image);
            viewHolder.textTime = (TextView)convertView.findViewById(R.id.digital_audio_list_time);
            viewHolder.textName = (TextView)convertView.findViewById(R.id.digital_audio_list_name);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        TeachingContentModel item = getItem(position);
        viewHolder.textName.setText(item.item_name);

        //获取音频时间
        item.getContentUrlTime(mContext, new CompliateFinishCallBack<String>() {
            // The callback writes into the holder captured at bind time. Its string is shown as
            // the time whether or not suc is true, and only success asks the list to rebind.
            @Override
            public void compliateFinish(boolean suc, String failMsg) {
                viewHolder.textTime.setText(failMsg);
                if (suc)
                    notifyDataSetChanged();
            }
        });

        // currentPlayIndex is compared minus one, so an index of 3 highlights position 2 and an
        // index of 0 highlights none. Both branches set every colour so a recycled row drops an
        // old highlight.
        if (mActivity.currentPlayIndex - 1 == position) {
            viewHolder.imageview.setBackgroundResource(R.drawable.btn_03);
            viewHolder.textName.setTextColor(Color.WHITE);
            viewHolder.textTime.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.color.digital_select_color);
        }else {
            viewHolder.imageview.setBackgroundResource(R.drawable.btn_04);
            viewHolder.textName.setTextColor(Color.BLACK);
            viewHolder.textTime.setTextColor(Color.BLACK);
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Inner holder for the row's icon and its two text views.
     */
    class ViewHolder {
        ImageView imageview;
        TextView textName;
        TextView textTime;
    }
}
