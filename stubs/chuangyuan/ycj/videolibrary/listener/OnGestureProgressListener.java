/** Stand-in for yjPlay's OnGestureProgressListener (not served by any registry here): told of each step of a seek drag on the player. */
package chuangyuan.ycj.videolibrary.listener;

public interface OnGestureProgressListener {
    void showProgressDialog(long seekTimePosition, long duration, String seekTime, String totalTime);

    void endGestureProgress(long newPosition);
}
