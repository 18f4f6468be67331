/*
 * Renders one mixed list of MsgSubject items in two row kinds. An item with a positive msgId is
 * drawn as a message with up to three reply previews and, for users above parent level, a footer
 * showing the total reply count. Any other item is drawn as a bulletin whose icon, label and image
 * frame depend on bulletinType. Each kind has its own layout and holder class, and getView decides
 * whether to reuse a recycled row by checking the class of the row's tag. A single MsgViewHelper
 * fills message bodies and replies and also serves as the touch listener for bulletin frames.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

public class CombinMsgListAdapter extends BaseAdapter {
    /**
     * One helper instance is shared by every row; it lays out messages and replies and receives
     * touches on bulletin frames.
     */
    private MsgViewHelper mMsgViewHelper;
    private LayoutInflater mInflater;
    private List<MsgSubject> mData = new ArrayList<MsgSubject>();
    /**
     * Compared against User.LEVEL_PARENT in getView; only higher levels get the "more" footer
     * under each message.
     */
    private int mUserLevel;

    public CombinMsgListAdapter(Context context, int userLevel) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMsgViewHelper = new MsgViewHelper(context, true);
        mUserLevel = userLevel;
    }

    public void addData(List<MsgSubject> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference; null is replaced with a new empty list so getCount and
     * getItem work on it.
     */
    public void setData(List<MsgSubject> lst) {
        if (lst == null) {
            mData = new ArrayList<MsgSubject>();
        } else {
            mData = lst;
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the other mutators, this does not call notifyDataSetChanged, so the list shows the
     * removal only after the caller notifies or the list rebinds.
     */
    public void removeItem(MsgSubject item) {
        mData.remove(item);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgSubject getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts after removeItem or setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The parent's context is used for resources, string formatting and Glide in both row
        // kinds.
        Context context = viewGroup.getContext();
        MsgSubject item = getItem(i);
        // A positive msgId selects the message layout; 0 or a negative id falls through to the
        // bulletin layout.
        if (item.msgId > 0) {
            MsgViewHolder vh;
            // The ListView can hand back a row of the other kind, so a row is reused only when its
            // tag is a MsgViewHolder; otherwise a message row is inflated.
            if (view == null || !(view.getTag() instanceof MsgViewHolder)) {
                view = mInflater.inflate(R.layout.list_item_school_msg, viewGroup, false);
                vh = new MsgViewHolder();
                view.setTag(vh);
                vh.listLayout = (LinearLayout) view.findViewById(R.id.school_msg_list_item_ll);
            } else {
                vh = (MsgViewHolder) view.getTag();
            }
            // Looked up on each bind because it is not cached in the holder; only isTop == 1 shows
            // the mark.
            TextView toppingTv = (TextView) view.findViewById(R.id.msg_subject_topping_mark_tv);
            toppingTv.setVisibility((item.isTop == 1) ? View.VISIBLE : View.GONE);
            mMsgViewHelper.layoutMsgSubject(context, view, item, false, false);

            // A recycled row still holds the previous item's reply views, so they are cleared
            // before the new ones are added.
            vh.listLayout.removeAllViews();

            // replyItemList must not be null; with 5 replies the cap below shows the first 3, and
            // with 0 replies the container gets a transparent background.
            int replyCount = item.replyItemList.size();
            if (replyCount > 0) {
                // Show at most 3 replies in the list
                if (replyCount > 3) {
                    replyCount = 3;
                }
                for (int n = 0; n < replyCount; n++) {
                    MsgReplyItem replyItem = item.replyItemList.get(n);
                    View replyView = mInflater.inflate(R.layout.inc_msg_reply_item, vh.listLayout, false);
                    mMsgViewHelper.layoutMsgReply(context, replyView, replyItem, false);
                    vh.listLayout.addView(replyView);
                }
                vh.listLayout.setBackgroundColor(context.getResources().getColor(R.color.msg_reply_bg_color));
            } else {
                vh.listLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // The footer is appended after the reply previews, and even when there are none; its
            // text uses item.replyCount rather than the list size, so an item with 12 replies
            // shows 12 while only 3 previews appear.
            if (mUserLevel > User.LEVEL_PARENT) {
                View moreView = mInflater.inflate(R.layout.inc_more_msg, vh.listLayout, false);
                TextView tv = (TextView) moreView.findViewById(R.id.more_msg_tv);
                tv.setText(context.getString(R.string.more_msg_format, item.replyCount));
                vh.listLayout.addView(moreView);
            }
        } else {
            BulletinViewHolder vh;
            // Same reuse test as above, but for bulletin rows, so a recycled message row is never
            // bound as a bulletin.
            if (view == null || !(view.getTag() instanceof BulletinViewHolder)) {
                view = mInflater.inflate(R.layout.list_item_school_news, viewGroup, false);
                vh = new BulletinViewHolder();
                view.setTag(vh);
                vh.mainFrame = (FrameLayout) view.findViewById(R.id.school_news_main_frame);
                vh.newsIcon = (ImageView) view.findViewById(R.id.school_news_icon_iv);
                vh.newsName = (TextView) view.findViewById(R.id.school_news_name_tv);
                vh.newsTitle = (TextView) view.findViewById(R.id.school_news_title_tv);
                vh.newsContent = (TextView) view.findViewById(R.id.school_news_content_tv);
                vh.newsIssueDate = (TextView) view.findViewById(R.id.school_news_issue_date_tv);
                vh.imageFrame = (FrameLayout) view.findViewById(R.id.school_news_imgs_fl);
                vh.statusView = view.findViewById(R.id.news_status_view);
                // Set only when the row is inflated, because the listener does not change between
                // items.
                vh.mainFrame.setOnTouchListener(mMsgViewHelper);
            } else {
                vh = (BulletinViewHolder) view.getTag();
            }

            // findViewById returns null when the inflated layout has no view with that id, so the
            // null check keeps this step from throwing; isNew == 1 shows the marker, and INVISIBLE
            // keeps its space.
            if (vh.statusView != null) {
                vh.statusView.setVisibility((item.isNew == 1) ? View.VISIBLE : View.INVISIBLE);
            }
            // Only the weather and activity types fill the image frame from msgPicList; every
            // other type hides the frame so a recycled row does not show the previous item's
            // pictures.
            switch (item.bulletinType) {
                case MsgSubject.BULLETIN_TYPE_WEATHER:
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_weather);
                    // The fixed weather icon is shown first and stays until Glide finishes loading
                    // the issuer picture over it, decoded at 300x300 pixels.
                    Glide.with(context).load(ApiHelper.getImgUrl(item.issuerPic)).override(300, 300).into(vh.newsIcon);
                    vh.newsName.setText(R.string.bulletin_type_weather);
                    MsgViewHelper.layoutImageFrame(context, vh.imageFrame,
                            item.msgPicList, item.msgPicDescList, item.title,
                            mInflater, false, false);
                    break;
                case MsgSubject.BULLETIN_TYPE_NEWS:
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_news);
                    vh.newsName.setText(R.string.bulletin_type_news);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_COURSE: //課程公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_course);
                    vh.newsName.setText(R.string.bulletin_type_course);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_ACTIVITY: //活動公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_activity);
                    vh.newsName.setText(R.string.bulletin_type_activity);
                    MsgViewHelper.layoutImageFrame(context, vh.imageFrame,
                            item.msgPicList, item.msgPicDescList, item.title,
                            mInflater, false, false);
                    break;
                case MsgSubject.BULLETIN_TYPE_SYSTEM: //系統通知
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_sys);
                    vh.newsName.setText(R.string.bulletin_type_system);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_SCHEDULE: //排班公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_schedule);
                    vh.newsName.setText(R.string.bulletin_type_schedule);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_MEAL: //菜單公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_meal);
                    vh.newsName.setText(R.string.bulletin_type_meal);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_CALENDAR: //行事曆公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_calendar);
                    vh.newsName.setText(R.string.bulletin_type_calendar);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_REGISTER:
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_register);
                    vh.newsName.setText(R.string.bulletin_type_register);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                case MsgSubject.BULLETIN_TYPE_SURVEY: //問卷調查公告
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_survey);
                    vh.newsName.setText(R.string.title_fragment_quest);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;
                // Any bulletinType not listed above gets the default icon and label and no image
                // frame.
                default:
                    vh.newsIcon.setImageResource(R.drawable.ic_bulletin_default);
                    vh.newsName.setText(R.string.bulletin_type_default);
                    vh.imageFrame.setVisibility(View.GONE);
                    break;

            }
            vh.newsTitle.setText(item.title);
            // The content is parsed as HTML, so markup in it becomes styled text rather than
            // literal tags.
            vh.newsContent.setText(Html.fromHtml(item.content));
            vh.newsIssueDate.setText(Tool.formatIssueTime(item.issueTime));
            // The tag stores the rendered content as plain text with the HTML tags already
            // stripped, and it is refreshed on every bind so it matches the item now shown.
            vh.mainFrame.setTag(vh.newsContent.getText().toString());
        }

        return view;
    }

    /**
     * Only the reply container is cached, since MsgViewHelper fills the other message widgets
     * directly from the row view.
     */
    class MsgViewHolder {
        LinearLayout listLayout;
    }

    /**
     * Caches every widget a bulletin row touches, stored as the row's tag and used by the reuse
     * check in getView.
     */
    class BulletinViewHolder {
        FrameLayout mainFrame;
        ImageView newsIcon;
        TextView newsName;
        TextView newsTitle;
        TextView newsContent;
        TextView newsIssueDate;
        FrameLayout imageFrame;
        View statusView;
    }
}
