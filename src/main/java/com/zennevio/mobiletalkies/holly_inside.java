/*
 * Builds a vertical list of titled tile rows for one tab chosen by the launching Intent, using
 * JSON cached in the "json_links" preferences. onCreate reads the tab key and title from the
 * extras and the poster, web-series and tab strings, then get_setData parses everything on a
 * single background thread. Parsing fills two poster maps and one VerticleModel per row with its
 * tile codes shuffled. A Handler on the calling thread's looper then installs
 * VerticleRecyclerViewAdapter and hides the loading views, so the maps and arrayListVerticle are
 * filled off the main thread and read on it only after that post.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.mobiletalkies.Adapters.Models.HorizontalModel;
import com.zennevio.mobiletalkies.Adapters.Models.VerticleModel;
import com.zennevio.mobiletalkies.Adapters.VerticleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class holly_inside extends AppCompatActivity {

    String data = "";
    String selectedtab;
    String title;
    TextView maintitle;
    RecyclerView verticleRecyclerView;
    ArrayList<VerticleModel> arrayListVerticle;
    VerticleRecyclerViewAdapter adapter;
    HashMap<String, String> poster_urls = new HashMap<>();
    ProgressBar progressBar;
    ImageView loading_bg;
    HashMap<String, String> poster_urls_webseries = new HashMap<>();
    String posterdata;
    String webseriesdata;
    SharedPreferences jsonDataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holly_inside);
        Intent intent = getIntent();
        // selectedtab is used as a key into the tab JSON, and title is only displayed.
        selectedtab = intent.getStringExtra("selected_tab_holly");
        title = intent.getStringExtra("selected_title_holly");
        loading_bg = findViewById(R.id.loading_image_hollyin);
        progressBar = findViewById(R.id.progre_hollyin);
        jsonDataBase=getSharedPreferences("json_links", Context.MODE_PRIVATE);
        posterdata=jsonDataBase.getString("PostersData",posterdata);
        webseriesdata=jsonDataBase.getString("WebSeriesData",posterdata);
        data=jsonDataBase.getString("HollyTabData",data);
        arrayListVerticle = new ArrayList<>();
        maintitle = findViewById(R.id.title_holly_inside);
        maintitle.setText(title);
        verticleRecyclerView = findViewById(R.id.holly_inside_recycler);
        verticleRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        get_setData();
    }

    private void get_setData() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Since this is called from onCreate, Looper.myLooper() is the main looper, so the final
        // post updates the views on the UI thread.
        Handler handler = new Handler(Looper.myLooper());
        executorService.execute(() -> {
            try {
                // posterdata starts as null, so this check skips parsing when the "PostersData"
                // key is absent.
                if (posterdata != null) {
                    JSONObject jsonObject = new JSONObject(posterdata);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        poster_urls.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (webseriesdata != null) {
                    JSONObject jsonObject = new JSONObject(webseriesdata);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each web-series entry must be an object with "mainPoster"; the first
                        // entry without one stops the loop and keeps the entries before it.
                        JSONObject serialJson = jsonObject.getJSONObject(key);
                        String value = serialJson.getString("mainPoster");
                        poster_urls_webseries.put(key, value);

                    }
                }
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" + e);
            }

            try {
                // Empty data or an unknown tab throws JSONException here, which is caught; the
                // list then stays empty and the adapter shows no rows.
                JSONObject jsonObject = new JSONObject(data).getJSONObject(selectedtab);
                JSONObject json_tabs = jsonObject.getJSONObject("inside_tiles");
                // Counts are stored as strings and rows are keyed "1" to "length"; for example, a
                // length of 3 reads rows "1", "2" and "3".
                int length = Integer.parseInt(json_tabs.getString("length"));
                for (int i = 1; i < length + 1; i++) {
                    JSONObject json = json_tabs.getJSONObject(String.valueOf(i));
                    String title = json.getString("title");
                    int images_length = Integer.parseInt(json.getString("length"));
                    VerticleModel verticleModel = new VerticleModel();
                    verticleModel.setTitle(title);
                    ArrayList<HorizontalModel> horizontalModels = new ArrayList<>();

                    int[] numbers = new int[images_length];
                    for (int j = 0; j < images_length; j++) {
                        numbers[j] = j + 1;
                    }
                    ArrayList<Integer> numberList = new ArrayList<>();
                    for (int number : numbers) {
                        numberList.add(number);
                    }
                    // take the tiles in random order
                    Random random = new Random();
                    while (numberList.size() > 0) {
                        // remove(int) removes by position and returns the stored number, which
                        // becomes the tile key. Each tile from 1 to images_length is therefore
                        // used exactly once, in random order; for example, [1,2,3] with a pick of
                        // 1 takes tile "2" and leaves [1,3]. A missing tile key ends the whole
                        // parse, and only rows already added are kept.
                        int randomI = random.nextInt(numberList.size());
                        String image_code = json.getString(String.valueOf(numberList.remove(randomI)));

                        HorizontalModel horizontalModel = new HorizontalModel();
                        horizontalModel.setImgCode(image_code);
                        horizontalModels.add(horizontalModel);
                    }
                    verticleModel.setArrayList(horizontalModels);
                    arrayListVerticle.add(verticleModel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This post runs even after a parse failure, so the loading views are always hidden.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("fetcch", "data  " + arrayListVerticle);
                    adapter = new VerticleRecyclerViewAdapter(holly_inside.this, arrayListVerticle, poster_urls,poster_urls_webseries);
                    verticleRecyclerView.setAdapter(adapter);
                    loading_bg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });

        });
        // shutdown lets the already-submitted task finish and then lets the worker thread end.
        executorService.shutdown();
    }
}
