/*
 * Shows a swipeable, zoomable gallery of remote images passed in through the intent, with an
 * overlay of title and "n/total" index and an optional save button. onCreate reads the extras,
 * binds the views and wires a ViewPager to the inner adapter, which loads each page's bitmap with
 * Glide and attaches PhotoViewAttacher for zooming. A tap on an image toggles the overlay through
 * fadeInText/fadeOutText, which share mAnimation as a busy flag, and onPageSelected cancels any
 * running fade and restores the overlay. The save button downloads the current image again and
 * stores it through Tool.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 圖片顯示Activity
 */

public class ImageGalleryActivity extends BaseActivity
    implements View.OnClickListener{
  public static final String EXTRA_NAME_TITLES = "EXTRA_NAME_TITLES";
  public static final String EXTRA_NAME_IMAGE_INDEX = "EXTRA_NAME_IMAGE_INDEX";
  public static final String EXTRA_NAME_IMAGES = "EXTRA_NAME_IMAGES";
  /**
   * Missing download flag defaults to true, so the save button is shown unless a caller passes
   * false.
   */
  public static final String EXTRA_NAME_ENABLE_DOWNLOAD = "EXTRA_NAME_ENABLE_DOWNLOAD"; // 預設真

  private LayoutInflater mLayoutInflater;
  private String[] mTitles;
  private String[] mImages;
  private int mSelectedIndex;
  private boolean mEnableDownload;

  private ViewPager mImageVp;
  private View mIndexView;
  private TextView mIndexTv;
  private TextView mTitleTv;
  private View mBackBtn;
  private Button mSaveBtn;
  /**
   * Alpha the overlay had in the layout; fades run between 0 and this value rather than 1, so any
   * translucency set in XML is kept.
   */
  private float mOrigAlpha;

  /**
   * Non-null only while a fade is running; both fade methods return early when it is set, so taps
   * during a fade are ignored.
   */
  private Animation mAnimation;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the flag is already in place when the base onCreate runs.
    mSkipLogin = true;
    super.onCreate(savedInstanceState);
    mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    setContentView(R.layout.activity_image_gallery);

    mTitles = getIntent().getStringArrayExtra(EXTRA_NAME_TITLES);
    mSelectedIndex = getIntent().getIntExtra(EXTRA_NAME_IMAGE_INDEX, 0);
    mImages = getIntent().getStringArrayExtra(EXTRA_NAME_IMAGES);
    mEnableDownload = getIntent().getBooleanExtra(EXTRA_NAME_ENABLE_DOWNLOAD, true);

    // With no image array the layout is shown but no view is bound and no listener or adapter is
    // set.
    if (mImages == null) {
      return;
    }

    initView();

    // Visibility of the index depends on the titles array, not on the image count, so with no
    // titles or a single title the "n/total" text is hidden.
    if (mTitles == null || mTitles.length < 2) {
      mIndexTv.setVisibility(View.INVISIBLE);
    }
    if (mTitles != null && mTitles.length > 0) {
      mTitleTv.setText(mTitles[0]);
    }
    // Index is one-based for display; for example mSelectedIndex 2 with 5 images shows "3/5".
    mIndexTv.setText(TextUtils.concat(String.valueOf(mSelectedIndex + 1), "/", String.valueOf(mImages.length)));

    mImageVp.setAdapter(new ViewPagerAdapter(this, mImages));
    mImageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
      @Override
      public void onPageScrollStateChanged(int state) {

      }
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }
      @Override
      public void onPageSelected(int position) {
        // A page change stops any fade and puts the overlay back at its original alpha, so it is
        // always visible on a new page.
        if (mAnimation != null) {
          mAnimation.cancel();
          mAnimation = null;
        }
        mIndexView.setAlpha(mOrigAlpha);
        mTitleTv.setAlpha(mOrigAlpha);

        // Titles may be shorter than the image list; for example with 3 titles and 5 images,
        // position 4 blanks the title instead of reading past the array.
        if (mTitles != null && position > -1 && position < mTitles.length) {
          mTitleTv.setText(mTitles[position]);
        } else {
          mTitleTv.setText("");
        }
        mSelectedIndex = position;
        mIndexTv.setText(new StringBuilder(String.valueOf(mSelectedIndex + 1)).append("/").append(mImages.length).toString());
      }
    });
    // Moves to the requested start page; any index other than 0 fires onPageSelected, which
    // updates title and index for that page.
    mImageVp.setCurrentItem(mSelectedIndex);
    mBackBtn.setOnClickListener(this);
    mIndexView.setOnClickListener(this);
    mTitleTv.setOnClickListener(this);
    // When download is disabled the button is removed from layout and never gets a click listener.
    if (mEnableDownload) {
      mSaveBtn.setOnClickListener(this);
    } else {
      mSaveBtn.setVisibility(View.GONE);
    }
  }

  @Override
  public void initView() {
    mImageVp = findViewById(R.id.image_gallery_image_vp);
    mIndexView = findViewById(R.id.image_gallery_index_view);
    mIndexTv = findViewById(R.id.image_gallery_index_tv);
    mTitleTv = findViewById(R.id.image_gallery_title_tv);
    mBackBtn = findViewById(R.id.image_gallery_back_btn);
    mSaveBtn = findViewById(R.id.image_gallery_save_btn);
    // Read after the views are found so later fades restore the layout's own alpha.
    mOrigAlpha = mIndexView.getAlpha();

  }

  //==================================================================================================================
  private void fadeInText() {
    if (mAnimation != null) {
      return;
    }
    // Animates from fully transparent up to the original alpha over 500 ms on both overlay views
    // together.
    Animation alpha = new AlphaAnimation(0, mOrigAlpha);
    alpha.setDuration(500);
    alpha.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mIndexView.setAlpha(mOrigAlpha);
        mTitleTv.setAlpha(mOrigAlpha);
        mAnimation = null;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mAnimation = alpha;
    mIndexView.startAnimation(alpha);
    mTitleTv.startAnimation(alpha);
    // Restores the view alpha right away, not only at the end, so a tap during or after the fade
    // reads a value above 0 and leads to a fade-out next.
    mIndexView.setAlpha(mOrigAlpha);
    mTitleTv.setAlpha(mOrigAlpha);
  }

  //------------------------------------------------------------------------------------------------------------------
  private void fadeOutText() {
    if (mAnimation != null) {
      return;
    }
    Animation alpha = new AlphaAnimation(mOrigAlpha, 0);
    alpha.setDuration(500);
    alpha.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Leaves the views at alpha 0 after the fade, which is the state the tap handler checks to
        // choose fadeInText next time.
        mIndexView.setAlpha(0);
        mTitleTv.setAlpha(0);
        mAnimation = null;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mAnimation = alpha;
    mIndexView.startAnimation(alpha);
    mTitleTv.startAnimation(alpha);
  }

  //===================================================================================================================
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.image_gallery_back_btn:
        onBackPressed();
        break;
      case R.id.image_gallery_save_btn:
        // Disabled until the bitmap arrives so repeated taps don't start parallel downloads; it is
        // enabled again only in onResourceReady.
        mSaveBtn.setEnabled(false);
        // Captured before the asynchronous load so a page swipe during the download doesn't change
        // the saved file's name; the raw entry is the file name, while the URL is built from it by
        // ApiHelper.
        final String filename = mImages[mSelectedIndex];
        Glide.with(this)
            .load(ApiHelper.getImgUrl(mImages[mSelectedIndex]))
            .asBitmap()
            .into(new SimpleTarget<Bitmap>(1024, 1024) {
              @Override
              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (Tool.saveImageFile(ImageGalleryActivity.this, filename, resource)) {
                  Tool.toastMsg(ImageGalleryActivity.this, R.string.save_done);
                } else {
                  Tool.toastMsg(ImageGalleryActivity.this, R.string.save_fail);
                }
                mSaveBtn.setEnabled(true);
              }
            });
        break;
    }
  }

  //==================================================================================================================
  class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private String[] mImages;

    ViewPagerAdapter(Context ctx, String[] images) {
      mContext = ctx;
      mImages = images;
    }

    @Override
    public int getCount() {
      return mImages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Inflated without a parent and then added to the container below; the inflated view itself
      // is the page key returned to the pager.
      ViewGroup v = (ViewGroup) mLayoutInflater.inflate(R.layout.gallery_item, null, false);
      ProgressBar pb = (ProgressBar) v.findViewById(R.id.gallery_item_pb);
      final ImageView iv = (ImageView) v.findViewById(R.id.gallery_item_giv);

      // Progress bar shows until the bitmap callback hides it; the image view is made visible only
      // when a bitmap arrives.
      pb.setVisibility(View.VISIBLE);

      Glide.with(mContext)
          .load(ApiHelper.getImgUrl(mImages[position]))
          .asBitmap()
          .into(new SimpleTarget<Bitmap>(1024, 1024) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
              pb.setVisibility(View.GONE);
              if (resource != null) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(resource);

                // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
                // Tapping the image toggles the title and index overlay.
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(iv);
                photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                  @Override
                  public void onViewTap(View view, float x, float y) {
                    // Alpha 0 means the overlay was faded out, so the tap fades it in; any
                    // positive alpha fades it out.
                    if (mIndexView.getAlpha() == 0) {
                      fadeInText();
                    } else if (mIndexView.getAlpha() > 0) {
                      fadeOutText();
                    }
                  }
                });
                // Refreshes the attacher after the bitmap has been set on the view.
                photoViewAttacher.update();
              }
            }
          });

      container.addView(v);
      return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Pages are matched by identity because instantiateItem returns the page view itself as the
      // key.
      return view == object;
    }
  }
  //==================================================================================================================
}
