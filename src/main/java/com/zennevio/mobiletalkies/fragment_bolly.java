/*
 * Loads a list of movie titles and poster links for one tab and shows them in a vertical
 * RecyclerView. onCreate reads the feed URL from the "json_links" preferences. onCreateView builds
 * the views and calls getdata. getdata downloads and parses the JSON on a one-off worker thread,
 * then posts back to the main thread to attach the adapter and hide the loading images. The raw
 * response is also saved back into the same preferences under "BollyTabData".
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_bolly extends Fragment {

    /**
     * Feed URL read from preferences in onCreate; getdata opens it, so onCreate has to run before
     * onCreateView.
     */
    String bollyLink;
    /**
     * titles and posters are parallel lists: index i of each comes from the same JSON entry, and
     * both go to the adapter together.
     */
    ArrayList<String> titles;
    ArrayList<String> posters;
    RecyclerAdaptBolly1 recyclerAdaptBolly1;
    private RecyclerView recyclerView;
    ProgressBar progressBar;
    ImageView loading_bg;
    ImageView logo;
    SharedPreferences jsonDataBase;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    public fragment_bolly() {
        // Required empty public constructor
    }
    /**
     * Packs the two strings into the argument Bundle, which onCreate reads back into mParam1 and
     * mParam2 when the fragment is created.
     */
    public static fragment_bolly newInstance(String param1, String param2) {
        fragment_bolly fragment = new fragment_bolly();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    String data;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonDataBase = getActivity().getSharedPreferences("json_links",Context.MODE_PRIVATE);
        // If "BollyTab" is absent, the field's current value comes back, which is null on a fresh
        // instance.
        bollyLink= jsonDataBase.getString("BollyTab",bollyLink);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bolly, container, false);

        recyclerView = view.findViewById(R.id.recyclerBolly1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        loading_bg=view.findViewById(R.id.loading_image_bolly);
        progressBar=view.findViewById(R.id.progre_bolly);
        logo=view.findViewById(R.id.splash_screen_bolly);
        titles = new ArrayList<String>();
        posters = new ArrayList<String>();

        getdata();
        return view;
    }

    private void getdata(){
        titles.clear();
        posters.clear();
        // The executor runs only this one task; shutdown below lets that task finish and then ends
        // the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Made on the calling main thread, so the runnable posted at the end runs on the UI
        // thread, where views may be changed.
        Handler handler = new Handler(Looper.myLooper());
        executorService.execute(() -> {
            try {
                URL url = new URL(bollyLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line;
                line = "";
                String data="";
                // readLine drops line breaks, so lines are joined with nothing between them; line
                // breaks between JSON tokens are only whitespace.
                while ((line = r.readLine()) != null) {
                    data += line;
                }
                r.close();
                if(!data.isEmpty()){
                    // The raw text is stored before parsing, so it is cached even if parsing then
                    // fails.
                    jsonDataBase.edit().putString("BollyTabData",data).apply();
                    JSONObject jsonObject = new JSONObject(data);
                    // Expects a "size" entry plus entries keyed "1" to size, each with "title" and
                    // "poster"; for size 3 the loop reads keys "1", "2" and "3".
                    int totalIndex= Integer.parseInt( jsonObject.getString("size"));
                    for(int i=1;i<(totalIndex+1);i++){
                        JSONObject imageCodes = jsonObject.getJSONObject(String.valueOf(i));
                        String movie_title = imageCodes.getString("title");
                        String posterlink = imageCodes.getString("poster");
                        titles.add(movie_title);
                        posters.add(posterlink);
                    }
                }
            } catch (MalformedURLException e) {
                Log.d("fetcch", "inside error" + e);
            } catch (IOException e) {
                Log.d("fetcch", "inside error" + e);
            } catch (JSONException e) {
                Log.d("fetcch", "inside error"+e);
            }
            // Posted after the try block in every case, so the loading images are hidden even
            // after an error; the adapter then shows the entries added before the failure,
            // possibly none.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerAdaptBolly1 = new RecyclerAdaptBolly1(getActivity(),titles,posters);
                    recyclerView.setAdapter(recyclerAdaptBolly1);
                    loading_bg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    logo.setVisibility(View.GONE);
                }
            });
        });
        executorService.shutdown();
    }
}
