/*
 * Shows the results of one vote (a Quest passed in the intent) and lets the user filter them by
 * class through a right-hand sliding menu. onCreate fills the header fields from the intent's
 * Quest, then getQuestResult loads the full result from the API for the chosen class. The result
 * fills two lists: voters grouped by option, and the nicknames of those who did not vote. Picking
 * a class in PickMsgTargetListFragment calls back into onDone, which stores the target and fetches
 * again. All SlidingActivityBase methods forward to a SlidingActivityHelper, which must receive
 * the activity's lifecycle calls and both content views.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.QuestResultListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestResultActivity extends BaseActivity
        implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, View.OnClickListener
        , PickMsgTargetListFragment.Callback {

    public static final String EXTRA_QUEST = "EXTRA_QUEST";
    /**
     * Owns the sliding menu; each SlidingActivityBase method and lifecycle hook below forwards to
     * it.
     */
    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;

    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;

    private TextView mStatusTv;
    private TextView mVoteCountTv;
    private TextView mTitleTv;
    private TextView mDurationTv;
    private RadioGroup mTabRg;
    private ExpandableListView mVotedList;
    private ListView mNoVoteList;

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private Quest mQuest;
    /**
     * Class filter chosen in the menu; while null, requests send target id 0.
     */
    private MsgTarget mMsgTarget;
    /**
     * Voted count shown on the voted tab; it starts from the intent's Quest and is replaced by the
     * adapter's count once results arrive.
     */
    private int mVoteCount;
    private boolean mInVoting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quest_result);
        setBehindContentView(R.layout.sliding_main_menu);

        // On a fresh start the menu fragment is created here; after recreation the fragment
        // manager has already restored it, so it is looked up instead of added twice.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            // Static setter, so it applies to the fragment class as a whole rather than only to
            // this instance.
            PickMsgTargetListFragment.setEnableSelAllClass(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }

        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        // Swiping cannot open the menu; it opens only through showMenu, toggle or the header menu
        // button.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        initView();
        setHeaderTitle(getString(R.string.title_activity_quest_result));
        hiddenHeaderRightBtn();
        mQuest = (Quest) getIntent().getSerializableExtra(EXTRA_QUEST);
        // Without a Quest the screen keeps only its header, and no result request is made.
        if (mQuest == null) return;

        mVoteCount = mQuest.voteCount;
        // Voting is open while the end time is still in the future: an end time one hour from now
        // gives the "in voting" status, and an end time one minute ago gives "stop vote".
        mInVoting = mQuest.endTime.compareTo(new Date()) > 0;
        int status = mInVoting ? R.string.vote_status_in_voting : R.string.vote_status_stop_vote;
        // Only multiSel == 1 counts as multiple choice; any other value is shown as single choice.
        int type = mQuest.multiSel == 1 ? R.string.vote_type_multiple : R.string.vote_type_single;
        mStatusTv.setText(getString(R.string.vote_status_format, getString(status), getString(type)));
        mTitleTv.setText(getString(R.string.vote_subject_format, mQuest.questName));
        mVoteCountTv.setText(getString(R.string.vote_count_format, mVoteCount));
        // The range reads start~end, with each date in yyyy/MM/dd form.
        mDurationTv.setText(TextUtils.concat(sdf.format(mQuest.startTime), "~", sdf.format(mQuest.endTime)));

        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.quest_result_tab_voted_rb:
                        mVotedList.setVisibility(View.VISIBLE);
                        mNoVoteList.setVisibility(View.GONE);
                        mVoteCountTv.setText(getString(R.string.vote_count_format, mVoteCount));
                        break;
                    // The label switches to the no-vote count only after getQuestResult has set an
                    // adapter; before that it keeps its previous text.
                    case R.id.quest_result_tab_no_vote_rg:
                        mVotedList.setVisibility(View.GONE);
                        mNoVoteList.setVisibility(View.VISIBLE);

                        if (mNoVoteList.getAdapter() != null)
                            mVoteCountTv.setText(getString(R.string.no_vote_count_format, mNoVoteList.getAdapter().getCount()));
                        break;
                }
            }
        });

        if (mMsgTarget == null) mClassNameTv.setText(R.string.label_choose_bill);
        getQuestResult();
    }

    public void initView() {
        super.initView();
        mPickClassLl = (LinearLayout) findViewById(R.id.pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.class_name_tv);
        mStatusTv = (TextView) findViewById(R.id.quest_result_status_tv);
        mVoteCountTv = (TextView) findViewById(R.id.quest_result_vote_count_tv);
        mTitleTv = (TextView) findViewById(R.id.quest_result_vote_title_iv);
        mDurationTv = (TextView) findViewById(R.id.quest_result_duration_tv);
        mTabRg = (RadioGroup) findViewById(R.id.quest_result_tab_rg);
        mVotedList = (ExpandableListView) findViewById(R.id.quest_result_voted_list);
        mNoVoteList = (ListView) findViewById(R.id.quest_result_no_voted_list);

        mPickClassLl.setOnClickListener(this);
    }

    private void getQuestResult() {
        showProgressDialog(R.string.loading);
        // Target id 0 is sent when no class is picked, and onDone also sends 0 when the "all"
        // entry (targetId 0) is picked.
        ApiHelper.getApiService()
                .getQuestResult(
                        getUser_2().userId,
                        getUser_2().schoolId,
                        mQuest.questId,
                        getUser_2().apiToken.token,
                        mMsgTarget == null ? 0 : mMsgTarget.targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Quest>(getApplicationContext(), true) {
                    @Override
                    public void onNext(Quest quest) {
                        mQuest = quest;
                        // The response replaces mQuest, so later calls such as showMenu read the
                        // id from the fetched object.
                        QuestResultListAdapter adapter = new QuestResultListAdapter(QuestResultActivity.this, mQuest);
                        mVotedList.setAdapter(adapter);
                        // Each group is expanded so every voter under every option shows without
                        // further taps.
                        int count = mVotedList.getCount();
                        for (int i = 0; i < count; i++)
                            mVotedList.expandGroup(i);
                        // The stored vote count is recomputed from the adapter, and mVoteCount and
                        // the voted tab label follow it.
                        mQuest.voteCount = adapter.getVotedCount();
                        mVoteCount = mQuest.voteCount;
                        // The label is refreshed only when the no-vote tab is not checked, because
                        // that tab shows the no-vote count in the same view.
                        if (mTabRg.getCheckedRadioButtonId() != R.id.quest_result_tab_no_vote_rg)
                            mVoteCountTv.setText(getString(R.string.vote_count_format, mVoteCount));

                        List<String> nicknames = new ArrayList<>();
                        for (Quest.QuestResult result : mQuest.questResult) {
                            // A result with questItemId 0 is put in the no-vote list; all others
                            // are left to the voted adapter.
                            if (result.questItemId == 0) nicknames.add(result.nickname);
                        }
                        mNoVoteList.setAdapter(new ArrayAdapter<String>(QuestResultActivity.this,
                                R.layout.list_item_quest_result_child, R.id.quest_result_child_item_name_tv, nicknames));
                    }
                });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper builds the sliding menu around the views registered in onCreate, so it has to
        // run after those setContentView calls.
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Views in the menu layout are not in the activity's own hierarchy, so a failed lookup falls
     * back to the helper; this is how views in the menu layout can be found.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * Both shorter overloads pass through here, so every content view is registered with the
     * helper as the part above the menu.
     */
    @Override
    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // The menu view goes only to the helper; the activity's own content is not touched.
        mHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    /**
     * Before opening, the fragment is switched to class targets for this quest and given the
     * current selection: an empty list when nothing is picked, or the one picked id.
     */
    @Override
    public void showMenu() {
        ArrayList<Long> targetIds = new ArrayList<>();
        if (mMsgTarget != null)
            targetIds.add(mMsgTarget.targetId);
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_QUEST_CLASS, targetIds, mQuest.questId);
        mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        mHelper.setSlidingActionBarEnabled(enabled);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first; the activity handles it only when the helper returns
        // false.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    /**
     * Only the first picked target is used. An empty or null list keeps the previous target, and
     * if that is non-null the results are still fetched again.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> msgTargets) {
        mHelper.showContent();
        if (msgTargets != null && msgTargets.size() > 0)
            mMsgTarget = msgTargets.get(0);
        if (mMsgTarget != null) {
            // Target id 0 shows the "choose" label instead of a class name.
            mClassNameTv.setText(mMsgTarget.targetId == 0
                    ? getString(R.string.label_choose_bill) : mMsgTarget.targetName);
            getQuestResult();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_class_ll:
                showMenu();
                break;
        }
    }
}
