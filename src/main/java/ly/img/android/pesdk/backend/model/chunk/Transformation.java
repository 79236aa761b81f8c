package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Matrix;

/**
 * A matrix that maps image coordinates to stage coordinates.
 */
public class Transformation extends Matrix {

    /**
     * @return a new identity transformation that its owner keeps.
     */
    public static Transformation permanent() {
        // Allocates a new matrix on every call; nothing pools it.
        return new Transformation();
    }
}
