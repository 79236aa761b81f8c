package ly.img.android.opengl.textures;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ly.img.android.opengl.GlRawBitmap;

/**
 * A texture that is drawn into through a framebuffer.
 */
public class GlFrameBufferTexture extends GlTexture {

    private final int width;
    private final int height;
    private int frameBufferHandle = 0;

    public GlFrameBufferTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int getFrameBufferHandle() {
        // Made on first use so construction needs no GL context; 0 is the default framebuffer, so
        // here it means not made yet.
        if (frameBufferHandle == 0) {
            bindTexture(0);
            // Null data reserves width * height RGBA pixels, 4 bytes each, without contents.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            int[] handles = new int[1];
            GLES20.glGenFramebuffers(1, handles, 0);
            frameBufferHandle = handles[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, getTextureHandle(), 0);
        }
        return frameBufferHandle;
    }

    public void startRecord() {
        startRecord(false);
    }

    /**
     * Draws into the texture from now on, over all of it.
     *
     * @param clear whether the texture is first cleared to transparent.
     */
    public void startRecord(boolean clear) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFrameBufferHandle());
        // The viewport must match the texture, or drawing is scaled to the previous target's size.
        GLES20.glViewport(0, 0, width, height);
        if (clear) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    /**
     * Draws to the screen again.
     */
    public void stopRecord() {
        // Binds the default framebuffer, not whichever one was bound before startRecord; the
        // viewport stays at the texture's size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Reads the pixels of a rect of the texture, from its bottom left in GL coordinates, and
     * leaves the framebuffer that was bound before.
     */
    public void copyToRaw(GlRawBitmap raw, int x, int y, int width, int height) {
        int[] boundFrameBuffer = new int[1];
        // Saved so reading leaves the caller's render target as it was.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, boundFrameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFrameBufferHandle());
        // Little endian makes each int hold R in its lowest byte, as GlRawBitmap expects; a 10 x
        // 10 read takes 400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // raw.data must hold at least width * height ints.
        pixels.asIntBuffer().get(raw.data, 0, width * height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFrameBuffer[0]);
    }

    public int getTextureHeight() {
        return height;
    }
}
