/*
 * Backs a ListView of message subjects under review: it keeps them in mData and turns each one
 * into a recycled row. getView wires the row listeners once per inflated view. On every call it
 * then re-tags the check icon, delete button, publish-to button and row container with the current
 * MsgSubject, so each listener acts on whatever item the recycled row shows when it is clicked.
 * Tapping the check icon flips the item's isChecked flag, and getCheckedMsgIdList later collects
 * those flags. Delete asks for confirmation, calls the server, and removes the item from mData
 * only when the result code is positive.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AuditDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReviewMsgListAdapter extends BaseAdapter {
    final private LayoutInflater mInflater;
    final private int mReviewMsgType;
    final private MsgViewHelper mMsgViewHelper;
    final private Context mContext;
    final private User mUser;
    final private BaseActivity mBaseActivity;

    private List<MsgSubject> mData = new ArrayList<>();

    /**
     * Walks mData in order and keeps the msgId of each item whose isChecked flag is set. For
     * example, with three items where the first and third are checked, it returns those two ids in
     * that order; with none checked it returns an empty list.
     */
    public ArrayList<Integer> getCheckedMsgIdList() {
        ArrayList<Integer> msgIdList = new ArrayList<>();
        for (MsgSubject msg : mData) {
            if (msg.isChecked) {
                msgIdList.add(msg.msgId);
            }
        }

        return msgIdList;
    }


    /**
     * Takes a BaseActivity rather than a plain Context because the delete flow needs its
     * showProgressDialog and the user comes from getUser_2. The user is read once here, so every
     * row and every delete request uses that same User for the adapter's whole life.
     */
    public ReviewMsgListAdapter(BaseActivity context, int reviewMsgType) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mReviewMsgType = reviewMsgType;
        mContext = context;
        mMsgViewHelper = new MsgViewHelper(mContext, false);
        mBaseActivity = context;
        mUser = context.getUser_2();
    }


    /**
     * Appends in place to whatever list mData currently refers to; after setData that is the
     * caller's own list object, which therefore grows too.
     */
    public void addData(List<MsgSubject> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference rather than copying it; null becomes an empty list so
     * getCount and getItem never touch null.
     */
    public void setData(List<MsgSubject> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgSubject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so an item's id shifts when an earlier item is
        // removed by a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken from the parent and made final so the listeners created below can start
        // AuditDetailActivity with it; Glide also loads the sticker with it.
        final Context context = parent.getContext();

        final MsgSubject item = getItem(position);

        ViewHolder viewHolder;
        // View lookups and listeners are set up only when a new row is inflated; a recycled row
        // gets the same ViewHolder back from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_review_msg, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.msg_review_check_iv);

            viewHolder.msgSticker = (ImageView) convertView.findViewById(R.id.msg_subject_sticker_niv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.msg_subject_title_tv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.msg_subject_content_tv);

            viewHolder.msgOnlyPublisherTv = (TextView) convertView.findViewById(R.id.msg_subject_only_publisher_tv);

            viewHolder.publishToLayout = (LinearLayout) convertView.findViewById(R.id.msg_subject_publishto_ll);
            viewHolder.publishToBtn = (Button) convertView.findViewById(R.id.msg_subject_publishto_btn);

            viewHolder.delBtn = (Button) convertView.findViewById(R.id.msg_subject_delete_btn);

            viewHolder.oriIssuerNameTv = (TextView) convertView.findViewById(R.id.msg_ori_issuer_name_tv);

            // Delete buttons appear only for users at LEVEL_DIRECTOR or above; since mUser is
            // fixed at construction, deciding this once per inflated row is enough.
            viewHolder.delBtn.setVisibility(mUser.userLevel >= User.LEVEL_DIRECTOR ? View.VISIBLE : View.GONE);

            //选中回复
            viewHolder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    // Reads the item from the view's tag, not from this call's item, because the
                    // row is recycled and the tag is rebound to the current item on every getView.
                    // The flag is stored on the MsgSubject itself, so it survives scrolling, and
                    // the icon is swapped directly without notifyDataSetChanged.
                    MsgSubject sub = (MsgSubject) v.getTag();
                    sub.isChecked = !sub.isChecked;
                    if (sub.isChecked) {
                        iv.setImageResource(R.drawable.btn_check_review_msg_c);
                    } else {
                        iv.setImageResource(R.drawable.btn_check_review_msg_n);
                    }
                }
            });

            //删除
            viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the item from the tag for the same recycling reason, and holds it
                    // final so the dialog and network callbacks below delete the item that was
                    // shown when the button was pressed.
                    final MsgSubject msgSubject = (MsgSubject) v.getTag();
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.confirm_delete_msg_activity_reply_msg))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs the delete request on an IO thread and delivers the
                                    // result on the main thread, so the list change and
                                    // notifyDataSetChanged in onNext happen on the UI thread; the
                                    // progress dialog is shown right after the request starts.
                                    ApiHelper.getApiService().delMsgDetail(mUser.userId, mUser.schoolId, msgSubject.msgId,
                                            mUser.apiToken.token)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseSubscriber<RequestResult<String>>(mContext.getApplicationContext(), true) {
                                                @Override
                                                public void onNext(RequestResult<String> result) {
                                                    // Treats any code above zero as success and only
                                                    // then drops the item with List.remove(Object); for
                                                    // zero or a negative code the list is untouched and
                                                    // a failure toast is shown.
                                                    if (result.code > 0) {
                                                        Tool.toastMsg(mContext, R.string.delete_msg_done_activity_reply_msg);
                                                        mData.remove(msgSubject);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Tool.toastMsg(mContext, R.string.delete_msg_fail_activity_reply_msg);
                                                    }
                                                }
                                            });
                                    mBaseActivity.showProgressDialog(R.string.processing);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

            viewHolder.publishToBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MsgSubject msgSubject = (MsgSubject) v.getTag();
                    Intent intent = new Intent(context, AuditDetailActivity.class);
                    // putStringArrayListExtra needs an ArrayList, so the receiver names are copied
                    // into a new one under the key AuditDetailActivity is given.
                    intent.putStringArrayListExtra("EXTRA_NAME_RECEIVE_NAME_LIST", new ArrayList<String>(msgSubject.receiveNameList));
                    context.startActivity(intent);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copies the message content to the clipboard only when it is non-empty;
                    // returning true marks the long press as handled.
                    MsgSubject item = (MsgSubject) v.getTag();
                    if (!TextUtils.isEmpty(item.content)) {
                        Tool.copyTextToClipboard(mContext, item.content);
                    }
                    return true;
                }
            });

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The helper is shared by all rows, so the review type is set again before each layout;
        // layoutMsgSubject fills the common subject views inside convertView.
        mMsgViewHelper.setReviewMsgType(mReviewMsgType);
        mMsgViewHelper.layoutMsgSubject(context, convertView, item, true, true);

        // Tags are reassigned on every bind, fresh or recycled, because every listener reads its
        // item from these tags.
        viewHolder.checkIv.setTag(item);
        viewHolder.delBtn.setTag(item);
        viewHolder.publishToBtn.setTag(item);
        viewHolder.itemView.setTag(item);

        // Redraws the icon from isChecked on every bind so a recycled row doesn't keep the
        // previous item's checked look.
        if (item.isChecked) {
            viewHolder.checkIv.setImageResource(R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.checkIv.setImageResource(R.drawable.btn_check_review_msg_n);
        }

        // With no emojiPic the sticker is hidden; otherwise it is shown and loaded through Glide,
        // resized to 100 by 100.
        if (TextUtils.isEmpty(item.emojiPic)) {
            viewHolder.msgSticker.setVisibility(View.GONE);
        } else {
            viewHolder.msgSticker.setVisibility(View.VISIBLE);
            Glide.with(context).load(ApiHelper.getImgUrl(item.emojiPic)).override(100, 100).into(viewHolder.msgSticker);
        }

        // For review type 2 the content is recoloured and the subject and reply labels are put
        // before the text already in the title and content views. That text comes from
        // layoutMsgSubject, so this block must run after it; the original issuer's name is also
        // filled in.
        if (mReviewMsgType == 2) {
            viewHolder.contentTv.setTextColor(mContext.getResources().getColor(R.color.special_text_color));

            viewHolder.titleTv.setText(TextUtils.concat(mContext.getString(R.string.subject), viewHolder.titleTv.getText()));
            viewHolder.contentTv.setText(TextUtils.concat(mContext.getString(R.string.reply), viewHolder.contentTv.getText()));

            viewHolder.oriIssuerNameTv.setText(mContext.getString(R.string.msg_post_user_name_format, item.issueTargetUser_nm));
        }

        if (item.restrictReply) {
            viewHolder.msgOnlyPublisherTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.msgOnlyPublisherTv.setVisibility(View.GONE);
        }

        // A null or empty receiver list hides the publish-to section and puts "-" on the button.
        // Otherwise the button shows the count followed by a label: for example, three receivers
        // give "3" joined with the audit_btn_publish_member string.
        if (item.receiveNameList == null || item.receiveNameList.size() <= 0) {
            viewHolder.publishToLayout.setVisibility(View.GONE);
            viewHolder.publishToBtn.setText("-");
        } else {
            viewHolder.publishToLayout.setVisibility(View.VISIBLE);
            viewHolder.publishToBtn.setText(item.receiveNameList.size() + context.getString(R.string.audit_btn_publish_member));
        }

        return convertView;
    }

    /**
     * Caches the row's views once per inflation so that binding a recycled row needs no more
     * findViewById calls.
     */
    static class ViewHolder {
        LinearLayout itemView;
        ImageView checkIv;
        ImageView msgSticker;
        TextView titleTv;
        TextView contentTv;
        TextView msgOnlyPublisherTv;
        LinearLayout publishToLayout;
        Button publishToBtn;
        Button delBtn;

        TextView oriIssuerNameTv;// special for 'reply' step.
    }

}
