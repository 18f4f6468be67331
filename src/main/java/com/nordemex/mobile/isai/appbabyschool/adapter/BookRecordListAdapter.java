/*
 * Lists book borrow records. Each row shows book name, student name and borrow date, plus one more
 * date line. The notReturn flag, fixed at construction, picks what that line shows: the due date
 * for the not-returned list, or the return date for the history. setData replaces the records and
 * addData appends a further page.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BookRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Borrowed books. The not-returned list shows the due date, the borrow history the return date.
 */
public class BookRecordListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BookRecord> mData;
    private Context mContext;
    /**
     * true shows the due date on each row, false the return date.
     */
    private boolean mNotReturn;

    public BookRecordListAdapter(Context c, boolean notReturn) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mNotReturn = notReturn;
    }

    public void addData(List<BookRecord> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty list. A non-null list is kept as given, so addData later appends into
     * it.
     */
    public void setData(List<BookRecord> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BookRecord getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_book_record, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.bookNameTv = (TextView) v.findViewById(R.id.book_record_book_name_tv);
            holder.studentNameTv = (TextView) v.findViewById(R.id.book_record_student_name_tv);
            holder.borrowDateTv = (TextView) v.findViewById(R.id.book_record_borrow_date_tv);
            holder.dateTv = (TextView) v.findViewById(R.id.book_record_date_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BookRecord item = getItem(i);
        holder.bookNameTv.setText(item.bookName);
        holder.studentNameTv.setText(item.studentName);
        // The borrow date is formatted by Tool.formatDate and placed into the borrow date format
        // string.
        holder.borrowDateTv.setText(mContext.getString(R.string.book_borrow_date_format, Tool.formatDate(item.borrowDate)));
        // Both branches write the same dateTv, so a recycled row never keeps a date from the other
        // kind of list.
        if (mNotReturn) {
            holder.dateTv.setText(mContext.getString(R.string.due_date_format, Tool.formatDate(item.dueDate)));
        } else {
            // A book of the history that is still out has no return date yet.
            holder.dateTv.setText(mContext.getString(R.string.book_return_date_format,
                    item.returnDate == null ? "" : Tool.formatDate(item.returnDate)));
        }

        return v;
    }

    class ViewHolder {
        TextView bookNameTv;
        TextView studentNameTv;
        TextView borrowDateTv;
        TextView dateTv;
    }
}
