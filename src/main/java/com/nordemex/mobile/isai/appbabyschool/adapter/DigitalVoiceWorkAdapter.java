/*
 * Binds rows of teacher work items, each with a name, a time text and a three-star score row. The
 * caller's status value, set through setStatus, changes every row. Status 3 shows a not-submitted
 * label in place of the time, status 1 shows the stars, and any other status shows the formatted
 * time without stars.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.library.utils.CommonUtil;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeacherWorkModel;

public class DigitalVoiceWorkAdapter extends DigitalBaseAdapter<TeacherWorkModel> {

    /**
     * Read on each bind, so changing it only takes effect after the list rebinds.
     */
    private int mStatus;
    public void setStatus(int _status){
        mStatus = _status;
    }
    public DigitalVoiceWorkAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.list_item_voice_work_layout,
                    parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.textName = (TextView) convertView
                    .findViewById(R.id.digital_voice_work_item_left_text);
            holder.textDateTime = (TextView) convertView
                    .findViewById(R.id.digital_voice_work_item_right_text);
            holder.mStarLinarLayout=(LinearLayout)convertView.findViewById(R.id.digital_voice_day_starlayout);
            holder.imgview_star_01=(ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star01);
            holder.imgview_star_02=(ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star02);
            holder.imgview_star_03=(ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star03);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TeacherWorkModel aTeacherWorkModel = getItem(position);

        holder.textName.setText(aTeacherWorkModel.item_name);

        // Status 3 replaces the time with the not-submitted string resource.
        if(mStatus ==3){//未提交
            holder.textDateTime.setText(mContext.getString(R.string.tab_title_notsubmit_string));
        }else{
            // The item's date_time is passed to CommonUtil with the pattern yyyy/MM/dd HH:mm, for
            // example 2024/01/05 09:30.
            holder.textDateTime.setText(CommonUtil.getCurrentStrDateTime(aTeacherWorkModel.date_time, "yyyy/MM/dd HH:mm"));
        }

        if(mStatus ==1){
            holder.mStarLinarLayout.setVisibility(View.VISIBLE);
            // 按分数显示一到三颗星
            if (aTeacherWorkModel.score >= 0 && aTeacherWorkModel.score <= firstScore) {
                holder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                holder.imgview_star_02.setImageResource(R.drawable.img_star_02);
                holder.imgview_star_03.setImageResource(R.drawable.img_star_02);
            } else if (aTeacherWorkModel.score > firstScore && aTeacherWorkModel.score <= secondScore) {
                holder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                holder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                holder.imgview_star_03.setImageResource(R.drawable.img_star_02);
            } else {
                holder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                holder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                holder.imgview_star_03.setImageResource(R.drawable.img_star_01);
            }

        }else{
            // Rows in any status other than 1 hide the whole star row.
            holder.mStarLinarLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder
    {
        TextView textName;
        TextView textDateTime;

        //分数星
        LinearLayout mStarLinarLayout;
        ImageView imgview_star_01;
        ImageView imgview_star_02;
        ImageView imgview_star_03;
    }
}
