/*
 * Bitmap cache whose size budget is counted in kilobytes, so maxSize is in KB too.
 */
package com.zenlero.sdk.core;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // For example, a 100x100 ARGB_8888 bitmap holds 40000 bytes and counts as 39.
        return bitmap.getByteCount() / 1024;
    }
}
