package ly.img.android.opengl.canvas;

import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Limits drawing and clearing to a rect of the stage.
 */
public class GlClearScissor {
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * @param rect the rect in stage pixels, y down; GL counts y up from the bottom.
     */
    public GlClearScissor set(RectF rect, int stageWidth, int stageHeight) {
        // Rounding outward covers every pixel the rect touches, even in part.
        x = (int) Math.floor(rect.left);
        // GL's y is the rect's lower edge counted from the bottom: bottom 20.2 on a stage 100 high
        // gives 100 - 21 = 79.
        y = stageHeight - (int) Math.ceil(rect.bottom);
        width = (int) Math.ceil(rect.right) - x;
        height = (int) Math.ceil(rect.bottom) - (int) Math.floor(rect.top);
        return this;
    }

    public void enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, width, height);
    }

    public void disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
