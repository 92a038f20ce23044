/** Stand-in for yjPlay's OnGestureBrightnessListener (not served by any registry here): told of each step of a brightness drag on the player. */
package chuangyuan.ycj.videolibrary.listener;

public interface OnGestureBrightnessListener {
    void setBrightnessPosition(int mMax, int currIndex);
}
