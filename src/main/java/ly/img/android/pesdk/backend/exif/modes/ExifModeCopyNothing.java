/*
 * Drops all the source's Exif data, so the output holds only the override tags set on the base.
 * handleOldExifInfo leaves the Exify that ExifMode.writeExif builds untouched. The base still
 * opens, marks and resets the source stream, but this class never reads it.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * This Exify copy nothing from the input file. Everything from the original Exif get removed
 */
public class ExifModeCopyNothing extends ExifMode {

    /**
     * Reads nothing, so no source tag reaches the output.
     */
    @Override
    protected void handleOldExifInfo(Exify exify, InputStream inputFile) throws IOException {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ExifModeCopyNothing() {
    }

    protected ExifModeCopyNothing(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ExifModeCopyNothing> CREATOR = new Parcelable.Creator<ExifModeCopyNothing>() {
        public ExifModeCopyNothing createFromParcel(Parcel source) {
            return new ExifModeCopyNothing(source);
        }

        public ExifModeCopyNothing[] newArray(int size) {
            return new ExifModeCopyNothing[size];
        }
    };
}
