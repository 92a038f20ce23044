/** Stand-in for yjPlay's ExoUserPlayer (not served by any registry here; no ExoPlayer renderer): the controller's button plays the uri through android.media.MediaPlayer on the VideoPlayerView's surface, looping the given number of times. */
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public class ExoUserPlayer {
    final VideoPlayerView videoPlayerView;
    private final String uri;
    private int looping;
    private MediaPlayer player;
    private SurfaceHolder surface;
    private boolean prepared;
    private boolean playWhenReady;

    ExoUserPlayer(VideoPlayerView videoPlayerView, String uri, int looping) {
        this.videoPlayerView = videoPlayerView;
        this.uri = uri;
        this.looping = looping;
        ((SurfaceView) videoPlayerView.getPlayerView().getVideoSurfaceView()).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (player != null) player.setDisplay(null);
            }
        });
        videoPlayerView.getPlayerView().getController().setOnPlayPauseClickListener(v -> {
            if (player == null) startPlayer();
            else setStartOrPause(!playWhenReady);
        });
    }

    private void startPlayer() {
        player = new MediaPlayer();
        try {
            player.setDataSource(uri);
        } catch (IOException | RuntimeException e) {
            releasePlayers();
            return;
        }
        if (surface != null) player.setDisplay(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            setStartOrPause(playWhenReady);
        });
        player.setOnCompletionListener(mp -> {
            if (looping-- > 0) mp.start();
            else setStartOrPause(false);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            releasePlayers();
            return true;
        });
        playWhenReady = true;
        player.prepareAsync();
    }

    /** Plays (as soon as it is prepared) or pauses a player the user has started. */
    public void setStartOrPause(boolean start) {
        if (player == null) return;
        playWhenReady = start;
        if (prepared) {
            if (start) {
                player.start();
                videoPlayerView.getPreviewImage().setVisibility(View.GONE);
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        videoPlayerView.getPlayerView().getController().setPlaying(start);
    }

    public void seekTo(long position) {
        if (prepared) player.seekTo((int) position);
    }

    long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void releasePlayers() {
        if (player != null) player.release();
        player = null;
        prepared = playWhenReady = false;
        videoPlayerView.getPreviewImage().setVisibility(View.VISIBLE);
        videoPlayerView.getPlayerView().getController().setPlaying(false);
    }

    /** Lays the window out full screen in landscape. */
    public void onConfigurationChanged(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Leaves landscape full screen and returns false, or returns true when back may close the screen. */
    public boolean onBackPressed() {
        if (activity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) return true;
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return false;
    }

    Activity activity() {
        return (Activity) videoPlayerView.getContext();
    }
}
