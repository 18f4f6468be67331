/*
 * Lets the user apply for or cancel a notification service through one server endpoint, then shows
 * the outcome. onCreate builds the layout, binds the two buttons and passes the launch intent to
 * onNewIntent, so init runs both at first creation and whenever a new intent is delivered. The
 * apply call, on success, opens the URL the server returns in its message; the cancel call, on
 * success, shows a confirmation and closes the screen. Both calls run on the io scheduler and
 * handle results on the main thread.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.ApplyLineNotify;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LineNotifyServiceActivity extends BaseActivity implements View.OnClickListener {
  private LayoutInflater mLi;

  private Button mApplyBtn;
  private Button mCancelBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_line_notify_service);
    mLi = getLayoutInflater();
    initView();
    // Routing the first intent through onNewIntent keeps one setup path, so init also runs on
    // first creation and not only on redelivery.
    onNewIntent(getIntent());
  }

  //============================================================================
  // [Life Circle]
  //============================================================================
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    init();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  //============================================================================
  // [Init View]
  //============================================================================
  @Override
  public void initView() {
    super.initView();
    setHeaderTitle(getString(R.string.sys_setting_line_noti));
    mApplyBtn = (Button) findViewById(R.id.line_noti_apply_btn);
    mApplyBtn.setOnClickListener(this);
    mCancelBtn = (Button) findViewById(R.id.line_noti_cancel_btn);
    mCancelBtn.setOnClickListener(this);
  }

  //============================================================================
  // [Helper Function]
  //============================================================================
  private void init() {
    // The shared header's right button has no use here, so it is hidden while keeping its space in
    // the layout.
    Button headerRightBtn = (Button) findViewById(R.id.header_right_btn);
    headerRightBtn.setVisibility(View.INVISIBLE);
  }

  //============================================================================
  // [onClick]
  //============================================================================
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.line_noti_apply_btn:
        apiApplyLineNotify();
        break;
      case R.id.line_noti_cancel_btn:
        apiCancelLineNotify();
        break;
    }
  }

  //============================================================================
  // [Connection Action]
  //============================================================================

  public void apiApplyLineNotify() {
    // Apply and cancel call the same endpoint; the fourth argument, 0 here and 1 in
    // apiCancelLineNotify, is the only value that differs between them.
    ApiHelper.getApiService()
        .getApplyLineNotify(
            getUser_2().userId, getUser_2().schoolId, "com.nordemex.mobile.isai.kcyingge", 0, "", getUser_2().apiToken.token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<ApplyLineNotify>(getApplicationContext(), true) {
          @Override
          public void onNext(ApplyLineNotify obj) {
            // A null body shows the network error text; status 200 is success; any other status
            // shows the server's own message text.
            if (obj == null) {
              Tool.toastMsg(LineNotifyServiceActivity.this.getApplicationContext(), R.string.network_connection_error);
            } else if (obj.status == 200) {
              // On success the message field carries an address, which is opened with an
              // ACTION_VIEW intent in whatever app handles it.
              Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.message));
              LineNotifyServiceActivity.this.startActivity(it);
            } else {
              Tool.toastMsg(LineNotifyServiceActivity.this.getApplicationContext(), obj.message);
            }
          }
        });
  }

  public void apiCancelLineNotify() {
    ApiHelper.getApiService()
        .getApplyLineNotify(
            getUser_2().userId, getUser_2().schoolId, "com.nordemex.mobile.isai.kcyingge", 1, "", getUser_2().apiToken.token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<ApplyLineNotify>(getApplicationContext(), true) {
          @Override
          public void onNext(ApplyLineNotify obj) {
            if (obj == null) {
              Tool.toastMsg(LineNotifyServiceActivity.this.getApplicationContext(), R.string.network_connection_error);
            } else if (obj.status == 200) {
              // After a successful cancel the screen closes right after the toast, so the user
              // goes back to the previous screen.
              Tool.toastMsg(LineNotifyServiceActivity.this.getApplicationContext(), R.string.line_noti_service_msg_srv_canceled);
              LineNotifyServiceActivity.this.finish();
            } else {
              Tool.toastMsg(LineNotifyServiceActivity.this.getApplicationContext(), obj.message);
            }
          }
        });
  }
}
