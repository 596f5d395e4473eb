/*
 * Draws overlays as well as being a view. draw splits an overlay into its lines, or its single
 * text with null taken as empty. It gives each line an equal share of the overlay's height, sets
 * the text size to that share times zoomLevel, and paints every line onto the given bitmap with
 * one shared white paint.
 */
package app.overlay.lib.core.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The view that overlays cross; it draws them onto bitmaps itself.
 */
public class MapView extends View implements Renderer {
    public float zoomLevel = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public void draw(Overlay o, Bitmap bitmap, float left, float top, boolean fromCache) {
        if (fromCache) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        CharSequence[] lines = o.lines != null ? o.lines : new CharSequence[]{o.text == null ? "" : o.text};
        float lineHeight = o.height / lines.length;
        paint.setTextSize(lineHeight * zoomLevel);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // Each baseline sits at the bottom of its slot, lifted by the paint's descent so
            // descenders stay inside; with height 20 and two lines, the baselines are top + 10 −
            // descent and top + 20 − descent.
            float baseline = top + lineHeight * (i + 1) - paint.descent();
            canvas.drawText(lines[i].toString(), left, baseline, paint);
        }
    }
}
