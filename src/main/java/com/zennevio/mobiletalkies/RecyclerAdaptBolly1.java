/*
 * Binds a list of titles and poster URLs, paired by position, to rows showing a rounded poster and
 * a title; tapping a poster opens bolly_inside for that item. Picasso loads each poster with a
 * grey placeholder and hides the row's progress bar once the image arrives.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class RecyclerAdaptBolly1 extends RecyclerView.Adapter<RecyclerAdaptBolly1.ViewHolder> {
    List<String> poster;
    List<String> title;
    Context context;

    /**
     * One transformation shared by all rows: 9dp rounded corners, zero-width border, not oval.
     */
    Transformation roundcorner = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(9)
            .oval(false)
            .build();


    /**
     * title and poster are read by the same index, so poster needs at least as many entries as
     * title.
     */
    public RecyclerAdaptBolly1(Context context, List<String> title, List<String> poster) {
        this.context = context;
        this.title = title;
        this.poster = poster;
    }

    @NonNull
    @Override
    public RecyclerAdaptBolly1.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Uses the recycler_holly1 row layout and its view ids.
        View v = layoutInflater.inflate(R.layout.recycler_holly1, parent, false);
        return new RecyclerAdaptBolly1.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        holder.titlemain.setText(title.get(position));

        // fit() sizes the image to the view, centerCrop fills it, and then the corners are
        // rounded. On error the progress bar stays visible over the placeholder.
        Picasso.get().load(poster.get(position)).fit().placeholder(R.drawable.grey_bg_image).centerCrop().transform(roundcorner).into(holder.posterimg, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {

            }
        });


        holder.posterimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, bolly_inside.class);
                // Sends a 1-based number as a string along with the title. Example: position 0
                // sends "1".
                intent.putExtra("selected_tab_bolly", String.valueOf((position + 1)));
                intent.putExtra("selected_title_bolly", title.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count comes from title alone.
        return title.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titlemain;
        ImageView posterimg;
        ProgressBar progressBar;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titlemain = itemView.findViewById(R.id.titlerec_holly1);
            posterimg = itemView.findViewById(R.id.posterrec_holly1);
            progressBar = itemView.findViewById(R.id.progressBar_bollyhollytab);

        }
    }
}
