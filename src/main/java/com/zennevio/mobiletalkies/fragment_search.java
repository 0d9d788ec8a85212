/*
 * Offers a live, case-insensitive title search over a movie catalogue cached as JSON strings in
 * the "json_links" preferences. onCreate reads the names, languages and posters strings.
 * onCreateView parses them into parallel name and code lists plus two lookup maps, wires the
 * views, and runs search on every query change. search rebuilds the found_names and found_codes
 * pair with exact matches at the front, then gives them to a new RecyclerViewAdapter3 along with
 * the poster and language maps. When nothing matches it shows the request prompt, whose button
 * calls reqst_load on the host HomePage.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_search extends Fragment {

    HashMap<String, String> languages = new HashMap<>();
    SearchView searchbox;
    RecyclerViewAdapter3 recyclerViewAdapter;
    HashMap<String, String> poster_urls = new HashMap<>();
    /**
     * movie_name and movie_code are parallel: index i in each comes from the same JSON entry.
     * found_names and found_codes are kept aligned the same way.
     */
    ArrayList<String> movie_name;
    ArrayList<String> found_names;
    ArrayList<String> movie_code;
    ArrayList<String> found_codes;
    ArrayList<String> movie_poster;
    Button request_btn;
    TextView request_txt;
    ImageView blackbg;
    ImageView logo;
    ImageView srch_trans;
    ProgressBar srch_prog;
    ProgressBar progressBar;
    TextView txt2;
    String MovieNamedata = "";
    String posterdata = "";
    String Langdata = "";
    SharedPreferences jsonDataBase;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView recyclerView;
    private String mParam1;
    private String mParam2;

    public fragment_search() {
        // Required empty public constructor
    }

    public static fragment_search newInstance(String param1, String param2) {
        fragment_search fragment = new fragment_search();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonDataBase = getActivity().getSharedPreferences("json_links", Context.MODE_PRIVATE);
        // A missing key leaves the field as an empty string, and the matching parse step below is
        // skipped.
        MovieNamedata = jsonDataBase.getString("MovieNamesData", MovieNamedata);
        Langdata = jsonDataBase.getString("MovieLangData", posterdata);
        posterdata = jsonDataBase.getString("PostersData", posterdata);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        movie_name = new ArrayList<>();
        found_names = new ArrayList<>();
        movie_code = new ArrayList<>();
        found_codes = new ArrayList<>();
        movie_poster = new ArrayList<>();
        srch_trans=view.findViewById(R.id.srch_trans);
        logo = view.findViewById(R.id.logo_search_frag);
        blackbg = view.findViewById(R.id.blackbg_search_frag);
        srch_trans = view.findViewById(R.id.srch_trans);
        srch_prog = view.findViewById(R.id.srch_progress);
        progressBar = view.findViewById(R.id.progre_search);
        request_btn = view.findViewById(R.id.request_btn_srch);
        request_txt = view.findViewById(R.id.request_txt_srch);
        recyclerView = view.findViewById(R.id.srch_recycler);
        txt2 = view.findViewById(R.id.request_txt_srch2);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
//progressbar working
        Handler mainHandler = new Handler();
        // This Handler is bound to the main thread and both posted runnables run only after
        // onCreateView returns, in posting order. All parsing below therefore finishes before the
        // overlay is shown, and the second post hides it right away.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                blackbg.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
            }
        });

        //string to json conversion
        try {
            movie_name.clear();
            movie_code.clear();
            if (!MovieNamedata.isEmpty()) {
                JSONObject jsonObject = new JSONObject(MovieNamedata);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys are the movie codes and values the names. A JSONException stops the
                    // loop but keeps entries already added, and both lists stay the same length
                    // because they always grow together.
                    String value = jsonObject.getString(key);
                    movie_name.add(value);
                    movie_code.add(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!posterdata.isEmpty()) {
                JSONObject jsonObject = new JSONObject(posterdata);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    poster_urls.put(key, value);
                }
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!Langdata.isEmpty()) {
                JSONObject jsonObject = new JSONObject(Langdata);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    // Keys and values are stored as strings without checking, and are passed as-is
                    // to the adapter.
                    languages.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.GONE);
                blackbg.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

        searchbox = view.findViewById(R.id.searchbox);

        request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if this fragment is hosted by any activity
                // other than HomePage.
                HomePage home = (HomePage) getActivity();
                home.reqst_load();
            }
        });

        searchbox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour;
                // results already update on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The prompt is hidden on every change, and search shows it again only for a
                // non-empty query with no matches. For an empty query, search does nothing, so the
                // previous results stay on screen.
                request_btn.setVisibility(View.GONE);
                request_txt.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                search(newText);
                return false;
            }
        });

        return view;
    }

    private void search(String text) {
        if (!TextUtils.isEmpty(text)) {
            found_names.clear();
            found_codes.clear();
            //searching logic for names
            for (int s = 0; s < movie_name.size(); s++) {
                // Matching ignores case, but the exclusion does not: only a title that is exactly
                // "A" is skipped, while "a" is kept. Exact matches are inserted at index 0, so
                // several of them end up in reverse catalogue order. For example, query "dune"
                // puts "Dune" first and appends "Dune Part Two" after it.
                if (movie_name.get(s).toLowerCase().equals(text.toLowerCase()) && !movie_name.get(s).equals("A")) {
                    found_names.add(0, movie_name.get(s));
                    found_codes.add(0, movie_code.get(s));

                } else if (movie_name.get(s).toLowerCase().contains(text.toLowerCase()) && !movie_name.get(s).equals("A")) {
                    found_names.add(movie_name.get(s));
                    found_codes.add(movie_code.get(s));

                } else if (movie_name.get(s).toLowerCase().startsWith(text.toLowerCase()) && !movie_name.get(s).equals("A")) {
                    found_names.add(movie_name.get(s));
                    found_codes.add(movie_code.get(s));

                }
            }
            // txt2 is hidden whether or not anything matched.
            if (found_names.isEmpty()) {
                request_btn.setVisibility(View.VISIBLE);
                request_txt.setVisibility(View.VISIBLE);
                txt2.setVisibility(View.GONE);


            } else {
                request_btn.setVisibility(View.GONE);
                request_txt.setVisibility(View.GONE);
            }
            // A new adapter is built on every keystroke over the same found_names/found_codes
            // lists.
            recyclerViewAdapter = new RecyclerViewAdapter3(getActivity(), found_names, found_codes, poster_urls,languages);
            recyclerView.setAdapter(recyclerViewAdapter);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        srch_trans.setVisibility(View.GONE);
        srch_prog.setVisibility(View.GONE);
    }
}
