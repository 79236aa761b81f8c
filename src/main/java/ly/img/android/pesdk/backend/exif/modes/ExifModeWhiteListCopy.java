/*
 * Copies only the listed Exif tags from the source to the output. handleOldExifInfo loads the
 * source into a second, temporary Exify and moves each listed tag from it into the Exify that
 * ExifMode.writeExif writes, so unlisted tags never enter it. Override tags set on the base are
 * applied afterwards.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * This Exify white list copy only the given Exif Meta Data tags
 */
public class ExifModeWhiteListCopy extends ExifMode {

    private HashSet<Exify.TAG> whiteList = new HashSet<Exify.TAG>();

    /**
     * Keeps the caller's set itself, not a copy.
     */
    public ExifModeWhiteListCopy(HashSet<Exify.TAG> whiteList) {
        this.whiteList = whiteList;
    }

    @Override
    protected void handleOldExifInfo(Exify exify, InputStream inputFile) throws IOException {
        // A separate Exify keeps unlisted tags out of the one that gets written.
        Exify copyInterface = new Exify();
        copyInterface.readExif(inputFile, 63);
        for (Exify.TAG tagId : whiteList) {
            exify.setTag(copyInterface.getTag(tagId));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.whiteList);
    }

    /**
     * Reads the base override map first, matching the order writeToParcel used.
     */
    protected ExifModeWhiteListCopy(Parcel in) {
        super(in);
        //noinspection unchecked
        this.whiteList = (HashSet<Exify.TAG>) in.readSerializable();
    }

    public static final Parcelable.Creator<ExifModeWhiteListCopy> CREATOR = new Parcelable.Creator<ExifModeWhiteListCopy>() {
        public ExifModeWhiteListCopy createFromParcel(Parcel source) {
            return new ExifModeWhiteListCopy(source);
        }

        public ExifModeWhiteListCopy[] newArray(int size) {
            return new ExifModeWhiteListCopy[size];
        }
    };
}
