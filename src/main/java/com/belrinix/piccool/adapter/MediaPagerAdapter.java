/*
 * Builds the pages of a swipeable media viewer, where each page is a video player with gesture
 * overlays, a view for very large still images, or a zoomable photo view for normal images and
 * GIFs. instantiateItem inflates and wires a page, then records its root view, its nav-bar spacer
 * and its video controller in maps keyed by position; destroyItem removes those entries and
 * releases the player. currentPosition, set by the host through setCurrentPosition, picks the page
 * that runs the shared-element enter transition, the video that the resume, pause, back and
 * configuration calls act on, and the item that gets deleted. The enter transition is wired at
 * most once per adapter, guarded by transitionStarted.
 */
package com.belrinix.piccool.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.listener.OnGestureVolumeListener;
import chuangyuan.ycj.videolibrary.video.GestureVideoPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.ViewFactory;
import com.belrinix.piccool.view.bitmapview.BitmapSource;
import com.belrinix.piccool.view.bitmapview.GestureBitmapView;
import com.belrinix.piccool.view.bitmapview.photoview.PhotoView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.gyf.barlibrary.ImmersionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Used for inflating layouts, reading bar heights and driving the window's postponed
     * shared-element enter transition.
     */
    private Activity activity;
    /**
     * A new list filled from the constructor argument, so removals here do not touch the caller's
     * list; getMediaList hands out this internal list itself.
     */
    private List<Media> mediaList = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private ControllerVisibilityListener controllerVisibilityListener;
    /**
     * Root view of every built page, keyed by adapter position, so destroyItem,
     * getCurrentTransitionView and onConfigurationChanged can find it again.
     */
    private Map<Integer, View> pageViews = new HashMap<>();
    /**
     * Bottom spacer inside each video page, kept so onConfigurationChanged can collapse or restore
     * its height.
     */
    private Map<Integer, View> navBarViews = new HashMap<>();
    /**
     * Has entries only for video pages, so a null lookup means the page at that position is not a
     * video or has not been built.
     */
    private Map<Integer, GestureVideoPlayer> playerControllers = new HashMap<>();

    /**
     * Starts at 0; only the page whose position equals this value starts the enter transition when
     * it is built.
     */
    int currentPosition = 0;
    int loadCount = 0;

    /**
     * Set once the first enter transition is wired and never cleared here, so pages built later
     * never start another one.
     */
    boolean transitionStarted = false;
    /**
     * When true, startSharedElementTransition does nothing, so the content views keep their
     * visibility as inflated.
     */
    boolean transitionDisabled = false;

    public MediaPagerAdapter(Activity activity, List<Media> mediaList) {
        this.activity = activity;
        this.mediaList.addAll(mediaList);
    }

    public void setTransitionDisabled(boolean transitionDisabled) {
        this.transitionDisabled = transitionDisabled;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener controllerVisibilityListener) {
        this.controllerVisibilityListener = controllerVisibilityListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page after
        // notifyDataSetChanged, which removeCurrentMedia relies on so that pages after a removed
        // item show their shifted media and the position-keyed maps stay in step.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page root itself, so identity is the right
        // test.
        return view == object;
    }

    /**
     * Chooses one of three layouts: video; big image when the stored size is over twice the screen
     * in either dimension and the item is not a GIF; otherwise the PhotoView page. Each page is
     * added to the container and returned as its own key object.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        loadCount = 0;

        final View root;
        final Media media = mediaList.get(position);
        System.out.println(currentPosition);

        if (media.isVideo()) {
            root = LayoutInflater.from(activity).inflate(R.layout.item_pager_video, null);
            final VideoPlayerView playerView = (VideoPlayerView) root.findViewById(R.id.player_video);
            // The preview ImageView serves as the shared element, named by the media UID just like
            // the image pages.
            ImageView sharedElementView = (ImageView) root.findViewById(R.id.iv_pre);

            sharedElementView.setTransitionName(media.getUID());
            sharedElementView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playerView.getPreviewImage().setScaleType(ImageView.ScaleType.FIT_CENTER);

            View view = playerView.findViewById(R.id.view_nav_bar);
            // With the toolbar at the bottom the spacer is navigation bar height plus the action bar
            // height; otherwise it is the navigation bar height alone.
            view.getLayoutParams().height = MediaRepository.getInstance().isBottomBarEnabled() ? ThemeManager.getTintedNavigationBarHeight(activity) + ImmersionBar.getActionBarHeight(activity) : ThemeManager.getTintedNavigationBarHeight(activity);
            navBarViews.put(position, view);

            playerView.setShowBack(false);

            // Loads a frame of the video as a bitmap into the player's preview; on success the
            // decoded size is written back into the media as strings, and the same bitmap is
            // copied into the shared element so the transition has an image. Returning false still
            // lets Glide set the preview target.
            GlideHelper.withView(container).asBitmap()
                    .load(media.getPath())
                    .dontAnimate()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            media.setWidth(resource.getWidth() + "");
                            media.setHeight(resource.getHeight() + "");
                            sharedElementView.setImageBitmap(resource);
                            return false;
                        }
                    })
                    .placeholder(ViewFactory.getPlaceholder(activity, ThemeManager.getInstance().getTintColor()))
                    .into(playerView.getPreviewImage());

            // Called before the player is built; the player view stays hidden until the transition
            // ends.
            startSharedElementTransition(position, sharedElementView, playerView);

            // Builds a gesture-enabled player for the media path, looping Integer.MAX_VALUE times.
            final GestureVideoPlayer playerController = (GestureVideoPlayer) new VideoPlayerManager.Builder(VideoPlayerManager.TYPE_PLAY_GESTURE, playerView)
                    .setPlayUri(media.getPath())
                    .setLooping(Integer.MAX_VALUE)
                    .create();
            VideoPlayerManager.getInstance().setClick(true);
            try {
                // Keep the player's own visibility listener working behind ours
                Field field = playerView.getClass().getDeclaredField("visibilityListener");
                // The field is read through reflection and is not public, so access must be opened
                // first; if the field is missing the exception is printed and only the library's
                // own listener stays in place.
                field.setAccessible(true);
                final PlayerControlView.VisibilityListener listener = (PlayerControlView.VisibilityListener) field.get(playerView);
                playerView.getPlayerView().setControllerVisibilityListener(visibility -> {
                    if (controllerVisibilityListener != null) {
                        // A visibility of View.VISIBLE means shown; any other value is
                        // reported as hidden.
                        if (visibility == View.VISIBLE) controllerVisibilityListener.onControllerShown();
                        else controllerVisibilityListener.onControllerHidden();
                    }
                    listener.onVisibilityChange(visibility);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerController.setPlayerGestureOnTouch(true);

            // These overlay views are looked up once and captured by the gesture listeners below.
            ImageView exo_audio_img = (ImageView) playerView.findViewById(R.id.exo_video_audio_img);
            ProgressBar exo_audio_pro = (ProgressBar) playerView.findViewById(R.id.exo_video_audio_pro);
            ImageView exo_brightness_img = (ImageView) playerView.findViewById(R.id.exo_video_brightness_img);
            ProgressBar exo_brightness_pro = (ProgressBar) playerView.findViewById(R.id.exo_video_brightness_pro);
            TextView exo_progress = (TextView) playerView.findViewById(R.id.exo_video_dialog_pro_text);

            playerController.setOnGestureBrightnessListener(new chuangyuan.ycj.videolibrary.listener.OnGestureBrightnessListener() {
                @Override
                public void setBrightnessPosition(int max, int progress) {
                    // Each callback makes the brightness overlay visible, and the max is set
                    // before the progress because a ProgressBar clamps progress to its current
                    // max.
                    playerView.getGestureBrightnessLayout().setVisibility(View.VISIBLE);
                    exo_brightness_pro.setMax(max);
                    exo_brightness_img.setImageResource(R.drawable.ic_brightness_6_white_48px);
                    exo_brightness_pro.setProgress(progress);
                }
            });
            playerController.setOnGestureProgressListener(new chuangyuan.ycj.videolibrary.listener.OnGestureProgressListener() {
                @Override
                public void showProgressDialog(long newPosition, long currentPosition, String newPositionStr, String currentPositionStr) {
                    // While dragging, only the text shows the target time, formatted as new
                    // position and current position.
                    playerView.getGestureProgressLayout().setVisibility(View.VISIBLE);
                    exo_progress.setTextColor(Color.WHITE);
                    exo_progress.setText(newPositionStr + "/" + currentPositionStr);
                }

                @Override
                public void endGestureProgress(long currentPosition) {
                    // The seek happens once, when the drag gesture ends.
                    playerController.seekTo(currentPosition);
                }
            });
            playerController.setOnGestureVolumeListener(new OnGestureVolumeListener() {
                @Override
                public void setVolumePosition(int max, int progress) {
                    playerView.getGestureAudioLayout().setVisibility(View.VISIBLE);
                    exo_audio_pro.setMax(max);
                    exo_audio_pro.setProgress(progress);
                    // A volume of 0 shows the muted icon; any other value shows the sound-on icon.
                    exo_audio_img.setImageResource(progress == 0 ? R.drawable.ic_volume_off_white_48px : R.drawable.ic_volume_up_white_48px);
                }
            });
            // The helper overlay adds left and right tap zones over the player; both report the
            // same page position, so telling them apart is up to the listener.
            if (MediaRepository.getInstance().isClickHelperEnabled()) {
                View left_right = LayoutInflater.from(activity).inflate(R.layout.helper_gallery_click, null);
                playerView.addView(left_right);
                left_right.findViewById(R.id.left).setOnClickListener(v -> {if (itemClickListener != null) itemClickListener.onItemClick(position);});
                left_right.findViewById(R.id.right).setOnClickListener(v -> {if (itemClickListener != null) itemClickListener.onItemClick(position);});
            }

            // Registered so destroyItem can release it and the current-video methods can reach it.
            playerControllers.put(position, playerController);

        } else {

            // Example with a 1080x1920 screen: a 3000x2000 image has width 3000 > 2160 and takes
            // the big-image path, while a 2000x3000 image stays under 2160 and 3840 and gets a
            // PhotoView. GIFs always take the PhotoView path.
            if ((media.getWidthInt() > App.getScreenWidth() * 2 || media.getHeightInt() > App.getScreenHeight() * 2) && !media.isGif()) {
                root = LayoutInflater.from(activity).inflate(R.layout.item_pager_big_image, null);

                final GestureBitmapView bitmapView = (GestureBitmapView) root.findViewById(R.id.pv_image);
                final ImageView sharedElementView = (ImageView) root.findViewById(R.id.iv_pre);
                sharedElementView.setTransitionName(media.getUID());

                // The screen-width-fitted bitmap goes into the thumbnail, with the rotation in the
                // cache key; only when it is ready does the big-image view receive its size and a
                // source built from the file Uri and that bitmap.
                GlideHelper.withView(container).asBitmap()
                        .load(media.getPath())
                        .apply(RequestOptions.signatureOf(new ObjectKey(media.readPictureDegree())))
                        .placeholder(ViewFactory.getPlaceholder(activity, ThemeManager.getInstance().getTintColor()))
                        .fitCenterSize(App.getScreenWidth())
                        .dontAnimate()
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                bitmapView.setImageSize(resource.getWidth(), resource.getHeight());
                                bitmapView.setBitmapSource(BitmapSource.create(activity, Uri.parse("file://" + media.getPath()), resource));
                                return false;
                            }
                        })
                        .into(sharedElementView);

                // The cast picks the view's own bitmap-click listener type for the lambda.
                bitmapView.setOnClickListener((GestureBitmapView.OnBitmapClickListener) view -> {if (itemClickListener != null) itemClickListener.onItemClick(position);});

                // The thumbnail is the shared element here, while the big-image view stays hidden
                // until the transition ends.
                startSharedElementTransition(position, sharedElementView, bitmapView);

            } else {
                root = LayoutInflater.from(activity).inflate(R.layout.item_pager_image, null);

                final PhotoView photoView = (PhotoView) root.findViewById(R.id.pv_image);
                // Lets the ViewPager take a swipe once the zoomed image has been panned to its
                // edge.
                photoView.setAllowParentInterceptOnEdge(true);
                // With no known height the double-tap zoom keeps its default, as it is worked out
                // from the stored size; the image and the click listener are set all the same.
                if (media.getHeightInt() > 0)
                    photoView.getAttacher().setDoubleTapZoom(activity, media);

                final ImageView sharedElementView = (ImageView) root.findViewById(R.id.iv_pre);

                // GIFs animate through a separate ImageView over a photo view filled with the
                // background color, while still images use the photo view itself as the shared
                // element, with the thumbnail gone and nothing to hide or restore.
                if (MediaRepository.getInstance().isTransitionEnabled()) {
                    if (media.isGif()) {
                        photoView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
                        sharedElementView.setTransitionName(media.getUID());
                        sharedElementView.setVisibility(View.VISIBLE);
                        GlideHelper.withView(container)
                                .load(media.getPath())
                                .placeholder(ViewFactory.getPlaceholder(activity, ThemeManager.getInstance().getTintColor()))
                                .fitCenterSize(App.getScreenHeight())
                                .dontAnimate()
                                .into(sharedElementView);
                        startSharedElementTransition(position, sharedElementView, photoView);
                    } else {
                        photoView.setTransitionName(media.getUID());
                        // GONE also makes getCurrentTransitionView return the photo view for this
                        // page.
                        sharedElementView.setVisibility(View.GONE);
                        startSharedElementTransition(position, photoView, null);
                    }
                }

                // The EXIF turn is part of the key, so a rotated image is read again.
                GlideHelper.withView(container)
                        .load(media.getPath())
                        .apply(RequestOptions.signatureOf(new ObjectKey(media.readPictureDegree())))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(ViewFactory.getPlaceholder(activity, ThemeManager.getInstance().getTintColor()))
                        .into(photoView);

                // A tap reports the page position to the host listener, if one is set.
                photoView.setOnClickListener(view -> {if (itemClickListener != null) itemClickListener.onItemClick(position);});
            }
        }

        // Storing the root lets destroyItem remove it later and the transition and configuration
        // methods find it.
        pageViews.put(position, root);
        container.addView(root);
        return root;
    }

    /**
     * Runs only for the page at currentPosition, only once, and only when transitions are on and
     * not disabled. The content view is hidden and the shared element shown, then the postponed
     * enter transition starts on the shared element's first pre-draw. Returning false skips that
     * draw pass, and the listener removes itself so it fires once.
     */
    private void startSharedElementTransition(final int position, final View sharedElementView, final View thumbnailView) {
        if (!transitionDisabled && currentPosition == position && !transitionStarted && MediaRepository.getInstance().isTransitionEnabled()) {
            if (thumbnailView != null)
                thumbnailView.setVisibility(View.INVISIBLE);
            sharedElementView.setVisibility(View.VISIBLE);
            sharedElementView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    sharedElementView.getViewTreeObserver().removeOnPreDrawListener(this);

                    activity.startPostponedEnterTransition();

                    return false;
                }
            });
            activity.getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    activity.getWindow().getSharedElementEnterTransition().removeListener(this);
                    if (thumbnailView != null) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        // With the content visible again, hiding the shared element is posted as a
                        // later message, so the content is shown before the overlay goes away.
                        new Handler().post(() -> sharedElementView.setVisibility(View.INVISIBLE));
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
            // Set only after both listeners are attached, so pages built afterwards skip this
            // method.
            transitionStarted = true;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored root rather than the passed object, then clears every map entry for
        // the position and releases a video player if one was built.
        container.removeView(pageViews.get(position));
        pageViews.remove(position);
        navBarViews.remove(position);
        if (playerControllers.get(position) != null) {
            playerControllers.get(position).releasePlayers();
            playerControllers.remove(position);
        }
    }

    public Media getCurrentMedia() {
        // Falls back to an empty Media when the position is past the end. Example: with 3 items at
        // position 2, removing the current one leaves size 2, so 2 < 2 fails and a new Media is
        // returned.
        return (mediaList != null && currentPosition < mediaList.size()) ? mediaList.get(currentPosition) : new Media();
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    /**
     * The ViewPager keeps the pages next to the current one alive, so the videos at position-1 and
     * position+1 are paused; the new page is not started here, and lookups at -1 or past the end
     * just find nothing.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        if (playerControllers.get(position - 1) != null) playerControllers.get(position - 1).setStartOrPause(false);
        if (playerControllers.get(position + 1) != null) playerControllers.get(position + 1).setStartOrPause(false);
    }

    /**
     * Picks the view for the return transition. If the page has a visible thumbnail and shows a
     * GIF or a visible big-image view, the thumbnail is refreshed from the drawing cache so it
     * matches what is on screen, and the thumbnail is returned; otherwise the photo view is
     * returned. Returns null when the current page has not been built.
     */
    public View getCurrentTransitionView() {
        View sharedElementView = pageViews.get(currentPosition);

        if (sharedElementView != null) {
            View photoView = sharedElementView.findViewById(R.id.pv_image);
            View thumbnailImage = sharedElementView.findViewById(R.id.iv_pre);

            if (thumbnailImage != null && thumbnailImage.getVisibility() != View.GONE) {
                Bitmap bitmap = null;
                if (getCurrentMedia().isGif() || (photoView != null && photoView.getVisibility() == View.VISIBLE && photoView instanceof GestureBitmapView)) {
                    photoView.setDrawingCacheEnabled(true);
                    bitmap = photoView.getDrawingCache();
                }
                if (bitmap != null)
                    ((ImageView) thumbnailImage).setImageBitmap(bitmap);
                sharedElementView = thumbnailImage;
            } else {
                sharedElementView = photoView;
            }
        }
        return sharedElementView;
    }

    /**
     * Acts only when the current page is a video whose controller exists.
     */
    public void resumeCurrentVideo() {
        if (playerControllers.get(currentPosition) != null && mediaList.get(currentPosition).isVideo())
            playerControllers.get(currentPosition).setStartOrPause(true);
    }

    public void pauseCurrentVideo() {
        if (playerControllers.get(currentPosition) != null && mediaList.get(currentPosition).isVideo())
            playerControllers.get(currentPosition).setStartOrPause(false);
    }

    /**
     * Releases every player still registered, for example when the host screen closes.
     */
    public void releasePlayers() {
        for (GestureVideoPlayer controller : playerControllers.values()) {
            controller.releasePlayers();
        }
    }

    /**
     * For a video page the player decides whether the back press was handled.
     */
    public boolean onBackPressed() {
        // Pages that are not video let back close the screen.
        return playerControllers.get(currentPosition) != null && mediaList.get(currentPosition).isVideo() ? playerControllers.get(currentPosition).onBackPressed() : true;
    }

    /**
     * Only the current video page reacts: landscape shows the title and back button, portrait
     * clears them, and the nav-bar spacer is resized to match.
     */
    public void onConfigurationChanged(Configuration config) {
        if (playerControllers.get(currentPosition) != null && mediaList.get(currentPosition).isVideo()) {

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VideoPlayerView videoPlayerView = (VideoPlayerView) pageViews.get(currentPosition)
                        .findViewById(R.id.player_video);
                videoPlayerView.setTitle(mediaList.get(currentPosition).getDesplayName());
                videoPlayerView.setShowBack(true);
                // In landscape the bottom spacer collapses to 0 so the video fills the height.
                navBarViews.get(currentPosition).getLayoutParams().height = 0;
            } else {
                VideoPlayerView videoPlayerView = (VideoPlayerView) pageViews.get(currentPosition)
                        .findViewById(R.id.player_video);
                videoPlayerView.setTitle("");
                videoPlayerView.setShowBack(false);
                // In portrait the spacer gets back the height it was given when the page was built.
                navBarViews.get(currentPosition).getLayoutParams().height = MediaRepository.getInstance().isBottomBarEnabled() ? ThemeManager.getTintedNavigationBarHeight(activity) + ImmersionBar.getActionBarHeight(activity) : ThemeManager.getTintedNavigationBarHeight(activity);
            }
            // The player is told of the change after the page's own views have been adjusted.
            playerControllers.get(currentPosition).onConfigurationChanged(config);
        }
    }

    public void deleteCurrentMedia() {
        // A delete that is not forced.
        removeCurrentMedia(false);
    }

    /**
     * Removes the item from this adapter's list, rebuilds every page through notifyDataSetChanged,
     * then asks the repository to delete it, passing the force flag on. currentPosition is left
     * unchanged, so it now points at the next item or one past the end.
     */
    public void removeCurrentMedia(boolean force) {
        Media media = mediaList.get(currentPosition);
        mediaList.remove(media);
        notifyDataSetChanged();
        MediaRepository.getInstance().deleteMedia(media, force);
    }

    /**
     * Receives the page position for taps on the photo, the big-image view or the video
     * click-helper zones.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called from the visibility hook installed on video pages, before the player's own listener
     * runs.
     */
    public interface ControllerVisibilityListener {
        void onControllerShown();

        void onControllerHidden();
    }
}
