package ly.img.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;

/**
 * Images that tests and the example export: a gradient, written as JPEG or PNG.
 */
public class TestImages {

    public static int gradient(int x, int y) {
        // Channels wrap at 256, and blue falls as x plus y grows. For example, (10, 20) gives
        // rgb(40, 100, 170).
        return Color.rgb(x * 4 % 256, y * 5 % 256, (200 - x - y) & 0xFF);
    }

    public static Bitmap gradientBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, gradient(x, y));
            }
        }
        return bitmap;
    }

    /**
     * Writes the gradient into the file, as PNG when its name ends with .png, else as JPEG with
     * the EXIF tags given as name, value pairs.
     */
    public static File write(File file, int width, int height, String... exifTags) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        boolean png = file.getName().endsWith(".png");
        // PNG ignores the quality of 95.
        gradientBitmap(width, height).compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        // Closed before ExifInterface opens the file, so it reads the finished image.
        out.close();
        if (exifTags.length > 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Tags come as name, value pairs. An odd count throws on the last name.
            for (int i = 0; i < exifTags.length; i += 2) {
                exif.setAttribute(exifTags[i], exifTags[i + 1]);
            }
            exif.saveAttributes();
        }
        return file;
    }

    public static void assertNear(int expected, int actual, int tolerance) {
        // Alpha is not compared. Each color channel may differ by at most tolerance, and the
        // message shows both colors in hex.
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }
}
