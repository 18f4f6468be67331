/*
 * Lists the categories of a trait development quiz. Each row's background tells whether all of the
 * category's questions are done, in pink or blue by the forParent flag. getView recomputes the
 * done state from the questions' isDone flags and writes it back into the category. getData
 * flattens all categories into one answer list for sending. setData must run before either method
 * sees data, since the adapter starts empty.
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
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitAnswer;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitQuest;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of trait development categories; each row shows whether every question in the
 * category is answered.
 */
public class BabyTraitDevCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BabyTraitCategory> mData;
    /**
     * Picks the pink drawables when true and the blue ones when false. It is fixed at
     * construction.
     */
    private boolean mForParent;
    private Context mContext;

    public BabyTraitDevCategoryAdapter(Context c, boolean forParent) {
        super();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<BabyTraitCategory>();
        mContext = c;
        mForParent = forParent;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BabyTraitCategory getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        BabyTraitCategory category = getItem(i);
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

        // Binding has a side effect: isAllQuestDone on the category is overwritten with the value
        // computed from its questions, so the flag stays current only for rows that have been
        // drawn. A category whose questList is empty counts as done.
        category.isAllQuestDone = isAllDone(category.questList);
        // Both branches set a background on each bind, because a recycled row may show the done
        // state of another category.
        if(mForParent) {
            holder.bg.setBackgroundResource(category.isAllQuestDone ? R.drawable.baby_dev_quiz_done_pink
                    : R.drawable.baby_dev_quiz_un_done_pink);
        }else {
            holder.bg.setBackgroundResource(category.isAllQuestDone ? R.drawable.baby_dev_quiz_done_blue
                    : R.drawable.baby_dev_quiz_un_done_blue);
        }

        holder.categoryName.setText(category.traitDevEvaCategoryName);

        return v;
    }

    /**
     * Replaces the categories and redraws. Null becomes an empty list, so getData then returns an
     * empty list.
     */
    public void setData(List<BabyTraitCategory> listDatas) {
        if (listDatas == null) {
            mData = new ArrayList<BabyTraitCategory>();
        } else {
            mData = listDatas;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first question whose isDone is false and true otherwise, including for
     * an empty list. For quests with isDone true, false, true, the loop stops at the second quest
     * and returns false. questList must not be null.
     */
    private boolean isAllDone(List<BabyTraitQuest> questList) {
        boolean result = true;
        for (BabyTraitQuest quest : questList) {
            if (!quest.isDone) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * One answer per question of every category, in category and question order.
     */
    public List<BabyTraitAnswer> getData() {
        // Each answer carries only the question number and the chosen answer. For two categories
        // with three and two questions, the result has five answers: the first category's three,
        // then the second's two.
        List<BabyTraitAnswer> result = new ArrayList<BabyTraitAnswer>();
        for (BabyTraitCategory category : mData) {
            for (BabyTraitQuest quest : category.questList) {
                BabyTraitAnswer ans = new BabyTraitAnswer();
                ans.traitDevQuestNo = quest.traitDevQuestNo;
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
