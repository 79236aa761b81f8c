package ly.img.android.pesdk.backend.model.state;

import android.graphics.Color;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * The colour pipette: in edit mode the preview renderer hands it the pixels around its position.
 */
public class ColorPipetteState extends StateModel {

    /** The part of the way the smooth colour moves toward the picked colour each frame. */
    private static final float SMOOTH_FACTOR = 0.25f;

    private boolean inEditMode = false;
    private boolean colorDirty = false;
    private float positionX = 0;
    private float positionY = 0;
    /**
     * Empty until setPreview. Reading the centre colour before then indexes past the array and
     * throws.
     */
    private int[] preview = new int[0];
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int color = Color.TRANSPARENT;
    private int smoothColor = Color.TRANSPARENT;

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Moves the pipette, in stage pixels; the colour under it is taken on the next frame.
     */
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
        colorDirty = true;
        // Fires ColorPipetteState_POSITION through StateModel.
        notifyPropertyChanged("POSITION");
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    /**
     * Reads and clears together, so each position change is acted on once.
     */
    public boolean getAndRemoveColorDirtyFlag() {
        boolean dirty = colorDirty;
        colorDirty = false;
        return dirty;
    }

    /**
     * @param preview the ARGB pixels around the position, row by row from the top.
     */
    public void setPreview(int[] preview, int width, int height) {
        // Stored as given, not copied. The centre lookup relies on width and height matching the
        // array.
        this.preview = preview;
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public int[] getPreview() {
        return preview;
    }

    private int getCenterColor() {
        // Uses row height/2 and column width/2. Width 5 and height 3 give 1*5+2 = 7. For even
        // sizes this is the lower-right of the four middle pixels.
        return preview[previewHeight / 2 * previewWidth + previewWidth / 2];
    }

    /**
     * Makes the centre pixel of the preview the colour and fires COLOR.
     */
    public void takeColorFromPreview() {
        color = getCenterColor();
        notifyPropertyChanged("COLOR");
    }

    /**
     * Moves the smooth colour part of the way toward the centre pixel and fires SMOOTH_COLOR.
     */
    public void updateSmoothColor() {
        int target = getCenterColor();
        // smoothColor starts as Color.TRANSPARENT, so the first frames fade in from transparent
        // black.
        smoothColor = Color.argb(
                smoothChannel(Color.alpha(smoothColor), Color.alpha(target)),
                smoothChannel(Color.red(smoothColor), Color.red(target)),
                smoothChannel(Color.green(smoothColor), Color.green(target)),
                smoothChannel(Color.blue(smoothColor), Color.blue(target)));
        notifyPropertyChanged("SMOOTH_COLOR");
    }

    private static int smoothChannel(int from, int to) {
        // The result lies between from and to, so the channel stays in 0..255. Going from 0 toward
        // 200 gives 50, then 88.
        return Math.round(from + (to - from) * SMOOTH_FACTOR);
    }

    public int getColor() {
        return color;
    }

    public int getSmoothColor() {
        return smoothColor;
    }
}
