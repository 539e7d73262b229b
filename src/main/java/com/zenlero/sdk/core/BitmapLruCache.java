package com.zenlero.sdk.core;

import android.graphics.Bitmap;

final class BitmapLruCache extends SizedCache {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object value) {
        Bitmap bitmap = (Bitmap)value;
        return bitmap.getByteCount() / 1024;
    }
}
