/*
 * Replaces GLES20 in tests: it counts glDrawArrays calls, remembers where glReadPixels started,
 * and fills the read buffer with RGBA pixels derived from each pixel's row and column.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Counts the draws and answers glReadPixels with known RGBA pixels: red is the GL row times 8,
 * green the column times 8, blue 77.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    /**
     * The fields are static because shadow methods are static, so tests must reset or read them
     * directly.
     */
    static int drawCount;
    static int readX;
    static int readY;

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawCount++;
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        readX = x;
        readY = y;
        ByteBuffer bytes = (ByteBuffer) pixels;
        // Pixel i is at row i / width and column i % width, 4 bytes each. With width 15, i = 16 is
        // row 1, column 1, giving red 8 and green 8.
        for (int i = 0; i < width * height; i++) {
            bytes.put(i * 4, (byte) (i / width * 8));
            bytes.put(i * 4 + 1, (byte) (i % width * 8));
            bytes.put(i * 4 + 2, (byte) 77);
            bytes.put(i * 4 + 3, (byte) 255);
        }
    }
}
