/** Stand-in for FABRevealMenu (not served by any registry here): a frame that a click on its anchor view opens, showing one row per item; a row click closes it and reports the row index. */
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;

import java.util.ArrayList;

public class FABRevealMenu extends FrameLayout {
    private final LinearLayout rows;
    private ArrayList<FABMenuItem> items = new ArrayList<>();
    private OnFABMenuSelectedListener listener;
    private int textColor = Color.WHITE;

    public FABRevealMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.DKGRAY);
        rows.setVisibility(GONE);
        addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void bindAncherView(View anchor) {
        // The rows appear and vanish at once here, while the real FABRevealMenu opens and closes
        // with a reveal animation from the anchor.
        anchor.setOnClickListener(v -> {
            rows.setVisibility(rows.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
    }

    public void setMenuItems(ArrayList<FABMenuItem> items) {
        this.items = items;
        rows.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            FABMenuItem item = items.get(i);
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(textColor);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIconDrawable(), null, null, null);
            row.setCompoundDrawablePadding(pad);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            int index = i;
            row.setOnClickListener(v -> {
                rows.setVisibility(GONE);
                if (listener != null) listener.onMenuItemSelected(v, index);
            });
            rows.addView(row);
        }
    }

    public void setMenuBackground(int color) {
        rows.setBackgroundColor(color);
        textColor = Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < rows.getChildCount(); i++) ((TextView) rows.getChildAt(i)).setTextColor(textColor);
    }

    public void setOnFABMenuSelectedListener(OnFABMenuSelectedListener listener) {
        this.listener = listener;
    }

    public FABMenuItem getItemByIndex(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
