/*
 * Uploads a bitmap into this texture through unit 0, replacing its whole content; needs a current
 * GL context.
 */
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A texture that holds a bitmap.
 */
public class GlImageTexture extends GlTexture {

    public void setBitmap(Bitmap bitmap) {
        bindTexture(0);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
