/*
 * Decodes a drawable resource scaled toward a requested width in two decodes. A bounds-only pass
 * reads the source size, calculateInSampleSize picks a power-of-two subsampling factor, and a
 * density ratio set on the options makes the decoder scale the subsampled image the rest of the
 * way. The height target only affects the sample factor; the final scale follows the width.
 */
package com.weltarix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static Bitmap getBitmap(Resources resources, int resId, float targetW, float targetH) {
        // 需要转换成自身屏幕的dpi显示，所以需要该值
        int targetDensity = resources.getDisplayMetrics().densityDpi;
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只需要获取资源的宽和高,不需要对Bitmap对象进行实例化
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns null and fills only outWidth and outHeight,
        // which the steps below read.
        BitmapFactory.decodeResource(resources, resId, options);

        Log.e(TAG, "target w:" + targetW + " h:" + targetH);
        Log.e(TAG, "Before w:" + options.outWidth + " h:" + options.outHeight + " sample" + options.inSampleSize + " d:" + options.inDensity);
        //计算压缩值
        options.inSampleSize = calculateInSampleSize(options, (int) targetW, (int) targetH);

        // inScaled must be on for the decoder to apply the inTargetDensity to inDensity ratio.
        options.inScaled = true;

        // The decoder scales by inTargetDensity / inDensity, which here is targetW over the sampled
        // width, outWidth / inSampleSize. The int cast truncates inDensity.
        float scale = options.outWidth / (targetW * options.inSampleSize);
        // E.g. a 1200 px wide source, targetW 300 and sample 2 give scale 2.0; at 320 dpi
        // inDensity is 640, so the 600 sampled pixels scale by 320/640 to 300. Because inDensity
        // is set here, decodeResource does not fill it from the resource's own density.
        options.inDensity = (int) (targetDensity * scale);
        options.inTargetDensity = targetDensity;

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);

        Log.e(TAG, "After w:" + options.outWidth + " h:" + options.outHeight + " sample" + options.inSampleSize);
        Log.e(TAG, "bitmap width:" + bitmap.getWidth() + " height" + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Doubles the factor while both half dimensions divided by it still exceed the request,
     * keeping both sampled dimensions above it; e.g. 1200x1200 toward 300x300 stops at 2, giving
     * 600x600.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in either dimension keeps factor 1; subsampling
        // never enlarges.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


}
