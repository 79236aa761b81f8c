package ly.img.android.opengl.canvas;

import android.graphics.RectF;
import android.opengl.GLES20;

import ly.img.android.pesdk.backend.model.chunk.Transformation;

/**
 * A rect of an image placed on the stage; the image's first row is at its top.
 */
public class GlRect extends GlShape {

    /**
     * t is 0 at the top vertices because a bitmap's first row is its top, the reverse of the
     * rendered texture in GlShape.
     */
    private static final float[] IMAGE_TEXTURE_DATA = {
            0, 0,
            0, 1,
            1, 0,
            1, 1
    };

    private final float[] points = new float[8];

    public GlRect(float[] vertices, boolean isStatic) {
        super(vertices, IMAGE_TEXTURE_DATA, isStatic);
    }

    /**
     * Maps the rect through the transformation into stage pixels and from there into GL
     * coordinates, which run from -1 to 1 with y up.
     */
    public void setShape(RectF rect, Transformation transformation, int stageWidth, int stageHeight) {
        // Same vertex order as the texture coordinates: top left, bottom left, top right, bottom
        // right.
        points[0] = rect.left;
        points[1] = rect.top;
        points[2] = rect.left;
        points[3] = rect.bottom;
        points[4] = rect.right;
        points[5] = rect.top;
        points[6] = rect.right;
        points[7] = rect.bottom;
        transformation.mapPoints(points);
        for (int i = 0; i < 8; i += 2) {
            // x from 0 to stageWidth maps to -1 to 1, and y flips: on a 200 x 100 stage, (50, 25)
            // becomes (-0.5, 0.5).
            points[i] = points[i] / stageWidth * 2 - 1;
            points[i + 1] = 1 - points[i + 1] / stageHeight * 2;
        }
        // Rewinds, since GL reads the buffer from its current position.
        vertices.put(points).position(0);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
