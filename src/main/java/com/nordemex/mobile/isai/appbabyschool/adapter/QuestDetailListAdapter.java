/*
 * Shows a questionnaire's items as rows that are either a vote choice, with a check icon, name and
 * optional picture, or a free-text remark field. The remark text is held once in the adapter, not
 * per item: every remark row writes it through a TextWatcher and reads it back on bind, and
 * getRemk returns the latest value. getData hands back the same item list the constructor
 * received, whose checked flags were set from questResultId.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.util.ArrayList;
import java.util.List;

public class QuestDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Quest.QuestItem> mData = new ArrayList<Quest.QuestItem>();
    /**
     * Shared by all remark rows; starts as the constructor's remk and then follows whatever the
     * user types.
     */
    private String mRemk;
    private boolean mIsDisable;

    public List<Quest.QuestItem> getData() {
        return mData;
    }

    public String getRemk() {
        return mRemk;
    }

    /**
     * Keeps the caller's list and writes checked on its items: an item counts as chosen when
     * questResultId is greater than zero, so an id of 0 or below starts unchecked.
     */
    public QuestDetailListAdapter(Context context, List<Quest.QuestItem> data,
                                  String remk, boolean isDisable) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        mData = data;
        mRemk = remk;
        mIsDisable = isDisable;
        for (Quest.QuestItem item : mData) {
            item.checked = (item.questResultId > 0);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Quest.QuestItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_quest_detail, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.voteLl = (LinearLayout) convertView.findViewById(R.id.quest_detail_item_vote_ll);
            viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.quest_detail_item_check_iv);
            viewHolder.picIv = (ImageView) convertView.findViewById(R.id.quest_detail_item_pic_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.quest_detail_item_name_tv);
            viewHolder.remkLl = (LinearLayout) convertView.findViewById(R.id.quest_detail_item_remk_ll);
            viewHolder.remkEt = (EditText) convertView.findViewById(R.id.quest_detail_item_remk_et);
            // Applied once per inflated row; the per-bind editable setting for remark items comes
            // from Tool.setEditTextEnable below.
            viewHolder.remkEt.setEnabled(!mIsDisable);
            // Added only at inflation so a recycled row does not collect extra watchers; the
            // setText call during bind also passes through it, writing the same value back into
            // mRemk.
            viewHolder.remkEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mRemk = s.toString();
                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Quest.QuestItem questItem = getItem(position);
        if (questItem.isRemarkTextField) {
            viewHolder.voteLl.setVisibility(View.GONE);
            viewHolder.remkLl.setVisibility(View.VISIBLE);
            // Every remark row shows the same shared text.
            viewHolder.remkEt.setText(mRemk);
            Tool.setEditTextEnable(viewHolder.remkEt, questItem.isRemarkEditable);
        } else {
            viewHolder.voteLl.setVisibility(View.VISIBLE);
            viewHolder.remkLl.setVisibility(View.GONE);
            // checked is only read here; within this class it is set only in the constructor.
            if (questItem.checked) {
                viewHolder.checkIv.setImageResource(R.drawable.btn_check_common_c);
            } else {
                viewHolder.checkIv.setImageResource(R.drawable.btn_check_common_n);
            }

            viewHolder.nameTv.setText(questItem.questItemName);

            // Rows with no picture path hide the image; otherwise Glide loads the server URL,
            // requested at 300 by 300 pixels.
            if (TextUtils.isEmpty(questItem.picFilePathName)) {
                viewHolder.picIv.setVisibility(View.GONE);
            } else {
                viewHolder.picIv.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(ApiHelper.getImgUrl(questItem.picFilePathName))
                        .override(300, 300)
                        .into(viewHolder.picIv);
                // Re-set on every bind so the preview uses this row's item; the dialog gets a
                // PickPicListAdapter.Item holding the server path, with the item name as its
                // title.
                viewHolder.picIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreviewImageDialog dialog = new PreviewImageDialog(mContext, null);
                        PickPicListAdapter.Item pic = new PickPicListAdapter.Item();
                        pic.serverPic = questItem.picFilePathName;
                        dialog.setImageFile(pic);
                        dialog.setTitle(questItem.questItemName);
                        dialog.show();
                    }
                });
            }
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout voteLl;
        ImageView checkIv;
        ImageView picIv;
        TextView nameTv;
        LinearLayout remkLl;
        EditText remkEt;
    }

}
