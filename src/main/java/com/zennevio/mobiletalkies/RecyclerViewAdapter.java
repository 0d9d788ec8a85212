/*
 * Lists seasons as cards labelled by position, and a tap opens Episodes_Activity for the tapped
 * entry. The label comes only from the position, so names supplies the item count and the value
 * passed on a click, while the single code string is passed unchanged for every season.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
{
    List<String> names;
    Context context;
    String code;

    /**
     * Picasso transformation giving 6dp rounded corners with no visible border; oval(false) keeps
     * the shape a rounded rectangle.
     */
    Transformation roundcorner = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(6)
            .oval(false)
            .build();


    public RecyclerViewAdapter(Context context,List<String> names,String code)
    {
        this.context = context;
        this.names = names;
        this.code = code;
    }


    @NonNull
    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seasons_card,parent,false);
        return new RecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, int position) {

        // Positions are zero-based, so position 0 shows "Season 1" and position 2 shows "Season
        // 3".
        holder.season_name.setText("Season " +(position+1));

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageButton seasonBtn;
        TextView season_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The whole card and the season button share this holder's onClick, so a tap on either
            // opens the same season.
            itemView.setOnClickListener(this);
            season_name = itemView.findViewById(R.id.season_name);
            seasonBtn = itemView.findViewById(R.id.seasonBtn);
            seasonBtn.setOnClickListener(this);
        }
        public void onClick(View view) {

            // The position picks the season name from names, and the extras are keyed video_name
            // and video_code.
            int i = getAdapterPosition();
            Intent seasonact = new Intent(context,Episodes_Activity.class);

            seasonact.putExtra("video_name", names.get(i));
            seasonact.putExtra("video_code", code);
            context.startActivity(seasonact);

        }
    }
}
