/*
 * Shows a swipeable full-screen preview of album photos, taking image paths, titles, a start
 * index, an album id and two button switches from the intent extras. The photo array comes from a
 * static field on AlbumDetailActivity. The arrays mTitles, mImages and mPhotos are read by
 * position, and mSelectedIndex, kept current by the page listener, picks the photo that save and
 * delete act on. Tapping a loaded photo fades the index and title in or out, and a running fade
 * blocks a new one. A successful delete rebuilds the arrays without that photo and sets a new
 * adapter, or closes the screen if it was the last photo.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumPhoto;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAlbumPhotoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Titles by page position; may be null or shorter than mImages, and the page listener checks
     * bounds before reading it.
     */
    private String[] mTitles;
    /**
     * Image paths, turned into URLs through ApiHelper.getImgUrl; one pager page per entry.
     */
    private String[] mImages;

    /**
     * Position of the page on screen, starting at 0; save and delete both read the entry at this
     * position.
     */
    private int mSelectedIndex;
    private View mBackBtn;
    private View mDeleteBtn;

    public static final String EXTRA_NAME_ALBUM_ID = "EXTRA_NAME_ALBUM_ID";
    public static final String EXTRA_NAME_IMAGE_INDEX = "EXTRA_NAME_IMAGE_INDEX";
    public static final String EXTRA_NAME_TITLES = "EXTRA_NAME_TITLES";
    public static final String EXTRA_NAME_IMAGES = "EXTRA_NAME_IMAGES";
    public static final String EXTRA_NAME_ENABLE_DOWNLOAD = "EXTRA_NAME_ENABLE_DOWNLOAD";
    public static final String EXTRA_NAME_ENABLE_DELETE = "EXTRA_NAME_ENABLE_DELETE";

    private ViewPager mImageVp;
    private TextView mIndexTv;
    private TextView mTitleTv;
    private LayoutInflater mLayoutInflater;
    private View mIndexView;
    /**
     * Alpha the index view has in the layout, used as the fully shown level for both the index
     * view and the title.
     */
    private float mOrigAlpha;
    /**
     * Fade now running, or null; each fade method returns at once while this is set, so taps
     * during the 500 ms fade are ignored.
     */
    private Animation mAnimation;
    private Button mSaveBtn;

    private long mAlbumId;

    private boolean mEnableDownload;
    private boolean mEnableDelete;
    /**
     * Read by the same position as mImages when deleting, so its order must match the image paths
     * passed in the intent.
     */
    private AlbumPhoto[] mPhotos;

    /**
     * Reads every extra before building views. Download defaults to shown and delete to hidden,
     * and the start index defaults to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class runs its
        // own onCreate.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_preview_album_photo);
        mTitles = getIntent().getStringArrayExtra(EXTRA_NAME_TITLES);
        mSelectedIndex = getIntent().getIntExtra(EXTRA_NAME_IMAGE_INDEX, 0);
        mImages = getIntent().getStringArrayExtra(EXTRA_NAME_IMAGES);
        mAlbumId = getIntent().getLongExtra(EXTRA_NAME_ALBUM_ID, 0);
        mEnableDownload = getIntent().getBooleanExtra(EXTRA_NAME_ENABLE_DOWNLOAD, true);
        mEnableDelete = getIntent().getBooleanExtra(EXTRA_NAME_ENABLE_DELETE, false);
        // Points at the shared array itself; a delete later replaces this field with a new array
        // and leaves the shared one untouched.
        mPhotos = AlbumDetailActivity.mPhotos;
        // Without image paths nothing is bound: initView is skipped, no adapter is set and no
        // button gets a listener.
        if(mImages == null){
            return;
        }

        initView();

        // The counter is hidden whenever there are fewer than two titles, whatever the number of
        // images.
        if(mTitles == null || mTitles.length < 2){
            mIndexTv.setVisibility(View.INVISIBLE);
        }

        if(mTitles != null && mTitles.length > 0){
            mTitleTv.setText(mTitles[0]);
        }
        // Shows a one-based position, e.g. start index 2 with 5 images gives "3/5".
        mIndexTv.setText(TextUtils.concat(String.valueOf(mSelectedIndex + 1), "/", String.valueOf(mImages.length)));

        mImageVp.setAdapter(new ViewPagerAdapter(PreviewAlbumPhotoActivity.this, mImages));
        mImageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops any half-done fade and restores full alpha so a new page always shows its
                // index and title, and clears mAnimation so the next tap can start a fade.
                if(mAnimation != null){
                    mAnimation.cancel();
                    mAnimation = null;
                }
                mIndexView.setAlpha(mOrigAlpha);
                mTitleTv.setAlpha(mOrigAlpha);
                // Falls back to an empty title when titles are missing or fewer than pages.
                if (mTitles != null && position > -1 && position < mTitles.length) {
                    mTitleTv.setText(mTitles[position]);
                } else {
                    mTitleTv.setText("");
                }
                mSelectedIndex = position;
                mIndexTv.setText(mSelectedIndex + 1 + "/" + mImages.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Moves to the requested start page; the listener above updates mSelectedIndex when the
        // page changes.
        mImageVp.setCurrentItem(mSelectedIndex);

        mBackBtn.setOnClickListener(this);
        mIndexView.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        if(mEnableDownload){
            mSaveBtn.setVisibility(View.VISIBLE);
            mSaveBtn.setOnClickListener(this);
        }else {
            mSaveBtn.setVisibility(View.GONE);
        }

        if(mEnableDelete){
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setOnClickListener(this);
        }else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view the rest of the class uses; it must run before any listener or fade touches
     * these fields.
     */
    @Override
    public void initView() {
        mImageVp = (ViewPager) findViewById(R.id.image_gallery_image_vp);
        mIndexView = findViewById(R.id.image_gallery_index_view);
        mIndexTv = (TextView) findViewById(R.id.image_gallery_index_tv);
        mTitleTv = (TextView) findViewById(R.id.image_gallery_title_tv);
        mBackBtn = findViewById(R.id.image_gallery_back_btn);
        mSaveBtn = (Button) findViewById(R.id.image_gallery_save_btn);
        mDeleteBtn = findViewById(R.id.image_gallery_delete_btn);

        // Read once here, so the fades and resets restore whatever alpha the layout gave the index
        // view.
        mOrigAlpha = mIndexView.getAlpha();
    }

    private void fadeInText(){
        if(null != mAnimation){
            return;
        }
        // Fades from invisible up to the layout alpha over 500 ms, applied to both the index view
        // and the title with one shared Animation.
        Animation animation = new AlphaAnimation(0f, mOrigAlpha);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the view alpha at the shown level once the fade ends and frees the way
                // for the next tap.
                mIndexView.setAlpha(mOrigAlpha);
                mTitleTv.setAlpha(mOrigAlpha);
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimation = animation;
        mIndexView.startAnimation(animation);
        mTitleTv.startAnimation(animation);
        // The view alpha property is set back to the shown level at once, so a tap during or after
        // this fade reads a non-zero alpha and picks fade-out next.
        mIndexView.setAlpha(mOrigAlpha);
        mTitleTv.setAlpha(mOrigAlpha);
    }

    /**
     * Mirror of fadeInText, ending with the view alpha at 0; the tap handler reads that 0 to
     * choose fade-in next time.
     */
    private void fadeOutText(){
        if(null != mAnimation){
            return;
        }
        Animation animation = new AlphaAnimation(mOrigAlpha, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIndexView.setAlpha(0f);
                mTitleTv.setAlpha(0f);
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimation = animation;
        mIndexView.startAnimation(animation);
        mTitleTv.startAnimation(animation);
    }

    /**
     * Handles back, save and delete. Only back, save and delete ids have cases, so clicks on the
     * index view and title, which also register this listener, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_gallery_back_btn:
                onBackPressed();
                break;
            case R.id.image_gallery_save_btn:
                // Disabled until the bitmap arrives, so repeat taps cannot start parallel saves of
                // the same photo.
                mSaveBtn.setEnabled(false);
                // The path is captured now, so swiping away before the download ends still saves
                // under the name of the photo that was shown.
                final String filename = mImages[mSelectedIndex];
                // Loads the photo as a bitmap sized for a 1024 by 1024 target and, once ready,
                // hands it to Tool.saveImageFile.
                Glide.with(PreviewAlbumPhotoActivity.this)
                        .load(ApiHelper.getImgUrl(mImages[mSelectedIndex]))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(1024, 1024) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                if (Tool.saveImageFile(PreviewAlbumPhotoActivity.this, filename, resource)) {
                                    Tool.toastMsg(PreviewAlbumPhotoActivity.this, R.string.save_done);
                                } else {
                                    Tool.toastMsg(PreviewAlbumPhotoActivity.this, R.string.save_fail);
                                }
                                // Re-enabled only from onResourceReady, after either toast.
                                mSaveBtn.setEnabled(true);
                            }
                        });
                break;
            case R.id.image_gallery_delete_btn:
                // Picks the photo record at the same position as the shown image, taken before the
                // dialog so the confirmed delete targets this photo.
                final AlbumPhoto photo = mPhotos[mSelectedIndex];
                // Asks for confirmation first; choosing no just closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.sure_to_delete_album_photo)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.loading);
                                // Runs the delete request on the io scheduler and delivers the
                                // result on the main thread, where the arrays and views are
                                // changed.
                                ApiHelper.getApiService().deleteAlbumPhoto(getUser_2().schoolId, getUser_2().userId,
                                        mAlbumId, photo.id, photo.photoPath, getUser_2().apiToken.token)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(PreviewAlbumPhotoActivity.this, true) {
                                            @Override
                                            public void onNext(RequestResult<String> requestResult) {
                                                // A null result leaves the arrays and pager
                                                // unchanged.
                                                if(requestResult == null){
                                                    return;
                                                }
                                                // A positive code is treated as a successful delete;
                                                // any other code leaves everything as it was.
                                                if(requestResult.code > 0){
                                                    // With a one-element array this holds when the index
                                                    // is 0, so deleting the only photo closes the screen
                                                    // instead of building empty arrays.
                                                    if(mSelectedIndex == mImages.length - 1
                                                            && mImages.length == 1){
                                                        finish();
                                                        return;
                                                    }
                                                    // Rebuild the arrays without the deleted photo
                                                    String[] newTitles = new String[mTitles.length - 1];
                                                    String[] newImages = new String[mImages.length - 1];
                                                    AlbumPhoto[] newPhotos = new AlbumPhoto[mPhotos.length - 1];
                                                    if(mImages.length > 0){
                                                        int index = 0;
                                                        // Copies every entry except the deleted one in
                                                        // order, e.g. images [a, b, c] with position 1
                                                        // become [a, c].
                                                        for(int i = 0; i < mImages.length; i ++){
                                                            if(i != mSelectedIndex){
                                                                newTitles[index] = mTitles[i];
                                                                newImages[index] = mImages[i];
                                                                newPhotos[index] = mPhotos[i];
                                                                index ++;
                                                            }
                                                        }
                                                    }
                                                    mTitles = newTitles;
                                                    mImages = newImages;
                                                    mPhotos = newPhotos;
                                                    // Clamps after deleting the last page, e.g. position
                                                    // 2 of [a, b, c] leaves [a, b] and position 1, shown
                                                    // as "2/2".
                                                    if(mSelectedIndex >= mImages.length){
                                                        mSelectedIndex = mImages.length - 1;
                                                    }
                                                    mIndexTv.setText(TextUtils.concat(String.valueOf(mSelectedIndex + 1), "/", String.valueOf(mImages.length)));
                                                    mTitleTv.setText(mTitles[mSelectedIndex]);
                                                    // A new adapter is needed because the adapter keeps
                                                    // the array it was built with and its page count
                                                    // comes from that array.
                                                    mImageVp.setAdapter(new ViewPagerAdapter(PreviewAlbumPhotoActivity.this, mImages));
                                                    mImageVp.setCurrentItem(mSelectedIndex);
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.no, null).show();
                break;
        }
    }

    /**
     * Inner class, so its pages read the activity's inflater, index view and fade methods; its own
     * mImages hides the activity field.
     */
    class ViewPagerAdapter extends PagerAdapter{

        private final Context mContext;
        private final String[] mImages;

        ViewPagerAdapter(final Context context, final String[] images){
            mContext = context;
            mImages = images;
        }

        /**
         * Page count is the length of the array given at construction.
         */
        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a fresh page for each position; the progress bar stays visible until Glide
            // delivers the bitmap.
            ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.gallery_item, null, false);
            final ProgressBar pb = (ProgressBar) viewGroup.findViewById(R.id.gallery_item_pb);
            final ImageView giv = (ImageView) viewGroup.findViewById(R.id.gallery_item_giv);
            pb.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(ApiHelper.getImgUrl(mImages[position]))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(1024, 1024) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // Hides the progress bar first; the image, zoom and tap handling are
                            // attached only for a non-null bitmap.
                            pb.setVisibility(View.GONE);
                            if(resource != null){
                                giv.setVisibility(View.VISIBLE);
                                giv.setImageBitmap(resource);
                                // Wraps the image view for zoom and tap; the tap handler drives
                                // the index and title fades.
                                PhotoViewAttacher mAttacher = new PhotoViewAttacher(giv);
                                mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                    @Override
                                    public void onViewTap(View view, float x, float y) {
                                        // A fully hidden index view fades back in; any visible
                                        // alpha fades out.
                                        if(mIndexView.getAlpha() == 0f){
                                            fadeInText();
                                        }else if(mIndexView.getAlpha() > 0f){
                                            fadeOutText();
                                        }
                                    }
                                });
                                // Refreshes the attacher after the bitmap was set on the image
                                // view.
                                mAttacher.update();
                            }
                        }
                    });
            // The inflated page is both added to the pager and returned as its key, which is why
            // isViewFromObject compares by identity.
            container.addView(viewGroup);
            return viewGroup;
        }

        /**
         * Removes the page's view when the pager drops that position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
