package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;

public class MultiRect extends RectF {

    /**
     * @return a new empty rect that its owner keeps.
     */
    public static MultiRect permanent() {
        // Allocates a new instance on every call; nothing pools it.
        return new MultiRect();
    }
}
