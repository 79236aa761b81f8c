/*
 * Checks how state events reach a GlLayerOperation bound to a StateHandler, where an event it
 * subscribes to sets its dirty flag. A color pipette event leaves it clean, and adding a layer
 * dirties it. A canvas mode change dirties both an operation bound before it and one bound after.
 * An event sent by name through notifyEvent also dirties the operation.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.operator.preview.GlLayerOperation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {

    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
    }

    /**
     * setStateHandler binds the handler's models and registers the operation for the handler's
     * events.
     */
    private static GlLayerOperation boundOperation(StateHandler handler) {
        GlLayerOperation operation = new GlLayerOperation();
        operation.setStateHandler(handler);
        return operation;
    }

    @Test
    public void eventsFlagTheOperationsThatSubscribe() {
        StateHandler handler = new StateHandler();
        GlLayerOperation operation = boundOperation(handler);
        // A newly bound operation starts with dirty false.
        assertFalse(operation.isDirty());

        // COLOR is not one of its events.
        ColorPipetteState pipette = handler.getStateModel(ColorPipetteState.class);
        pipette.setPreview(new int[]{0xFF123456}, 1, 1);
        pipette.takeColorFromPreview();
        assertFalse(operation.isDirty());
        // An operation bound after the pipette event also starts clean, unlike the canvas case
        // below where one of its own events had already fired.
        assertFalse(boundOperation(handler).isDirty());

        handler.getSettingsModel(LayerListSettings.class).addLayer(new LayerListSettings.LayerSettings(new LayerI() {
            @Override
            public boolean isRelativeToCrop() {
                return false;
            }
        }));
        // Adding a layer fires an event the operation subscribes to.
        assertTrue(operation.isDirty());

        // A second handler keeps this case apart from the events already fired on the first.
        StateHandler other = new StateHandler();
        GlLayerOperation early = boundOperation(other);
        other.getStateModel(EditorShowState.class).setCanvasMode(16);
        assertTrue(early.isDirty());
        // An operation added after one of its events fired starts dirty.
        assertTrue(boundOperation(other).isDirty());

        // Events that no model fires are delivered by name.
        StateHandler history = new StateHandler();
        // A third, fresh handler, so the dirty flag can only come from the named event.
        GlLayerOperation byName = boundOperation(history);
        history.notifyEvent("HistoryState_HISTORY_CREATED");
        assertTrue(byName.isDirty());
    }
}
