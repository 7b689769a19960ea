package com.cynovio.android.push.notification.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Scales an image to a notification's large icon.
 */
public class BitmapScaler {
    /**
     * Fits the image into the large icon size, keeping its aspect ratio; null stays null.
     */
    @Nullable
    public static Bitmap scale(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // The smaller ratio keeps the whole image in the box: 256x128 into 64x64 gives 0.25, so
        // 64x32.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1 pixel per side, as a very thin image could round to 0, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
