/*
 * Shows a chat-style message list between the logged-in parent and one of their children, and
 * sends text or sticker messages to the selected child. On create it loads the parent's children
 * into a spinner. Picking a child builds a new list adapter and calls refreshList, which fetches
 * one page of messages with an MD5-signed request and marks unread messages addressed to the
 * parent as read. mListStartIndex holds the paging offset shared by refresh and load-more, and the
 * sticker image view's tag carries the picked sticker id, where 0 means none. IS_RUNNING is true
 * only between onResume and onPause.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.ParentChildMsgListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.SlientSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentChildMsg;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 父母和孩子之间的消息
 */
public class ParentChildMsgActivity extends BaseActivity implements View.OnClickListener {

    //是否已经启动
    public static boolean IS_RUNNING = false;

    //是否自动刷新消息列表的Extra Name
    public static final String EXTRA_NAME_AUTO_REFRESH = "EXTRA_NAME_AUTO_REFRESH";

    private long mSelectedChildId; //选中的孩子ID
    private XListView mList; //消息列表

    /**
     * Offset sent with each page request: set to 0 on a refresh and advanced by the size of each
     * received page, so load-more continues where the last page ended.
     */
    private int mListStartIndex; // 向服务器请求获得的开始索引

    private ParentChildMsgListAdapter mParentChildMsgListAdapter; // 展示消息列表的Adapter

    /**
     * Set only by pull-to-refresh; 0 means no pull-refresh has happened yet, and the touch
     * listener then shows "just now".
     */
    private long mLastRefreshTime; // 最后刷新时间
    private EditText mMsgEt; // 消息编辑框
    private View mStickerBtn; // 贴图按钮
    private Button mSendBtn; // 发送按钮

    /**
     * Its tag holds the picked sticker id as an Integer, 0 meaning no sticker; onClick casts the
     * tag to int, so it must always hold an Integer.
     */
    private ImageView mStickerPickIv; // 贴图选中

    /**
     * Pixel heights for the sticker container: 60 dp once a sticker is picked, 40 dp after a
     * reset.
     */
    private int mDp60; //60 dp
    private int mDp40; //40 dp

