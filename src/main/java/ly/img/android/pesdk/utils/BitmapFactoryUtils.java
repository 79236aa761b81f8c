/*
 * Renders a drawable resource into a new ARGB_8888 bitmap of a size the caller chooses.
 */
package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapFactoryUtils {

    /**
     * Draws a drawable resource into a new bitmap of the given size.
     */
    public static Bitmap drawResource(Resources resources, int resourceId, int width, int height) {
        Drawable drawable = resources.getDrawable(resourceId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Setting the bounds to the full size stretches the drawable over the whole bitmap; a
        // drawable's bounds otherwise start empty, so it would draw nothing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
