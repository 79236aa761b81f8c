package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Bitmap;

/**
 * The source pixels that answer a request.
 */
public interface SourceRequestAnswerI {
    Bitmap getAsBitmap();

    /**
     * Frees the bitmap from getAsBitmap, which cannot be drawn afterwards.
     */
    void recycle();
}
