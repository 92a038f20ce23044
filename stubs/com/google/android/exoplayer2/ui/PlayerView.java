/** Stand-in for ExoPlayer's PlayerView (not served by any registry here): the video surface under a PlayerControlView that a tap shows or hides. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final PlayerControlView controller;

    public PlayerView(Context context) {
        super(context);
        addView(surfaceView = new SurfaceView(context));
        addView(controller = new PlayerControlView(context));
        // A later setOnClickListener replaces this toggle, unlike ExoPlayer's PlayerView, which
        // toggles from its touch handling.
        setOnClickListener(v -> {
            if (controller.isVisible()) controller.hide();
            else controller.show();
        });
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public PlayerControlView getController() {
        return controller;
    }
}
