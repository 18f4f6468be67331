/*
 * Shows a full-screen, swipeable preview of one or more picked or server-hosted pictures, with an
 * "n/total" page counter, an optional remove button and an optional download button. The inner
 * ViewPagerAdapter stores the list it is given in the dialog's mItems field, so setItems, the
 * download handler and the remove handler all read the last bound list. Callers set the starting
 * page with setSelectedIndex before setItems for it to take effect. Local files are decoded off
 * the main thread with downsampling and rotation, server images load through Glide, and each
 * loaded page gets PhotoView zoom.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageDialog extends Dialog {
    private ViewPager mImageVp;
    private TextView mIndexTv;
    private View mCloseBtn;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Assigned only by the ViewPagerAdapter constructor, so it is always the list behind the
     * currently bound adapter.
     */
    private List<PickPicListAdapter.Item> mItems;
    private Button mRemoveBtn;
    /**
     * Page to open when setItems binds; 0 or below opens the first page. It is decremented after
     * each removal.
     */
    private int mSelectedIndex;
    private Button mDownloadBtn;
    private Callback mCallback;

    public PreviewImageDialog(Context context, Callback callback) {
        // Translucent full-screen theme with no title bar, so the layout covers the whole screen
        // above the caller.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.preview_image_dialog);
        mContext = context;
        mCallback = callback;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageVp = (ViewPager) findViewById(R.id.preview_image_dialog_vp);
        mIndexTv = (TextView) findViewById(R.id.preview_image_dialog_index_tv);
        mCloseBtn = findViewById(R.id.preview_image_dialog_close_btn);
        mRemoveBtn = (Button) findViewById(R.id.preview_image_dialog_remove_btn);
        mDownloadBtn = (Button) findViewById(R.id.preview_image_dialog_download_btn);

        // Stays blank until setItems or setTitle fills it.
        mIndexTv.setText("");

        mImageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes; setItems sets it directly for the
                // starting page.
                setIndexText(position);
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the callback runs, so it names the page the user was looking at when
                // they tapped.
                int index = mImageVp.getCurrentItem();
                if(mCallback != null){
                    // The count taken before removal decides the outcome: with 3 pages the pager
                    // re-binds to the remaining ones, and with 1 page the dialog closes instead.
                    int count = mImageVp.getAdapter().getCount();
                    mCallback.removeItem(index);
                    mSelectedIndex--;
                    if(count > 1) {
                        // Re-binds mItems so the pager rebuilds its pages. The removed page drops
                        // out only if the callback shrank this same list, because getCount reads
                        // its size. The pager then moves to the page before the removed one, so
                        // removing index 2 shows index 1.
                        setItems(mItems);
                        mImageVp.setCurrentItem(index - 1);
                    }
                    else
                        dismiss();
                }
            }
        });
        // Hidden until setItems finds a callback that can report removals.
        mRemoveBtn.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the title into the counter view; the next setIndexText call replaces it.
        mIndexTv.setText(title);
    }

    /**
     * Wraps a single item in a new list, so only that item is shown and the counter stays blank.
     */
    public void setImageFile(PickPicListAdapter.Item item){
        List<PickPicListAdapter.Item> items = new ArrayList<>();
        items.add(item);
        setItems(items);
    }

    public void setSelectedIndex(int index){
        mSelectedIndex = index;
    }

    public void setItems(List<PickPicListAdapter.Item> items) {
        mImageVp.setAdapter(new ViewPagerAdapter(getContext(), items));
        // Index 0 needs no setCurrentItem because a fresh adapter starts on page 0.
        if(mSelectedIndex > 0) {
            mImageVp.setCurrentItem(mSelectedIndex);
            setIndexText(mSelectedIndex);
        }
        else
            setIndexText(0);
        // Remove is offered only when a callback exists; without one, the remove click does
        // nothing anyway.
        if(mCallback != null)
            mRemoveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the one-based position over the total, so index 2 of 5 pages reads "3/5". A single
     * page or an empty list shows nothing.
     */
    private void setIndexText(int index){
        if(mImageVp.getAdapter().getCount() > 1)
            mIndexTv.setText(new StringBuilder().append(index+1).append("/").append(mImageVp.getAdapter().getCount()).toString());
        else
            mIndexTv.setText("");
    }

    /**
     * Passing false leaves the button as the layout defines it and attaches no listener. Passing
     * true makes it visible and wires the save action.
     */
    public void setEnableDownload(boolean enable){
        if(!enable)
            return;

        mDownloadBtn.setVisibility(View.VISIBLE);
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while a save is in flight so repeated taps do not start overlapping
                // saves. Re-enabled once the load ends, whatever the load or save result.
                mDownloadBtn.setEnabled(false);
                // Download the page that is currently shown
                final int current = mImageVp.getCurrentItem();
                // The server picture name is used both as the saved file name and to build the
                // download URL.
                final String filename = mItems.get(current).serverPic;
                Glide.with(mContext)
                        .load(ApiHelper.getImgUrl(mItems.get(current).serverPic))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(1024, 1024) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                if(Tool.saveImageFile(mContext, filename, resource))
                                    Tool.toastMsg(mContext, R.string.save_done);
                                else
                                    Tool.toastMsg(mContext, R.string.save_fail);
                                mDownloadBtn.setEnabled(true);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                Tool.toastMsg(mContext, R.string.save_fail);
                                mDownloadBtn.setEnabled(true);
                            }
                        });
            }
        });
    }

    /**
     * Builds each page on demand from mItems. An item with a local imgPath uses it ahead of
     * serverPic.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;

        ViewPagerAdapter(Context context, List<PickPicListAdapter.Item> items) {
            mContext = context;
            // Writes the dialog's field, not an adapter field, so the dialog's handlers see this
            // list.
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ViewGroup vg = (ViewGroup) mLayoutInflater.inflate(R.layout.gallery_item, null, false);
            final ProgressBar pb = (ProgressBar) vg.findViewById(R.id.gallery_item_pb);
            final ImageView iv = (ImageView) vg.findViewById(R.id.gallery_item_giv);
            // The spinner stays up until an image arrives. It never clears for items with neither
            // path, for audio_ or video_ server names, or for a local file that fails to decode.
            pb.setVisibility(View.VISIBLE);
            PickPicListAdapter.Item item = mItems.get(position);
            if (!TextUtils.isEmpty(item.imgPath)) {
                final PickPicListAdapter.Item pItem = item;
                new AsyncTask<PickPicListAdapter.Item, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(PickPicListAdapter.Item... itemArr) {
                        if(itemArr == null || itemArr.length == 0)
                            return null;
                        Bitmap reSizeBitmap=null;

                        PickPicListAdapter.Item bItem = itemArr[0];
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image bounds into options without
                        // allocating pixels, so the sample size can be chosen before the real
                        // decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(bItem.imgPath, options);
                        // Downsamples toward a 500x500 target to keep the decoded bitmap small.
                        options.inSampleSize = Tool.calculateInSampleSize(options, 500, 500);
                        options.inJustDecodeBounds = false;
                        reSizeBitmap = BitmapFactory.decodeFile(bItem.imgPath, options);
                        if (reSizeBitmap == null)
                            return null;
                        Matrix matrix = new Matrix();
                        // Rotates by the item's orientation in degrees so the photo shows upright;
                        // the filter flag smooths the rotated result.
                        matrix.postRotate(bItem.orientation);
                        return Bitmap.createBitmap(reSizeBitmap, 0, 0, reSizeBitmap.getWidth(),
                                reSizeBitmap.getHeight(), matrix, true);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (bitmap != null) {
                            pb.setVisibility(View.GONE);
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bitmap);
                            // Attaches PhotoView pinch-zoom and pan to the image once the bitmap
                            // is set.
                            new PhotoViewAttacher(iv).update();
                        }
                    }
                }.execute(pItem);
            } else if (!TextUtils.isEmpty(item.serverPic)) {
                // Names starting with audio_ or video_ are not images, so no URL is built and the
                // page remains a spinner.
                String imgPath = (!item.serverPic.startsWith("audio_") && !item.serverPic.startsWith("video_")) ? ApiHelper.getImgUrl(item.serverPic) : null;
                if (!TextUtils.isEmpty(imgPath)) {
                    Glide.with(PreviewImageDialog.this.mContext)
                            .load(imgPath)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(1024, 1024) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    // The spinner is hidden even when the resource is null, which
                                    // leaves an empty page.
                                    pb.setVisibility(View.GONE);
                                    if (resource != null) {
                                        iv.setVisibility(View.VISIBLE);
                                        iv.setImageBitmap(resource);
                                        new PhotoViewAttacher(iv).update();
                                    }
                                }
                            });
                }
            }
            // The page is inflated without a parent, so the container applies its default layout
            // params when it is added.
            container.addView(vg);
            return vg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, so this compares identity and destroyItem
            // removes that same view.
            return view == object;
        }
    }

    /**
     * Reports removals by pager index. The dialog re-binds afterwards and expects mItems to
     * reflect the removal.
     */
    public interface Callback{
        void removeItem(int index);
    }
}
