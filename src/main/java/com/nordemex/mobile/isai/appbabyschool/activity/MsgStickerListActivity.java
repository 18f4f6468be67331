/*
 * Lets the user pick a message sticker. Sticker categories appear as a row of icons built from the
 * local database, and the grid shows the stickers of the selected category. On start the activity
 * shows whatever categories are already stored and also fetches the sticker list from the server;
 * a non-empty reply is synced into the database. Tapping a sticker loads its image as a 100x100
 * bitmap and returns it with the sticker id, while the cancel button returns RESULT_USER_CANCEL.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.MsgStickerListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MsgStickerListActivity extends BaseActivity {
    private Button mCacnelBtn;
    private LinearLayout mStickTypeList;
    private GridView mStickList;

    private MsgStickerListAdapter mStickerListAdapter;
    private ArrayList<MsgEmoji> mMsgEmojisTypeList;
    private int mDp40;
    /**
     * Holds the return value of the first refreshStickerType call, so it is true only when the
     * database already had categories at startup.
     */
    private boolean mListShowed;

    //region 覆写的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_sticker_list);

        // 40dp converted to pixels, used as the width of each category icon.
        mDp40 = Tool.transDP2PX(this, 40);

        initView();

        // 获取表情标签
        ApiHelper.getApiService().getMsgEmoji(getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgEmoji>>(getApplicationContext(), false) {
                    public void onNext(List<MsgEmoji> data) {
                        // 如果服务器返回了表情数据，就同步到数据库
                        if (data != null && data.size() > 0) {
                            SQLiteHelper helper = SQLiteHelper.getInstance(MsgStickerListActivity.this);
                            helper.syncMsgSticks(data);

                            // 如果需要加载新增的表情标签
                            if (mListShowed == false) refreshStickerType();
                        }
                    }
                });

        // 设置按钮操作
        mCacnelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_USER_CANCEL);
                finish();
            }
        });

        // 设置表情列表
        mStickerListAdapter = new MsgStickerListAdapter(this);
        mStickList.setAdapter(mStickerListAdapter);
        mStickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgEmoji bean = (MsgEmoji) parent.getItemAtPosition(position);
                int emojiId = bean.emojiId;
                // emojiId is captured before the asynchronous load. The activity stays open until
                // the bitmap arrives, and only then is the result set.
                Glide.with(MsgStickerListActivity.this).load(ApiHelper.getImgUrl(bean.pic)).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null bitmap leaves the activity open with no result set.
                        if (resource == null) return;

                        Intent data = new Intent();
                        data.putExtra("EXTRA_NAME_EMOJI_ID", emojiId);
                        // Bitmap is Parcelable, so the image itself travels back in the result
                        // Intent.
                        data.putExtra("EXTRA_NAME_PICK_BITMAP", resource);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });

        // Runs after the adapter is set, because selecting the first category calls
        // changeStickerList, which writes into mStickerListAdapter.
        mListShowed = refreshStickerType();
    }
    //endregion

    //region 视图初始化
    @Override
    public void initView() {
        mCacnelBtn = (Button) findViewById(R.id.cancel_btn_activity_msg_sticker_list);
        mStickTypeList = (LinearLayout) findViewById(R.id.stick_type_vp_activity_msg_sticker_list);
        mStickList = (GridView) findViewById(R.id.stick_list_gv_activity_msg_sticker_list);
    }
    //endregion

    //region 表情相关
    // 更新表情标签数据
    private boolean refreshStickerType() {
        SQLiteHelper helper = SQLiteHelper.getInstance(this);
        // Parent id 0 is queried for the category entries, while changeStickerList queries a
        // category's emojiId for that category's stickers.
        mMsgEmojisTypeList = helper.getMsgEmojiList(0);

        if (mMsgEmojisTypeList.size() > 0) {
            // 重置标签内容
            mStickTypeList.removeAllViews();
            for (MsgEmoji bean : mMsgEmojisTypeList) {
                addStickerTypeView(bean);
            }

            // 默认选中第一个表情列表
            View v = mStickTypeList.getChildAt(0);
            // performClick runs the icon's own listener, which highlights it and fills the grid.
            // When the list is empty, the row is left untouched and false is returned.
            v.performClick();
            return true;
        }

        return false;
    }

    // 添加单个标签
    private void addStickerTypeView(MsgEmoji emoji) {
        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setAdjustViewBounds(true);
        // Unselected icons are drawn at half opacity; the selected one is raised to full opacity
        // in the click handler.
        view.setAlpha(0.5f);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Child order matches mMsgEmojisTypeList because icons are added in list order
                // after removeAllViews, so a child index selects the matching category.
                int selectIndex = -1;

                // 因为只有一个选中，因此需要循环取消其他
                int childCount = mStickTypeList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = mStickTypeList.getChildAt(i);
                    if (view != clickedView)
                        view.setAlpha(0.5f);
                    else {
                        clickedView.setAlpha(1.0f);
                        selectIndex = i;
                    }
                }

                // Only calls changeStickerList when a matching list entry exists.
                if (selectIndex > -1 && selectIndex < mMsgEmojisTypeList.size()) {
                    changeStickerList(mMsgEmojisTypeList.get(selectIndex).emojiId);
                }
            }
        });

        // 按固定尺寸加载图片
        Glide.with(this).load(ApiHelper.getImgUrl(emoji.pic)).override(100, 100).into(view);
        // Each icon is 40dp wide, fills the row's height and has 10px of spacing on its right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDp40, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 10, 0);
        mStickTypeList.addView(view, lp);
    }

    // 改变表情内容
    private void changeStickerList(int parentId) {
        SQLiteHelper helper = SQLiteHelper.getInstance(this);
        ArrayList<MsgEmoji> dataList = helper.getMsgEmojiList(parentId);
        // Replaces the grid's contents with the chosen category's stickers.
        mStickerListAdapter.setData(dataList);
    }
    //endregion
}
