/*
 * Drives the login screen through Robolectric and an AppDriver with canned server replies.
 * typeAndLogin starts a fresh LoginActivity, fills in account and password, and presses login. The
 * tests then read the recorded UserLogin request, the saved preferences, the latest toast and the
 * activity that was started. The replies cover a single school, several schools with a picker
 * dialog, refusals, and empty fields that must stop before any request.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Starts a new LoginActivity on each call, so the loop in refusedLoginsSaveNothingAndSayWhy
     * can log in several times in one test.
     */
    private LoginActivity typeAndLogin(String account, String password) {
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        app.click(login.findViewById(R.id.login_login_btn));
        return login;
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() {
        // UserLogin answers with an array of user records, one per school the account belongs to.
        app.server.answer("GET", "UserLogin", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill") + "]");

        LoginActivity login = typeAndLogin("0911000001", "pa55");

        // The password is sent encrypted with Crpto.encryptAES. The value read back through
        // getUserPassword is the plain text.
        assertEquals(Crpto.encryptAES("pa55", context), app.server.last("UserLogin").param("password"));
        assertEquals("com.nordemex.mobile.isai.kcyingge", app.server.last("UserLogin").param("appId"));
        // A successful login also registers the device for push messages, with the user id in the
        // body.
        assertTrue(app.server.last("JPushDevice").body.contains("1001"));
        assertEquals("0911000001", ZyoSharePrefence.getStringValue(context, "USER_ACCOUNT"));
        assertEquals("pa55", ZyoSharePrefence.getUserPassword(context));
        // With a single record, its school becomes the selected one without asking.
        assertEquals(11, ZyoSharePrefence.getIntValue(context, "USER_SELECTED_SCHOOL_ID"));
        assertTrue(app.follow(login) instanceof MainActivity);
    }

    @Test
    public void accountOfSeveralSchoolsPicksOne() {
        app.server.answer("GET", "UserLogin", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill")
                + "," + AppDriver.user(1002, 2, 12, "River Side") + "]");

        LoginActivity login = typeAndLogin("0911000001", "pa55");
        // Two records open a list dialog that names the schools in reply order. Picking index 1
        // stores the second record's school 12 and user 1002.
        ListView schools = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("River Side", ((TextView) schools.getAdapter().getView(1, null, schools)).getText().toString());
        schools.performItemClick(schools.getChildAt(1), 1, 1);
        app.settle();

        assertEquals(12, ZyoSharePrefence.getIntValue(context, "USER_SELECTED_SCHOOL_ID"));
        assertEquals(1002L, ZyoSharePrefence.getLongValue(context, "SP_KEY_USER_SELECTED_USER_ID"));
        assertTrue(app.follow(login) instanceof MainActivity);
    }

    @Test
    public void refusedLoginsSaveNothingAndSayWhy() {
        // Each case pairs a UserLogin reply with the toast expected. Two records differ from the
        // accepted one only in their first or second argument, and an empty array means no account
        // matched.
        String[][] cases = {
                {"[" + AppDriver.user(501, 1, 11, "Sunny Hill") + "]", context.getString(R.string.student_ban_activity_login)},
                {"[" + AppDriver.user(-1, 2, 11, "Sunny Hill") + "]", context.getString(R.string.account_lock_activity_login)},
                {"[]", context.getString(R.string.login_fail_activity_login)}};
        for (String[] c : cases) {
            app.server.answer("GET", "UserLogin", c[0]);

            LoginActivity login = typeAndLogin("0911000001", "wrong");

            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // In every case nothing is stored and no next activity starts.
            assertNull(ZyoSharePrefence.getUserInfo(context));
            assertNull(app.follow(login));
        }
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // Each empty field gives its own toast, and neither attempt records a UserLogin request.
        typeAndLogin("", "pa55");
        assertEquals(context.getString(R.string.input_account_miss_activity_login), ShadowToast.getTextOfLatestToast());

        typeAndLogin("0911000001", "");
        assertEquals(context.getString(R.string.input_password_miss_activity_login), ShadowToast.getTextOfLatestToast());
        assertNull(app.server.last("UserLogin"));
    }
}
