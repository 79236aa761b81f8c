package ly.img.android.pesdk.backend.model.chunk;

/**
 * The result of an operation over a region.
 */
public interface RequestResultI {
}
