package app.overlay.lib.core.model.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CachedBitmap {
    public final Bitmap bitmap;
    /**
     * Draws the bitmap on the map at the map's scale, about the map's centre.
     */
    public final Matrix transform = new Matrix();

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The scale is about the centre, so on a 200 x 100 map the point (100, 50) does not move.
     */
    public void updateTransform(int mapWidth, int mapHeight, float scaleX, float scaleY) {
        transform.setScale(scaleX, scaleY, mapWidth / 2f, mapHeight / 2f);
    }
}
