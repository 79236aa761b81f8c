package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A step of the editor's preview, rendered on the GL thread over the stage.
 */
public abstract class GlScreenOperation {

    protected int stageWidth = 0;
    protected int stageHeight = 0;
    private boolean needSetup = true;
    /**
     * Volatile, so a flag set on another thread is seen by the next isDirty or render call.
     */
    private volatile boolean dirty = false;

    /**
     * Binds the operation to the handler's models and registers it for their events.
     */
    public void setStateHandler(StateHandler stateHandler) {
        // Binds before registering, so any event delivered at registration already finds the
        // models bound.
        bindStateHandler(stateHandler);
        stateHandler.registerEvents(this);
    }

    public abstract void bindStateHandler(StateHandler stateHandler);

    /**
     * Sets the stage size; the GL objects are set up again on the next run.
     */
    public void setStageSize(int stageWidth, int stageHeight) {
        this.stageWidth = stageWidth;
        this.stageHeight = stageHeight;
        needSetup = true;
    }

    /**
     * Makes the operation's GL objects for the stage size, on the GL thread.
     */
    protected abstract void glSetup();

    /**
     * Renders a frame from the texture on the GL thread.
     *
     * @return the offscreen texture when one is asked for, else null.
     */
    public GlTexture render(GlTexture texture, boolean renderOffscreen, GlFrameBufferTexture offScreenTexture) {
        // Setup waits until here so the GL objects are made on the GL thread. It runs again after
        // each setStageSize.
        if (needSetup) {
            glSetup();
            needSetup = false;
        }
        // Cleared before drawing, so a flag set while this frame renders is kept for the next one.
        dirty = false;
        return doOperation(texture, renderOffscreen, offScreenTexture);
    }

    public abstract GlTexture doOperation(GlTexture glTexture, boolean renderOffscreen, GlFrameBufferTexture offScreenTexture);

    /**
     * Marks that a new frame is due.
     */
    public void flagAsDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
