/*
 * Builds the path of an http subfolder inside the external cache dir, falling back to the internal
 * cache when external storage is unavailable; the folder itself is not created here.
 */
package com.veldavio.campus.android.util;

import android.content.Context;

import java.io.File;

/**
 * 网络请求缓存目录
 */
public class CacheDirUtil {

    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "http").getAbsolutePath();
    }
}
