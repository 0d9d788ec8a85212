/*
 * Lists episode links as cards. A tap resolves the tapped link's redirects off the main thread,
 * then opens Size_Notice with the final link and the language. A flag on the hosting
 * Episodes_Activity lets only the first tap through, so context must be that activity or the cast
 * in onClick fails. The network step runs on a one-off single-thread executor, and its result is
 * posted back through a Handler to the thread that handled the click.
 */
package com.zennevio.mobiletalkies;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerViewAdapter2.ViewHolder>
{
    List<String> url;
    Context context;
    String season;
    String lang;

    public RecyclerViewAdapter2(Context context,List<String> url,String season,String lang)
    {
        this.context = context;
        this.url = url;
        this.season = season;
        this.lang = lang;
    }

    @NonNull
    @Override
    public RecyclerViewAdapter2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episodes_listcard,parent,false);
        return new RecyclerViewAdapter2.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapter2.ViewHolder holder, int position) {
        // A list with one link is shown as the whole season with a blank episode number; otherwise
        // position 0 reads "Episode 1" and "E1".
        if(url.size()==1) {
            holder.name.setText("Complete " + season);
            holder.episode_no.setText(" ");
        }else{
        holder.name.setText("Episode "+(position+1));
        holder.episode_no.setText("E"+(position+1));
        }

    }

    @Override
    public int getItemCount() {
        return url.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Extra key the resolved link is sent under.
         */
        public static final String keylink="com.zennevio.movienights.search_textttt";
        TextView episode_no,name;
        ImageButton play_videoBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            play_videoBtn = itemView.findViewById(R.id.btn_episodes);
            episode_no = itemView.findViewById(R.id.episode_number);
            name = itemView.findViewById(R.id.episodename);
            play_videoBtn.setOnClickListener(this);
        }


        public void onClick(View view) {
            int i = getAbsoluteAdapterPosition();
            boolean clicked = ((Episodes_Activity)context).clicked_double;
            // clicked_double is set before any work starts and is not cleared in this adapter, so
            // further taps on any episode do nothing while it stays true.
            if(!clicked) {
                ((Episodes_Activity)context).clicked_double = true;
                ((Episodes_Activity)context).clickedd();
                // A one-element array lets the background lambda and the posted Runnable replace
                // the link, since captured locals must be effectively final.
                String[] link = {url.get(i)};
                Log.d("debuug", "link" + link[0]);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.myLooper());
                executor.execute(() -> {

                    // Follow redirects to resolve the final URL
                    try {
                        URL url1 = new URL(link[0]);
                        URLConnection connection = url1.openConnection();
                        connection.connect();
                        InputStream in = connection.getInputStream();
                        // Opening and reading the stream makes the connection fetch the response.
                        // For HTTP, redirects are then followed, and getURL reports the address
                        // reached after them rather than the one given.
                        in.read();
                        in.close();

                        link[0] = String.valueOf(connection.getURL());

                    } catch (Throwable e) {
                        // On any failure the link is forwarded to Size_Notice as it was given.
                        Log.d("debuug", "link not resolved " + e);
                    }

                    // The Handler was built on the clicking thread's Looper, so the Intent is
                    // started back on that thread rather than on the executor.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every "redir" in the link becomes "download", so a link containing
                            // /redir/ ends up containing /download/ instead.
                            link[0] = link[0].replace("redir","download");

                            Intent intent = new Intent(view.getContext(), Size_Notice.class);
                            intent.putExtra(keylink, link[0]);
                            intent.putExtra("mov_lang_pikchar",lang);
                            Log.d("debuug","web link"+link[0]+" l "+lang);
                            view.getContext().startActivity(intent);
                        }
                    });


                });
                // shutdown accepts no new tasks but lets the queued resolution finish, after which
                // the executor's thread ends.
                executor.shutdown();
            }

        }
    }

}
