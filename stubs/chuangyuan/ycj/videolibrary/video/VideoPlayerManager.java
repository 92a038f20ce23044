/** Stand-in for yjPlay's VideoPlayerManager (not served by any registry here): builds the player for a VideoPlayerView. */
package chuangyuan.ycj.videolibrary.video;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public final class VideoPlayerManager {
    public static final int TYPE_PLAY_GESTURE = 1;
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    /** In the library this marks a list player as started by a click; list playback is not rebuilt, so it changes nothing. */
    public void setClick(boolean click) {
    }

    public static final class Builder {
        private final int type;
        private final VideoPlayerView view;
        private String uri;
        private int looping;

        public Builder(int type, VideoPlayerView view) {
            this.type = type;
            this.view = view;
        }

        public Builder setPlayUri(String uri) {
            this.uri = uri;
            return this;
        }

        /** How many more times the video plays after its first end. */
        public Builder setLooping(int looping) {
            this.looping = looping;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends ExoUserPlayer> T create() {
            return (T) (type == TYPE_PLAY_GESTURE ? new GestureVideoPlayer(view, uri, looping) : new ExoUserPlayer(view, uri, looping));
        }
    }
}
