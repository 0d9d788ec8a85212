package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a stream link, or a local file under "local_video_player_path", with media controls.
 * Where the media has several audio tracks, the one of the chosen language letter is played.
 */
public class movieActivity extends AppCompatActivity {
    /**
     * The app's language letters, as in the language tables, with the ISO 639-2 codes that media
     * tracks are tagged with.
     */
    static final String[][] LANGUAGES = {{"e", "eng"}, {"h", "hin"}, {"t", "tam"}, {"b", "ben"},
            {"o", "ori"}, {"k", "kan"}, {"u", "tel"}, {"l", "mal"}, {"m", "mar"}, {"p", "pan"}, {"g", "guj"}};
    VideoView videoView;
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        videoView = findViewById(R.id.movie_video);
        Intent intent = getIntent();
        String path = intent.getStringExtra("local_video_player_path");
        lang = intent.getStringExtra("mov_lang_pikchar");
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(this::selectLanguage);
        if (path != null) {
            videoView.setVideoPath(path);
        } else {
            videoView.setVideoURI(Uri.parse(intent.getStringExtra("com.zennevio.movienights.search_textttt")));
        }
        videoView.start();
    }

    /**
     * Selects the first audio track tagged with the language of the chosen letter; the media's own
     * default track plays when none is.
     */
    void selectLanguage(MediaPlayer player) {
        String code = null;
        for (String[] language : LANGUAGES) {
            if (language[0].equals(lang)) {
                code = language[1];
            }
        }
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        for (int i = 0; code != null && i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && code.equals(tracks[i].getLanguage())) {
                player.selectTrack(i);
                return;
            }
        }
    }
}
