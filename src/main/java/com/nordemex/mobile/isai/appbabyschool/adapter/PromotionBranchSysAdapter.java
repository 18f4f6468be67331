/*
 * Feeds a recycler list of promotion branch entries, starting from an empty array, and shows each
 * entry as a single banner image. The adapter supplies the row layout and builds holders that
 * share its click listener. Binding is handed to the holder, whose updateView loads the banner
 * through Glide from the URL that ApiHelper builds. Tapping the image reports the holder's bound
 * object to the listener, and a null listener means taps do nothing.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranchSys;

public class PromotionBranchSysAdapter extends easyRegularAdapter<AppPromotionBranchSys, PromotionBranchSysAdapter.ViewHolder> {

    private OnListItemClickListener<AppPromotionBranchSys> mClickListener;

    public PromotionBranchSysAdapter(OnListItemClickListener<AppPromotionBranchSys> mClickListener) {
        super(new AppPromotionBranchSys[0]);
        this.mClickListener = mClickListener;
    }

    @Override
    protected int getNormalLayoutResId() {
        return ViewHolder.layout;
    }

    @Override
    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view, mClickListener);
    }

    @Override
    protected void withBindHolder(ViewHolder holder, AppPromotionBranchSys data, int i) {
        holder.onBindView(data);
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder<AppPromotionBranchSys> implements View.OnClickListener {
        /**
         * Row layout id, returned by getNormalLayoutResId so the adapter inflates the view this
         * holder looks up its image in.
         */
        public static int layout = R.layout.list_item_promotion_branchsys;

        ImageView imageView;
        OnListItemClickListener mClickListener;

        ViewHolder(View v, OnListItemClickListener mClickListener) {
            super(v);
            this.mClickListener = mClickListener;
            imageView = (ImageView) v.findViewById(R.id.list_item_promotion_branchsys_img);
            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
        }

        @Override
        protected void updateView(Context context, AppPromotionBranchSys data) {
            super.updateView(context, data);
            //加载图片
            if (!TextUtils.isEmpty(data.bannerPic)) {
                // Requests the image at 300 by 300 pixels. An empty bannerPic takes the else
                // branch instead, which clears the bitmap so a recycled row does not keep the
                // previous entry's banner.
                Glide.with(context).load(ApiHelper.getImgUrl(data.bannerPic)).override(300, 300).into(imageView);
            } else {
                imageView.setImageBitmap(null);
            }
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(getObject());
            }
        }
    }
}
