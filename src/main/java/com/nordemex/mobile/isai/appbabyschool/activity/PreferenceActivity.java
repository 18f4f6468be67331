/*
 * A settings screen that reads four saved preferences into fields: the message list maximum count,
 * the language code, a notification-sound-off flag and a push-off flag. It shows them on buttons
 * and lets the user change them in memory through pick-lists and toggles. It writes all four back
 * only when the header's right button is pressed. initView must run before any button is touched,
 * and init redraws every button label from the fields after a change. On save, if the language
 * code differs from the one loaded at start, it calls Tool.changeLang and asks whether to restart
 * the app.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class PreferenceActivity extends BaseActivity implements View.OnClickListener {
    private View mHeader;
    private TextView mHeaderTitleTv;
    private Button mMsgMaxCountBtn;
    private Button mChangeLangBtn;
    private Button mMsgSoundBtn;
    private Button mPushMsgBtn;

    private ArrayList<Integer> mMsgMaxCountList;
    /**
     * The currently chosen count, loaded from preferences; it need not be one of the values in
     * mMsgMaxCountList.
     */
    private int mMsgMaxCount;
    private LangItem mLangItem;
    private ArrayList<LangItem> mLangList;
    /**
     * The language code as loaded; on save it is compared against the current choice to decide
     * whether to prompt for a restart. It is null when the stored code matched no entry.
     */
    private String mOrigLanguage;
    private boolean mNotifySoundStopped;
    private boolean mPushStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        initView();

        setHeaderTitle(getString(R.string.title_activity_preference));
        setHeaderRightBtnTitle(R.string.save);
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));

        // Boxed into a list so an ArrayAdapter can show the values; the dialog's `which` index
        // maps straight back into this list.
        int[] msgMaxCounts = getResources().getIntArray(R.array.msg_max_count);
        mMsgMaxCountList = new ArrayList<Integer>();
        for(int count : msgMaxCounts) {
            mMsgMaxCountList.add(count);
        }
        mMsgMaxCount = ZyoSharePrefence.getIntValue(this, "SP_KEY_LIST_MAX_COUNT");

        LinkedHashMap<String, LangItem> langMap = initLangMap();
        // Looks up by stored language code; a code with no matching resource entry yields null
        // here.
        mLangItem = langMap.get(ZyoSharePrefence.getStringValue(this, "SP_KEY_LANGUAGE"));
        if (mLangItem == null) {
            // Fallback item with a null language and the device locale's display name, so the
            // button still shows a label.
            mLangItem = new LangItem();
            Locale locale = Locale.getDefault();
            mLangItem.langText = locale.getDisplayLanguage();
        }
        mOrigLanguage = mLangItem.language;
        // Map values keep insertion order, which is the resource array order, so dialog positions
        // index this list correctly.
        ArrayList<LangItem> langList = new ArrayList<LangItem>(langMap.values());
        mLangList = langList;

        mNotifySoundStopped = ZyoSharePrefence.getBooleanValue(this, "SP_KEY_NOTIFY_SOUND_STOPPED");
        mPushStopped = ZyoSharePrefence.getBooleanValue(this, "SP_KEY_PUSH_STOPPED");

        setHeaderRightBtnOnClickListener(this);
        mMsgMaxCountBtn.setOnClickListener(this);
        mChangeLangBtn.setOnClickListener(this);
        mMsgSoundBtn.setOnClickListener(this);
        mPushMsgBtn.setOnClickListener(this);

        init();
    }

    private void init() {
        mMsgMaxCountBtn.setText(String.valueOf(mMsgMaxCount));
        mChangeLangBtn.setText(mLangItem.langText);
        mMsgSoundBtn.setText(mNotifySoundStopped ? R.string.off : R.string.on);
        mPushMsgBtn.setText(mPushStopped ? R.string.off : R.string.on);
    }

    /**
     * Pairs the two resource arrays by index, keyed by language code; a duplicate code keeps its
     * first position but takes the later text. The size comes from langText only, and any
     * exception returns whatever was built so far, possibly an empty map.
     */
    private LinkedHashMap<String, LangItem> initLangMap() {
        LinkedHashMap<String, LangItem> langMap = new LinkedHashMap<String, LangItem>();
        try {
            TypedArray langText = getResources().obtainTypedArray(R.array.langText);
            TypedArray language = getResources().obtainTypedArray(R.array.language);
            int size = langText.length();
            for (int i = 0; i < size; i++) {
                LangItem langItem = new LangItem();
                langItem.langText = langText.getString(i);
                langItem.language = language.getString(i);
                langMap.put(langItem.language, langItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return langMap;
    }

    class LangItem {
        String langText;
        String language;

        @Override
        public String toString() {
            return langText;
        }
    }

    @Override
    public void initView() {
        super.initView();
        mHeader = findViewById(R.id.preference_header);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mMsgMaxCountBtn = (Button) findViewById(R.id.preference_msg_max_count_btn);
        mChangeLangBtn = (Button) findViewById(R.id.preference_change_lang_btn);
        mMsgSoundBtn = (Button) findViewById(R.id.preference_notify_sound_btn);
        mPushMsgBtn = (Button) findViewById(R.id.preference_push_notify_btn);
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        switch (v.getId()) {
            case R.id.header_right_btn:
                ZyoSharePrefence.setValue(context, "SP_KEY_LIST_MAX_COUNT", mMsgMaxCount);
                ZyoSharePrefence.setValue(context, "SP_KEY_LANGUAGE", mLangItem.language);
                ZyoSharePrefence.setValue(context, "SP_KEY_NOTIFY_SOUND_STOPPED", mNotifySoundStopped);
                ZyoSharePrefence.setValue(context, "SP_KEY_PUSH_STOPPED", mPushStopped);
                Tool.toastMsg(context, R.string.save_done_activity_preference);

                // Null-safe comparison, so a null code is handled. For example, original "en" and
                // chosen "zh" prompt a restart, while both being null does not.
                if (mOrigLanguage == null ? mLangItem.language != null : !mOrigLanguage.equals(mLangItem.language)) {
                    Tool.changeLang(context, mLangItem.language);
                    showAlertDialog(new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_restart_activity_preference))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Relaunch the app in a fresh task so the new language applies everywhere
                                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                // CLEAR_TASK only has an effect together with NEW_TASK, so both
                                // flags are set to drop the existing activity stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.no, null));
                }
                break;
            case R.id.preference_change_lang_btn:
                showAlertDialog(new AlertDialog.Builder(context)
                        .setTitle(R.string.change_lang_activity_preference)
                        .setAdapter(new ArrayAdapter<LangItem>(context, android.R.layout.select_dialog_item, mLangList),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The choice stays in the field only; it is persisted, and
                                        // the restart check runs, when the save button is pressed.
                                        mLangItem = mLangList.get(which);
                                        init();
                                    }
                                }));
                break;
            case R.id.preference_notify_sound_btn:
                // Toggling only flips the in-memory flag; nothing is stored until save.
                mNotifySoundStopped = !mNotifySoundStopped;
                mMsgSoundBtn.setText(mNotifySoundStopped ? R.string.off : R.string.on);
                break;
            case R.id.preference_push_notify_btn:
                mPushStopped = !mPushStopped;
                mPushMsgBtn.setText(mPushStopped ? R.string.off : R.string.on);
                init();
                break;
            case R.id.preference_msg_max_count_btn:
                showAlertDialog(new AlertDialog.Builder(context)
                        .setTitle(R.string.msg_max_count_activity_preference)
                        .setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.select_dialog_item, mMsgMaxCountList),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The value is unboxed from the list at the tapped
                                        // position and then shown through init.
                                        mMsgMaxCount = mMsgMaxCountList.get(which);
                                        init();
                                    }
                                }));
                break;
        }
    }
}
