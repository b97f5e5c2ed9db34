/*
 * Writes a Bitmap to a file path as JPEG, creating missing parent folders first.
 */
package com.veldavio.campus.android.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 Bitmap 以 JPEG 写入文件
 */
public class BitmapFileUtils {

    public static void saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap or an empty path is a silent no-op.
        if (bitmap == null || StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            // The mkdirs result is not checked; if the folder can't be made, opening the stream
            // below throws an IOException that is caught and logged.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 on the 0–100 JPEG scale; errors are only logged, and the stream is closed
            // in finally even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e("BitmapFileUtils", "save failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
