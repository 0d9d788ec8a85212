/*
 * Shows the episode list for one season of a series, built from JSON cached in preferences rather
 * than fetched here. getdata parses that JSON on a single background thread, filling episodes_url,
 * poster and lang. It then posts back to the main thread to build the adapter, hide the loading
 * overlay and show the poster blurred as a backdrop. clickedd shows the overlay again and starts a
 * 15-second timer that ends in a hint toast; onStop hides the overlay and cancels the timer if one
 * was started.
 */
package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Episodes_Activity extends AppCompatActivity {
    String season, code, lang;
    ArrayList<String> episodes_url;
    String data, poster;
    private RecyclerView recyclerView;
    RecyclerViewAdapter2 recyclerViewAdapter;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    SharedPreferences jsonDataBase;
    TextView episode_header;
    CountDownTimer noticecountdown;
    ImageView loading_screen, mainImg;
    ProgressBar loading_progress;
    boolean clicked = false, clicked_double = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes_);

        Intent intent = getIntent();
        // The season name from the intent is both the header text and the key looked up under
        // seasons in the JSON.
        season = intent.getStringExtra("video_name");
        code = intent.getStringExtra("video_code");

        episodes_url = new ArrayList<>();

        loading_screen = findViewById(R.id.loading_screenblack);
        loading_progress = findViewById(R.id.loading_progressbar);
        mainImg = findViewById(R.id.episodes_mainimg);


        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();

        recyclerView = findViewById(R.id.episodes_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(Episodes_Activity.this));

        getdata();
    }


    /**
     * Shows the black overlay and its progress bar. Both views are looked up again here before
     * use, and the View parameter is not read.
     */
    public void clickedepisode(View view) {
        loading_screen = findViewById(R.id.loading_screenblack);
        loading_progress = findViewById(R.id.loading_progressbar);

        loading_progress.setVisibility(View.VISIBLE);
        loading_screen.setVisibility(View.VISIBLE);

    }

    private void getdata() {
        episode_header = findViewById(R.id.episodes_titleheader);
        episode_header.setText(season);

        episodes_url.clear();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Bound to the looper of the thread that calls getdata, which is the main thread when
        // called from onCreate, so the posted Runnable may touch views.
        Handler handler = new Handler(Looper.myLooper());

        jsonDataBase = getSharedPreferences("json_links", MODE_PRIVATE);
        // data is still null at this point, so a missing WebSeriesData2 entry leaves it null and
        // the parse block is skipped.
        data = jsonDataBase.getString("WebSeriesData2", data);

        executorService.execute(() -> {

            try {
                if (data != null && !data.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(data);
                    poster = jsonObject.getString("mainPoster");
                    lang = jsonObject.getString("lang");

                    // Expected shape: mainPoster and lang strings at the top level, and
                    // seasons.<season>.episodes_url as an array of strings. A missing key throws
                    // JSONException, which is logged, and the fields filled before it keep their
                    // values.
                    JSONArray jsonArray = jsonObject.getJSONObject("seasons").getJSONObject(season).getJSONArray("episodes_url");
                    for (int i = 1; i < jsonArray.length(); i++) {
                        episodes_url.add(jsonArray.getString(i));
                    }
                }

            } catch (JSONException e) {
                Log.d("fetcch", "inside error" + e);
            }


            // Runs even after a parse failure, so the adapter is built from whatever was
            // collected, possibly an empty list with a null lang or poster.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (lang != null) {
                        lang = lang.toLowerCase();
                    }


                    recyclerViewAdapter = new RecyclerViewAdapter2(Episodes_Activity.this, episodes_url, season,lang);
                    recyclerView.setAdapter(recyclerViewAdapter);
                    loading_progress.setVisibility(View.GONE);
                    loading_screen.setVisibility(View.GONE);

                    Glide.with(Episodes_Activity.this).load(poster).transform(new BlurTransformation(20)).into(mainImg);


                }
            });

        });
        // shutdown lets the already queued task finish, then ends the thread; no further tasks are
        // accepted.
        executorService.shutdown();
    }
    public void clickedd() {
        // Posts the view changes to the UI thread, so this method may be called from any thread.
        runOnUiThread(() -> {
            loading_screen.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
        });
        // 15000 ms in total with 1000 ms ticks. Only onFinish acts, showing the hint once unless
        // onStop cancels the timer first.
        noticecountdown = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Toast.makeText(Episodes_Activity.this, "If the movie/show is not loading then switch to your mobile network or wait", Toast.LENGTH_LONG).show();

            }
        };
        // Marks that noticecountdown has been created, so onStop cancels only a timer that exists.
        clicked = true;
        noticecountdown.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clicked_double=false;

        ImageView loading_screen_stop= findViewById(R.id.loading_screenblack);
        ProgressBar loading_progress=findViewById(R.id.loading_progressbar);

        // Hides the overlay, so coming back to this screen does not show a stale loading state.
        loading_screen_stop.setVisibility(View.GONE);
        loading_progress.setVisibility(View.GONE);

        if(clicked) {
            noticecountdown.cancel();
        }
    }
}
