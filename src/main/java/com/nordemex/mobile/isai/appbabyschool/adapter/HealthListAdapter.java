/*
 * Shows children's health check records using one of two row layouts, picked once at construction
 * by forBaby. The showDate flag hides or shows the date, and setStyle switches to a parent style
 * that changes how empty fields are hidden and, in the baby layout, colors the row pink. Rows are
 * held in one list that addData appends to and setData replaces, and both refresh the list. For
 * each row getView binds the student name, date and measurements, then decides field visibility
 * from which measurement strings are empty, loads an optional teeth picture, and picks a head icon
 * from the edited flag. setStyle does not refresh by itself, so it should be called before rows
 * are drawn.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 小朋友健康檢查列表顯示配接器。
 *
 */
public class HealthListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private boolean mShowDate;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private List<SchoolRecordHealth> mData;
    private boolean mIsParent;
    /**
     * Fixed at construction, so every row uses the same layout and a recycled view always matches
     * what getView expects.
     */
    private boolean mForBaby;

    public HealthListAdapter(Context context, boolean showDate, boolean forBaby) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        this.mShowDate = showDate;
        this.mForBaby = forBaby;
    }

    public void addData(List<SchoolRecordHealth> newData) {
        // newData must be non-null because List.addAll throws on null.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 設定或清空資料來源。
     *
     * @param newData List<SchoolRecordHealth> 物件。
     */
    public void setData(List<SchoolRecordHealth> newData) {
        if (newData == null) {
            mData = new ArrayList<>();
        } else {
            mData = newData;
        }
        notifyDataSetChanged();
    }

    /**
     * 取得目前資料來源。
     *
     * @return List<SchoolRecordHealth> 物件。
     */
    public List<SchoolRecordHealth> getData() {
        // Returns the live list, not a copy; outside changes to it only show after the list is
        // refreshed.
        return mData;
    }

    /**
     * 設定為家長版樣式。
     *
     */
    public void setStyle(boolean isParent) {
        // Does not call notifyDataSetChanged, so rows already on screen keep their old style until
        // they are rebound.
        this.mIsParent = isParent;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolRecordHealth getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mForBaby ? R.layout.list_item_health_baby : R.layout.list_item_health, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.headImg = convertView.findViewById(R.id.health_item_head_img);
            holder.nameTxt = convertView.findViewById(R.id.health_item_name_txt);
            holder.dateTxt = convertView.findViewById(R.id.health_item_date_txt);
            holder.heightTxt = convertView.findViewById(R.id.health_item_height_txt);
            holder.weightTxt = convertView.findViewById(R.id.health_item_weight_txt);
            holder.tempTxt = convertView.findViewById(R.id.health_item_temp_txt);
            // These views exist only in the non-baby layout; in the baby layout these holder
            // fields stay null, and every later use of them is guarded by !mForBaby.
            if (!mForBaby) {
                holder.tempLayout = convertView.findViewById(R.id.health_item_temp_layout);
                holder.temp1Layout = convertView.findViewById(R.id.health_item_temp1_layout);
                holder.temp2Layout = convertView.findViewById(R.id.health_item_temp2_layout);
                holder.temp3Layout = convertView.findViewById(R.id.health_item_temp3_layout);
                holder.heightLayout = convertView.findViewById(R.id.health_item_height_layout);
                holder.weightLayout = convertView.findViewById(R.id.health_item_weight_layout);
                holder.headLayout = convertView.findViewById(R.id.health_item_head_layout);
                holder.eyeLayout = convertView.findViewById(R.id.health_item_eye_layout);
                holder.leftEyeLayout = convertView.findViewById(R.id.health_item_left_eye_layout);
                holder.rightEyeLayout = convertView.findViewById(R.id.health_item_right_eye_layout);
                holder.temp2Txt = convertView.findViewById(R.id.health_item_temp_02_txt);
                holder.temp3Txt = convertView.findViewById(R.id.health_item_temp_03_txt);
            }
            holder.headTxt = convertView.findViewById(R.id.health_item_head_txt);
            holder.rightEyeTxt = convertView.findViewById(R.id.health_item_right_eye_txt);
            holder.leftEyeTxt = convertView.findViewById(R.id.health_item_left_eye_txt);
            holder.teethLayout = convertView.findViewById(R.id.health_item_teeth_layout);
            holder.teethImg = convertView.findViewById(R.id.health_item_teeth_img);
            holder.commonLayout = convertView.findViewById(R.id.health_item_common_layout);
            holder.border = convertView.findViewById(R.id.baby_health_border_color);
            holder.divider = convertView.findViewById(R.id.divider_line);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SchoolRecordHealth item = getItem(position);
        // Measurements come from the nested Health object returned by getData on the record, while
        // name and date come from the record itself.
        final SchoolRecordHealth.Health detail = item.getData();
        holder.nameTxt.setText(item.studentName);
        // The date is always formatted, even when mShowDate hides it.
        holder.dateTxt.setText(sdf.format(item.issueTime));
        holder.heightTxt.setText(detail.height);
        holder.weightTxt.setText(detail.weight);
        holder.tempTxt.setText(detail.temp);
        if (!mForBaby) {
            holder.temp2Txt.setText(detail.temp2);
            holder.temp3Txt.setText(detail.temp3);
        }
        holder.headTxt.setText(detail.head);
        holder.rightEyeTxt.setText(detail.rightEye);
        holder.leftEyeTxt.setText(detail.leftEye);
        holder.dateTxt.setVisibility(mShowDate ? View.VISIBLE : View.GONE);
        if (mForBaby) {
            // The common section shows if any of height, weight, temp or head has text; for
            // example, with only weight "12" it is visible, and with all four empty it is gone.
            // The eye row is the parent of rightEyeTxt and hides only when both eyes are empty.
            boolean isVisibility = !(TextUtils.isEmpty(detail.height) && TextUtils.isEmpty(detail.weight)
                    && TextUtils.isEmpty(detail.temp) && TextUtils.isEmpty(detail.head));
            holder.commonLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(detail.rightEye) && TextUtils.isEmpty(detail.leftEye)) {
                ((View) holder.rightEyeTxt.getParent()).setVisibility(View.GONE);
            } else {
                ((View) holder.rightEyeTxt.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            // Temperature has its own section here, hidden only when all three readings are empty,
            // so the common section checks only height, weight and head.
            holder.tempLayout.setVisibility(TextUtils.isEmpty(detail.temp)
                    && TextUtils.isEmpty(detail.temp2) && TextUtils.isEmpty(detail.temp3)
                    ? View.GONE : View.VISIBLE);
            holder.commonLayout.setVisibility(TextUtils.isEmpty(detail.height)
                    && TextUtils.isEmpty(detail.weight) && TextUtils.isEmpty(detail.head)
                    ? View.GONE : View.VISIBLE);
            holder.eyeLayout.setVisibility(TextUtils.isEmpty(detail.leftEye)
                    && TextUtils.isEmpty(detail.rightEye) ? View.GONE : View.VISIBLE);
            // In parent style, each empty measurement cell is set INVISIBLE rather than GONE, so
            // it keeps its space and the other cells stay aligned, while empty eye cells collapse.
            // Without parent style these cells are never touched and keep the visibility set in
            // the layout.
            if (mIsParent) {
                holder.temp1Layout.setVisibility(TextUtils.isEmpty(detail.temp) ? View.INVISIBLE : View.VISIBLE);
                holder.temp2Layout.setVisibility(TextUtils.isEmpty(detail.temp2) ? View.INVISIBLE : View.VISIBLE);
                holder.temp3Layout.setVisibility(TextUtils.isEmpty(detail.temp3) ? View.INVISIBLE : View.VISIBLE);

                holder.heightLayout.setVisibility(TextUtils.isEmpty(detail.height) ? View.INVISIBLE : View.VISIBLE);
                holder.weightLayout.setVisibility(TextUtils.isEmpty(detail.weight) ? View.INVISIBLE : View.VISIBLE);
                holder.headLayout.setVisibility(TextUtils.isEmpty(detail.head) ? View.INVISIBLE : View.VISIBLE);

                holder.leftEyeLayout.setVisibility(TextUtils.isEmpty(detail.leftEye) ? View.GONE : View.VISIBLE);
                holder.rightEyeLayout.setVisibility(TextUtils.isEmpty(detail.rightEye) ? View.GONE : View.VISIBLE);
            }
        }

        // The teeth section is hidden and its tag cleared when there is no picture; otherwise the
        // tag holds the picture path on the view.
        if (TextUtils.isEmpty(detail.teethPic)) {
            holder.teethLayout.setVisibility(View.GONE);
            holder.teethLayout.setTag(null);
        } else {
            ((View) holder.teethImg.getParent()).setVisibility(View.VISIBLE);
            // Loads through the adapter's context at 500 by 500 into the reused ImageView.
            Glide.with(mContext)
                    .load(ApiHelper.getImgUrl(detail.teethPic))
                    .override(500, 500)
                    .into(holder.teethImg);
            holder.teethLayout.setVisibility(View.VISIBLE);
            holder.teethLayout.setTag(detail.teethPic);
        }

        // Edited records get the highlighted head icon and others the normal one; both branches
        // set it because rows are recycled.
        if (item.isEdited()) {
            holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_health_head_highlight));
        } else {
            holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_health_head_normal));
        }
        // The pink border and divider are applied only when parent style and the baby layout are
        // both active.
        if (mIsParent && mForBaby) {
            holder.border.setBackgroundResource(R.drawable.bg_item_health_baby_pink);
            holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.baby_pink_color));
        }
        return convertView;
    }

    /**
     * Static because it needs no reference to the adapter; it holds the views of one row, and the
     * fields for the non-baby layout are null in a baby row.
     */
    static class ViewHolder {
        ImageView headImg;
        TextView nameTxt;
        TextView dateTxt;
        TextView heightTxt;
        TextView weightTxt;
        TextView tempTxt;
        TextView headTxt;
        TextView rightEyeTxt;
        TextView leftEyeTxt;
        ViewGroup teethLayout;
        ImageView teethImg;
        View commonLayout;
        LinearLayout border;
        TextView temp2Txt;
        TextView temp3Txt;
        View tempLayout;
        View temp1Layout;
        View temp2Layout;
        View temp3Layout;
        View heightLayout;
        View weightLayout;
        View eyeLayout;
        View headLayout;
        View leftEyeLayout;
        View rightEyeLayout;
        View divider;
    }
}
