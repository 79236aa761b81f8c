package ly.img.android.opengl.textures;

import android.opengl.GLES20;

import ly.img.android.pesdk.backend.model.chunk.Transformation;

/**
 * A GL texture, made on first use on the GL thread.
 */
public abstract class GlTexture {

    /**
     * glGenTextures never returns 0, so 0 means the texture is not made yet.
     */
    private int textureHandle = 0;
    private int filter = GLES20.GL_LINEAR;
    private int wrap = GLES20.GL_CLAMP_TO_EDGE;

    /**
     * @return how the texture's content is placed on the stage beyond the editor's own
     * transformation; null for a plain texture.
     */
    public Transformation getTransformation() {
        return null;
    }

    /**
     * @param filter the minifying and magnifying filter, such as GL_NEAREST.
     * @param wrap   the wrap mode of both axes, such as GL_CLAMP_TO_EDGE.
     */
    public void setBehave(int filter, int wrap) {
        this.filter = filter;
        this.wrap = wrap;
        // Before the handle exists the values are only stored; getTextureHandle applies them when
        // it makes the texture.
        if (textureHandle != 0) {
            applyBehave();
        }
    }

    protected int getTextureHandle() {
        // Needs a current GL context, so the first call must come on the GL thread.
        if (textureHandle == 0) {
            int[] handles = new int[1];
            GLES20.glGenTextures(1, handles, 0);
            textureHandle = handles[0];
            applyBehave();
        }
        return textureHandle;
    }

    private void applyBehave() {
        // Leaves this texture bound on whichever unit is active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    public void bindTexture(int unit) {
        // unit is an offset from GL_TEXTURE0: 0 up to the number of texture units minus one.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureHandle());
    }
}
