/*
 * Binds a list of sentence results from StudentDubDetlModel, each row showing an English line, the
 * description_ch text and an optional three-star rating. The English line prefers
 * voice_result_text rendered as HTML and falls back to description_en. Whether stars appear is
 * fixed at construction, and the star count comes from voice_score compared against the base
 * adapter's firstScore and secondScore.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;

public class DigitalVoiceResultAdapter extends DigitalBaseAdapter<StudentDubDetlModel> {

    /**
     * Set once by the caller; when false, the star layout is hidden on every row.
     */
    private boolean mIsShowStart;

    public DigitalVoiceResultAdapter(Context pContext,boolean pIsShowStart) {
        super(pContext);
        mIsShowStart = pIsShowStart;
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder from their tag.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_voice_result_layout,parent,false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.textNameEN = (TextView) convertView.findViewById(R.id.digital_voice_result_txten);
            viewHolder.textNameCH = (TextView) convertView.findViewById(R.id.digital_voice_result_txtch);
            viewHolder.mStarLinarLayout = (LinearLayout) convertView.findViewById(R.id.digital_voice_day_starlayout);
            viewHolder.imgview_star_01 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star01);
            viewHolder.imgview_star_02 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star02);
            viewHolder.imgview_star_03 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star03);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StudentDubDetlModel obj = getItem(position);

        // Both null and empty text count as no result. Html.fromHtml turns any markup in the
        // result into styled text, while the fallback is set as plain text.
        if (obj.voice_result_text != null && !obj.voice_result_text.equals("")){
            viewHolder.textNameEN.setText(Html.fromHtml(obj.voice_result_text));
        }else{
            viewHolder.textNameEN.setText(obj.description_en);
        }

        viewHolder.textNameCH.setText(obj.description_ch);

        // With stars on, voice_score from 0 to firstScore gives img_star_01 to the first star
        // only, above that up to secondScore to two, and higher scores to all three; e.g. a score
        // just over firstScore gives two.
        if (mIsShowStart){
            viewHolder.mStarLinarLayout.setVisibility(View.VISIBLE);
            if (obj.voice_score >= 0 && obj.voice_score <= firstScore){
                viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_02);
                viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
            }else if (obj.voice_score > firstScore && obj.voice_score <= secondScore){
                viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
            }else{
                viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_01);
            }
        }else {
            viewHolder.mStarLinarLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder{
        TextView textNameEN;
        TextView textNameCH;
        LinearLayout mStarLinarLayout;
        ImageView imgview_star_01;
        ImageView imgview_star_02;
        ImageView imgview_star_03;
    }
}
