/*
 * Copies the source's Exif data to the output, minus each tag in a set given at construction.
 * ExifMode.writeExif passes the source stream to handleOldExifInfo, which loads the tags and
 * deletes the listed ones. The base's override tags are set afterwards, so they reach the output
 * even when blacklisted.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * This Exify Black list copy all Exif Meta Data except the given tags
 */
public class ExifModeBlackListCopy extends ExifMode {

    private HashSet<Exify.TAG> blackList = new HashSet<Exify.TAG>();

    /**
     * Keeps the caller's set itself, not a copy, so later changes to that set change what is
     * removed.
     */
    public ExifModeBlackListCopy(HashSet<Exify.TAG> blackList) {
        this.blackList = blackList;
    }

    @Override
    protected void handleOldExifInfo(Exify exify, InputStream inputFile) throws IOException {
        exify.readExif(inputFile, 63);
        for (Exify.TAG tagId : blackList) {
            exify.deleteTag(tagId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow the base data, matching the read order in the Parcel constructor.
        dest.writeSerializable(this.blackList);
    }

    protected ExifModeBlackListCopy(Parcel in) {
        super(in);
        //noinspection unchecked
        this.blackList = (HashSet<Exify.TAG>) in.readSerializable();
    }

    public static final Parcelable.Creator<ExifModeBlackListCopy> CREATOR = new Parcelable.Creator<ExifModeBlackListCopy>() {
        public ExifModeBlackListCopy createFromParcel(Parcel source) {
            return new ExifModeBlackListCopy(source);
        }

        public ExifModeBlackListCopy[] newArray(int size) {
            return new ExifModeBlackListCopy[size];
        }
    };
}
