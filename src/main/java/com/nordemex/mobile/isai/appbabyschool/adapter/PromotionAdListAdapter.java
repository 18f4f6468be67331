/*
 * Supplies promotion banner pages to a ViewPager, one full-size ImageView per ad, and passes the
 * ad of a tapped page to an optional listener. Pages are created in instantiateItem and dropped in
 * destroyItem. Each page's view is itself the key object, which isViewFromObject compares by
 * identity.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;

import java.util.List;

public class PromotionAdListAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Kept as passed in; getCount reads it on each call, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private List<AppPromotionAD> mData;
    private OnListItemClickListener<AppPromotionAD> mClickListener;

    public PromotionAdListAdapter(Context context, List<AppPromotionAD> data, OnListItemClickListener<AppPromotionAD> clickListener) {
        mContext = context;
        mData = data;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Builds a new view each time; pages are not recycled.
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the banner to fill the page, ignoring its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        AppPromotionAD adItem = mData.get(position);

        // An ad with a null or empty picture gets a blank page and no load attempt.
        if (TextUtils.isEmpty(adItem.bannerPic)) {
            iv.setImageBitmap(null);
        } else {
            Glide.with(mContext)
                    .load(ApiHelper.getImgUrl(adItem.bannerPic))
                    .override(800, 800)
                    .into(iv);
        }

        if (mClickListener != null) {
            // The ad travels on the view's tag so the click handler can read it back.
            iv.setTag(adItem);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick((AppPromotionAD) v.getTag());
                }
            });
        }

        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added, which is the object it returned.
        container.removeView((View) object);
    }
}
