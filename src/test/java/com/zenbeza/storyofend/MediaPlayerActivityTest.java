/*
 * Opens the player through AppHarness by tapping a category and then a track, and checks what
 * MediaPlayerActivity does with the MediaPlayer it creates. Robolectric's MediaPlayer reports
 * every track as DURATION ms long, and the harness records each player created, so player() is
 * always the newest one. The tests cover streaming versus playing a stored file, the transport
 * buttons and time labels, wrap-around, picking tracks from dialogs, downloads, repeat and shuffle
 * at the end of a track, phone calls, resuming after Back, and sharing.
 */
package com.zenbeza.storyofend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MediaPlayerActivityTest extends AppHarness {
    private static final String FOLDER = "Zenbeza/StoryOfEnd/";
    private static final String FROM_STORAGE = "يتم قراءة الملف من الذاكرة الداخلية";

    /**
     * Returns the resource id the ImageView's drawable was made from, so icon states such as play
     * versus pause can be compared with R.drawable ids.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Calls the seek bar's listener directly with fromUser true, as a finger drag would, then
     * idles so any posted work runs.
     */
    private static void drag(Activity activity, int to) {
        SeekBar bar = activity.findViewById(R.id.songProgressBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, to, true);
        idle();
    }

    /**
     * The place under external storage where the tests create or look for downloaded tracks.
     */
    private static File stored(String name) {
        return new File(Environment.getExternalStorageDirectory(), FOLDER + name);
    }

    /**
     * With no active network info, the connectivity manager reports the device as offline.
     */
    private static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Answers the download dialog and waits until the download task has dismissed its progress. */
    private static void download(Activity activity) throws InterruptedException {
        click(activity, R.id.btndownload);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waiting until the latest dialog stops showing lets the background download end before
        // the caller asserts.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trackTapStreamsThatTrackWithItsSingerImage() throws Exception {
        // Track 2 sits at grid position 2 because position 0 is the back cell.
        MediaPlayerActivity player = openPlayer(0, 2);
        assertEquals("Tarek, part two", text(player, R.id.songTitle));
        // With no stored file, the data source is the track's URL on the catalogue host.
        assertEquals(toDataSource("http://apps.app-maker.example/files/5/002.mp3"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.btn_pause, image(player, R.id.btnPlay));
        assertEquals(R.drawable.tarek, image(player, R.id.singerMediaPlayerImage));
    }

    @Test
    public void downloadedFilePlaysFirstAndOfflineCannotListen() throws Exception {
        // An empty file is enough: its presence makes the activity play the local path, not the
        // URL, and show the storage toast.
        stored("001.mp3").getParentFile().mkdirs();
        stored("001.mp3").createNewFile();
        MediaPlayerActivity player = openPlayer(0, 1);
        assertEquals(FROM_STORAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(toDataSource("/sdcard/" + FOLDER + "001.mp3"), shadowOf(player()).getDataSource());
        offline();
        int made = players.size();
        // Offline, moving to a track that is not stored shows an error dialog, creates no
        // MediaPlayer and leaves the play icon showing.
        click(player, R.id.btnNext);
        assertEquals("خطأ أثناء تشغيل الصوت", dialogTitle());
        assertEquals(made, players.size());
        assertEquals(R.drawable.btn_play, image(player, R.id.btnPlay));
    }

    @Test
    public void controlsPlayPauseSeekAndShowTimes() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 1);
        // DURATION is 3725000 ms, which is 3725 s or 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("01:02:05", text(player, R.id.songTotalDurationLabel));
        click(player, R.id.btnPlay);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.btn_play, image(player, R.id.btnPlay));
        int at = player().getCurrentPosition();
        click(player, R.id.btnForward);
        idle();
        // Forward moves 5000 ms past the paused position.
        assertEquals(at + 5000, player().getCurrentPosition());
        drag(player, 3000);
        click(player, R.id.btnBackward);
        idle();
        // Backward from 3000 ms lands at 0, never at a negative position.
        assertEquals(0, player().getCurrentPosition());
        drag(player, DURATION - 2000);
        click(player, R.id.btnForward);
        idle();
        // Forward from 2000 ms before the end stops at DURATION rather than going past it.
        assertEquals(DURATION, player().getCurrentPosition());
        drag(player, DURATION - 2000);
        click(player, R.id.btnPlay);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.btn_pause, image(player, R.id.btnPlay));
        // After the drag to 3723000 ms, which is 1 h 2 min 3 s, the current label reads 01:02:03.
        assertEquals("01:02:03", text(player, R.id.songCurrentDurationLabel));
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 3);
        click(player, R.id.btnNext);
        // Next from the last of three tracks wraps to the first, and Previous from the first wraps
        // back to the last.
        assertEquals("Tarek, part one", text(player, R.id.songTitle));
        click(player, R.id.btnPrevious);
        assertEquals("Tarek, part three", text(player, R.id.songTitle));
        assertEquals(toDataSource("http://apps.app-maker.example/files/5/003.mp3"), shadowOf(player()).getDataSource());
    }

    @Test
    public void titleAndPlaylistPickTheTrackToPlay() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 1);
        click(player, R.id.songTitle);
        // The title dialog lists the category's track names in order, and item 2 selects the third
        // track.
        assertArrayEquals(new String[] {"Tarek, part one", "Tarek, part two", "Tarek, part three"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Tarek, part three", text(player, R.id.songTitle));
        click(player, R.id.btnPlaylist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Playlist item 1 starts the second track from its URL.
        assertEquals(toDataSource("http://apps.app-maker.example/files/5/002.mp3"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    @Test
    public void downloadSavesTrackThatPlaysFromStorageAndOfflineWritesNothing() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 2);
        download(player);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalogue/sample/5/002.mp3")),
                Files.readAllBytes(stored("002.mp3").toPath()));
        assertTrue(player.getSharedPreferences("DownloadedSuras", 0).getBoolean("sura_1", false));
        // Previous then Next reopens track 2, which now plays from storage, as the toast shows.
        click(player, R.id.btnPrevious);
        click(player, R.id.btnNext);
        assertEquals(FROM_STORAGE, ShadowToast.getTextOfLatestToast());
        // Track 3 has no stored file, so the download failure cases below start from nothing.
        click(player, R.id.btnNext);
        // a transfer cut off part way leaves no partial file to play
        answerWith(exchange -> {
            // The handler writes 100 bytes and then throws, so the client sees the transfer end
            // early.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            throw new IOException("connection dropped");
        });
        download(player);
        assertFalse(stored("003.mp3").exists());
        offline();
        download(player);
        assertFalse(stored("003.mp3").exists());
    }

    @Test
    public void repeatAndShuffleToggleAndRuleTheEndOfTrack() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 3);
        click(player, R.id.btnRepeat);
        assertEquals("تفعيل تكرار الملف", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_repeat_focused, image(player, R.id.btnRepeat));
        int made = players.size();
        // Idling for DURATION ends the track; with repeat on, the same track restarts on one new
        // MediaPlayer instead of advancing.
        idleFor(DURATION);
        assertEquals("Tarek, part three", text(player, R.id.songTitle));
        assertEquals(made + 1, players.size());
        assertTrue(player().isPlaying());

        click(player, R.id.btnShuffle);
        assertEquals("تفعيل الاختيار العشوائي", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_shuffle_focused, image(player, R.id.btnShuffle));
        // Turning shuffle on turns repeat off, as the plain repeat icon shows.
        assertEquals(R.drawable.btn_repeat, image(player, R.id.btnRepeat));
        made = players.size();
        idleFor(DURATION);
        // At the end of the track, shuffle starts a track on one new player; which track is not
        // asserted.
        assertEquals(made + 1, players.size());
        assertTrue(player().isPlaying());

        click(player, R.id.btnShuffle);
        assertEquals("ايقاف الاختيار العشوائي", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_shuffle, image(player, R.id.btnShuffle));
        click(player, R.id.songTitle);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idleFor(DURATION);
        // With both off, the end of the third track advances to the first, wrapping as Next does.
        assertEquals("Tarek, part one", text(player, R.id.songTitle));
    }

    @Test
    public void ringingPausesAndIdleResumes() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 1);
        TelephonyManager telephony = (TelephonyManager) player.getSystemService(TelephonyManager.class);
        // The activity follows the call state that TelephonyManager reports: ringing pauses
        // playback and idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isPlaying());
    }

    @Test
    public void backSavesPositionAndReopeningOffersResumeOnce() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 2);
        // The first round answers yes and the second answers no; both check that a saved position
        // is offered only once.
        for (int turn = 0; turn < 2; turn++) {
            drag(player, 60000);
            pressBack(player);
            assertTrue(player.isFinishing());
            // A new activity built without an intent finds the position Back saved and asks
            // whether to continue.
            Robolectric.buildActivity(MediaPlayerActivity.class).setup();
            assertEquals("متابعة قراءة الملف", dialogTitle());
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            // yes resumes where Back left the track, no starts it over
            answer(turn == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            // The 100 ms tolerance allows for playback moving on between the seek and the check.
            assertEquals(turn == 0 ? 60000 : 0, player().getCurrentPosition(), 100);
            // asked once: the next opening plays from the start without asking
            player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
            // The same dialog object shows that no new dialog was created.
            assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(0, player().getCurrentPosition(), 100);
            assertTrue(player().isPlaying());
        }
    }

    @Test
    public void shareSendsTheDownloadedFileThroughChooser() throws Exception {
        MediaPlayerActivity player = openPlayer(0, 2);
        click(player, R.id.btnShare);
        // Share starts a chooser that wraps an ACTION_SEND intent, with the stored file's Uri for
        // track 2 in EXTRA_STREAM.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(stored("002.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
