/*
 * Copies all the Exif data the source holds into the output with no filtering. handleOldExifInfo
 * loads the source stream into the Exify that ExifMode.writeExif later writes, and any override
 * tags set on the base then replace matching values.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * This Exify copy all Exif Meta Data from the input to the output file
 */
public class ExifModeCopyAll extends ExifMode {

    @Override
    protected void handleOldExifInfo(Exify exify, InputStream inputFile) throws IOException {
        exify.readExif(inputFile, 63);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ExifModeCopyAll() {
    }

    /**
     * Holds no state of its own, so only the base override map is read back.
     */
    protected ExifModeCopyAll(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ExifModeCopyAll> CREATOR = new Parcelable.Creator<ExifModeCopyAll>() {
        public ExifModeCopyAll createFromParcel(Parcel source) {
            return new ExifModeCopyAll(source);
        }

        public ExifModeCopyAll[] newArray(int size) {
            return new ExifModeCopyAll[size];
        }
    };
}
