package ly.img.android.pesdk.backend.exif.modes;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.exif.Exify;

/**
 * This is the abstract base class for exif meta data handling modes.<br>
 * Each subclass implemented this class is an Exif Meta Data handling protocol.
 * <br>
 */
public abstract class ExifMode implements Parcelable {

    /**
     * Override values keyed by tag; putting the same tag again replaces the earlier value, so only
     * the last value per tag is applied.
     */
    private HashMap<Exify.TAG, Object> exifOverrideTags = new HashMap<Exify.TAG, Object>();

    /**
     * Sets a tag value that is written over the handled Exif meta data.
     *
     * @param tagID The tag id to change
     * @param value The value
     */
    public void setExifTagValue(Exify.TAG tagID, Object value) {
        exifOverrideTags.put(tagID, value);
    }

    /**
     * This creates an Exify object and runs the Meta Data protocol logic with that object before
     * writing the meta data into the specified file path
     *
     * @param inputPath Uri of the source whose Exif data is handled
     * @param outputPath Path where the final Exif data should be written into
     */
    public void writeExif(Uri inputPath, String outputPath) {
        Exify exify = new Exify();
        // The whole source is wrapped in a buffered stream so it can be marked and rewound
        // after the mode has read from it.
        try (InputStream inputFile = new BufferedInputStream(Decoder.getInputStream(inputPath))) {
            // A mark limit of Integer.MAX_VALUE keeps every byte the mode reads available to
            // reset, however far into the source it goes.
            inputFile.mark(Integer.MAX_VALUE);
            handleOldExifInfo(exify, inputFile);
            inputFile.reset();
            // Overrides are applied after handleOldExifInfo, so they win over any value copied
            // from the source, and a blacklisted or non-whitelisted tag can still be set here.
            for (Map.Entry<Exify.TAG, Object> tag : exifOverrideTags.entrySet()) {
                exify.setTagValue(tag.getKey(), tag.getValue());
            }

            exify.writeExif(outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This encapsulate the special meta data handling logic.
     *
     *
     * @param exify The Exif interface which holds the final Exif meta Data.
     * @param inputFile Stream of the source to load exif data from.
     * @throws IOException if reading the source fails
     */
    protected abstract void handleOldExifInfo(Exify exify, InputStream inputFile) throws IOException;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses must call this first and read their own fields after super(in), since the
        // parcel is read back in the same order.
        dest.writeSerializable(this.exifOverrideTags);
    }

    public ExifMode() {
    }

    protected ExifMode(Parcel in) {
        //noinspection unchecked
        this.exifOverrideTags = (HashMap<Exify.TAG, Object>) in.readSerializable();
    }

}
