package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.LoginActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import stubs.server.SchoolServer;

/**
 * What the messaging and push tests do beside AppDriver: open a side-menu item, hand a finished
 * screen's result back to the screen that started it, fill the device gallery, and give Qiniu
 * upload tokens.
 */
public class Screens {

    /**
     * AppDriver.login for one school, but it waits longer for the main screen: on a busy machine
     * the login's answer can come after AppDriver.settle has found the server quiet.
     */
    public static MainActivity login(AppDriver app, String account, String usersJson) {
        app.server.answer("GET", "UserLogin", "mobileNo=" + account, usersJson);
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw-" + account);
        app.click(login.findViewById(R.id.login_login_btn));
        Activity main = app.follow(login);
        for (int i = 0; i < 20 && main == null; i++) {
            app.settle();
            main = app.follow(login);
        }
        return (MainActivity) main;
    }

    /** AppDriver.user whose message hours (the window Tool.checkUserMsgEnableTime reads) span the day. */
    public static String user(long userId, int userLevel, int schoolId, String... enabled) {
        String user = AppDriver.user(userId, userLevel, schoolId, "Sunny Hill", enabled);
        return user.substring(0, user.length() - 1) + ",\"parentMsgEndHour\":23,\"parentMsgEndMin\":59}";
    }

    /** The newest request of this method to /api/name, or null. */
    public static SchoolServer.Request last(AppDriver app, String method, String name) {
        SchoolServer.Request found = null;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found = r;
            }
        }
        return found;
    }

    /** Lets the app run until the condition holds (or about half a minute has passed). */
    public static void until(AppDriver app, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            app.settle();
        }
    }

    /** Taps the side-menu item of the given fragment and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(AppDriver app, MainActivity main, Class<T> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    /** Delivers the result of the finished screen to the one that started it, as the system does. */
    public static void back(AppDriver app, Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        app.settle();
    }

    /** An upload token as getQiniuUpToken returns it; the SDK reads its scope and deadline. */
    public static String qiniuToken() {
        String policy = "{\"scope\":\"isai\",\"deadline\":4102444800}";
        return "{\"token\":\"ak:sig:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    /** Puts one photo (a copy of an app drawable) into the device gallery, as MediaStore image 1. */
    public static File galleryPhoto() throws IOException {
        File photo = new File("target/gallery/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/btn_stick.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return photo;
    }

    /** Puts a video into the device gallery, as MediaStore video 5; returns its content uri. */
    public static Uri galleryVideo(byte[] data) throws IOException {
        File video = new File("target/gallery/VID_0005.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), data);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5");
    }

    /** The device gallery: one image and one video, with the columns the app asks for. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.getPath().contains("/video/");
            if (video || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA)
                            ? new File(video ? "target/gallery/VID_0005.mp4" : "target/gallery/IMG_0001.jpg").getAbsolutePath()
                            : projection[i].equals(MediaStore.MediaColumns._ID) ? (video ? 5L : 1L) : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
