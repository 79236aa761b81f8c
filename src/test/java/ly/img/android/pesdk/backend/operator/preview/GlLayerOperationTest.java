/*
 * Runs GlLayerOperation under Robolectric with a GLES20 shadow that counts draws and returns known
 * pixels for reads. setUp gives the operation a state handler whose image rect and stage are both
 * 100x80. Each test then adds fake layers or sets pipette state, renders, and checks what the
 * layers recorded and how many draws the shadow counted. One test covers which layers are drawn
 * for a canvas mode and export format. The other covers the square of pixels the colour pipette
 * reads and how its smoothed colour follows the picked colour across frames.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.PESDK;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer;
import ly.img.android.pesdk.backend.layer.base.GlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GlLayerOperationTest {

    private StateHandler handler;
    private GlLayerOperation operation;
    private final GlImageTexture image = new GlImageTexture();

    /**
     * Records the stage size it was drawn at, so a drawnAt still null after a render means the
     * operation skipped this layer.
     */
    private static class DrawnLayer extends GlLayer {
        boolean relativeToCrop = false;
        String drawnAt = null;

        @Override
        public boolean isRelativeToCrop() {
            return relativeToCrop;
        }

        @Override
        public void glDrawLayer(int stageWidth, int stageHeight) {
            drawnAt = stageWidth + "x" + stageHeight;
        }
    }

    /**
     * Keeps whatever backdrop glDrawLayer receives, so the test can see whether the operation
     * supplied one.
     */
    private static class BackdropLayer extends GlBackdropLayer {
        boolean needBackdrop = false;
        GlFrameBufferTexture backdrop = null;

        @Override
        public boolean isRelativeToCrop() {
            return false;
        }

        @Override
        public boolean needBackdrop() {
            return needBackdrop;
        }

        @Override
        public void glDrawLayer(GlFrameBufferTexture backdrop, int stageWidth, int stageHeight) {
            this.backdrop = backdrop;
        }
    }

    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
        handler = new StateHandler();
        // The image rect matches the stage size below, which is why every drawn layer expects
        // "100x80".
        handler.getStateModel(EditorShowState.class).setImageRect(new Rect(0, 0, 100, 80));
        operation = new GlLayerOperation();
        operation.setStateHandler(handler);
        operation.setStageSize(100, 80);
    }

    @Test
    public void frameDrawsLayersByCanvasModeAndTransparency() {
        DrawnLayer staticLayer = new DrawnLayer();
        DrawnLayer cropLayer = new DrawnLayer();
        cropLayer.relativeToCrop = true;
        BackdropLayer backdropLayer = new BackdropLayer();
        backdropLayer.needBackdrop = true;
        BackdropLayer plainBackdropLayer = new BackdropLayer();
        // Set to a texture beforehand, so a null after rendering proves glDrawLayer ran and
        // received no backdrop.
        plainBackdropLayer.backdrop = new GlFrameBufferTexture(1, 1);
        LayerListSettings layers = handler.getSettingsModel(LayerListSettings.class);
        for (LayerI layer : new LayerI[]{staticLayer, cropLayer, backdropLayer, plainBackdropLayer}) {
            layers.addLayer(new LayerListSettings.LayerSettings(layer));
        }
        EditorSaveSettings saveSettings = handler.getSettingsModel(EditorSaveSettings.class);

        saveSettings.setExportFormat(EditorSaveSettings.FORMAT_JPEG);
        // The counter is static on the shadow and lives across tests, so it is reset right before
        // the render it measures.
        RecordingGLES20.drawCount = 0;
        GlFrameBufferTexture offscreen = new GlFrameBufferTexture(100, 80);
        // When given a target texture, render hands back that same instance.
        assertSame(offscreen, operation.render(image, true, offscreen));
        assertEquals("100x80", staticLayer.drawnAt);
        assertEquals("100x80", cropLayer.drawnAt);
        assertNotNull(backdropLayer.backdrop);
        assertNull(plainBackdropLayer.backdrop);
        // The image and the result; no checkerboard behind an opaque image.
        assertEquals(2, RecordingGLES20.drawCount);

        // Mode 32 leaves out the layers relative to the crop; a PNG can be transparent.
        handler.getStateModel(EditorShowState.class).setCanvasMode(32);
        saveSettings.setExportFormat(EditorSaveSettings.FORMAT_PNG);
        staticLayer.drawnAt = null;
        cropLayer.drawnAt = null;
        RecordingGLES20.drawCount = 0;
        // With no target texture, render returns null.
        assertNull(operation.render(image, false, null));
        assertEquals("100x80", staticLayer.drawnAt);
        assertNull(cropLayer.drawnAt);
        assertEquals(3, RecordingGLES20.drawCount);
    }

    @Test
    public void pipetteTakesTheColourUnderItsPosition() {
        ColorPipetteState pipette = handler.getStateModel(ColorPipetteState.class);
        pipette.setInEditMode(true);
        pipette.setPosition(30, 20);
        operation.render(image, false, null);

        // The pipette reads a square reaching 7 dp to each side of its point, converted to pixels
        // by the screen density. At density 1 the padding is 7 and the square is 15 pixels wide.
        int padding = Math.round(7 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        int size = 1 + 2 * padding;
        assertEquals(30 - padding, RecordingGLES20.readX);
        // GL rows count up from the bottom, so y 20 on an 80-high stage becomes row 59, minus the
        // padding: 52 at density 1.
        assertEquals(80 - 1 - 20 - padding, RecordingGLES20.readY);
        int[] preview = pipette.getPreview();
        assertEquals(size * size, preview.length);
        // The top row of the preview is the last GL row read; red and blue are swapped into ARGB.
        assertEquals(Color.argb(255, (size - 1) * 8, 0, 77), preview[0]);
        assertEquals(Color.argb(255, 0, (size - 1) * 8, 77), preview[size * size - 1]);
        // The centre pixel sits at row padding and column padding, so red and green are both
        // padding * 8, which is 56 at density 1.
        int centre = Color.argb(255, padding * 8, padding * 8, 77);
        assertEquals(centre, pipette.getColor());
        // After the first frame only the picked colour is set. The smoothed colour is still
        // transparent.
        assertEquals(Color.TRANSPARENT, pipette.getSmoothColor());

        // The shadow returns the same pixels every frame, so the picked colour cannot change, and
        // only the smoothed colour moves.
        operation.render(image, false, null);
        assertEquals(centre, pipette.getColor());
        int smooth = pipette.getSmoothColor();
        assertNotEquals(Color.TRANSPARENT, smooth);
        // The smooth colour keeps drifting toward the colour.
        operation.render(image, false, null);
        // Alpha rises from frame to frame but has not yet reached the picked colour's 255.
        assertTrue(Color.alpha(smooth) < Color.alpha(pipette.getSmoothColor()));
        assertTrue(Color.alpha(pipette.getSmoothColor()) < Color.alpha(centre));
    }
}
