/*
 * Holds the app's theme state in one lazily created instance: a primary colour and a light-theme
 * flag read from preferences at construction, plus a transparent flag that turns the primary
 * colour into Color.TRANSPARENT. Getters derive text, tint, background and translucent colours
 * from that state. The tint helpers push those colours into checkboxes, radio groups, switches,
 * spinners, fast-scroll lists and alert dialogs. Setters write to memory and preferences but leave
 * notification to callers, who then fan it out to the registered ThemeListener objects. The static
 * navigation bar helpers read preferences only and need no instance.
 */
package com.belrinix.piccool.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants;
import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * explain：主题设置
 */

public class ThemeManager {
    private static ThemeManager instance;
    private int primaryColor = Color.BLACK;
    private boolean lightTheme;
    private boolean transparent;

    /**
     * Listeners are called in registration order; adding the same listener twice makes it fire
     * twice, and remove drops only one of those entries.
     */
    private List<ThemeListener> listeners = new ArrayList<>();

    public interface ThemeListener {
        void onThemeChanged(boolean fromSettings);

        void onLayoutChanged();
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ThemeManager getInstance() {
        if (instance == null)
            instance = new ThemeManager();
        return instance;
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    public void notifyThemeChanged() {
        for (ThemeListener listener : listeners) {
            // Always passes true for fromSettings.
            listener.onThemeChanged(true);
        }
    }

    public void notifyLayoutChanged() {
        for (ThemeListener listener : listeners) {
            listener.onLayoutChanged();
        }
    }

    private ThemeManager() {
        // Black is the fallback when no colour is stored, and the dark theme when no flag is
        // stored; the toast background is set here so toasts match before any setter runs.
        primaryColor = PrefUtils.getInstance().get("theme_primary_color", Color.BLACK);
        lightTheme = PrefUtils.getInstance().get("theme_is_light", false);
        ToastUtils.setBgColor(primaryColor);
    }

    private Resources getAppResources() {
        return App.getInstance().getResources();
    }

    public int getPrimaryColor() {
        // While transparent is set, callers get Color.TRANSPARENT, but the stored colour is left
        // untouched and getTintColor still uses it.
        return isTransparent() ? Color.TRANSPARENT : primaryColor;
    }

    public int getBackgroundColor() {
        return isLightTheme() ? getAppResources().getColor(R.color.bg_color_light) : getAppResources().getColor(R.color.bg_color_dark);
    }

    public int getTranslucentPrimaryColor() {
        return makeTranslucent(getPrimaryColor());
    }

    /**
     * @param color int color from which to create a translucent version
     * @return the translucent version of the color
     */
    public int makeTranslucent(int color) {
        // Keeps the red, green and blue channels and replaces alpha with 128 of 255, about half;
        // for example 0xFF2196F3 becomes 0x802196F3.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(128, red, green, blue);
    }

    public int getTintColor() {
        // In the light theme the stored primary colour is the tint, even when transparent makes
        // getPrimaryColor return nothing visible; in the dark theme the tint is always white.
        if (isLightTheme())
            return isTransparent() ? primaryColor : getPrimaryColor();
        else
            return Color.WHITE;
    }

    public int getTextColor() {
        if (isLightTheme())
            return App.getInstance().getResources().getColor(R.color.text_color_light);
        else
            return App.getInstance().getResources().getColor(R.color.text_color_dark);
    }

    /**
     * Stores the value in memory and in preferences and passes it to ToastUtils.setBgColor; listeners are not
     * notified here, so callers must call notifyThemeChanged or notifyLayoutChanged themselves.
     */
    public ThemeManager setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        PrefUtils.getInstance().put("theme_primary_color", primaryColor);
        ToastUtils.setBgColor(primaryColor);
        return this;
    }

    public ThemeManager setLightTheme(boolean lightTheme) {
        // Like setPrimaryColor, this persists the value without notifying listeners, and it leaves
        // the toast colour alone.
        this.lightTheme = lightTheme;
        PrefUtils.getInstance().put("theme_is_light", lightTheme);
        return this;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void tintCheckBox(AppCompatCheckBox checkBox) {
        checkBox.setSupportButtonTintList(ColorStateList.valueOf(getTintColor()));
    }

    public void tintRadioGroup(RadioGroup radioGroup) {
        int normalColor;
        int checkedColor;
        // Light theme: text in the light text colour and buttons in the primary colour; dark
        // theme: text and buttons share the dark text colour.
        if (isLightTheme()) {
            normalColor = radioGroup.getResources().getColor(R.color.text_color_light);
            checkedColor = getPrimaryColor();
        } else {
            normalColor = radioGroup.getResources().getColor(R.color.text_color_dark);
            checkedColor = normalColor;
        }
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Every child must be a RadioButton, otherwise this cast throws ClassCastException.
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            rb.setTextColor(normalColor);
            rb.setButtonTintList(ColorStateList.valueOf(checkedColor));
        }
    }

