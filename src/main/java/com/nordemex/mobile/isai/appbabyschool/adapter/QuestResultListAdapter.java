/*
 * Builds an expandable list of a quest's vote results: each group is one option from the quest's
 * voteList, and its children are the nicknames of those who chose it. The constructor does all the
 * grouping once, so the adapter shows a fixed snapshot of the Quest it was given and offers no
 * setter. Group rows show a checked or unchecked icon, depending on whether the option got any
 * vote, plus a formatted count. Child rows show only the nickname.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QuestResultListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Group> mData;
    /**
     * Counts results that were placed in a group, one per result with a nonzero questItemId;
     * results with id 0 are left out.
     */
    private int mVotedCount;

    public QuestResultListAdapter(Context context, Quest quest) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        List<Quest.QuestItem> voteList = quest.voteList;
        List<Quest.QuestResult> questResult = quest.questResult;

        // The LinkedHashMap keeps groups in voteList order while still allowing lookup by
        // questItemId; a repeated id in voteList replaces the earlier group but keeps its first
        // position.
        LinkedHashMap<Integer, Group> groupMap = new LinkedHashMap<>();

        // init data
        for (Quest.QuestItem qi : voteList) {
            groupMap.put(qi.questItemId, new Group(qi.questItemName));
        }

        for (Quest.QuestResult qr : questResult) {
            // An id of 0 marks a result with no option and is skipped. Any other id is looked up
            // directly, so it has to match an id from voteList.
            if (qr.questItemId == 0) continue;
            groupMap.get(qr.questItemId).addChild(new Child(qr.nickname));
            mVotedCount++;
        }

        // Example: options 5 and 7 with results for 7, 0 and 7 give two groups, option 5 with no
        // children and option 7 with two, and a voted count of 2.
        mData = new ArrayList<>(groupMap.values());
    }

    public int getVotedCount() {
        return mVotedCount;
    }

    class Group {
        String name;
        List<Child> children;

        Group(String name) {
            this.name = name;
            this.children = new ArrayList<>();
        }
        void addChild(Child child) {
            this.children.add(child);
        }
    }

    class Child {
        String name;

        Child(String name) {
            this.name = name;
        }
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).children.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Child getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from positions only; for example, group 2, child 3 gives (2+1) * 3 = 9.
        // hasStableIds returns false, so the list does not rely on these ids across data changes.
        return (groupPosition+1) * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_quest_result_group, parent, false);
            vh = new GroupViewHolder();
            convertView.setTag(vh);
            vh.checkIv = (ImageView) convertView.findViewById(R.id.quest_result_group_item_check_iv);
            vh.nameTv = (TextView) convertView.findViewById(R.id.quest_result_group_item_name_tv);
            vh.countTv = (TextView) convertView.findViewById(R.id.quest_result_group_item_count_tv);
        }
        else {
            vh = (GroupViewHolder) convertView.getTag();
        }

        Group group = getGroup(groupPosition);
        int count = group.children.size();
        // An option with at least one voter gets the checked icon, and an option with zero voters
        // gets the unchecked one.
        if (count > 0) {
            vh.checkIv.setImageResource(R.drawable.btn_check_quest_c);
        }
        else {
            vh.checkIv.setImageResource(R.drawable.btn_check_quest_n);
        }
        vh.nameTv.setText(group.name);

        // people_format receives the voter count as its format argument.
        vh.countTv.setText(mContext.getString(R.string.people_format, count));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_quest_result_child, parent, false);
            vh = new ChildViewHolder();
            convertView.setTag(vh);
            vh.nameTv = (TextView) convertView.findViewById(R.id.quest_result_child_item_name_tv);
        }
        else {
            vh = (ChildViewHolder) convertView.getTag();
        }

        Child child = getChild(groupPosition, childPosition);
        vh.nameTv.setText(child.name);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are for display only; returning false keeps them from being selected.
        return false;
    }

    class GroupViewHolder {
        ImageView checkIv;
        TextView nameTv;
        TextView countTv;
    }

    class ChildViewHolder {
        TextView nameTv;
    }
}
