/*
 * Lists the videos the MediaStore reports in a RecyclerView, greets the Google account last signed
 * in, and reads a cached JSON status document from the "json_links" preferences. That document
 * decides whether a notice overlay shows and how the hidden button opens HomePage. When both
 * remote switches are "0", onCreate also updates counters in the Firebase Realtime Database: an
 * install count, a per-day count and a list of monthly user ids. Local flags in the "analytics"
 * preferences keep each counter to once per install, day or month. A nested AppOpenManager loads
 * an app-open ad when the activity starts and shows it at most once.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public  class videoplayer extends AppCompatActivity {
    /**
     * Static, so the list outlives the activity; each onCreate replaces it with a fresh MediaStore
     * scan before the adapter is built from it.
     */
    static ArrayList<VideoFiles> videoFiles =new ArrayList<>();
    VideoAdapter videoAdapter;
    ImageView arrow,box_arrow,cancelbtn,profilepic,secret_btn,splash_screen;
    TextView arrow_txt,welcometext,secret_btn_text;
    RecyclerView recyclerView;
    CountDownTimer countDownTimer,delaytimer;
    Uri photourl;
    String name;
    /**
     * Set only when Show_GIF is "1"; the hidden button then hides the overlay before starting its
     * countdown.
     */
    boolean notice_shown;
    /**
     * local_database holds the flags installedv16, logo_clicked, logo_clicked_date and mma_date;
     * jsonDataBase is only read here.
     */
    SharedPreferences local_database,jsonDataBase;
    int downloads;
    int DAU,dayOfMonth,month;
    private static AppOpenManager appOpenManager;

    /**
     * These defaults survive when the status JSON is absent, so analytics still run and the hidden
     * button does nothing; timer stays null, which selects the 10-second delay.
     */
    String status="0",show_gif="0",disablefirebase="0",disableanalytics="0",appstatusLink="",timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        subscribeTopics();
        // DAU children are keyed by the day of the month (1..31), so the 5th of every month shares
        // key "5".
        dayOfMonth = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        // The listener is empty; nothing below waits for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        local_database = getSharedPreferences("analytics", MODE_PRIVATE);
        jsonDataBase=getSharedPreferences("json_links",MODE_PRIVATE);
        // On KitKat alone the status bar is made translucent; from Lollipop on, that flag is
        // cleared and the bar gets a transparent colour instead, while the layout flags let
        // content draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true); }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);  getWindow().setStatusBarColor(Color.TRANSPARENT); }
        // Construction registers lifecycle callbacks only on Android 10 and up; below that no
        // callback calls fetchAd, so no ad loads from this screen.
        appOpenManager=new AppOpenManager(videoplayer.this);
        videoFiles=getAllVideos(this);
        splash_screen=findViewById(R.id.splash_screen);
        recyclerView=findViewById(R.id.videoplayer_recyler);
        secret_btn=findViewById(R.id.secret_btn);
        arrow_txt=findViewById(R.id.text_noticebox_videoplayer);
        arrow=findViewById(R.id.arrow);
        box_arrow=findViewById(R.id.notice_box_videoplayer);
        ImageView dark_trans=findViewById(R.id.dark_trans_videoplayer);
        cancelbtn=findViewById(R.id.close_btn_videoplayer);
        profilepic=findViewById(R.id.profile_pic_vidplayer);
        welcometext=findViewById(R.id.welcometext_vidplayer);
        secret_btn_text=findViewById(R.id.secret_btntxt);
        appstatusLink=jsonDataBase.getString("AppStatus",appstatusLink);
        // If AppStatusData is missing, the stored AppStatus value is parsed as JSON instead, and a
        // parse failure leaves every default in place.
        String jsonstring=jsonDataBase.getString("AppStatusData", appstatusLink);
        if(jsonstring!=null) {
            try {
                JSONObject Obj = new JSONObject(jsonstring);
                // JSONObject.getString throws on a missing key, so a missing field skips all later
                // assignments and the visibility block. For example, without "timer" the four
                // switches are set but the overlay and list stay as the layout declares them.
                status=Obj.getString("status");
                show_gif=Obj.getString("Show_GIF");
                disablefirebase=Obj.getString("disablefirebase");
                disableanalytics=Obj.getString("disableanalytics");
                timer=Obj.getString("timer");
                if(show_gif.equals("1")){
                    arrow.setVisibility(View.VISIBLE);
                    box_arrow.setVisibility(View.VISIBLE);
                    arrow_txt.setVisibility(View.VISIBLE);
                    dark_trans.setVisibility(View.VISIBLE);
                    cancelbtn.setVisibility(View.VISIBLE);
                    profilepic.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    notice_shown=true;
                }else {
                    profilepic.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {  e.printStackTrace(); }
        }
        // Final because the MAU callback captures it; null when no account is signed in.
        final GoogleSignInAccount account=GoogleSignIn.getLastSignedInAccount(this);
        if(account!=null){
            // The splash is hidden in both branches, so only the text and picture differ.
            splash_screen.setVisibility(View.GONE);
            name=account.getDisplayName();
            photourl=account.getPhotoUrl();
            Picasso.get().load(photourl).fit().into(profilepic);
            welcometext.setText(name);
        }else{
            splash_screen.setVisibility(View.GONE);
            profilepic.setVisibility(View.GONE);
            welcometext.setText("Please Login and reopen App");
        }
        // Hides the overlay but leaves notice_shown true; the hidden button's later hiding is then
        // repeated harmlessly.
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrow.setVisibility(View.GONE);
                box_arrow.setVisibility(View.GONE);
                arrow_txt.setVisibility(View.GONE);
                dark_trans.setVisibility(View.GONE);
                cancelbtn.setVisibility(View.GONE);
            }
        });


        // Both switches must be exactly "0"; with no status JSON both keep their "0" defaults, so
        // analytics run.
        if(disablefirebase!=null&&disablefirebase.equals("0")&&disableanalytics.equals("0")){
            if(local_database.getString("installedv16","no").equals("no")){
                // The flag is written before the read completes, so a cancelled read is never
                // retried and this install is never counted.
                local_database.edit().putString("installedv16","yes").apply();
                // The count is stored as a string. An absent node is created with "1", this install.
                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Analytics/DownloadsV16");
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // For example, a stored "41" is parsed and "42" is written back.
                        if (snapshot.exists()) {
                            downloads=Integer.parseInt(snapshot.getValue(String.class));//stored count is kept as a string
                            ref.setValue(String.valueOf(downloads+1));
                        } else {
                            ref.setValue(String.valueOf(1));
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) { }
                });
            }
            // The flag resets when the stored date, year and month included, differs from today's.
            int today=Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            // The reset must run before the check below so that the first launch on a new day sees
            // "notclicked" and is counted.
            if((local_database.getString("logo_clicked","notclicked")).equals("clicked")){
                if(today!=local_database.getInt("logo_clicked_date",0)) local_database.edit().putString("logo_clicked","notclicked").apply();
            }
            if((local_database.getString("logo_clicked","notclicked")).equals("notclicked")){
                // The day is recorded as a yyyyMMdd integer so the comparison above catches a
                // change of month or year as well as of day.
                local_database.edit().putString("logo_clicked","clicked").apply();
                local_database.edit().putInt("logo_clicked_date",today).apply();
                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Analytics/DAUv16");
                // The child key is the day of the month; a stored "7" becomes "8".
                ref.child(String.valueOf(dayOfMonth)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            DAU=Integer.parseInt(snapshot.getValue(String.class));//stored count is kept as a string
                            ref.child(String.valueOf(dayOfMonth)).setValue(String.valueOf(DAU+1));
                        } else {
                            ref.child(String.valueOf(dayOfMonth)).setValue(String.valueOf(1));
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) { }
                });
            }

            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference ref=database.getReference("Analytics/MAU");
            // The month label is read from current_month in the database, not from the device
            // clock, and becomes a path segment under Analytics/MAU.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String month = snapshot.child("current_month").getValue(String.class);
                        final DatabaseReference monthref = database.getReference("Analytics/MAU/" + month);
                        monthref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // a user id is needed to count this user for the month
                                if (account != null && !month.equals(local_database.getString("mma_date", "0"))) {
                                    boolean userfound = false;
                                    // Starting at 1 and adding one per existing child gives the
                                    // total including this user: three stored ids end at 4.
                                    int userscounts = 1;
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        userscounts = userscounts + 1;
                                        // Every child is compared as a string with the account id;
                                        // the loop keeps going after a match.
                                        if (account.getId().equals(ds.getValue(String.class))) {
                                            userfound = true;
                                        }
                                    }
                                    // When the id is already present, mma_date is not saved, so
                                    // the next launch scans the month again. mau_total is written
                                    // as a number, unlike the string counters.
                                    if (!userfound) {
                                        monthref.push().setValue(account.getId());
                                        ref.child("mau_total").setValue(userscounts);
                                        local_database.edit().putString("mma_date", month).apply();
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) { }
                        });
                    }
                @Override
                public void onCancelled(@NonNull DatabaseError error) { }

            });
        }

        // Status "1" opens HomePage after a countdown, "2" opens it at once, and any other value
        // does nothing.
        secret_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status!=null) {
                    if (status.equals("1")) {
                        // The delay is in milliseconds: "5000" counts down about five one-second
                        // ticks.
                        int delay=10000;
                        if(timer!=null)
                            delay=Integer.parseInt(timer);
                        // A one-element array lets the anonymous timer write a captured local,
                        // which Java requires to be effectively final.
                        final int[] sec = new int[1];
                        if(notice_shown){
                            arrow.setVisibility(View.GONE);
                            box_arrow.setVisibility(View.GONE);
                            arrow_txt.setVisibility(View.GONE);
                            dark_trans.setVisibility(View.GONE);
                            cancelbtn.setVisibility(View.GONE);
                        }
                        secret_btn_text.setVisibility(View.VISIBLE);
                        delaytimer=new CountDownTimer(delay,1000){
                            @Override
                            public void onTick(long l) {
                                // Integer division truncates, so 9.9 seconds left shows as 9.
                                sec[0] =(int) (l / 1000);
                                secret_btn_text.setText("Please wait for "+sec[0]+" seconds while\n" +
                                        "the movie data is being loaded");
                                // Hiding the button on every tick keeps it from starting a second
                                // timer while one is running.
                                secret_btn.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFinish() {
                                // The button comes back before HomePage starts, so returning to
                                // this screen allows another press.
                                secret_btn.setVisibility(View.VISIBLE);
                                secret_btn_text.setText(" ");
                                secret_btn_text.setVisibility(View.GONE);
                                Intent intent = new Intent(videoplayer.this, HomePage.class);
                                startActivity(intent);
                            }
                        };
                        delaytimer.start();
                    } else if (status.equals("2")) {
                        Intent intent = new Intent(videoplayer.this, HomePage.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // With no videos no adapter is attached, and the list shows nothing.
        if(videoplayer.videoFiles!=null&&videoplayer.videoFiles.size()>0){
            videoAdapter=new VideoAdapter(videoplayer.this,videoplayer.videoFiles);
            recyclerView.setAdapter(videoAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(videoplayer.this,RecyclerView.VERTICAL,false));
        }
    }
    /**
     * Queries external-storage videos with a seven-column projection and reads each row's columns
     * by index 0 to 6, in projection order, all as strings. A null cursor returns an empty list.
     */
    public ArrayList<VideoFiles> getAllVideos(Context context){
        ArrayList<VideoFiles> tempvideoFiles=new ArrayList<>();
        Uri uri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection={MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor=null;
        // Android 6 to 9 refuse the media store to an app whose storage permission was denied;
        // the list then stays empty.
        try {
            cursor=context.getContentResolver().query(uri,projection,null,null,null);
        } catch (SecurityException e) { e.printStackTrace(); }
        if(cursor!=null){
            while (cursor.moveToNext()){
                String id=cursor.getString(0);
                String path=cursor.getString(1);
                String title=cursor.getString(2);
                String size=cursor.getString(3);
                String dateadded=cursor.getString(4);
                String duration=cursor.getString(5);
                String displayname=cursor.getString(6);
                // The constructor takes display name fourth, after title, although it is the last
                // column in the projection.
                VideoFiles videoFiles=new VideoFiles(id, path, title,displayname, size, dateadded, duration);
                tempvideoFiles.add(videoFiles);
            }
            // The cursor is closed only after all rows are copied, since the strings are read from
            // it row by row.
            cursor.close();
        }
        return tempvideoFiles;
    }
    /**
     * Subscribes this device to the "users_total" messaging topic on every onCreate.
     */
    private void subscribeTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("users_total");
    }
    /**
     * Loads an app-open ad when its activity starts and shows it as soon as the load completes. On
     * an Activity, the registration used here reports only that activity's own lifecycle, so
     * currentActivity is always the owning screen or null.
     */
    public static class AppOpenManager implements Application.ActivityLifecycleCallbacks {
        private static final String LOG_TAG = "AppOpenManager";
        private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        /**
         * Null until a load succeeds, and cleared again when the shown ad is dismissed.
         */
        private AppOpenAd appOpenAd = null;
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        private final videoplayer myApplication;
        private Activity currentActivity;
        /**
         * Set after the first dismissal; from then on showAdIfAvailable never shows an ad.
         */
        boolean Adopened =false;


        public AppOpenManager(videoplayer myApplication) {
            this.myApplication = myApplication;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                this.myApplication.registerActivityLifecycleCallbacks(this);
            }
        }
        /**
         * Returns at once while an ad is cached. Otherwise it starts a load whose success callback
         * tries to show the ad, and whose failure only sets hidesplash.
         */
        public void fetchAd() {
            if (isAdAvailable() ) {
                return;
            }
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            showAdIfAvailable();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            showAdsValue.hidesplash="gg";

                        }
                    };
            AdRequest request = getAdRequest();
            AppOpenAd.load( myApplication, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

        /**
         * A cached ad that cannot be shown falls through to fetchAd, which returns because the ad
         * is cached, so the ad stays unused.
         */
        public void showAdIfAvailable() {
            if (!isShowingAd && isAdAvailable() && !Adopened) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError AdError) {
                                super.onAdFailedToShowFullScreenContent(AdError);
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Static, so it is shared by every manager instance.
                                isShowingAd = true;

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                appOpenAd = null;
                                isShowingAd = false;
                                Adopened =true;
                                // The ad loaded here reaches showAdIfAvailable, which rejects it
                                // because Adopened is now true, so it stays cached.
                                fetchAd();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                        };

                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                // currentActivity comes from onActivityStarted, which always runs before the load
                // callback can fire.
                appOpenAd.show(currentActivity);
                // Set as soon as show is called, not when the ad appears on screen.
                showAdsValue.hidesplash="gg";
            } else {
                fetchAd();
            }
        }
        private AdRequest getAdRequest() {
            return new AdRequest.Builder().build();
        }
        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        private static boolean isShowingAd = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each start calls fetchAd, but a start never shows an already cached ad; only a
            // finished load calls showAdIfAvailable.
            currentActivity = activity;
            fetchAd();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }
        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clearing the reference keeps the manager from holding a destroyed activity.
            currentActivity = null;
        }
    }
    /**
     * Reads the window attributes, sets or clears the given bits, and writes them back. For
     * example, flags 0110 with bits 0100 stay 0110 when on and become 0010 when off.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void  setWindowFlag(Activity activity,int bits,boolean on){
        Window win =activity.getWindow();
        WindowManager.LayoutParams winparams = win.getAttributes();
        if (on) { winparams.flags |=bits; }
        else { winparams.flags &=~bits; }
        win.setAttributes(winparams);



    }
    /**
     * The shown code only writes hidesplash, always with the same value, either when an ad is
     * shown or when a load fails.
     */
    public static class showAdsValue {
        public static String hidesplash;
    }


    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would open the catalogue after the screen is gone.
        if (delaytimer != null) delaytimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
