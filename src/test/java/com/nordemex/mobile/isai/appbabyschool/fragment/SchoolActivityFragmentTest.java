/*
 * Exercises the school album and video screens for teacher, parent and a third user type under
 * Robolectric, against canned server replies and two small JPEG files written to disk. setUp
 * writes the photos under DATA, builds the driver on that directory, and registers category, album
 * list, single-album and video replies, some keyed by a query fragment such as type=0 or
 * albumId=71. Most tests log in, open the album menu and reach a tab's page through page(). Others
 * start an activity directly with the album or video extras, either plainly or wrapped by
 * InfoSteps.pushed, and then assert on the requests the server recorded.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDownloadActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PreviewAlbumPhotoActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import stubs.server.SchoolServer;

/**
 * The albums and videos of menu 33 — browsing by category and keyword, an album's photos
 * viewed, deleted and saved, an album created and photos uploaded, videos played — and pushes
 * 51–53.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolActivityFragmentTest {

    /**
     * Same id and second argument as the staff user in the meal tests, but with the
     * enableSchoolActivity flag.
     */
    static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSchoolActivity");
    static final File DATA = new File("target/i10-album-data");
    /**
     * One album with two photos. The full text answers the albumId=71 request. A copy cut before
     * photoList serves as its entry in the album list.
     */
    static final String ZOO = "{\"id\":71,\"type\":0,\"name\":\"Zoo trip\",\"date\":\"2026/11/20\",\"photoCount\":2,"
            + "\"description\":\"Class 2 at the zoo\",\"isDownload\":true,\"coverPath\":\"albums/zoo1.jpg\",\"photoList\":["
            + "{\"id\":701,\"albumId\":71,\"photoPath\":\"albums/zoo1.jpg\",\"thumbnail\":\"albums/zoo1.jpg\",\"description\":\"Lions\"},"
            + "{\"id\":702,\"albumId\":71,\"photoPath\":\"albums/zoo2.jpg\",\"thumbnail\":\"albums/zoo2.jpg\",\"description\":\"Giraffe\"}]}";
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Writes a 40 by 30 black JPEG for each photo path of ZOO under DATA/FilePools/albums, so
        // the album's paths have real files behind them.
        for (String photo : new String[] {"zoo1.jpg", "zoo2.jpg"}) {
            File file = new File(DATA, "FilePools/albums/" + photo);
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        app = new AppDriver(DATA);
        app.emptyMainScreen();
        app.server.answer("GET", "SchoolAlbumCategory", "[{\"id\":3,\"name\":\"Trips\"},{\"id\":4,\"name\":\"Festivals\"}]");
        // The regex cuts everything from ,"photoList" to the end of the string and closes the
        // object, leaving the list entry with only the album fields. The second album, 72, has no
        // photos.
        app.server.answer("GET", "SchoolAlbum", "type=0", "[" + ZOO.replaceAll(",\"photoList\".*", "}") + ","
                + "{\"id\":72,\"type\":0,\"name\":\"Lantern festival\",\"date\":\"2026/02/12\",\"photoCount\":0}]");
        // Class albums (type=1) are empty, so only the school album page has rows.
        app.server.answer("GET", "SchoolAlbum", "type=1", "[]");
        app.server.answer("GET", "SchoolAlbum", "albumId=71", "[" + ZOO + "]");
        app.server.answer("GET", "SchoolVideoCategory", "[{\"id\":5,\"name\":\"Concerts\"}]");
        app.server.answer("GET", "SchoolVideo", "[{\"id\":91,\"name\":\"Winter concert\",\"description\":\"Hall A\","
                + "\"videoUrl\":\"http://127.0.0.1:18080/FilePools/videos/winter.mp4\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The page of the given tab: 0 school albums, 1 class albums, 2 videos. */
    static View page(MainActivity main, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Tab 2 is matched by fragment class. Tabs 0 and 1 are both AlbumFragment and are told
            // apart by their type argument. If nothing matches, the test fails with an
            // AssertionError.
            if (tab == 2 ? f instanceof SchoolVideoFragment
                    : f instanceof AlbumFragment && f.getArguments().getInt("type") == tab) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    static MainActivity openAlbums(AppDriver app, String user) {
        MainActivity main = app.login("0922000002", "[" + user + "]");
        app.openMenu(main, SchoolActivityFragment.class);
        return main;
    }

    @Test
    public void albumsAreFoundByCategoryAndKeywordAndOneIsOpened() {
        MainActivity main = openAlbums(app, TEACHER);
        View albums = page(main, 0);
        ListView list = albums.findViewById(R.id.album_list);

        Spinner categories = albums.findViewById(R.id.album_category_sp);
        // With no category picked, the spinner shows the all-categories entry, and the album list
        // holds the zoo album in row 1.
        assertEquals("All categories", categories.getSelectedItem().toString());
        assertEquals("Zoo trip", text(list.getAdapter().getView(1, null, list), R.id.title_tv));
        // The date and the photo count share one text, separated by a line break. The count of 2
        // comes from photoCount.
        assertEquals("2026/11/20\n2/pics", text(list.getAdapter().getView(1, null, list), R.id.date_tv));

        // Picking Trips reloads the list with that category's id, 3.
        InfoSteps.pick(app, categories, "Trips");
        assertEquals("3", app.server.last("SchoolAlbum").param("categoryId"));

        AutoCompleteTextView keyword = albums.findViewById(R.id.album_search_et);
        keyword.setText("zoo");
        app.click(albums.findViewById(R.id.album_search_btn));
        assertEquals("zoo", app.server.last("SchoolAlbum").param("searchName"));
        // A searched keyword is also written to the local search history.
        assertTrue(SQLiteHelper.getInstance(main).getSearchHistoryList().contains("zoo"));

        // Taps the row whose Album has id 71. The detail then asks for that album alone.
        InfoSteps.tapRow(app, list, Album.class, a -> a.id == 71);
        Activity detail = app.follow(main);

        assertTrue(detail instanceof AlbumDetailActivity);
        assertEquals("71", app.server.last("SchoolAlbum").param("albumId"));
        assertEquals("Zoo trip", text(detail.getWindow().getDecorView(), R.id.album_title_tv));
        assertEquals("Class 2 at the zoo", text(detail.getWindow().getDecorView(), R.id.album_description_tv));
        assertEquals(2, ((GridView) detail.findViewById(R.id.album_photo_list)).getCount());
        // For this teacher the header button offers adding photos.
        assertEquals("Add Photos", text(detail.getWindow().getDecorView(), R.id.header_right_btn));
    }

    @Test
    public void aPhotoIsPreviewedAndDeleted() {
        MainActivity main = openAlbums(app, TEACHER);
        // Starts the detail directly with the album id as a long and the type 0 extra, without
        // going through the list.
        Activity detail = app.start(AlbumDetailActivity.class, new Intent()
                .putExtra("EXTRA_NAME_ALBUM_ID", 71L).putExtra("EXTRA_NAME_ALBUM_TYPE", 0));
        GridView photos = detail.findViewById(R.id.album_photo_list);
        // Clicking position 1 opens the preview on the second photo, so the index reads 2/2.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        app.settle();
        Activity preview = app.follow(detail);

        assertTrue(preview instanceof PreviewAlbumPhotoActivity);
        assertEquals("2/2", text(preview.getWindow().getDecorView(), R.id.image_gallery_index_tv));
        assertEquals("Giraffe", text(preview.getWindow().getDecorView(), R.id.image_gallery_title_tv));

        app.server.answer("DELETE", "DeleteSchoolAlbumPhoto", "{\"success\":true,\"code\":1,\"message\":\"Deleted\"}");
        app.click(preview.findViewById(R.id.image_gallery_delete_btn));
        // Confirms the delete prompt.
        app.yes();

        SchoolServer.Request delete = app.server.last("DeleteSchoolAlbumPhoto");
        assertEquals("DELETE", delete.method);
        // The DELETE names the photo id and path of the Giraffe photo, plus its album.
        assertEquals("702", delete.param("albumPhotoId"));
        assertEquals("albums/zoo2.jpg", delete.param("albumPhotoPath"));
        assertEquals("71", delete.param("albumId"));
        // After deletion the preview falls back to the remaining photo, and the count drops to
        // one.
        assertEquals("1/1", text(preview.getWindow().getDecorView(), R.id.image_gallery_index_tv));
        assertEquals("Lions", text(preview.getWindow().getDecorView(), R.id.image_gallery_title_tv));
    }

    @Test
    public void aSecondSearchBeforeTheFirstAnswersStillPagesOnFromTheAlbumsShown() {
        // A page size of 2 makes the two listed albums a full page, so the list can ask for more.
        ZyoSharePrefence.setValue(RuntimeEnvironment.getApplication(), "SP_KEY_LIST_PAGE_COUNT", 2);
        View albums = page(openAlbums(app, TEACHER), 0);
        AutoCompleteTextView keyword = albums.findViewById(R.id.album_search_et);
        keyword.setText("zoo");
        // The first search is not settled, so the second starts while the first is still
        // unanswered.
        albums.findViewById(R.id.album_search_btn).performClick();
        keyword.setText("lantern");
        app.click(albums.findViewById(R.id.album_search_btn));

        ListView list = albums.findViewById(R.id.album_list);
        // Clicking the last adapter row asks for the next page. startIdx 2 shows that paging
        // counts the two albums shown, not a page restarted by the overlapping search.
        app.click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        assertEquals("2", app.server.last("SchoolAlbum").param("startIdx"));
    }

    @Test
    public void videosAreListedAndOnePlayed() {
        MainActivity main = openAlbums(app, TEACHER);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Selecting the third tab switches the shared header to Videos and hides its right button.
        tabs.getTabAt(2).select();
        app.settle();
        View videos = page(main, 2);

        assertEquals("Videos", text(main.getWindow().getDecorView(), R.id.header_title_tv));
        assertEquals(View.GONE, main.findViewById(R.id.header_right_btn).getVisibility());
        ListView list = videos.findViewById(R.id.video_list);
        assertEquals("Winter concert", text(list.getAdapter().getView(1, null, list), R.id.school_video_title_tv));

        InfoSteps.tapRow(app, list, SchoolVideo.class, v -> v.id == 91);
        // Tapping the video fires an ACTION_VIEW intent whose data is the video's URL.
        Intent play = InfoSteps.started(main, Intent.ACTION_VIEW);
        assertEquals("http://127.0.0.1:18080/FilePools/videos/winter.mp4", play.getData().toString());
    }

    @Test
    public void leavingThePagesBeforeTheirCategoriesArriveIsQuiet() {
        MainActivity main = openAlbums(app, TEACHER);
        // an album added: the albums page asks for its categories again, as the videos page opens
        app.click(main.findViewById(R.id.header_right_btn));
        // Answers the add-album screen started by the header button with RESULT_OK, which makes
        // the album page reload its categories.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The activity is left before any pending replies are settled. Resetting the toasts means
        // only a toast raised by a late reply would be caught.
        AppDriver.leave(main);
        ShadowToast.reset();
        app.settle();
        // The request counts include the reload caused by the result above, and the null toast
        // shows that no late reply raised one after the pages were gone.
        assertEquals(1, app.all("GET", "SchoolVideoCategory").size());
        assertEquals(5, app.all("GET", "SchoolAlbumCategory").size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParentOpensAnAlbumFromItsPushAndSavesItsPhotosToTheDevice() {
        app.login("0911000001", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSchoolActivity") + "]");
        // The detail is started from a push-style intent that also carries the album extras, for a
        // parent user.
        Activity detail = app.start(AlbumDetailActivity.class, InfoSteps.pushed(AlbumDetailActivity.class, 11)
                .putExtra("EXTRA_NAME_ALBUM_ID", 71L).putExtra("EXTRA_NAME_ALBUM_TYPE", 0));
        assertEquals("School Album", text(detail.getWindow().getDecorView(), R.id.header_title_tv));
        // For this parent the header button offers downloading instead of adding.
        assertEquals("Download Photos", text(detail.getWindow().getDecorView(), R.id.header_right_btn));

        app.click(detail.findViewById(R.id.header_right_btn));
        Activity download = app.follow(detail);
        assertTrue(download instanceof AlbumDownloadActivity);
        // In the download screen the header button selects every photo, which here is both.
        app.click(download.findViewById(R.id.header_right_btn));
        assertEquals("Selected 2 of 2", text(download.getWindow().getDecorView(), R.id.album_download_count_tv));
        app.click(download.findViewById(R.id.album_download_save_btn));

        // Saved photos go to a zyo folder under the public DCIM directory, one file
        // album_photo_<id>.jpg per photo.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "zyo");
        assertTrue(new File(saved, "album_photo_701.jpg").isFile());
        assertTrue(new File(saved, "album_photo_702.jpg").isFile());
        assertEquals("Download complete.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDirectorDeletesAnAlbum() {
        MainActivity main = openAlbums(app, AppDriver.user(4001, 4, 11, "Sunny Hill", "enableSchoolActivity"));
        ListView list = page(main, 0).findViewById(R.id.album_list);
        // Row 2 is the second album, id 72, whose delete button is used below.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_right_btn).getVisibility());

        app.server.answer("DELETE", "SchoolAlbum", "{\"success\":true,\"code\":1,\"message\":\"Album deleted\"}");
        app.click(row.findViewById(R.id.delete_album_btn));
        app.yes();

        // The last album request is a GET, so the list reloads after the delete. The DELETE itself
        // is found by scanning every recorded request.
        assertEquals("GET", app.server.last("SchoolAlbum").method);
        boolean deleted = false;
        for (SchoolServer.Request r : app.server.requests()) {
            deleted |= r.method.equals("DELETE") && r.path.equals("/api/SchoolAlbum")
                    && "72".equals(r.param("albumId")) && "0".equals(r.param("albumType"));
        }
        assertTrue(deleted);
        assertEquals("Album deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParentNeitherAddsNorDeletesAlbums() {
        MainActivity main = openAlbums(app, AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSchoolActivity"));
        ListView list = page(main, 0).findViewById(R.id.album_list);
        // Neither the row delete button nor the header button is shown to this parent.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.delete_album_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void aVideoPushPlaysThatVideo() {
        app.login("0922000002", "[" + TEACHER + "]");
        // A reply keyed by videoId=93, used when the push names that video.
        app.server.answer("GET", "SchoolVideo", "videoId=93", "[{\"id\":93,\"name\":\"Nativity play\","
                + "\"videoUrl\":\"http://127.0.0.1:18080/FilePools/videos/nativity.mp4\"}]");
        // The push asks the main screen to show the album fragment and play video 93 without any
        // tap.
        MainActivity main = app.start(MainActivity.class, InfoSteps.pushed(MainActivity.class, 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolActivityFragment.class.getName())
                .putExtra("EXTRA_NAME_VIDEO_ID", 93L));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SchoolActivityFragment);
        Intent play = InfoSteps.started(main, Intent.ACTION_VIEW);
        assertEquals("http://127.0.0.1:18080/FilePools/videos/nativity.mp4", play.getData().toString());
    }
}
