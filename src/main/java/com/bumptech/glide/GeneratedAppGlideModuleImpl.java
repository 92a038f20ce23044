/*
 * Forwards Glide's configuration hooks to one MyAppGlideModule instance, excludes no modules, and
 * supplies a factory so the request managers Glide creates are AppRequestManager instances.
 */
package com.bumptech.glide;

import android.content.Context;

import com.belrinix.piccool.base.glide.AppRequestManager;
import com.belrinix.piccool.base.glide.MyAppGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name: it applies MyAppGlideModule and makes every request manager
 * an AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also scans the manifest for modules is left to the app module.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No module is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's build signature, so Glide passes its own
        // arguments straight to AppRequestManager.
        return AppRequestManager::new;
    }
}
