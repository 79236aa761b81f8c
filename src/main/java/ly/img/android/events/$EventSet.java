/*
 * Gives event sets lazy, cached access to state models and event ids through a StateHandler
 * supplied after construction. setHandler must run first, because findId and every getter
 * dereference the handler, so calling them earlier throws a NullPointerException. On first use,
 * each getter asks handler.getStateModel for its model class and keeps the result in a private
 * field, so later calls skip the lookup. Subclasses read initStates directly.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.WeakCallSet;

public abstract class $EventSet extends WeakCallSet<Object> implements EventSetInterface {


    /**
     * Source of ids and state models; it stays null until setHandler, and every lookup below goes
     * through it.
     */
    private ly.img.android.pesdk.backend.model.state.manager.StateHandler handler;
    /**
     * Kept by reference as passed to setHandler, so later writes to the array by its owner are
     * visible to subclasses; this class never reads it.
     */
    protected boolean[] initStates;

    /**
     * Resolves a name to an id by delegating straight to the handler, with no caching, unlike the
     * model getters.
     */
    protected int findId(String name){
        return handler.findId(name);
    }

    /**
     * Replacing the handler later does not clear the cached models, so getters keep returning
     * objects obtained from whichever handler first served them.
     */
    @Override
    public void setHandler(ly.img.android.pesdk.backend.model.state.manager.StateHandler handler, boolean[] initStates) {
        this.handler = handler;
        this.initStates = initStates;
    }


    /**
     * Each cache field shares its model class's simple name, which would obscure the type in
     * expressions such as a class literal, so the types are written fully qualified.
     */
    private ly.img.android.pesdk.backend.model.state.EditorShowState EditorShowState = null;
    /**
     * A null result from getStateModel is not cached, so the next call queries the handler again;
     * once non-null, the same instance is returned every time, and the getters below follow this
     * pattern.
     */
    protected ly.img.android.pesdk.backend.model.state.EditorShowState getEditorShowState() {
        if (EditorShowState == null) {
            EditorShowState = handler.getStateModel(ly.img.android.pesdk.backend.model.state.EditorShowState.class);
        }
        return EditorShowState;
    }
    private ly.img.android.pesdk.ui.model.state.UiConfigTheme UiConfigTheme = null;
    protected ly.img.android.pesdk.ui.model.state.UiConfigTheme getUiConfigTheme() {
        if (UiConfigTheme == null) {
            UiConfigTheme = handler.getStateModel(ly.img.android.pesdk.ui.model.state.UiConfigTheme.class);
        }
        return UiConfigTheme;
    }
    private ly.img.android.pesdk.backend.model.state.ProgressState ProgressState = null;
    protected ly.img.android.pesdk.backend.model.state.ProgressState getProgressState() {
        if (ProgressState == null) {
            ProgressState = handler.getStateModel(ly.img.android.pesdk.backend.model.state.ProgressState.class);
        }
        return ProgressState;
    }
    private ly.img.android.pesdk.backend.model.state.HistoryState HistoryState = null;
    protected ly.img.android.pesdk.backend.model.state.HistoryState getHistoryState() {
        if (HistoryState == null) {
            HistoryState = handler.getStateModel(ly.img.android.pesdk.backend.model.state.HistoryState.class);
        }
        return HistoryState;
    }
    private ly.img.android.pesdk.backend.model.state.EditorLoadSettings EditorLoadSettings = null;
    protected ly.img.android.pesdk.backend.model.state.EditorLoadSettings getEditorLoadSettings() {
        if (EditorLoadSettings == null) {
            EditorLoadSettings = handler.getStateModel(ly.img.android.pesdk.backend.model.state.EditorLoadSettings.class);
        }
        return EditorLoadSettings;
    }
    private ly.img.android.pesdk.backend.model.state.AssetConfig AssetConfig = null;
    protected ly.img.android.pesdk.backend.model.state.AssetConfig getAssetConfig() {
        if (AssetConfig == null) {
            AssetConfig = handler.getStateModel(ly.img.android.pesdk.backend.model.state.AssetConfig.class);
        }
        return AssetConfig;
    }
    private ly.img.android.pesdk.backend.model.state.EditorSaveSettings EditorSaveSettings = null;
    protected ly.img.android.pesdk.backend.model.state.EditorSaveSettings getEditorSaveSettings() {
        if (EditorSaveSettings == null) {
            EditorSaveSettings = handler.getStateModel(ly.img.android.pesdk.backend.model.state.EditorSaveSettings.class);
        }
        return EditorSaveSettings;
    }
    private ly.img.android.pesdk.backend.model.state.ColorPipetteState ColorPipetteState = null;
    protected ly.img.android.pesdk.backend.model.state.ColorPipetteState getColorPipetteState() {
        if (ColorPipetteState == null) {
            ColorPipetteState = handler.getStateModel(ly.img.android.pesdk.backend.model.state.ColorPipetteState.class);
        }
        return ColorPipetteState;
    }
    private ly.img.android.pesdk.backend.model.state.LayerListSettings LayerListSettings = null;
    protected ly.img.android.pesdk.backend.model.state.LayerListSettings getLayerListSettings() {
        if (LayerListSettings == null) {
            LayerListSettings = handler.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class);
        }
        return LayerListSettings;
    }
    private ly.img.android.pesdk.backend.model.state.TransformSettings TransformSettings = null;
    protected ly.img.android.pesdk.backend.model.state.TransformSettings getTransformSettings() {
        if (TransformSettings == null) {
            TransformSettings = handler.getStateModel(ly.img.android.pesdk.backend.model.state.TransformSettings.class);
        }
        return TransformSettings;
    }
}
