/*
 * A plain value object saved through the xiaofei datastorage library under class id "Folder" and
 * identified by dir, with an orderType that stays -1 until set.
 */
package com.belrinix.piccool.data.entity;

import xiaofei.library.datastorage.annotation.ClassId;
import xiaofei.library.datastorage.annotation.ObjectId;

@ClassId("Folder")
public class Folder {

    @ObjectId
    String dir;
    int orderType = -1;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
