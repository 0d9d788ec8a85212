/*
 * Builds the home screen: a featured image with a play button above a vertical list of titled rows
 * of image codes. onCreateView wires the views, reads cached JSON strings and links from the
 * "json_links" preferences, then waits for a one-time Firebase read of "Titles/random" before
 * calling loadhomepage. loadhomepage fills shared fields on a worker thread: rows from the titles
 * link, featured-image data from the homepage link, then web series, app status and poster maps
 * from the cached strings. A runnable posted to the main thread then loads the images with Picasso
 * and attaches the row adapter.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zennevio.mobiletalkies.Adapters.Models.HorizontalModel;
import com.zennevio.mobiletalkies.Adapters.Models.VerticleModel;
import com.zennevio.mobiletalkies.Adapters.VerticleRecyclerViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_home extends Fragment {
    String mainimglink;
    boolean status=false;
    /**
     * Poster links keyed by title, filled from the cached posters JSON and handed to the row
     * adapter.
     */
    HashMap<String,String> poster_urls=new HashMap<>();
    /**
     * Main poster links keyed by web series title, using the keys exactly as they appear in the
     * JSON, before any quote stripping.
     */
    HashMap<String,String> poster_urls_webseries=new HashMap<>();
    String appstatus;
    ImageView homeimage;
    String displayimage;
    ImageButton playBtn_mainimg;
    RecyclerView verticleRecyclerView;
    VerticleRecyclerViewAdapter adapter;
    ArrayList<VerticleModel> arrayListVerticle;
    ImageView splash_screen,loading_screen;
    ProgressBar loading_progresssrch;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ImageView profile_pic;
    DatabaseReference databaseReference;
    FirebaseDatabase firebaseDatabase;
    SharedPreferences jsonDataBase;
    NestedScrollView scrollView;
    /**
     * mainimage and title are set true by the Picasso callbacks once the featured image and the
     * title image have loaded.
     */
    boolean mainimage=false; //loading images
    boolean title=false;
    ImageView mainImage_title,mainImage_title2pic;
    TextView mainImage_title2;
    String mainImgTitleImg,mainImgtitle2pic,mainImgtitle2,mainImgCode;
    /**
     * Chooses which activity the play button opens; stays false until loadhomepage finds
     * mainImgCode among the web series keys.
     */
    boolean code_is_webseries=false;
    /**
     * Empty-string defaults let the isEmpty checks in loadhomepage skip parsing when a preference
     * is missing.
     */
    String appstatusdata="",homepageLink="",titlesLink="",postersdata="",webseriesdata="";
    public fragment_home() {
        // Required empty public constructor
    }
    public static fragment_home newInstance(String param1, String param2) {
        fragment_home fragment = new fragment_home();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Row numbers, 1-based to match the keys of the titles JSON, whose image codes keep their JSON
     * order instead of being shuffled; filled by the Firebase read below.
     */
    ArrayList<Integer> randomexempt=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_home, container, false);
        // Null when no Google account is signed in, and in that case the profile picture is
        // hidden.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        profile_pic=view.findViewById(R.id.profile_pic_home);
        if (account != null) {
            Picasso.get().load(account.getPhotoUrl()).fit().into(profile_pic);
        }
        else{
            profile_pic.setVisibility(View.GONE);
        }
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever is in fragment_layout with the account screen, without adding
                // the transaction to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,new fragment_account()).commit();
            }
        });
        splash_screen=view.findViewById(R.id.splash_screen);
        loading_progresssrch=view.findViewById(R.id.loading_aftersrch);
        loading_screen=view.findViewById(R.id.loading_image);
        scrollView=view.findViewById(R.id.scrollView2);
        verticleRecyclerView=view.findViewById(R.id.VerticleRecycler);
        playBtn_mainimg=view.findViewById(R.id.playbutton_mainimg);
        homeimage=view.findViewById(R.id.homeimage);
        mainImage_title2pic=view.findViewById(R.id.mainimage_sidepic);
        mainImage_title=view.findViewById(R.id.mainimage_title);
        mainImage_title2=view.findViewById(R.id.mainimg_title2);
        scrollView.setVisibility(View.VISIBLE);
        arrayListVerticle=new ArrayList<>();
        // Keeps up to 25 off-screen rows bound rather than recycling them, so scrolling back does
        // not rebind their nested lists.
        verticleRecyclerView.setItemViewCacheSize(25);
        verticleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        // jsonDataBase was set in onCreate, which the fragment lifecycle runs before onCreateView.
        appstatusdata=jsonDataBase.getString("AppStatusData",appstatusdata);
        homepageLink= jsonDataBase.getString("HomePage",homepageLink);
        titlesLink=jsonDataBase.getString("Titles",titlesLink);
        postersdata=jsonDataBase.getString("PostersData",titlesLink);
        webseriesdata=jsonDataBase.getString("WebSeriesData",titlesLink);
        firebaseDatabase=FirebaseDatabase.getInstance();
        databaseReference=firebaseDatabase.getReference("Titles");
        // loadhomepage starts only after this one-time read answers, so the shuffle sees the full
        // exempt list. When the read is cancelled, the home page loads with every row shuffled.
        databaseReference.child("random").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each child is read as an Integer row number and appended in snapshot order.
                for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                    randomexempt.add(dataSnapshot.getValue(Integer.class));
                }
                loadhomepage();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                loadhomepage();
            }
        });
        // Shows the loading overlay before launching; onStop hides it again once the launched
        // activity covers this one.
        playBtn_mainimg.setOnClickListener(view1 -> {
            loading_screen.setVisibility(View.VISIBLE);
            loading_progresssrch.setVisibility(View.VISIBLE);
            Intent video_act=new Intent(getActivity(), videoActivity.class);
            Intent webseries=new Intent(getActivity(), WebSeries_activity.class);
            // code_is_webseries is set on the worker thread, so a tap before loadhomepage has
            // checked the web series keys opens the video activity.
            if(code_is_webseries){
                webseries.putExtra(keycode1,mainImgCode);
                startActivity(webseries);
            }
            else{
                video_act.putExtra(keycode1,mainImgCode);
                startActivity(video_act);
            }
        });
        return view;
    }

    private void loadhomepage(){
        // Single-thread executor for the one load task; shutdown lets it run to the end and then
        // ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Uses the looper of the calling thread; Firebase delivers onDataChange and onCancelled on
        // the main thread, so the posted runnable may change views.
        Handler handler = new Handler(Looper.myLooper());
        executorService.execute(() -> {
            try {
                // Titles JSON: a "size" value, then rows keyed "1" to size, each with "title",
                // "length" and image codes keyed "1" to length.
                URL url = new URL(titlesLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line;
                line = "";
                String data="";
                while ((line = r.readLine()) != null) {
                    data += line;
                }
                r.close();
                if(!data.isEmpty()){
                    JSONObject object=new JSONObject(data);
                    String totalIndexString = object.getString("size");
                    int totalIndex= Integer.parseInt(totalIndexString);
                    boolean show=false;
                    for(int i=1;i<(totalIndex+1);i++){
                        // rows listed in randomexempt keep their order, all others are shuffled
                        inner: for(int j=0;j<randomexempt.size();j++){
                            // The Integer from randomexempt is unboxed, so row numbers compare by
                            // value.
                            if(i==randomexempt.get(j)){
                                    JSONObject jsonObject=object.getJSONObject(String.valueOf(i));
                                    String name=jsonObject.getString("title");
                                    int length= Integer.parseInt(jsonObject.getString("length"));
                                    VerticleModel verticleModel=new VerticleModel();
                                    verticleModel.setTitle(name);
                                    ArrayList<HorizontalModel> horizontalModels=new ArrayList<>();
                                    // Exempt rows keep JSON order: for length 3 the codes are read
                                    // from keys "1", "2", "3".
                                    for(int q=1;q<=length;q++){
                                        String imgCode=jsonObject.getString(String.valueOf(q));
                                        HorizontalModel horizontalModel= new HorizontalModel();
                                        horizontalModel.setImgCode(imgCode);
                                        horizontalModels.add(horizontalModel);
                                    }
                                    verticleModel.setArrayList(horizontalModels);
                                    arrayListVerticle.add(verticleModel);
                                    show=true;
                                    break inner;
                                }
                            else{
                                show=false;
                            }
                        }
                        // show is true only when the inner loop broke on a match; each non-match
                        // resets it to false, and with an empty exempt list it keeps its initial
                        // false, so every row is shuffled.
                        if(!show){
                            JSONObject jsonObject=object.getJSONObject(String.valueOf(i));
                            String name=jsonObject.getString("title");
                            int length= Integer.parseInt(jsonObject.getString("length"));
                            VerticleModel verticleModel=new VerticleModel();
                            verticleModel.setTitle(name);
                            ArrayList<HorizontalModel> horizontalModels=new ArrayList<>();
                            ArrayList<Integer> list=new ArrayList<>(length);
                            for(int j=1;j<=length;j++){
                                list.add(j);
                            }
                            Random rand = new Random();
                            // Draws keys without replacement: from [1,2,3], random index 1 reads
                            // key "2" and leaves [1,3], then index 0 reads "1", then "3"; each
                            // code appears exactly once, in random order.
                            while(list.size()>0){
                                String imgCode=jsonObject.getString(String.valueOf(list.remove(rand.nextInt(list.size()))));
                                HorizontalModel horizontalModel= new HorizontalModel();
                                horizontalModel.setImgCode(imgCode);
                                horizontalModels.add(horizontalModel);
                            }
                            verticleModel.setArrayList(horizontalModels);
                            arrayListVerticle.add(verticleModel);
                        }
                    }
                }
            } catch (MalformedURLException e) {
            Log.e("fetcch", "inside error" + e);
            } catch (IOException e) {
                Log.e("fetcch", "inside error" + e);
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" + e);
            }




            // Each source has its own try block, so a failure in one keeps the results already
            // gathered by the others.
            try {
                URL url = new URL(homepageLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line;
                line = "";
                String data="";
                while ((line = r.readLine()) != null) {
                    data += line;
                }
                r.close();
                if(!data.isEmpty()){
                    JSONObject jsonObject = new JSONObject(data);
                    // The featured entry is nested under "MainImage"; its "0" value is the
                    // background image URL, and mainImage_code is what the play button passes on.
                    jsonObject=jsonObject.getJSONObject("MainImage");
                    mainimglink=jsonObject.getString("0");
                    mainImgTitleImg=jsonObject.getString("mainImage_title");
                    mainImgtitle2pic=jsonObject.getString("mainImg_title2Pic");
                    mainImgtitle2=jsonObject.getString("mainImage_title2");
                    mainImgCode=jsonObject.getString("mainImage_code");
                }
            } catch (MalformedURLException e) {
                Log.e("fetcch", "inside error" +e);
            } catch (IOException e) {
                Log.e("fetcch", "inside error" +e);
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" +e);
            }
            // Has to follow the homepage fetch because it compares keys against mainImgCode; if
            // that fetch failed, mainImgCode is null and the check is skipped.
            try {
                if(!webseriesdata.isEmpty()){
                    JSONObject jsonObject = new JSONObject(webseriesdata);
                    Iterator<String> iterator= jsonObject.keys();
                    while(iterator.hasNext()){
                        String Title = iterator.next();
                        JSONObject object = jsonObject.getJSONObject(Title);
                        String posterlink = object.getString("mainPoster");
                        // The map gets the raw key; only the copy used for the comparison below is
                        // stripped.
                        poster_urls_webseries.put(Title,posterlink);
                        // Removes one double quote at the start and one at the end, so a key like
                        // "\"abc\"" compares as abc.
                        Title = Title.replaceAll("^\"|\"$", "");
                        if(mainImgCode!=null){
                            if(mainImgCode.equals(Title)){
                                code_is_webseries=true;
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" + e);
            }
            try {
                if(!appstatusdata.isEmpty()){
                    JSONObject jsonObject = new JSONObject(appstatusdata);
                    // Both values come from the cached app status JSON; a missing key throws and
                    // leaves the later one unset.
                    appstatus= jsonObject.getString("status")   ;
                    displayimage=jsonObject.getString("DisplayImage");

                }
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" + e);
            }
            try {
                if(!postersdata.isEmpty()){
                JSONObject jsonObject = new JSONObject(postersdata);
                Iterator<String> iterator= jsonObject.keys();
                while(iterator.hasNext()){
                    String Title = iterator.next();
                    // The posters JSON is a flat object mapping each title to its poster link.
                    String posterlink = jsonObject.getString(Title);
                    poster_urls.put(Title,posterlink);
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posted after all five steps, whether or not any of them failed, so the splash and
            // spinner always go away; fields never set stay null.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    mainImage_title2.setText(mainImgtitle2);
                    Picasso.get().load(mainimglink).fit().centerCrop().into(homeimage, new Callback() {
                        @Override
                        public void onSuccess() {
                            mainimage=true;
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    Picasso.get().load(mainImgTitleImg).fit().into(mainImage_title, new Callback() {
                        @Override
                        public void onSuccess() {
                            title=true;
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    Picasso.get().load(mainImgtitle2pic).fit().into(mainImage_title2pic, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

                    // The adapter gets the rows built above together with both poster maps.
                    adapter=new VerticleRecyclerViewAdapter(getActivity(),arrayListVerticle,poster_urls,poster_urls_webseries);
                    verticleRecyclerView.setAdapter(adapter);
                    splash_screen.setVisibility(View.GONE);
                    loading_progresssrch.setVisibility(View.GONE);
                        }
            });
        });
        executorService.shutdown();
    }



        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            jsonDataBase=getActivity().getSharedPreferences("json_links",Context.MODE_PRIVATE);
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
        }



    /**
     * Extra name under which the play button passes mainImgCode, used for both the video and the
     * web series activity.
     */
    public static final String keycode1 = "com.example.movienights.search_text";

    @Override
    public void onStop() {
        super.onStop();
        loading_progresssrch.setVisibility(View.GONE);
        loading_screen.setVisibility(View.GONE);
    }

}
