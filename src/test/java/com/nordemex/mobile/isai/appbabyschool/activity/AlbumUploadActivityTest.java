/*
 * Drives the album upload screen end to end under Robolectric. setUp copies two gallery files,
 * registers the Gallery provider that lists them, starts a QiniuStorage file server and scripts
 * the server answers the screens ask for. Each test then logs in as the teacher, reaches
 * AlbumUploadActivity either as a new album or from an existing album's detail screen, and checks
 * the request bodies and uploaded files. The helpers must run in this order: follow records the
 * picker's start intent while moving to it, and returnResult hands the picker's result back to its
 * opener under that same intent.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolActivityFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.server.QiniuStorage;
import stubs.server.SchoolServer;

/**
 * The album upload: a teacher creates an album (and a category) or opens one, picks photos
 * from the gallery and uploads them to Qiniu storage (its stand-in), then posts the album photos.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadActivityTest {

    /**
     * The tests show where two of the arguments end up: 2001 is sent as updateUserId and appears
     * as uid2001 in the upload key, and 11 is sent as schoolId or school_id and appears as sid11.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSchoolActivity");
    /**
     * Kept under target so setUp can recreate it on each run; the Gallery provider reports its
     * absolute path as row 501 and its sibling IMG_0002.jpg as row 502.
     */
    private static final File PHOTO = new File("target/i10-gallery/DCIM/Camera/IMG_0001.jpg");
    private AppDriver app;
    /**
     * Started in setUp and stopped in tearDown; the tests compare its keys() with the targetKey
     * the token request carried and read the stored bytes back with file().
     */
    private QiniuStorage qiniu;

    /** The device's media store, holding the gallery the picker reads. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same two rows for any uri, projection or selection, so the picker always
         * shows two photos: the first with orientation 0 and the second with 90, which the Zoo
         * trip test expects back as the token request's rotation parameter.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "orientation"});
            cursor.addRow(new Object[] {501L, PHOTO.getAbsolutePath(), 0});
            // setUp copies this second file too, so both reported paths exist on disk.
            cursor.addRow(new Object[] {502L, new File(PHOTO.getParentFile(), "IMG_0002.jpg").getAbsolutePath(), 90});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The write methods change nothing: insert returns null, and delete and update report zero
         * rows, so query's two rows stay fixed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // mkdirs must run first because Files.copy needs the parent directory; REPLACE_EXISTING
        // lets a later run overwrite the files left by an earlier one instead of throwing
        // FileAlreadyExistsException.
        PHOTO.getParentFile().mkdirs();
        for (String name : new String[] {"IMG_0001.jpg", "IMG_0002.jpg"}) {
            // Both gallery photos are copies of one drawable from the app's resources, so they are
            // non-empty and the first test can assert that the stored upload has length greater
            // than 0.
            Files.copy(new File("src/main/res/drawable/btn_stick.png").toPath(), new File(PHOTO.getParentFile(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Registers Gallery under "media", the authority of MediaStore content URIs, so the
        // picker's media store queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        app = new AppDriver(new File("target/no-data"));
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        app.emptyMainScreen();
        // A single existing category with id 3; the first test picks it and expects
        // albumCategoryId 3 in the album body.
        app.server.answer("GET", "SchoolAlbumCategory", "[{\"id\":3,\"name\":\"Trips\"}]");
        app.server.answer("GET", "SchoolAlbum", "[]");
        // Feeds the "Remaining: 500 of N" label, where N counts the photos picked so far.
        app.server.answer("GET", "SchoolPhotoLeftCount", "500");
        // The two MsgTarget answers are told apart by their targeType query parameter, so the
        // class spinner and the parent spinner get different lists.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":201,\"targetName\":\"Rabbit class\"}]");
        app.server.answer("GET", "MsgTarget", "targeType=2", "[{\"targetId\":3001,\"targetName\":\"Amy's parents\"}]");
        // The newIds come back in later bodies: category 9 as albumCategoryId in the second test,
        // and album 88 as the albumId of the posted photos.
        app.server.answer("POST", "SchoolAlbumCategory", "{\"success\":true,\"code\":1,\"newId\":9}");
        app.server.answer("POST", "AddSchoolAlbum", "{\"success\":true,\"code\":1,\"newId\":88}");
        app.server.answer("POST", "AddSchoolAlbumPhoto", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        // Stops the two in reverse of the order setUp started them.
        qiniu.stop();
        app.stop();
    }

    /** Starts the screen the given one started for a result. */
    private Activity follow(Activity from, Intent[] request) {
        // Peeks rather than pops, so the queued start stays in place for app.follow. The intent
        // goes out through the one-element array because the method already returns the started
        // screen.
        request[0] = shadowOf(from).peekNextStartedActivityForResult().intent;
        return app.follow(from);
    }

    /** Hands the result the finished screen set back to the one that started it. */
    private void returnResult(Activity from, Intent request, Activity finished) {
        // Fails early if the screen never called finish. receiveResult then replays its result
        // code and intent against the request intent, and settle lets the opener finish handling
        // it.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        app.settle();
    }

    /** Picks the gallery photo at the index in the picker the given screen opens, and returns it. */
    private void pickPhoto(Activity from, int index) {
        Intent[] request = new Intent[1];
        PickPicActivity picker = (PickPicActivity) follow(from, request);
        GridView gallery = picker.findViewById(R.id.pick_pic_gv);
        // performItemClick needs a row view, which the adapter builds for the index; the index is
        // passed as both position and id.
        gallery.performItemClick(gallery.getAdapter().getView(index, null, gallery), index, index);
        // The picker's header right button confirms the selection and finishes the picker, which
        // returnResult requires.
        app.click(picker.findViewById(R.id.header_right_btn));
        returnResult(from, request[0], picker);
    }

    /**
     * Taps the header right button on the SchoolActivityFragment menu and returns the
     * AlbumUploadActivity that tap starts in new-album mode.
     */
    private AlbumUploadActivity openNewAlbum(MainActivity main) {
        app.openMenu(main, SchoolActivityFragment.class);
        app.click(main.findViewById(R.id.header_right_btn));
        return (AlbumUploadActivity) app.follow(main);
    }

    @Test
    public void aNewAlbumIsPostedAndItsPickedPhotoUploadedIntoIt() throws Exception {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        AlbumUploadActivity upload = openNewAlbum(main);

        assertEquals("Add School Album", ((TextView) upload.findViewById(R.id.header_title_tv)).getText().toString());
        // The category list loads on open with albumType 0, the same albumType later sent in the
        // album body.
        assertEquals("0", app.server.last("SchoolAlbumCategory").param("albumType"));
        // Before any pick, the count of chosen photos is 0.
        assertEquals("Remaining: 500 of 0", ((TextView) upload.findViewById(R.id.album_upload_left_tv)).getText().toString());

        InfoSteps.pick(app, (Spinner) upload.findViewById(R.id.album_upload_category_sp), "Trips");
        ((EditText) upload.findViewById(R.id.album_upload_album_name_et)).setText("Autumn walk");
        ((EditText) upload.findViewById(R.id.album_upload_default_note_tv)).setText("In the park");
        // Choosing private reveals the limit layout. Picking a class there reloads the parent list
        // with schoolCourseId set to that class's targetId, 201.
        app.click(upload.findViewById(R.id.album_upload_album_private_rb));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.album_upload_album_limit_layout).getVisibility());
        InfoSteps.pick(app, (Spinner) upload.findViewById(R.id.album_upload_limit_class_sp), "Rabbit class");
        assertEquals("201", app.server.last("MsgTarget").param("schoolCourseId"));
        InfoSteps.pick(app, (Spinner) upload.findViewById(R.id.album_upload_limit_parent_sp), "Amy's parents");

        app.click(upload.findViewById(R.id.album_upload_pick_btn));
        Intent[] request = new Intent[1];
        PickPicActivity picker = (PickPicActivity) follow(upload, request);
        GridView gallery = picker.findViewById(R.id.pick_pic_gv);
        // Two rows, as Gallery.query returns.
        assertEquals(2, gallery.getCount());
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        app.click(picker.findViewById(R.id.header_right_btn));
        returnResult(upload, request[0], picker);

        LinearLayout photos = upload.findViewById(R.id.album_upload_photo_list);
        assertEquals(1, photos.getChildCount());
        assertEquals("Remaining: 500 of 1", ((TextView) upload.findViewById(R.id.album_upload_left_tv)).getText().toString());

        // Submitting asks for confirmation. app.yes accepts it, and until waits for the photo
        // post, the last request in the chain.
        app.click(upload.findViewById(R.id.header_right_btn));
        app.yes();
        app.until(() -> app.server.last("AddSchoolAlbumPhoto") != null);

        String album = app.server.last("AddSchoolAlbum").body;
        // The album body carries the form values: category 3 from the spinner, isOpen 0 for the
        // private choice, and the limit picks 201 and 3001.
        assertTrue(album, album.contains("\"albumName\":\"Autumn walk\"") && album.contains("\"albumCategoryId\":3")
                && album.contains("\"albumType\":0") && album.contains("\"description\":\"In the park\"")
                && album.contains("\"isOpen\":0") && album.contains("\"schoolCourseId\":201")
                && album.contains("\"studentParentId\":3001") && album.contains("\"updateUserId\":2001"));
        SchoolServer.Request token = app.server.last("QiniuUpToken");
        // The key combines the album type, school 11, user 2001 and a run of digits. The storage
        // server must then hold exactly that key, with the photo's bytes.
        assertTrue(token.param("targetKey"), token.param("targetKey").matches("image_as0_sid11_uid2001_\\d+\\.jpg"));
        assertEquals("AS0", token.param("servertype"));
        String key = qiniu.keys().get(0);
        assertEquals(token.param("targetKey"), key);
        assertTrue(qiniu.file(key).length > 0);
        String photo = app.server.last("AddSchoolAlbumPhoto").body;
        // The photo post names album 88 from the AddSchoolAlbum answer. It uses the uploaded key
        // as the path and the key plus a fixed image view suffix as the thumbnail, and the album
        // note becomes the photo's description.
        assertTrue(photo, photo.contains("\"photoList\":[{") && photo.contains("\"albumId\":88")
                && photo.contains("\"photoPath\":\"" + key + "\"")
                && photo.contains("\"thumbnail\":\"" + key + "?imageView2/2/h/300\"")
                && photo.contains("\"description\":\"In the park\"") && photo.contains("\"schoolId\":11"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aNewCategoryIsPostedFirstAndEmptyNamesAreRefused() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        AlbumUploadActivity upload = openNewAlbum(main);
        EditText category = upload.findViewById(R.id.album_upload_new_category_et);
        // With the new-category field showing, submit checks the category name before the album
        // name, and neither refusal posts anything.
        assertEquals(View.VISIBLE, category.getVisibility());

        app.click(upload.findViewById(R.id.header_right_btn));
        assertEquals("Please enter a category name.", ShadowToast.getTextOfLatestToast());

        category.setText("Sports");
        app.click(upload.findViewById(R.id.header_right_btn));
        assertEquals("Please enter an album name.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.server.last("AddSchoolAlbum"));

        ((EditText) upload.findViewById(R.id.album_upload_album_name_et)).setText("Sports day");
        app.click(upload.findViewById(R.id.album_upload_pick_btn));
        pickPhoto(upload, 0);
        app.click(upload.findViewById(R.id.header_right_btn));
        app.yes();
        app.until(() -> app.server.last("AddSchoolAlbumPhoto") != null);

        // The category is posted first. Its newId 9 then appears as albumCategoryId in both later
        // bodies, and isOpen is 1 because private was never chosen.
        String posted = app.server.last("SchoolAlbumCategory").body;
        assertTrue(posted, posted.contains("\"name\":\"Sports\"") && posted.contains("\"school_id\":11"));
        String album = app.server.last("AddSchoolAlbum").body;
        assertTrue(album, album.contains("\"albumCategoryId\":9") && album.contains("\"isOpen\":1"));
        String photo = app.server.last("AddSchoolAlbumPhoto").body;
        assertTrue(photo, photo.contains("\"albumCategoryId\":9") && photo.contains("\"albumId\":88"));
        assertTrue(upload.isFinishing());
    }

    /** Opens the album Zoo trip, picks the second gallery photo for it and returns the upload screen. */
    private Activity addPhotoToZooTrip() {
        app.login("0922000002", "[" + TEACHER + "]");
        // The album answer is keyed on albumId=71, and the extras give the detail screen that id
        // and album type 1.
        app.server.answer("GET", "SchoolAlbum", "albumId=71", "[{\"id\":71,\"type\":1,\"name\":\"Zoo trip\",\"photoCount\":0,\"photoList\":[]}]");
        AlbumDetailActivity detail = app.start(AlbumDetailActivity.class, new Intent()
                .putExtra("EXTRA_NAME_ALBUM_ID", 71L).putExtra("EXTRA_NAME_ALBUM_TYPE", 1));

        // The detail screen's header button opens the picker directly. Once the pick returns, the
        // detail screen starts the upload screen, which follow returns.
        app.click(detail.findViewById(R.id.header_right_btn));
        pickPhoto(detail, 1);
        return app.follow(detail);
    }

    @Test
    public void aCategoryListOpenWhileTheDeviceTurnsClosesAndOpensAgain() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, SchoolActivityFragment.class);
        app.click(main.findViewById(R.id.header_right_btn));
        // Built by hand from the started intent rather than through app.follow, so the test holds
        // the ActivityController it needs for recreate.
        ActivityController<AlbumUploadActivity> screen = Robolectric.buildActivity(AlbumUploadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        app.settle();
        // Opens the category choice list; recreate then plays the device turning with that list
        // still open.
        screen.get().findViewById(R.id.album_upload_category_sp).performClick();
        app.settle();

        AlbumUploadActivity upload = screen.recreate().get();
        app.settle();
        // After recreation nothing is left under the tag TAG, and the new screen's spinner still
        // accepts a pick and shows it.
        assertEquals(null, upload.getFragmentManager().findFragmentByTag("TAG"));
        InfoSteps.pick(app, (Spinner) upload.findViewById(R.id.album_upload_category_sp), "Trips");
        assertEquals("Trips", ((Spinner) upload.findViewById(R.id.album_upload_category_sp)).getSelectedItem().toString());
    }

    @Test
    public void photosPickedInAnAlbumAreUploadedIntoItWithTheirOwnNotes() {
        Activity upload = addPhotoToZooTrip();

        assertTrue(upload instanceof AlbumUploadActivity);
        assertEquals("Add Photos", ((TextView) upload.findViewById(R.id.header_title_tv)).getText().toString());
        // Adding photos to an existing album hides the album form, leaving only the picked photo
        // and its own note field.
        assertEquals(View.GONE, upload.findViewById(R.id.album_upload_content).getVisibility());
        assertEquals(1, ((LinearLayout) upload.findViewById(R.id.album_upload_photo_list)).getChildCount());

        ((EditText) upload.findViewById(R.id.album_upload_item_note_et)).setText("Feeding the goats");
        app.click(upload.findViewById(R.id.header_right_btn));
        app.yes();
        app.until(() -> app.server.last("AddSchoolAlbumPhoto") != null);

        // The second gallery row's orientation, 90, reaches the token request as its rotation
        // parameter.
        assertEquals("90", app.server.last("QiniuUpToken").param("rotation"));
        // No album is created; the photo goes into album 71, with its own note as its description.
        assertEquals(null, app.server.last("AddSchoolAlbum"));
        String key = qiniu.keys().get(0);
        String photo = app.server.last("AddSchoolAlbumPhoto").body;
        assertTrue(photo, photo.contains("\"albumId\":71") && photo.contains("\"photoPath\":\"" + key + "\"")
                && photo.contains("\"thumbnail\":\"" + key + "?imageView2/2/h/300\"")
                && photo.contains("\"description\":\"Feeding the goats\""));
    }

    @Test
    public void leavingDuringTheUploadStopsIt() {
        Activity upload = addPhotoToZooTrip();
        app.click(upload.findViewById(R.id.header_right_btn));
        // the upload asks for its token, and the teacher leaves before the photo is sent
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running a single main-looper task instead of app.settle lets the upload get only as far
        // as its first step before the back press.
        shadowOf(Looper.getMainLooper()).runOneTask();
        upload.onBackPressed();
        app.yes();

        assertTrue(upload.isFinishing());
        // Exactly one token request and no photo post show that the upload stopped when the screen
        // closed.
        assertEquals(1, app.all("GET", "QiniuUpToken").size());
        assertEquals(null, app.server.last("AddSchoolAlbumPhoto"));
    }
}
