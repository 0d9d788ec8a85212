/*
 * Shows search results as cards with a title, a rounded poster and a line of language names.
 * Tapping a card or its play button opens either the web-series screen or the video screen. Each
 * holder's constructor reloads the cached WebSeriesData JSON from the json_links preferences into
 * the adapter's shared webseriesdata field. Holders are created before they are bound, so binding
 * and clicks both see that cached copy. Taps call clickedd on the hosting context, which must
 * therefore be a HomePage.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results adapter. names and code are parallel lists indexed by position. poster_urls and
 * languages are keyed by code, and a missing entry falls back to the cached WebSeriesData JSON.
 */
public class RecyclerViewAdapter3 extends RecyclerView.Adapter<RecyclerViewAdapter3.ViewHolder> {
    List<String> names;
    List<String> code;
    HashMap<String, String> poster_urls;
    HashMap<String, String> languages;
    Context context;
    /**
     * Extra key under which the tapped code is sent to either screen.
     */
    public static final String keycode1 = "com.example.movienights.search_text";

    SharedPreferences jsonDataBase;
    /**
     * Filled from preferences by every ViewHolder constructor. It stays null until the first
     * holder is created, and also when the preference is absent, since the current value is the
     * default.
     */
    String webseriesdata;

    /**
     * 6dp rounded corners with no visible border, applied to every poster load.
     */
    Transformation roundcorner = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(6)
            .oval(false)
            .build();


    public RecyclerViewAdapter3(Context context, List<String> names, List<String> code,HashMap<String, String> poster_urls, HashMap<String, String> languages) {
        this.context = context;
        this.names = names;
        this.code = code;
        this.poster_urls = poster_urls;
        this.languages = languages;

    }


