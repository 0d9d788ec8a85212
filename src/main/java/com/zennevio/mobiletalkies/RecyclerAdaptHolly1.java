/*
 * Binds titles and poster URLs, matched by index, to rows with a rounded poster and a title; a tap
 * on a poster starts holly_inside for that row. Each poster loads through Picasso behind a grey
 * placeholder, and the row's progress bar is hidden when loading succeeds.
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

public class RecyclerAdaptHolly1 extends RecyclerView.Adapter<RecyclerAdaptHolly1.ViewHolder> {
    List<String> poster;
    List<String> title;
    Context context;

    /**
     * Built once per adapter and applied to every poster: 9dp corners, no border width, not oval.
     */
    Transformation roundcorner = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(9)
            .oval(false)
            .build();


    /**
     * Both lists are indexed by row position, so poster must be at least as long as title.
     */
    public RecyclerAdaptHolly1(Context context, List<String> title, List<String> poster) {
        this.context = context;
        this.title = title;
        this.poster = poster;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflates the recycler_holly1 row layout, whose ids the ViewHolder looks up.
        View v = layoutInflater.inflate(R.layout.recycler_holly1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        holder.titlemain.setText(title.get(position));

        // The image is fitted to the view, center-cropped, then given rounded corners. If loading
        // fails the progress bar is left visible.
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
                Intent intent = new Intent(context, holly_inside.class);
                // The extra is position + 1 as a string, so the first row sends "1", together with
                // its title.
                intent.putExtra("selected_tab_holly", String.valueOf((position + 1)));
                intent.putExtra("selected_title_holly", title.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only title's size sets the number of rows.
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
