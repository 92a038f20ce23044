/** Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (not served by any registry here): the holder type BaseQuickAdapter builds. */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
