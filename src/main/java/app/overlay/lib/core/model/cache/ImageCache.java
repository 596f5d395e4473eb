package app.overlay.lib.core.model.cache;

import android.graphics.Bitmap;

/**
 * Keeps one bitmap, made anew only when its size or the zoom level changes, or when asked.
 */
public class ImageCache {
    private CachedBitmap cached;
    private float zoomLevel;

    public void prepare(int width, int height, float zoomLevel, boolean recreate) {
        // With a zero or negative size there is no bitmap, and get() returns null.
        if (width <= 0 || height <= 0) {
            cached = null;
            return;
        }
        // The zoom is compared exactly, so any change in the float makes a new bitmap.
        if (recreate || cached == null || cached.bitmap.getWidth() != width
                || cached.bitmap.getHeight() != height || this.zoomLevel != zoomLevel) {
            cached = new CachedBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            // Kept so the next prepare can tell whether the zoom changed.
            this.zoomLevel = zoomLevel;
        }
    }

    public CachedBitmap get() {
        return cached;
    }
}
