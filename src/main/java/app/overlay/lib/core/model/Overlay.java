package app.overlay.lib.core.model;

/**
 * A text that crosses the map: type 1 from right to left, type 6 from left to right, other types
 * standing still, each from its start time for its duration.
 */
public class Overlay {
    public float width;
    public float height;
    public float top;
    public CharSequence text;
    public String[] lines;
    public int zIndex;
    public int priority;
    public int type;
    public long timestamp;
    public long startTime;
    public long duration;
    public boolean hidden;
    public boolean fixed;

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFixed() {
        return fixed;
    }

    /**
     * Left, top, right and bottom on the map at this time, or null outside the overlay's time.
     */
    public float[] getPoints(MapView mapView, long time) {
        long elapsed = time - startTime;
        // Both ends are inclusive, so an overlay has a position from startTime to startTime +
        // duration.
        if (elapsed < 0 || elapsed > duration) {
            return null;
        }
        float mapWidth = mapView.getWidth();
        // A duration of 0 gives a progress of 0 rather than a division by zero.
        float progress = duration == 0 ? 0 : (float) elapsed / duration;
        float left;
        if (type == 1) {
            // Type 1 goes from just off the right edge to just off the left. On a map 200 wide
            // with width 50 at progress 0.5: 200 - 250 * 0.5 = 75.
            left = mapWidth - (mapWidth + width) * progress;
        } else if (type == 6) {
            // Type 6 goes from -width to mapWidth. With the same numbers: 250 * 0.5 - 50 = 75.
            left = (mapWidth + width) * progress - width;
        } else {
            // Any other type stays centred across the map's width.
            left = (mapWidth - width) / 2;
        }
        return new float[]{left, top, left + width, top + height};
    }
}
