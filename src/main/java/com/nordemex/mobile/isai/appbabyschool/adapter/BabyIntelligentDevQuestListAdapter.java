/*
 * Binds a list of BabyIntelligentQuest objects to rows, each with a numbered question, a yes/no
 * radio group and a skip button. Answers are written straight into the quest objects held in mData
 * and mark them done, and isAllDone reads those flags back. The skip button only reports its
 * position and quest to the Callback. The row reads isSkip again when it is next bound.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentQuest;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of one intelligence development category. Each row answers yes or no; the skip
 * button is handed to the callback.
 */
public class BabyIntelligentDevQuestListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The list handed to setData, held as is, so answers land in the caller's objects.
     */
    private List<BabyIntelligentQuest> mData;
    /**
     * May be null, in which case the skip button does nothing.
     */
    private Callback mCallback;

    public BabyIntelligentDevQuestListAdapter(Context c, Callback callback) {
        super();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<BabyIntelligentQuest>();
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BabyIntelligentQuest getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is its position.
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated once, then recycled with their ViewHolder kept in the tag.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_baby_intelligent_quest, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.questionTv = (TextView) v.findViewById(R.id.baby_dev_quest_tv);
            holder.answerRg = (RadioGroup) v.findViewById(R.id.baby_dev_quest_rg);
            holder.yesRb = (RadioButton) v.findViewById(R.id.baby_dev_quest_yes_rb);
            holder.noRb = (RadioButton) v.findViewById(R.id.baby_dev_quest_no_rb);
            holder.skipBtn = (Button) v.findViewById(R.id.baby_dev_quest_skip_btn);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final BabyIntelligentQuest quest = getItem(i);
        // Numbers are 1-based, so the row at position 0 reads "1. " before its question.
        holder.questionTv.setText((i + 1) + ". " + quest.question);

        // The listener is removed while the row is rebound, so restoring the answer of a recycled
        // row does not write into this quest.
        holder.answerRg.setOnCheckedChangeListener(null);
        if (quest.answer == BabyIntelligentQuest.BABY_INTELLIGENT_QUEST_OPTIONS_YES) {
            holder.answerRg.check(R.id.baby_dev_quest_yes_rb);
        } else if (quest.answer == BabyIntelligentQuest.BABY_INTELLIGENT_QUEST_OPTIONS_NO) {
            holder.answerRg.check(R.id.baby_dev_quest_no_rb);
        } else {
            // With neither yes nor no stored, both buttons are unchecked.
            holder.answerRg.clearCheck();
        }
        // A skipped question keeps whatever answer it had, but its buttons cannot change it. The
        // skip button stays enabled.
        holder.yesRb.setEnabled(!quest.isSkip);
        holder.noRb.setEnabled(!quest.isSkip);
        holder.answerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the yes button is stored as no.
                quest.answer = checkedId == R.id.baby_dev_quest_yes_rb
                        ? BabyIntelligentQuest.BABY_INTELLIGENT_QUEST_OPTIONS_YES
                        : BabyIntelligentQuest.BABY_INTELLIGENT_QUEST_OPTIONS_NO;
                quest.isDone = true;
            }
        });

        // The label switches between skip and cancel skip according to isSkip.
        holder.skipBtn.setText(quest.isSkip ? R.string.baby_dev_quest_cancel_skip : R.string.baby_dev_quest_skip);
        holder.skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // Reports the position bound when the row was last drawn, together with its
                    // quest.
                    mCallback.onButtonClicked(i, quest);
                }
            }
        });

        return v;
    }

    public void setData(List<BabyIntelligentQuest> listDatas) {
        // Null becomes a fresh empty list, so getCount and isAllDone never see null.
        if (listDatas == null) {
            mData = new ArrayList<BabyIntelligentQuest>();
        } else {
            mData = listDatas;
        }
        notifyDataSetChanged();
    }

    /**
     * True when every question is answered or skipped.
     */
    public boolean isAllDone() {
        // An empty list counts as all done.
        for (BabyIntelligentQuest quest : mData) {
            if (!quest.isDone) {
                return false;
            }
        }
        return true;
    }

    class ViewHolder {
        TextView questionTv;
        RadioGroup answerRg;
        RadioButton yesRb;
        RadioButton noRb;
        Button skipBtn;
    }

    public interface Callback {
        void onButtonClicked(int position, BabyIntelligentQuest quest);
    }
}
