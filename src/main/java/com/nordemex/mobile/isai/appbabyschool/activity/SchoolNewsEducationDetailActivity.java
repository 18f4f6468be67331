/*
 * Web page screen whose header right button, labelled share, copies the page's url to the
 * clipboard and confirms this with a toast.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

public class SchoolNewsEducationDetailActivity extends WebViewActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header button is set up after super.onCreate, and this activity registers itself as
        // the button's click listener.
        mHeaderRightBtn.setText(R.string.hotpost_btn_share);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_black));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only header_right_btn is handled, and clicks from any other view do nothing. The clip is
        // plain text labelled "url" and holds the inherited url field.
        switch (v.getId()){
            case R.id.header_right_btn:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", url);
                clipboard.setPrimaryClip(clip);
                Tool.toastMsg(this,R.string.hotpost_btn_Urlcopied);
                break;
        }
    }
}
