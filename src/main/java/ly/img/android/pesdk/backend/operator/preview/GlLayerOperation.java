/*
 * Draws the editor preview each frame. First it fills the stage with a repeating tile behind
 * images that support transparency. Then it records the image, clipped to the visible crop region,
 * into a stage-sized framebuffer, and blends every layer on top with premultiplied-alpha blending.
 * If the color pipette is active, it samples a small square around its position into the pipette
 * state. Finally it draws the framebuffer to the screen or to the given offscreen texture. glSetup
 * must run before doOperation, and bindStateHandler supplies the states it reads.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;

import java.util.List;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.opengl.GlRawBitmap;
import ly.img.android.opengl.canvas.GlClearScissor;
import ly.img.android.opengl.canvas.GlRect;
import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer;
import ly.img.android.pesdk.backend.layer.base.GlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;

public class GlLayerOperation extends GlScreenOperation {
    private EditorShowState showState;
    private LayerListSettings listSettings;

    private ColorPipetteState colorPipetteState;

    /**
     * Reused each frame as the output holder for the visible-region calculation.
     */
    private MultiRect cropRect = MultiRect.permanent();

    private GlRect imageShape;
    private GlShape stageShape;
    private GlShape fullStageShape;
    private GlProgramShapeDraw shapeDrawProgram;
    private GlFrameBufferTexture bufferTexture;
    private GlFrameBufferTexture backgroundTexture;
    private GlImageTexture transparentIdentityTexture;

    private GlClearScissor glScissor;

    /**
     * Reused each frame to hold the view transform combined with the texture's own.
     */
    private Transformation transformation = Transformation.permanent();
    /**
     * The padding is 7 dp in pixels, and the preview side is 2 × padding + 1 so the sampled pixel
     * sits at its center. With density 2 that gives padding 14 and a 29×29 preview.
     */
    private static int COLOR_PICKER_COLOR_PADDING = Math.round(7 * PESDK.getAppResource().getDisplayMetrics().density);
    private static int COLOR_PICKER_PREVIEW_SIZE = 1 + COLOR_PICKER_COLOR_PADDING * 2;
    private int[] pickerPreviewBuffer = new int[COLOR_PICKER_PREVIEW_SIZE * COLOR_PICKER_PREVIEW_SIZE];

    @Override
    protected void glSetup() {
        glScissor = new GlClearScissor();
        imageShape = new GlRect(GlShape.FILL_VIEWPORT_VERTICES_DATA, false);
        shapeDrawProgram = new GlProgramShapeDraw();

        // Two stage-sized framebuffers: backgroundTexture collects the frame, and
        // getBackdropTexture swaps the two when a layer needs a backdrop.
        backgroundTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        backgroundTexture.setBehave(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);

        bufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        bufferTexture.setBehave(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);

        transparentIdentityTexture = new GlImageTexture();
        transparentIdentityTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_REPEAT);

        Resources resource = PESDK.getAppResource();
        Drawable drawable = resource.getDrawable(R.drawable.imgly_transparent_identity_image_bg);
        float density = resource.getDisplayMetrics().density;
        // If the drawable has no intrinsic size, the tile is 60×80 dp.
        int sizeX = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.round(60 * density);
        int sizeY = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.round(80 * density);
        transparentIdentityTexture.setBitmap(BitmapFactoryUtils.drawResource(PESDK.getAppResource(), R.drawable.imgly_transparent_identity_image_bg, sizeX, sizeY));

        // Number of tile repeats across the stage. For a stage 1080 pixels wide with a 60-pixel
        // tile this is 18, and with GL_REPEAT texture coordinates up to 18 repeat the tile.
        float xTIDPatches = 1f * stageWidth / sizeX;
        float yTIDPatches = 1f * stageHeight / sizeY;

        fullStageShape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true);

        // A quad covering the whole stage whose texture coordinates run from 0 to the repeat
        // counts, so the tile keeps its pixel size.
        stageShape = new GlShape(new float[]{
                -1f, 1f,
                -1f, -1f,
                1f, 1f,
                1f, -1f
        }, new float[]{
                0, 0,
                0, yTIDPatches,
                xTIDPatches, 0,
                xTIDPatches, yTIDPatches
        }, true);

        transformation.reset();
    }

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        showState = stateHandler.getStateModel(EditorShowState.class);
        listSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        colorPipetteState = stateHandler.getStateModel(ColorPipetteState.class);
    }

    @Override
    @AnyThread
    public void flagAsDirty() {
        super.flagAsDirty();
    }
    private GlRawBitmap rawBitmap = new GlRawBitmap(COLOR_PICKER_PREVIEW_SIZE, COLOR_PICKER_PREVIEW_SIZE);

    @Override
    @Nullable
    public GlTexture doOperation(GlTexture glTexture, boolean renderOffscreen, GlFrameBufferTexture offScreenTexture) {
        // The view transform comes first and the texture's own transform is appended after it.
        transformation.set(showState.getTransformation());
        Transformation textureTransform = glTexture.getTransformation();
        if (textureTransform != null) {
            transformation.postConcat(textureTransform);
        }
        imageShape.setShape(showState.getImageRectF(), transformation, stageWidth, stageHeight);

        MultiRect visibleImageRegion = showState.getVisibleImageRegion(transformation, cropRect);
        // The scissor limits drawing to the part of the image visible inside the crop.
        glScissor.set(visibleImageRegion, stageWidth, stageHeight).enable();

        if (showState.imageHasTransparencySupport()) {
            stageShape.enable(shapeDrawProgram);
            shapeDrawProgram.setUniformImage(transparentIdentityTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            stageShape.disable();
        }

        // canvas mode flags: 16 disables the crop, 32 disables static layers
        boolean isCropDisabled = showState.hasCanvasMode(16);
        boolean isStaticLayerDisable = showState.hasCanvasMode(32);

        // With the crop disabled, the scissor is turned off before the image is drawn, so the
        // whole image shows. Otherwise it is turned off only after the image, so layers are not
        // clipped to the crop.
        if (isCropDisabled) {
            glScissor.disable();
        }
        backgroundTexture.startRecord(true);

        imageShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(glTexture);
        imageShape.draw();
        imageShape.disable();


        if(!isCropDisabled) {
            glScissor.disable();
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha colors.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        List<LayerListSettings.LayerSettings> layerSettingsList = listSettings.getLayerSettingsList();
        int count = layerSettingsList.size();
        for (int i = 0; i < count; i++) {
            try {
                LayerListSettings.LayerSettings layerSettings = layerSettingsList.get(i);
                LayerI layer = layerSettings.getLayer();
                // Layers relative to the crop are skipped only when static layers are disabled;
                // all other layers are drawn.
                if (!layer.isRelativeToCrop() || !isStaticLayerDisable) {
                    if (layer instanceof GlLayer) {
                        ((GlLayer) layer).glDrawLayer(stageWidth, stageHeight);
                    } else if (layer instanceof GlBackdropLayer) {
                        //noinspection RedundantLocalVariable
                        GlBackdropLayer backdropLayer = (GlBackdropLayer) layer;
                        //noinspection ConstantConditions
                        GlFrameBufferTexture backdrop = backdropLayer.needBackdrop() ? getBackdropTexture() : null;
                        backdropLayer.glDrawLayer(backdrop, stageWidth, stageHeight);
                    }
                }
            } catch (Exception e) {
                // A failing layer is logged and skipped so the rest still draw.
                e.printStackTrace();
            }
            // The blend function is reset after each layer, so a layer that changes it cannot
            // affect the next one.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        backgroundTexture.stopRecord();

        if (renderOffscreen) {
            offScreenTexture.startRecord();
        }

        if (colorPipetteState.isInEditMode()) {
            boolean needColorUpdate = colorPipetteState.getAndRemoveColorDirtyFlag();
            // The square is centered on the pipette position. Y is flipped because framebuffer
            // rows start at the bottom: with texture height 1000 and position y 100, the center
            // row is 899.
            backgroundTexture.copyToRaw(rawBitmap,
                    Math.round(colorPipetteState.getPositionX()) - COLOR_PICKER_COLOR_PADDING,
                    Math.round(backgroundTexture.getTextureHeight() - 1 - colorPipetteState.getPositionY()) - COLOR_PICKER_COLOR_PADDING,
                    COLOR_PICKER_PREVIEW_SIZE,
                    COLOR_PICKER_PREVIEW_SIZE);

            int[] data = rawBitmap.data;

            int invertedData[] =  new int[data.length];

            for (int y = 0; y < rawBitmap.height; y++) {
                for (int x = 0; x < rawBitmap.width; x++) {
                    // Red and blue are swapped and alpha is forced opaque: 0x80112233 becomes
                    // 0xFF332211.
                    int c = data[x + y * rawBitmap.width];
                    int r = ((c >> 16) & 0x000000FF);
                    int b = ((c <<16) & 0x00FF0000);
                    c|=0xff000000;
                    c&=(~0xff00ff);
                    c|=r;
                    c|=b;
                    // Rows are written in reverse order, undoing the bottom-up row order of the
                    // read.
                    invertedData[x + (rawBitmap.height - y - 1)  * rawBitmap.width] = c;
                }
            }

            colorPipetteState.setPreview(invertedData, COLOR_PICKER_PREVIEW_SIZE, COLOR_PICKER_PREVIEW_SIZE);
            // A pending dirty flag takes the color directly from the preview; otherwise the color
            // moves smoothly toward it.
            if(needColorUpdate){
                colorPipetteState.takeColorFromPreview();
            }else {
                colorPipetteState.updateSmoothColor();
            }
        }

        // The finished frame is drawn to whatever target is bound: the screen, or the offscreen
        // texture started above.
        fullStageShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(backgroundTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        fullStageShape.disable();

        if (renderOffscreen) {
            offScreenTexture.stopRecord();
            return offScreenTexture;
        }
        return null;
    }

    /**
     * Recording stops on the current frame and starts on the spare buffer. The two references are
     * then swapped, so the returned texture holds everything drawn so far, and later drawing goes
     * into the other buffer.
     */
    private GlFrameBufferTexture getBackdropTexture() {
        GlFrameBufferTexture switchBuffer = bufferTexture;
        backgroundTexture.stopRecord();
        bufferTexture.startRecord(true);
        bufferTexture = backgroundTexture;
        backgroundTexture = switchBuffer;
        return bufferTexture;
    }

}
