/*
 * Shows a loading screen that gathers a set of data links, downloads the app-status JSON and, when
 * the cache is out of date, several catalogue JSON files into shared preferences, then decides
 * which screen comes next. onCreate reads the links once from the Firebase "AppLinks" node, or
 * from a JSON copy over HTTP if that read is cancelled, saves them, and then calls DownloadData on
 * the main thread. DownloadData does all network reads on one background thread and posts progress
 * text and the final routing step back to the main looper through a Handler. The routing step
 * compares the server's latest version and flags against this build, then opens the home page, the
 * update screen, or the storage permission check that leads to registration.
 */
package com.zennevio.mobiletalkies;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class splash_activity extends AppCompatActivity {
    /**
     * Firebase handles used only for the one-time read of the "AppLinks" node in onCreate.
     */
    DatabaseReference databaseReference;
    FirebaseDatabase firebaseDatabase;
    /**
     * Preferences named "json_links": each link is kept under its own key, each downloaded body
     * under that key plus "Data", and "DataLoaded" and "lastupdate" decide whether the next start
     * can skip the downloads.
     */
    SharedPreferences jsonDataBase;
    /**
     * The link fields are filled by onCreate; bypass, UpdateNotify and version stay null until the
     * status JSON is parsed on the background thread, and the final routing step reads them.
     */
    String homepageLink, posterLink, AppstatusLink, bypass, UpdateNotify,version;
    String titlesLink, LangLink, bollyLink, hollyLink, webseriesLink, movienamesLink;
    String link480,link720,link1080;
    /**
     * Server-side update marker, compared with the stored copy to decide whether the cached
     * catalogue can be reused.
     */
    String lastupdate;
    /**
     * Set again at the start of every DownloadData run, so a stale value never carries over.
     */
    boolean skipdownload = false;
    /** Set when a catalogue download fails, so that the next start downloads it again. */
    boolean downloadfailed = false;
    /**
     * Progress label; it is only changed on the main thread, either directly or through posted
     * runnables.
     */
    TextView loading_percent;
    static ArrayList<VideoFiles> videoFiles = new ArrayList<>();

    /**
     * Response body for the fallback read, built up line by line in onCancelled.
     */
    String RawJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_splash);

        loading_percent = findViewById(R.id.load_percentage);
        // The same preferences name is read by update_activity, which relies on the
        // "AppStatusData" entry written here.
        jsonDataBase = getSharedPreferences("json_links",MODE_PRIVATE);
        
        // Enable TLS 1.2 on old devices
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                    | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }


        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("AppLinks");
        // A single-value listener delivers one snapshot (or one cancellation) and then detaches;
        // Firebase calls both callbacks on the main thread.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                AppstatusLink = snapshot.child("AppStatus").getValue(String.class);
                movienamesLink = snapshot.child("MovieNames").getValue(String.class);
                posterLink = snapshot.child("Posters").getValue(String.class);
                LangLink = snapshot.child("MovieLang").getValue(String.class);
                homepageLink = snapshot.child("HomePage").getValue(String.class);
                titlesLink = snapshot.child("Titles").getValue(String.class);
                webseriesLink = snapshot.child("WebSeries").getValue(String.class);
                bollyLink = snapshot.child("BollyTab").getValue(String.class);
                hollyLink = snapshot.child("HollyTab").getValue(String.class);
                link480 = snapshot.child("Link480").getValue(String.class);
                link720 = snapshot.child("Link720").getValue(String.class);
                link1080 = snapshot.child("Link1080").getValue(String.class);
                lastupdate = snapshot.child("updatevalue").getValue(String.class);

                // Each apply updates the in-memory preferences at once and writes to disk in the
                // background, so DownloadData and later screens see the values right away.
                jsonDataBase.edit().putString("AppStatus",AppstatusLink).apply();
                jsonDataBase.edit().putString("MovieNames",movienamesLink).apply();
                jsonDataBase.edit().putString("Posters",posterLink).apply();
                jsonDataBase.edit().putString("MovieLang",LangLink).apply();
                jsonDataBase.edit().putString("HomePage",homepageLink).apply();
                jsonDataBase.edit().putString("Titles",titlesLink).apply();
                jsonDataBase.edit().putString("WebSeries",webseriesLink).apply();
                jsonDataBase.edit().putString("BollyTab",bollyLink).apply();
                jsonDataBase.edit().putString("HollyTab",hollyLink).apply();
                jsonDataBase.edit().putString("Link1080",link1080).apply();
                jsonDataBase.edit().putString("Link720",link720).apply();
                jsonDataBase.edit().putString("Link480",link480).apply();

                
                // 10% marks that the links are known; the remaining steps are fixed milestones
                // posted by DownloadData, not measured bytes.
                loading_percent.setText("10%");

                // Called directly because this callback already runs on the main thread, which
                // DownloadData needs for its Handler.
                DownloadData();
            }

            // Falls back to a JSON copy of the links when Firebase is unavailable. The copy is
            // fetched off the main thread, where Android allows no network access.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                new Thread(() -> {
                    try {
                        URL url = new URL("https://api.jsonbin.io/b/YOUR_BIN_ID");
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        InputStream stream = httpURLConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                        // readLine strips line breaks, so the lines are joined directly; JSON
                        // allows this because breaks only appear between tokens.
                        String line = "";

                        while((line = reader.readLine())!=null){
                            RawJson +=line;
                        }
                        reader.close();

                        if(RawJson!=null) {
                            JSONObject jsonObject = new JSONObject(RawJson);

                            // getString throws when a key is missing, so one absent key sends
                            // control to the JSON catch below and DownloadData is never reached.
                            AppstatusLink = jsonObject.getString("AppStatus");
                            movienamesLink = jsonObject.getString("MovieNames");
                            posterLink = jsonObject.getString("Posters");
                            LangLink = jsonObject.getString("MovieLang");
                            homepageLink = jsonObject.getString("HomePage");
                            titlesLink = jsonObject.getString("Titles");
                            webseriesLink = jsonObject.getString("WebSeries");
                            bollyLink = jsonObject.getString("BollyTab");
                            hollyLink = jsonObject.getString("HollyTab");
                            link480 = jsonObject.getString("Link480");
                            link720 = jsonObject.getString("Link720");
                            link1080 = jsonObject.getString("Link1080");
                            // lastupdate is not saved here; the final step of DownloadData stores
                            // it.
                            lastupdate = jsonObject.getString("updatevalue");

                            jsonDataBase.edit().putString("AppStatus", AppstatusLink).apply();
                            jsonDataBase.edit().putString("MovieNames", movienamesLink).apply();
                            jsonDataBase.edit().putString("Posters", posterLink).apply();
                            jsonDataBase.edit().putString("MovieLang", LangLink).apply();
                            jsonDataBase.edit().putString("HomePage", homepageLink).apply();
                            jsonDataBase.edit().putString("Titles", titlesLink).apply();
                            jsonDataBase.edit().putString("WebSeries", webseriesLink).apply();
                            jsonDataBase.edit().putString("BollyTab",bollyLink).apply();
                            jsonDataBase.edit().putString("HollyTab",hollyLink).apply();
                            jsonDataBase.edit().putString("Link1080", link1080).apply();
                            jsonDataBase.edit().putString("Link720", link720).apply();
                            jsonDataBase.edit().putString("Link480", link480).apply();

                            // Switched to the main thread because DownloadData binds its Handler
                            // to the calling thread's looper and the label may only be changed on
                            // the main thread.
                            runOnUiThread(() -> {
                                loading_percent.setText("10%");
                                DownloadData();
                            });
                        }
                    } catch (MalformedURLException e) {
                        Log.d("fetcch","inside error"+e);
                    } catch (IOException e) {
                        Log.d("fetcch","inside error"+e);
                    } catch (JSONException e) {
                        Log.d("fetcch","inside error"+e);
                    }
                }).start();
            }
        });


    }

    private void openRegisterAct(){
        Intent intent = new Intent(this,RegisterAct.class);
        startActivity(intent);
    }

    /**
     * Runs the status fetch and, when needed, seven catalogue downloads in a fixed order on one
     * worker thread, posting progress after each step. It must be called on the main thread,
     * because the Handler takes the caller's looper and every posted runnable touches views or
     * starts activities.
     */
    private void DownloadData() {


        // A single-thread executor keeps the steps in order; the whole sequence is one task, so
        // nothing else is ever queued on it.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Both callers are on the main thread, so this Handler posts back to the UI thread; a call
        // from a thread without a looper would fail here.
        Handler handler = new Handler(Looper.myLooper());

        executorService.execute(() -> {

            // Skip the data downloads when the cached data matches the current update value
            if(jsonDataBase.getString("DataLoaded","no").equals("yes") && (lastupdate.equals(jsonDataBase.getString("lastupdate","0")))){
                skipdownload = true;
            }else {
                skipdownload = false;
            }

            // The status file is fetched on every start, even when the downloads are skipped, so
            // the version and flags are always current.
            try {
                StringBuilder sb = new StringBuilder();
                URL url = new URL(AppstatusLink);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream stream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                if(sb.length()>0){
                    // The raw body is cached so the update screen can read its own fields from it
                    // later.
                    jsonDataBase.edit().putString("AppStatusData",sb.toString()).apply();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // Missing flags stay null, and the latest version is still read.
                    bypass = jsonObject.optString("bypass", null);
                    UpdateNotify = jsonObject.optString("updateNotifi", null);
                    version = jsonObject.getString("latestAppVersion");
                }

            } catch (MalformedURLException e) {
                Log.e("fetcch","inside error"+e);
            } catch (IOException e) {
                Log.e("fetcch","inside error"+e);
            } catch (JSONException e) {
                Log.e("fetcch","inside error"+e);
            }


            // Every download below follows one pattern: read the whole body, store it under the
            // key plus "Data" only if it is non-empty, and on failure log it, set downloadfailed
            // and go on, so one bad file does not stop the rest.
            if (!skipdownload) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("19%");
                    }
                });

                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(movienamesLink);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";


                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    // An empty body leaves the earlier cached copy in place instead of overwriting
                    // it.
                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("MovieNamesData", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("34%");
                    }
                });

                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(posterLink);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("PostersData", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("52%");
                    }
                });

                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(LangLink);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("MovieLangData", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("64%");
                    }
                });


                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(webseriesLink);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    // This step posts twice, at 65% once the stream is open and at 69% after the
                    // body is read, so a long read shows movement.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading_percent.setText("65%");
                        }
                    });

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading_percent.setText("69%");
                        }
                    });

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("WebSeriesData", sb.toString()).apply();
                    }
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("72%");
                    }
                });

                // The next three downloads cache the per-quality lists under "Link480Data",
                // "Link720Data" and "Link1080Data".
                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(link480);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("Link480Data", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("78%");
                    }
                });

                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(link720);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("Link720Data", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("86%");
                    }
                });

                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(link1080);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    if (sb.length() > 0) {
                        jsonDataBase.edit().putString("Link1080Data", sb.toString()).apply();
                    }
                } catch (MalformedURLException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                } catch (IOException e) {
                    Log.e("fetcch", "inside error" + e);
                    downloadfailed = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_percent.setText("93%");
                    }
                });
            }

            // This step runs whether or not the downloads were skipped; because posts run in order
            // on the looper, it always comes after every progress update.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading_percent.setText("100%");
                    // Any failed download writes "no", so the skip check on the next start fails
                    // and all files are fetched again even though lastupdate matches.
                    jsonDataBase.edit().putString("DataLoaded",downloadfailed ? "no" : "yes").apply();
                    // lastupdate is stored even after a failure; the "no" marker alone is enough
                    // to force the re-download.
                    jsonDataBase.edit().putString("lastupdate",lastupdate).apply();
                    // A null version means the status fetch or parse did not produce
                    // "latestAppVersion", and the user is sent to the update screen.
                    if(version!=null){
                        // The build's version code is compared as text: with VERSION_CODE 12 the
                        // server must send "12" for this branch to count as up to date.
                        if(version.equals(String.valueOf(BuildConfig.VERSION_CODE))){
                            // On a matching version, bypass "1" opens HomePage directly and skips
                            // both the permission check and registration; null or any other value
                            // takes the normal path.
                            if(bypass!=null) {
                                if (bypass.equals("1")) {
                                    Intent intent = new Intent(splash_activity.this,HomePage.class);
                                    startActivity(intent);
                                } else {
                                    checkStorageAccessPermission();
                                }
                            }else{
                                checkStorageAccessPermission();
                            }
                        }else{
                            // On a version mismatch, UpdateNotify "1" shows the update screen;
                            // null or any other value lets the user continue to the permission
                            // check.
                            if(UpdateNotify!=null) {
                                if (UpdateNotify.equals("1")) {
                                    Intent intent = new Intent(splash_activity.this, update_activity.class);
                                    startActivity(intent);
                                } else {
                                    checkStorageAccessPermission();
                                }
                            }else{
                                checkStorageAccessPermission();
                            }
                        }
                    }
                    else{
                        Intent intent = new Intent(splash_activity.this, update_activity.class);
                        startActivity(intent);
                    }
                }
            });
        });
        // shutdown lets the queued task finish and then ends the worker thread, so each
        // DownloadData call cleans up its own executor.
        executorService.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1){
            // Without the permission the device's videos can't be listed, but the rest of the
            // app works, so sign-in comes next either way.
            openRegisterAct();
        }
    }

    /**
     * Leads to RegisterAct on each path: at once when the read permission is already granted,
     * after the CANCEL button, or after the system dialog's result comes back through
     * onRequestPermissionsResult.
     */
    private void checkStorageAccessPermission() {
        if (ContextCompat.checkSelfPermission(splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // True when the user has denied the permission before without blocking further
            // requests, so an explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                new AlertDialog.Builder(splash_activity.this).setTitle("Permission Needed")
                        .setMessage("This permission is needed to access media file in your phone")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 1 routes the answer to onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(splash_activity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the explanation skips the request entirely and goes straight
                        // to sign-in.
                        dialog.dismiss();
                        openRegisterAct();
                    }
                }).show();
            }else{
                // No explanation is needed, so the system dialog is shown directly.
                ActivityCompat.requestPermissions(splash_activity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
            }
        }else {
            openRegisterAct();
        }
    }
}
