/*
 * Shows intelligence-test categories, each drawn as done or not done, and gathers their answers
 * for submission. On every bind, getView recomputes the category's isAllQuestDone from its
 * questions and stores the result on the category. That flag and the forParent choice from the
 * constructor pick one of four backgrounds: pink or blue, done or not done. getData flattens every
 * question of every category into a list of answer objects.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentAnswer;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentQuest;

import java.util.ArrayList;
import java.util.List;

public class BabyIntelligentDevCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BabyIntelligentCategory> mData;
    private boolean mForParent;
    private Context mContext;

    /**
     * forParent is fixed here and picks the pink backgrounds when true and the blue ones when
     * false.
     */
    public BabyIntelligentDevCategoryAdapter(Context c, boolean forParent) {
        super();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<BabyIntelligentCategory>();
        mContext = c;
        mForParent = forParent;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BabyIntelligentCategory getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        BabyIntelligentCategory category = getItem(i);
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_baby_dev_category,
                    viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.bg = (ImageView) v.findViewById(R.id.baby_trait_dev_category_bg);
            holder.categoryName = (TextView) v
                    .findViewById(R.id.baby_trait_dev_category_name_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Recomputed on every bind, so marking questions done and refreshing the list updates the
        // background without any other bookkeeping.
        category.isAllQuestDone = isAllDone(category.questList);
        if(mForParent) {
            holder.bg.setBackgroundResource(category.isAllQuestDone ? R.drawable.baby_dev_quiz_done_pink
                    : R.drawable.baby_dev_quiz_un_done_pink);
        }else {
            holder.bg.setBackgroundResource(category.isAllQuestDone ? R.drawable.baby_dev_quiz_done_blue
                    : R.drawable.baby_dev_quiz_un_done_blue);
        }

        holder.categoryName.setText(category.intelligentCategoryName);

        return v;
    }

    /**
     * Stores the given list by reference, or an empty list for null, then redraws.
     */
    public void setData(List<BabyIntelligentCategory> listDatas) {
        if (listDatas == null) {
            mData = new ArrayList<BabyIntelligentCategory>();
        } else {
            mData = listDatas;
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first question that is not done. A list with no questions counts as done,
     * because result starts true and the loop never runs. The list must not be null.
     */
    public boolean isAllDone(List<BabyIntelligentQuest> questList) {
        boolean result = true;
        for (BabyIntelligentQuest quest : questList) {
            if (!quest.isDone) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Follows category order, then question order, so categories holding 3 and 2 questions give 5
     * answers, with the first category's 3 first. Every question is included whether or not it is
     * done.
     */
    public List<BabyIntelligentAnswer> getData() {
        List<BabyIntelligentAnswer> result = new ArrayList<BabyIntelligentAnswer>();
        for (BabyIntelligentCategory category : mData) {
            for (BabyIntelligentQuest quest : category.questList) {
                BabyIntelligentAnswer ans = new BabyIntelligentAnswer();
                ans.intelligentQuestNo = quest.intelligentQuestNo;
                ans.answer = quest.answer;
                result.add(ans);
            }
        }
        return result;
    }

    class ViewHolder {
        ImageView bg;
        TextView categoryName;
    }

}
