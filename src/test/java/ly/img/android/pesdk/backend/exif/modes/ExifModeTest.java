/*
 * Checks what each ExifMode writes into a JPEG. A 40x30 source is written with five EXIF tags, and
 * each mode copies from it into a fresh tagless JPEG whose six checked tags are read back as one
 * string. modesLeaveTheirTags compares that string for copy-all with an override, copy-nothing
 * with a set orientation, a black list and a white list. modesSurviveAParcel writes each mode to a
 * Parcel and rebuilds it with its CREATOR. The rebuilt mode must then write the same tags as the
 * original.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import ly.img.android.PESDK;
import ly.img.android.TestImages;
import ly.img.android.pesdk.backend.exif.Exify;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExifModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ARTIST is never set in the source, so it shows whether a mode adds a tag by itself.
     */
    private static final String[] CHECKED_TAGS = {ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_ORIENTATION};

    private Uri source;

    @Before
    public void setUp() throws IOException {
        // Each test starts the SDK against the Robolectric application before any mode writes
        // EXIF.
        PESDK.init(RuntimeEnvironment.getApplication());
        // The source carries MAKE, MODEL, DATETIME, GPS_LATITUDE and ORIENTATION 6, but no ARTIST.
        source = Uri.fromFile(TestImages.write(folder.newFile("source.jpg"), 40, 30,
                ExifInterface.TAG_MAKE, "Maker",
                ExifInterface.TAG_MODEL, "Camera",
                ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09",
                ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1",
                ExifInterface.TAG_ORIENTATION, "6"));
    }

    /**
     * @return the checked tags that the mode leaves in a JPEG without EXIF, in the order of
     * CHECKED_TAGS.
     */
    private String written(ExifMode mode) throws IOException {
        // newFile gives a new name on each call, so no two modes share an output. No tags are
        // passed, so any tag read back came from the mode.
        File output = TestImages.write(folder.newFile(), 40, 30);
        mode.writeExif(source, output.getAbsolutePath());
        ExifInterface exif = new ExifInterface(output.getAbsolutePath());
        String[] values = new String[CHECKED_TAGS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = exif.getAttribute(CHECKED_TAGS[i]);
        }
        // Arrays.toString prints absent tags as null, so one string comparison covers all six tags
        // in order.
        return Arrays.toString(values);
    }

    private static <T> HashSet<T> setOf(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    @Test
    public void modesLeaveTheirTags() throws IOException {
        ExifMode copyAll = new ExifModeCopyAll();
        copyAll.setExifTagValue(Exify.TAG.MODEL, "Override");
        // MODEL is overridden while the other source tags survive. ARTIST stays null because the
        // source lacks it.
        assertEquals("[Maker, Override, 2024:05:06 07:08:09, 52/1,30/1,0/1, null, 6]", written(copyAll));

        ExifMode copyNothing = new ExifModeCopyNothing();
        copyNothing.setExifTagValue(Exify.TAG.ORIENTATION, (short) 1);
        // Only the set ORIENTATION appears, and the short 1 reads back as the string 1.
        assertEquals("[null, null, null, null, null, 1]", written(copyNothing));

        ExifMode blackList = new ExifModeBlackListCopy(setOf(Exify.TAG.MAKE, Exify.TAG.GPS_LATITUDE));
        // MAKE and GPS_LATITUDE are dropped and the rest are copied, orientation 6 included.
        assertEquals("[null, Camera, 2024:05:06 07:08:09, null, null, 6]", written(blackList));

        // ARTIST is not in the source and adds nothing; ExifInterface reads no orientation as 0.
        ExifMode whiteList = new ExifModeWhiteListCopy(setOf(Exify.TAG.MAKE, Exify.TAG.ARTIST));
        assertEquals("[Maker, null, null, null, null, 0]", written(whiteList));
    }

    /**
     * The rebuilt mode is judged by the tags it writes, so the check covers whatever state the
     * parcel has to carry.
     */
    private <T extends ExifMode> void assertSameAfterParcel(T mode, Parcelable.Creator<T> creator) throws IOException {
        Parcel parcel = Parcel.obtain();
        mode.writeToParcel(parcel, 0);
        // The read position goes back to the start so that createFromParcel reads what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(written(mode), written(creator.createFromParcel(parcel)));
        parcel.recycle();
    }

    @Test
    public void modesSurviveAParcel() throws IOException {
        // Each mode gets a tag value or a tag set first, so the written tags would differ if the
        // parcel lost it.
        ExifModeCopyAll copyAll = new ExifModeCopyAll();
        copyAll.setExifTagValue(Exify.TAG.ARTIST, "Me");
        assertSameAfterParcel(copyAll, ExifModeCopyAll.CREATOR);
        ExifModeCopyNothing copyNothing = new ExifModeCopyNothing();
        copyNothing.setExifTagValue(Exify.TAG.MAKE, "Other");
        assertSameAfterParcel(copyNothing, ExifModeCopyNothing.CREATOR);
        ExifModeBlackListCopy blackList = new ExifModeBlackListCopy(setOf(Exify.TAG.MODEL));
        blackList.setExifTagValue(Exify.TAG.ORIENTATION, (short) 1);
        assertSameAfterParcel(blackList, ExifModeBlackListCopy.CREATOR);
        assertSameAfterParcel(new ExifModeWhiteListCopy(setOf(Exify.TAG.DATETIME)), ExifModeWhiteListCopy.CREATOR);
    }
}
