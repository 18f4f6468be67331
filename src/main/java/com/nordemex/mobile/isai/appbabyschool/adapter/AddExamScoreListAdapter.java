/*
 * Backs a list where a score and a comment are typed for each named exam entry, and keeps the
 * typed values in the same ExamScoreDetail objects it displays. getView binds each row and sets
 * the row position as the tag of both edit fields. Focus listeners, attached once per inflated
 * row, read that tag when a field loses focus and write the text back into the matching list item.
 * A score of -1 means no score is entered. getData(true) later filters out entries that have
 * neither a score nor a comment.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddExamScoreListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Shows at most two decimals and drops trailing zeros: 90.0 shows as "90", 87.5 as "87.5" and
     * 88.456 as "88.46".
     */
    private DecimalFormat df = new DecimalFormat("###.##");
    private Context mContext;
    private List<ExamScoreDetail> mData;

    public AddExamScoreListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    public void addData(List<ExamScoreDetail> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself rather than a copy, so later addData calls append into the
     * caller's list; null becomes an empty list.
     */
    public void setData(List<ExamScoreDetail> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * With removeEmptyData true, builds a new list of entries that have a score of at least 0 or a
     * non-empty comment, so an entry with score -1 and no comment is left out. With false, returns
     * the internal list itself. Text still inside a focused field has not yet been copied into the
     * items.
     */
    public List<ExamScoreDetail> getData(boolean removeEmptyData) {
        if (removeEmptyData) {
            List<ExamScoreDetail> data = new ArrayList<>();
            for (ExamScoreDetail examScoreDetail : mData) {
                if (examScoreDetail.score >= 0 || !TextUtils.isEmpty(examScoreDetail.comment)) {
                    data.add(examScoreDetail);
                }
            }
            return data;
        } else {
            return mData;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ExamScoreDetail getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_add_exam_score_detail, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.nameTv = (TextView) v.findViewById(R.id.add_exam_score_item_name_tv);
            holder.scoreEt = (EditText) v.findViewById(R.id.add_exam_score_item_score_et);
            holder.commentEt = (EditText) v.findViewById(R.id.add_exam_score_item_comment_et);

            // The listener is made once per inflated row, so it must not capture i; it reads the
            // position from the tag, which each bind refreshes, so a recycled row writes to the
            // item it now shows.
            holder.scoreEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        int position = (Integer) v.getTag();
                        EditText et = (EditText) v;
                        // Text that Float.valueOf cannot parse, such as an empty field, stores -1,
                        // the same marker as "no score".
                        try {
                            mData.get(position).score = Float.valueOf(et.getText().toString());
                        } catch (Exception e) {
                            mData.get(position).score = -1;
                        }
                    }
                }
            });
            holder.commentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        int position = (Integer) v.getTag();
                        EditText et = (EditText) v;
                        mData.get(position).comment = et.getText().toString();
                    }
                }
            });
        } else {
            holder = (ViewHolder) v.getTag();
        }

        ExamScoreDetail ad = getItem(i);

        // Both fields are re-tagged on every bind, because the focus listeners depend on the tag
        // to find their item.
        holder.scoreEt.setTag(i);
        holder.commentEt.setTag(i);

        holder.nameTv.setText(ad.nickname);
        // The -1 marker shows as an empty field instead of "-1".
        if (ad.score == -1) {
            holder.scoreEt.setText("");
        } else {
            holder.scoreEt.setText(df.format(ad.score));
        }
        holder.commentEt.setText(ad.comment);

        return v;
    }

    class ViewHolder {
        TextView nameTv;
        EditText scoreEt;
        EditText commentEt;
    }
}
