/*
 * Encodes a 61x45 gradient through ImglyJpeg in horizontal strips of 16 rows. It then decodes the
 * JPEG and checks its size. Every fourth pixel in each direction must match the gradient within 24
 * per channel.
 */
package ly.img.android.pesdk.backend.encoder.jpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static ly.img.android.TestImages.assertNear;
import static ly.img.android.TestImages.gradient;
import static ly.img.android.TestImages.gradientBitmap;

@RunWith(RobolectricTestRunner.class)
public class ImglyJpegTest {

    @Test
    public void stripsDecodeToTheImage() throws Exception {
        // Neither side is a multiple of 8 or 16, so both the right edge and the last strip are
        // partial.
        int width = 61;
        int height = 45;
        int chunkHeight = 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImglyJpeg encoder = new ImglyJpeg(width, height, chunkHeight, 95, out);
        Bitmap image = gradientBitmap(width, height);
        // top takes 0, 16 and 32, and the last strip holds 45 - 32 = 13 rows.
        for (int top = 0; top < height; top += chunkHeight) {
            // The last strip is cut at the image's bottom, as the export's source answers it.
            encoder.compressBitmapChunk(Bitmap.createBitmap(image, 0, top, width, Math.min(chunkHeight, height - top)));
        }
        // Called once after all strips, before the bytes are taken from the stream.
        encoder.writeFileEnd();

        byte[] jpeg = out.toByteArray();
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, decoded.getWidth());
        assertEquals(height, decoded.getHeight());
        for (int y = 0; y < height; y += 4) {
            for (int x = 0; x < width; x += 4) {
                assertNear(gradient(x, y), decoded.getPixel(x, y), 24);
            }
        }
    }
}
