/*
 * Shows one vote with its status, type, count, picture, subject, description and date range, above
 * a list of options plus a trailing remark row. onCreate sends the intent to onNewIntent. There, a
 * passed-in Quest can fill the header at once through init, and refreshData then fetches the
 * server copy. The server copy re-runs init, builds the adapter, works out the expired and
 * already-voted flags, and decides whether options can be toggled. onClick opens the results
 * screen from the vote count, or submits the checked option IDs and the remark after the user
 * confirms. Submission needs the adapter that refreshData creates.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.QuestDetailListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest.QuestItem;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 投票 - 詳情
 *
 */
public class QuestDetailActivity extends BaseActivity
    implements View.OnClickListener{
    //bundle key
    public static final String EXTRA_QUEST = "EXTRA_QUEST";
    public static final String EXTRA_NAME_QUEST_ID = "EXTRA_NAME_QUEST_ID";
    public static final String EXTRA_VOTE_SETTING  = "EXTRA_VOTE_SETTING";

    //ui
    /**
     * 送出按鈕
     */
    private Button mHeaderRightBtn;
    /**
     * 投票選項列表
     */
    private ListView mList;

    /**
     * 投票數
     */
    private TextView mVoteCountTv;
    /**
     * 投票狀態
     */
    private TextView mStatusTv;
    /**
     * 圖片
     */
    private ImageView mPicIv;
    /**
     * 主旨
     */
    private TextView mTitleTv;
    /**
     * 說明
     */
    private TextView mDescriptionTv;
    /**
     * 投票起迄時間
     */
    private TextView mDurationTv;
    /**
     * 選項無效化
     */
    private View mDisabledView;



    //data
    /**
     * 投票內容（含選項）
     */
    private Quest mQuest;
    /**
     * 投票ID
     */
    private int mQuestId;
    /**
     * 投票選項列表Adapter
     */
    private QuestDetailListAdapter mQuestDetailListAdapter;
    /**
     * 投票設定
     */
    private int mVoteSetting;

    /**
     * 投票進行中？
     */
    private boolean mInVoting;
    /**
     * 投票過期了？
     */
    private boolean mVoteExpired;
    /**
     * 已完成投票？
     */
    private boolean mVoteDone;

    /**
     * This single formatter renders both ends of the vote's date range as year/month/day in the
     * device locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_detail);
        initView();

        setHeaderTitle(getString(R.string.title_activity_quest_detail));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.vote);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        // The vote button stays invisible until refreshData has checked expiry, change permission
        // and the disabled flag.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        onNewIntent(getIntent());
    }



    @Override
    public void initView() {
        super.initView();
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);

        // The header is inflated without a parent and attached as a list header before any adapter
        // is set. Because of this, list position 0 is the header and option rows start at position
        // 1.
        View header = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inc_quest_detail_header,null,false);
        mStatusTv = (TextView) header.findViewById(R.id.quest_detail_status_tv);
        mVoteCountTv = (TextView) header.findViewById(R.id.quest_detail_vote_count_tv);
        mPicIv = (ImageView) header.findViewById(R.id.quest_detail_vote_pic_iv);
        mTitleTv = (TextView) header.findViewById(R.id.quest_detail_vote_title_iv);
        mDescriptionTv = (TextView) header.findViewById(R.id.quest_detail_vote_description_iv);
        mDurationTv = (TextView) header.findViewById(R.id.quest_detail_duration_tv);

        mList = (ListView) findViewById(R.id.quest_detail_list);
        mList.addHeaderView(header);

        mDisabledView = findViewById(R.id.quest_detail_disabled_view);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mQuest = (Quest) intent.getSerializableExtra(EXTRA_QUEST);
        // The ID extra is read as a long and narrowed to int. It is only used when no Quest object
        // was passed.
        mQuestId = (int) intent.getLongExtra(EXTRA_NAME_QUEST_ID,0L);
        mVoteSetting = intent.getIntExtra(EXTRA_VOTE_SETTING,0);

        // A serialized Quest lets the header render before the network returns, and its questId
        // overrides the ID extra.
        if(mQuest != null){
            mQuestId = mQuest.questId;
            init();
        }

        // An ID of 0 means there is nothing to fetch, so the screen shows only what init drew, if
        // anything.
        if(mQuestId == 0){
            return;
        }

        refreshData();
    }

    private void refreshData(){
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getQuestDetail(getUser_2().userId,
                getUser_2().schoolId,
                mQuestId,
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Quest>(getApplicationContext(),true){
                    @Override
                    public void onNext(Quest quest) {
                        mQuest = quest;
                        init();

                        // Date.compareTo returns -1 only when the end time is strictly before now.
                        // At the exact end instant, the vote is neither expired here nor in voting
                        // in init.
                        mVoteExpired = (mQuest.endTime.compareTo(new Date()) == -1);
                        mVoteDone = (mQuest.voteDone == 1);

                        // 備註欄位
                        QuestItem remark = new QuestItem();
                        remark.isRemarkTextField = true;
                        remark.isRemarkEditable = !mVoteExpired;

                        mQuest.voteList.add(remark);

                        mQuestDetailListAdapter = new QuestDetailListAdapter(QuestDetailActivity.this,mQuest.voteList,mQuest.remk,mQuest.disabled);

                        mList.setAdapter(mQuestDetailListAdapter);
                        mVoteCountTv.setText(getString(R.string.vote_count_format,mQuest.voteCount));

                        // The status text is rewritten only when the user has voted or the vote
                        // has expired. Expiry takes priority: expired and done shows the stop
                        // status, while done and not expired shows the done status.
                        if((mVoteDone || mVoteExpired)){
                            final int statusResId;

                            if(!mVoteExpired){
                                if(mVoteDone){
                                    statusResId = R.string.vote_status_vote_done;
                                }else{
                                    statusResId = R.string.vote_status_in_voting;
                                }
                            }else{
                                statusResId = R.string.vote_status_stop_vote;
                            }

                            int voteTypeResId = mQuest.multiSel == 1 ? R.string.vote_type_multiple : R.string.vote_type_single;

                            mStatusTv.setText(getString(R.string.vote_status_format,getString(statusResId),getString(voteTypeResId)));
                            Tool.toastMsg(QuestDetailActivity.this,statusResId);
                        }

                        // Voting again is allowed if the quest permits changes or the user has not
                        // voted yet. For example, with voteDone 1 and isChange 0 this is false, so
                        // the button is hidden and the overlay blocks the options.
                        boolean enableChangeVote = quest.isChange == 1 || !mVoteDone;

                        if(mVoteExpired || !enableChangeVote || quest.disabled){
                            mHeaderRightBtn.setVisibility(View.INVISIBLE);
                            mDisabledView.setVisibility(View.VISIBLE);
                        }else{
                            mHeaderRightBtn.setVisibility(View.VISIBLE);
                            mDisabledView.setVisibility(View.GONE);

                            // The click handler is attached only in the branch where voting is
                            // allowed. In the other branch, the list stays read-only apart from
                            // the overlay.
                            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(mQuestDetailListAdapter == null || mQuest.disabled) return;

                                    QuestItem item = (QuestItem) parent.getItemAtPosition(position);

                                    // Tapping the header row gives a null item, because it was
                                    // added without data, so the click is ignored.
                                    if(item == null) return;

                                    // The check icon is updated directly on the tapped row view so
                                    // the change shows without a full list redraw.
                                    item.checked = !item.checked;

                                    ImageView iv = (ImageView) view.findViewById(R.id.quest_detail_item_check_iv);

                                    int checkResId = item.checked ? R.drawable.btn_check_common_c : R.drawable.btn_check_common_n;
                                    iv.setImageResource(checkResId);

                                    //單選
                                    if(!item.checked || mQuest.multiSel == 1)
                                        return;

                                    for (QuestItem questItem : mQuestDetailListAdapter.getData()) {
                                        if(questItem.questItemId == item.questItemId)
                                            continue;
                                        questItem.checked = false;
                                    }

                                    mQuestDetailListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

    }

    private void init(){
        // The vote counts as in voting only while its end time is strictly after now. Otherwise
        // the overlay is shown to block the options.
        mInVoting = mQuest.endTime.compareTo(new Date()) > 0;

        if(!mInVoting){
            mDisabledView.setVisibility(View.VISIBLE);
        }
        final int votingStatusResId = mInVoting ? R.string.vote_status_in_voting : R.string.vote_status_stop_vote;
        final int voteTypeResId = mQuest.multiSel == 1 ? R.string.vote_type_multiple : R.string.vote_type_single;

        mStatusTv.setText(getString(R.string.vote_status_format,getString(votingStatusResId),getString(voteTypeResId)));


        // Only teachers and directors see the vote count, and tapping it opens the results screen.
        // For other users the count keeps its space but is hidden.
        final int userLevel = getUser_2().userLevel;

        if((userLevel == User.LEVEL_TEACHER
                || userLevel == User.LEVEL_DIRECTOR)){
            mVoteCountTv.setVisibility(View.VISIBLE);
            mVoteCountTv.setOnClickListener(this);
        }else{
            mVoteCountTv.setVisibility(View.INVISIBLE);
        }

        if(TextUtils.isEmpty(mQuest.picFilePathName))
        {
            mPicIv.setVisibility(View.GONE);
        }else{
            mPicIv.setVisibility(View.VISIBLE);
            // The server path is turned into a full image URL, and the decoded size is capped at
            // 800×800 pixels.
            Glide.with(this).load(ApiHelper.getImgUrl(mQuest.picFilePathName)).override(800,800).into(mPicIv);

            mPicIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview dialog is given an item holding the server path, so it loads the
                    // same remote picture at full size.
                    PreviewImageDialog dialog = new PreviewImageDialog(QuestDetailActivity.this,null);
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.serverPic = mQuest.picFilePathName;
                    dialog.setImageFile(item);
                    dialog.setTitle(mQuest.questName);
                    dialog.show();
                }
            });
        }

        mTitleTv.setText(getString(R.string.vote_subject_format,mQuest.questName));
        mDescriptionTv.setText(mQuest.description);

        mDurationTv.setText(TextUtils.concat(sdf.format(mQuest.startTime),"~",sdf.format(mQuest.endTime)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            case R.id.quest_detail_vote_count_tv:
                Intent intent = new Intent(this, QuestResultActivity.class);
                intent.putExtra(EXTRA_QUEST,mQuest);
                startActivity(intent);
                break;
            case R.id.header_right_btn://投票鈕
                // Until refreshData succeeds there is no adapter and so nothing to submit.
                if(mQuestDetailListAdapter == null) return;

                final ArrayList<Integer> questItemIds = new ArrayList<>();
                // Only rows whose checked flag is set are sent. Their IDs are collected once,
                // before the confirm dialog, and captured for the request.
                for (QuestItem questItem : mQuestDetailListAdapter.getData()) {
                    if(questItem.checked){
                        questItemIds.add(questItem.questItemId);
                    }
                }

                // With nothing checked, a toast is shown and no dialog opens.
                if(questItemIds.size() == 0){
                    Tool.toastMsg(this,R.string.no_checked_item_activity_quest_detail);
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_activity_quest_detail))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                BodyParam.QuestItem param = new BodyParam.QuestItem();
                                param.userId = getUser_2().userId;
                                param.schoolId = getUser_2().schoolId;
                                param.questId = mQuest.questId;
                                param.questItemIds = questItemIds;
                                // The remark text comes from the adapter's remark row, which holds
                                // what the user typed.
                                param.remk = mQuestDetailListAdapter.getRemk();
                                param.apiToken = getUser_2().apiToken.token;
                                ApiHelper.getApiService().postQuestItem(param)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(),true){
                                            @Override
                                            public void onNext(RequestResult<String> stringRequestResult) {
                                                final int msgResId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                                                Tool.toastMsg(QuestDetailActivity.this,msgResId);
                                                // A positive result code means success. The shown
                                                // count goes up by one only when the loaded quest
                                                // says the user had not voted before, so a changed
                                                // vote does not add another count.
                                                if(stringRequestResult.code > 0){
                                                    mVoteDone = true;

                                                    if(mQuest.voteDone == 0)
                                                        mVoteCountTv.setText(getString(R.string.vote_count_format,++mQuest.voteCount));
                                                }else{
                                                    //修改投票選項失敗
                                                    mHeaderRightBtn.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                // This check runs right after the request is subscribed, not after
                                // the response arrives, and it uses the expiry flag from the last
                                // refresh.
                                if(mVoteExpired){
                                    mHeaderRightBtn.setVisibility(View.INVISIBLE);
                                }

                                Tool.hideKeyboard(QuestDetailActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.no,null);

                // The confirm dialog is shown through the base class helper. The request is sent
                // only when the user taps yes.
                showAlertDialog(dialog);
                break;

        }
    }
}
