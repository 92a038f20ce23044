/** Stand-in for yjPlay's VideoPlayerView (not served by any registry here; a plain player view, no ExoPlayer renderer): the PlayerView with a preview image over its surface, a title bar with a back button that comes and goes with the controller, and the XML children, of which the gesture overlays (tags exo_gesture_*) stay hidden until a gesture. */
package chuangyuan.ycj.videolibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

public final class VideoPlayerView extends FrameLayout {
    private final PlayerView playerView;
    private final ImageView previewImage;
    private final ImageButton backButton;
    private final TextView titleView;
    private PlayerControlView.VisibilityListener visibilityListener;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        previewImage = new ImageView(context);
        playerView.addView(previewImage, 1);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleBar.addView(backButton);
        titleBar.addView(titleView);
        addView(playerView);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        visibilityListener = titleBar::setVisibility;
        playerView.setControllerVisibilityListener(visibilityListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (View view : new View[]{getGestureBrightnessLayout(), getGestureProgressLayout(), getGestureAudioLayout()}) {
            if (view != null) view.setVisibility(GONE);
        }
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public void setShowBack(boolean showBack) {
        backButton.setVisibility(showBack ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public View getGestureBrightnessLayout() {
        return findViewWithTag("exo_gesture_brightness");
    }

    public View getGestureProgressLayout() {
        return findViewWithTag("exo_gesture_progress");
    }

    public View getGestureAudioLayout() {
        return findViewWithTag("exo_gesture_audio");
    }
}
