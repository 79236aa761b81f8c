/*
 * Runs the export and one preview render end to end and prints what came out. A StateHandler gets
 * the source URI and JPEG save settings, and Operator with ImageSaveOperation writes the output
 * file. The output's size is then read back without decoding its pixels. EditorShowState is given
 * the image rect and a fit-to-stage transform, and a GlLayerOperation renders the decoded export
 * as a texture. The printed lines show the output path, size, byte count, EXIF orientation and
 * frame size.
 */
package ly.img.android.example;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import ly.img.android.PESDK;
import ly.img.android.TestImages;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.export.ImageSaveOperation;
import ly.img.android.pesdk.backend.operator.export.Operator;
import ly.img.android.pesdk.backend.operator.preview.GlLayerOperation;

/**
 * The app's part, left out of the normal test run: starts the SDK, exports the image given by
 * -Dexample.image (or a small one that it draws) as JPEG with its EXIF, and renders one preview
 * frame of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportExample {

    @Test
    public void exportAndPreview() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        PESDK.init(application);

        // Without the property the default is empty, which selects a drawn 300 by 200 gradient
        // JPEG tagged with a MAKE value.
        String imagePath = System.getProperty("example.image", "");
        File image = imagePath.isEmpty()
                ? TestImages.write(new File(application.getCacheDir(), "example.jpg"), 300, 200, ExifInterface.TAG_MAKE, "Example")
                : new File(imagePath);
        // The path is relative to the working directory and made absolute, so the save settings
        // and the later reads use the same file.
        File output = new File("target", "example-export.jpg").getAbsoluteFile();

        StateHandler stateHandler = new StateHandler();
        stateHandler.getStateModel(EditorLoadSettings.class).setImageSource(Uri.fromFile(image));
        EditorSaveSettings saveSettings = stateHandler.getSettingsModel(EditorSaveSettings.class);
        saveSettings.setExportFormat(EditorSaveSettings.FORMAT_JPEG);
        saveSettings.setExifMode(new ExifModeCopyAll());
        saveSettings.setOutputFilePath(output.getAbsolutePath());
        // The file is read back right after this call, so the export has to be complete when
        // process returns.
        new Operator(stateHandler, new ImageSaveOperation()).process();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so this
        // decode returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;

        // One preview frame of the export, fitted into a 1080 px wide stage.
        int stageHeight = Math.max(1, 1080 * height / width);
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        showState.setImageRect(new Rect(0, 0, width, height));
        // CENTER scales uniformly to fit and centers the result; a 300x200 image is scaled by 3.6
        // to fill the 1080x720 stage.
        showState.getTransformation().setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, 1080, stageHeight), Matrix.ScaleToFit.CENTER);
        options = new BitmapFactory.Options();
        // For a 300 px export, 300/1080 is 0, so max gives 1 and the image decodes at full size. A
        // 4000 px export gives 3, which the decoder rounds down to a power of two.
        options.inSampleSize = Math.max(1, width / 1080);
        Bitmap previewImage = BitmapFactory.decodeFile(output.getAbsolutePath(), options);
        GlImageTexture texture = new GlImageTexture();
        texture.setBitmap(previewImage);
        GlLayerOperation preview = new GlLayerOperation();
        // Binding registers the operation for events. setStageSize then marks it for setup, so
        // render runs glSetup before drawing.
        preview.setStateHandler(stateHandler);
        preview.setStageSize(1080, stageHeight);
        // No offscreen target is asked for, so no framebuffer texture is passed; render also
        // clears the dirty flag.
        preview.render(texture, false, null);

        System.out.println("output: " + output);
        System.out.println("width: " + width);
        System.out.println("height: " + height);
        System.out.println("bytes: " + output.length());
        // getAttribute gives null when the export carries no orientation tag.
        System.out.println("exif orientation: " + new ExifInterface(output.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION));
        System.out.println("preview frame: 1080x" + stageHeight);
    }
}
