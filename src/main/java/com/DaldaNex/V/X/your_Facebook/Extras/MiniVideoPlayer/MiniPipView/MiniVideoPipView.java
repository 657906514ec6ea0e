package com.DaldaNex.V.X.your_Facebook.Extras.MiniVideoPlayer.MiniPipView;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * A small video window over other apps (picture in picture): plays the video under
 * "VideoIsStarted", can be dragged, and its close button ends the service.
 */
public class MiniVideoPipView extends Service {

    private WindowManager windowManager;
    private View pipView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("VideoIsStarted");
        if (url == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (pipView == null) {
            addPipView();
        }
        final VideoView videoView = pipView.findViewById(R.id.PipVideoView);
        videoView.setOnPreparedListener(player -> videoView.start());
        videoView.setVideoURI(Uri.parse(url));
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void addPipView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        pipView = LayoutInflater.from(this).inflate(R.layout.mini_video_pip_view, null);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        float density = getResources().getDisplayMetrics().density;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (240 * density),
                (int) (135 * density), type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = (int) (16 * density);
        params.y = (int) (96 * density);
        pipView.findViewById(R.id.PipCloseButton).setOnClickListener(v -> stopSelf());
        pipView.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            private int startParamX, startParamY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        startY = event.getRawY();
                        startParamX = params.x;
                        startParamY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startParamX + (int) (event.getRawX() - startX);
                        params.y = startParamY + (int) (event.getRawY() - startY);
                        windowManager.updateViewLayout(pipView, params);
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(pipView, params);
    }

    @Override
    public void onDestroy() {
        if (pipView != null) {
            ((VideoView) pipView.findViewById(R.id.PipVideoView)).stopPlayback();
            windowManager.removeView(pipView);
            pipView = null;
        }
        super.onDestroy();
    }
}
