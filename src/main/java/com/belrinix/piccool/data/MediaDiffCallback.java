/*
 * Feeds DiffUtil two Media lists and uses Media.equals both to match items and to judge their
 * content, so equal items count as unchanged.
 */
package com.belrinix.piccool.data;

import android.support.v7.util.DiffUtil;

import com.belrinix.piccool.data.entity.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaDiffCallback extends DiffUtil.Callback {

    private List<Media> oldList = new ArrayList<>();
    private List<Media> newList = new ArrayList<>();

    public MediaDiffCallback(List<Media> oldList, List<Media> newList) {
        // The old list is copied, so later changes to the caller's list do not affect the diff;
        // the new list is kept by reference.
        this.oldList.addAll(oldList);
        this.newList = newList;
    }
    /**
     * 获取老数据集size
     */
    @Override
    public int getOldListSize() {
        return oldList.size();
    }
    /**
     * 获取新数据集size
     */
    @Override
    public int getNewListSize() {
        return newList.size();
    }
    /**
     * Called by the DiffUtil to decide whether two object represent the same Item.
     *  是否为同一个item
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
    /**
     * 条目内容是否相同，与 areItemsTheSame 一致
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
