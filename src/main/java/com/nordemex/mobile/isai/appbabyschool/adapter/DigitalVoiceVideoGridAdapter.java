/*
 * Binds grid cells for voice and video items. Each cell shows the item name, which is bold until
 * the item is read, and a duration that is fetched asynchronously through the item. It also shows
 * a thumbnail, loaded with Glide from the content URL with a processing query appended, and two
 * labels shown only when their flags are set.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;

public class DigitalVoiceVideoGridAdapter extends DigitalBaseAdapter<StudentVoiceModel> {

    public DigitalVoiceVideoGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_voice_voide_layout, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.imageview = (ImageView) convertView.findViewById(R.id.digital_voice_video_grid_image);
            holder.textName = (TextView) convertView.findViewById(R.id.digital_voice_video_grid_name);
            holder.textTime = (TextView) convertView.findViewById(R.id.digital_voice_video_grid_time);

            holder.textDub = (TextView) convertView.findViewById(R.id.digital_voice_txt_dub);
            holder.textVoice = (TextView) convertView.findViewById(R.id.digital_voice_txt_identify);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentVoiceModel voiceInfo = getItem(position);

        holder.textName.setText(voiceInfo.item_name);

        // Unread items are drawn bold; the typeface is set on every bind because cells are
        // recycled.
        if(voiceInfo.isread){
            holder.textName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }else {
            holder.textName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        final ViewHolder viewHolder = holder;
        // The callback writes the duration into the holder captured here. A finished result also
        // calls notifyDataSetChanged, so the grid rebinds.
        voiceInfo.getContentUrlTime(mContext, new CompliateFinishCallBack<String>() {
            @Override
            public void compliateFinish(boolean _isFinish,String videoDuration) {
                viewHolder.textTime.setText(videoDuration);
                if(_isFinish){
                    notifyDataSetChanged();
                }
            }
        });

        // Appends a fixed image-processing query to content_url and loads the result into the
        // cell's image view.
        Glide.with(mContext).load(voiceInfo.content_url + "?vframe/jpg/offset/1|imageView2/0/w/400")
                .into(holder.imageview);

        // GONE removes a label and its space when the flag is false.
        holder.textDub.setVisibility(voiceInfo.is_dub ? View.VISIBLE : View.GONE);
        holder.textVoice.setVisibility(voiceInfo.is_voice ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class ViewHolder {
        ImageView imageview;
        TextView textName;
        TextView textTime;
        TextView textDub,textVoice;
    }
}
