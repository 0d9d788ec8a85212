/*
 * Drives the device-video screen (videoplayer) under Robolectric and checks what it lists, plays,
 * shows, counts and subscribes to. Every test starts from a fresh AppHost that already holds a
 * stored catalogue and a signed-in account, and stops it afterwards. Tests change that state only
 * through AppHost, the database references or the main looper's clock. They then start the
 * activity and read its views or the database. The order inside a test matters: the catalogue
 * values are stored before the activity is started, because the activity reads them as it starts.
 */
package com.zennevio.mobiletalkies;

import static com.zennevio.mobiletalkies.AppHost.click;
import static com.zennevio.mobiletalkies.AppHost.next;
import static com.zennevio.mobiletalkies.AppHost.read;
import static com.zennevio.mobiletalkies.AppHost.rows;
import static com.zennevio.mobiletalkies.AppHost.shown;
import static com.zennevio.mobiletalkies.AppHost.start;
import static com.zennevio.mobiletalkies.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {
    /**
     * A new host for each test: it is made in setUp and stopped in tearDown, so no web host or
     * data carries over between tests.
     */
    AppHost host;

    /** The device's media store, holding a few videos. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Ignores the selection and sort order and always answers the same three rows, in the same
         * order. The seven values of each row are positional, so the projection the app asks for
         * must have exactly seven columns; otherwise MatrixCursor.addRow throws. As the assertions
         * below read them, the third value is the shown name, the fourth the size in bytes and the
         * sixth the duration in milliseconds.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor videos = new MatrixCursor(projection);
            videos.addRow(new Object[]{1, "/sdcard/Movies/trip.mp4", "Trip", 1500000, 1700000000, 605000, "trip.mp4"});
            videos.addRow(new Object[]{2, "/sdcard/Movies/party.mp4", "Party", 734003200, 1700000001, 3725000, "party.mp4"});
            videos.addRow(new Object[]{3, "/sdcard/Movies/cat.mp4", "Cat", 400000, 1700000002, 65000, "cat.mp4"});
            return videos;
        }

        /**
         * Reports the provider as loaded; the write methods below change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Stores the catalogue and signs in before any activity starts, so each test begins signed in.
     * A test that needs other values overrides them later.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.storeCatalogue();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsTheDeviceVideosAndPlaysTheOneTapped() {
        // The provider must be registered under the "media" authority before the activity starts,
        // since the rows are expected on the first layout.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        videoplayer player = start(videoplayer.class, new Intent());
        assertEquals(Arrays.asList("Trip", "Party", "Cat"), rows(player.recyclerView, R.id.video_name));
        // 605000 ms gives "10:05" and 65000 ms gives "01:05". 3725000 ms is 1 h 2 min 5 s and is
        // expected unpadded as "1:2:5".
        assertEquals(Arrays.asList("10:05", "1:2:5", "01:05"), rows(player.recyclerView, R.id.duration));
        // The expected sizes are whole megabytes of 1,000,000 bytes: 1,500,000 shows as 2MB,
        // 734,003,200 as 734MB and 400,000 as 0MB.
        assertEquals(Arrays.asList("2MB", "734MB", "0MB"), rows(player.recyclerView, R.id.size_video));

        // Child 1 is the second row, Party, so the started movie must carry party.mp4's path.
        click(player.recyclerView.getChildAt(1).findViewById(R.id.video_player_btn));
        movieActivity movie = start(movieActivity.class, next(player, movieActivity.class));
        assertEquals("/sdcard/Movies/party.mp4", shadowOf(movie.videoView).getVideoPath());
    }

    @Test
    public void showsTheAccountAndTheNoticeUntilItIsClosed() throws Exception {
        videoplayer player = start(videoplayer.class, new Intent());
        assertEquals("Asha Rao", player.welcometext.getText().toString());
        assertEquals(AppHost.account.getPhotoUrl(), player.photourl);
        // The notice is made of three views, and all three must be visible until the cancel button
        // is pressed.
        assertTrue(shown(player.box_arrow) && shown(player.arrow_txt) && shown(player.cancelbtn));
        click(player.cancelbtn);
        assertFalse(shown(player.box_arrow) || shown(player.arrow_txt) || shown(player.cancelbtn));

        // With no account and Show_GIF set to 0, a new screen asks the user to log in and shows
        // neither the notice nor the profile picture.
        AppHost.signOut();
        host.storeCatalogue("Show_GIF", "0");
        videoplayer nobody = start(videoplayer.class, new Intent());
        assertEquals("Please Login and reopen App", nobody.welcometext.getText().toString());
        assertFalse(shown(nobody.box_arrow) || shown(nobody.profilepic));
    }

    @Test
    public void hiddenButtonOpensTheCatalogueAfterTheWaitOrAtOnce() throws Exception {
        // Status 1 with a 3000 ms timer makes the hidden button wait before opening the catalogue.
        host.storeCatalogue("status", "1", "timer", "3000");
        videoplayer waiting = start(videoplayer.class, new Intent());
        click(waiting.secret_btn);
        // 3000 ms appears in the message as 3 seconds.
        assertEquals("Please wait for 3 seconds while\nthe movie data is being loaded", waiting.secret_btn_text.getText().toString());
        assertFalse(shown(waiting.secret_btn));
        // After 2500 ms nothing has started; another 600 ms takes the clock to 3100 ms, past the
        // 3000 ms timer, so HomePage starts and the button shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        next(waiting, HomePage.class);
        assertTrue(shown(waiting.secret_btn));

        // Status 2 opens HomePage at once on the click.
        host.storeCatalogue("status", "2");
        videoplayer atOnce = start(videoplayer.class, new Intent());
        click(atOnce.secret_btn);
        next(atOnce, HomePage.class);

        host.storeCatalogue("status", "0");
        videoplayer closed = start(videoplayer.class, new Intent());
        click(closed.secret_btn);
        // With status 0, even 11 seconds after the click no activity has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void countsTheInstallAndDailyAndMonthlyUsersOnce() {
        // Parsing the two-digit day drops its leading zero, so the 5th is keyed "5", not "05".
        String day = "Analytics/DAUv16/" + Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        // Seeds the counters: 5 downloads, 9 users today and one user already in the month.
        FirebaseDatabase.getInstance().getReference("Analytics/DownloadsV16").setValue("5");
        FirebaseDatabase.getInstance().getReference(day).setValue("9");
        FirebaseDatabase.getInstance().getReference("Analytics/MAU/2026-12").push().setValue("2002");
        // Starts the screen twice to show that a second start does not count the same install or
        // user again.
        for (int start = 0; start < 2; start++) {
            start(videoplayer.class, new Intent());
            waitFor("the counts", () -> read("Analytics/MAU/mau_total").exists());
        }
        // Each count is a string and rises by one: "5" becomes "6" and "9" becomes "10". The
        // monthly total is 2: the seeded user plus the new one, which is stored after it.
        assertEquals("6", read("Analytics/DownloadsV16").getValue(String.class));
        assertEquals("10", read(day).getValue(String.class));
        assertEquals(Integer.valueOf(2), read("Analytics/MAU/mau_total").getValue(Integer.class));
        Map<?, ?> users = read("Analytics/MAU/2026-12").getValue(Map.class);
        assertEquals(Arrays.asList("2002", "1001"), Arrays.asList(users.values().toArray()));
    }

    @Test
    public void subscribesToThePushTopicAndAsksForAnAppOpenAdWithoutStopping() {
        // hidesplash is static, so a "gg" left by an earlier test would let the wait below pass at
        // once; it is cleared first.
        videoplayer.showAdsValue.hidesplash = null;
        videoplayer player = start(videoplayer.class, new Intent());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("users_total"));
        // The AppOpenAd stub fails every load on the main thread. The test therefore checks that
        // hidesplash still becomes "gg" and that the activity does not finish.
        waitFor("the ad", () -> "gg".equals(videoplayer.showAdsValue.hidesplash));
        assertFalse(player.isFinishing());

        // The manifest must declare FirebaseNotifications for the messaging event. If no service
        // matches, get(0) throws and the test fails.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(BuildConfig.APPLICATION_ID);
        assertEquals(FirebaseNotifications.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(push, 0).get(0).serviceInfo.name);
    }
}
