/*
 * Builds a vertical list of titled rows, each holding its own horizontal poster carousel. For
 * every row it sets the title and creates a new HorizontalRecyclerViewAdapter over that row's list
 * of image codes. It passes the same movie and web-series poster maps to every row, so all
 * carousels resolve codes against one shared lookup. Each bind also gives the nested RecyclerView
 * a new horizontal LinearLayoutManager.
 */
package com.zennevio.mobiletalkies.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.mobiletalkies.Adapters.Models.VerticleModel;
import com.zennevio.mobiletalkies.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VerticleRecyclerViewAdapter extends RecyclerView.Adapter<VerticleRecyclerViewAdapter.VerticleViewHolder> {
    ArrayList<VerticleModel> arrayList;
    Context context;
    HashMap<String,String> poster_urls;
    HashMap<String,String> poster_urls_webseries;
    public VerticleRecyclerViewAdapter(Context context,ArrayList<VerticleModel> arrayList,HashMap<String,String> poster_urls,HashMap<String,String> poster_urls_webseries)
    {
            this.context=context;
            this.arrayList=arrayList;
            this.poster_urls=poster_urls;
            this.poster_urls_webseries=poster_urls_webseries;
    }
    public class VerticleViewHolder extends RecyclerView.ViewHolder
    {
        RecyclerView recyclerView;
        TextView title;
        public VerticleViewHolder(@NonNull View view) {
            super(view);
            recyclerView=view.findViewById(R.id.recycler_item_verticle);
            title=view.findViewById(R.id.title_verticle);
        }
    }
    @NonNull
    @Override
    public VerticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verticle,parent,false);
        return new VerticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerticleViewHolder holder, int position) {
        VerticleModel verticleModel=arrayList.get(position);
        String title=verticleModel.getTitle();
        holder.title.setText(title);
        // A new nested adapter is made on every bind, so a recycled row shows the new row's items
        // instead of keeping the previous row's list.
        HorizontalRecyclerViewAdapter horizontalRecyclerViewAdapter =new HorizontalRecyclerViewAdapter(context,verticleModel.getArrayList(),poster_urls,poster_urls_webseries);
        // Without a layout manager the nested RecyclerView would lay out nothing; HORIZONTAL with
        // no reversal makes items run left to right.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        holder.recyclerView.setAdapter(horizontalRecyclerViewAdapter);
    }

    @Override
    public int getItemCount() {
        // One row per model in the list, however many codes its inner list holds.
        return arrayList.size();
    }
}
