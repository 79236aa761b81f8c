package ly.img.android.opengl;

/**
 * Pixels read back from GL: one int a pixel, its bytes R, G, B, A from the lowest up, rows from
 * the bottom.
 */
public class GlRawBitmap {
    public final int width;
    public final int height;
    public final int[] data;

    public GlRawBitmap(int width, int height) {
        this.width = width;
        this.height = height;
        // One int per pixel, so 100 x 50 gives 5000 ints; the product must stay within int range.
        this.data = new int[width * height];
    }
}
