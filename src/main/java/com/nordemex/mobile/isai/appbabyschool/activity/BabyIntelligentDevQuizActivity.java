/*
 * Shows one category's development questions for a student in a list, lets the user skip or unskip
 * questions, and saves the answers into the locally stored category list. onCreate reads the
 * user's level and id, builds the views, then sends the launching intent through onNewIntent,
 * which reads the student and category extras and hands the category's question list to a new
 * adapter. The header left button uses hasModified to compare the current answers with the stored
 * copy before leaving. The right button always asks before saving, and saving replaces the
 * matching stored category and writes the whole list back before finishing.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyIntelligentDevQuestListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentQuest;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

public class BabyIntelligentDevQuizActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * extra key name, value type is {@link BabyStudent}.<br/>
	 */
	public static final String EXTRA_NAME_BABY_STUDENT = "EXTRA_NAME_BABY_STUDENT";
	/**
	 * extra key name, value type is {@link BabyIntelligentCategory}.<br/>
	 */
	public static final String BABY_INTELLIGENT_DEV_QUIZ_CATEGORY = "BABY_INTELLIGENT_DEV_QUIZ_CATEGORY";
	private BabyIntelligentCategory mCategory;
	private boolean mForParent;
	private TextView mBabyNameTv;
	private TextView mBabyAgeTv;
	private BabyIntelligentDevQuestListAdapter mBabyIntelligentDevQuestListAdapter;
	private ListView mList;
	private BabyStudent mBabyStudent;
	private long mUserId;
	/**
	 * Toggles a question's skip state. An unskipped question is skipped only after confirmation,
	 * which sets it done with answer 0. An already skipped question is reverted at once without a
	 * dialog, clearing isDone and leaving answer as it is.
	 */
	private BabyIntelligentDevQuestListAdapter.Callback mBabyIntelligentDevQuestListAdapterCallback
			= new BabyIntelligentDevQuestListAdapter.Callback() {
		@Override
		public void onButtonClicked(int position, final BabyIntelligentQuest quest) {
			if (!quest.isSkip) {
				new AlertDialog.Builder(BabyIntelligentDevQuizActivity.this)
						.setMessage(R.string.dialog_content_are_you_sure_to_skip_this_question)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								quest.isSkip = true;
								quest.isDone = true;
								quest.answer = 0;
								// The question object is changed in place, so the list must be
								// told to redraw its rows.
								mBabyIntelligentDevQuestListAdapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			} else {
				quest.isSkip = false;
				quest.isDone = false;
				mBabyIntelligentDevQuestListAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_intelligent_dev_quiz);
		// Must be set before initView, which picks the pink or blue header and border from it.
		mForParent = getUser_2().userLevel == User.LEVEL_PARENT;
		mUserId = getUser_2().userId;
		initView();
		// The first intent goes through the same path as later ones; this needs the views that
		// initView has just looked up.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setHeaderTitle(getString(R.string.btn_baby_intelligent_development));
		setHeaderLeftBtnOnClickListener(this);
		setHeaderRightBtnOnClickListener(this);
		setHeaderRightBtnTitle(R.string.save);
		mBabyStudent = (BabyStudent) intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT);
		mCategory = (BabyIntelligentCategory) intent.getSerializableExtra(BABY_INTELLIGENT_DEV_QUIZ_CATEGORY);
		mBabyNameTv.setText(mBabyStudent.studentName);
		// The age is formatted into a string resource containing HTML, which Html.fromHtml turns
		// into styled text.
		mBabyAgeTv.setText(Html.fromHtml(getResources().getString(R.string.baby_age_orange_text_color, mBabyStudent.age)));
		// Each delivered intent gets a fresh adapter over the new category's question list.
		mBabyIntelligentDevQuestListAdapter = new BabyIntelligentDevQuestListAdapter(this, mBabyIntelligentDevQuestListAdapterCallback);
		mList.setAdapter(mBabyIntelligentDevQuestListAdapter);
		mBabyIntelligentDevQuestListAdapter.setData(mCategory.questList);
	}

	@Override
	public void initView() {
		ViewStub stub = (ViewStub) findViewById(R.id.header_layout_stub);
		// A ViewStub can be inflated only once; initView is called only from onCreate.
		stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
		stub.inflate();

		mBabyNameTv = (TextView) findViewById(R.id.baby_name_tv);
		mBabyAgeTv = (TextView) findViewById(R.id.baby_age_tv);
		mList = (ListView) findViewById(R.id.baby_intelligent_dev_quiz_question_list);

		//background.
		View bgBorder = findViewById(R.id.baby_bg_border);
		bgBorder.setBackgroundResource(mForParent ? R.drawable.baby_pink_square_border : R.drawable.baby_blue_square_border);

		super.initView();
	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		// Computed once for both buttons; it picks the dialog text and is stored with the category
		// on save.
		final boolean isAllQuestDone = mBabyIntelligentDevQuestListAdapter.isAllDone();
		switch (v.getId()) {
			case R.id.header_left_btn:
				// With no differences from the stored answers, back leaves at once. Otherwise the
				// dialog is shown with needSave false, so confirming leaves without writing
				// anything.
				if(hasModified()) {
					String message = res.getString(R.string.dialog_content_answer_has_not_been_saved);
					showSaveDialog(message, isAllQuestDone, false);
				} else {
					finish();
				}
				break;
			case R.id.header_right_btn:
				final String saveDialogContent;
				if (isAllQuestDone) {
					saveDialogContent = res.getString(R.string.dialog_content_quiz_finished);
				} else {
					saveDialogContent = res.getString(R.string.dialog_content_sure_to_save);
				}
				showSaveDialog(saveDialogContent, isAllQuestDone, true);
				break;
		}
	}

	/**
	 * Confirming always finishes the activity, and needSave decides whether the stored data is
	 * rewritten first; cancelling only closes the dialog and stays on the quiz.
	 */
	private void showSaveDialog(String saveDialogContent
			, final boolean isAllQuestDone
			, final boolean needSave) {
		new AlertDialog.Builder(BabyIntelligentDevQuizActivity.this)
				.setMessage(saveDialogContent)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(needSave) {
							//get user saved data.
							List<BabyIntelligentCategory> stickyCategoryList = ZyoSharePrefence.getBabyIntelligentDev(
									BabyIntelligentDevQuizActivity.this
									, getUser_2().userId
									, mBabyStudent.studentId);
							// Categories are matched by intelligentCategoryCode. If no stored
							// category has the code, the list is written back unchanged.
							for (BabyIntelligentCategory category : stickyCategoryList) {
								//find selected category then replace with new one.
								if (category.intelligentCategoryCode.equals(mCategory.intelligentCategoryCode)) {
									category.intelligentCategoryCode = mCategory.intelligentCategoryCode;
									category.intelligentCategoryName = mCategory.intelligentCategoryName;
									category.intelligentCategorySort = mCategory.intelligentCategorySort;
									category.questList = mCategory.questList;
									category.isAllQuestDone = isAllQuestDone;
								}
							}
							// The full list is written back, keyed by user id and student id, so
							// other categories keep their stored answers.
							ZyoSharePrefence.saveBabyIntelligent(
									BabyIntelligentDevQuizActivity.this
									, getUser_2().userId
									, mBabyStudent.studentId
									, stickyCategoryList);
							Tool.toastMsg(BabyIntelligentDevQuizActivity.this, R.string.save);
						}
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Loads the stored categories for this user and student and takes the question list of the
	 * category with the same code; the last match wins. It then compares answer and isDone
	 * position by position, so the stored list is expected to hold the same questions in the same
	 * order.
	 */
	private boolean hasModified() {
		//get user saved data.
		List<BabyIntelligentCategory> stickyCategoryList = ZyoSharePrefence.getBabyIntelligentDev(
				this
				, mUserId
				, mBabyStudent.studentId);

		List<BabyIntelligentQuest> stickyQuestionList = new ArrayList<>();
		for (BabyIntelligentCategory category : stickyCategoryList) {
			if(mCategory.intelligentCategoryCode.equals(category.intelligentCategoryCode)) {
				stickyQuestionList = category.questList;
			}
		}

		//compare user saved data to the current one.
		// once a difference found, end comparing.
		for(int i = 0 ; i < mCategory.questList.size() ; i++) {
			BabyIntelligentQuest question = mCategory.questList.get(i);
			BabyIntelligentQuest savedQuestion = stickyQuestionList.get(i);

			// isSkip is not compared, but skipping and unskipping both change isDone, so those
			// edits are still detected.
			if(question.answer != savedQuestion.answer
				|| question.isDone != savedQuestion.isDone) {
				return true;
			}
		}
		return false;
	}
}
