/*
 * Lists books for borrowing. Each row shows name, author and stock count, plus a check box that
 * marks the book for borrowing. The checked state lives in each Book's isChecked field, not in the
 * views, so it survives row recycling. getBorrowBookNameList reads that state back. A tap on the
 * row passes its book to the listener.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Books that can be borrowed. The check box picks a book for borrowing, tapping the row shows
 * its details through the listener.
 */
public class BookListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Book> mData;
    private Context mContext;
    /**
     * May be null. Row taps then do nothing.
     */
    private OnListItemClickListener<Book> mListener;

    public BookListAdapter(Context c, OnListItemClickListener<Book> listener) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mListener = listener;
    }

    /**
     * Appends a page and redraws. The argument must not be null, because addAll throws on null.
     */
    public void addData(List<Book> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<Book> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * Names of the checked books, in list order.
     */
    public List<String> getBorrowBookNameList() {
        // Walks the adapter's list in order and keeps the book_nm of every checked book. Books
        // checked and later unchecked are left out, and with no checked book the list is empty.
        List<String> result = new ArrayList<>();
        for (Book book : mData) {
            if (book.isChecked) {
                result.add(book.book_nm);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Book getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_book, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.checkCb = (CheckBox) v.findViewById(R.id.book_check_cb);
            holder.nameTv = (TextView) v.findViewById(R.id.book_name_tv);
            holder.authorTv = (TextView) v.findViewById(R.id.book_author_tv);
            holder.stockTv = (TextView) v.findViewById(R.id.book_stock_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Book item = getItem(i);
        holder.nameTv.setText(item.book_nm);
        holder.authorTv.setText(item.author);
        holder.stockTv.setText(mContext.getString(R.string.book_stock_count_format, item.stock_count));

        // The old listener is removed first because it still refers to the book this recycled row
        // showed before. setChecked would otherwise fire it and overwrite that book's isChecked
        // with the new book's state.
        holder.checkCb.setOnCheckedChangeListener(null);
        holder.checkCb.setChecked(item.isChecked);
        // A book out of stock cannot be picked.
        holder.checkCb.setEnabled(item.stock_count > 0);
        // Attached after the state is restored, so only changes made by the user reach isChecked
        // of the book now bound.
        holder.checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isChecked = isChecked;
            }
        });

        // The click listener is replaced on each bind so a tap reports the book the row shows now.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

        return v;
    }

    class ViewHolder {
        CheckBox checkCb;
        TextView nameTv;
        TextView authorTv;
        TextView stockTv;
    }
}
