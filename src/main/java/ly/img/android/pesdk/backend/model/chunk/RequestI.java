package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;

/**
 * A request for the pixels of a region of the source, at a sampling.
 */
public interface RequestI {
    /**
     * Used as the BitmapFactory inSampleSize: 2 decodes at half width and half height.
     */
    void setSourceSampling(int sourceSampling);

    int getSourceSampling();

    void setRect(Rect rect);

    Rect getRect();
}
