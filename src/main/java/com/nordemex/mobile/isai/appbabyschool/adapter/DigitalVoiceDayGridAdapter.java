/*
 * Binds one grid cell per class day from a ClassDayScoreModel, showing "DAY" plus the item name
 * and a background image picked from the day's completion percentage. Days not started show only
 * the image, and days in progress show a percentage. Finished days show either a three-star rating
 * or the percentage, depending on the user level passed in at construction. Star counts come from
 * comparing day_score with the firstScore and secondScore thresholds inherited from the base
 * adapter.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassDayScoreModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

public class DigitalVoiceDayGridAdapter extends DigitalBaseAdapter<ClassDayScoreModel> {

    /**
     * Level given by the caller; only User.LEVEL_PARENT gets stars on finished days, any other
     * level gets the percentage.
     */
    private int mUserLevel;

    public DigitalVoiceDayGridAdapter(Context pContext,int pUserLevel) {
        super(pContext);
        mUserLevel = pUserLevel;
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only when a cell is inflated. Recycled cells reuse the holder
        // from their tag, so every branch below sets the visibility of both the star and
        // percentage layouts to undo whatever the previous day showed.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.grid_item_voice_classday_layout,parent,false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_image);
            viewHolder.textDay = (TextView) convertView.findViewById(R.id.digital_voice_day_grid_item_txtday);
            viewHolder.textFinish = (TextView) convertView.findViewById(R.id.digital_voice_day_grid_item_txtfinish);
            viewHolder.starLinearLayout = (LinearLayout) convertView.findViewById(R.id.digital_voice_day_starlayout);
            viewHolder.finshLinearLayout = (LinearLayout) convertView.findViewById(R.id.digital_voice_day_grid_item_finishlayout);
            viewHolder.imgview_star_01 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star01);
            viewHolder.imgview_star_02 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star02);
            viewHolder.imgview_star_03 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star03);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ClassDayScoreModel obj = getItem(position);

        viewHolder.textDay.setText("DAY "+obj.item_name);

        // Strictly between 0 and 100 counts as in progress. If finish_percent holds a fraction,
        // the (int) cast drops it, so 66.7 would show as "66%".
        if (obj.finish_percent > 0 && obj.finish_percent < 100){
            viewHolder.imageView.setBackgroundResource(R.drawable.btn_classday2);
            viewHolder.starLinearLayout.setVisibility(View.GONE);
            viewHolder.finshLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.textFinish.setText(Integer.valueOf((int)obj.finish_percent)+"%");
        }else if(obj.finish_percent == 0){
            // Exactly zero means not started: both the star and percentage layouts are hidden.
            viewHolder.imageView.setBackgroundResource(R.drawable.btn_classday3);
            viewHolder.starLinearLayout.setVisibility(View.GONE);
            viewHolder.finshLinearLayout.setVisibility(View.GONE);
        }else {
            // Every value not caught above, such as 100, is treated as a finished day.
            viewHolder.imageView.setBackgroundResource(R.drawable.btn_classday1);

            if (mUserLevel == User.LEVEL_PARENT){
                viewHolder.starLinearLayout.setVisibility(View.VISIBLE);
                viewHolder.finshLinearLayout.setVisibility(View.GONE);
                // Three bands: day_score from 0 up to firstScore gives img_star_01 only to the
                // first star, above firstScore up to secondScore gives it to two, and anything
                // higher gives it to all three.
                if (obj.day_score >=0 && obj.day_score <= firstScore){
                    viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                    viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_02);
                    viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
                }else if (obj.day_score > firstScore && obj.day_score <= secondScore){
                    viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                    viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                    viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
                }else{
                    viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                    viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                    viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_01);
                }
            }else{
                // Non-parent users see the finished percentage in place of stars.
                viewHolder.starLinearLayout.setVisibility(View.GONE);
                viewHolder.finshLinearLayout.setVisibility(View.VISIBLE);
                viewHolder.textFinish.setText(Integer.valueOf((int)obj.finish_percent)+"%");
            }
        }
        return convertView;
    }

    class ViewHolder{
        ImageView imageView;
        TextView textDay;
        TextView textFinish;
        LinearLayout starLinearLayout;
        LinearLayout finshLinearLayout;
        ImageView imgview_star_01;
        ImageView imgview_star_02;
        ImageView imgview_star_03;
    }
}
