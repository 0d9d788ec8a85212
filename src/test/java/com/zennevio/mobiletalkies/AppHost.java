package com.zennevio.mobiletalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.webhost.StaticServer;

/**
 * Plays the parts of Android and of the outside services around the app: starts screens the way
 * the system does, serves the sample web files from stubs/ and fills the database stand-in.
 */
class AppHost {
    static final Path SAMPLES = Paths.get("stubs", "data");
    /** The Google account that signs in; its photo is served by the web host. */
    static GoogleSignInAccount account;

    final Path webRoot;
    final StaticServer server;

    /** A fresh app: nobody signed in, the sample database, the sample web files served from a copy. */
    AppHost() throws IOException, JSONException {
        FirebaseDatabase.reset();
        signOut();
        Robolectric.setupContentProvider(PicassoProvider.class);
        webRoot = Files.createTempDirectory("webhost");
        try (Stream<Path> files = Files.walk(SAMPLES.resolve("web"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = webRoot.resolve(SAMPLES.resolve("web").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        server = new StaticServer(webRoot, System.getProperty("webhost.host", "localhost"),
                Integer.getInteger("webhost.port", 0));
        account = new GoogleSignInAccount("1001", "asha@example.com", "Asha Rao", server.url() + "/img/photo.png");
        String database = new String(Files.readAllBytes(SAMPLES.resolve("database.json")), "UTF-8");
        FirebaseDatabase.getInstance().getReference().setValue(toMap(new JSONObject(server.fill(database))));
    }

    void stop() {
        server.stop();
    }

    /** Replaces named fields of a served JSON file, e.g. edit("appstatus.json", "bypass", "1"). */
    void edit(String file, String... fieldsAndValues) throws IOException, JSONException {
        Path path = webRoot.resolve(file);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(path), "UTF-8"));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            json.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        Files.write(path, json.toString().getBytes("UTF-8"));
    }

    /** Stores the served files in json_links as the start-up does, for screens started on their own. */
    void storeCatalogue(String... appStatusFieldsAndValues) throws Exception {
        edit("appstatus.json", appStatusFieldsAndValues);
        SharedPreferences.Editor links = prefs("json_links").edit();
        String[][] files = {{"AppStatusData", "appstatus"}, {"MovieNamesData", "movienames"},
                {"PostersData", "posters"}, {"MovieLangData", "movielang"}, {"WebSeriesData", "webseries"},
                {"Link480Data", "link480"}, {"Link720Data", "link720"}, {"Link1080Data", "link1080"},
                {"HomePage", "homepage"}, {"Titles", "titles"}, {"HollyTab", "hollytab"}, {"BollyTab", "bollytab"}};
        for (String[] file : files) {
            String text = server.fill(new String(Files.readAllBytes(webRoot.resolve(file[1] + ".json")), "UTF-8"));
            links.putString(file[0], file[0].endsWith("Data") ? text : server.url() + "/" + file[1] + ".json");
        }
        links.commit();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Signs in as Google's sign-in screen would, by answering a sign-in intent with the account. */
    static void signIn() {
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignInAccount.EXTRA, account));
    }

    static void signOut() {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity.class).get(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /** Runs the main thread, its clock going on, until the condition holds while the app's own threads work. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start the given screen and returns the intent it started it with. */
    static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the activity to start the given screen, then starts it as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return start(screen, next(from, screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The database content at the path, as the app would read it. */
    static DataSnapshot read(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor("a read of " + path, () -> result[0] != null);
        return result[0];
    }

    /** The texts of a list's rows, laid out as the screen shows them. */
    static List<String> rows(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Lays the list out whole, as tall as its rows need. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /** Taps an item of the home screen's bottom navigation and returns the tab it shows. */
    static Fragment tab(HomePage home, int menuItem) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(menuItem);
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : (Iterable<String>) json::keys) {
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).get(i));
                }
                value = list;
            }
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
