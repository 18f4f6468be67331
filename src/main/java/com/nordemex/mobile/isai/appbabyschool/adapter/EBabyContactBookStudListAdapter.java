/*
 * Binds EBabyContactBookStudent items to rows that show a status icon, one or two message lines,
 * an unread badge and a sliding action panel holding either a submit button or return and pass
 * buttons. The items carry the row state themselves: isChecked marks a selection and isSliding
 * marks an open panel, and getView reads both on every redraw. mApproveLimit decides which
 * statuses can be selected and which buttons appear, and mCurCheckType keeps all checks on a
 * single status. Clicks on the icon and on the three buttons are passed to Callback, which also
 * turns on all click handling when it is non-null.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;

import java.util.ArrayList;
import java.util.List;

public class EBabyContactBookStudListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<EBabyContactBookStudent> mData;
    /**
     * When true, un-reviewed and overdue rows can be selected and open the sliding panel, and the
     * panel shows return and pass instead of submit. setApproveLimit does not redraw, so the
     * change appears on the next getView.
     */
    private boolean mApproveLimit;
    private final Callback mCallback;
    private final Context mContext;
    /**
     * Position of the row whose panel was opened last, or -1 after a click closes it. It starts at
     * 0 and is compared with position in getView to decide whether an item marked as sliding
     * should open or close.
     */
    private int mCurSlidingPosition;
    /**
     * Status that the current checks belong to. The checkAll methods and refreshClickIconStatus
     * set it, and clearAllCheckedList resets it to -1.
     */
    private int mCurCheckType;
    private boolean mHideSlidingBtn;

    public EBabyContactBookStudListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EBabyContactBookStudent getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(List<EBabyContactBookStudent> data) {
        if (data == null) {
            // A null list becomes an empty one so that getCount and the check loops never iterate
            // over null.
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        this.notifyDataSetChanged();
    }

    public void setApproveLimit(boolean approveLimit) {
        mApproveLimit = approveLimit;
    }


    /**
     * Checks or unchecks every item whose status is EBABY_CONTACT_BOOK_STATUS_NEW, leaves the
     * other items as they are, and records 1 as the check type.
     */
    public void checkAllFilledContactBook(boolean isChecked) {
        for (EBabyContactBookStudent item : mData) {
            if (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NEW) {
                item.isChecked = isChecked;
            }
        }
        mCurCheckType = 1;
        this.notifyDataSetChanged();
    }


    /**
     * Same as checkAllFilledContactBook but for un-reviewed items, and it records 2 as the check
     * type.
     */
    public void checkAllUnReviewedContactBook(boolean isChecked) {
        for (EBabyContactBookStudent item : mData) {
            if (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED) {
                item.isChecked = isChecked;
            }
        }
        mCurCheckType = 2;
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list with the checked items in adapter order, or an empty list if nothing is
     * checked.
     */
    public List<EBabyContactBookStudent> getCheckedContactBookList() {
        List<EBabyContactBookStudent> checkedList = new ArrayList<>();
        for (EBabyContactBookStudent item : mData) {
            if (item.isChecked) {
                checkedList.add(item);
            }
        }
        return checkedList;
    }

    public List<Integer> getCheckedContactBookIdList() {
        List<Integer> checkedList = new ArrayList<>();
        for (EBabyContactBookStudent item : mData) {
            if (item.isChecked) {
                // Collects contactDetail_id values in adapter order, boxed as Integer.
                checkedList.add(item.contactDetail_id);
            }
        }
        return checkedList;
    }

    /**
     * Unchecks every item without redrawing, so the caller must call notifyDataSetChanged itself,
     * as refreshClickIconStatus does.
     */
    public void clearAllCheckedList() {
        for (EBabyContactBookStudent item : mData) {
            item.isChecked = false;
        }

        mCurCheckType = -1;
    }

    /**
     * Only sets matching items to checked and never unchecks items of other statuses, so earlier
     * checks stay unless clearAllCheckedList runs first.
     */
    public void checkAllContactBookByStatus(int contactStatus) {
        for (EBabyContactBookStudent item : mData) {
            if (item.contactStatus_id == contactStatus) {
                item.isChecked = true;
            }
        }

        mCurCheckType = contactStatus;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row does all of its findViewById lookups once and caches them in the ViewHolder
        // tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ebaby_contact_book_student, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.contact_book_status_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contact_book_student_name_tv);
            holder.replyMsgIv = (ImageView) convertView.findViewById(R.id.contact_book_reply_msg_iv);
            holder.firstMsgIv = (ImageView) convertView.findViewById(R.id.first_msg_iv);
            holder.firstMsgTv = (TextView) convertView.findViewById(R.id.contact_book_first_msg_tv);
            holder.secondMsgIv = (ImageView) convertView.findViewById(R.id.second_msg_iv);
            holder.secondMsgTv = (TextView) convertView.findViewById(R.id.contact_book_second_msg_tv);
            holder.unReadCountTv = (TextView) convertView.findViewById(R.id.ebaby_contact_book_un_read_msg_count_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.slidingBtn = (LinearLayout) convertView.findViewById(R.id.sliding_btn);
            holder.submitBtn = (Button) convertView.findViewById(R.id.submit_btn);
            holder.returnOrPassLl = (LinearLayout) convertView.findViewById(R.id.return_or_pass_ll);
            holder.returnBtn = (Button) convertView.findViewById(R.id.return_btn);
            holder.passBtn = (Button) convertView.findViewById(R.id.pass_btn);
            holder.unFilledOrReturnedTv = (TextView) convertView.findViewById(R.id.un_filled_or_returned_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EBabyContactBookStudent item = getItem(position);

        // Each clickable view is tagged with the item bound now. The listeners read the item back
        // from the tag, so a recycled view acts on its current item.
        holder.statusIv.setTag(item);
        holder.slidingBtn.setTag(item);
        holder.submitBtn.setTag(item);
        holder.returnBtn.setTag(item);
        holder.passBtn.setTag(item);

        // Unfilled and returned rows hide both message blocks and show one text line instead. A
        // returned row shows a fixed prefix followed by firstMsg.
        if (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NONE) {
            // The message containers are not in the holder, so they are looked up on every bind.
            convertView.findViewById(R.id.first_msg_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.second_msg_view).setVisibility(View.GONE);
            holder.unFilledOrReturnedTv.setVisibility(View.VISIBLE);
            holder.unFilledOrReturnedTv.setText(R.string.label_un_filled);
        } else if (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_RETURNED) {
            convertView.findViewById(R.id.first_msg_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.second_msg_view).setVisibility(View.GONE);
            holder.unFilledOrReturnedTv.setVisibility(View.VISIBLE);
            holder.unFilledOrReturnedTv.setText("退回理由" + item.firstMsg);
        } else {
            convertView.findViewById(R.id.first_msg_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.second_msg_view).setVisibility(View.VISIBLE);
            holder.unFilledOrReturnedTv.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row does not keep an earlier
            // reason.
            holder.unFilledOrReturnedTv.setText("");
        }

        // Only new, un-reviewed and overdue rows can show the selected icon when checked. The
        // other statuses always show their own fixed icon.
        switch (item.contactStatus_id) {
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NONE:
                holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_un_filled);
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NEW:
                if (item.isChecked) {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_selected);
                } else {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_filled);
                }
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED:
                if (item.isChecked) {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_selected);
                } else {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_un_review);
                }
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_OVERDUE:
                if (item.isChecked) {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_selected);
                } else {
                    holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_overdue);
                }
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_REVIEWED:
                holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_review);
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_RETURNED:
                holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_return);
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_VIEWED:
                holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_un_view);
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_VIEWED:
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_TEACHER_REPLY:
                holder.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_view);
                break;
        }

        holder.nameTv.setText(item.user_nm);
        holder.replyMsgIv.setVisibility(item.isParentReply ? View.VISIBLE : View.GONE);
        // Reads as (status >= 7 and isParentReply) or firstMsg empty. For example, status 7 with a
        // parent reply hides the icon even when there is text, and a status below 7 with text
        // shows it.
        holder.firstMsgIv.setVisibility(item.contactStatus_id >= 7 && item.isParentReply || TextUtils.isEmpty(item.firstMsg) ? View.GONE : View.VISIBLE);
        // In that same parent-reply case the two lines get fixed prefixes and no icons; a prefix
        // is shown alone if the message is empty.
        if (item.contactStatus_id >= 7 && item.isParentReply) {
            holder.firstMsgTv.setText(TextUtils.isEmpty(item.firstMsg) ? "家長:" : "家長:" + item.firstMsg);
        } else {
            holder.firstMsgTv.setText(item.firstMsg);
        }
        holder.secondMsgIv.setVisibility(item.contactStatus_id >= 7 && item.isParentReply || TextUtils.isEmpty(item.secondMsg) ? View.GONE : View.VISIBLE);
        if (item.contactStatus_id >= 7 && item.isParentReply) {
            holder.secondMsgTv.setText(TextUtils.isEmpty(item.secondMsg) ? "老師:" : "老師:" + item.secondMsg);
        } else {
            holder.secondMsgTv.setText(item.secondMsg);
        }
        holder.unReadCountTv.setVisibility(item.bubbleCount > 0 ? View.VISIBLE : View.GONE);
        holder.unReadCountTv.setText(String.valueOf(item.bubbleCount));

        // Without a Callback no listeners are attached at all, so the icon and buttons do nothing;
        // views recycled from earlier binds keep whatever listener they already had.
        if (mCallback != null) {
            if (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NEW) {
                // New rows can always be selected. Un-reviewed and overdue rows can be selected
                // only with mApproveLimit. Each handler passes the status's unselected icon so
                // that toggling off restores it.
                holder.statusIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                        refreshClickIconStatus(item, item.contactStatus_id, R.drawable.ic_ebaby_contact_book_status_filled, holder.statusIv);
                    }
                });
            } else if (mApproveLimit && item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED) {
                holder.statusIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                        refreshClickIconStatus(item, item.contactStatus_id, R.drawable.ic_ebaby_contact_book_status_un_review, holder.statusIv);
                    }
                });
            } else if (mApproveLimit && item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_OVERDUE) {
                holder.statusIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                        refreshClickIconStatus(item, item.contactStatus_id, R.drawable.ic_ebaby_contact_book_status_overdue, holder.statusIv);
                    }
                });
            } else {
                // Other statuses lose the listener so that a recycled view cannot toggle a row
                // that is not selectable.
                holder.statusIv.setOnClickListener(null);
            }

            // Label and background color both follow mApproveLimit, choosing between the release
            // and submit strings and between two fixed colors.
            holder.submitBtn.setText(mApproveLimit ? mContext.getString(R.string.release_ebaby_contact_book_btn) : mContext.getString(R.string.submit_ebaby_contact_book_btn));
            holder.submitBtn.setBackgroundColor(mApproveLimit ? 0xFF0D40F7 : 0xFF0ABBB5);

            holder.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                    mCallback.onSubmitBtnClick(item);
                }
            });

            holder.returnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                    mCallback.onReturnBtnClick(item);
                }
            });

            holder.passBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EBabyContactBookStudent item = (EBabyContactBookStudent) view.getTag();
                    mCallback.onPassBtnClick(item);
                }
            });
        }

        // hideSlidingBtn overrides everything else. Otherwise the panel shows for exactly the rows
        // that are selectable through the icon.
        if (mHideSlidingBtn) {
            holder.slidingBtn.setVisibility(View.GONE);
        } else {
            holder.slidingBtn.setVisibility(
                    item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NEW || (mApproveLimit && (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED || item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_OVERDUE))
                            ? View.VISIBLE : View.GONE
            );
        }

        // The return and pass pair and the submit button never show together: approvers reviewing
        // un-reviewed or overdue rows get the pair, and every other row gets submit.
        if (mApproveLimit && (item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_REVIEWED || item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_OVERDUE)) {
            holder.returnOrPassLl.setVisibility(View.VISIBLE);
            holder.submitBtn.setVisibility(View.GONE);
        } else {
            holder.returnOrPassLl.setVisibility(View.GONE);
            holder.submitBtn.setVisibility(View.VISIBLE);
        }

        Animator animator = null;
        if (item.isSliding) {
            // An item marked as sliding opens only when it is the row clicked last. Any other
            // sliding item runs the closing animation, flips the arrow back and clears isSliding,
            // so at most one panel stays open after a redraw.
            if (mCurSlidingPosition == position) {
                animator = AnimatorInflater.loadAnimator(mContext, R.animator.animator_left_120);
                holder.arrowIv.setImageResource(R.drawable.ic_white_right_arrow);
            } else {
                animator = AnimatorInflater.loadAnimator(mContext, R.animator.animator_right_120);
                holder.arrowIv.setImageResource(R.drawable.arrow_left_white_btn);
                item.isSliding = false;
            }
        } else {
            // Closed rows drop any running view animation and return to the closed position so a
            // recycled view does not keep sliding or stay open.
            holder.slidingBtn.clearAnimation();
            holder.slidingBtn.setTranslationX(0f);
            holder.arrowIv.setImageResource(R.drawable.arrow_left_white_btn);
            if (holder.slidingBtn.getAnimation() != null) {
                holder.slidingBtn.getAnimation().cancel();
            }
        }

        // The animator is created per bind and targets this row's panel, so it runs again on every
        // redraw of an open row.
        if (animator != null) {
            animator.setTarget(holder.slidingBtn);
            animator.start();
        }


        // The click does not animate by itself. It only updates isSliding and mCurSlidingPosition
        // and redraws, and getView then plays the animation.
        holder.slidingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBabyContactBookStudent item = (EBabyContactBookStudent) v.getTag();
                // First click: the item is marked as sliding and becomes the current row, and the
                // redraw opens it while closing any other open row.
                if (!item.isSliding) {
                    item.isSliding = true;
                    mCurSlidingPosition = position;
                } else {
                    // Second click: isSliding stays true but the position is cleared, so on the
                    // redraw the mismatch branch closes the panel and resets isSliding.
                    mCurSlidingPosition = -1;
                }

                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    /**
     * Clicking an icon whose status differs from the active check type first clears every check
     * and redraws the list, so checks always share one status. Then it toggles this item and
     * updates its icon directly.
     */
    private void refreshClickIconStatus(EBabyContactBookStudent item, int status, int unStatusIconId, ImageView imageView) {
        // For example, checking a new row while overdue checks exist first clears all checks and
        // redraws, so only the new row ends up checked.
        if (mCurCheckType != status) {
            clearAllCheckedList();
            notifyDataSetChanged();
        }

        mCurCheckType = status;

        // The icon is updated on the given ImageView right away instead of waiting for a redraw.
        item.isChecked = !item.isChecked;
        if (item.isChecked) {
            imageView.setImageResource(R.drawable.ic_ebaby_contact_book_selected);
        } else {
            imageView.setImageResource(unStatusIconId);
        }

        // mCallback is non-null here because the icon listeners that call this method are attached
        // only inside the mCallback != null branch of getView.
        mCallback.onStatusIconClick(item);
    }

    /**
     * Only stores the flag; the change takes effect on the next getView.
     */
    public void hideSlidingBtn(boolean hideSlidingBtn) {
        mHideSlidingBtn = hideSlidingBtn;
    }

    static class ViewHolder {
        ImageView statusIv;
        TextView nameTv;
        ImageView replyMsgIv;
        ImageView firstMsgIv;
        TextView firstMsgTv;
        ImageView secondMsgIv;
        TextView secondMsgTv;
        TextView unReadCountTv;
        ImageView arrowIv;
        LinearLayout slidingBtn;
        Button submitBtn;
        LinearLayout returnOrPassLl;
        Button returnBtn;
        Button passBtn;
        TextView unFilledOrReturnedTv;
    }

    /**
     * Receives the row's bound item for each click. onStatusIconClick runs after the item's
     * isChecked has already been toggled.
     */
    public interface Callback {
        void onStatusIconClick(EBabyContactBookStudent item);

        void onSubmitBtnClick(EBabyContactBookStudent item);

        void onReturnBtnClick(EBabyContactBookStudent item);

        void onPassBtnClick(EBabyContactBookStudent item);
    }

}
