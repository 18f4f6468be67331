/*
 * Shows a baby student's trait-development results in three tabs: a per-trait chart comparing home
 * and school answers, a home performance list, and a school performance list that carries teacher
 * suggestions. onCreate reads the logged-in user's level, ids and token and binds the views, then
 * goes through onNewIntent, which reads the student from the intent, fills the header, selects the
 * chart tab and calls loadData. loadData fetches results on an IO thread and, back on the main
 * thread, sorts them into the home and school lists that drawChart, setResult and
 * updateTabPosition all read. When a non-parent ticks a suggestion box, the change is written to
 * that suggestion and posted through updateSuggestion.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomBabyChart;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResultItem;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitSuggestion;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyTraitDevResultActivity extends BaseActivity {

	/**
	 * Intent extra key whose value must be a serializable BabyStudent, since onNewIntent casts it
	 * and reads its fields with no null check.
	 */
	public static final String EXTRA_NAME_BABY_STUDENT = "EXTRA_NAME_BABY_STUDENT";

	private RadioGroup mTabRg;

	private TextView mBabyNameTv;

	private TextView mBabyAgeTv;

	private ImageView mBabyImg;

	private LinearLayout mChartLl, mChartList;

	private LinearLayout mHomeResultLl;

	private LinearLayout mSchoolResultLl;

	private FrameLayout mInCompletedFrame;

	private BabyStudent mBabyStudent;

	/**
	 * Replaced with an empty list on each onNewIntent, then with the server's list in loadData, so
	 * it can become null if the server sends none; isQuizDone treats null and empty alike.
	 */
	private List<BabyTraitDevResultItem> mHomeResultList;

	private List<BabyTraitDevResultItem> mSchoolResultList;

	private long mUserId;

	private int mSchoolId;

	/**
	 * Chooses the pink or blue styling, decides whose quiz the chart requires, and makes
	 * suggestions read-only and limited to checked ones.
	 */
	private boolean mForParent;

	private String mApiToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_trait_dev_result);
		// user level 2 is a parent
		mForParent = getUser_2().userLevel == User.LEVEL_PARENT;
		mUserId = getUser_2().userId;
		mSchoolId = getUser_2().schoolId;
		mApiToken = getUser_2().apiToken.token;
		// initView must run after mForParent is set, because it picks the header layout and tab
		// backgrounds from it.
		initView();

		// Routing the launch intent through onNewIntent gives first launch and any later delivered
		// intent the same setup and load path.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setHeaderTitle(getString(R.string.baby_trait_development));
		hiddenHeaderRightBtn();
		// Resetting both lists means a tab switch before the response arrives shows the incomplete
		// frame rather than the previous student's results.
		mHomeResultList = new ArrayList<>();
		mSchoolResultList = new ArrayList<>();
		mBabyStudent = (BabyStudent) intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT);
		mBabyNameTv.setText(mBabyStudent.studentName);
		mBabyAgeTv.setText(Html.fromHtml(getResources().getString(R.string.baby_age_orange_text_color, mBabyStudent.age)));
		Glide.with(this)
				.load(ApiHelper.getImgUrl(mBabyStudent.imgUrl))
				.override(600, 600).into(mBabyImg);
		// Clearing first makes the later check() a real change, so the listener fires and
		// updateTabPosition applies the chart tab's visibility even when that tab was already
		// checked.
		mTabRg.clearCheck();
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateTabPosition(checkedId);
			}
		});
		mTabRg.check(R.id.baby_trait_dev_chart_analysis_rb);

		loadData();
	}

	private void loadData() {
		showProgressDialog(R.string.loading);
		// The request runs on the IO scheduler and onNext is delivered on the main thread, which
		// it needs because it rebuilds views.
		ApiHelper.getApiService().getBabyTraitDevResult(mSchoolId, mUserId, mBabyStudent.studentId, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<BabyTraitDevResult>>(getApplicationContext(), true) {
			@Override
			public void onNext(List<BabyTraitDevResult> list) {
				if (list == null)
					return;

				// A questType that matches neither case is ignored, a repeated type keeps the
				// later list, and a missing type leaves the empty list set in onNewIntent.
				for (BabyTraitDevResult result : list) {
					switch (result.questType) {
					case "2": // home quiz
						mHomeResultList = result.questResult;
						break;
					case "3": // school quiz
						mSchoolResultList = result.questResult;
						break;
					}
				}

				drawChart(mHomeResultList, mSchoolResultList);
				setResult(mHomeResultLl, mHomeResultList, false);
				setResult(mSchoolResultLl, mSchoolResultList, true);
			}
		});
	}

	/**
	 * Clears the chart rows, then adds none unless the viewer's own list (home for a parent,
	 * school otherwise) is non-empty. Each row pairs item i of both lists. When one side's quiz is
	 * not done, its text is blank, its marker view is hidden and an empty score goes to the chart.
	 * Example: a parent with nine home items and an empty school list gets nine rows showing only
	 * the parent result.
	 */
	private void drawChart(List<BabyTraitDevResultItem> homeResultList, List<BabyTraitDevResultItem> schoolResultList) {
		mChartList.removeAllViews();
		if (!isQuizDone(mForParent ? homeResultList : schoolResultList))
			return;
		LayoutInflater inflater = LayoutInflater.from(this);
		View root;
		TextView traitTitleTv, parentResultTv, teacherResultTv;
		CustomBabyChart babyChart;
		BabyTraitDevResultItem homeItem;
		BabyTraitDevResultItem schoolItem;
		// The row count is fixed at nine, not taken from either list, so any non-empty list must
		// hold at least nine items or get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < 9; i++) {
			if (isQuizDone(homeResultList)) {
				homeItem = homeResultList.get(i);
			} else {
				homeItem = null;
			}

			if (isQuizDone(schoolResultList)) {
				schoolItem = schoolResultList.get(i);
			} else {
				schoolItem = null;
			}

			root = inflater.inflate(R.layout.list_item_baby_dev_chart_analysis, null);
			traitTitleTv = (TextView) root.findViewById(R.id.trait_title_tv);
			babyChart = (CustomBabyChart) root.findViewById(R.id.custom_baby_chart);
			parentResultTv = (TextView) root.findViewById(R.id.parent_result_tv);
			teacherResultTv = (TextView) root.findViewById(R.id.teacher_result_tv);
			// The early return guarantees the viewer's own item is non-null here, so only the
			// other side's item is null-checked.
			if (mForParent) {
				traitTitleTv.setText(homeItem.traitDevTypeName);
				parentResultTv.setText(homeItem.traitDevTypeItemDescription);
				teacherResultTv.setText(schoolItem == null ? "" : schoolItem.traitDevTypeItemDescription);
				root.findViewById(R.id.teacher_view).setVisibility(schoolItem == null ? View.INVISIBLE : View.VISIBLE);
				babyChart.setScoreRange(homeItem.traitDevTypeItem, schoolItem == null ? "" : schoolItem.traitDevTypeItem);
			} else {
				traitTitleTv.setText(schoolItem.traitDevTypeName);
				parentResultTv.setText(homeItem == null ? "" : homeItem.traitDevTypeItemDescription);
				teacherResultTv.setText(schoolItem.traitDevTypeItemDescription);
				root.findViewById(R.id.parent_view).setVisibility(homeItem == null ? View.INVISIBLE : View.VISIBLE);
				babyChart.setScoreRange(homeItem == null ? "" : homeItem.traitDevTypeItem, schoolItem.traitDevTypeItem);
			}
			mChartList.addView(root);
		}
	}

	/**
	 * Builds one row per item with title, description and result name. A null list returns before
	 * clearing and keeps the old rows, while an empty list clears them. Suggestions appear only
	 * when isTeacher is true: parents see checked ones with the box disabled, and other users see
	 * all of them as editable boxes.
	 */
	private void setResult(LinearLayout questTypeRl, List<BabyTraitDevResultItem> resultList, boolean isTeacher) {
		if (resultList == null)
			return;
		questTypeRl.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		View root;
		TextView traitTitleTv;
		TextView traitDescriptionTv;
		TextView traitResultTv;
		LinearLayout teacherSuggestionLl;
		LinearLayout suggestListRl;
		for (BabyTraitDevResultItem item : resultList) {
			root = inflater.inflate(R.layout.list_item_baby_dev_performance, null);
			traitTitleTv = (TextView) root.findViewById(R.id.trait_title_tv);
			traitDescriptionTv = (TextView) root.findViewById(R.id.trait_description_tv);
			traitResultTv = (TextView) root.findViewById(R.id.trait_suggestion_tv);
			teacherSuggestionLl = (LinearLayout) root.findViewById(R.id.teacher_suggestion_ll);
			suggestListRl = (LinearLayout) root.findViewById(R.id.suggestion_list_ll);
			traitTitleTv.setText(item.traitDevTypeName);
			traitDescriptionTv.setText(item.traitDevTypeDescription);
			traitResultTv.setText(item.traitDevTypeItemName);
			// Hidden by default and shown below only when at least one suggestion view was added,
			// so a parent whose teacher checked nothing sees no suggestion block.
			teacherSuggestionLl.setVisibility(View.GONE);
			if (isTeacher) {
				List<BabyTraitSuggestion> suggestList = item.suggestOptionList;
				if (suggestList != null && suggestList.size() > 0) {
					suggestListRl.removeAllViews();
					boolean hasSuggest = false;
					for (BabyTraitSuggestion suggest : suggestList) {
						// parents only see the suggestions the teacher checked
						if (mForParent && !suggest.teacherChecked) {
							continue;
						} else {
							hasSuggest = true;
						}
						View suggestionView = LayoutInflater.from(this).inflate(R.layout.list_item_baby_trait_result_suggestion, null);
						CheckBox suggestCb = (CheckBox) suggestionView.findViewById(R.id.suggest_cb);
						suggestCb.setEnabled(!mForParent);
						suggestCb.setText(suggest.suggestOptionName);
						// setChecked runs before the listener is attached, so filling in the saved
						// state does not send an update request.
						suggestCb.setChecked(suggest.teacherChecked);
						// The tag carries the suggestion object, so the listener can flip that
						// item's teacherChecked in place before posting it.
						suggestCb.setTag(suggest);
						suggestCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								BabyTraitSuggestion s = (BabyTraitSuggestion) buttonView.getTag();
								s.teacherChecked = isChecked;
								updateSuggestion(s);
							}
						});
						teacherSuggestionLl.addView(suggestionView);
					}
					teacherSuggestionLl.setVisibility(hasSuggest ? View.VISIBLE : View.GONE);
				}
			}
			questTypeRl.addView(root);
		}
	}

	/**
	 * Posts one suggestion's checked state together with the school, student, user and token; a
	 * non-null reply shows a save toast.
	 */
	private void updateSuggestion(BabyTraitSuggestion suggest) {
		BodyParam.BabyTraitSuggestion suggestBody = new BodyParam.BabyTraitSuggestion();
		suggestBody.schoolId = mSchoolId;
		suggestBody.studentId = mBabyStudent.studentId;
		suggestBody.userId = mUserId;
		suggestBody.traitDevTypeCode = suggest.traitDevTypeCode;
		suggestBody.traitDevTypeItem = suggest.traitDevTypeItem;
		suggestBody.suggestOptionId = suggest.suggestOptionId;
		suggestBody.apiToken = mApiToken;
		suggestBody.teacherChecked = suggest.teacherChecked;
		ApiHelper.getApiService().updateBabyTraitSuggestion(suggestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
			@Override
			public void onNext(RequestResult<String> result) {
				if (result == null)
					return;
				Tool.toastMsg(BabyTraitDevResultActivity.this, R.string.save);
			}
		});
	}

	/**
	 * Null and empty both count as not done, which drives the chart's early return, the null items
	 * per side, and the incomplete frame.
	 */
	private boolean isQuizDone(List<BabyTraitDevResultItem> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * The chart tab always shows the chart. The home and school tabs show their list when it is
	 * non-empty and the incomplete frame otherwise. An unknown id changes nothing.
	 */
	private void updateTabPosition(int checkedId) {
		switch (checkedId) {
		case R.id.baby_trait_dev_chart_analysis_rb:
			mChartLl.setVisibility(View.VISIBLE);
			mHomeResultLl.setVisibility(View.GONE);
			mSchoolResultLl.setVisibility(View.GONE);
			mInCompletedFrame.setVisibility(View.GONE);
			break;
		case R.id.baby_trait_dev_home_performance_rb:
			mChartLl.setVisibility(View.GONE);
			mHomeResultLl.setVisibility(isQuizDone(mHomeResultList) ? View.VISIBLE : View.GONE);
			mSchoolResultLl.setVisibility(View.GONE);
			mInCompletedFrame.setVisibility(isQuizDone(mHomeResultList) ? View.GONE : View.VISIBLE);
			break;
		case R.id.baby_trait_dev_school_performance_rb:
			mChartLl.setVisibility(View.GONE);
			mHomeResultLl.setVisibility(View.GONE);
			mSchoolResultLl.setVisibility(isQuizDone(mSchoolResultList) ? View.VISIBLE : View.GONE);
			mInCompletedFrame.setVisibility(isQuizDone(mSchoolResultList) ? View.GONE : View.VISIBLE);
			break;
		}
	}

	@Override
	public void initView() {
		ViewStub stub = (ViewStub) findViewById(R.id.header_layout_stub);
		// A ViewStub's layout must be set before inflate(); parents get the pink header and other
		// users the blue one.
		stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
		stub.inflate();
		mTabRg = (RadioGroup) findViewById(R.id.baby_trait_dev_rg);
		mBabyImg = (ImageView) findViewById(R.id.baby_img);
		mBabyNameTv = (TextView) findViewById(R.id.baby_name_tv);
		mBabyAgeTv = (TextView) findViewById(R.id.baby_age_tv);
		mChartLl = (LinearLayout) findViewById(R.id.baby_trait_dev_tab_chart_analysis_ll);
		mChartList = (LinearLayout) findViewById(R.id.baby_trait_dev_chart_list);
		mHomeResultLl = (LinearLayout) findViewById(R.id.baby_trait_dev_home_performance_list);
		mSchoolResultLl = (LinearLayout) findViewById(R.id.baby_trait_dev_school_performance_list);
		mInCompletedFrame = (FrameLayout) findViewById(R.id.in_completed_frame);
		findViewById(R.id.border_bg).setBackgroundResource(mForParent ? R.drawable.baby_pink_round_border : R.drawable.baby_blue_round_border);
		findViewById(R.id.baby_trait_dev_chart_analysis_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
		findViewById(R.id.baby_trait_dev_home_performance_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
		findViewById(R.id.baby_trait_dev_school_performance_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
		super.initView();
	}
}
