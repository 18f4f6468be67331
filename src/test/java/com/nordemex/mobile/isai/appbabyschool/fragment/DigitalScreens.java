package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.media.MediaPlayer;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What the digital-teaching tests do the way a user does: rows tapped, media that plays. */
final class DigitalScreens {

    private DigitalScreens() {
    }

    /** Taps the item at the adapter position the way a finger does (list headers counted in). */
    static void tap(AppDriver app, AbsListView list, int position) {
        // performItemClick counts positions over the whole adapter, header rows included; a
        // GridView has no headers, so nothing is added for it.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(AppDriver.row(list, position), position + headers, position + headers);
        app.settle();
    }

    /**
     * Every media source plays for the given time, as a file of that length would; the players the
     * app makes from now on are collected in the returned list, newest last.
     */
    static List<ShadowMediaPlayer> mediaOf(int durationMs) {
        // A preparation delay of 0 makes every source ready at once, with durationMs as its
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        made.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            made.add(player);
            players.add(shadow);
        });
        return players;
    }

    /**
     * This is static because the create listener is. It holds the real players, since release is
     * called on those and not on their shadows.
     */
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
        // Searching newest first means a source opened more than once matches its latest player.
        for (int i = players.size() - 1; i >= 0; i--) {
            // A DataSource never equals a plain String, so the url or path is converted before
            // comparing.
            if (DataSource.toDataSource(source).equals(players.get(i).getDataSource())) {
                return players.get(i);
            }
        }
        throw new AssertionError("nothing plays " + source);
    }
}
