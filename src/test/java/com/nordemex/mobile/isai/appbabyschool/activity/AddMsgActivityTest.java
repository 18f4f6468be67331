package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.server.QiniuStorage;

@RunWith(RobolectricTestRunner.class)
public class AddMsgActivityTest {

    private static final String TEACHER = Screens.user(2001, 3, 11,
            "enableSchoolMsg", "enableIssue", "enableReserveSchoolMsg");
    private AppDriver app;
    private QiniuStorage qiniu;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":0,\"msgList\":[]}");
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":101,\"targetName\":\"Sunflower class\"},"
                + "{\"targetId\":102,\"targetName\":\"Rose class\"}]");
        app.server.answer("GET", "QiniuUpToken", Screens.qiniuToken());
    }

    @After
    public void tearDown() {
        qiniu.stop();
        app.stop();
    }

    /** From the inbox's "leave a message" button, as a teacher. */
    private AddMsgActivity compose() {
        MainActivity main = Screens.login(app, "0922000002", "[" + TEACHER + "]");
        SchoolMsgFragment inbox = Screens.open(app, main, SchoolMsgFragment.class);
        app.click(inbox.getView().findViewById(R.id.header_right_btn));
        return (AddMsgActivity) app.follow(main);
    }

    /** Picks the first class in the right menu. */
    private void pickFirstClass(AddMsgActivity compose) {
        app.click(compose.findViewById(R.id.add_msg_receiver_class_rb));
        ListView targets = (ListView) compose.findViewById(android.R.id.list);
        targets.getAdapter().getView(0, null, targets).performClick();
        app.click(compose.findViewById(R.id.pick_menu_done_btn));
    }

    private void submit(AddMsgActivity compose) {
        app.click(compose.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(app, () -> app.server.last("MsgDetail") != null);
    }

    @Test
    public void messageToAClassWithAPhotoIsUploadedAndPosted() throws Exception {
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":2}");
        Screens.galleryPhoto();
        AddMsgActivity compose = compose();

        pickFirstClass(compose);
        assertEquals("Sunflower class", ((TextView) compose.findViewById(R.id.add_msg_receiver_name_tv)).getText().toString());
        assertEquals("1", app.server.last("MsgTarget").param("targeType"));
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Sports day");
        ((EditText) compose.findViewById(R.id.add_msg_content_et)).setText("Wear trainers");
        app.click(compose.findViewById(R.id.add_msg_upload_img_btn));
        PickPicActivity gallery = (PickPicActivity) app.follow(compose);
        GridView grid = gallery.findViewById(R.id.pick_pic_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.click(gallery.findViewById(R.id.header_right_btn));
        Screens.back(app, compose, gallery);
        assertEquals("1", ((TextView) compose.findViewById(R.id.add_msg_upload_preview_tv)).getText().toString());
        submit(compose);

        String key = qiniu.keys().get(0);
        assertTrue(key, key.startsWith("image_as0_sid11_uid2001_"));
        String body = app.server.last("MsgDetail").body;
        assertTrue(body, body.contains("\"msgTitle\":\"Sports day\"") && body.contains("\"msgContent\":\"Wear trainers\"")
                && body.contains("\"receiverType\":1") && body.contains("\"receiverIdList\":[101]")
                && body.contains("\"msgPicList\":[\"" + key + "\"]"));
        assertTrue(compose.isFinishing());
    }
}
