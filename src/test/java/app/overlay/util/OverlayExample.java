/*
 * Prints what each OverlayUtils call returns instead of asserting it. It covers a first draw into
 * a new cache and a redraw into it, sorting with compareOverlays, splitting text on "/n",
 * comparing texts, and canMerge for overlapping, far-apart, fixed and hidden pairs.
 */
package app.overlay.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.overlay.lib.core.model.MapView;
import app.overlay.lib.core.model.Overlay;
import app.overlay.lib.core.model.cache.ImageCache;

/**
 * A caller of the overlay library: a map of 200 x 100 and overlays of types 1, 6 and 5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayExample {
    @Test
    public void run() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        // layout gives the view its width of 200, which Overlay.getPoints reads through getWidth;
        // a view never laid out reports 0.
        mapView.layout(0, 0, 200, 100);
        Overlay leftward = OverlayUtilsTest.overlay(1, 0, "leftward");
        Overlay rightward = OverlayUtilsTest.overlay(6, 0, "rightward");
        Overlay still = OverlayUtilsTest.overlay(5, 0, null);

        ImageCache cache = OverlayUtils.drawToCache(leftward, mapView, null);
        Bitmap bitmap = cache.get().bitmap;
        // reused is true when the second drawToCache keeps the same bitmap, as OverlayUtilsTest
        // expects while size and zoom stay unchanged.
        System.out.println("drawToCache: " + bitmap.getWidth() + " x " + bitmap.getHeight()
                + ", drawn pixels: " + OverlayUtilsTest.hasDrawnPixels(bitmap)
                + ", reused: " + (OverlayUtils.drawToCache(leftward, mapView, cache).get().bitmap == bitmap));

        List<Overlay> sorted = new ArrayList<>(Arrays.asList(rightward, still, leftward));
        sorted.sort(OverlayUtils::compareOverlays);
        for (Overlay o : sorted) {
            System.out.println("sorted: type " + o.getType() + " " + o.text);
        }

        OverlayUtils.setText(still, "a/nb/n");
        System.out.println("setText lines: " + Arrays.toString(still.lines));
        System.out.println("sameText: " + OverlayUtils.sameText(leftward, OverlayUtilsTest.overlay(1, 0, "leftward")));

        Overlay close = OverlayUtilsTest.overlay(1, 100, "close");
        // OverlayUtilsTest expects true for these arguments with the overlay starting at 100, and
        // false for the one starting at 600 with 700.
        System.out.println("canMerge overlapping: " + OverlayUtils.canMerge(mapView, leftward, close, 1000, 200));
        System.out.println("canMerge apart: " + OverlayUtils.canMerge(mapView, leftward, OverlayUtilsTest.overlay(1, 600, "far"), 1000, 700));
        close.fixed = true;
        System.out.println("canMerge fixed: " + OverlayUtils.canMerge(mapView, leftward, close, 1000, 200));
        // Setting hidden on the first overlay alone is enough for canMerge to refuse;
        // OverlayUtilsTest checks the same case.
        leftward.hidden = true;
        System.out.println("canMerge hidden: " + OverlayUtils.canMerge(mapView, leftward, OverlayUtilsTest.overlay(1, 100, "b"), 1000, 200));
        System.out.println("computeBufferSize(100, 50): " + OverlayUtils.computeBufferSize(100, 50));
    }
}
