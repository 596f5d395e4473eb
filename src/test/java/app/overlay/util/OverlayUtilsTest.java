/*
 * Robolectric tests that pin down OverlayUtils' behaviour against a 200 × 100 MapView laid out
 * before each test. Native graphics mode makes bitmaps hold real pixels. The overlay helper builds
 * the 50 × 20, 1000 ms overlay that most tests and OverlayExample start from.
 */
package app.overlay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.overlay.lib.core.model.MapView;
import app.overlay.lib.core.model.Overlay;
import app.overlay.lib.core.model.cache.CachedBitmap;
import app.overlay.lib.core.model.cache.ImageCache;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayUtilsTest {
    private MapView mapView;

    @Before
    public void setUp() {
        mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.layout(0, 0, 200, 100);
    }

    static Overlay overlay(int type, long startTime, CharSequence text) {
        Overlay o = new Overlay();
        o.type = type;
        o.startTime = startTime;
        o.duration = 1000;
        o.width = 50;
        o.height = 20;
        o.text = text;
        return o;
    }

    /**
     * A new ARGB_8888 bitmap is all zero, which is fully transparent, so false means nothing was
     * drawn; the scan stops at the first hit.
     */
    static boolean hasDrawnPixels(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawToCacheDrawsIntoABitmapThatIsReusedUntilTheZoomChanges() {
        Overlay o = overlay(1, 0, "弹幕 text");
        // A width of 40.2 rounds up: the test expects a 41-pixel-wide bitmap, while the height of
        // 20 stays 20.
        o.width = 40.2f;
        ImageCache cache = OverlayUtils.drawToCache(o, mapView, null);
        CachedBitmap first = cache.get();
        assertEquals(41, first.bitmap.getWidth());
        assertEquals(20, first.bitmap.getHeight());
        assertTrue(hasDrawnPixels(first.bitmap));

        // The same overlay, map and zoom give back the very same CachedBitmap. Zoom 2 forces a new
        // one, and a zero width leaves the cache empty.
        assertSame(first, OverlayUtils.drawToCache(o, mapView, cache).get());
        mapView.zoomLevel = 2f;
        assertNotSame(first, OverlayUtils.drawToCache(o, mapView, cache).get());
        o.width = 0;
        assertNull(OverlayUtils.drawToCache(o, mapView, cache).get());
    }

    @Test
    public void compareOverlaysOrdersByTimestampTypeTextThenZIndexAndPriority() {
        Overlay a = overlay(1, 0, null);
        Overlay b = overlay(1, 0, null);
        // With timestamp, type and text equal, zIndex 0 sorts before 1; with zIndex also equal,
        // priority -3 sorts before 0.
        b.zIndex = 1;
        assertEquals(-1, OverlayUtils.compareOverlays(a, b));
        assertEquals(1, OverlayUtils.compareOverlays(b, a));
        b.zIndex = 0;
        b.priority = -3;
        assertEquals(1, OverlayUtils.compareOverlays(a, b));
        assertEquals(-OverlayUtils.compareOverlays(a, b), OverlayUtils.compareOverlays(b, a));

        // A null text sorts before "x", and "y" sorts after "x". Type outranks text, so type 1
        // comes before 6 despite "y". Timestamp outranks type.
        b.text = "x";
        assertEquals(-1, OverlayUtils.compareOverlays(a, b));
        assertEquals(1, OverlayUtils.compareOverlays(b, a));
        a.text = "y";
        assertEquals(1, OverlayUtils.compareOverlays(a, b));
        b.type = 6;
        assertEquals(-1, OverlayUtils.compareOverlays(a, b));
        a.timestamp = 5;
        assertEquals(1, OverlayUtils.compareOverlays(a, b));
        assertEquals(-1, OverlayUtils.compareOverlays(null, b));
        assertEquals(0, OverlayUtils.compareOverlays(a, a));
    }

    @Test
    public void setTextSplitsOnSlashN() {
        Overlay o = new Overlay();
        // The split is on the two characters '/' and 'n', not on a newline, and the trailing "/n"
        // adds an empty last line.
        OverlayUtils.setText(o, "a/nb/n");
        assertArrayEquals(new String[]{"a", "b", ""}, o.lines);
        OverlayUtils.setText(o, "plain");
        assertEquals("plain", o.text);
        assertArrayEquals(new String[]{"a", "b", ""}, o.lines);
    }

    @Test
    public void sameTextComparesTheTextsOfTwoOverlays() {
        Overlay a = overlay(1, 0, "hi");
        assertFalse(OverlayUtils.sameText(a, a));
        // A different String object with equal content matches; a null text does not.
        assertTrue(OverlayUtils.sameText(a, overlay(1, 0, new StringBuilder("hi").toString())));
        assertFalse(OverlayUtils.sameText(overlay(1, 0, null), a));
    }

    @Test
    public void canMergeTakesOverlappingUnfixedVisibleOverlaysOfOneType() {
        Overlay a = overlay(1, 0, "a");
        Overlay close = overlay(1, 100, "b");
        Overlay far = overlay(1, 600, "c");
        // The overlay starting at 100 is accepted in either order. Refused are the one starting at
        // 600 with 700, the close one when 1000 becomes 50, and a pair of types 1 and 6.
        assertTrue(OverlayUtils.canMerge(mapView, a, close, 1000, 200));
        assertFalse(OverlayUtils.canMerge(mapView, a, far, 1000, 700));
        assertFalse(OverlayUtils.canMerge(mapView, a, close, 50, 200));
        assertTrue(OverlayUtils.canMerge(mapView, close, a, 1000, 200));
        assertFalse(OverlayUtils.canMerge(mapView, a, overlay(6, 100, "d"), 1000, 200));

        Overlay rightward = overlay(6, 0, "e");
        assertTrue(OverlayUtils.canMerge(mapView, rightward, overlay(6, 100, "f"), 1000, 200));
        // A type 5 pair passes with the starts and arguments that refuse the type 1 pair.
        assertTrue(OverlayUtils.canMerge(mapView, overlay(5, 0, "g"), overlay(5, 600, "h"), 1000, 700));

        // fixed is reset before hidden is set, so each refusal has a single cause.
        close.fixed = true;
        assertFalse(OverlayUtils.canMerge(mapView, a, close, 1000, 200));
        close.fixed = false;
        a.hidden = true;
        assertFalse(OverlayUtils.canMerge(mapView, a, close, 1000, 200));
    }

    @Test
    public void computeBufferSizeCountsFourBytesAPixel() {
        assertEquals(20000, OverlayUtils.computeBufferSize(100, 50));
    }
}
