/*
 * Builds the app's small dialogs: a one-field text input dialog themed from ThemeManager that
 * hands the entered text to a TextInputCallback, and a plain item list dialog with the default
 * AlertDialog look.
 */
package com.belrinix.piccool.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.theme.ThemeManager;

public class DialogHelper {
    public void showInputDialog(Activity activity, String title, final TextInputCallback dialogCallback) {
        // Same as the four-argument form with no default text, so the field starts as the layout
        // defines it.
        showInputDialog(activity, title, null, dialogCallback);
    }

    public void showInputDialog(Activity activity, String title, String defaultText, final TextInputCallback dialogCallback) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_text_view, null);
        final EditText editText = (EditText) rootView.findViewById(R.id.et_name);
        // A null or empty default leaves the field as inflated.
        if (!TextUtils.isEmpty(defaultText))
            editText.setText(defaultText);
        TextView ok = (TextView) rootView.findViewById(R.id.confirm);
        editText.setTextColor(ThemeManager.getInstance().getTextColor());
        ok.setTextColor(ThemeManager.getInstance().getTintColor());
        android.support.v7.app.AlertDialog dialog;
        if (ThemeManager.getInstance().isLightTheme()) {
            // KeyboardHidingDialog hides the soft keyboard on dismiss, which matters here because
            // focus is moved into the field below.
            dialog = new KeyboardHidingDialog(activity, R.style.AlertDialogLight);
        } else {
            dialog = new KeyboardHidingDialog(activity, R.style.AlertDialogDark);
        }
        dialog.setView(rootView);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
        editText.requestFocus();
        android.support.v7.app.AlertDialog finalDialog = dialog;
        // The confirm view passes on the text, which may be empty, and then always dismisses; the
        // dialog has no buttons of its own.
        ok.setOnClickListener(v -> {
            if (editText.getText() != null)
                dialogCallback.onTextEntered(editText.getText().toString());

            finalDialog.dismiss();
        });
    }

    public void showListDialog(Activity activity, String[] items, DialogInterface.OnClickListener listener) {
        // Uses the default dialog theme rather than createAlertBuilder, so it does not follow the
        // light or dark setting.
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setItems(items, listener).create().show();
    }


    public interface TextInputCallback {
        void onTextEntered(String text);
    }
}
