package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Base of the state and settings models: each is made by its {@link StateHandler} and fires its
 * events through it.
 */
public abstract class StateModel {

    /**
     * Null until StateHandler binds it right after construction, so a constructor cannot fire
     * events or read other models.
     */
    private StateHandler stateHandler;

    void bindStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    protected StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Fires the event named {@code <Model>_<event>}, for example LayerListSettings_LAYER_LIST.
     */
    protected void notifyPropertyChanged(String event) {
        // Uses the runtime class, so a subclass fires under its own name, such as
        // EditorShowState_CANVAS_MODE.
        stateHandler.notifyEvent(getClass().getSimpleName() + "_" + event);
    }
}
