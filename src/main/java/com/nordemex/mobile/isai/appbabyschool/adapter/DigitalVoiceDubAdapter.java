/*
 * Binds a list of audio or video items from StudentVoiceModel, choosing the row layout from the
 * content type given at construction ("A" for audio, any other value for video). Each row shows
 * the item name (bold until read), dub and voice tags, and a time text that the model reports
 * through a callback; video rows also get a thumbnail loaded with Glide. Parent users see an icon,
 * a status string or a star rating from voicescore, using the base adapter's firstScore and
 * secondScore. Other users see a submit count for dubbing items.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

public class DigitalVoiceDubAdapter extends DigitalBaseAdapter<StudentVoiceModel> {

    /**
     * Fixed for the adapter's life. Layout choice happens only on inflation, so every recycled row
     * already has the matching layout.
     */
    private String mContentType;
    private int mUserLevel;

    public DigitalVoiceDubAdapter(Context pContext,String pContentType,int pUserLevel) {
        super(pContext);
        mContentType = pContentType;
        mUserLevel = pUserLevel;
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The fields shared by both layouts are looked up after this branch. imageview is set only
        // for the video layout, which is why the thumbnail load below is limited to "V".
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (mContentType.equals("A")) {
                convertView = mInflater.inflate(R.layout.list_item_voice_audio_layout, parent, false);
                viewHolder.textName = (TextView) convertView.findViewById(R.id.digital_voice_item_audioname);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.digital_voice_item_audiotime);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_voice_video_layout, parent, false);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.digital_voice_video_list_imageview);
                viewHolder.textName = (TextView) convertView.findViewById(R.id.digital_voice_video_list_txtname);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.digital_voice_voide_list_txttime);
            }

            viewHolder.iLayoutParent = (RelativeLayout) convertView.findViewById(R.id.digital_voice_content_parent_layout);
            viewHolder.iLayoutTeacher = (RelativeLayout) convertView.findViewById(R.id.digital_voice_content_teacher_layout);
            viewHolder.textSubmitNumber = (TextView) convertView.findViewById(R.id.digital_voice_item_submitnum);
            viewHolder.textDub = (TextView) convertView.findViewById(R.id.digital_voice_txt_dub);
            viewHolder.textVoice = (TextView) convertView.findViewById(R.id.digital_voice_txt_identify);
            viewHolder.textStatus = (TextView) convertView.findViewById(R.id.digital_voice_video_list_txtstatus);
            viewHolder.imageviewIcon = (ImageView) convertView.findViewById(R.id.digital_voice_video_list_imageview_icon);
            viewHolder.mStarLinarLayout = (LinearLayout) convertView.findViewById(R.id.digital_voice_day_starlayout);
            viewHolder.imgview_star_01 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star01);
            viewHolder.imgview_star_02 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star02);
            viewHolder.imgview_star_03 = (ImageView) convertView.findViewById(R.id.digital_voice_day_grid_item_star03);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StudentVoiceModel obj = getItem(position);

        viewHolder.textName.setText(obj.item_name);

        // A query string is appended to content_url, and Glide loads the resulting image into the
        // video layout's imageview.
        if (mContentType.equals("V")) {
            // 取第一秒做缩略图
            Glide.with(mContext).load(obj.content_url + "?vframe/jpg/offset/1|imageView2/0/w/400").into(viewHolder.imageview);
        }

        if (obj.is_dub) {
            viewHolder.textDub.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textDub.setVisibility(View.GONE);
        }

        if (obj.is_voice) {
            viewHolder.textVoice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textVoice.setVisibility(View.GONE);
        }

        // Unread items are drawn bold and read ones normal, set on every bind so recycled rows
        // lose the previous style.
        if (obj.isread) {
            viewHolder.textName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            viewHolder.textName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        // The time view is made visible on each bind, then getContentUrlTime reports the text
        // through the callback. The holder is copied to a final local because the anonymous
        // callback can only capture final variables. When pStatus is true, notifyDataSetChanged
        // makes the list rebind its visible rows.
        viewHolder.textTime.setVisibility(View.VISIBLE);
        final ViewHolder finalViewHolder = viewHolder;
        obj.getContentUrlTime(mContext, new CompliateFinishCallBack<String>() {
            @Override
            public void compliateFinish(boolean pStatus, String pData) {
                finalViewHolder.textTime.setText(pData);
                if (pStatus)
                    notifyDataSetChanged();
            }
        });

        // Parent rows show the parent layout and hide the teacher one, and the else branch does
        // the reverse, so a recycled row never shows both.
        if (mUserLevel == User.LEVEL_PARENT) {
            viewHolder.iLayoutParent.setVisibility(View.VISIBLE);
            viewHolder.iLayoutTeacher.setVisibility(View.GONE);

            // && binds tighter than ||, so the icon shows when an item without dubbing has been
            // read, or when an item without voice already has a dub; e.g. is_dub false and isread
            // true shows it whatever the voice flags are.
            if (!obj.is_dub && obj.isread || !obj.is_voice && obj.ishavedub) {
                viewHolder.imageviewIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageviewIcon.setVisibility(View.GONE);
            }

            // Stars and status are hidden first so recycled rows start clean. They are shown again
            // only when the host context is not MainActivity.
            viewHolder.mStarLinarLayout.setVisibility(View.GONE);
            viewHolder.textStatus.setVisibility(View.GONE);
            if (!(mContext instanceof MainActivity)) {
                // Checks run in order: an unfinished dub wins over a missing voice submission, and
                // only a submitted voice gets a star rating.
                if (obj.is_dub && !obj.ishavedub) {
                    viewHolder.textStatus.setVisibility(View.VISIBLE);
                    viewHolder.textStatus.setText(mContext.getResources().getString(R.string.digital_voice_notdub_string));
                } else if (obj.is_voice && !obj.ishavevoice) {
                    viewHolder.textStatus.setVisibility(View.VISIBLE);
                    viewHolder.textStatus.setText(mContext.getResources().getString(R.string.digital_voice_notsubmit_string));
                } else if (obj.is_voice && obj.ishavevoice) {
                    viewHolder.textStatus.setVisibility(View.GONE);
                    viewHolder.mStarLinarLayout.setVisibility(View.VISIBLE);
                    // Same bands as the other adapters: 0 to firstScore gives img_star_01 to one
                    // star, up to secondScore to two, and above that to all three.
                    if (obj.voicescore >=0 && obj.voicescore <= firstScore){
                        viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                        viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_02);
                        viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
                    }else if (obj.voicescore > firstScore && obj.voicescore <= secondScore){
                        viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                        viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                        viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_02);
                    }else{
                        viewHolder.imgview_star_01.setImageResource(R.drawable.img_star_01);
                        viewHolder.imgview_star_02.setImageResource(R.drawable.img_star_01);
                        viewHolder.imgview_star_03.setImageResource(R.drawable.img_star_01);
                    }
                }
            }
        } else {
            viewHolder.iLayoutParent.setVisibility(View.GONE);
            viewHolder.iLayoutTeacher.setVisibility(View.VISIBLE);

            // Only dubbing items show a submit count. submit_number and student_number are passed
            // in that order to the format string from resources.
            if (!obj.is_dub) {
                viewHolder.textSubmitNumber.setVisibility(View.GONE);
            } else {
                viewHolder.textSubmitNumber.setVisibility(View.VISIBLE);
                viewHolder.textSubmitNumber.setText(String.format(mContext.getResources().getString(R.string.digital_voice_submit_number_string),obj.submit_number,obj.student_number));
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageview;
        TextView textName;
        TextView textTime;
        TextView textDub;
        TextView textVoice;
        TextView textSubmitNumber;
        TextView textStatus;
        ImageView imageviewIcon;
        RelativeLayout iLayoutParent;
        RelativeLayout iLayoutTeacher;
        LinearLayout mStarLinarLayout;
        ImageView imgview_star_01;
        ImageView imgview_star_02;
        ImageView imgview_star_03;
    }
}
