/*
 * Image helpers used together when loading a photo: isImage probes a file for dimensions,
 * decodeBitmap reads a whole stream into memory and decodes it downsampled by a power of two, and
 * getRotateDegree with rotateBitmap turns the EXIF orientation tag into an upright bitmap. No
 * state is shared; every method is static.
 */
package com.veldavio.campus.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片判断、按尺寸采样解码与按 EXIF 方向旋转
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * 文件能解码出宽高即为图片
     */
    public static boolean isImage(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels; if the file can't be decoded, width or height
        // stays non-positive, so the result is false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 解码为不小于 reqWidth x reqHeight 的最小 2 的幂采样图; 失败返回 null
     */
    public static Bitmap decodeBitmap(InputStream in, int reqWidth, int reqHeight) {
        try {
            // The stream is buffered into a byte array because it is decoded twice, once for
            // bounds and once for pixels, and a stream can be read only once.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            byte[] bytes = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Doubles while the next halving still meets both requested sizes. Example: 4000x3000
            // with a request of 1000x750 gives 2, then 4 (1000x750), and stops before 8 because
            // 500 < 1000, so the result is 4.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            // The flag must be reset, or the second decode would again return only bounds and no
            // bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            Log.e(TAG, "decode failed: " + e.getMessage());
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * 读取 EXIF 中的旋转角度 (0/90/180/270)
     */
    public static int getRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose orientations fall to the default branch and report 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns the input itself when it is null or the degree is 0; otherwise returns a new
        // bitmap, and the original is not recycled here.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
