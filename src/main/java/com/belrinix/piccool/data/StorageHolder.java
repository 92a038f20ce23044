package com.belrinix.piccool.data;

import com.belrinix.piccool.base.App;

import xiaofei.library.datastorage.b_2;

/**
 * Holds one lazily created storage instance shared by every caller; the check is not synchronized,
 * so concurrent first calls may each create one.
 */
public class StorageHolder {

    private static b_2 storage;

    public static b_2 getStorage() {
        if (storage == null) {
            storage = xiaofei.library.datastorage.a_2.a(App.getContext(), 0);
        }
        return storage;
    }
}
