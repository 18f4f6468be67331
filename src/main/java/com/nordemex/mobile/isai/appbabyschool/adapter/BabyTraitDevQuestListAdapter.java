/*
 * Lists the questions of one trait development category. Each row has a question, a radio group of
 * six frequency options and a skip button. Picking an option writes the matching answer into the
 * quest and marks it done. The skip button only reports position and quest to the Callback, so the
 * caller changes the quest and rebinds to show the new skip state. isAllDone reads the same isDone
 * flags that the option listener sets.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitQuest;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of one trait development category. Each row picks one of six frequencies; the skip
 * button is handed to the callback.
 */
public class BabyTraitDevQuestListAdapter extends BaseAdapter {

    /**
     * Option buttons in screen order, and the answer each one stands for.
     */
    private static final int[] OPTION_IDS = {R.id.baby_trait_quest_never_rb, R.id.baby_trait_quest_seldom_rb,
            R.id.baby_trait_quest_sometimes_rb, R.id.baby_trait_quest_usually_rb,
            R.id.baby_trait_quest_often_rb, R.id.baby_trait_quest_always_rb};
    /**
     * Parallel to OPTION_IDS: index k of both arrays belongs to the same option, so both must keep
     * the same length and order. The third button, the sometimes option, maps to
     * BABY_TRAIT_QUEST_OPTIONS_SOMETIMES.
     */
    private static final int[] OPTION_ANSWERS = {BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_NEVER,
            BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_SELDOM, BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_SOMETIMES,
            BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_USUALLY, BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_OFTEN,
            BabyTraitQuest.BABY_TRAIT_QUEST_OPTIONS_ALWAYS};

    private LayoutInflater mInflater;
    private List<BabyTraitQuest> mData;
    private Callback mCallback;

    /**
     * The callback may be null. Skip clicks are then ignored.
     */
    public BabyTraitDevQuestListAdapter(Context c, Callback callback) {
        super();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<BabyTraitQuest>();
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BabyTraitQuest getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_baby_trait_quest, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.questionTv = (TextView) v.findViewById(R.id.baby_dev_quest_tv);
            holder.answerRg = (RadioGroup) v.findViewById(R.id.baby_dev_quest_rg);
            holder.skipBtn = (Button) v.findViewById(R.id.baby_dev_quest_skip_btn);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final BabyTraitQuest quest = getItem(i);
        // The shown number is position plus one, so the first quest reads "1. " followed by its
        // question.
        holder.questionTv.setText((i + 1) + ". " + quest.question);

        // The listener is removed while the row is rebound, so restoring the answer of a recycled
        // row does not write into this quest.
        holder.answerRg.setOnCheckedChangeListener(null);
        // The group is cleared before restoring, so a recycled row does not keep the option of the
        // quest it showed before. If quest.answer matches none of OPTION_ANSWERS, the row shows no
        // option checked.
        holder.answerRg.clearCheck();
        for (int k = 0; k < OPTION_IDS.length; k++) {
            if (quest.answer == OPTION_ANSWERS[k]) {
                holder.answerRg.check(OPTION_IDS[k]);
            }
            // A skipped quest shows its options disabled, so no answer can be picked until the
            // skip is cancelled.
            holder.answerRg.findViewById(OPTION_IDS[k]).setEnabled(!quest.isSkip);
        }
        // The new listener captures this row's quest. A change from here on writes into the quest
        // now bound, not into one the view showed earlier.
        holder.answerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is mapped back through the parallel arrays. For example, checking
                // the fourth button stores OPTION_ANSWERS[3] and sets isDone. An id outside
                // OPTION_IDS, such as -1 after a clear, changes nothing.
                for (int k = 0; k < OPTION_IDS.length; k++) {
                    if (checkedId == OPTION_IDS[k]) {
                        quest.answer = OPTION_ANSWERS[k];
                        quest.isDone = true;
                    }
                }
            }
        });

        // The button toggles its label: it offers to cancel the skip when the quest is skipped,
        // and to skip otherwise.
        holder.skipBtn.setText(quest.isSkip ? R.string.baby_dev_quest_cancel_skip : R.string.baby_dev_quest_skip);
        holder.skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // The adapter does not change isSkip itself. The receiver updates the quest
                    // and triggers a redraw so this row's label and enabled state follow.
                    mCallback.onButtonClicked(i, quest);
                }
            }
        });

        return v;
    }

    /**
     * Replaces the questions and redraws, keeping the given list itself. Answers picked in the
     * rows are written into those same quest objects. Null becomes an empty list.
     */
    public void setData(List<BabyTraitQuest> listDatas) {
        if (listDatas == null) {
            mData = new ArrayList<BabyTraitQuest>();
        } else {
            mData = listDatas;
        }
        notifyDataSetChanged();
    }

    /**
     * True when every question is answered or skipped.
     */
    public boolean isAllDone() {
        // Returns false at the first quest not marked done. An empty list counts as all done.
        for (BabyTraitQuest quest : mData) {
            if (!quest.isDone) {
                return false;
            }
        }
        return true;
    }

    class ViewHolder {
        TextView questionTv;
        RadioGroup answerRg;
        Button skipBtn;
    }

    public interface Callback {
        void onButtonClicked(int position, BabyTraitQuest quest);
    }
}
