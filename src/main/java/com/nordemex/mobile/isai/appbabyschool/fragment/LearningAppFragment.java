/*
 * Hands the selected student's login over to a separate learning app, judged only by its package
 * name and signing key. Once the host activity exists, onActivityCreated joins the stored account,
 * password and a seconds timestamp into one string. It then launches the learning app with that
 * string as an extra, or opens its store page if the app is absent. Either way, it then leaves its
 * own screen at once.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

public class LearningAppFragment extends BaseFragment {

    private BaseActivity mBaseActivity;
    /**
     * Set in onActivityCreated before checkPackageInfo runs, which reads it, so that helper must
     * not be called earlier.
     */
    private PackageManager mPackageManager;

    public static LearningAppFragment newInstance() {
        LearningAppFragment fragment = new LearningAppFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.fragment_learning_app, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = (BaseActivity) getActivity();

        setHeaderTitle(getString(R.string.title_fragment_learning_app));

        String stuAccount = ZyoSharePrefence.getSelectedUser(mBaseActivity).account;
        String stuPassword = ZyoSharePrefence.getUserPassword(mBaseActivity);
        // Whole seconds: 5999 ms becomes 5.
        long timeStamp = System.currentTimeMillis() / 1000;
        // Underscore-joined fields: account "a1", password "p", time 5 give "a1_p_5".
        String arguments = stuAccount + "_" + stuPassword + "_" + timeStamp;

        mPackageManager = mBaseActivity.getPackageManager();
        String packageName = "com.nordemex.xstapp";
        // The password goes only to the learning app signed with this app's own key; an app that
        // merely holds its package name is treated as not installed.
        if (checkPackageInfo(packageName)
                && mPackageManager.checkSignatures(mBaseActivity.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
            // The "arguments" extra rides on the learning app's own launcher intent.
            Intent intent = mBaseActivity.getPackageManager().getLaunchIntentForPackage(packageName);
            Bundle bundle = new Bundle();
            bundle.putString("arguments", arguments);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // App not installed: open its Play Store page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.nordemex.xstapp"));
            // Pins the intent to the Play Store package rather than letting any browser take it;
            // without that app, startActivity throws ActivityNotFoundException.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
        // Runs after either launch, so this screen closes straight after the hand-off.
        mBaseActivity.onBackPressed();
    }

    private boolean checkPackageInfo(String packName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mPackageManager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package leaves packageInfo null, giving false.
        return packageInfo == null ? false : true;
    }

}
