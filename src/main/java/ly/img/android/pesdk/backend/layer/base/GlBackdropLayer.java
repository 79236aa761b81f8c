package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.opengl.textures.GlFrameBufferTexture;

/**
 * A layer that may draw with what is below it, such as a blur or a lens.
 */
public abstract class GlBackdropLayer implements LayerI {

    /**
     * @return whether the layer needs the preview drawn so far as its backdrop.
     */
    public abstract boolean needBackdrop();

    /**
     * @param backdrop the preview drawn so far, or null when no backdrop is needed.
     */
    public abstract void glDrawLayer(GlFrameBufferTexture backdrop, int stageWidth, int stageHeight);
}
