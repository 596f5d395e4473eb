package app.overlay.lib.core.model;

import android.graphics.Bitmap;

/**
 * MapView implements this and draws overlays onto bitmaps itself.
 */
public interface Renderer {
    /**
     * Draws the overlay's text, or its lines, onto the bitmap with its top left at (left, top);
     * fromCache clears the reused bitmap first.
     */
    void draw(Overlay o, Bitmap bitmap, float left, float top, boolean fromCache);
}
