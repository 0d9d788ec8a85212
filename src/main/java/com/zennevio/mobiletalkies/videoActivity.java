/*
 * Shows one movie's details screen. The movie code comes from the launching intent and is used as
 * a key into JSON maps of names, posters, languages and three links, all cached in shared
 * preferences. getposter parses these on a single background thread, then posts back to the main
 * thread. There it fills the header and language line, shows a button for each usable link, loads
 * a sharp and a blurred poster with Glide, and may add one to a view counter in Firebase. The
 * three play methods pass the chosen link and the raw language string on to Size_Notice.
 */
package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout's onClick attributes must name playhq, playmq and playlq, since nothing in this class
 * sets click listeners on the buttons.
 */
public class videoActivity extends AppCompatActivity {

    Button hq,mq,lq;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * Key of the intent extra that carries the movie code into this screen.
     */
    public static final String keycode1="com.example.movienights.search_text";
    /**
     * Key under which the chosen link is passed on to Size_Notice.
     */
    public static final String keylink="com.zennevio.movienights.search_textttt";
    ImageView background,dark_bg,banner;
    TextView bannertext,text_main,lang,movie_name_header;
    ProgressBar loading;

    CardView cardView;
    SharedPreferences jsonDataBase;
    String linkhqdata,linkmqdata,linklqdata;
    LinearLayout quality_buttons;
     String link1080,link720,link480;
     String movie_code = "";
     /**
      * The URL strings are only starting values; onCreate replaces each with the cached JSON text,
      * or with a fallback when the key is absent.
      */
     String movie_name_main,movie_lang = "",movie_poster = "",MovieNamedata= "https://api.npoint.io/MOVIE_NAMES_BIN_ID",posterdata="https://api.npoint.io/POSTERS_BIN_ID",Langdata= "https://api.npoint.io/MOVIE_LANG_BIN_ID";

    /**
     * Set by the first setRequestedOrientation call so that the portrait request made from inside
     * that method does not recurse again.
     */
    boolean requested = false;

    String language;
    /**
     * Built up by appending and trimmed once per getposter run, so it starts empty for each
     * activity instance.
     */
    String languages ="";
    String appstatusdata ="";

    /**
     * hqq, mqq and lqq record which quality buttons were shown; when all three stay false, the
     * "coming soon" text appears.
     */
    boolean timer = false,hqq= false,mqq=false,lqq=false;
    /**
     * Both flags default to "1", so view counting stays off unless AppStatusData sets them.
     */
    String disablefirebase = "1",disableviews = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        requested = false;
        loading = findViewById(R.id.loading);





        // reading json data from app shared prefs starts
        jsonDataBase = getSharedPreferences("json_links",MODE_PRIVATE);
        MovieNamedata = jsonDataBase.getString("MovieNamesData",posterdata);
        Langdata = jsonDataBase.getString("MovieLangData",posterdata);
        posterdata = jsonDataBase.getString("PostersData",posterdata);
        linkhqdata = jsonDataBase.getString("Link1080Data",posterdata);
        linkmqdata = jsonDataBase.getString("Link720Data",posterdata);
        linklqdata = jsonDataBase.getString("Link480Data",posterdata);
        appstatusdata = jsonDataBase.getString("AppStatusData", appstatusdata);
        // reading json data from app shared prefs ends
         try {
            // getString throws when a key is missing, so if only disablefirebase exists it is
            // updated and disableviews keeps "1".
            if (!appstatusdata.isEmpty()) {

                JSONObject jsonObject = new JSONObject(appstatusdata);
                disablefirebase = jsonObject.getString("disablefirebase");
                disableviews = jsonObject.getString("disableviews");

            }
        } catch (JSONException e) {
            Log.e("fetcch", "inside error" + e);
        }

        hq = findViewById(R.id.highq);
        mq = findViewById(R.id.midq);
        lq = findViewById(R.id.lowq);
        firebaseDatabase =FirebaseDatabase.getInstance();
        databaseReference =firebaseDatabase.getReference();
        dark_bg = findViewById(R.id.blackbg_video);
        banner = findViewById(R.id.bannerAd);
        bannertext = findViewById(R.id.textView2);
        lang = findViewById(R.id.movie_lang);

        loading = findViewById(R.id.loading);
        background=findViewById(R.id.imageView3);
        text_main = findViewById(R.id.text_videoact);
        cardView = findViewById(R.id.imageView);
        movie_name_header = findViewById(R.id.movie_namee);

        // No default is given here, so movie_code is null when the extra is absent.
        movie_code = getIntent().getStringExtra(keycode1);

