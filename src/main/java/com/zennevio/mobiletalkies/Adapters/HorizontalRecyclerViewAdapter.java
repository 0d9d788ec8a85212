/*
 * Binds a horizontal list of image codes to rounded poster thumbnails and opens a detail screen
 * when one is tapped. Each code is looked up first in the movie poster map and, if it is missing
 * there, in the web-series map, and Picasso loads the URL it finds with one shared rounded-corner
 * transformation. The same lookup decides on tap whether the code goes to videoActivity or
 * WebSeries_activity, passed under the keycode1 extra. The list and both maps are stored as given,
 * not copied, so changes the caller makes to them show up on the next bind.
 */
package com.zennevio.mobiletalkies.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.mobiletalkies.Adapters.Models.HorizontalModel;
import com.zennevio.mobiletalkies.R;
import com.zennevio.mobiletalkies.WebSeries_activity;
import com.zennevio.mobiletalkies.videoActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.HorizontalViewHolder> {
    /**
     * Extra key under which the tapped image code is passed to either detail activity.
     */
    public static final String keycode1="com.example.movienights.search_text";
    /**
     * Built once and reused by every bind: 6dp rounded corners, a zero-width border, and a
     * rectangle rather than an oval.
     */
    Transformation roundcorner=new RoundedTransformationBuilder().borderColor(Color.BLACK).borderWidthDp(0).cornerRadiusDp(6).oval(false).build();
    ArrayList<HorizontalModel> arrayList;
    Context context;
    HashMap<String,String> poster_urls;
    HashMap<String,String> poster_urls_webseries;
    public HorizontalRecyclerViewAdapter(Context context, ArrayList<HorizontalModel> arrayList, HashMap<String,String> poster_urls,HashMap<String,String> poster_urls_webseries) {
        this.context=context;
        this.arrayList=arrayList;
        this.poster_urls=poster_urls;
        this.poster_urls_webseries=poster_urls_webseries;
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        ImageView poster_img;
        public HorizontalViewHolder(View view) {
            super(view);
            poster_img=view.findViewById(R.id.image_horizontal_recycler);
        }
    }

    @NonNull
    @Override
    public HorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal,parent,false);
        return new HorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalViewHolder holder, int position) {
        // Resets the recycled view to the grey placeholder first, so the previous row's poster is
        // not shown while the new one loads.
        holder.poster_img.setImageResource(R.drawable.grey_bg_image);
        String imgcode=arrayList.get(position).getImgCode();
        // The movie map is checked first, so a code present in both maps is treated as a movie.
        String url=poster_urls.get(imgcode);
        if(url!=null)
        {
            // fit() sizes the request to the ImageView, so the load waits until the view has been
            // measured; centerCrop fills the view before the corners are rounded.
            Picasso.get().load(url).fit().placeholder(R.drawable.grey_bg_image).centerCrop().transform(roundcorner).into(holder.poster_img, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }
        else{
            url=poster_urls_webseries.get(imgcode);
            Picasso.get().load(url).fit().placeholder(R.drawable.grey_bg_image).centerCrop().transform(roundcorner).into(holder.poster_img, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }
        // Codes without a movie poster are opened as web series
        holder.itemView.setOnClickListener((view)->{
            // The map is checked again when the item is tapped, so the choice of screen follows
            // the map's contents at that moment, not at bind time.
            Intent video_act=new Intent(context,videoActivity.class);
            Intent webseries=new Intent(context,WebSeries_activity.class);
            if(poster_urls.get(imgcode)!=null){
            video_act.putExtra(keycode1,imgcode);
            context.startActivity(video_act);
            }
            else {
                webseries.putExtra(keycode1,imgcode);
                context.startActivity(webseries);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One thumbnail per model in the list.
        return arrayList.size();
    }
}
