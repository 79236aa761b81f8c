package ly.img.android.pesdk.backend.decoder;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;

/**
 * Reads source images through the app context, so PESDK.init must have run before any call.
 */
public class Decoder {

    /**
     * Opens the source through the app's ContentResolver, so file and content Uris both open.
     */
    public static InputStream getInputStream(Uri uri) throws IOException {
        // Throws NullPointerException if PESDK.init has not run yet.
        return PESDK.getAppContext().getContentResolver().openInputStream(uri);
    }

    /**
     * @return the size and MIME type of the source image, read without decoding its pixels; no
     * size when it cannot be read.
     */
    public static BitmapFactory.Options decodeBounds(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = getInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                // Closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }
}
