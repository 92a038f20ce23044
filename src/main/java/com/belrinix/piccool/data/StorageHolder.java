/*
 * Creates the shared IDataStorage lazily on the first getStorage call, using the app context, and
 * returns that same instance on every later call.
 */
package com.belrinix.piccool.data;

import com.belrinix.piccool.base.App;

import xiaofei.library.datastorage.IDataStorage;

public class StorageHolder {

    private static IDataStorage storage;

    public static IDataStorage getStorage() {
        if (storage == null) {
            storage = xiaofei.library.datastorage.DataStorageFactory.getInstance(App.getContext(), 0);
        }
        return storage;
    }
}
