package ly.img.android.pesdk.backend.layer.base;

/**
 * A layer that draws itself with GL into the current framebuffer.
 */
public abstract class GlLayer implements LayerI {
    /**
     * Draws over a stage of the given pixel size; no backdrop is handed in.
     */
    public abstract void glDrawLayer(int stageWidth, int stageHeight);
}