    @NonNull
    @Override
    public RecyclerViewAdapter3.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_layout, parent, false);
        return new RecyclerViewAdapter3.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapter3.ViewHolder holder, int position) {
        // Holders are recycled, so the poster, spinner, play button and languages are reset
        // before each bind. play stays hidden until a poster loads.
        holder.srch_img1.setImageResource(R.drawable.grey_bg_image);
        // INVISIBLE keeps the play button's space in the layout while it is hidden.
        holder.play.setVisibility(View.INVISIBLE);
        holder.progressBar_srh.setVisibility(View.VISIBLE);
        holder.lang.setText("");
        // names must be at least as long as code, which sets the row count.
        String name = names.get(position);
        String code_ = code.get(position);
        if (!names.isEmpty()) {
            holder.srch_name.setText(name);
        }

        // Map lookups return null when the code has no entry, which sends that field down the JSON
        // fallback below.
        String langs = languages.get(code_);
        String url = poster_urls.get(code_);

        if (url == null) {
            try {
                // With no cached JSON the poster stays the grey placeholder and the spinner keeps
                // showing. A code missing from the JSON, or one without mainPoster, throws
                // JSONException, which is caught below with the same result.
                if (webseriesdata != null) {
                    JSONObject obj = new JSONObject(webseriesdata);
                    obj = obj.getJSONObject(code_);
                    String url_temp = obj.getString("mainPoster");
                    Picasso.get().load(url_temp)
                            .fit()
                            .placeholder(R.drawable.grey_bg_image)
                            .centerCrop()
                            .transform(roundcorner)
                            .into(holder.srch_img1, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Success hides the spinner and reveals play; on error both
                                    // are left as reset, so the play button stays hidden for that
                                    // row.
                                    holder.progressBar_srh.setVisibility(View.GONE);
                                    holder.play.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Picasso.get().load(url)
                    .fit()
                    .placeholder(R.drawable.grey_bg_image)
                    .centerCrop()
                    .transform(roundcorner)
                    .into(holder.srch_img1, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar_srh.setVisibility(View.GONE);
                            holder.play.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        if (langs == null) {
            try {
                // An empty cached string is skipped here as well as null; parsing it would throw
                // JSONException.
                if (webseriesdata != null && !webseriesdata.isEmpty()) {
                    JSONObject obj = new JSONObject(webseriesdata);
                    obj = obj.getJSONObject(code_);
                    String lang = obj.getString("lang");
                    String lang_ = "";
                    // Each letter found anywhere in the lower-cased code adds one language, always
                    // in this fixed order whatever the order in the code. For example, "HE"
                    // becomes "he", which matches e and then h, giving "English | Hindi | ".
                    if (lang != null && lang.toLowerCase().contains("e"))
                        lang_ += "English" + " | ";
                    if (lang != null && lang.toLowerCase().contains("h"))
                        lang_ += "Hindi" + " | ";
                    if (lang != null && lang.toLowerCase().contains("t"))
                        lang_ += "Tamil" + " | ";
                    if (lang != null && lang.toLowerCase().contains("b"))
                        lang_ += "Bengali" + " | ";
                    if (lang != null && lang.toLowerCase().contains("o"))
                        lang_ += "Odia" + " | ";
                    if (lang != null && lang.toLowerCase().contains("k"))
                        lang_ += "Kannada" + " | ";
                    if (lang != null && lang.toLowerCase().contains("u"))
                        lang_ += "Telugu" + " | ";
                    if (lang != null && lang.toLowerCase().contains("l"))
                        lang_ += "Malyalam" + " | ";
                    if (lang != null && lang.toLowerCase().contains("m"))
                        lang_ += "Marathi" + " | ";
                    if (lang != null && lang.toLowerCase().contains("p"))
                        lang_ += "Punjabi" + " | ";
                    if (lang != null && lang.toLowerCase().contains("g"))
                        lang_ += "Gujarati" + " | ";

                    // Drops the trailing three-character " | ", so "English | Hindi | " ends as
                    // "English | Hindi". A code with none of the letters gives an empty result,
                    // which is set as it is.
                    if (!lang_.equals(""))
                        lang_ = lang_.substring(0, lang_.length() - 3);
                    // When langs is null and no cached JSON exists, nothing is set, so lang stays
                    // empty.
                    holder.lang.setText(lang_);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String lang_ = "";
            // Same letter-to-language mapping as the JSON branch, applied to the code from the
            // languages map.
            if (langs != null && langs.toLowerCase().contains("e"))
                lang_ += "English" + " | ";
            if (langs != null && langs.toLowerCase().contains("h"))
                lang_ += "Hindi" + " | ";
            if (langs != null && langs.toLowerCase().contains("t"))
                lang_ += "Tamil" + " | ";
            if (langs != null && langs.toLowerCase().contains("b"))
                lang_ += "Bengali" + " | ";
            if (langs != null && langs.toLowerCase().contains("o"))
                lang_ += "Odia" + " | ";
            if (langs != null && langs.toLowerCase().contains("k"))
                lang_ += "Kannada" + " | ";
            if (langs != null && langs.toLowerCase().contains("u"))
                lang_ += "Telugu" + " | ";
            if (langs != null && langs.toLowerCase().contains("l"))
                lang_ += "Malyalam" + " | ";
            if (langs != null && langs.toLowerCase().contains("m"))
                lang_ += "Marathi" + " | ";
            if (langs != null && langs.toLowerCase().contains("p"))
                lang_ += "Punjabi" + " | ";
            if (langs != null && langs.toLowerCase().contains("g"))
                lang_ += "Gujarati" + " | ";


            if (!lang_.equals(""))
                lang_ = lang_.substring(0, lang_.length() - 3);

            holder.lang.setText(lang_);
        }

    }

    @Override
    public int getItemCount() {
        return code.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView srch_img1;
        TextView srch_name;
        ProgressBar progressBar_srh;
        TextView lang;
        ImageButton play;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole card and the play button both route to onClick.
            itemView.setOnClickListener(this);
            srch_img1 = itemView.findViewById(R.id.srch_img1);
            srch_name = itemView.findViewById(R.id.srch_name1);
            // Re-reads the cache into the adapter field on every holder creation, so a later
            // holder picks up an updated WebSeriesData value for all rows.
            jsonDataBase = context.getSharedPreferences("json_links", Context.MODE_PRIVATE);
            webseriesdata = jsonDataBase.getString("WebSeriesData", webseriesdata);
            progressBar_srh = itemView.findViewById(R.id.progressBar_srch);
            lang = itemView.findViewById(R.id.lang_srchlayout);
            play = itemView.findViewById(R.id.play_srch);
            play.setOnClickListener(this);
        }

        public void onClick(View view) {

            // clickedd runs on the HomePage before the code is looked up, whichever screen then
            // opens.
            int i = getAdapterPosition();
            ((HomePage)context).clickedd();
              String code_ = code.get(i);
              Intent video_act = new Intent(context, videoActivity.class);
              Intent webseries = new Intent(context,WebSeries_activity.class);
            try {
                // When no cached JSON exists, or parsing it fails, neither screen is opened.
                if (webseriesdata != null && !webseriesdata.isEmpty()) {
                    boolean isPresent = false;
                    JSONObject jsonObject = new JSONObject(webseriesdata);
                    Iterator<String> iterator = jsonObject.keys();

                    // Open the web series screen if the code is a web series key, else the video screen
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Strips one leading and one trailing double-quote character from each
                        // key, so a key X wrapped in quote characters compares as X.
                        key = key.replaceAll("^\"|\"$", "");

                        // Every matching key starts WebSeries_activity with the code, and
                        // isPresent stops the video screen from also opening.
                        if (code_.equals(key)) {
                            isPresent = true;
                            webseries.putExtra(keycode1, code_);
                            context.startActivity(webseries);

                        }
                    }

                    // A code that is not a key of the web-series JSON is treated as a video and
                    // opens videoActivity.
                    if (!isPresent) {
                        video_act.putExtra(keycode1, code_);
                        context.startActivity(video_act);

                    }
                }
            } catch (JSONException e) {
                Log.e("fetcch", "inside error" + e);
            }
            return;


        }

    }
}
