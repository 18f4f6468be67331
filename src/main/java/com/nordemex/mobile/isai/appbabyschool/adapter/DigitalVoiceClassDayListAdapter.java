/*
 * Binds class-and-grade rows for a list: each ClassGradeDayModel fills one card with its item
 * name, day count, curriculum type and grade name. The card background cycles through three
 * colours by row position, and each row's views are inflated once and then reused through a
 * ViewHolder kept in the row's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassGradeDayModel;

public class DigitalVoiceClassDayListAdapter extends DigitalBaseAdapter<ClassGradeDayModel> {

    public DigitalVoiceClassDayListAdapter(Context pContext) {
        super(pContext);
    }

    @Override
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // With no recycled row, the layout is inflated and its children are looked up once into
        // the holder; a recycled row reuses the holder already stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_voice_class_layout, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.digital_voice_cardview);
            viewHolder.txtClassName = (TextView) convertView.findViewById(R.id.digital_voice_class_txt);
            viewHolder.txtGradeday = (TextView) convertView.findViewById(R.id.digital_voice_day_txt);
            viewHolder.txtCurriType = (TextView) convertView.findViewById(R.id.digital_voice_culumntype_txt);
            viewHolder.txtGradeName = (TextView) convertView.findViewById(R.id.digital_voice_grade_txt);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ClassGradeDayModel obj = getItem(position);

        viewHolder.txtClassName.setText(obj.item_name);
        // The day count gets a fixed suffix, e.g. grade_day 30 becomes "30 DAYS".
        viewHolder.txtGradeday.setText(String.valueOf(obj.grade_day)+" DAYS");
        viewHolder.txtCurriType.setText(obj.curriculumn_type);
        viewHolder.txtGradeName.setText(" - "+obj.grade_name);

        // Colour depends on position, not data, so rows cycle one, two, three: position 4 gives 4
        // % 3 = 1 and the second colour. Setting it on every bind keeps a recycled card from
        // keeping an earlier row's colour.
        switch (position % 3){
            case 0:
                viewHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.voice_cardview_color_one));
                break;
            case 1:
                viewHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.voice_cardview_color_two));
                break;
            case 2:
                viewHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.voice_cardview_color_three));
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById only runs when a row is first inflated.
     */
    class ViewHolder{
        CardView cardView;
        TextView txtClassName;
        TextView txtGradeday;
        TextView txtCurriType;
        TextView txtGradeName;
    }
}
