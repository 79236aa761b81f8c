/*
 * Routes editor state events to GlLayerOperation instances registered in this event set. Each of
 * the nine event handlers does the same thing: it marks the given operation dirty so it is
 * redrawn. When an operation is added, it is flagged dirty right away if any of five tracked
 * events is already set in initStates.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.events.$EventCall_ColorPipetteState_POSITION;
import ly.img.android.events.$EventCall_ColorPipetteState_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorShowState_CANVAS_MODE;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_STATE_REVERTED;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_LayerListSettings_STATE_REVERTED;
import ly.img.android.events.$EventSet;

@Deprecated
public class $GlLayerOperation_EventAccessor extends $EventSet implements
        $EventCall_HistoryState_HISTORY_CREATED<GlLayerOperation>,
        $EventCall_ColorPipetteState_STATE_REVERTED<GlLayerOperation>,
        $EventCall_HistoryState_STATE_REVERTED<GlLayerOperation>,
        $EventCall_LayerListSettings_PREVIEW_DIRTY<GlLayerOperation>,
        $EventCall_EditorShowState_CANVAS_MODE<GlLayerOperation>,
        $EventCall_ColorPipetteState_POSITION<GlLayerOperation>,
        $EventCall_EditorShowState_STATE_REVERTED<GlLayerOperation>,
        $EventCall_LayerListSettings_LAYER_LIST<GlLayerOperation>,
        $EventCall_LayerListSettings_STATE_REVERTED<GlLayerOperation> {

    /**
     * The item is registered through super.add first. It is then marked dirty if any of the five
     * listed events is already set in initStates, so it does not wait for the next matching event
     * to be redrawn.
     */
    @Override
    public synchronized void add(Object itemObj) {
        GlLayerOperation item = (GlLayerOperation) itemObj;
        super.add(item);

        if ( // subscribe event EditorShowState.CANVAS_MODE:
                initStates[findId("EditorShowState_CANVAS_MODE")] ||
                        // subscribe event HistoryState.HISTORY_CREATED:
                        initStates[findId("HistoryState_HISTORY_CREATED")] ||
                        // subscribe event LayerListSettings.LAYER_LIST:
                        initStates[findId("LayerListSettings_LAYER_LIST")] ||
                        // subscribe event LayerListSettings.PREVIEW_DIRTY:
                        initStates[findId("LayerListSettings_PREVIEW_DIRTY")] ||
                        // subscribe event ColorPipetteState.POSITION:
                        initStates[findId("ColorPipetteState_POSITION")]) {
            item.flagAsDirty();
        }

    }

    /**
     * Every handler in this class ignores event details and only calls flagAsDirty on the
     * operation it receives.
     */
    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_ColorPipetteState_STATE_REVERTED(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_HistoryState_STATE_REVERTED(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_LayerListSettings_PREVIEW_DIRTY(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_EditorShowState_CANVAS_MODE(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_ColorPipetteState_POSITION(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_EditorShowState_STATE_REVERTED(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_LayerListSettings_LAYER_LIST(GlLayerOperation operation) {
        operation.flagAsDirty();
    }

    @Override
    public void $callEvent_LayerListSettings_STATE_REVERTED(GlLayerOperation operation) {
        operation.flagAsDirty();
    }
}
