/*
 * Shows how much data a stream will use before it plays, and lets the user pick one of up to six
 * languages. onCreate reads a link and a string of letters from the intent, and showNotice shows
 * one button per letter, then starts a background thread that follows redirects and reads the
 * file's content-length into a shared one-element array. A 20 s CountDownTimer on the main thread
 * checks that array every 50 ms and fills in the notice once a value arrives, or when time runs
 * out. The thread may rewrite the link field, and startmovie forwards whatever link holds at click
 * time to movieActivity.
 */
package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Size_Notice extends AppCompatActivity {

    ImageView notice_btn;
    ImageView box_notice;
    ImageView black_bg_notice;
    TextView text_notice;
    Button lang_btn1;
    Button lang_btn2;
    Button lang_btn3;
    Button lang_btn4;
    Button lang_btn5;
    Button lang_btn6;
    TextView lang_text_notice;
    ProgressBar buffering;
    /**
     * String of letters from the intent; each letter it contains shows the button mapped to that
     * letter below, and its exact value picks the notice layout.
     */
    String lang;
    /**
     * Starts as the intent's address and is replaced by the background thread with the redirected,
     * possibly rewritten one.
     */
    String link;
    /**
     * Created in showNotice and cancelled in onDestroy.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size__notice);

        notice_btn=findViewById(R.id.notice_btn_);
        box_notice=findViewById(R.id.notice_box_);
        black_bg_notice=findViewById(R.id.black_bg_size_notice);

        text_notice=findViewById(R.id.text_notice_);

        lang_btn1=findViewById(R.id.sizentc_btn_1);
        lang_btn2=findViewById(R.id.sizentc_btn_2);
        lang_btn3=findViewById(R.id.sizentc_btn_3);
        lang_btn4=findViewById(R.id.sizentc_btn_4);
        lang_btn5=findViewById(R.id.sizentc_btn_5);
        lang_btn6=findViewById(R.id.sizentc_btn_6);
        lang_text_notice=findViewById(R.id.text_notice_lang_);

        buffering=findViewById(R.id.progressBar_size_notice);

        Intent i=getIntent();
        link=i.getStringExtra("com.zennevio.movienights.search_textttt");
        lang=i.getStringExtra("mov_lang_pikchar");
        // Must come after the views and both extras are set, since it reads lang at once and its
        // thread reads link.
        showNotice();

        // Each button forwards one fixed letter, so a button's choice replaces the full lang
        // string.
        lang_btn1.setOnClickListener(v -> startmovie("h"));
        lang_btn2.setOnClickListener(v -> startmovie("e"));
        lang_btn3.setOnClickListener(v -> startmovie("u"));
        lang_btn4.setOnClickListener(v -> startmovie("t"));
        lang_btn5.setOnClickListener(v -> startmovie("l"));
        lang_btn6.setOnClickListener(v -> startmovie("g"));


        // The play button instead passes lang unchanged, which in the layout that shows it is
        // null, "h" or "e".
        notice_btn.setOnClickListener(v -> startmovie(lang));
    }
    /**
     * Shows the dark overlay and spinner before launching, so the screen looks busy until onStop
     * hides them again.
     */
    private void startmovie(String language) {
            black_bg_notice.setVisibility(View.VISIBLE);
            buffering.setVisibility(View.VISIBLE);
            Intent i = new Intent(Size_Notice.this, movieActivity.class);
            i.putExtra("com.zennevio.movienights.search_textttt", link);
            i.putExtra("mov_lang_pikchar", language);
            startActivity(i);
    }

    /**
     * Used only by the single-language layout, where the play button replaces the choice buttons
     * showNotice made visible.
     */
    private void hidebtn() {
            lang_btn1.setVisibility(View.GONE);
            lang_btn2.setVisibility(View.GONE);
            lang_btn3.setVisibility(View.GONE);
            lang_btn4.setVisibility(View.GONE);
            lang_btn5.setVisibility(View.GONE);
            lang_btn6.setVisibility(View.GONE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Clears the overlay set by startmovie, so returning from movieActivity shows the notice
        // rather than the spinner.
        black_bg_notice=findViewById(R.id.black_bg_size_notice);
        buffering=findViewById(R.id.progressBar_size_notice);
        black_bg_notice.setVisibility(View.GONE);
        buffering.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The size wait ends with the screen, so its views and toast are left alone.
        timer.cancel();
    }

    private void showNotice() {

        // One check per letter, not an exact match: for example lang "he" shows buttons 1 and 2.
        if(lang.contains("h")){
            lang_btn1.setVisibility(View.VISIBLE);
        }
        if(lang.contains("e")){
            lang_btn2.setVisibility(View.VISIBLE);
        }
        if(lang.contains("u")){
            lang_btn3.setVisibility(View.VISIBLE);
        }
        if(lang.contains("t")){
            lang_btn4.setVisibility(View.VISIBLE);
        }
        if(lang.contains("l")){
            lang_btn5.setVisibility(View.VISIBLE);
        }
        if(lang.contains("g")){
            lang_btn6.setVisibility(View.VISIBLE);
        }
            // A one-element array lets the thread lambda write the result; "..." means still
            // fetching, null means the header was missing.
            final String[] size = {"..."};
            new Thread(() -> {
                try {
                    URL url = new URL(link);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Once the stream is opened and read, HttpURLConnection has followed the
                    // redirects it handles, so getURL returns the address reached.
                    InputStream is = connection.getInputStream();
                    is.read();
                    is.close();
                    link= String.valueOf(connection.getURL());

                } catch (Exception ignored) {
                }
                // If resolving failed, link keeps its earlier value, and the "redir" rewrite still
                // applies to it.
                if (link!=null) {
                    if (link.contains("redir"))
                        link= link.replace("redir", "download");
                }
                try {
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // A missing header gives null, which makes parseDouble throw; size then stays
                    // null, onTick never accepts it, and onFinish reports the size as unknown.
                    size[0] =conn.getHeaderField("content-length");
                    ((HttpURLConnection) conn).disconnect();
                    // Bytes to whole MB as text. For example, 734003200 becomes 734.0032 and then
                    // "734.0". Anything under 500000 bytes rounds to "0.0".
                    double length = Double.parseDouble(size[0]);
                    long file_length = (long) length;
                    double megabytes= file_length / 1000000.0;
                    size[0] = String.valueOf((double) Math.round(megabytes));

                } catch (Exception e) {
                    // On any failure here size keeps its last value, "..." or null.
                    e.printStackTrace();
                }

            }).start();
            // Up to 400 ticks in 20 s; both callbacks run on the main thread, so they may touch
            // views the worker thread must not.
            timer = new CountDownTimer(20000,50) {

                public void onTick(long millisUntilFinished) {
                    // Any finished value counts, "0.0" included; the first such tick builds the
                    // notice.
                    if(size[0]!=null&& !"...".equals(size[0])){
                        // Exactly "h" or "e", or no lang, gets the play-button layout; any other
                        // string keeps the language buttons and hides the play button.
                        if(lang==null || lang.equals("h") || lang.equals("e")) {
                            lang_text_notice.setVisibility(View.GONE);
                            text_notice.setVisibility(View.VISIBLE);
                            notice_btn.setVisibility(View.VISIBLE);
                            hidebtn();
                            box_notice.setMaxHeight(200);
                            box_notice.setVisibility(View.VISIBLE);
                            // A zero size is worded as unknown here rather than shown as 0 MB.
                            if (size[0].equals("0.0")) {
                                text_notice.setText("Data needed to watch can't be loaded! simply click on Play!");
                            } else {
                                text_notice.setText("You will consume " + size[0] + "MB of data while watching this movie/show");
                            }
                            text_notice.setTextSize(17);
                            buffering.setVisibility(View.GONE);
                        }
                        else{
                            lang_text_notice.setVisibility(View.VISIBLE);
                            if (size[0].equals("0.0")) {
                                text_notice.setText("Data needed to watch can't be loaded, please continue!");
                            } else {
                                text_notice.setText("Data required to watch : " + size[0] + " MB");}
                            text_notice.setVisibility(View.VISIBLE);
                            notice_btn.setVisibility(View.GONE);
                            box_notice.setVisibility(View.VISIBLE);
                            buffering.setVisibility(View.GONE);
                        }
                        // Stopping the timer keeps later ticks from redoing the layout, and a
                        // cancelled CountDownTimer does not call onFinish.
                        this.cancel();
                    }
                }

                // Runs only if no accepted result came within 20 s. A size still being fetched
                // ("...") counts as unknown. The toast below is shown every time this runs.
                public void onFinish() {
                    // Same two layouts as onTick, with the size text chosen by whether a value
                    // ever arrived instead of by "0.0".
                    if(lang==null || lang.equals("h") || lang.equals("e")) {
                        lang_text_notice.setVisibility(View.GONE);
                        text_notice.setVisibility(View.VISIBLE);
                        notice_btn.setVisibility(View.VISIBLE);
                        box_notice.setVisibility(View.VISIBLE);
                        hidebtn();
                        box_notice.setMaxHeight(200);
                        if (size[0] == null || "...".equals(size[0])) {
                            text_notice.setText("Data needed to watch can't be loaded! simply click on Play!");
                        } else {
                            text_notice.setText("You will consume " + size[0] + "MB of data while watching this movie/show");
                        }
                        text_notice.setTextSize(17);
                        buffering.setVisibility(View.GONE);
                    }else{
                        lang_text_notice.setVisibility(View.VISIBLE);
                        if (size[0] == null || "...".equals(size[0])) {
                            text_notice.setText("Data needed to watch can't be loaded, please continue!");
                        } else {
                            text_notice.setText("Data required to watch : " + size[0] + " MB");}
                        text_notice.setVisibility(View.VISIBLE);
                        notice_btn.setVisibility(View.GONE);
                        box_notice.setVisibility(View.VISIBLE);
                        buffering.setVisibility(View.GONE);
                    }
                    this.cancel();
                    Toast.makeText(Size_Notice.this, "Unable to load video, please reopen this movie", Toast.LENGTH_LONG).show();
}}.start();
    }
}
