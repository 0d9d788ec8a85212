/*
 * Checks the splash screen's start-up: what it downloads and stores in the json_links preferences,
 * when it downloads again, and which screen it goes on to. Each test builds a splash through
 * startSplash, which waits until the splash shows 100%. Next, a test answers the permission
 * request or changes the hosted files or database values, then follows the splash to the screen it
 * starts. The order matters: edits must be made before the next startSplash, because each new
 * splash reads them when it starts.
 */
package com.zennevio.mobiletalkies;

import static com.zennevio.mobiletalkies.AppHost.follow;
import static com.zennevio.mobiletalkies.AppHost.prefs;
import static com.zennevio.mobiletalkies.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * A fresh host per test, so hosted files and edited values do not leak into other tests.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds and resumes a splash and returns only once it shows 100%. The tests below therefore
     * rely on 100% being reached even when a download fails.
     */
    private splash_activity startSplash() {
        splash_activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        waitFor("the downloads", () -> "100%".equals(splash.loading_percent.getText().toString()));
        return splash;
    }

    @Test
    public void downloadsTheCatalogueAndGoesOnToSignInOnceStorageIsAllowed() throws Exception {
        splash_activity splash = startSplash();

        SharedPreferences links = prefs("json_links");
        // Each link is stored with its address under one key and the downloaded contents under a
        // matching "...Data" key.
        assertEquals(host.server.url() + "/movienames.json", links.getString("MovieNames", null));
        assertTrue(links.getString("MovieNamesData", "").contains("\"w2\": \"Dark Waters\""));
        assertTrue(links.getString("Link720Data", "").contains(host.server.url() + "/video/sample.mp4"));
        assertTrue(links.getString("AppStatusData", "").contains("\"latestAppVersion\": \"17\""));
        assertEquals("yes", links.getString("DataLoaded", null));
        // DataLoaded and lastupdate record a finished download and the update value it was made
        // for.
        assertEquals("1", links.getString("lastupdate", null));

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Only the first permission that was asked is checked; the grant is then answered for all
        // of them.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        follow(splash, RegisterAct.class);
    }

    @Test
    public void goesOnToSignInWhenStorageIsRefused() {
        splash_activity refused = startSplash();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        refused.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        follow(refused, RegisterAct.class);

        // With the rationale flag set, the next splash shows a dialog instead. Pressing its
        // negative button must still lead on to sign-in.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        splash_activity cancelled = startSplash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(cancelled, RegisterAct.class);
    }

    @Test
    public void routesByTheLatestVersionAndItsFlags() throws Exception {
        // The permission is granted up front, so only the version and flags decide the route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.edit("appstatus.json", "bypass", "1");
        follow(startSplash(), HomePage.class);

        // A latest version of 18 with the notification flag on leads to the update screen. With
        // the flag off, the same version leads to sign-in.
        host.edit("appstatus.json", "bypass", "0", "latestAppVersion", "18", "updateNotifi", "1");
        follow(startSplash(), update_activity.class);

        host.edit("appstatus.json", "updateNotifi", "0");
        follow(startSplash(), RegisterAct.class);

        // Pointing the app-status link at a file the host lacks also leads to the update screen.
        FirebaseDatabase.getInstance().getReference("AppLinks/AppStatus").setValue(host.server.url() + "/missing.json");
        follow(startSplash(), update_activity.class);
    }

    @Test
    public void downloadsAgainOnlyWhenTheUpdateValueChangesOrADownloadFailed() throws Exception {
        // Removing link480.json makes one download fail. The restored file must be fetched on the
        // next start even though the update value is unchanged.
        Path link480 = host.webRoot.resolve("link480.json");
        byte[] links = Files.readAllBytes(link480);
        Files.delete(link480);
        startSplash();
        Files.write(link480, links);
        startSplash();
        assertTrue(prefs("json_links").getString("Link480Data", "").contains("/video/sample.mp4"));

        // One more start with nothing changed, then a hosted edit: without a new update value the
        // stored copy is kept, so "Late Show" must not appear.
        startSplash();
        host.edit("movienames.json", "m9", "Late Show");
        startSplash();
        assertFalse(prefs("json_links").getString("MovieNamesData", "").contains("Late Show"));

        // Raising the update value to 2 forces a fresh download, and lastupdate follows it to "2".
        FirebaseDatabase.getInstance().getReference("AppLinks/updatevalue").setValue("2");
        startSplash();
        assertTrue(prefs("json_links").getString("MovieNamesData", "").contains("Late Show"));
        assertEquals("2", prefs("json_links").getString("lastupdate", null));
    }
}
