/*
 * Checks how Splash chooses between syncing the catalogue and reading SQLite, and how it hands off
 * to MainActivity. While MySQLiteHelper reports an update as required, Splash fetches the
 * catalogue and replaces the stored rows, clearing the flag only for a non-empty answer. After
 * changeLastUpdate, it reads the stored rows instead and starts MainActivity after 2000 ms. Back
 * offers to cancel loading, and the tests check that each path starts MainActivity once. Most
 * tests first store a type-5 category named Old, so a kept table can be told from a replaced one.
 */
package com.zenbeza.storyofend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import catalogue.CatalogueServer;

import com.zenbeza.storyofend.db.MySQLiteHelper;
import com.zenbeza.storyofend.db.SoundsDataSource;
import com.zenbeza.storyofend.db.TracksDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppHarness {

    /**
     * Reads the update flag from the same application database that Splash writes.
     */
    private final MySQLiteHelper helper = new MySQLiteHelper(RuntimeEnvironment.getApplication());

    /**
     * Stores the type-5 category Old and returns the closed data source, so a test can reopen it
     * later.
     */
    private SoundsDataSource oldCategory() {
        SoundsDataSource sounds = new SoundsDataSource(RuntimeEnvironment.getApplication());
        sounds.open();
        sounds.insertCategory("Old", 5);
        sounds.close();
        return sounds;
    }

    /**
     * getAllCategories(5) fills the static categories field, which is read after the call.
     */
    private String[] categoriesInTable(SoundsDataSource sounds) {
        sounds.open();
        sounds.getAllCategories(5);
        sounds.close();
        return SoundsDataSource.categories;
    }

    @Test
    public void firstStartSyncsCatalogueThenOpensMain() throws Exception {
        oldCategory();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("جاري تحميل الصوتيات", ((TextView) splash.findViewById(R.id.load_status)).getText().toString());
        // The sync replaced Old with the sample's four categories, in catalogue order.
        assertArrayEquals(new String[] {"Tarek", "Nabel", "Hassan", "Coming soon"}, SoundsDataSource.categories);
        assertFalse(helper.isUpdateRequiredforEStory());
        TracksDataSource tracks = new TracksDataSource(splash);
        tracks.open();
        assertEquals(5, tracks.getAllTracks().length);
        // getAllTracks() also fills the static parentCategoryID array, which is read here after
        // the call.
        assertEquals("5", TracksDataSource.parentCategoryID[0]);
        // "Coming soon" came with "files": null
        assertEquals(0, tracks.getAllTracks(SoundsDataSource.ids[3]).length);
        tracks.close();
    }

    @Test
    public void emptyAnswerKeepsOldRowsAndLeavesSyncDue() throws Exception {
        SoundsDataSource sounds = oldCategory();
        server.stop();
        Path empty = Files.createTempDirectory("catalogue");
        // An empty catalogue file makes the server answer with an empty JSON array.
        Files.write(empty.resolve("catalogue.txt"), new byte[0]);
        server = new CatalogueServer(empty);
        // Points the proxy at the new server, as startServer did for the first one.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        // For an empty answer, Splash still moves on but keeps Old and leaves the update flag set,
        // so the next start syncs again.
        assertArrayEquals(new String[] {"Old"}, categoriesInTable(sounds));
        assertTrue(helper.isUpdateRequiredforEStory());
    }

    @Test
    public void malformedAnswerShowsErrorAndKeepsOldRows() throws Exception {
        oldCategory();
        answerWith(exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        // The body is not JSON, so the parse throws JSONException; Splash shows the error dialog,
        // still opens the main screen and keeps Old.
        assertEquals("خطأ أثناء تحميل المعلومات", dialogTitle());
        assertArrayEquals(new String[] {"Old"}, SoundsDataSource.categories);
    }

    @Test
    public void unreachableServerStillOpensMainWithEmptyText() throws Exception {
        // With the server stopped, the connection fails and the client returns an empty array, so
        // MainActivity shows its empty view and the flag stays set.
        server.stop();
        MainActivity main = openMain();
        assertEquals(0, SoundsDataSource.categories.length);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertTrue(helper.isUpdateRequiredforEStory());
    }

    @Test
    public void laterStartReadsSqliteAndOpensMainAfterTwoSeconds() {
        oldCategory();
        helper.changeLastUpdate();
        long created = SystemClock.uptimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Subtracting the time setup already used makes exactly 1999 ms since creation, one short
        // of the 2000 ms delay, so only the next 1 ms starts MainActivity.
        idleFor(created + 1999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[] {"Old"}, SoundsDataSource.categories);
    }

    @Test
    public void backAsksToCancelLoading() {
        oldCategory();
        helper.changeLastUpdate();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        pressBack(splash);
        assertEquals("إلغاء التحميل", dialogTitle());
        // No keeps Splash loading, and Yes finishes it and opens MainActivity at once.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        pressBack(splash);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[] {"Old"}, SoundsDataSource.categories);
        // the main screen opens once, not again when the 2 s delay runs out
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cancelDuringFirstStartOpensMainOnce() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        answerWith(exchange -> {
            try {
                // Holding the answer until the latch is released keeps the download task running
                // while the test cancels.
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        pressBack(splash);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // nor when the download task, answered only now, ends
        cancelled.countDown();
        // The sleep lets the server answer and the background task end before the looper runs its
        // completion.
        Thread.sleep(200);
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // nor by the answer, when the task's end is handled before it
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Here the answer arrives during the sleep, so the task's end is already queued when Back
        // is answered.
        Thread.sleep(300);
        pressBack(splash);
        answer(DialogInterface.BUTTON_POSITIVE);
        idleFor(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second empty check proves MainActivity was started only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
