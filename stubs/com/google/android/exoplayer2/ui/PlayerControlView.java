/** Stand-in for ExoPlayer's PlayerControlView (not served by any registry here): a play/pause button over the video, shown and hidden with each change reported to its VisibilityListener. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class PlayerControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final ImageButton playPauseButton;
    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        super(context);
        playPauseButton = new ImageButton(context);
        setPlaying(false);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setOnPlayPauseClickListener(OnClickListener listener) {
        playPauseButton.setOnClickListener(listener);
    }

    public void setPlaying(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Unlike ExoPlayer's control view, which hides itself again after a show timeout (5000 ms by
     * default), this stub keeps the controls shown until hide() is called.
     */
    public void show() {
        setShown(VISIBLE);
    }

    public void hide() {
        setShown(GONE);
    }

    private void setShown(int visibility) {
        if (getVisibility() == visibility) return;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }
}
