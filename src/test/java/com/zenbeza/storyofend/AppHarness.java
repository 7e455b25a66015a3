package com.zenbeza.storyofend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

import catalogue.CatalogueServer;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.zenbeza.storyofend.db.SoundsDataSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as a user does: the catalogue server stand-in on the sample behind the JVM's http
 * proxy, Splash launched first, and every track known to Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final int DURATION = 3725000;
    CatalogueServer server;
    HttpServer other;
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new CatalogueServer(Paths.get("stubs/catalogue/sample"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // as in a new process, no categories are loaded yet
        SoundsDataSource.categories = new String[0];
    }

    @After
    public void stopServer() {
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    /** Points the app's http proxy at a server that answers every request with the handler. */
    void answerWith(HttpHandler handler) throws IOException {
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", handler);
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
    }

    /** Idles the main looper, letting background work finish, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean() && i < 400; i++) {
            Thread.sleep(25);
            idleFor(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the activity starts another, and returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Taps the latest dialog's button. */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    MainActivity openMain() throws InterruptedException {
        Intent main = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the category, then the track (1-based, after the back cell), and opens the player. */
    MediaPlayerActivity openPlayer(int category, int track) throws InterruptedException {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.sounds_gridview);
        grid.performItemClick(null, category, 0);
        grid.performItemClick(null, track, 0);
        return Robolectric.buildActivity(MediaPlayerActivity.class, nextStarted(main)).setup().get();
    }

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }
}
