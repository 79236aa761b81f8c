/*
 * Builds Rects from four edge coordinates.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;

public class RectRecycler {

    public static Rect obtain(int left, int top, int right, int bottom) {
        // Each call returns a new Rect; no instance is reused.
        return new Rect(left, top, right, bottom);
    }
}
