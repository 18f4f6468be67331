package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.QRCodeEncoder;

import java.util.ArrayList;

/**
 * Full-screen pager showing store payment codes as CODE_39 barcodes, as PayFeeBarcodeActivity
 * draws the store codes, one page per code, on the PreviewImageDialog layout.
 */
public class PreviewBarcodeDialog extends Dialog {
    private ViewPager mBarcodeVp;
    private TextView mIndexTv;
    private ArrayList<String> mItems;

    /**
     * The callback is taken for the PreviewImageDialog signature only: barcodes cannot be removed,
     * so it is not used.
     */
    public PreviewBarcodeDialog(Context context, PreviewImageDialog.Callback callback) {
        // The translucent fullscreen theme lets the pager cover the screen above the caller.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.preview_image_dialog);
        mBarcodeVp = (ViewPager) findViewById(R.id.preview_image_dialog_vp);
        mIndexTv = (TextView) findViewById(R.id.preview_image_dialog_index_tv);
        // The remove and download buttons of the shared layout do not apply to generated barcodes.
        findViewById(R.id.preview_image_dialog_remove_btn).setVisibility(View.GONE);
        findViewById(R.id.preview_image_dialog_download_btn).setVisibility(View.GONE);

        // The index stays blank until setItems supplies pages.
        mIndexTv.setText("");

        mBarcodeVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndexText(position);
            }
        });

        findViewById(R.id.preview_image_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call installs a new adapter, so the pager goes back to page 0. The list is kept by
     * reference.
     */
    public void setItems(ArrayList<String> items) {
        mItems = items;
        mBarcodeVp.setAdapter(new ViewPagerAdapter());
        setIndexText(0);
    }

    /**
     * Shows a 1-based position such as "2/3"; blank for zero or one page.
     */
    private void setIndexText(int index) {
        // Needs an adapter. It is only called from setItems or from page changes, and a page
        // change requires an adapter.
        int count = mBarcodeVp.getAdapter().getCount();
        mIndexTv.setText(count > 1 ? (index + 1) + "/" + count : "");
    }

    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getContext());
            // Drawn at the screen width and half as high; an encoding failure leaves the page
            // empty.
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            try {
                Bitmap bitmap = QRCodeEncoder.encodeAsBitmap(mItems.get(position), BarcodeFormat.CODE_39, width, width / 2);
                iv.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // The pager uses the returned view as the page key, and isViewFromObject compares the
            // two by identity.
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
