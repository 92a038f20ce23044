/*
 * An AlertDialog that closes the soft keyboard before it goes away, so an input field inside it
 * does not leave the keyboard open over the screen beneath.
 */
package com.belrinix.piccool.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class KeyboardHidingDialog extends android.support.v7.app.AlertDialog {
    protected KeyboardHidingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // Only a focused TextView, which includes an EditText, triggers hiding; this runs before
        // super.dismiss, while the view is still in the dialog window.
        View focusedView = getCurrentFocus();
        if (focusedView instanceof TextView) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }
}