    public void applyRipple(View view) {
        // View.setForeground on views other than FrameLayout exists only from API 23, so older
        // devices get no ripple.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (isLightTheme())
            view.setForeground(App.getInstance().getDrawable(R.drawable.ripple_light_normal));
        else
            view.setForeground(App.getInstance().getDrawable(R.drawable.ripple_normal));
    }


    public void tintFastScroll(FastScrollRecyclerView recyclerView) {
        // The track is fully transparent, so only the thumb is drawn.
        recyclerView.setTrackColor(Color.TRANSPARENT);
        recyclerView.setPopupBgColor(getPrimaryColor());
        recyclerView.setThumbColor(getPrimaryColor());
        recyclerView.setThumbInactiveColor(getPrimaryColor());
        try {
            // Reflection reaches the private scrollbar object and its active thumb colour, so the
            // pressed thumb also uses the primary colour; if either field is missing, the
            // exception is only printed and the colours set above stay in effect.
            Field mScrollbarField = recyclerView.getClass().getDeclaredField("mScrollbar");
            mScrollbarField.setAccessible(true);

            Field mThumbActiveColorField = mScrollbarField.get(recyclerView).getClass().getDeclaredField("mThumbActiveColor");
            mThumbActiveColorField.setAccessible(true);
            mThumbActiveColorField.set(mScrollbarField.get(recyclerView), getPrimaryColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tintSwitch(SwitchCompat switchCompat) {
        // ColorStateList picks the first entry whose states match, so the checked entry must come
        // before the empty set, which matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}  // default
        };

        // Checked thumbs use the tint colour and unchecked ones the text colour, in the same order
        // as the states above.
        int[] thumbColors = new int[]{
                getTintColor(),
                getTextColor()
        };

        ColorStateList thumb = new ColorStateList(states, thumbColors);
        switchCompat.setThumbTintList(thumb);

        // The track reuses the same two colours at alpha 128 of 255.
        switchCompat.setTrackTintList(thumb.withAlpha(128));
    }

    public void tintSpinner(Spinner spinner) {
        spinner.setBackgroundTintList(ColorStateList.valueOf(getTextColor()));
    }

    public android.support.v7.app.AlertDialog.Builder createAlertBuilder(Context context) {
        // The style chosen here sets the dialog's look; button colours are applied later by
        // tintAlertButtons when the dialog is shown.
        if (isLightTheme())
            return new ThemedAlertBuilder(context, R.style.AlertDialogLight);
        else
            return new ThemedAlertBuilder(context, R.style.AlertDialogDark);
    }

    public void tintAlertButtons(android.support.v7.app.AlertDialog dialog) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // getButton returns null for a button the dialog was not given, so each one is checked;
        // the positive button stands out in the tint colour, while the negative and neutral
        // buttons use the text colour.
        if (positiveButton != null)
            positiveButton.setTextColor(getTintColor());
        if (negativeButton != null)
            negativeButton.setTextColor(getTextColor());
        if (neutralButton != null)
            neutralButton.setTextColor(getTextColor());
    }

    class ThemedAlertBuilder extends android.support.v7.app.AlertDialog.Builder {
        public ThemedAlertBuilder(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public android.support.v7.app.AlertDialog create() {
            final android.support.v7.app.AlertDialog dialog = super.create();
            // The buttons exist only once the dialog is shown, so tinting waits for the show
            // listener; a show listener set later on the dialog replaces this tinting.
            dialog.setOnShowListener(dialogInterface -> tintAlertButtons(dialog));
            return dialog;
        }
    }

    /**
     * Returns 0 when the navigation bar is not tinted, so layouts add no offset in that case.
     */
    public static int getTintedNavigationBarHeight(Activity activity) {
        if (isNavigationBarTinted(activity))
            return ImmersionBar.getNavigationBarHeight(activity);
        else
            return 0;
    }

    /**
     * The saved preference wins; ImmersionBar.hasNavigationBar(activity) is only the fallback when nothing is saved.
     */
    public static boolean isNavigationBarTinted(Activity activity) {
        return PrefUtils.getInstance().get(BaseConstants.PrefKeys.NAV_BAR, ImmersionBar.hasNavigationBar(activity));
    }
}
