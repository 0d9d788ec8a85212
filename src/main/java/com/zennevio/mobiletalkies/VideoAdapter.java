/*
 * Fills a RecyclerView with local video rows, showing each VideoFiles entry's title, a clock-style
 * duration, its size in whole megabytes and a Glide thumbnail loaded from its path; a row's button
 * opens movieActivity with that path.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * Static, so every adapter reads the list most recently passed to any constructor.
     */
    static ArrayList<VideoFiles> videoFiles;
    private final Context mcontext;

    public VideoAdapter(Context mcontext, ArrayList<VideoFiles> videoFiles) {
        this.mcontext=mcontext;
        this.videoFiles=videoFiles;
    }

    @NonNull
    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mcontext) .inflate(R.layout.local_videoui,parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.ViewHolder holder, int position) {
        long sec=0,min=0,hour=0;
        int duration_ms=0;
        double size=0;
        String duration_modify;
        // Null or unparsable sizes and durations are logged and left at 0, giving "00:00" and
        // "0MB".
        if(videoFiles.get(position).getSize()!=null){
        try {
            size=Double.parseDouble(videoFiles.get(position).getSize());
        }catch (NumberFormatException e){
            Log.e("error","crash "+e);
        }}
        if(videoFiles.get(position).getDuration()!=null){
        try {
            duration_ms=Integer.parseInt(videoFiles.get(position).getDuration());
        }catch (NumberFormatException e){
            Log.e("error","crash is "+e);
        }}
        // Integer division truncates: 3725000 ms gives sec 3725, min 62, hour 1, shown through
        // modulo as "1:2:5" with no padding in the hour case.
        sec=duration_ms/1000;
        min=sec/60;
        hour=min/60;
        if(hour>0){
            duration_modify = hour%24+":"+min%60+":"+sec%60;
        }
        else if(sec%60>9 && min>9 && hour==0){
            duration_modify = min%60+":"+sec%60;
        }
        else if(sec%60<=9 && min>9 && hour==0){
            duration_modify = min%60+":0"+sec%60;
        }
        else if(sec%60>9 && min<=9 && hour==0){
            duration_modify = "0"+min%60+":"+sec%60;
        }
        else{
            duration_modify = "0"+min%60+":0"+sec%60;
        }
        // Bytes round to the nearest megabyte, so 734003200 shows as "734MB" and anything under
        // 500000 bytes as "0MB".
        double megabytes=  Math.round(size / 1000000.0);
        int whole_megabytes = (int) megabytes;
        holder.filename.setText(videoFiles.get(position).getTitle());
        holder.duration.setText(duration_modify);
        holder.size.setText(whole_megabytes+"MB");
        Glide.with(mcontext).load(videoFiles.get(position).getPath()).centerCrop().fitCenter().into(holder.thumbnail);
        // The listener reads the path again at click time for the position bound here.
        holder.btn.setOnClickListener(view -> {
            Intent intent = new Intent(mcontext,movieActivity.class);
            intent.putExtra("local_video_player_path",videoFiles.get(position).getPath());
            mcontext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return videoFiles.size();
    }

    /**
     * Looks up the row views once per inflated row, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView filename,duration,size;
        ImageView thumbnail;
        ImageButton btn;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.thumbnail_);
            filename=itemView.findViewById(R.id.video_name);
            duration=itemView.findViewById(R.id.duration);
            size=itemView.findViewById(R.id.size_video);
            btn=itemView.findViewById(R.id.video_player_btn);
        }
    }
}