    //选择孩子的下拉框
    private Spinner mChildrenSp;
    private ImageView mChildHeaderImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_child_msg);

        // Converted once here so the sticker pick and reset paths can reuse the pixel values.
        mDp40 = Tool.transDP2PX(this, 40);
        mDp60 = Tool.transDP2PX(this, 60);

        // Must run before the listener setup below, because the view fields stay null until
        // initView assigns them.
        initView();
        hiddenHeaderRightBtn();

        mStickerBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        // Load-more stays off until refreshList receives a full page.
        mList.setPullLoadEnable(false);

        // On each touch-down the header's time label is updated. For example, a last refresh
        // 150000 ms ago gives 150000 / 60 / 1000 = 2 minutes, while under a minute or no refresh
        // yet shows "just now". Returning false lets XListView still handle the gesture.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / 60 / 1000)));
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
                refreshList(true);
                // The time is recorded when the request starts, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mChildrenSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner items are the User objects given to the ArrayAdapter built in onNext
                // below.
                User currentChild = (User) parent.getItemAtPosition(position);
                changeChild(currentChild);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getChild(getUser_2().userId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<User>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<User> children) {
                        ArrayAdapter<User> adapter = new ArrayAdapter<>(ParentChildMsgActivity.this, android.R.layout.simple_spinner_item, children);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mChildrenSp.setAdapter(adapter);
                        // With no children the spinner stays empty and no child is selected, so no
                        // adapter exists and refreshList only stops the list animations.
                        int size = children.size();
                        if (size == 0)
                            return;

                        // Keeps an already chosen child if it is in the new list. If no id
                        // matches, the loop ends without calling setSelection.
                        if (mSelectedChildId > 0) {
                            int index = 0;
                            for (; index < size; index++) {
                                if (children.get(index).userId == mSelectedChildId) {
                                    mChildrenSp.setSelection(index);
                                    break;
                                }
                            }
                        } else {
                            mChildrenSp.setSelection(0);
                        }
                    }
                });

        // Handles the launch intent's auto-refresh flag the same way as later intents. onNewIntent
        // reloads only when mSelectedChildId > 0; otherwise the first load comes from changeChild
        // once the spinner selects a child.
        onNewIntent(getIntent());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Static flag, so its value is shared by every instance of this activity.
        IS_RUNNING = true;
    }

    @Override
    public void onPause() {
        IS_RUNNING = false;
        super.onPause();
    }

    /**
     * 切换孩子
     *
     * @param child 要切换到的孩子
     */
    private void changeChild(User child) {
        // A fresh adapter per child drops the previous child's messages, and refreshList(true)
        // then reloads from offset 0.
        mSelectedChildId = child.userId;
        Glide.with(this).load(ApiHelper.getImgUrl(child.pic)).override(300, 300).error(R.drawable.default_user_pic).into(mChildHeaderImg);
        mParentChildMsgListAdapter = new ParentChildMsgListAdapter(this, child.userId, child.pic, getUser_2().userId, getUser_2().pic);
        mList.setAdapter(mParentChildMsgListAdapter);
        refreshList(true);

    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        super.initView();

        mStickerPickIv = (ImageView) findViewById(R.id.parent_child_msg_sticker_pick_iv);
        mMsgEt = (EditText) findViewById(R.id.parent_child_msg_et);
        mList = (XListView) findViewById(R.id.parent_child_msg_list);
        mStickerBtn = findViewById(R.id.parent_child_msg_sticker_v);
        mSendBtn = (Button) findViewById(R.id.parent_child_msg_send_btn);

        mChildrenSp = (Spinner) findViewById(R.id.children_sp);
        mChildHeaderImg = (ImageView) findViewById(R.id.child_header_img);

        // Starts with no sticker picked, so the send check in onClick treats the sticker as
        // absent.
        mStickerPickIv.setTag(0);

        setHeaderTitle(getString(R.string.title_activity_parent_child_msg));
        mChildHeaderImg.setImageResource(R.drawable.default_user_pic);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored, which also makes the null check below always pass.
        if (intent == null) {
            return;
        }

        if (intent != null) {
            // A missing extra defaults to false, so a plain intent does not reload the list.
            boolean autoRefresh = intent.getBooleanExtra(EXTRA_NAME_AUTO_REFRESH, false);
            if (autoRefresh) {
                if (mSelectedChildId > 0) {
                    refreshList(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The keyboard is hidden for every click, before the button is dispatched.
        Tool.hideKeyboard(this);

        switch (id) {
            case R.id.parent_child_msg_send_btn: {

                int stickerId = (int) mStickerPickIv.getTag();
                String msg = mMsgEt.getText().toString();
                // A message needs text, a sticker, or both; an empty text with sticker 0 is
                // rejected with a toast.
                if (TextUtils.isEmpty(msg) && stickerId == 0) {
                    Tool.toastMsg(this, R.string.please_input_msg_activity_parent_child_msg);
                    return;
                }


                BodyParam.ParentChildMsg param = new BodyParam.ParentChildMsg();
                param.msg = msg;
                param.fromUserId = getUser_2().userId;
                // The receiver is the child currently selected in the spinner.
                param.toUserId = mSelectedChildId;
                param.msgImageId = stickerId;

                // The list is cleared and reloaded, and RESULT_OK set, only when the server's code
                // is greater than 0.
                ApiHelper.getApiService().postParentChildMsg(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // Re-enables the send button that was disabled right after the
                                // request was issued.
                                mSendBtn.setEnabled(true);
                            }

                            @Override
                            public void onNext(RequestResult<String> requestResult) {

                                if (requestResult.code > 0) {
                                    resetMsg();
                                    refreshList(true);
                                    setResult(RESULT_OK);
                                }
                            }
                        });

                // Disabled after the request is issued so a second tap cannot send the same
                // message again while it is pending.
                mSendBtn.setEnabled(false);
                break;
            }
            case R.id.parent_child_msg_sticker_v: {
                Intent intent = new Intent(this, MsgStickerListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_MSG_STICKER);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when text is typed; a picked sticker alone does not trigger
        // the dialog.
        if (!TextUtils.isEmpty(mMsgEt.getText())) {
            showAlertDialog(new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_quit_activity_parent_child_msg)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The qualified super call skips this override, so the dialog is not shown
                    // again.
                    ParentChildMsgActivity.super.onBackPressed();
                }
            }).setNegativeButton(R.string.no, null));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_MSG_STICKER) {
            if (resultCode == RESULT_OK) {
                // The sticker picker returns the sticker id and a bitmap for the preview; a
                // missing id falls back to 0, which counts as no sticker.
                int resId = data.getIntExtra("EXTRA_NAME_EMOJI_ID", 0);
                Bitmap bitmap = data.getParcelableExtra("EXTRA_NAME_PICK_BITMAP");

                mStickerPickIv.setTag(resId);
                mStickerPickIv.setImageBitmap(bitmap);
                ((ViewGroup) mStickerPickIv.getParent()).getLayoutParams().height = mDp60;

            } else if (resultCode == RESULT_USER_CANCEL) {

                // Cancelling the picker clears any sticker picked before.
                resetStickBtn();

            }
        }
    }

    /**
     * 刷新消息列表
     *
     * @param isRefresh 是否是刷新.
     */
    private void refreshList(final boolean isRefresh) {
        // With no child selected there is no adapter; the call only stops the pull animations.
        if (mParentChildMsgListAdapter == null) {
            onLoad();
            return;
        }

        long userId = getUser_2().userId;
        String token = getUser_2().apiToken.token;

        if (isRefresh) {
            // A refresh restarts at offset 0 and shows a progress dialog; load-more keeps the
            // current offset.
            mListStartIndex = 0;
            showProgressDialog(R.string.loading);
        }

        final int count = getListPageCount(); //分页显示数
        final int maxItemCount = getListMaxCount(); //最大显示数

        // Row count before this page arrives, used to keep the scroll position after load-more.
        final int lastItemCount = mParentChildMsgListAdapter.getCount();

        // Signature text is "zyo" + userId + "_" + childId + "_" + start + "_" + count + "isai";
        // for example user 7, child 12, start 0 and count 20 give "zyo7_12_0_20isai", which is
        // then MD5-hashed.
        String signStr = TextUtils.concat("zyo", String.valueOf(userId), "_", String.valueOf(mSelectedChildId), "_", String.valueOf(mListStartIndex), "_", String.valueOf(count), "isai").toString();

        String sign = Crpto.md5(signStr);
        // The ids, offset and count passed here must match the values used in the signature text.
        ApiHelper.getApiService().getParentChildMsg(userId, mSelectedChildId, mListStartIndex, count, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ParentChildMsg>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ParentChildMsg> list) {
                        if (list == null) {
                            return;
                        }

                        if (isRefresh) {
                            mParentChildMsgListAdapter.setData(list);
                            // After a refresh the list is scrolled to its last row.
                            mList.setSelection(mList.getCount() - 1);
                        } else {
                            mParentChildMsgListAdapter.addData(list);
                            // After load-more the view stays near the earlier rows: for example,
                            // if the list reports 42 rows and 20 rows were there before, selection
                            // goes to 42 - 20 - 2 = 20.
                            mList.setSelection(mList.getCount() - lastItemCount - 2);
                        }

                        int listSize = list.size();

                        // Advancing by the actual page size keeps the next request's offset exact
                        // even when a short page comes back.
                        mListStartIndex += listSize;

                        int currentItemCount = mParentChildMsgListAdapter.getCount();
                        // Load-more is enabled only when a full page came back and the total is
                        // still under the maximum. For example, with a page size of 20, a page of
                        // 20 and 40 rows under a maximum of 100 enables it, while a page of 15
                        // disables it.
                        if (listSize >= count && currentItemCount < maxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }

                        long userId = getUser_2().userId;

                        // 将消息设置为已读
                        for (ParentChildMsg parentChildMsg : list) {
                            // Only messages sent to the current user are marked read; the parent's
                            // own sent messages are skipped.
                            if (parentChildMsg.toUserId == userId) {
                                // A read time of 0 or less is treated as unread. Each such message
                                // gets its own request, whose result is not shown to the user.
                                if (parentChildMsg.readTime.getTime() <= 0) {
                                    ApiHelper.getApiService().putParentChildMsg(new BodyParam.ParentChildMsgLog(parentChildMsg.msgId))
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new SlientSubscriber<RequestResult<String>>());
                                }
                            }
                        }

                        // The toast also appears when a load-more page comes back empty.
                        if (list.size() == 0)
                            Tool.toastMsg(ParentChildMsgActivity.this, R.string.no_msg_list_activity_parent_child_msg);
                    }
                });
    }

    private void onLoad() {
        // Ends both the pull-to-refresh header and the load-more footer animations. Called when a
        // page request completes and when there is no adapter.
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * 重置消息
     */
    private void resetMsg() {
        // Runs after a successful send, so the text and sticker are cleared only once the server
        // has accepted them.
        mMsgEt.setText("");
        resetStickBtn();
    }

    private void resetStickBtn() {
        // Puts back the state initView sets up: sticker id 0, the default button image and the 40
        // dp container height.
        mStickerPickIv.setTag(0);
        mStickerPickIv.setImageResource(R.drawable.btn_stick);
        ((ViewGroup) mStickerPickIv.getParent()).getLayoutParams().height = mDp40;
    }
}
