/*
 * Replaces the app under Robolectric so each test begins from startup state: onCreate registers
 * the MediaStore provider, drops Glide, runs App.onCreate, then resets the static fields of each
 * class in SINGLETONS. A static is reset by its type: a boolean to false, a collection or map
 * emptied in place, a field named externalRoot to the current external storage path, a field typed
 * as its own class (or a supertype other than Object) to a new instance, and any other non-final
 * reference except String and arrays to null. Everything else is kept.
 */
package com.belrinix.piccool.base;

import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.MediaStoreRepository;
import com.belrinix.piccool.data.StorageHolder;
import com.belrinix.piccool.data.net.DownloadManagerReceiver;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.theme.ThemeManager;
import com.bumptech.glide.Glide;
import com.common.android.utils.PrefUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import sun.misc.Unsafe;
import xiaofei.library.datastorage.DataStorageFactory;

/**
 * Robolectric takes this in place of App for runs and tests: the device's MediaStore stand-in is registered first,
 * and the singletons that a JVM keeps from one test to the next start again, as in a new process.
 */
public class TestApp extends App {
    /**
     * Only these classes are reset; a singleton that keeps state from test to test has to be
     * listed here to start fresh.
     */
    private static final Class<?>[] SINGLETONS = {PrefUtils.class, DataStorageFactory.class, StorageHolder.class, ThemeManager.class,
            RetrofitClient.class, DownloadManagerReceiver.class, MediaRepository.class, MediaStoreRepository.class, MediaBrowser.class};

    @Override
    public void onCreate() {
        // Registered before super.onCreate, so queries made while the app starts already reach a
        // provider under the media authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Glide.tearDown();
        super.onCreate();
        try {
            // Writing through Unsafe reaches static final fields, which Field.set rejects; the
            // instance is read from Unsafe's private theUnsafe field.
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    Object value = field.get(null);
                    Object fresh;
                    // The declared type is tested first, so even a final boolean is reset; the
                    // write below then uses putBoolean and ignores fresh.
                    if (field.getType() == boolean.class) fresh = false;
                    else if (value instanceof Collection) { ((Collection<?>) value).clear(); continue; }
                    else if (value instanceof Map) { ((Map<?, ?>) value).clear(); continue; }
                    else if (field.getName().equals("externalRoot")) fresh = Environment.getExternalStorageDirectory().getAbsolutePath();
                    else if (field.getType().isAssignableFrom(type) && field.getType() != Object.class) {
                        // The class needs a no-argument constructor, private allowed; without one
                        // the loop ends in the IllegalStateException below.
                        Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        fresh = constructor.newInstance();
                    } else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()
                            && field.getType() != String.class && !field.getType().isArray()) fresh = null;
                    else continue;
                    Object base = unsafe.staticFieldBase(field);
                    long offset = unsafe.staticFieldOffset(field);
                    // A boolean slot takes putBoolean, since putObject would store a boxed
                    // reference where a primitive belongs.
                    if (field.getType() == boolean.class) unsafe.putBoolean(base, offset, false);
                    else unsafe.putObject(base, offset, fresh);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
