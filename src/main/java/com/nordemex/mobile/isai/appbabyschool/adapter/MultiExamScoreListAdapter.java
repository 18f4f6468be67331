/*
 * Lists exam score records with alternating row colours, each showing the exam name, course with
 * optional programme, and date. Rows whose status is 0 also show a status label and a delete
 * button, whose click passes that row's ExamScore to the Callback. setData replaces the list and
 * addData appends to it.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiExamScoreListAdapter extends BaseAdapter {

    /**
     * Per-instance formatter giving a four-digit year, month and day separated by slashes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private List<ExamScore> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; then delete buttons get no click listener.
     */
    private Callback mCallback;

    public interface Callback {
        void onDeleteBtnClick(ExamScore data);
    }

    public MultiExamScoreListAdapter(Context context, Callback callback){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mCallback = callback;
    }

    public void addData(List<ExamScore> data){
        // data must be non-null; after setData this appends to the caller's own list.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<ExamScore> data){
        if (data == null){
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ExamScore getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_multi_exam_score, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.examNameTv = (TextView) convertView.findViewById(R.id.exam_score_name_tv);
            holder.examStatusTv = (TextView) convertView.findViewById(R.id.exam_score_status_tv);
            holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_exam_score_btn);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.exam_score_class_name_tv);
            holder.examDateTv = (TextView) convertView.findViewById(R.id.exam_score_date_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Background is set on every bind because recycled rows keep their old colour: position 0
        // is white, position 1 the alternate colour.
        if (position % 2 == 0){
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        ExamScore item = getItem(position);
        // The tag carries the row's item so the click listener knows which record to pass on.
        holder.deleteBtn.setTag(item);

        holder.examNameTv.setText(item.examName);
        // setText resets the text before appending, so a recycled row never accumulates programme
        // names; course "A" with programme "B" shows "A-B".
        holder.classNameTv.setText(item.courseName);
        if (!TextUtils.isEmpty(item.programName)){
            holder.classNameTv.append("-");
            holder.classNameTv.append(item.programName);
        }
        // examDate must be non-null for the formatter.
        holder.examDateTv.setText(sdf.format(item.examDate));

        // Both branches set visibility so a recycled row from a status-0 item does not keep its
        // delete button.
        if (item.status == 0){
            holder.examStatusTv.setVisibility(View.VISIBLE);
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.examStatusTv.setVisibility(View.GONE);
            holder.deleteBtn.setVisibility(View.GONE);
        }

        if (mCallback != null) {
            // A new listener is set on each bind; it reads the item from the button's tag at click
            // time.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExamScore item = (ExamScore) v.getTag();
                    mCallback.onDeleteBtnClick(item);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView examNameTv;
        TextView classNameTv;
        TextView examStatusTv;
        TextView examDateTv;
        ImageButton deleteBtn;
    }
}
