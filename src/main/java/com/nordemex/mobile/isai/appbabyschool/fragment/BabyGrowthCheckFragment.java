/*
 * Lists children for growth checks and opens a detail screen for the tapped child. In parent mode
 * it uses a pink header and no class picker, and loads targets of type 8 from getMsgTarget. In
 * staff mode it uses a blue header and loads the students of a selected class. The first class
 * comes from the SQLite cache of type-1 targets, or else from the server, which also fills the
 * cache. Later class changes arrive through a MainActivity secondary-menu callback that is
 * registered in onResume and removed in onPause. Both modes feed MsgTarget rows to one adapter, so
 * a single click handler serves both.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyGrowthCheckDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyGrowthCheckListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.Student;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 生长发育检查
 * Use the {@link BabyGrowthCheckFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BabyGrowthCheckFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreate from the arguments and false when there are none. It decides the header
	 * colour, picker visibility, adapter style and data source.
	 */
	private boolean mForParent;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 *
	 * @return A new instance of fragment BabyGrowthCheckFragment.
	 */
	public static BabyGrowthCheckFragment newInstance(boolean forParent) {
		BabyGrowthCheckFragment fragment = new BabyGrowthCheckFragment();
		Bundle args = new Bundle();
		args.putBoolean("ForParent", forParent);
		fragment.setArguments(args);
		return fragment;
	}
	
	public BabyGrowthCheckFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mForParent = getArguments() != null && getArguments().getBoolean("ForParent");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_baby_growth_check, container, false);
		
		//绑定VIEW
		mViewStub = (ViewStub) view.findViewById(R.id.header_layout_stub);
		// The stub's layout must be set before inflate(), and a stub can be inflated only once.
		mViewStub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink
				: R.layout.inc_header_baby_blue);
		mViewStub.inflate();
		
		mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
		mClassNameTv = (TextView) view.findViewById(R.id.baby_growth_check_class_name_tv);
		mPickClassView = view.findViewById(R.id.baby_growth_check_pick_class_ll);
		mList = (XListView) view.findViewById(R.id.baby_growth_check_list);
		
		mPickClassView.setVisibility(mForParent ? View.GONE : View.VISIBLE);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mBaseActivity = getBaseActivity();
		mUserId = mBaseActivity.getUser_2().userId;
		mSchoolId = mBaseActivity.getUser_2().schoolId;
		mApiToken = mBaseActivity.getUser_2().apiToken.token;
		
		setHeaderTitle(getString(R.string.baby_growth_check));
		
		mHeaderRightBtn.setVisibility(View.GONE);
		mPickClassView.setOnClickListener(this);
		
		//绑定列表视图事件
		mBabyGrowthCheckListAdapter = new BabyGrowthCheckListAdapter(mBaseActivity);
		mBabyGrowthCheckListAdapter.setStyle(mForParent);
		mList.setAdapter(mBabyGrowthCheckListAdapter);
		// No paging: the list only supports pull-to-refresh, and onLoadMore is empty.
		mList.setPullLoadEnable(false);
		
		mList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On each touch-down the header label is refreshed with the whole minutes since
				// the last refresh. For example, 150000 ms gives 2. If the list was never
				// refreshed (0) or less than a minute has passed, it shows "just now".
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long curTime = System.currentTimeMillis();
					if (mLastRefreshTime != 0 && (curTime - mLastRefreshTime) >= 60000) {
						mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
								(curTime - mLastRefreshTime) / 60000));
					} else {
						mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
					}
				}
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refreshList();
				// Stamped when the reload starts, not when its response arrives.
				mLastRefreshTime = System.currentTimeMillis();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are MsgTarget in both modes. In staff mode targetId holds the student's
				// userId, as built in refreshList.
				MsgTarget item = (MsgTarget) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(mBaseActivity, BabyGrowthCheckDtlActivity.class);
				intent.putExtra("EXTRA_NAME_STUDENT_ID", item.targetId);
				intent.putExtra("EXTRA_NAME_STUDENT_NAME", item.targetName);
				mBaseActivity.startActivity(intent);
			}
		});
		
		// Parents can load at once; staff need a class first.
		if (mForParent) {
			refreshList();
		} else {
			SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(mBaseActivity);
			// Class targets (type 1) are cached per school, and the first one becomes the default
			// selection.
			ArrayList<MsgTarget> targetList = sqLiteHelper
					.getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
			if (targetList.size() > 0) {
				mSelectedClass = targetList.get(0);
				mClassNameTv.setText(mSelectedClass.targetName);
				
				refreshList();
			} else {
				mBaseActivity.showProgressDialog(R.string.loading);
				
				ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
							
							@Override
							public void onNext(List<MsgTarget> msgTargets) {
								// An empty reply leaves no class selected, so the list stays empty
								// until one is picked from the menu.
								if (msgTargets.size() > 0) {
									
									SQLiteHelper msqLiteHelper = SQLiteHelper
											.getInstance(mBaseActivity);
									// Storing the reply means the next visit finds the classes in
									// SQLite and skips this request.
									msqLiteHelper.syncMsgTargets(mBaseActivity
											.getUser_2().schoolId, 1, msgTargets);
									
									// A class picked from the side menu while this request was
									// pending is kept and not replaced by the first one.
									if (mSelectedClass == null) {
										mSelectedClass = msgTargets.get(0);
										mClassNameTv.setText(mSelectedClass.targetName);
										
										refreshList();
									}
								}
							}
						});
			}
		}
	}
	
	private BabyGrowthCheckListAdapter mBabyGrowthCheckListAdapter;
	private long mLastRefreshTime;
	private BaseActivity mBaseActivity;
	private ViewStub mViewStub;
	private long mUserId;
	private int mSchoolId;
	private String mApiToken;
	private Button mHeaderRightBtn;
	private TextView mClassNameTv;
	private View mPickClassView;
	private XListView mList;
	private MsgTarget mSelectedClass;
	
	/**
	 * Reloads the list and shows a progress dialog. Parents request target type 8 from
	 * getMsgTarget; staff load the selected class's students. Staff with no class get a toast, the
	 * list's refresh state is stopped and no dialog is shown.
	 */
	private void refreshList() {
		if (mForParent) {
			mBaseActivity.showProgressDialog(R.string.loading);
			ApiHelper.getApiService().getMsgTarget(mBaseActivity.getUser_2().userId
					, mBaseActivity.getUser_2().schoolId
					, 8
					, mBaseActivity.getUser_2().apiToken.token)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
						
						@Override
						public void onCompleted() {
							super.onCompleted();
							
							// Ends the pull-to-refresh animation once the request completes.
							onLoad();
						}
						
						@Override
						public void onNext(List<MsgTarget> msgTargets) {
							// A null reply keeps the current rows.
							if (msgTargets == null) return;
							
							mBabyGrowthCheckListAdapter.setData(msgTargets);
							// Scrolls back to the first row after the new data is set.
							mList.setSelection(0);
						}
					});
		} else {
			if (mSelectedClass == null) {
				Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
				onLoad();
				return;
			}
			mBaseActivity.showProgressDialog(R.string.loading);
			
			ApiHelper.getApiService().getClassStudentList(mBaseActivity.getUser_2().schoolId
					, mSelectedClass.targetId
					, 0
					, mBaseActivity.getUser_2().apiToken.token)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<List<Student>>(getContext(), true) {
						
						@Override
						public void onCompleted() {
							super.onCompleted();
							
							onLoad();
						}
						
						@Override
						public void onNext(List<Student> students) {
							if (students == null) return;
							
							// Students are mapped to MsgTarget, with userId as targetId and
							// nickname as targetName, so the shared adapter and item-click handler
							// work unchanged.
							ArrayList<MsgTarget> msgTargetList = new ArrayList<>();
							for (Student student : students) {
								MsgTarget msgTarget = new MsgTarget();
								msgTarget.targetId = student.userId;
								msgTarget.targetName = student.nickname;
								msgTargetList.add(msgTarget);
							}
							
							mBabyGrowthCheckListAdapter.setData(msgTargetList);
							mList.setSelection(0);
						}
					});
		}
	}
	
	/**
	 * Ends both the header and footer animations. It is called after each request completes and on
	 * the no-class path.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (getActivity() != null) ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
			
			@Override
			public void done(MsgTarget selectOne) {
				// A null pick shows the "choose class" label, and refreshList then only shows the
				// no-class toast.
				mSelectedClass = selectOne;
				
				mClassNameTv.setText(mSelectedClass == null ?
						getString(R.string.label_choose_class)
						: mSelectedClass.targetName);
				
				refreshList();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Removing the callback keeps menu picks from reaching this fragment while another screen
		// is shown.
		if (getActivity() != null) ((MainActivity) getActivity()).removeSecondaryMenuCallback();
	}
	
	@Override
	public void onClick(View view) {
		int resId = view.getId();
		
		// Opens the host's class menu with the current class id, or 0L when no class is chosen.
		if (resId == R.id.baby_growth_check_pick_class_ll) {
			((MainActivity) getActivity()).showSecondaryMenu(mSelectedClass == null ? 0L
					: mSelectedClass.targetId);
		}
	}
}
