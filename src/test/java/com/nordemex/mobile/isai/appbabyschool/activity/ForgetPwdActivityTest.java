/*
 * Drives the password-reset screen, reached from the login screen's forget link, through
 * Robolectric and an AppDriver whose server gives canned replies per method and resource. Each
 * test opens the screen with openFromLogin, which keeps the LoginActivity in a field so the result
 * can later be handed back to it. verify then asks for an SMS code and confirms it in a dialog,
 * and typeNewPassword submits the new password. The tests check toasts, which fields appear after
 * verification, the PUT body sent to UserPassword, and whether the screen finishes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthProvider;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    /**
     * Application context, used only to resolve the expected toast texts from resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;
    /**
     * Set by openFromLogin and read after a successful reset, when the result is delivered back to
     * this login screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Builds a new driver for every test, over the given data directory.
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, also after a failed assertion, so each driver is
        // stopped.
        app.stop();
    }

    /** LoginActivity's "forget" → ForgetPwdActivity. */
    private ForgetPwdActivity openFromLogin() {
        // follow returns the activity that the given one started, and the cast fails the test if
        // the forget link opened anything else.
        login = app.start(LoginActivity.class, new Intent());
        app.click(login.findViewById(R.id.login_forget_fl));
        return (ForgetPwdActivity) app.follow(login);
    }

    /**
     * Asks for a code for the number and types into the dialog that follows the given code, or with
     * null the code the sign-in service sent.
     */
    private void verify(ForgetPwdActivity forget, String mobileNo, String code) {
        ((EditText) forget.findViewById(R.id.forget_pw_mobile_no_et)).setText(mobileNo);
        // The click checks the number, and when the number is accepted it opens the code dialog
        // read on the next line.
        app.click(forget.findViewById(R.id.forget_pw_sms_btn));
        // This takes the newest alert, so it relies on the click having opened one. With a null
        // code, the text typed is the code recorded for the number in international form:
        // 0911000001 loses its first digit and gains the +886 prefix.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code != null ? code
                : PhoneAuthProvider.lastSentCode("+886" + mobileNo.substring(1)));
        // The positive button submits the typed code, and settle lets the outcome apply before the
        // caller checks toasts and visibility.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /**
     * The header's right button is the submit action on this screen, so the tests press it after
     * filling both password fields.
     */
    private void typeNewPassword(ForgetPwdActivity forget, String password, String confirm) {
        ((EditText) forget.findViewById(R.id.forget_pw_new_pw_et)).setText(password);
        ((EditText) forget.findViewById(R.id.forget_pw_confirm_et)).setText(confirm);
        app.click(forget.findViewById(R.id.header_right_btn));
    }

    @Test
    public void verifiedPhoneSetsANewPasswordAndFillsTheLoginForm() {
        // Registered before the screen opens, so the later reset request gets a success reply.
        app.server.answer("PUT", "UserPassword", "{\"success\":true,\"code\":1}");
        ForgetPwdActivity forget = openFromLogin();
        // Until the phone is verified, the new-password field is hidden.
        assertEquals(View.GONE, forget.findViewById(R.id.forget_pw_new_pw_et).getVisibility());

        // Passing null makes verify type the code that was actually sent.
        verify(forget, "0911000001", null);
        assertEquals(context.getString(R.string.verify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.forget_pw_new_pw_et).getVisibility());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.header_right_btn).getVisibility());
        typeNewPassword(forget, "newpass1", "newpass1");

        String body = app.server.last("UserPassword").body;
        // The request must carry the number, the new password and a check code. The check code is
        // Tool.md5ValidCode over the number and password joined with no separator, here
        // "0911000001newpass1".
        assertTrue(body, body.contains("\"mobileNo\":\"0911000001\"") && body.contains("\"password\":\"newpass1\""));
        assertTrue(body, body.contains("\"code\":\"" + Tool.md5ValidCode("0911000001newpass1") + "\""));
        // A successful reset finishes the screen with RESULT_OK.
        assertTrue(forget.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        // The result does not reach the login screen by itself, so it is passed in by hand. After
        // that, the login form holds the number and the new password.
        shadowOf(login).receiveResult(new Intent(login, ForgetPwdActivity.class),
                shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals("0911000001", ((EditText) login.findViewById(R.id.login_account_et)).getText().toString());
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.login_password_et)).getText().toString());
    }

    @Test
    public void wrongCodeOrMobileNoIsRefused() {
        ForgetPwdActivity forget = openFromLogin();
        ((EditText) forget.findViewById(R.id.forget_pw_mobile_no_et)).setText("abc");
        // Letters fail the number check, so no code is sent and lastSentCode has nothing for that
        // key.
        app.click(forget.findViewById(R.id.forget_pw_sms_btn));
        assertEquals(context.getString(R.string.input_mobile_wrong_activity_forget_pw), ShadowToast.getTextOfLatestToast());
        assertNull(PhoneAuthProvider.lastSentCode("abc"));

        // the stand-in sends six digits, so letters never match
        verify(forget, "0911000002", "abcdef");
        // A wrong code shows the invalid-code toast, and the password fields stay hidden.
        assertEquals(context.getString(R.string.code_error_invalid_sms_vcode), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.forget_pw_new_pw_et).getVisibility());
    }

    @Test
    public void newPasswordMustBeLongEnoughAndConfirmed() {
        ForgetPwdActivity forget = openFromLogin();
        verify(forget, "0911000001", null);

        // Three characters fail the length check. The exact minimum lives in the activity.
        typeNewPassword(forget, "abc", "abc");
        assertEquals(context.getString(R.string.input_new_pw_too_short_activity_forget_pw), ShadowToast.getTextOfLatestToast());
        // Two passwords of valid length that differ are refused with their own toast.
        typeNewPassword(forget, "newpass1", "newpass2");
        assertEquals(context.getString(R.string.input_pw_not_match_activity_forget_pw), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reaches the server, and the screen stays open.
        assertNull(app.server.last("UserPassword"));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void refusedResetKeepsTheScreenAndSaysWhy() {
        // The negative code in the reply is turned into toast text by ResultCodeTable.getMsgResId.
        // The expected text below is looked up the same way rather than written out.
        app.server.answer("PUT", "UserPassword", "{\"success\":false,\"code\":-3}");
        ForgetPwdActivity forget = openFromLogin();
        verify(forget, "0911000001", null);

        typeNewPassword(forget, "newpass1", "newpass1");

        assertEquals(context.getString(com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable.getMsgResId(-3)),
                ShadowToast.getTextOfLatestToast());
        // A refused reset leaves the screen open so the user can try again.
        assertFalse(forget.isFinishing());
    }
}
