/*
 * Exercises the questionnaire screens against the stubbed server. quest builds one quest's JSON
 * for a given time window, and openQuest serves the list and detail answers and walks from the
 * menu to the detail screen. The tests cover a parent's vote with a remark, refusal without an
 * option, the read-only state of an ended vote, a teacher's per-class results, push routing, and a
 * server failure shown as a toast.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestResultActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.QuestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Questionnaires and votes (menu 9, push 16). */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableMobileQuest");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableMobileQuest");
    /**
     * The tests treat this window as open; its end lies far in the future.
     */
    private static final String OPEN = "\"startTime\":\"2026-12-01T00:00:00\",\"endTime\":\"2099-12-31T00:00:00\"";
    /**
     * A window that ended long ago, used to reach the read-only state.
     */
    private static final String ENDED = "\"startTime\":\"2020-01-01T00:00:00\",\"endTime\":\"2020-01-31T00:00:00\"";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = Steps.app();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Always quest 5 with three votes so far. extra is pasted before the closing brace, so a
     * non-empty value must start with a comma.
     */
    private static String quest(String time, String extra) {
        return "{\"questId\":5,\"questName\":\"Picnic place\",\"description\":\"Where shall we go?\"," + time
                + ",\"multiSel\":0,\"isChange\":1,\"votingSetting\":0,\"voteCount\":3,\"voteDone\":0" + extra + "}";
    }

    /**
     * Serves a single-quest list and a detail with options Zoo (51) and Beach (52), logs in as the
     * given user and opens row 1 of the quest list.
     */
    private QuestDetailActivity openQuest(String user, String time) {
        app.server.answer("GET", "Quest", "[" + quest(time, "") + "]");
        app.server.answer("GET", "QuestItem", quest(time, ",\"remk\":\"\",\"voteList\":["
                + "{\"questItemId\":51,\"questItemName\":\"Zoo\"},{\"questItemId\":52,\"questItemName\":\"Beach\"}]"));
        MainActivity main = app.login("0911000001", "[" + user + "]");
        QuestFragment quests = app.openMenu(main, QuestFragment.class);
        ListView list = quests.getView().findViewById(R.id.quest_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Picnic place", ((TextView) row.findViewById(R.id.quest_item_title_tv)).getText().toString());
        app.clickRow(list, 1);
        return (QuestDetailActivity) app.follow(main);
    }

    @Test
    public void parentVotesWithARemark() {
        QuestDetailActivity detail = openQuest(PARENT, OPEN);
        // The vote reply carries code 12, which must show the vote-success toast.
        app.server.answer("POST", "QuestItem", "{\"success\":true,\"code\":12}");
        ListView options = detail.findViewById(R.id.quest_detail_list);

        assertEquals("5", app.server.last("QuestItem").param("questId"));
        assertEquals("Topic: Picnic place", ((TextView) detail.findViewById(R.id.quest_detail_vote_title_iv)).getText().toString());
        // Option rows follow the first list row, so row 2 is Beach and row 3 holds the remark
        // field. The body is then expected to carry questItemIds [52].
        app.clickRow(options, 2);
        View remark = options.getAdapter().getView(3, null, options);
        ((EditText) remark.findViewById(R.id.quest_detail_item_remk_et)).setText("Bring hats");
        app.click(detail.findViewById(R.id.header_right_btn));
        app.yes();

        String body = app.server.last("QuestItem").body;
        assertEquals("POST", app.server.last("QuestItem").method);
        assertTrue(body, body.contains("\"questItemIds\":[52]") && body.contains("\"remk\":\"Bring hats\"")
                && body.contains("\"questId\":5") && body.contains("\"userId\":1001"));
        assertEquals(Steps.text(R.string.code_success_vote), AppDriver.toast());
        // A successful vote adds one to the voteCount of 3 from quest, giving "Votes: 4".
        assertEquals("Votes: 4", ((TextView) detail.findViewById(R.id.quest_detail_vote_count_tv)).getText().toString());
    }

    @Test
    public void voteWithoutAnOptionIsRefused() {
        QuestDetailActivity detail = openQuest(PARENT, OPEN);

        app.click(detail.findViewById(R.id.header_right_btn));

        assertEquals(Steps.text(R.string.no_checked_item_activity_quest_detail), AppDriver.toast());
        // The last quest item request is still the GET from opening, proving no POST was sent.
        assertEquals("GET", app.server.last("QuestItem").method);
    }

    @Test
    public void endedVoteIsReadOnly() {
        // Opening an ended vote toasts the stopped status, hides the submit button, shows the
        // blocking view, removes row clicks and disables the remark.
        QuestDetailActivity detail = openQuest(PARENT, ENDED);
        ListView options = detail.findViewById(R.id.quest_detail_list);

        assertEquals(Steps.text(R.string.vote_status_stop_vote), AppDriver.toast());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.header_right_btn).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quest_detail_disabled_view).getVisibility());
        assertNull(options.getOnItemClickListener());
        View remark = options.getAdapter().getView(3, null, options);
        assertFalse(remark.findViewById(R.id.quest_detail_item_remk_et).isEnabled());
    }

    /**
     * Results start for course 0. Picking a class asks the target list for this quest and reloads
     * the results for that course.
     */
    @Test
    public void teacherSeesTheResultsOfOneClass() {
        QuestDetailActivity detail = openQuest(TEACHER, OPEN);
        String result = quest(OPEN, ",\"voteList\":[{\"questItemId\":51,\"questItemName\":\"Zoo\"},"
                + "{\"questItemId\":52,\"questItemName\":\"Beach\"}],\"questResult\":["
                + "{\"userId\":1001,\"nickname\":\"Amy's mum\",\"questItemId\":52},"
                + "{\"userId\":1002,\"nickname\":\"Ben's dad\",\"questItemId\":0}]");
        app.server.answer("GET", "QuestResult", result);
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");

        app.click(detail.findViewById(R.id.quest_detail_vote_count_tv));
        QuestResultActivity results = (QuestResultActivity) app.follow(detail);
        assertEquals("0", app.server.last("QuestResult").param("courseId"));
        app.click(results.findViewById(R.id.pick_class_ll));
        // The target request carries type 14 and the quest id under the parameter names as spelled
        // here.
        assertEquals("14", app.server.last("MsgTarget").param("targeType"));
        assertEquals("5", app.server.last("MsgTarget").param("questId"));
        Steps.pickTarget(app, results, "Sunflower");

        assertEquals("31", app.server.last("QuestResult").param("courseId"));
        assertEquals("Sunflower", ((TextView) results.findViewById(R.id.class_name_tv)).getText().toString());
        ExpandableListView voted = (ExpandableListView) results.findViewById(R.id.quest_result_voted_list);
        // Group 1 is Beach, and its only child is Amy's mum, who voted 52.
        assertEquals("Beach", ((TextView) voted.getExpandableListAdapter().getGroupView(1, true, null, voted)
                .findViewById(R.id.quest_result_group_item_name_tv)).getText().toString());
        assertEquals("Amy's mum", ((TextView) voted.getExpandableListAdapter().getChildView(1, 0, true, null, voted)
                .findViewById(R.id.quest_result_child_item_name_tv)).getText().toString());
        app.click(results.findViewById(R.id.quest_result_tab_no_vote_rg));
        ListView notVoted = (ListView) results.findViewById(R.id.quest_result_no_voted_list);
        assertEquals(View.VISIBLE, notVoted.getVisibility());
        assertEquals("Ben's dad", notVoted.getItemAtPosition(0));
        // Only Ben's dad lacks a vote, so the count reads 1.
        assertEquals("Not voted: 1", ((TextView) results.findViewById(R.id.quest_result_vote_count_tv)).getText().toString());
    }

    @Test
    public void pushOpensTheQuestOrTheList() {
        // Push targets get an empty option list for quest 5 and an empty quest list.
        app.server.answer("GET", "QuestItem", quest(OPEN, ",\"voteList\":[]"));
        app.server.answer("GET", "Quest", "[]");
        app.login("0911000001", "[" + PARENT + "]");

        // Push 16 for school 11 with quest id 5 opens that quest's detail.
        Intent one = app.tapPush(16, 11, 5);
        QuestDetailActivity detail = app.start(QuestDetailActivity.class, one);
        assertEquals("5", app.server.last("QuestItem").param("questId"));
        assertEquals("Topic: Picnic place", ((TextView) detail.findViewById(R.id.quest_detail_vote_title_iv)).getText().toString());

        // Id 0 opens the main screen on the quest list, which toasts its empty-list message
        // because the list answer is empty.
        Intent list = app.tapPush(16, 11, 0);
        MainActivity main = app.start(MainActivity.class, list);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuestFragment);
        assertEquals(Steps.text(R.string.no_quest_fragment_quest), AppDriver.toast());
    }

    /**
     * No Quest answer is registered here, and the toast is expected to contain the stub's 404
     * status.
     */
    @Test
    public void serverFailureIsShown() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");

        app.openMenu(main, QuestFragment.class);

        assertTrue(AppDriver.toast(), AppDriver.toast().contains("404"));
    }
}
