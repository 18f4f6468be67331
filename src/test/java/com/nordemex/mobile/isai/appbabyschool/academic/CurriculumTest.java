/*
 * Tests the monthly curriculum screen against registered SimsClassLesnTime and SimsClassLesnMmo
 * answers: which user, month and all-classes flag each role sends, how today's lessons are listed,
 * and what the lesson detail shows. setUp registers the month's lessons before any login, so the
 * first load in every test gets them. Tests that need another answer register it before the click
 * that sends the request. Each test logs in, opens CurriculumFragment through the menu and checks
 * parameters on the server's last recorded request.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.CurriculumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.CurriculumFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The curriculum calendar (menu 43) and a lesson's detail. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumTest {

    /**
     * All three users are in school 11 with the curriculum flag and differ only by id and level
     * (3, 4, 2). The tests show that level 4 gets the all-classes view without the tab group.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableCurriculum");
    private static final String DIRECTOR = AppDriver.user(3001, 4, 11, "Sunny Hill", "enableCurriculum");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableCurriculum");
    /**
     * Both strings are taken when the test instance is built. The lesson dated today then matches
     * the day the fragment opens on, and month is the yyyyMM that the first request carries.
     */
    private final String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Calendar.getInstance().getTime());
    private final String month = new SimpleDateFormat("yyyyMM", Locale.US).format(Calendar.getInstance().getTime());
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Steps.app gives each test its own AppDriver; tearDown stops it.
        app = Steps.app();
        // Today has two lessons; another day of the month has one more.
        app.server.answer("GET", "SimsClassLesnTime", "{\"success\":true,\"content\":{\"date_list\":["
                + "{\"date\":\"" + today + "\",\"class_list\":["
                + "{\"lesn_id\":71,\"class_no\":\"C-7\",\"class_name\":\"Clay\",\"emp_name\":\"Ms Wu\",\"lesn_time\":\"09:00\"},"
                + "{\"lesn_id\":72,\"class_no\":\"C-7\",\"class_name\":\"Songs\",\"emp_name\":\"\",\"lesn_time\":\"10:00\"}]},"
                + "{\"date\":\"2000/01/02\",\"class_list\":[{\"lesn_id\":73,\"class_no\":\"C-7\",\"class_name\":\"Chess\"}]}]}}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static LinearLayout lessons(CurriculumFragment curriculum) {
        return curriculum.getView().findViewById(R.id.course_list);
    }

    /**
     * Reads a text view in the index-th row of the lesson list. Rows keep the order of class_list,
     * so row 0 is the 09:00 lesson and row 1 is lesson 72.
     */
    private static String lesson(CurriculumFragment curriculum, int index, int id) {
        return ((TextView) lessons(curriculum).getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void teacherOpensALessonOfTodayWithItsTeachersRoomAndFiles() {
        // The user JSON is passed as a one-element array for the login answer.
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CurriculumFragment curriculum = app.openMenu(main, CurriculumFragment.class);

        assertEquals("2001", app.server.last("SimsClassLesnTime").param("userId"));
        assertEquals(month, app.server.last("SimsClassLesnTime").param("queryDate"));
        assertEquals("false", app.server.last("SimsClassLesnTime").param("is_allClass"));
        // Two rows, not three: only today's lessons are listed, and the 2000/01/02 lesson from the
        // same answer is left out.
        assertEquals(2, lessons(curriculum).getChildCount());
        // Row text is lesn_time, a space, then class_name.
        assertEquals("09:00 Clay", lesson(curriculum, 0, R.id.course_name_tv));
        // A teacher sees no teacher name, even though emp_name is filled for lesson 71.
        assertEquals(View.GONE, lessons(curriculum).getChildAt(0).findViewById(R.id.course_emp_name_tv).getVisibility());

        // Registered after the list has loaded, because only a tap on a lesson requests
        // SimsClassLesnMmo.
        app.server.answer("GET", "SimsClassLesnMmo", "{\"success\":true,\"content\":{\"class_no\":\"C-7\","
                + "\"class_name\":\"Clay\",\"lesn_date\":\"" + today + "\",\"lesn_time\":\"09:00-09:40\","
                + "\"lesn_content\":\"Shapes of animals\",\"room_name\":\"Art room\","
                + "\"emp_list\":[{\"emp_name\":\"Ms Wu\",\"desc_class_teacher\":\"Class teacher\"}],"
                + "\"attach_list\":[{\"file_name\":\"clay.pdf\",\"file_url\":\"files/clay.pdf\"}]}}");
        app.click(lessons(curriculum).getChildAt(0));
        CurriculumDetailActivity detail = (CurriculumDetailActivity) app.follow(main);

        // The detail request carries the tapped row's class_no and lesn_id (71), plus the
        // logged-in user's id and school.
        assertEquals("C-7", app.server.last("SimsClassLesnMmo").param("classNo"));
        assertEquals("71", app.server.last("SimsClassLesnMmo").param("lesnId"));
        assertEquals("2001", app.server.last("SimsClassLesnMmo").param("userId"));
        assertEquals("11", app.server.last("SimsClassLesnMmo").param("schoolId"));
        assertEquals("Shapes of animals", ((TextView) detail.findViewById(R.id.course_content_tv)).getText().toString());
        // The room line puts a label before room_name.
        assertEquals("Room: Art room", ((TextView) detail.findViewById(R.id.course_room_tv)).getText().toString());
        LinearLayout teachers = detail.findViewById(R.id.course_emp_list_ll);
        assertEquals("Ms Wu", ((TextView) teachers.getChildAt(0).findViewById(R.id.emp_name_tv)).getText().toString());
        assertEquals("Class teacher", ((TextView) teachers.getChildAt(0).findViewById(R.id.desc_emp_job_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.label_attach_tv).getVisibility());
        LinearLayout files = detail.findViewById(R.id.attach_file_list_ll);
        // Tapping an attachment starts an ACTION_VIEW intent whose address is the server's
        // FilePools base followed by file_url.
        app.click(files.getChildAt(0).findViewById(R.id.file_name_tv));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:18080/FilePools/files/clay.pdf", open.getDataString());
    }

    @Test
    public void allClassesTabAndNextMonthReload() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CurriculumFragment curriculum = app.openMenu(main, CurriculumFragment.class);

        // The second radio button switches to all classes and reloads the month with is_allClass
        // true.
        app.click(curriculum.getView().findViewById(R.id.curriculum_rb_02));
        assertEquals("true", app.server.last("SimsClassLesnTime").param("is_allClass"));

        app.click(curriculum.getView().findViewById(R.id.next_btn));
        // The expected month is today's month moved forward by one from its first day; a December
        // run expects January of the next year. The label uses the locale's year-month pattern.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyyMM", Locale.US).format(next.getTime()),
                app.server.last("SimsClassLesnTime").param("queryDate"));
        assertEquals(new SimpleDateFormat("yyyy年 MM月", Locale.getDefault()).format(next.getTime()),
                ((TextView) curriculum.getView().findViewById(R.id.date_tv)).getText().toString());
    }

    @Test
    public void directorSeesAllClassesWithTheirTeachers() {
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        CurriculumFragment curriculum = app.openMenu(main, CurriculumFragment.class);

        // A director gets no class/all-classes choice. The load asks for all classes, and each row
        // shows its teacher name.
        assertEquals(View.GONE, curriculum.getView().findViewById(R.id.curriculum_rg).getVisibility());
        assertEquals("true", app.server.last("SimsClassLesnTime").param("is_allClass"));
        assertEquals("Ms Wu", lesson(curriculum, 0, R.id.course_emp_name_tv));
        assertEquals(View.VISIBLE, lessons(curriculum).getChildAt(0).findViewById(R.id.course_emp_name_tv).getVisibility());
    }

    @Test
    public void parentLoadsTheCurriculumOfThePickedChild() {
        // A parent's children come from MsgTarget with targeType 8. Lessons load for the first
        // child, 5001.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":5001,\"targetName\":\"Amy\"},{\"targetId\":5002,\"targetName\":\"Ben\"}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        CurriculumFragment curriculum = app.openMenu(main, CurriculumFragment.class);

        assertEquals("8", app.server.last("MsgTarget").param("targeType"));
        assertEquals("5001", app.server.last("SimsClassLesnTime").param("userId"));
        Spinner children = curriculum.getView().findViewById(R.id.student_sp);
        // Picking the second child reloads the month with userId 5002.
        children.setSelection(1);
        app.settle();
        assertEquals("5002", app.server.last("SimsClassLesnTime").param("userId"));

        // Row 1 is lesson 72. The detail intent carries that id and the picked child's id, not the
        // parent's 1001.
        app.click(lessons(curriculum).getChildAt(1));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(5002L, detail.getLongExtra("EXTRA_NAME_USER_ID", 0));
        assertEquals(72, detail.getIntExtra("EXTRA_NAME_CLASS_LESSON_ID", 0));
    }

    @Test
    public void failedMonthKeepsTheLessonsShown() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CurriculumFragment curriculum = app.openMenu(main, CurriculumFragment.class);
        // Replaces the month answer after the first load, so the tab switch below gets success
        // false.
        app.server.answer("GET", "SimsClassLesnTime", "{\"success\":false}");

        app.click(curriculum.getView().findViewById(R.id.curriculum_rb_02));

        assertEquals("true", app.server.last("SimsClassLesnTime").param("is_allClass"));
        // The failed reload still sent its request, and the two rows from the first load stay in
        // place.
        assertEquals(2, lessons(curriculum).getChildCount());
    }
}
