package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SchoolServer;

/** What the digital-teaching tests do the way a user does: menu items, rows, media that plays. */
final class DigitalScreens {

    private DigitalScreens() {
    }

    /** Opens the side-menu item that shows the given fragment and returns the fragment shown. */
    static Fragment open(AppDriver app, MainActivity main, Class<? extends Fragment> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    /** The on-screen row (or grid cell) of the adapter's item at position (list headers skipped). */
    static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(position + headers - list.getFirstVisiblePosition());
    }

    /** Taps the item at the adapter position the way a finger does (list headers counted in). */
    static void tap(AppDriver app, AbsListView list, int position) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(row(list, position), position + headers, position + headers);
        app.settle();
    }

    /** The newest request of the given method to /api/name, or null. */
    static SchoolServer.Request last(AppDriver app, String method, String name) {
        SchoolServer.Request found = null;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found = r;
            }
        }
        return found;
    }

    /** Every request of the given method to /api/name, oldest first. */
    static List<SchoolServer.Request> all(AppDriver app, String method, String name) {
        List<SchoolServer.Request> found = new ArrayList<>();
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found.add(r);
            }
        }
        return found;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every media source plays for the given time, as a file of that length would; the players the
     * app makes from now on are collected in the returned list, newest last.
     */
    static List<ShadowMediaPlayer> mediaOf(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        made.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            made.add(player);
            players.add(shadow);
        });
        return players;
    }

    private static final List<MediaPlayer> made = new ArrayList<>();

    /**
     * Releases the players of the test: the library player's timers post to the main looper
     * while their player plays, and would go on doing so in the next test.
     */
    static void stopMedia() {
        for (MediaPlayer player : made) {
            player.release();
        }
        made.clear();
    }

    /** The newest player whose source is the given url or path. */
    static ShadowMediaPlayer playing(List<ShadowMediaPlayer> players, String source) {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (DataSource.toDataSource(source).equals(players.get(i).getDataSource())) {
                return players.get(i);
            }
        }
        throw new AssertionError("nothing plays " + source);
    }
}
