/*
 * Configures Glide's disk cache to live in an AR_BOOK/cache folder under the path
 * Config.getInnerSDCardPath returns, capped at 250 MiB; no extra components are registered.
 */
package com.fennotix.arbook.config;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class MyGlideModule implements GlideModule {
    private String  tag = MyGlideModule.class.getSimpleName();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory(){
            @Override public DiskCache build() {
                File cacheLocation = new File(Config.getInnerSDCardPath()+ "/AR_BOOK/cache/");
                Log.e(tag,"Glide缓存路径："+cacheLocation.getAbsolutePath());
                // The folder is created before the cache is opened so the cache has a directory to
                // write into even if none existed; 250*1024*1024 is 262,144,000 bytes, well inside
                // int range.
                cacheLocation.mkdirs();
                int yourSizeInBytes = 250*1024*1024;
                return DiskLruCacheWrapper.get(cacheLocation, yourSizeInBytes);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
