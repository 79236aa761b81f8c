/*
 * Holds the export's output path, format, JPEG quality, encoder flag and EXIF mode.
 * determinedExportFormat resolves FORMAT_AS_SOURCE by decoding only the bounds of the source Uri
 * from EditorLoadSettings. generateOutputFilePath uses that resolved format to pick the extension
 * of a cache file when no path was set. Both resolutions call getStateHandler, so the model must
 * first be bound by the StateHandler that made it.
 */
package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;

import java.io.File;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.exif.modes.ExifMode;
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

public class EditorSaveSettings extends StateModel {

    /** The export takes the format of the source image. */
    public static final int FORMAT_AS_SOURCE = 0;
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;

    private String outputFilePath;
    private int exportFormat = FORMAT_AS_SOURCE;
    /**
     * Stored exactly as given.
     */
    private int jpegQuality = 80;
    private boolean alwaysUseImgLyEncoder = false;
    private ExifMode exifMode = new ExifModeCopyAll();

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    /**
     * @return the path set, or else a new file in the app's cache folder.
     */
    public String generateOutputFilePath() {
        if (outputFilePath != null) {
            return outputFilePath;
        }
        // Only FORMAT_PNG gives .png; JPEG and any other int give .jpg.
        String extension = determinedExportFormat() == FORMAT_PNG ? ".png" : ".jpg";
        // The millisecond timestamp names the file, for example export_<ms>.jpg. Two calls within
        // the same millisecond return the same path, and a new path is made on each call while no
        // path is set.
        return new File(PESDK.getAppContext().getCacheDir(), "export_" + System.currentTimeMillis() + extension).getAbsolutePath();
    }

    public void setExportFormat(int exportFormat) {
        this.exportFormat = exportFormat;
    }

    /**
     * @return the format set, or with {@link #FORMAT_AS_SOURCE} PNG for a PNG source, else JPEG.
     */
    public int determinedExportFormat() {
        if (exportFormat != FORMAT_AS_SOURCE) {
            return exportFormat;
        }
        // Asks the StateHandler for the load settings, making them empty on first use, in which
        // case the source is null.
        Uri source = getStateHandler().getStateModel(EditorLoadSettings.class).getImageSource();
        if (source == null) {
            return FORMAT_JPEG;
        }
        // Only the image's bounds are decoded here. Any MIME type other than image/png, null
        // included, gives JPEG.
        return "image/png".equals(Decoder.decodeBounds(source).outMimeType) ? FORMAT_PNG : FORMAT_JPEG;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public void setAlwaysUseImgLyEncoder(boolean alwaysUseImgLyEncoder) {
        this.alwaysUseImgLyEncoder = alwaysUseImgLyEncoder;
    }

    public boolean isAlwaysUseImgLyEncoder() {
        return alwaysUseImgLyEncoder;
    }

    public void setExifMode(ExifMode exifMode) {
        this.exifMode = exifMode;
    }

    public ExifMode getExifMode() {
        return exifMode;
    }
}
