/*
 * Drives a roll-call list of SchoolCheckLog entries that can be filtered by nickname and shown in
 * one of two modes chosen by setData. Unchecked mode shows notify-parent, late-signup and
 * contact-parent controls; normal mode shows arrival, leave and pick-up times plus leave and
 * pick-up checkboxes. Taps on a row's icons toggle flags stored on the entry itself, and the
 * get...UserIdList methods read those flags back as lists of userIds. Search hides entries through
 * isHidden, and getCount and getItem count positions over visible entries only. Contact taps go to
 * an optional Callback.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class QrRollCallListAdapter extends BaseAdapter {

    private List<SchoolCheckLog> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * HH:mm only, so the times shown carry no date part.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private Callback mCallback;

    /**
     * Matching is a case-insensitive substring test on nickname; an empty query clears isHidden on
     * every entry. For example, the query "AN" becomes "an", which keeps "banana" visible and
     * hides "kiwi".
     */
    public void search(String q) {
        String search = q.toLowerCase();
        boolean needReset = TextUtils.isEmpty(search);
        for (SchoolCheckLog data : mData) {
            data.isHidden = (!needReset && (data.nickname.toLowerCase().indexOf(search) <= -1));
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching mUnchecked, so the mode from the last setData stays; after setData
     * the list appended to is the caller's own.
     */
    public void addData(boolean lateSignupEnable, List<SchoolCheckLog> newData) {
        mData.addAll(newData);
        mLateSignupEnable = lateSignupEnable;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself; null becomes an empty list. unChecked picks which column set
     * getView shows, and lateSignupEnable decides whether the notify and late-signup icons are
     * visible in that mode.
     */
    public void setData(boolean unChecked, boolean lateSignupEnable, List<SchoolCheckLog> newData) {
        if (newData == null) {
            mData = new ArrayList<>();
        } else {
            mData = newData;
        }
        mUnchecked = unChecked;
        mLateSignupEnable = lateSignupEnable;
        notifyDataSetChanged();
    }

    /**
     * @return 要通知給父母們的User list
     */
    public ArrayList<Long> getNotifyParentUserIdList() {
        // Each of these getters walks all of mData, including entries hidden by search, so an
        // active filter does not drop flagged users from the result.
        ArrayList<Long> res = new ArrayList<>();
        for (SchoolCheckLog data : mData) {
            if (data.notifyParent) {
                res.add(data.userId);
            }
        }
        return res;
    }

    /**
     * @return 要設為遲到user list
     */
    public ArrayList<Long> getLateSignupUserIdList() {
        ArrayList<Long> res = new ArrayList<>();
        for (SchoolCheckLog data : mData) {
            if(data.lateSignup) {
                res.add(data.userId);
            }
        }
        return res;
    }

    /**
     * @return 要設為請假的User list
     */
    public ArrayList<Long> getLeaveUserIdList() {
        ArrayList<Long> res = new ArrayList<>();
        for (SchoolCheckLog data : mData) {
            if (data.leaveStatus) {
                res.add(data.userId);
            }
        }
        return res;
    }

    /**
     * @return 要設為已接的User list
     */
    public ArrayList<Long> getPickUpUserIdList() {
        ArrayList<Long> res = new ArrayList<>();
        for (SchoolCheckLog data : mData) {
            if (data.pickUpStatus) {
                res.add(data.userId);
            }
        }
        return res;
    }

    /**
     * Without a callback, contact taps are ignored.
     */
    public QrRollCallListAdapter(Context context) {
        this(context, null);
    }

    public QrRollCallListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // Counts only entries not hidden by search; this is the row count the list sees.
        int size = 0;
        for (SchoolCheckLog data : mData) {
            if (!data.isHidden) {
                ++size;
            }
        }
        return size;
    }

    @Override
    public SchoolCheckLog getItem(int position) {
        // Maps a visible position to the underlying entry by counting non-hidden entries in order.
        // With isHidden false, true, false, position 1 skips the hidden second entry and returns
        // the third. Returns null when position is past the visible entries; each call scans from
        // the start.
        int p = 0;
        for (SchoolCheckLog data : mData) {
            if (!data.isHidden) {
                if (p == position) {
                    return data;
                }
                ++p;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever search hides or shows rows.
        return position;
    }

    /**
     * Both are set by setData, and addData also updates mLateSignupEnable. They are read on every
     * bind, so changes take effect at the next refresh.
     */
    private boolean mUnchecked;
    private boolean mLateSignupEnable;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_qr_roll_call, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.qr_roll_call_log_item_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.qr_roll_call_log_item_time_tv);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.qr_roll_call_log_item_status_tv);
            viewHolder.statusIv = (ImageView) convertView.findViewById(R.id.qr_roll_call_log_item_status_iv);
            viewHolder.pickupTv = (TextView) convertView.findViewById(R.id.qr_roll_call_log_item_pickup_tv);
            viewHolder.pickupIv = (ImageView) convertView.findViewById(R.id.qr_roll_call_log_item_pickup_iv);
            viewHolder.notifyIv = (ImageView) convertView.findViewById(R.id.qr_roll_call_log_item_notify_iv);
            viewHolder.lateSignupIv = (ImageView) convertView.findViewById(R.id.qr_roll_call_log_item_late_signup_iv);
            viewHolder.contactIv = (ImageView) convertView.findViewById(R.id.qr_roll_call_log_item_contact_parent_iv);

            // Click listeners are attached once, when the row is inflated, and find their entry
            // through the view tag set at the end of getView, so a recycled row acts on the entry
            // it currently shows.
            viewHolder.statusIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    SchoolCheckLog data = (SchoolCheckLog) v.getTag();
                    data.leaveStatus = !data.leaveStatus;
                    if (data.leaveStatus) {
                        iv.setImageResource(R.drawable.btn_check_review_msg_c);
                    } else {
                        iv.setImageResource(R.drawable.btn_check_review_msg_n);
                    }
                }
            });
            viewHolder.pickupIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    SchoolCheckLog data = (SchoolCheckLog) v.getTag();
                    data.pickUpStatus = !data.pickUpStatus;
                    if (data.pickUpStatus) {
                        iv.setImageResource(R.drawable.btn_check_review_msg_c);
                    } else {
                        iv.setImageResource(R.drawable.btn_check_review_msg_n);
                    }
                }
            });
            // Turning notify on clears lateSignup, and the refresh redraws the late-signup icon,
            // so a tap that sets one of the two clears the other.
            viewHolder.notifyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    SchoolCheckLog data = (SchoolCheckLog) v.getTag();
                    data.notifyParent = !data.notifyParent;
                    if (data.notifyParent) {
                        iv.setImageResource(R.drawable.btn_check_review_msg_c);
                        if (data.lateSignup) {
                            data.lateSignup = false;
                            notifyDataSetChanged();
                        }
                    } else {
                        iv.setImageResource(R.drawable.btn_check_review_msg_n);
                    }
                }
            });
            // Mirror of the notify listener: setting late signup clears notifyParent and
            // refreshes.
            viewHolder.lateSignupIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    SchoolCheckLog data = (SchoolCheckLog) v.getTag();
                    data.lateSignup = !data.lateSignup;
                    if (data.lateSignup) {
                        iv.setImageResource(R.drawable.btn_check_review_msg_c);
                        if (data.notifyParent) {
                            data.notifyParent = false;
                            notifyDataSetChanged();
                        }
                    } else {
                        iv.setImageResource(R.drawable.btn_check_review_msg_n);
                    }
                }
            });
            // Forwards the entry's userId; with the one-argument constructor the callback is null
            // and the tap does nothing.
            viewHolder.contactIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchoolCheckLog data = (SchoolCheckLog) v.getTag();
                    if (mCallback != null) {
                        mCallback.callPhone(data.userId);
                    }
                }
            });

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SchoolCheckLog data = getItem(position);

        // Stripes alternate by visible position, so filtering can change which entries get the
        // tinted background.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.msg_read_status_item_bg));
        }

        viewHolder.nameTv.setText(data.nickname);
        // Unchecked mode hides the time and checkbox columns and shows the three action icons.
        if (mUnchecked) {
            viewHolder.timeTv.setVisibility(View.GONE);
            viewHolder.statusTv.setVisibility(View.GONE);
            viewHolder.statusIv.setVisibility(View.GONE);
            viewHolder.pickupTv.setVisibility(View.GONE);
            viewHolder.pickupIv.setVisibility(View.GONE);

            viewHolder.notifyIv.setVisibility(View.VISIBLE);
            viewHolder.lateSignupIv.setVisibility(View.VISIBLE);
            viewHolder.contactIv.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the icons' space in the layout while hiding them.
            if (!mLateSignupEnable) {
                viewHolder.lateSignupIv.setVisibility(View.INVISIBLE);
                viewHolder.notifyIv.setVisibility(View.INVISIBLE); // 跟通知一起消失
            }
            // The contact icon needs a parent phone number; without one it is hidden but keeps its
            // space.
            if (TextUtils.isEmpty(data.parentTel)) {
                viewHolder.contactIv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.contactIv.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.pickupTv.setVisibility(View.VISIBLE);
            viewHolder.pickupIv.setVisibility(View.VISIBLE);

            viewHolder.notifyIv.setVisibility(View.GONE);
            viewHolder.lateSignupIv.setVisibility(View.GONE);
            viewHolder.contactIv.setVisibility(View.GONE);

            // A time of zero or earlier counts as unset and shows blank.
            if (data.arriveTime.getTime() > 0) {
                viewHolder.timeTv.setText(sdf.format(data.arriveTime).replace(" ", "\n"));
            } else {
                viewHolder.timeTv.setText("");
            }
            // Once a leave time exists, its text replaces the leave checkbox; otherwise the
            // checkbox is shown so leave can be marked.
            if (data.leaveTime.getTime() > 0) {
                viewHolder.statusTv.setVisibility(View.VISIBLE);
                viewHolder.statusTv.setText(sdf.format(data.leaveTime).replace(" ", "\n"));
                viewHolder.statusIv.setVisibility(View.GONE);
            } else {
                viewHolder.statusTv.setVisibility(View.GONE);
                viewHolder.statusTv.setText("");
                viewHolder.statusIv.setVisibility(View.VISIBLE);
            }
            if (data.pickUpTime.getTime() > 0) {
                viewHolder.pickupTv.setText(sdf.format(data.pickUpTime).replace(" ", "\n"));
            } else {
                viewHolder.pickupTv.setText("");
            }
        }

        // All four icons are redrawn from the entry in both modes, even those currently hidden, so
        // recycled rows do not carry over another entry's state.
        if (data.notifyParent) {
            viewHolder.notifyIv.setImageResource(R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.notifyIv.setImageResource(R.drawable.btn_check_review_msg_n);
        }
        if(data.lateSignup) {
            viewHolder.lateSignupIv.setImageResource(R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.lateSignupIv.setImageResource(R.drawable.btn_check_review_msg_n);
        }
        if (data.leaveStatus) {
            viewHolder.statusIv.setImageResource(R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.statusIv.setImageResource(R.drawable.btn_check_review_msg_n);
        }
        if (data.pickUpStatus) {
            viewHolder.pickupIv.setImageResource(R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.pickupIv.setImageResource(R.drawable.btn_check_review_msg_n);
        }

        // These tags must be set on every bind, because the listeners read the entry only from
        // them.
        viewHolder.statusIv.setTag(data);
        viewHolder.pickupIv.setTag(data);
        viewHolder.notifyIv.setTag(data);
        viewHolder.lateSignupIv.setTag(data);
        viewHolder.contactIv.setTag(data);

        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView timeTv;
        TextView statusTv;
        ImageView statusIv;
        TextView pickupTv;
        ImageView pickupIv;
        ImageView notifyIv;
        ImageView lateSignupIv;
        ImageView contactIv;
    }

    public interface Callback {
        void callPhone(long userId);
    }
}
