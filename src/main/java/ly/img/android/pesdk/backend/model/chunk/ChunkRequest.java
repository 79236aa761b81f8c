package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;

/**
 * A region of the image at a sampling: what an operation is run over, and what it asks of its
 * source. An operation's result is the region it has processed.
 */
public class ChunkRequest implements RequestI, ResultRegionI, RequestResultI {

    private Rect rect;
    private int sourceSampling;

    public ChunkRequest(Rect rect, int sourceSampling) {
        // Copied, so later changes to the caller's rect do not move this request.
        this.rect = new Rect(rect);
        this.sourceSampling = sourceSampling;
    }

    @Override
    public void setSourceSampling(int sourceSampling) {
        this.sourceSampling = sourceSampling;
    }

    @Override
    public int getSourceSampling() {
        return sourceSampling;
    }

    @Override
    public void setRect(Rect rect) {
        this.rect = new Rect(rect);
    }

    @Override
    public Rect getRect() {
        // The held rect itself, not a copy: changing it changes the request.
        return rect;
    }

    @Override
    public RequestResultI getRequestResult() {
        return this;
    }

    @Override
    public RequestI generateSourceRequest() {
        // A separate request with the same rect and sampling, so changing it leaves this region
        // alone.
        return new ChunkRequest(rect, sourceSampling);
    }
}
