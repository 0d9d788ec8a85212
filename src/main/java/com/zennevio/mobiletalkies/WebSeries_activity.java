/*
 * Shows one web series chosen by a code passed in the launching intent: its name, languages,
 * poster, blurred backdrop and a list of season names. getdata reads cached JSON strings from the
 * json_links preferences and parses the series on a single background thread. It then posts back
 * to the main thread to fill the views and attach the adapter. The parsed values live in fields
 * shared by the two threads, and the posted runnable runs only after parsing ends. When the status
 * JSON sets both analytics flags to "0", the screen also raises a per-series view count kept in
 * Firebase Realtime Database.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSeries_activity extends AppCompatActivity {
    /**
     * Intent extra key whose value is the series code, used as the key into the WebSeriesData
     * object.
     */
    public static final String keycode1 = "com.example.movienights.search_text" ;
    TextView movie_name_header;
    ImageView main_image;
    private RecyclerView recyclerView;
    RecyclerViewAdapter recyclerViewAdapter;
    ArrayList<String> season_name;
    String moviename;
    Button hq,mq,lq;
    String code;
    String appstatusdata;
    SharedPreferences jsonDataBase;
    /**
     * Both flags start as "1" and change only when AppStatusData parses, so a missing or malformed
     * status string leaves view counting off.
     */
    String disablefirebase="1";
    String disableviews="1";

    String RawJson="";
    String movie_poster;
    ImageView banner;
    TextView lang;
    String movieLang,languages="";
    CardView cardView;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;

    String webseriesdata="";
    ImageView background,dark_transparent;
    ProgressBar loading;

    Transformation roundcorner=new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(6)
            .oval(false).build();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_series_activity);

        loading=findViewById(R.id.loading);
        hq=findViewById(R.id.highq);mq=findViewById(R.id.midq);lq=findViewById(R.id.lowq);
        banner=findViewById(R.id.bannerAd);lang=findViewById(R.id.lang_text2);
        background=findViewById(R.id.imageView9);
        dark_transparent=findViewById(R.id.dark_transparent_video);
        cardView=findViewById(R.id.web_series_cardview);
        movie_name_header=findViewById(R.id.Movie_name_header);
        main_image=findViewById(R.id.webseries_act_poster);
        firebaseDatabase=FirebaseDatabase.getInstance();
        databaseReference=firebaseDatabase.getReference();
        season_name=new ArrayList<String>();
        recyclerView=findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        getdata();
    }

    /**
     * Reads the series code and cached JSON, then parses on a new single-thread executor and does
     * every view update through a Handler on the calling thread's looper. Because onCreate calls
     * this on the main thread, the handler posts back to the UI thread.
     */
    private void getdata() {
        Intent intent=getIntent();
        code=intent.getStringExtra(keycode1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.myLooper());

        // WebSeriesData falls back to the empty string and AppStatusData to the field's null. An
        // empty WebSeriesData fails to parse below and leaves the name, poster and seasons unset.
        jsonDataBase =getSharedPreferences("json_links",Activity.MODE_PRIVATE);
        webseriesdata=jsonDataBase.getString("WebSeriesData",webseriesdata);
        // Only the two flags are taken from the status object. If a key is missing, the
        // JSONException is logged and any flag already read keeps its new value while the other
        // stays "1".
        appstatusdata=jsonDataBase.getString("AppStatusData",appstatusdata);if(appstatusdata!=null){
            try {
                JSONObject jsonObject=new JSONObject(appstatusdata);
                disablefirebase=jsonObject.getString("disablefirebase");
                disableviews=jsonObject.getString("disableviews");
            } catch (JSONException e) {
                Log.e("fetcch","inside error"+e);
            }
        }

        executor.execute(() -> {
            //background code
            JSONObject series;
            try {
                RawJson=webseriesdata;
                if(RawJson!=null) {
                    // Looks up the series by code. An unknown code throws, is caught below, and
                    // the posted runnable still runs with the fields left null.
                    series = new JSONObject(RawJson).getJSONObject(code);
                    moviename = (String) series.get("name");
                    movie_poster = (String) series.get("mainPoster");
                    movieLang = (String) series.get("lang");
                    JSONObject seasons = series.getJSONObject("seasons");

                    // Saves just the selected series object, written back to a JSON string, under
                    // WebSeriesData2. apply() writes asynchronously.
                    jsonDataBase.edit().putString("WebSeriesData2", String.valueOf(series)).apply();

                    JSONObject season_names = seasons.getJSONObject("seasons_names");
                    Iterator<String> keys = season_names.keys();
                    // Cleared before refilling. Names are added in the order keys() returns them,
                    // e.g. {"1":"Season 1","2":"Season 2"} read in that order gives [Season 1,
                    // Season 2].
                    season_name.clear();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String season = season_names.getString(key);
                        season_name.add(season);
                    }
                }
            } catch (JSONException e) {
                Log.d("fetcch","inside error"+e);
            }

            // Posted at the end of the same background task, so the views read the fields only
            // after parsing is done. It also runs when parsing failed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    movie_name_header.setVisibility(View.VISIBLE);
                    movie_name_header.setText(moviename);
                    recyclerViewAdapter=new RecyclerViewAdapter(WebSeries_activity.this, season_name,code);
                    recyclerView.setAdapter(recyclerViewAdapter);

                    // Each letter in the lang code stands for one language and is checked
                    // case-insensitively and independently. A code "EH" builds "English | Hindi |
                    // ", and the trim below drops the last three characters to leave "English |
                    // Hindi".
                    if(movieLang!=null && movieLang.toLowerCase().contains("e")) {
                        languages = languages +  "English | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("h")) {
                        languages = languages +  "Hindi | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("t")) {
                        languages = languages +  "Tamil | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("b")) {
                        languages = languages + "Bengali | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("o")) {
                        languages = languages +  "Oriya | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("k")) {
                        languages = languages +  "Kannada | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("u")) {
                        languages = languages + "Telugu | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("l")) {
                        languages = languages + "Malyalam | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("m")) {
                        languages = languages + "Marathi | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("p")) {
                        languages = languages +  "Punjabi | ";
                    } if(movieLang!=null && movieLang.toLowerCase().contains("g")) {
                        languages = languages +  "Gujarati | ";
                    }
                    if(!languages.equals("")) {
                        languages = languages.substring(0, languages.length() - 3);
                    }
                    lang.setText(languages);

                    // The same poster URL loads twice: sharp and center-cropped for the poster,
                    // and blurred with radius 20 for the backdrop.
                    Glide.with(WebSeries_activity.this).load(movie_poster).centerCrop().placeholder(R.drawable.grey_bg_image).into(main_image);
                    // Only the backdrop request has a listener, so the spinner and dark overlay
                    // stay until that load ends. On success and on failure alike they are hidden
                    // and the card is shown.
                    Glide.with(WebSeries_activity.this).load(movie_poster).transform(new BlurTransformation(20)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            dark_transparent.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            dark_transparent.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(background);

                    // Both flags must be exactly "0". Any other value, or the default "1", skips
                    // counting, and so does a series with no name to count under.
                    if (moviename != null && disablefirebase.equals("0") && disableviews.equals("0")) {
                        firebaseDatabase = FirebaseDatabase.getInstance();
                        // The single-value listener reads the whole Analytics/Views node once.
                        // Each series is a child keyed by its name, with its count stored as a
                        // string.
                        databaseReference = firebaseDatabase.getReference("Analytics/Views");
                        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Firebase Realtime Database keys cannot contain . # $ [ ], so
                                // each is replaced by a word. For example "A.B #1" becomes "ADOTB
                                // HASHTAG1". This also changes the moviename field itself.
                                moviename = moviename.replace(".", "DOT");
                                moviename = moviename.replace("#", "HASHTAG");
                                moviename = moviename.replace("$", "DOLLAR");
                                moviename = moviename.replace("[", "LBRACKET");
                                moviename = moviename.replace("]", "RBRACKET");
                                if (snapshot.child(moviename).exists()) {
                                    String value = snapshot.child(moviename).getValue(String.class);
                                    // The count is text, so it is parsed, incremented and written
                                    // back as text: "41" becomes "42".
                                    String count = String.valueOf(Integer.parseInt(value) + 1);
                                    databaseReference.child(moviename).setValue(count);
                                } else {
                                    // The first recorded view of a series starts its count at "1".
                                    databaseReference.child(moviename).setValue("1");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }
            });
        });
        // shutdown lets the task already queued finish and then lets the executor's thread end. No
        // new tasks are accepted after this.
        executor.shutdown();
    }
}
