/*
 * Walks through the app's start as a user would and prints each screen and what it shows: splash
 * with its downloads, the storage permission, Google sign-in, the device-video screen and the
 * catalogue home. Each step waits for or follows the previous screen's result, so the order of
 * calls must be kept. The test asserts nothing; it fails only if a wait times out or an expected
 * screen is not started.
 */
package com.zennevio.mobiletalkies;

import static com.zennevio.mobiletalkies.AppHost.click;
import static com.zennevio.mobiletalkies.AppHost.follow;
import static com.zennevio.mobiletalkies.AppHost.rows;
import static com.zennevio.mobiletalkies.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher as Android would, on the sample data of stubs/: the web host
 * stand-in serves stubs/data/web and the database stand-in holds stubs/data/database.json. Prints
 * each screen it reaches and what that screen shows, until the catalogue home shows its rows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // Prints the host's address, which the stored links are expected to point at.
        System.out.println("web host: " + host.server.url());

        // setup() runs create, start and resume, so the splash begins its downloads here.
        splash_activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        screen(splash, "loading " + splash.loading_percent.getText());
        waitFor("the downloads", () -> "100%".equals(splash.loading_percent.getText().toString()));
        screen(splash, "loaded " + splash.loading_percent.getText() + ", stored links: "
                + AppHost.prefs("json_links").getAll().keySet());
        System.out.println("  (the user allows access to the device's videos)");
        // The grant is recorded first and the result callback is then called directly; Robolectric
        // shows no permission dialog to answer. Grant code 0 equals
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});

        RegisterAct register = follow(splash, RegisterAct.class);
        screen(register, "login button shown: " + AppHost.shown(register.loginBtn));
        click(register.loginBtn);
        // The login click is expected to start the sign-in screen for a result; its intent is
        // taken from the shadow.
        Intent signIn = shadowOf(register).getNextStartedActivityForResult().intent;
        System.out.println("  (Google's sign-in screen answers " + signIn.getAction() + " with "
                + AppHost.account.getEmail() + ")");
        // The answer carries the account under GoogleSignInAccount.EXTRA, which the GoogleSignIn
        // stub reads and remembers as the signed-in account.
        shadowOf(register).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA, AppHost.account));

        videoplayer player = follow(register, videoplayer.class);
        screen(player, "welcome \"" + player.welcometext.getText() + "\", notice shown: "
                + AppHost.shown(player.box_arrow) + ", device videos: " + videoplayer.videoFiles.size());
        // Prints what the app wrote for this account under Users/ after sign-in.
        System.out.println("  stored user: " + AppHost.read("Users/" + AppHost.account.getId()).getValue(Object.class));
        // Closes the notice and then presses the hidden button, which is expected to lead to
        // HomePage.
        click(player.cancelbtn);
        click(player.secret_btn);

        HomePage home = follow(player, HomePage.class);
        fragment_home catalogue = (fragment_home) home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // The fragment's adapter stays null until its rows are built, so the wait must come before
        // any row is read.
        waitFor("the home rows", () -> catalogue.adapter != null);
        screen(home, "featured \"" + catalogue.mainImage_title2.getText() + "\" (" + catalogue.mainImgCode + ")");
        RecyclerView rowsList = catalogue.verticleRecyclerView;
        for (String row : rows(rowsList, R.id.title_verticle)) {
            System.out.println("  row \"" + row + "\"");
        }
        // Prints each row's poster count from the fragment's list, not from the views, so rows not
        // yet laid out are counted too.
        for (int i = 0; i < catalogue.arrayListVerticle.size(); i++) {
            System.out.println("  row " + (i + 1) + " posters: " + catalogue.arrayListVerticle.get(i).getArrayList().size());
        }
        host.stop();
    }

    /**
     * Prints one screen line: the activity's class name in brackets, then what it shows.
     */
    private static void screen(Activity activity, String shows) {
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + shows);
    }
}
