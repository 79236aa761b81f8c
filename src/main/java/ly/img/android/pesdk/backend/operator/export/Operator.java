/*
 * Runs the export pipeline. process calls each operation in array order with its settings model
 * from the StateHandler, skips operations that are not ready, and returns the last result.
 * Operations call back into the operator for the source size, for decoded regions of the source
 * image, to report progress, and for the summed memory factor of all operations. Progress is
 * mapped so that operation i of n covers i/n to (i+1)/n, and process ends by setting it to 1.
 */
package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.model.chunk.ChunkRequest;
import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * Runs export operations over the image of {@link EditorLoadSettings}, which is their source.
 */
public class Operator {

    /**
     * Source of every settings model; getStateModel makes a model the first time it is asked for.
     */
    private final StateHandler stateHandler;
    /**
     * Run in array order. setOperationProgress uses each operation's position here to scale its
     * progress.
     */
    private final Operation<?>[] operations;

    public Operator(StateHandler stateHandler, Operation<?>... operations) {
        this.stateHandler = stateHandler;
        this.operations = operations;
    }

    public <T extends StateModel> T getState(Class<T> type) {
        return stateHandler.getStateModel(type);
    }

    /**
     * Runs each ready operation over its whole result rect.
     *
     * @return the result of the last operation, or null when it is not ready or failed.
     */
    public RequestResultI process() {
        RequestResultI result = null;
        for (Operation<?> operation : operations) {
            // Each result overwrites the one before. This loop does not hand earlier results to
            // later operations.
            result = process(operation);
        }
        // Set to 1 even when operations were skipped as not ready, so progress always ends
        // complete.
        getState(ProgressState.class).setExportProgress(1);
        return result;
    }

    private <T extends StateModel> RequestResultI process(Operation<T> operation) {
        T settings = getState(operation.getSettingsClass());
        if (!operation.isReady(settings)) {
            return null;
        }
        // The request covers the whole result rect at scale 1 with source sampling 1, that is,
        // full resolution in one chunk.
        return operation.doOperation(this, settings, new ChunkRequest(operation.getResultRect(this, 1), 1));
    }

    Rect getSourceRect(float scale) {
        BitmapFactory.Options options = Decoder.decodeBounds(getState(EditorLoadSettings.class).getImageSource());
        // Each side is rounded after scaling. For example, 4000×3000 at 0.25 gives 0,0,1000,750,
        // and a 1001-pixel side at 0.5 gives 501.
        return new Rect(0, 0, Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }

    /**
     * Decodes the requested rect, clipped to the image, at the request's sampling.
     */
    SourceRequestAnswerI requestSourceAnswer(RequestI request) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 keeps every second pixel in each direction, so a 400×400 rect decodes to
        // 200×200.
        options.inSampleSize = request.getSourceSampling();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream in = Decoder.getInputStream(getState(EditorLoadSettings.class).getImageSource());
        final Bitmap bitmap;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in);
            try {
                // Copied so that clipping does not change the request's own rect;
                // ChunkRequest.getRect returns its field itself.
                Rect rect = new Rect(request.getRect());
                // intersect clips the copy in place. A rect with no overlap with the image gives
                // null, the same answer as low memory.
                if (!rect.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
                    return null;
                }
                bitmap = decoder.decodeRegion(rect, options);
            } finally {
                // The decoder is recycled whether decodeRegion returns or throws; the decoded
                // bitmap stays usable after that.
                decoder.recycle();
            }
        } catch (OutOfMemoryError e) {
            // The caller frees memory and asks again.
            return null;
        } finally {
            // The stream is closed on every path, including the null returns.
            in.close();
        }
        // The caller owns the bitmap and must free it through recycle once done.
        return new SourceRequestAnswerI() {
            @Override
            public Bitmap getAsBitmap() {
                return bitmap;
            }

            @Override
            public void recycle() {
                bitmap.recycle();
            }
        };
    }

    void setOperationProgress(Operation<?> operation, float progress) {
        int index = 0;
        // The operation is found by identity and must be one of this operator's. For example, the
        // second of four operations at 0.5 gives (1 + 0.5) / 4 = 0.375.
        while (operations[index] != operation) {
            index++;
        }
        getState(ProgressState.class).setExportProgress((index + progress) / operations.length);
    }

    /**
     * @return the sum of the memory factors of the operations.
     */
    BigDecimal getMemoryFactor() {
        BigDecimal factor = BigDecimal.ZERO;
        for (Operation<?> operation : operations) {
            // Every operation counts here, whether it is ready or not.
            factor = factor.add(memoryFactor(operation));
        }
        return factor;
    }

    private <T extends StateModel> BigDecimal memoryFactor(Operation<T> operation) {
        // Each operation is given its own settings model from the StateHandler.
        return operation.getEstimatedMemoryConsumptionFactor(this, getState(operation.getSettingsClass()));
    }
}
