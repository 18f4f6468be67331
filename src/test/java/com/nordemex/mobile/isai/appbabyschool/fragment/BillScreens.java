package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.LoginActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

/**
 * Test helpers of the fees and payments screens: reaching a side-menu item and reading a drawn
 * barcode back.
 */
final class BillScreens {

    private BillScreens() {
    }

    /**
     * Logs in as AppDriver.login does, but waits on while the main screen is not started yet: in a
     * fresh JVM the first request may take longer than settle() waits for.
     */
    static MainActivity login(AppDriver app, String account, String user) {
        app.server.answer("GET", "UserLogin", "mobileNo=" + account, "[" + user + "]");
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw-" + account);
        app.click(login.findViewById(R.id.login_login_btn));
        Activity main = app.follow(login);
        for (int i = 0; i < 10 && main == null; i++) {
            app.settle();
            main = app.follow(login);
        }
        return (MainActivity) main;
    }

    /** Logs in and clicks the side-menu item that opens the given fragment. */
    static MainActivity openMenu(AppDriver app, String account, String user, Class<? extends Fragment> fragment) {
        MainActivity main = login(app, account, user);
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main;
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The text and format of the barcode an ImageView shows, read back with zxing. */
    static Result decode(ImageView view) throws Exception {
        return decode(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }
}
