package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * How the editor shows the image: where it is on the stage and which canvas modes are set.
 */
public class EditorShowState extends StateModel {

    /**
     * getTransformation hands out this instance, so changes made through it change the state.
     */
    private final Transformation transformation = Transformation.permanent();
    private final RectF imageRect = new RectF();
    private int canvasMode = 0;

    /**
     * @return the transformation from image to stage pixels, identity until it is changed.
     */
    public Transformation getTransformation() {
        return transformation;
    }

    public void setImageRect(Rect imageRect) {
        // Copied into the held RectF; later changes to the argument are not seen.
        this.imageRect.set(imageRect);
    }

    public RectF getImageRectF() {
        return imageRect;
    }

    /**
     * Writes the image rect, mapped through the transformation, into the result.
     */
    public MultiRect getVisibleImageRegion(Transformation transformation, MultiRect result) {
        // Maps with the argument, not the held transformation. The result is overwritten and
        // returned for chaining.
        transformation.mapRect(result, imageRect);
        return result;
    }

    /**
     * Sets the canvas mode flags, for example 16 to show the image uncropped; a change fires
     * CANVAS_MODE.
     */
    public void setCanvasMode(int canvasMode) {
        // Setting the same flags again fires nothing.
        if (this.canvasMode != canvasMode) {
            this.canvasMode = canvasMode;
            notifyPropertyChanged("CANVAS_MODE");
        }
    }

    public boolean hasCanvasMode(int mode) {
        // Every bit of mode must be set. With 18 (16|2), asking for 16 gives true and 17 gives
        // false; 0 always gives true.
        return (canvasMode & mode) == mode;
    }

    /**
     * @return whether the image can be transparent: it is exported as PNG.
     */
    public boolean imageHasTransparencySupport() {
        return getStateHandler().getStateModel(EditorSaveSettings.class).determinedExportFormat() == EditorSaveSettings.FORMAT_PNG;
    }
}
