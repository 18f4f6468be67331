/*
 * Edits the answers to one category's questions for one student and saves them into the locally
 * stored category list that the detail screen merges on resume. The student and category come from
 * the intent, and the list adapter edits the category's question objects and reports skip-button
 * taps through a callback. Save writes the category back into the stored list by code, together
 * with its all-done flag. Back compares the answers with the stored ones and asks for confirmation
 * before leaving unsaved changes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyTraitDevQuestListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitQuest;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

public class BabyTraitDevQuizActivity extends BaseActivity implements View.OnClickListener {
    public static final String BABY_TRAIT_DEV_BABY_STUDENT = "BABY_TRAIT_DEV_BABY_STUDENT";
    public static final String BABY_TRAIT_DEV_QUIZ_CATEGORY = "BABY_TRAIT_DEV_QUIZ_CATEGORY";

    private long mUserId;

    private TextView mBabyNameTv;
    private TextView mBabyAgeTv;
    private ListView mList;

    private BabyTraitDevQuestListAdapter mBabyTraitDevQuestListAdapter;

    private BabyStudent mBabyStudent;
    private BabyTraitCategory mCategory;

    /**
     * Skipping needs confirmation and marks the question done with answer 0. Unskipping clears
     * both flags but leaves the answer at 0.
     */
    private BabyTraitDevQuestListAdapter.Callback mBabyTraitDevQuestListAdapterCallback = new BabyTraitDevQuestListAdapter.Callback() {
        @Override
        public void onButtonClicked(int position, final BabyTraitQuest quest) {
            if (!quest.isSkip) {
                new AlertDialog.Builder(BabyTraitDevQuizActivity.this)
                        .setMessage(R.string.dialog_content_are_you_sure_to_skip_this_question)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                quest.isSkip = true;
                                quest.isDone = true;
                                quest.answer = 0;
                                mBabyTraitDevQuestListAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            } else {
                quest.isSkip = false;
                quest.isDone = false;
                mBabyTraitDevQuestListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_trait_dev_quiz);

        mUserId = getUser_2().userId;
        initView();
        // The launching intent is handled by the same code as a later one.
        onNewIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setHeaderTitle(getString(R.string.baby_trait_development));

        setHeaderRightBtnTitle(R.string.save);

        setHeaderRightBtnOnClickListener(this);
        setHeaderLeftBtnOnClickListener(this);

        mBabyStudent = (BabyStudent) intent.getSerializableExtra(BABY_TRAIT_DEV_BABY_STUDENT);
        mCategory = (BabyTraitCategory) intent.getSerializableExtra(BABY_TRAIT_DEV_QUIZ_CATEGORY);

        mBabyNameTv.setText(mBabyStudent.studentName);
        // An empty age is formatted as an empty string, not as a no-data message.
        mBabyAgeTv.setText(Html.fromHtml(getResources().getString(R.string.baby_age_orange_text_color,
                TextUtils.isEmpty(mBabyStudent.age) ? "": mBabyStudent.age)));

        mBabyTraitDevQuestListAdapter = new BabyTraitDevQuestListAdapter(this, mBabyTraitDevQuestListAdapterCallback);

        mList.setAdapter(mBabyTraitDevQuestListAdapter);

        // The adapter works on mCategory's own question objects, so mCategory holds the current
        // answers when it is saved.
        mBabyTraitDevQuestListAdapter.setData(mCategory.questList);
    }

    /**
     * When realSave is true, confirm reloads the stored list, replaces the category with the same
     * code, sets its done flag and writes the list back. When realSave is false, confirm only
     * closes the screen. Either way, cancel keeps the user here. The stored list exists because
     * the detail screen saves a baseline before any category can be opened.
     */
    private void showSaveDialog(String msg, final boolean allDone, final boolean realSave) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (realSave) {
                    List<BabyTraitCategory> dataList = ZyoSharePrefence.getBabyTraitDev(BabyTraitDevQuizActivity.this, mUserId, mBabyStudent.studentId);
                    for (BabyTraitCategory category: dataList) {
                        if (category.traitDevCategoryCode.equals(mCategory.traitDevCategoryCode)) {
                            category.traitDevCategoryCode = mCategory.traitDevCategoryCode;
                            category.traitDevEvaCategoryName = mCategory.traitDevEvaCategoryName;
                            category.traitDevEvaCategorySort = mCategory.traitDevEvaCategorySort;
                            category.questList = mCategory.questList;
                            // This flag decides whether the detail screen enables Submit after it
                            // reloads.
                            category.isAllQuestDone = allDone;
                        }
                    }
                    ZyoSharePrefence.saveBabyTrait(BabyTraitDevQuizActivity.this, mUserId, mBabyStudent.studentId, dataList);
                    Tool.toastMsg(BabyTraitDevQuizActivity.this, R.string.save);
                }
                dialog.dismiss();
                BabyTraitDevQuizActivity.this.finish();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Finds the stored category by code and compares answers index by index; skip state is not
     * compared. Example: stored answers [2,0,1] and current answers [2,3,1] differ at index 1, so
     * the method returns true.
     */
    private boolean hasModified() {
        List<BabyTraitCategory> dataList = ZyoSharePrefence.getBabyTraitDev(this, mUserId, mBabyStudent.studentId);
        List<BabyTraitQuest> questList = new ArrayList<>();
        for (BabyTraitCategory category: dataList) {
            if (mCategory.traitDevCategoryCode.equals(category.traitDevCategoryCode)) {
                questList = category.questList;
            }
        }
        for (int i=0;i<mCategory.questList.size();i++) {
            BabyTraitQuest quest = mCategory.questList.get(i);
            BabyTraitQuest localQuest = questList.get(i);

            if (quest.answer != localQuest.answer) return true;
        }
        return false;
    }

    @Override
    public void initView() {
        int userLevel = getUser_2().userLevel;
        boolean isParent = userLevel == User.LEVEL_PARENT;

        ViewStub viewStub = findViewById(R.id.header_layout_stub);
        viewStub.setLayoutResource(isParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        viewStub.inflate();

        mBabyNameTv = (TextView) findViewById(R.id.baby_name_tv);
        mBabyAgeTv = (TextView) findViewById(R.id.baby_age_tv);
        mList = (ListView) findViewById(R.id.baby_trait_dev_quiz_question_list);

        findViewById(R.id.baby_bg_border).setBackgroundResource(isParent ? R.drawable.baby_pink_square_border : R.drawable.baby_blue_square_border);
        super.initView();
    }

    @Override
    public void onClick(View v) {
        Resources res = getResources();
        // allDone is computed before the switch; only the save path uses it, since the back path's
        // dialog never writes.
        boolean allDone = mBabyTraitDevQuestListAdapter.isAllDone();
        switch (v.getId()) {
            case R.id.header_left_btn:
                // With unsaved changes, back asks first; confirming leaves without saving.
                if (hasModified()) {
                    showSaveDialog(res.getString(R.string.dialog_content_answer_has_not_been_saved), allDone, false);
                    break;
                }
                this.finish();
                break;
            case R.id.header_right_btn:
                // Only the message depends on allDone; both messages lead to the same save.
                showSaveDialog(res.getString(allDone ? R.string.dialog_content_quiz_finished : R.string.dialog_content_sure_to_save), allDone, true);
                break;
        }
    }
}
