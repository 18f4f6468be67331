/*
 * Lets a reviewer browse contact-book entries for one class, day and book structure, and submit
 * approval for the entries they check. Setup in onActivityCreated reads the user, fetches class
 * targets and picks the first one if no class is set yet; refreshStructList then picks a structure
 * and calls refreshList, which loads entries into the adapter. The date buttons, the date picker,
 * the structure dialog and the side-menu callback each change mCalendar, mCommBookStruct or
 * mMsgTarget and reload. A push can jump straight to one book's class, day and structure through
 * refreshDataByPush.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.CommBookReviewListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommBookReviewFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Used only in refreshList to show the day being queried.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

  private BaseActivity mBaseActivity;

  private Button mHeaderRightBtn;
  private TextView mClassNameTv;
  private View mPickClassView;
  private XListView mList;
  private Calendar mCalendar;
  private Button mPreviousDayBtn;
  private TextView mContactBookDateTv;
  private Button mNextDayBtn;
  private CheckBox mAllStudentCheckedCb;
  private View mAllStudentCheckedView;

  private CommBookReviewListAdapter mCommBookReviewListAdapter;
  private TextView mStructNameTv;
  private View mPickStructView;

  /**
   * Copied from the logged-in user in onActivityCreated and reused by every request.
   */
  private long mUserId;
  private int mSchoolId;
  private String mApiToken;
  /**
   * Selected class; stays null until the target fetch, a push or the side menu sets it, and
   * refreshList and refreshStructList refuse to query without it.
   */
  private MsgTarget mMsgTarget;
  /**
   * Structures offered for the current class; replaced on each refreshStructList and backing the
   * structure picker dialog.
   */
  private List<CommBookStruct> mCommBookStructList;
  /**
   * Selected structure; null means refreshList sends 0 as the structure id.
   */
  private CommBookStruct mCommBookStruct;

  /**
   * Zero means the list has never been pulled to refresh, so the header label falls back to the
   * just-now text.
   */
  private long mLastRefreshTime;

  public static CommBookReviewFragment newInstance() {
    return new CommBookReviewFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The views are only looked up here; listeners that use the host activity or its user are
    // attached later in onActivityCreated.
    View view = inflater.inflate(R.layout.fragment_comm_book_review, container, false);
    mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
    mClassNameTv = (TextView) view.findViewById(R.id.comm_book_review_class_name_tv);
    mPickClassView = view.findViewById(R.id.comm_book_review_pick_class_ll);
    mAllStudentCheckedView = view.findViewById(R.id.comm_book_review_all_checked_ll);
    mAllStudentCheckedCb = (CheckBox) view.findViewById(R.id.comm_book_review_all_checked_cb);
    mList = (XListView) view.findViewById(R.id.comm_book_review_list);
    mPreviousDayBtn = (Button) view.findViewById(R.id.comm_book_review_previous_day_btn);
    mContactBookDateTv = (TextView) view.findViewById(R.id.comm_book_review_date_tv);
    mNextDayBtn = (Button) view.findViewById(R.id.comm_book_review_next_day_btn);
    mStructNameTv = (TextView) view.findViewById(R.id.comm_book_review_struct_name_tv);
    mPickStructView = view.findViewById(R.id.comm_book_review_pick_struct_ll);
    mPickStructView.setOnClickListener(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mBaseActivity = getBaseActivity();
    mUserId = mBaseActivity.getUser_2().userId;
    mSchoolId = mBaseActivity.getUser_2().schoolId;
    mApiToken = mBaseActivity.getUser_2().apiToken.token;
    // Starts on the current day; the date controls move this one instance and every query reads
    // it.
    mCalendar = Calendar.getInstance();

    setHeaderTitle(getString(R.string.title_fragment_contact_book_review));
    mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
    mHeaderRightBtn.setText(R.string.submit);
    mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
    mHeaderRightBtn.setVisibility(View.VISIBLE);
    mHeaderRightBtn.setOnClickListener(this);

    mClassNameTv.setText("");
    mPickClassView.setOnClickListener(this);
    mAllStudentCheckedView.setOnClickListener(this);
    mPreviousDayBtn.setOnClickListener(this);
    mContactBookDateTv.setOnClickListener(this);
    mNextDayBtn.setOnClickListener(this);

    // pick class
    ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 10, mApiToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
          @Override
          public void onNext(List<MsgTarget> msgTargets) {
            // An empty reply leaves the cache and the current selection untouched.
            if (msgTargets.size() > 0) {
              SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 10, msgTargets);
              // Auto-selects only when nothing is chosen yet, so a class already set by a push or
              // the side menu is not overwritten if this reply arrives later.
              if (mMsgTarget == null) {
                mMsgTarget = msgTargets.get(0);
                mClassNameTv.setText(mMsgTarget.targetName);
                refreshStructList(0L);
              }
            }
          }
        });

    // init list
    mCommBookReviewListAdapter = new CommBookReviewListAdapter(mBaseActivity, false, mCommBookReviewListAdapterCallback);
    mCommBookReviewListAdapter.setIsDirector(mBaseActivity.getUser_2().userLevel == User.LEVEL_DIRECTOR);
    mList.setAdapter(mCommBookReviewListAdapter);
    // Only pull-to-refresh is used; the onLoadMore handler below is empty.
    mList.setPullLoadEnable(false);
    mList.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Each new touch updates the header label before a pull can start: 150000 ms since the
        // last refresh gives 150000 / 60000 = 2 minutes by integer division, while under a minute,
        // or no refresh yet, shows the just-now text.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          long current = System.currentTimeMillis();
          if (mLastRefreshTime != 0 && current - mLastRefreshTime >= 60 * 1000) {
            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (current - mLastRefreshTime) / (60 * 1000)));
          } else {
            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
          }
        }
        // Returning false lets the list still handle scrolling and the pull gesture.
        return false;
      }
    });
    mList.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        refreshList();
        // The time is stamped when the request starts, not when it finishes.
        mLastRefreshTime = System.currentTimeMillis();
      }

      @Override
      public void onLoadMore() {
      }
    });
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The edit screen reads the list through a static field, so it must be set before the
        // activity starts.
        CommBookEditActivity.mCommBookList = mCommBookReviewListAdapter.getData();
        Intent intent = new Intent(mBaseActivity, CommBookEditActivity.class);
        intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.comment);
        // The index sent is one less than the list position, so tapping position 3 opens entry 2
        // of the adapter data.
        intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);
        startActivity(intent);
      }
    });

    // With no push extra this passes 0, which refreshDataByPush ignores.
    refreshDataByPush(mBaseActivity.getIntent().getLongExtra("EXTRA_NAME_CONTACT_BOOK_ID", 0L));
  }

  /**
   * Public so a later push can also drive the screen; it does nothing for a non-positive id or
   * before onActivityCreated has set mBaseActivity.
   */
  public void refreshDataByPush(long contactBookId) {
    if (contactBookId > 0 && mBaseActivity != null) {
      mBaseActivity.showProgressDialog(R.string.processing);
      ApiHelper.getApiService().getCommBook(contactBookId, mApiToken)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new BaseSubscriber<SchoolRecordCommBook>(getContext(), true) {
            @Override
            public void onNext(SchoolRecordCommBook book) {
              if (book == null) return;
              if (book == null) return;
              // Only classes already cached by syncMsgTargets can match; since that cache is
              // filled by an async call, a book whose class is not yet cached changes nothing.
              for (MsgTarget m : SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 10)) {
                if (m.targetId == book.schoolCourseId) {
                  mMsgTarget = m;
                  mClassNameTv.setText(mMsgTarget.targetName);
                  // Moves the calendar to the book's issue day, so the list that refreshStructList
                  // loads shows that day.
                  mCalendar.setTime(book.issueTime);
                  // Passing the book's structure id makes refreshStructList select that structure
                  // instead of the first one.
                  refreshStructList(book.commBookStructId);
                  return;
                }
              }
            }
          });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
        @Override
        public void done(MsgTarget msgTarget) {
          mMsgTarget = msgTarget;
          // The menu may return null; the label is then cleared and refreshStructList shows the
          // no-class message without querying.
          mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
          refreshStructList(0L);
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (getActivity() != null) {
      ((MainActivity) getActivity()).removeSecondaryMenuCallback();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.header_right_btn:
          // Captured before the dialog opens, so confirming submits the ids that were checked when
          // the button was tapped.
          final List<Long> schoolRecordIdList = mCommBookReviewListAdapter.getCheckedList();
          if (schoolRecordIdList.size() == 0) {
            Tool.toastMsg(getContext(), R.string.please_select_approve_item);
            return;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
              .setMessage(getString(R.string.sure_to_submit_approve_result))
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  BodyParam.CommBookReview param = new BodyParam.CommBookReview();
                  param.userId = mUserId;
                  param.apiToken = mApiToken;
                  param.schoolRecordIdList = schoolRecordIdList;
                  mBaseActivity.showProgressDialog(R.string.processing);
                  ApiHelper.getApiService().putCommBookReview(param)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                          super.onCompleted();
                          // Runs after the request succeeds; presumably the base subscriber's
                          // onCompleted handles the progress dialog.
                          mBaseActivity.showHeaderRightBtn();
                        }

                        @Override
                        public void onNext(RequestResult<String> result) {
                          // A message is shown for every result code, but only a positive code
                          // clears select-all and reloads the list.
                          int msgResId = ResultCodeTable.getMsgResId(result.code);
                          Tool.toastMsg(mBaseActivity, msgResId);
                          if (result.code > 0) {
                            mAllStudentCheckedCb.setChecked(false);
                            refreshList();
                          }
                        }
                      });
                }
              })
              .setNegativeButton(R.string.no, null);
          mBaseActivity.showAlertDialog(builder);
        break;
      case R.id.comm_book_review_pick_class_ll:
        ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId, 10);
        break;
      case R.id.comm_book_review_all_checked_ll:
        // The checkbox is flipped first, and its new state is then applied to every row in the
        // adapter.
        mAllStudentCheckedCb.setChecked(!mAllStudentCheckedCb.isChecked());
        mCommBookReviewListAdapter.checkAll(mAllStudentCheckedCb.isChecked());
        break;
      case R.id.comm_book_review_previous_day_btn:
        // Calendar.add carries across month and year, so stepping back from 1 March gives the last
        // day of February.
        mCalendar.add(Calendar.DAY_OF_MONTH, -1);
        refreshList();
        break;
      case R.id.comm_book_review_date_tv:
        new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker picker, int year, int month, int day){
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            refreshList();
          }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        break;
      case R.id.comm_book_review_next_day_btn:
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        refreshList();
        break;
      case R.id.comm_book_review_pick_struct_ll:
        // Null means no structure list has loaded yet for the class; either case just shows a
        // message.
        if (mCommBookStructList == null || mCommBookStructList.size() ==0) {
          Tool.toastMsg(mBaseActivity, R.string.comm_book_no_sturct);
        } else {
          AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext())
              .setTitle(R.string.label_choose_comm_book_struct)
              .setAdapter(new ArrayAdapter(getContext(), android.R.layout.select_dialog_item, mCommBookStructList), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                  // The dialog index maps straight to the list, which has not changed since the
                  // dialog was built.
                  mCommBookStruct = mCommBookStructList.get(pos);
                  mStructNameTv.setText(mCommBookStruct.name);
                  refreshList();
                }
              });
          mBaseActivity.showAlertDialog(builder2);
        }
        break;
    }
  }

  /**
   * Handles delete requests from list rows, asking for confirmation before calling the server.
   */
  private CommBookReviewListAdapter.Callback mCommBookReviewListAdapterCallback = new CommBookReviewListAdapter.Callback() {
    @Override
    public void onDeleteBtnClick(final SchoolRecordCommBook commonBook) {
      new AlertDialog.Builder(mBaseActivity)
          .setMessage(R.string.sure_to_delete_student_contact_book)
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mBaseActivity.showProgressDialog(R.string.loading);
              ApiHelper.getApiService().deleteStudentCommBook(mSchoolId, mUserId, commonBook.schoolRecordId, mApiToken)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseSubscriber<List<SchoolRecordCommBook>>(mBaseActivity, true) {
                    @Override
                    public void onNext(List<SchoolRecordCommBook> schoolRecordCommBooks) {
                      // A null reply skips the message and reload; any non-null list, even an
                      // empty one, counts as success and reloads the current query.
                      if (schoolRecordCommBooks == null) return;
                      Tool.toastMsg(mBaseActivity, R.string.save);
                      refreshList();
                    }
                  });
            }
          })
          .setNegativeButton(R.string.no, null)
          .show();
    }
  };

  /**
   * A structId of 0 selects the first structure; a nonzero id selects the one whose id matches.
   */
  private void refreshStructList(final long structId) {
    if (mMsgTarget == null) {
      Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
      return;
    }
    mBaseActivity.showProgressDialog(R.string.loading);
    ApiHelper.getApiService().getCommBookStructList(mMsgTarget.targetId, mApiToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<CommBookStruct>>(getContext(), true) {
          @Override
          public void onNext(List<CommBookStruct> commBookStructs) {
            // Cleared first, so a reply where nothing matches leaves no stale structure from the
            // previous class.
            mCommBookStruct = null;
            mCommBookStructList = commBookStructs;
            if (mCommBookStructList == null || mCommBookStructList.size() == 0) {
              mStructNameTv.setText(R.string.comm_book_no_sturct);
              mPickStructView.setVisibility(View.VISIBLE);
              Tool.toastMsg(mBaseActivity, R.string.comm_book_no_sturct);
              // With no structures the list is emptied, and the picker stays visible so tapping it
              // shows the no-structure message.
              mCommBookReviewListAdapter.setData(null);
            } else {
              for (CommBookStruct struct : mCommBookStructList) {
                // With ids [5, 7], structId 7 selects the second entry and 0 selects the first;
                // structId 9 matches none, so nothing is selected and the list is not reloaded.
                if (structId == 0 || struct.commBookStruct_id == structId) {
                  mCommBookStruct = struct;
                  break;
                }
              }
              if (mCommBookStruct != null) {
                // The picker is hidden when there is only one structure to choose.
                mPickStructView.setVisibility(mCommBookStructList.size() <= 1 ? View.GONE : View.VISIBLE);
                mStructNameTv.setText(mCommBookStruct.name);
                refreshList();
              }
            }
          }
        });
  }

  private void refreshList() {
    // The date label updates even when no class is selected, so the date controls still show the
    // chosen day.
    mContactBookDateTv.setText(sdf.format(mCalendar.getTime()));
    if (mMsgTarget == null) {
      Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
      // Stops the refresh indicator, which a pull may have started, even though no request is
      // sent.
      onLoad();
      return;
    }
    // The rows are about to be replaced, so the select-all box must not stay checked for rows that
    // are gone.
    mAllStudentCheckedCb.setChecked(false);
    mBaseActivity.showProgressDialog(R.string.loading);
    ApiHelper.getApiService().getStudentCommBookList(mUserId, mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), 0, 1, mCommBookStruct == null ? 0L : mCommBookStruct.commBookStruct_id, mApiToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<SchoolRecordCommBook>>(getContext(), true) {
          @Override
          public void onCompleted() {
            super.onCompleted();
            // Stops the pull-to-refresh indicator once the request completes.
            onLoad();
          }

          @Override
          public void onNext(List<SchoolRecordCommBook> list) {
            if (list.size() == 0) {
              Tool.toastMsg(mBaseActivity, R.string.no_data);
            } else {
              Tool.cancelToastMsg();
            }
            List<SchoolRecordCommBook> newList = new ArrayList<>();
            for (SchoolRecordCommBook book : list) {
              // Every row is marked disabled, whether or not it is kept.
              book.disabled = true;
              // Rows with a positive schoolRecordId and a parentId of 0 are left out; every other
              // row is kept in its original order.
              if (book.schoolRecordId > 0L && book.parentId == 0L) {} else {
                newList.add(book);
              }
            }
            mCommBookReviewListAdapter.setData(newList);
            // Scrolls back to the top so a new day or class starts at its first row.
            mList.setSelection(0);
          }
        });
  }

  private void onLoad() {
    // Stops both the refresh and load-more indicators; load-more is disabled here, so the second
    // call has no visible effect.
    mList.stopRefresh();
    mList.stopLoadMore();
  }
}
