/** Stand-in for yjPlay's OnGestureVolumeListener (not served by any registry here): told of each step of a volume drag on the player. */
package chuangyuan.ycj.videolibrary.listener;

public interface OnGestureVolumeListener {
    void setVolumePosition(int mMax, int currIndex);
}
