package ly.img.android.pesdk.backend.layer.base;

/**
 * A layer of the editor's preview, drawn over the image.
 */
public interface LayerI {
    /**
     * @return whether the layer is placed relative to the crop, so it is left out while static
     * layers are disabled.
     */
    boolean isRelativeToCrop();
}
