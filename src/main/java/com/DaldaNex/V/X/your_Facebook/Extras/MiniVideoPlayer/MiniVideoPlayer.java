package com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Plays the video whose address comes under "VideoUrl", full screen with the system's playback
 * controls, and closes with its button or back.
 */
public class MiniVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_video_player);

        final VideoView videoView = findViewById(R.id.VideoPlayerView);
        final ProgressBar progress = findViewById(R.id.VideoPlayerProgress);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(player -> {
            progress.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            progress.setVisibility(View.GONE);
            return false;
        });
        String url = getIntent().getStringExtra("VideoUrl");
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
        findViewById(R.id.VideoPlayerClose).setOnClickListener(v -> onBackPressed());
    }
}
