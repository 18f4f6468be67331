/*
 * Drives the profile screens end to end through AppDriver. Each test logs in with a canned user
 * JSON and opens UserProfileActivity from the settings list or EditUserProfileActivity from the
 * account menu. It then edits fields or answers the picture requests, confirms the save dialog and
 * waits for the UserProfile request. The assertions read the request bodies the stub server
 * recorded, the user and password kept by ZyoSharePrefence, and the latest toast. The helpers need
 * an order: openProfile comes before any click, answerPictureAndCrop only after the screen has
 * started its picture request, and confirm only once a dialog is up.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.camera.CropImage;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.SysSettingFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * PARENT and TEACHER differ only in the user id and the second argument to AppDriver.user;
     * both get the same nickname, phone, account and picture from profile.
     */
    private static final String PARENT = profile(AppDriver.user(1001, 2, 11, "Sunny Hill"));
    private static final String TEACHER = profile(AppDriver.user(2001, 3, 11, "Sunny Hill"));

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;
    private MainActivity main;

    /**
     * Splices extra fields into a user JSON object by dropping its last character, which must be
     * the closing brace, and appending the fields with a new brace, so an object ending in "...}"
     * ends in "...,\"pic\":\"users/...\"}" instead.
     */
    private static String profile(String user) {
        return user.substring(0, user.length() - 1)
                + ",\"nickname\":\"Amy\",\"tel\":\"0911000001\",\"account\":\"0911000001\",\"pic\":\"users/amy.jpg\"}";
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh AppDriver, stopped in tearDown, and sets up its own server
        // answers.
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in (password "pw-0911000001") and opens Settings > My Profile. */
    private UserProfileActivity openProfile(String user) {
        // The user is wrapped in brackets because login is given a JSON array of users. Position 0
        // of the settings list must open the profile screen, or the cast below fails.
        main = app.login("0911000001", "[" + user + "]");
        app.openMenu(main, SysSettingFragment.class);
        ListView settings = (ListView) main.findViewById(R.id.sys_setting_list);
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        app.settle();
        return (UserProfileActivity) app.follow(main);
    }

    /** A picture as a camera or the gallery leaves it. */
    private static void writePicture(File file) throws IOException {
        // mkdirs lets the path name a folder that doesn't exist yet, as gallery/beach.jpg does.
        // The filled 800 by 600 bitmap is saved as a real JPEG at quality 90, so the crop step has
        // an image to decode.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Answers the screen's request for a picture, then runs the crop screen it starts and hands its result back. */
    private static void answerPictureAndCrop(AppDriver app, Activity screen, int requestCode, Intent data) {
        // Order matters: getNextStartedActivityForResult takes from a queue, so the first call
        // must yield the picture request and the second the crop request that answering it starts,
        // with request code 1008. The cropper is really run, and its own result code and intent
        // are passed back rather than a made-up result.
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1008, crop.requestCode);
        CropImage cropper = app.start(CropImage.class, crop.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        app.settle();
    }

    /**
     * Presses the positive button of the newest alert dialog, then settles so the save it sets off
     * can start.
     */
    private static void confirm(AppDriver app) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndTheProfileSaved() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app.server.answer("PUT", "UserProfile", "{\"userId\":2001,\"nickname\":\"Amy Lin\",\"tel\":\"0911000001\",\"pic\":\"users/2001.jpg\"}");
        UserProfileActivity profile = openProfile(TEACHER);
        assertEquals("Amy", ((EditText) profile.findViewById(R.id.user_profile_change_nickname_et)).getText().toString());

        // Item 0 of the picture dialog must start an image-capture request, which is checked
        // before it is answered.
        app.click(profile.findViewById(R.id.user_profile_change_pic_btn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.settle();
        Intent camera = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is answered below with an empty intent, so the picture must already sit in
        // the cache file under this fixed name; 1009 is the request code the capture must carry.
        writePicture(new File(Tool.getCacheDir(context), "zyo_isai_user_pic.jpg"));
        answerPictureAndCrop(app, profile, 1009, new Intent());
        ((EditText) profile.findViewById(R.id.user_profile_change_nickname_et)).setText("Amy Lin");
        app.click(profile.findViewById(R.id.header_right_btn));
        confirm(app);
        // Waits for the profile save. The uploaded file's name, with its "uploads/" prefix cut
        // off, must then appear in that body as zipFilename.
        app.until(() -> app.server.last("UserProfile") != null);

        assertEquals(1, app.server.uploads().size());
        assertEquals("2001", multipartValue(app.server.last("UploadFile").body, "userId"));
        String body = app.server.last("UserProfile").body;
        String zip = app.server.uploads().get(0).substring("uploads/".length());
        assertTrue(body, body.contains("\"zipFilename\":\"" + zip + "\"") && body.contains("\"nickname\":\"Amy Lin\""));
        // origPwd is the hash of the account and the login password, and there is no newPwd
        // because the password field stayed empty. The stored user takes the server's answer, so
        // its pic becomes users/2001.jpg rather than the one profile gave.
        assertTrue(body, body.contains("\"origPwd\":\"" + Tool.md5UserPassword("0911000001", "pw-0911000001") + "\""));
        assertFalse(body, body.contains("newPwd"));
        User saved = ZyoSharePrefence.getUserInfo(context).get(0);
        assertEquals("Amy Lin", saved.nickname);
        assertEquals("users/2001.jpg", saved.pic);
        assertEquals(context.getString(R.string.code_success_update_user_profile), ShadowToast.getTextOfLatestToast());
    }

    /** The value of a form field in a multipart body. */
    private static String multipartValue(String body, String name) {
        // Finds the part header that ends in a blank line, then takes the text up to the next
        // CRLF, so "...name=\"userId\"\r\n\r\n2001\r\n..." gives "2001". The field must be present
        // in the body.
        String head = "name=\"" + name + "\"\r\n\r\n";
        int i = body.indexOf(head) + head.length();
        return body.substring(i, body.indexOf("\r\n", i));
    }

    @Test
    public void newPasswordAndPhoneAreSentAndThePasswordStored() {
        app.server.answer("PUT", "UserProfile", "{\"userId\":1001,\"nickname\":\"Amy\",\"tel\":\"0922333444\"}");
        UserProfileActivity profile = openProfile(PARENT);
        // a parent's name is the school's to change
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_change_nickname_ll).getVisibility());

        ((EditText) profile.findViewById(R.id.user_profile_change_tel_et)).setText("0922333444");
        ((EditText) profile.findViewById(R.id.user_profile_change_password_et)).setText("secret9");
        // Typing a new password reveals the confirm-password row, which must then be filled with
        // the same text.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_pw_again_view).getVisibility());
        ((EditText) profile.findViewById(R.id.user_profile_confirm_password_et)).setText("secret9");
        app.click(profile.findViewById(R.id.header_right_btn));
        confirm(app);
        app.until(() -> app.server.last("UserProfile") != null);

        String body = app.server.last("UserProfile").body;
        // The new password goes out twice, hashed as newPwd and AES-encrypted as pwdHint. With no
        // picture change no UploadFile request is made, and the plain new password and phone are
        // stored locally.
        assertTrue(body, body.contains("\"newPwd\":\"" + Tool.md5UserPassword("0911000001", "secret9") + "\""));
        assertTrue(body, body.contains("\"pwdHint\":\"" + Crpto.encryptAES("secret9", context) + "\""));
        assertTrue(body, body.contains("\"tel\":\"0922333444\"") && body.contains("\"userId\":1001"));
        assertNull(app.server.last("UploadFile"));
        assertEquals("secret9", ZyoSharePrefence.getUserPassword(context));
        assertEquals("0922333444", ZyoSharePrefence.getUserInfo(context).get(0).tel);
    }

    @Test
    public void wrongOrMissingChangesAreRefusedBeforeAnyRequest() {
        // Refusals are checked in turn: no change at all, then mismatched passwords, then matching
        // passwords of only three letters. None reaches the confirm dialog or the server.
        UserProfileActivity profile = openProfile(TEACHER);
        app.click(profile.findViewById(R.id.header_right_btn));
        assertEquals(context.getString(R.string.no_changes_activity_user_profile), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.user_profile_change_password_et)).setText("secret9");
        ((EditText) profile.findViewById(R.id.user_profile_confirm_password_et)).setText("secret8");
        app.click(profile.findViewById(R.id.header_right_btn));
        assertEquals(context.getString(R.string.input_pw_not_match_activity_forget_pw), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.user_profile_change_password_et)).setText("abc");
        ((EditText) profile.findViewById(R.id.user_profile_confirm_password_et)).setText("abc");
        app.click(profile.findViewById(R.id.header_right_btn));
        assertEquals(context.getString(R.string.input_new_pw_too_short_activity_forget_pw), ShadowToast.getTextOfLatestToast());
        assertNull(app.server.last("UserProfile"));
    }

    @Test
    public void refusedProfileLeavesTheStoredUserAlone() {
        // An answer with userId 0 counts as a refusal: the error toast shows, the stored nickname
        // stays as it was, and the save button stays visible for another try.
        app.server.answer("PUT", "UserProfile", "{\"userId\":0}");
        UserProfileActivity profile = openProfile(TEACHER);
        ((EditText) profile.findViewById(R.id.user_profile_change_nickname_et)).setText("Amy Lin");
        app.click(profile.findViewById(R.id.header_right_btn));
        confirm(app);
        app.until(() -> app.server.last("UserProfile") != null);

        assertEquals(context.getString(R.string.code_error_update_user_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("Amy", ZyoSharePrefence.getUserInfo(context).get(0).nickname);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void editProfileFromTheAccountMenuUploadsAGalleryPicture() throws Exception {
        app.server.answer("PUT", "UserProfile", "{\"userId\":2001,\"nickname\":\"Amy\",\"tel\":\"0911000001\",\"pic\":\"users/2001b.jpg\"}");
        // the account menu is offered to a login of several accounts
        main = app.login("0911000001", "[" + TEACHER + "," + profile(AppDriver.user(2002, 3, 12, "River Side")) + "]");
        // The home fragment's header button opens the account menu, whose edit-profile button
        // starts EditUserProfileActivity.
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        app.click(home.findViewById(R.id.header_right_btn));
        app.click(main.findViewById(R.id.setting_edit_profile_btn));
        EditUserProfileActivity edit = (EditUserProfileActivity) app.follow(main);

        // Saving with no photo only toasts. The gallery is then answered with the picked file's
        // Uri as data, under request code 1007.
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(context.getString(R.string.no_photo_selected), ShadowToast.getTextOfLatestToast());
        app.click(edit.findViewById(R.id.select_photo_from_gallery_btn));
        assertEquals(Intent.ACTION_PICK, shadowOf(edit).peekNextStartedActivityForResult().intent.getAction());
        File picked = new File(context.getFilesDir(), "gallery/beach.jpg");
        writePicture(picked);
        answerPictureAndCrop(app, edit, 1007, new Intent().setData(Uri.fromFile(picked)));
        app.click(edit.findViewById(R.id.header_right_btn));
        confirm(app);
        app.until(() -> app.server.last("UserProfile") != null);

        String body = app.server.last("UserProfile").body;
        String zip = app.server.uploads().get(0).substring("uploads/".length());
        assertTrue(body, body.contains("\"zipFilename\":\"" + zip + "\"") && body.contains("\"nickname\":\"Amy\""));
        assertEquals("users/2001b.jpg", ZyoSharePrefence.getUserInfo(context).get(0).pic);
        // Once the save has gone through, the edit screen finishes itself.
        assertTrue(edit.isFinishing());
    }
}
