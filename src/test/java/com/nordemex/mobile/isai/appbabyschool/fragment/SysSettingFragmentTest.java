/*
 * Exercises the settings screen reached from the side menu and the screens its rows open: profile,
 * preferences, feedback, FAQ, about, report, the LINE notification service and clearing the cache.
 * Tests log in as a parent or teacher whose login JSON withProfile extends with a nickname, phone
 * and account. They open the settings list, find a row by its title resource through rows, tap it
 * with open and act on the activity that follow returns. Server calls are checked through recorded
 * parameters or JSON bodies, stored values through ZyoSharePrefence, and feedback through the
 * latest toast or dialog. The main field is set by openSettings and read by open and the cache
 * test, so openSettings must run first.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AboutUsActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.FeedbackActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LineNotifyServiceActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PreferenceActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QAActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserProfileActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserReportActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WebViewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WelcomeActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SysSettingFragmentTest {

    /**
     * Parent with no feature flags; its settings list has no LINE row.
     */
    private static final String PARENT = withProfile(AppDriver.user(1001, 2, 11, "Sunny Hill"));
    /**
     * Teacher with the LINE notification flag, which adds the LINE row; its requests carry id 2001
     * and token tk2001.
     */
    private static final String TEACHER = withProfile(AppDriver.user(2001, 3, 11, "Sunny Hill", "enableLineNotificationService"));

    /**
     * Application context used to read stored preferences, the applied locale and the expected
     * toast strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;
    private MainActivity main;

    /** The user as UserLogin returns it, with a nickname, phone and account. */
    private static String withProfile(String user) {
        // Drops the last character, the closing brace of the user object, appends three fields and
        // closes it again, so the input must end with }; {...} becomes
        // {...,"nickname":"Amy","tel":...,"account":...}.
        return user.substring(0, user.length() - 1)
                + ",\"nickname\":\"Amy\",\"tel\":\"0911000001\",\"account\":\"0911000001\"}";
    }

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in and opens the side menu's settings item. */
    private ListView openSettings(String user) {
        main = app.login("0911000001", "[" + user + "]");
        // The list is looked up on main after the menu switch rather than on the fragment's own
        // view.
        app.openMenu(main, SysSettingFragment.class);
        return (ListView) main.findViewById(R.id.sys_setting_list);
    }

    private static List<Integer> rows(ListView settings) {
        // Collects each item's titleResId in list order, so indexOf gives the position used to tap
        // that row.
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < settings.getCount(); i++) {
            titles.add(((MainMenuItem) settings.getItemAtPosition(i)).titleResId);
        }
        return titles;
    }

    /** Taps the row of that title and returns the screen it opens. */
    private Activity open(ListView settings, int titleResId) {
        int i = rows(settings).indexOf(titleResId);
        // The same index serves as the child view, the position and the id passed to
        // performItemClick.
        settings.performItemClick(settings.getChildAt(i), i, i);
        app.settle();
        return app.follow(main);
    }

    private static void confirm() {
        // Presses the positive button of the most recent AlertDialog; tests call it right after
        // the action that raises a confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsOpenTheirScreens() {
        ListView settings = openSettings(PARENT);

        // The parent sees exactly these seven rows in this order, with no LINE row.
        assertEquals(Arrays.asList(R.string.sys_setting_profile, R.string.sys_setting_preference, R.string.sys_setting_feedback,
                R.string.sys_setting_qa, R.string.sys_setting_about_us, R.string.sys_setting_clear_cache,
                R.string.sys_setting_report), rows(settings));
        // The seventh child's title view shows the version text, the same string the about screen
        // shows below.
        assertEquals("Version 1.0.21 (2021113001)", ((TextView) settings.getChildAt(6)
                .findViewById(R.id.main_menu_item_title)).getText().toString());
        assertTrue(open(settings, R.string.sys_setting_profile) instanceof UserProfileActivity);
        assertTrue(open(settings, R.string.sys_setting_preference) instanceof PreferenceActivity);
        assertTrue(open(settings, R.string.sys_setting_feedback) instanceof FeedbackActivity);
        assertTrue(open(settings, R.string.sys_setting_report) instanceof UserReportActivity);
        AboutUsActivity about = (AboutUsActivity) open(settings, R.string.sys_setting_about_us);
        assertEquals("Version 1.0.21 (2021113001)", ((TextView) about.findViewById(R.id.about_us_version_tv)).getText().toString());
    }

    @Test
    public void faqListsTheServersQuestionsAndOpensTheAnswer() {
        // One question with the URL of its answer page.
        app.server.answer("GET", "QA", "[{\"qaId\":1,\"question\":\"How do I reset my password?\","
                + "\"answerUrl\":\"http://127.0.0.1:18080/qa/1.html\"}]");
        // FAQ is opened as the teacher, so the request carries the teacher's level and token.
        QAActivity qa = (QAActivity) open(openSettings(TEACHER), R.string.sys_setting_qa);

        // userLevel 3 matches the second argument of the teacher's AppDriver.user call.
        assertEquals("3", app.server.last("QA").param("userLevel"));
        assertEquals("1", app.server.last("QA").param("platform"));
        assertEquals("tk2001", app.server.last("QA").param("apiToken"));
        ListView list = qa.findViewById(R.id.qa_list);
        // Each row is a plain TextView holding the question text.
        assertEquals("How do I reset my password?", ((TextView) list.getChildAt(0)).getText().toString());
        // Tapping the question opens WebViewActivity on its answerUrl.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent answer = shadowOf(qa).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/qa/1.html", answer.getStringExtra(WebViewActivity.EXTRA_NAME_URL));
    }

    @Test
    public void preferencesAreStoredAndTheLanguageAppliedAndSent() {
        PreferenceActivity preference = (PreferenceActivity) open(openSettings(PARENT), R.string.sys_setting_preference);
        Button count = preference.findViewById(R.id.preference_msg_max_count_btn);
        // The message count shows 100 before any change.
        assertEquals("100", count.getText().toString());

        // Item 1 of the count dialog gives 200 and item 0 of the language dialog gives 繁體中文; each
        // of the next two buttons turns one stopped flag on.
        app.click(count);
        pick(1);
        app.click(preference.findViewById(R.id.preference_change_lang_btn));
        pick(0);
        app.click(preference.findViewById(R.id.preference_notify_sound_btn));
        app.click(preference.findViewById(R.id.preference_push_notify_btn));
        assertEquals("200", count.getText().toString());
        assertEquals("繁體中文", ((Button) preference.findViewById(R.id.preference_change_lang_btn)).getText().toString());
        // The header button saves, and the stored values and locale are checked before the dialog
        // is confirmed, so saving does not wait for the confirmation.
        app.click(preference.findViewById(R.id.header_right_btn));

        // Count, language code zh_TW and both stopped flags are written to shared preferences
        // under these keys.
        assertEquals(200, ZyoSharePrefence.getIntValue(context, "SP_KEY_LIST_MAX_COUNT"));
        assertEquals("zh_TW", ZyoSharePrefence.getStringValue(context, "SP_KEY_LANGUAGE"));
        assertTrue(ZyoSharePrefence.getBooleanValue(context, "SP_KEY_NOTIFY_SOUND_STOPPED"));
        assertTrue(ZyoSharePrefence.getBooleanValue(context, "SP_KEY_PUSH_STOPPED"));
        // The app configuration already carries the zh-TW locale at this point.
        assertEquals(new Locale("zh", "TW"), context.getResources().getConfiguration().getLocales().get(0));
        // Confirming restarts the app at WelcomeActivity with FLAG_ACTIVITY_CLEAR_TASK, so the old
        // task is cleared.
        confirm();
        app.settle();
        Activity restart = app.follow(preference);
        assertTrue(restart instanceof WelcomeActivity);
        assertTrue((restart.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        app.server.answer("GET", "QA", "[]");
        // A new FAQ request after the restart sends Accept-Language zh-Hant, which follows from
        // the stored zh_TW choice.
        app.start(QAActivity.class, new Intent());
        assertEquals("zh-Hant", app.server.last("QA").headers.get("Accept-Language"));
    }

    private void pick(int which) {
        // Clicks entry which in the latest AlertDialog, counting from 0 in the dialog's own order.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        app.settle();
    }

    @Test
    public void feedbackSendsWhatTheUserTyped() {
        app.server.answer("POST", "UserFeedback", "{\"success\":true,\"code\":1}");
        FeedbackActivity feedback = (FeedbackActivity) open(openSettings(TEACHER), R.string.sys_setting_feedback);
        // Name and mobile are prefilled from the nickname and tel that withProfile added to the
        // login.
        assertEquals("Amy", text(feedback, R.id.feedback_user_name_et));
        assertEquals("0911000001", text(feedback, R.id.feedback_mobile_et));

        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("amy@example.com");
        ((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText("Please add a dark mode");
        // Saving asks for confirmation first, and the POST goes out only after confirm and settle.
        app.click(feedback.findViewById(R.id.header_right_btn));
        confirm();
        app.settle();

        String body = app.server.last("UserFeedback").body;
        // Feedback is posted with type 2, while the report test posts type 3 to the same
        // UserFeedback endpoint; userId and schoolId come from the teacher's login.
        assertTrue(body, body.contains("\"type\":2") && body.contains("\"userId\":2001") && body.contains("\"schoolId\":11"));
        assertTrue(body, body.contains("\"email\":\"amy@example.com\"") && body.contains("\"content\":\"Please add a dark mode\""));
        assertTrue(body, body.contains("\"nickname\":\"Amy\"") && body.contains("\"apiToken\":\"tk2001\""));
        // A successful reply closes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusesMissingOrWrongEntriesAndShowsARefusal() {
        FeedbackActivity feedback = (FeedbackActivity) open(openSettings(PARENT), R.string.sys_setting_feedback);
        // With an empty comment, the comment check fires before any request is made.
        app.click(feedback.findViewById(R.id.header_right_btn));
        assertEquals(context.getString(R.string.comment_required_activity_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText("Hello");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("not-an-email");
        app.click(feedback.findViewById(R.id.header_right_btn));
        // Once a comment is set, a malformed email is refused next.
        assertEquals(context.getString(R.string.email_required_activity_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_user_name_et)).setText("");
        app.click(feedback.findViewById(R.id.header_right_btn));
        // The email is still malformed here, yet the nickname message appears, so the
        // empty-nickname check runs ahead of the email check.
        assertEquals(context.getString(R.string.nickname_required_activity_feedback), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertNull(app.server.last("UserFeedback"));

        ((EditText) feedback.findViewById(R.id.feedback_user_name_et)).setText("Amy");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("");
        // With the nickname restored and the email blank, the entries pass, so an empty email is
        // allowed; the server now answers success false.
        app.server.answer("POST", "UserFeedback", "{\"success\":false,\"code\":0}");
        app.click(feedback.findViewById(R.id.header_right_btn));
        confirm();
        app.settle();
        // A success false reply shows code_error and leaves the screen open.
        assertEquals(context.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void reportIsSentAsAReport() {
        app.server.answer("POST", "UserFeedback", "{\"success\":true,\"code\":1}");
        UserReportActivity report = (UserReportActivity) open(openSettings(PARENT), R.string.sys_setting_report);
        ((EditText) report.findViewById(R.id.user_report_comment_et)).setText("The album does not load");
        app.click(report.findViewById(R.id.header_right_btn));
        confirm();
        app.settle();

        String body = app.server.last("UserFeedback").body;
        // The report carries type 3, the typed content, and the parent's id and phone.
        assertTrue(body, body.contains("\"type\":3") && body.contains("\"content\":\"The album does not load\"")
                && body.contains("\"userId\":1001") && body.contains("\"tel\":\"0911000001\""));
        assertTrue(report.isFinishing());
    }

    @Test
    public void lineNotifyIsListedOnlyWithTheServiceAndBindsThroughTheBrowser() {
        // The parent, lacking the LINE flag, gets no LINE row.
        assertFalse(rows(openSettings(PARENT)).contains(R.string.sys_setting_line_noti));
        // Replies are matched on the active query value: active=0 applies and returns the binding
        // URL in message, and active=1 cancels and fails here with status 500.
        app.server.answer("GET", "ApplyLineNotify", "active=0", "{\"status\":200,\"message\":\"http://127.0.0.1:18080/line/bind?u=2001\"}");
        app.server.answer("GET", "ApplyLineNotify", "active=1", "{\"status\":500,\"message\":\"Not bound yet\"}");
        LineNotifyServiceActivity line = (LineNotifyServiceActivity) open(openSettings(TEACHER), R.string.sys_setting_line_noti);

        // Apply sends the teacher's id and the app id, then opens message as a browser URL on
        // status 200.
        app.click(line.findViewById(R.id.line_noti_apply_btn));
        assertEquals("2001", app.server.last("ApplyLineNotify").param("userId"));
        assertEquals("com.nordemex.mobile.isai.kcyingge", app.server.last("ApplyLineNotify").param("appId"));
        Intent bind = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bind.getAction());
        assertEquals("http://127.0.0.1:18080/line/bind?u=2001", bind.getDataString());

        // A non-200 cancel shows the server's message as the toast and keeps the screen open.
        app.click(line.findViewById(R.id.line_noti_cancel_btn));
        assertEquals("Not bound yet", ShadowToast.getTextOfLatestToast());
        assertFalse(line.isFinishing());
        // Answering active=1 again replaces the earlier reply, so the second cancel succeeds,
        // shows the canceled text and closes the screen.
        app.server.answer("GET", "ApplyLineNotify", "active=1", "{\"status\":200,\"message\":\"ok\"}");
        app.click(line.findViewById(R.id.line_noti_cancel_btn));
        assertEquals(context.getString(R.string.line_noti_service_msg_srv_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(line.isFinishing());
    }

    @Test
    public void clearCacheForgetsTheSessionAndRelaunchesThroughTheLauncher() {
        ListView settings = openSettings(TEACHER);
        int i = rows(settings).indexOf(R.string.sys_setting_clear_cache);
        settings.performItemClick(settings.getChildAt(i), i, i);
        app.settle();
        // The cache prompt is a custom dialog, so its yes button is found by id rather than
        // through AlertDialog buttons.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.cust_alert_yes_btn));

        // The stored user info is removed, but USER_ACCOUNT keeps the account number.
        assertNull(ZyoSharePrefence.getUserInfo(context));
        assertEquals("0911000001", ZyoSharePrefence.getStringValue(context, "USER_ACCOUNT"));
        // After clearing, the app relaunches from WelcomeActivity.
        assertTrue(app.follow(main) instanceof WelcomeActivity);
    }
}
