package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首頁選單 Grid 列表顯示產生配接器。
 * baby school 使用。
 *
 */

public class HomeMenuSettingAdapter extends BaseAdapter {
    /**
     * Adapter for the home menu grid; in the 12-slot mode it can pad the grid with numbered empty
     * slots.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MainMenuItem> mData;
    private boolean mReturnAll;
    private boolean mShowBackground;
    private boolean mShowEmptyView;
    private boolean mSelectMode;
    private boolean mShowBadge;

    private static final int VIEW_TYPE_ITEM_RETURN_12 = 0;
    private static final int VIEW_TYPE_ITEM_RETURN_ALL = 1;

    public HomeMenuSettingAdapter(Context context, boolean isReturnAll, boolean showBadge) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        this.mReturnAll = isReturnAll;
        this.mShowBadge = showBadge;
    }

    @Override
    public int getCount() {
        // With padding on in the 12-slot mode, the count is fixed at 12, e.g. 5 items give 7 empty
        // slots numbered 6 to 12. More than 12 items show all of them.
        if (!mReturnAll && mShowEmptyView && mData.size() <= 12) {
            return 12;
        } else {
            return mData.size();
        }
    }

    @Override
    public MainMenuItem getItem(int position) {
        // Positions past the data return null in the 12-slot mode, and getView draws those as
        // empty slots.
        if (!mReturnAll && position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Only one type is reported at a time, based on mReturnAll, so recycled views always carry the
     * matching holder class.
     */
    @Override
    public int getItemViewType(int position) {
        if (mReturnAll) {
            return VIEW_TYPE_ITEM_RETURN_ALL;
        }
        return VIEW_TYPE_ITEM_RETURN_12;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        EmptyViewHolder emptyViewHolder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_home_page_main_menu_setting,
                    parent, false);
            // The holder class follows mReturnAll; getView casts the tag with the same test, so
            // the flag must not change while views are being recycled.
            if (!mReturnAll) {
                emptyViewHolder = new EmptyViewHolder();
                convertView.setTag(emptyViewHolder);
                emptyViewHolder.menuIcon = convertView.findViewById(R.id.main_menu_item_icon);
                emptyViewHolder.menuName = convertView.findViewById(R.id.main_menu_item_name_tv);
                emptyViewHolder.count = convertView.findViewById(
                        R.id.main_menu_item_un_selected_bg_tv);
                emptyViewHolder.badge = convertView.findViewById(R.id.main_menu_item_badge_tv);
                emptyViewHolder.sort = convertView.findViewById(R.id.main_menu_item_sort_tv);
            } else {
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.menuIcon = convertView.findViewById(R.id.main_menu_item_icon);
                holder.menuName = convertView.findViewById(R.id.main_menu_item_name_tv);
                holder.count = convertView.findViewById(R.id.main_menu_item_un_selected_bg_tv);
                holder.badge = convertView.findViewById(R.id.main_menu_item_badge_tv);
                holder.sort = convertView.findViewById(R.id.main_menu_item_sort_tv);
            }
        } else {
            if (!mReturnAll) {
                emptyViewHolder = (EmptyViewHolder) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        final MainMenuItem item = getItem(position);
        if (mShowBackground) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_menu_bg_color));
        }
        if (mReturnAll && holder != null) {
            // Select mode shrinks the icon to 60dp, with margins of 10dp at the sides and 5dp at
            // the top.
            if (mSelectMode) {
                FrameLayout.LayoutParams icParams = new FrameLayout.LayoutParams(
                        Tool.transDP2PX(mContext, 60), Tool.transDP2PX(mContext, 60));
                icParams.setMargins(Tool.transDP2PX(mContext, 10),
                        Tool.transDP2PX(mContext, 5),
                        Tool.transDP2PX(mContext, 10), 0);
                holder.menuIcon.setLayoutParams(icParams);
            }

            holder.menuIcon.setImageResource(item.iconResId);
            holder.menuName.setText(item.titleResId);
            holder.count.setVisibility(View.INVISIBLE);
            holder.badge.setText(String.valueOf(item.unreadCount));
            holder.badge.setVisibility(mShowBadge && (item.unreadCount > 0)
                    ? View.VISIBLE : View.GONE);

            // The sort number is shown only for checked items, and only when badges are off.
            holder.sort.setText(item.isCheck ? String.valueOf(item.sort) : "");
            holder.sort.setVisibility(item.isCheck && !mShowBadge ? View.VISIBLE : View.INVISIBLE);

        } else if (!mReturnAll && emptyViewHolder != null) {
            // The 12-slot mode always resets the icon to 70dp, so every slot stays the same size.
            FrameLayout.LayoutParams icParams = new FrameLayout.LayoutParams(
                    Tool.transDP2PX(mContext, 70), Tool.transDP2PX(mContext, 70));
            icParams.setMargins(Tool.transDP2PX(mContext, 10),
                    Tool.transDP2PX(mContext, 5),
                    Tool.transDP2PX(mContext, 10), 0);
            emptyViewHolder.menuIcon.setLayoutParams(icParams);
            if (item != null) {
                emptyViewHolder.menuIcon.setVisibility(View.VISIBLE);
                emptyViewHolder.menuIcon.setImageResource(item.iconResId);
                emptyViewHolder.menuName.setText(item.titleResId);
                emptyViewHolder.count.setVisibility(View.INVISIBLE);
                emptyViewHolder.count.setText("");
                emptyViewHolder.badge.setText(String.valueOf(item.unreadCount));
                emptyViewHolder.badge.setVisibility(mShowBadge && (item.unreadCount > 0)
                        ? View.VISIBLE : View.GONE);
            } else {
                // A padded slot shows its one-based position, e.g. position 7 shows "8".
                if (mShowEmptyView) {
                    emptyViewHolder.menuIcon.setVisibility(View.INVISIBLE);
                    emptyViewHolder.menuIcon.setImageBitmap(null);
                    emptyViewHolder.menuName.setText("");
                    emptyViewHolder.count.setText(String.valueOf(position + 1));
                    emptyViewHolder.count.setVisibility(View.VISIBLE);
                } else {
                    emptyViewHolder.menuIcon.setVisibility(View.INVISIBLE);
                    emptyViewHolder.menuIcon.setImageBitmap(null);
                    emptyViewHolder.menuName.setText("");
                    emptyViewHolder.count.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * 設定資料來源的值。
     *
     * @param newData List<MainMenuItem> 物件。
     */
    public void setData(List<MainMenuItem> newData) {
        if (newData == null) {
            mData = new ArrayList<>();
        } else {
            mData = newData;
        }
        notifyDataSetChanged();
    }

    /**
     * 清除勾選順序。
     *
     */
    public void clearChecked() {
        // Resets every item's order and check state, and changes the items in the shared data
        // list.
        for (MainMenuItem item : mData) {
            item.sort = 0;
            item.isCheck = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 是否需要顯示空白區塊，預設為 false 不顯示。
     *
     * @param showEmptyView boolean 值。
     */
    public void showEmptyView(boolean showEmptyView) {
        mShowEmptyView = showEmptyView;
    }

    /**
     * 是否背影 menu item 顯示灰色背景色 R.color.main_menu_bg_color。
     *
     * @param showBackground boolean 值。
     */
    public void showMainMenuBackgroundColor(boolean showBackground) {
        mShowBackground = showBackground;
    }

    /**
     * 是否為選取模式。
     *
     * @param selectMode boolean 值。
     */
    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
    }

    class ViewHolder {
        ImageView menuIcon;
        TextView menuName;
        TextView count;
        TextView badge;
        TextView sort;
    }

    class EmptyViewHolder {
        ImageView menuIcon;
        TextView menuName;
        TextView count;
        TextView badge;
        TextView sort;
    }
}