        // Parsing and view updates are started before the remaining view setup, but they only
        // touch the views on the main thread after the background work ends.
        getposter();
        quality_buttons = findViewById(R.id.qualityBtn);
        // Only the container is shown here; each button inside it becomes visible later, only if
        // its link was found.
        quality_buttons.setVisibility(View.VISIBLE);



        // setNavigationBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)

        {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.grey));
        }


    }

    /**
     * Each lookup below is separate: a missing code or bad JSON in one map throws JSONException,
     * which is only printed, and the field keeps its prior value (null for the name and links, ""
     * for poster and language). Later steps rely on these null checks.
     */
    private void getposter(){
        // A new single-thread executor is created per call and shut down right after the task is
        // queued, so it runs this one task and then ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Looper.myLooper() is taken on the calling thread, which is the main thread in onCreate,
        // so runnables posted to this handler update views on the UI thread.
        Handler handler = new Handler(Looper.myLooper());



        // background thread
            executorService.execute(()->{



                // getting json link from stored in shared prefs
                try {
                    if (!MovieNamedata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(MovieNamedata);
                         movie_name_main = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // getting json link from stored in shared prefs
                try {
                    if (!posterdata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(posterdata);
                         movie_poster = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }


                // getting json link from stored in shared prefs
                try {
                    if (!Langdata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(Langdata);
                        movie_lang = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }



                // getting json link from stored in shared prefs
                try {
                    if (!linkhqdata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(linkhqdata);
                        link1080 = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }



                // getting json link from stored in shared prefs
                try {
                    if (!linkmqdata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(linkmqdata);
                        link720 = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }


                // getting json link from stored in shared prefs
                try {
                    if (!linklqdata.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(linklqdata);
                        link480 = jsonObject.getString(movie_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }






                //Background work finished now post a runnable to the main thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // A null name (code missing from the map) gives the header an empty text.
                        movie_name_header.setText(movie_name_main);


                        // The language string is a set of letter codes, each matched anywhere in
                        // it without regard to case, so one string can list several languages.
                        if (movie_lang != null) {
                            language = movie_lang.toLowerCase();
                        }

                        if (movie_lang != null && movie_lang.toLowerCase().contains("e")) {
                            languages += "English | ";
                        }


                        if (movie_lang != null && movie_lang.toLowerCase().contains("h")) {

                            languages += "Hindi | ";

                        }

                        if (movie_lang != null && movie_lang.toLowerCase().contains("t")) {

                            languages += "Tamil | ";
                        }

                        if (movie_lang != null && movie_lang.toLowerCase().contains("b")) {

                            languages += "Bengali | ";
                        }

                        if (movie_lang != null && movie_lang.toLowerCase().contains("o")) {

                            languages += "Odia | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("k")) {

                            languages += "Kannada | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("u")) {

                            languages += "Telugu | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("l")) {

                            languages += "Malyalam | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("m")) {

                            languages += "Marathi | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("p")) {

                            languages += "Punjabi | ";
                        }
                        if (movie_lang != null && movie_lang.toLowerCase().contains("g")) {

                            languages += "Gujarati | ";
                        }

                        if (!languages.equals("")) {
                            // Removes the trailing " | " (three characters); the guard skips this
                            // when no letter matched, so substring is never called on an empty
                            // string.
                            languages = languages.substring(0, languages.length() - 3);
                        }

                        lang.setText(languages);

                        // A link that is null (missing) or equal to "A" is treated as unavailable,
                        // and its button stays hidden.
                        if(link480 != null && !link480.equals("A")) {

                            lq.setVisibility(View.VISIBLE);
                            lqq= true;
                        }
                        if(link720 != null && !link720.equals("A")) {
                            mq.setVisibility(View.VISIBLE);
                             mqq= true;
                        }
                        if (link1080 != null && !link1080.equals("A")) {
                            hq.setVisibility(View.VISIBLE);
                           hqq= true;
                        }





                        ImageView iv = findViewById(R.id.video_act_poster);
                        // Sharp poster for the card; the grey placeholder shows until it loads.
                        Glide.with(videoActivity.this)
                                .load(movie_poster).centerCrop()
                                .placeholder(R.drawable.grey_bg_image).into(iv);



                        // Blurred copy of the same poster for the backdrop; its listener is what
                        // ends the loading state.
                        Glide.with(videoActivity.this)
                                .load(movie_poster)
                                .transform(new BlurTransformation(20))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Failure and success take the same path, so the loading
                                        // spinner and dark overlay are hidden and the card shown
                                        // either way. Returning false lets Glide still apply its
                                        // own error or resource handling.
                                        loading.setVisibility(View.GONE);
                                        dark_bg.setVisibility(View.GONE);
                                        cardView.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        loading.setVisibility(View.GONE);
                                        dark_bg.setVisibility(View.GONE);
                                        cardView.setVisibility(View.VISIBLE);

                                        return false;
                                    }
                                })
                                .into(background);
                        movie_name_header.setVisibility(View.VISIBLE);
                        // Counting is on only when AppStatusData sets both flags to exactly "0".
                        // With no stored status, both stay "1" and nothing is written. A code with
                        // no name has no key to count under.
                        if (movie_name_main != null && disablefirebase != null && disablefirebase.equals("0") && disableviews != null && disableviews.equals("0")) {
                            // The reference is re-pointed at Analytics/Views, and the field then
                            // stays on that path.
                            firebaseDatabase = FirebaseDatabase.getInstance();
                            databaseReference = firebaseDatabase.getReference("Analytics/Views");
                            // The whole Views node is read once. Each count is stored as a decimal
                            // string, parsed, incremented and written back. Example: "41" becomes
                            // "42", and an absent name starts at "1".
                            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // Firebase keys may not contain . # $ [ ]
                                    try {
                                        // movie_name_main itself is rewritten. For example, "Vol.
                                        // 2" becomes "VolDOT 2", and that key is used for both the
                                        // read and the write.
                                        movie_name_main = movie_name_main.replace(".", "DOT");
                                        movie_name_main = movie_name_main.replace("#", "HASHTAG");
                                        movie_name_main = movie_name_main.replace("$", "DOLLAR");
                                        movie_name_main = movie_name_main.replace("[", "LBRACKET");
                                        movie_name_main = movie_name_main.replace("]", "RBRACKET");
                                    } catch (NullPointerException e) {

                                        Log.d("nulle", "error " + e);
                                    }
                                    // parseInt throws if the stored value is not an integer
                                    // string, and no catch is present here.
                                    if (snapshot.child(movie_name_main).exists()) {
                                        String count = String.valueOf(Integer.parseInt(snapshot.child(movie_name_main).getValue(String.class)) + 1);
                                        databaseReference.child(movie_name_main).setValue(count);

                                    } else {
                                        databaseReference.child(movie_name_main).setValue("1");
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }
                        // Firebase delivers onDataChange later on the main thread, so this text
                        // uses the name before its characters are replaced.
                        if (movie_name_main !=null && !hqq && !mqq && !lqq) {
                            text_main.setText(movie_name_main+" is coming soon..");
                        }

                    }
                });
            });
            // shutdown does not cancel the queued task; it only stops the executor from taking new
            // tasks.
            executorService.shutdown();

    }





    /**
     * The first call after onCreate resets requested also triggers a nested call that forces
     * portrait, so the caller's orientation is applied and then replaced. Later calls pass through
     * unchanged.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        if(!requested){
            requested = true;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    /**
     * Shows the loading overlay and hides the card before leaving; onStop undoes this when the
     * screen goes to the background.
     */
    public void playhq(View view) {
        loading.setVisibility(View.VISIBLE);
        dark_bg.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(videoActivity.this, Size_Notice.class);
        // link1080 is only non-null when its button was shown, and that button is the only way to
        // reach this method.
        intent.putExtra(keylink,link1080);
        // The raw letter codes go on, not the readable language line.
        intent.putExtra("mov_lang_pikchar",movie_lang);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Restores the details card and hides the overlay so the screen is ready again when the
        // user returns. The views are looked up again before use.
        cardView.setVisibility(View.VISIBLE);
        dark_bg = findViewById(R.id.blackbg_video);
        loading = findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        dark_bg.setVisibility(View.GONE);


    }

    /**
     * Same flow as playhq, passing the 720 link.
     */
    public void playmq(View view) {
        loading.setVisibility(View.VISIBLE);
        dark_bg.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(videoActivity.this, Size_Notice.class);
        intent.putExtra(keylink,link720);
        intent.putExtra("mov_lang_pikchar",movie_lang);
        startActivity(intent);
    }

    /**
     * Same flow as playhq, passing the 480 link.
     */
    public void playlq(View view) {
        loading.setVisibility(View.VISIBLE);
        dark_bg.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(videoActivity.this, Size_Notice.class);
        intent.putExtra(keylink,link480);
        intent.putExtra("mov_lang_pikchar",movie_lang);
        startActivity(intent);
    }

}
