/*
 * Feeds a recycler list of promotion courses, starting empty, and shows each course as one banner
 * image. The adapter gives its click listener to every holder it creates and passes binding to the
 * holder, whose updateView fills the image. Tapping the image hands the holder's bound course to
 * the listener when one was supplied.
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
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionCourse;

public class PromotionCourseListAdapter extends easyRegularAdapter<AppPromotionCourse, PromotionCourseListAdapter.ViewHolder> {

    private OnListItemClickListener<AppPromotionCourse> mClickListener;

    public PromotionCourseListAdapter(OnListItemClickListener<AppPromotionCourse> mClickListener) {
        super(new AppPromotionCourse[0]);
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
    protected void withBindHolder(ViewHolder holder, AppPromotionCourse data, int i) {
        holder.onBindView(data);
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder<AppPromotionCourse> implements View.OnClickListener {
        public static int layout = R.layout.list_item_promotion_course;

        ImageView imageView;
        OnListItemClickListener mClickListener;

        ViewHolder(View v, OnListItemClickListener mClickListener) {
            super(v);
            this.mClickListener = mClickListener;
            // The click hook is attached only if the layout holds this image view, so a tap
            // elsewhere in the row reports nothing.
            imageView = (ImageView) v.findViewById(R.id.list_item_promotion_course_img);
            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
        }

        @Override
        protected void updateView(Context context, AppPromotionCourse data) {
            super.updateView(context, data);
            //加载图片
            if (!TextUtils.isEmpty(data.bannerPic)) {
                // Glide fetches the path resolved by ApiHelper.getImgUrl and sizes it to 300 by
                // 300. When bannerPic is empty the bitmap is cleared, so a reused holder never
                // shows another course's banner.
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
