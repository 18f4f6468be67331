/*
 * Feeds a list with MsgSubject rows, reusing each row's views through a ViewHolder kept in the
 * row's tag. Data arrives either by replacing the list (setData) or by appending to it (addData),
 * and each is followed by notifyDataSetChanged so the list redraws. getView picks an icon and a
 * type label from bulletinType, then fills the title, the HTML-rendered content and the formatted
 * issue time. It also stores the content's text as the main frame's tag, where the shared
 * MsgViewHelper touch listener finds it.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Site notifications, laid out like the bulletin rows of the home list: type icon and name,
 * title, content, issue time and a mark for unread items.
 */
public class SiteNotifyListAdapter extends BaseAdapter {
    /**
     * One helper, built with the adapter's context, is the touch listener of every row's main
     * frame; it works from the tag that getView puts on that frame.
     */
    private MsgViewHelper mMsgViewHelper;
    private LayoutInflater mInflater;
    /**
     * Never null, because setData swaps a null list for an empty one; a non-null list is kept as
     * the same object, so addData appends into the caller's list.
     */
    private List<MsgSubject> mData = new ArrayList<MsgSubject>();

    public SiteNotifyListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMsgViewHelper = new MsgViewHelper(context, true);
    }

    /**
     * The list must not be null, since addAll is called on it directly.
     */
    public void addData(List<MsgSubject> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(List<MsgSubject> lst) {
        if (lst == null) {
            mData = new ArrayList<MsgSubject>();
        } else {
            mData = lst;
        }
        notifyDataSetChanged();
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
        // The row id is the position, so it follows the row's place in the list and not the item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        ViewHolder vh;
        // Only a freshly inflated row looks its views up; attachToRoot is false so the list view
        // adds the row itself.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_school_news, viewGroup, false);
            vh = new ViewHolder();
            view.setTag(vh);
            vh.mainFrame = (FrameLayout) view.findViewById(R.id.school_news_main_frame);
            vh.newsIcon = (ImageView) view.findViewById(R.id.school_news_icon_iv);
            vh.newsName = (TextView) view.findViewById(R.id.school_news_name_tv);
            vh.newsTitle = (TextView) view.findViewById(R.id.school_news_title_tv);
            vh.newsContent = (TextView) view.findViewById(R.id.school_news_content_tv);
            vh.newsIssueDate = (TextView) view.findViewById(R.id.school_news_issue_date_tv);
            vh.imageFrame = (FrameLayout) view.findViewById(R.id.school_news_imgs_fl);
            vh.statusView = view.findViewById(R.id.news_status_view);
            // Set once per inflated row; a recycled row keeps the listener it already has.
            vh.mainFrame.setOnTouchListener(mMsgViewHelper);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        MsgSubject item = getItem(i);
        // Only isNew == 1 shows the unread mark; INVISIBLE keeps its space, so the text does not
        // shift between read and unread rows.
        vh.statusView.setVisibility((item.isNew == 1) ? View.VISIBLE : View.INVISIBLE);
        // Hidden on every bind because rows are recycled: a row that showed an activity's pictures
        // could otherwise keep them for another type; only the activity case lays the frame out
        // again.
        vh.imageFrame.setVisibility(View.GONE);
        switch (item.bulletinType) {
            case MsgSubject.BULLETIN_TYPE_NEWS:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_news);
                vh.newsName.setText(R.string.bulletin_type_news);
                break;
            case MsgSubject.BULLETIN_TYPE_COURSE:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_course);
                vh.newsName.setText(R.string.bulletin_type_course);
                break;
            case MsgSubject.BULLETIN_TYPE_ACTIVITY:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_activity);
                vh.newsName.setText(R.string.bulletin_type_activity);
                // Only activity bulletins pass their pictures, picture descriptions and title on
                // to fill the image frame.
                MsgViewHelper.layoutImageFrame(context, vh.imageFrame,
                        item.msgPicList, item.msgPicDescList, item.title,
                        mInflater, false, false);
                break;
            case MsgSubject.BULLETIN_TYPE_SYSTEM:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_sys);
                vh.newsName.setText(R.string.bulletin_type_system);
                break;
            case MsgSubject.BULLETIN_TYPE_SCHEDULE:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_schedule);
                vh.newsName.setText(R.string.bulletin_type_schedule);
                break;
            case MsgSubject.BULLETIN_TYPE_MEAL:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_meal);
                vh.newsName.setText(R.string.bulletin_type_meal);
                break;
            case MsgSubject.BULLETIN_TYPE_CALENDAR:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_calendar);
                vh.newsName.setText(R.string.bulletin_type_calendar);
                break;
            case MsgSubject.BULLETIN_TYPE_REGISTER:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_register);
                vh.newsName.setText(R.string.bulletin_type_register);
                break;
            case MsgSubject.BULLETIN_TYPE_SURVEY:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_survey);
                // Surveys reuse the questionnaire screen's title as their label.
                vh.newsName.setText(R.string.title_fragment_quest);
                break;
            case MsgSubject.BULLETIN_TYPE_CONTACT:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_default);
                vh.newsName.setText(R.string.bulletin_type_contact);
                break;
            // Any type not listed above gets the default icon and label.
            default:
                vh.newsIcon.setImageResource(R.drawable.ic_bulletin_default);
                vh.newsName.setText(R.string.bulletin_type_default);
                break;
        }
        vh.newsTitle.setText(item.title);
        // The content is parsed as HTML, so the TextView holds the rendered text without the
        // markup, and that rendered text is what gets stored as the tag below.
        vh.newsContent.setText(Html.fromHtml(item.content));
        vh.newsIssueDate.setText(Tool.formatIssueTime(item.issueTime));
        // The frame's touch listener copies this plain text on long press.
        vh.mainFrame.setTag(vh.newsContent.getText().toString());

        return view;
    }

    /**
     * One holder per inflated row, reached again through the row's tag when the row is recycled.
     */
    class ViewHolder {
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
