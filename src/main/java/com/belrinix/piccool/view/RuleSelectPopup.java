/*
 * A full-width popup listing rules from the parser_pop_rule layout; tapping any row passes that
 * row's text to the listener.
 */
package com.belrinix.piccool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrinix.piccool.R;

public class RuleSelectPopup extends PopupWindow {
    public RuleSelectPopup(Context context, RuleSelectListener listener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.parser_pop_rule, null);
        setContentView(view);
        setTouchable(true);

        // It neither closes on outside touches nor takes focus, so the window beneath keeps focus
        // while the popup is marked as needing the input method.
        setOutsideTouchable(false);
        setFocusable(false);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        LinearLayout contentView = (LinearLayout) getContentView().findViewById(R.id.ll_content);
        for (int i = 0; i < contentView.getChildCount(); i++) {
            // Every child of ll_content must be a TextView or this cast fails; with a null
            // listener, taps do nothing.
            TextView item = (TextView) contentView.getChildAt(i);
            item.setOnClickListener(v -> {
                if (listener != null)
                    listener.onRuleSelected(((TextView) v).getText().toString());
            });
        }
    }

    public interface RuleSelectListener {
        void onRuleSelected(String rule);
    }
}
