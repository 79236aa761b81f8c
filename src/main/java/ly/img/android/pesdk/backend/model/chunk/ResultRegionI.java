package ly.img.android.pesdk.backend.model.chunk;

/**
 * The region an operation is run over.
 */
public interface ResultRegionI {
    /**
     * ChunkRequest returns itself: the result is the region processed.
     */
    RequestResultI getRequestResult();

    /**
     * @return a new request for the source pixels of this region.
     */
    RequestI generateSourceRequest();
}
