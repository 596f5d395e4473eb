/*
 * Static helpers for overlays on a MapView: drawing one into a reusable bitmap cache, ordering
 * two, setting text with line splitting, and testing whether two can merge. canMerge calls
 * intersects, which fetches both overlays' points at one time and passes them to overlapsAxis; no
 * state is kept between calls.
 */
package app.overlay.util;

import android.text.TextUtils;

import app.overlay.lib.core.model.MapView;
import app.overlay.lib.core.model.Overlay;
import app.overlay.lib.core.model.cache.CachedBitmap;
import app.overlay.lib.core.model.cache.ImageCache;

public class OverlayUtils {

    /**
     * Creates a cache when given null and returns it so the caller can pass it back next time; an
     * overlay 10.2 by 4.0 prepares an 11 by 4 bitmap at the map's zoom level.
     */
    public static ImageCache drawToCache(Overlay o, MapView mapView, ImageCache cache) {
        if (cache == null) {
            cache = new ImageCache();
        }
        cache.prepare((int)Math.ceil(o.width),
                (int)Math.ceil(o.height), mapView.getZoomLevel(), false);

        CachedBitmap cb = cache.get();
        if (cb != null) {
            mapView.draw(o, cb.bitmap, 0, 0, true);
            // Only a hardware-accelerated map refreshes the bitmap's transform from the map's
            // current size and scale.
            if (mapView.isHardwareAccelerated()) {
                int mapWidth = mapView.getWidth();
                int mapHeight = mapView.getHeight();
                cb.updateTransform(mapWidth,mapHeight,
                        mapView.getScaleX(), mapView.getScaleY());
            }
        }
        return cache;
    }

    /**
     * False unless both types match and are 1 or 6; type 1 needs B's first value below A's third
     * (5 < 8 gives true), type 6 needs B's third value above A's first.
     */
    private static boolean overlapsAxis(int typeA, int typeB,
                                        float[] pointsA, float[] pointsB) {
        if (typeA != typeB){
            return false;
        }
        if (typeA == 1) {
            if (pointsB[0] < pointsA[2]) {
                return true;
            }
        } else if (typeA == 6) {
            if (pointsB[2] > pointsA[0]) {
                return true;
            }
        }
        return false;
    }

    private static boolean intersects(MapView mapView, Overlay a, Overlay b, long offsetTime) {
        float[] pa = a.getPoints(mapView, offsetTime);
        float[] pb = b.getPoints(mapView, offsetTime);
        if (pa != null && pb != null) {
            return overlapsAxis(a.getType(), b.getType(), pa, pb);
        }
        return false;
    }
    /**
     * Orders by timestamp, type, text, zIndex, priority, then hash code; a null overlay sorts
     * before a non-null one.
     */
    public static final int compareOverlays(Overlay a, Overlay b) {
        if (a == b) {
            return 0;
        }

        if (a == null) {
            return -1;
        }

        if (b == null) {
            return 1;
        }

        long tsa = a.getTimestamp();
        long tsb = b.getTimestamp();
        // Only the sign is used, so the long difference is never cast to int; timestamps 5000 and
        // 3000 give 1.
        long diff = tsa - tsb;
        if (diff > 0){
            return 1;
        }
        if (diff < 0){
            return -1;
        }

        int cmp = a.getType() - b.getType();
        if (cmp > 0){
            return 1;
        }
        if (cmp < 0){
            return -1;
        }
        // A null text sorts first; two text-less overlays go on to the keys below.
        if (a.text == null && b.text != null){
            return -1;
        }
        if (b.text == null && a.text != null){
            return 1;
        }
        if (a.text != null) {
            cmp = a.text.toString().compareTo(b.text.toString());
            if (cmp != 0){
                return cmp;
            }
        }

        int z = a.zIndex - b.zIndex;
        if (z != 0) {
            return z >= 0 ? 1 : -1;
        }
        z = a.priority - b.priority;
        if (z != 0) {
            return z >= 0 ? 1 : -1;
        }
        // last resort to tell apart distinct overlays with equal attributes
        return Integer.compare(a.hashCode(), b.hashCode());
    }

    /**
     * Pieces split on the literal "/n" go to dst.lines only when there are two or more: "a/nb"
     * gives {"a", "b"}, and the -1 limit keeps "a/n" as {"a", ""}; otherwise lines is left as it
     * was.
     */
    public static void setText(Overlay dst, CharSequence text) {
        dst.text = text;
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text.toString().contains("/n")) {
            String[] vals = String.valueOf(dst.text).split("/n", -1);
            if (vals.length > 1) {
                dst.lines = vals;
            }
        }
    }

    public static final boolean sameText(Overlay a, Overlay b) {
        if (a == b) {
            return false;
        }
        if (a.text == b.text) {
            return true;
        }
        if (a.text == null) {
            return false;
        }
        return a.text.equals(b.text);
    }

    /**
     * True at once when b starts no later than a; otherwise b must start less than expiration
     * after a, neither may be fixed, and types 5 and 4 merge outright while other types must
     * overlap at offsetTime or at a's end time.
     */
    public static boolean canMerge(MapView mapView, Overlay a, Overlay b,
                                   long expiration, long offsetTime) {
        int type = a.getType();
        if (type != b.getType()){
            return false;
        }
        if (a.isHidden()) {
            return false;
        }
        long time = b.getStartTime() - a.getStartTime();
        if (time <= 0)
            return true;

        if (Math.abs(time) < expiration) {
            // dont merge something with fixed position
            if (!(a.isFixed() || b.isFixed())) {
                if (type == 5 || type == 4) {
                    return true;
                }
                if (intersects(mapView, a, b, offsetTime)){
                    return true;
                }
                if (intersects(mapView, a, b, a.getStartTime() + a.getDuration())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Four bytes per pixel: 100 by 50 gives 20000.
     */
    public static int computeBufferSize(int width, int height) {
        return width * height * 4;
    }
}
