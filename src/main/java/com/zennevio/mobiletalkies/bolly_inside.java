/*
 * Shows one tab as a vertical list of titled horizontal rows, and each row's items come in a fresh
 * random order on every load. get_setData runs on a single background thread. It builds two
 * code-to-poster-URL maps from cached PostersData and WebSeriesData JSON, then walks the selected
 * tab's inside_tiles in BollyTabData into VerticleModel rows. A Handler on the main looper then
 * passes the rows and both maps to the adapter and hides the loading views.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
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

public class bolly_inside extends AppCompatActivity {
    TextView maintitle;
    RecyclerView verticleRecyclerView;
    ArrayList<VerticleModel> arrayListVerticle;
    VerticleRecyclerViewAdapter adapter;
    String posterdata;
    String webseriesdata;
    String selectedtab;
    ImageView loading_bg;
    ProgressBar progressBar;
    String title;
    String data="";
    SharedPreferences jsonDataBase;
    HashMap<String,String > poster_urls=new HashMap<>();
    HashMap<String, String>poster_urls_webseries=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolly_inside);
        Intent intent=getIntent();
        // The tab key and the heading both come from the launching intent. The tab key selects the
        // entry inside BollyTabData.
        selectedtab=intent.getStringExtra("selected_tab_bolly");
        title=intent.getStringExtra("selected_title_bolly");
        jsonDataBase =getSharedPreferences("json_links",Activity.MODE_PRIVATE);
        posterdata=jsonDataBase.getString("PostersData",posterdata);
        webseriesdata=jsonDataBase.getString("WebSeriesData",posterdata);

        loading_bg=findViewById(R.id.loading_image_bollyin);
        progressBar=findViewById(R.id.progre_bollyin);
        data="";
        // An absent BollyTabData gives the empty string, which fails to parse below and leaves the
        // list empty.
        data=jsonDataBase.getString("BollyTabData","");


        arrayListVerticle=new ArrayList<VerticleModel>();
        verticleRecyclerView=findViewById(R.id.bolly_inside_recycler);
        maintitle=findViewById(R.id.title_bolly_inside);
        maintitle.setText(title);

        verticleRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
         get_setData();
    }

    private void get_setData() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.myLooper());
        executor.execute(() -> {
            //background code

            //storing posters uri------------------------------------------
            try {
                if(posterdata!=null) {
                    // PostersData is a flat object of code to poster URL, copied into the map as
                    // is.
                    JSONObject jsonObject = new JSONObject(posterdata);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        poster_urls.put(key, value);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            //storing posters uri webseries------------------------------------------
            try {
                if(webseriesdata!=null) {
                    JSONObject jsonObject = new JSONObject(webseriesdata);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each web series entry is an object, and only its mainPoster is kept. An
                        // entry without one throws and ends the loop, keeping the entries read
                        // before it.
                        String poster = jsonObject.getJSONObject(key).getString("mainPoster");
                        poster_urls_webseries.put(key, poster);
                    }
                }
            } catch (JSONException e) {
                Log.e("fetcch","inside error"+e);
            }
            try {
                JSONObject jsonObject=new JSONObject(data);
                jsonObject=jsonObject.getJSONObject(selectedtab);
                jsonObject=jsonObject.getJSONObject("inside_tiles");
                // The row count is stored as a string, and rows are keyed "1" to length. For
                // example, a length of "3" reads rows "1", "2" and "3".
                int length=Integer.parseInt(jsonObject.getString("length"));
                for(int i=1; i<length+1; i++) {
                    // Each row is reached by walking again from the root, because jsonObject now
                    // points at the previous row.
                    jsonObject=new JSONObject(data);
                    jsonObject=jsonObject.getJSONObject(selectedtab);
                    jsonObject=jsonObject.getJSONObject("inside_tiles");
                    jsonObject=jsonObject.getJSONObject(String.valueOf(i));
                    String horti_title =jsonObject.getString("title");
                    // Within a row, title and length sit beside the item codes, which are keyed
                    // "1" to length.
                    int arraylen=Integer.parseInt(jsonObject.getString("length"));
                    VerticleModel verticleModel = new VerticleModel();
                    verticleModel.setTitle(horti_title);
                    //arraylistofhorizontal, in random order---------------------------------------
                    ArrayList<HorizontalModel> horizontalModels=new ArrayList<HorizontalModel>();
                    // Numbers 1 to n are drawn at a random index and removed, so each item appears
                    // exactly once. For n=3, index 1 of [1,2,3] takes item 2, and the next draw
                    // picks from [1,3].
                    ArrayList<Integer> arr = new ArrayList<>(arraylen);
                    for (int k = 1; k <= arraylen; k++){arr.add(k);}
                    Random rand = new Random();
                    while (arr.size() > 0) {
                        int index = rand.nextInt(arr.size());
                        String imgCode=jsonObject.getString(String.valueOf(arr.remove(index)));
                        HorizontalModel horizontalModel = new HorizontalModel();
                        horizontalModel.setImgCode(imgCode);
                        horizontalModels.add(horizontalModel);
                    }

                    verticleModel.setArrayList(horizontalModels);
                    arrayListVerticle.add(verticleModel);
                }
            } catch (JSONException e) {
                // Rows added before a failure stay in the list, and the remaining rows are
                // skipped.
                e.printStackTrace();
            }
            //onUithread to update UI if it carried from background
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after all parsing in the same task, so the adapter gets the finished
                    // list and both maps.
                    adapter=new VerticleRecyclerViewAdapter(bolly_inside.this,arrayListVerticle,poster_urls,poster_urls_webseries);
                    verticleRecyclerView.setAdapter(adapter);
                    loading_bg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        });
        // The queued task still completes, and the thread ends afterward.
        executor.shutdown();
    }
}
