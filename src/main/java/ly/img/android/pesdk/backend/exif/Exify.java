/*
 * Copies a fixed list of EXIF attributes between images through android.media.ExifInterface.
 * readExif adds each attribute that the source stream has to an EnumMap, and getTag, setTag,
 * setTagValue and deleteTag read or edit that map. writeExif then sets every listed tag on the
 * target file, passing null for tags not held, and saves the file. Reading adds to the map without
 * clearing it, so tags from an earlier read or set stay unless the new source has a value for
 * them. The read and the write are separate steps, so the map can be edited between them.
 */
package ly.img.android.pesdk.backend.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.Map;

import static android.media.ExifInterface.*;

/**
 * Holds a set of EXIF tags with their values, read from a source and written into a JPEG file
 * through the platform's ExifInterface.
 */
public class Exify {

    /**
     * The EXIF tags that describe a picture; the tags that lay out a file's own data (offsets,
     * strips, sizes, thumbnails) belong to each file and are left out.
     */
    public enum TAG {
        /**
         * Each constant wraps the ExifInterface attribute name that its value is read and written
         * under, so the enum order is the order in which tags are read and written.
         */
        ARTIST(TAG_ARTIST), COPYRIGHT(TAG_COPYRIGHT), DATETIME(TAG_DATETIME),
        IMAGE_DESCRIPTION(TAG_IMAGE_DESCRIPTION), MAKE(TAG_MAKE), MODEL(TAG_MODEL),
        ORIENTATION(TAG_ORIENTATION), PRIMARY_CHROMATICITIES(TAG_PRIMARY_CHROMATICITIES),
        REFERENCE_BLACK_WHITE(TAG_REFERENCE_BLACK_WHITE), RESOLUTION_UNIT(TAG_RESOLUTION_UNIT),
        SOFTWARE(TAG_SOFTWARE), TRANSFER_FUNCTION(TAG_TRANSFER_FUNCTION),
        WHITE_POINT(TAG_WHITE_POINT), X_RESOLUTION(TAG_X_RESOLUTION),
        Y_CB_CR_COEFFICIENTS(TAG_Y_CB_CR_COEFFICIENTS),
        Y_CB_CR_POSITIONING(TAG_Y_CB_CR_POSITIONING),
        Y_CB_CR_SUB_SAMPLING(TAG_Y_CB_CR_SUB_SAMPLING), Y_RESOLUTION(TAG_Y_RESOLUTION),
        APERTURE_VALUE(TAG_APERTURE_VALUE), BRIGHTNESS_VALUE(TAG_BRIGHTNESS_VALUE),
        CFA_PATTERN(TAG_CFA_PATTERN), COLOR_SPACE(TAG_COLOR_SPACE),
        COMPONENTS_CONFIGURATION(TAG_COMPONENTS_CONFIGURATION),
        COMPRESSED_BITS_PER_PIXEL(TAG_COMPRESSED_BITS_PER_PIXEL), CONTRAST(TAG_CONTRAST),
        CUSTOM_RENDERED(TAG_CUSTOM_RENDERED), DATETIME_DIGITIZED(TAG_DATETIME_DIGITIZED),
        DATETIME_ORIGINAL(TAG_DATETIME_ORIGINAL),
        DEVICE_SETTING_DESCRIPTION(TAG_DEVICE_SETTING_DESCRIPTION),
        DIGITAL_ZOOM_RATIO(TAG_DIGITAL_ZOOM_RATIO), EXIF_VERSION(TAG_EXIF_VERSION),
        EXPOSURE_BIAS_VALUE(TAG_EXPOSURE_BIAS_VALUE), EXPOSURE_INDEX(TAG_EXPOSURE_INDEX),
        EXPOSURE_MODE(TAG_EXPOSURE_MODE), EXPOSURE_PROGRAM(TAG_EXPOSURE_PROGRAM),
        EXPOSURE_TIME(TAG_EXPOSURE_TIME), F_NUMBER(TAG_F_NUMBER), FILE_SOURCE(TAG_FILE_SOURCE),
        FLASH(TAG_FLASH), FLASH_ENERGY(TAG_FLASH_ENERGY), FLASHPIX_VERSION(TAG_FLASHPIX_VERSION),
        FOCAL_LENGTH(TAG_FOCAL_LENGTH), FOCAL_LENGTH_IN_35MM_FILM(TAG_FOCAL_LENGTH_IN_35MM_FILM),
        FOCAL_PLANE_RESOLUTION_UNIT(TAG_FOCAL_PLANE_RESOLUTION_UNIT),
        FOCAL_PLANE_X_RESOLUTION(TAG_FOCAL_PLANE_X_RESOLUTION),
        FOCAL_PLANE_Y_RESOLUTION(TAG_FOCAL_PLANE_Y_RESOLUTION), GAIN_CONTROL(TAG_GAIN_CONTROL),
        ISO_SPEED_RATINGS(TAG_ISO_SPEED_RATINGS), IMAGE_UNIQUE_ID(TAG_IMAGE_UNIQUE_ID),
        LIGHT_SOURCE(TAG_LIGHT_SOURCE), MAKER_NOTE(TAG_MAKER_NOTE),
        MAX_APERTURE_VALUE(TAG_MAX_APERTURE_VALUE), METERING_MODE(TAG_METERING_MODE),
        OECF(TAG_OECF), OFFSET_TIME(TAG_OFFSET_TIME),
        OFFSET_TIME_ORIGINAL(TAG_OFFSET_TIME_ORIGINAL),
        OFFSET_TIME_DIGITIZED(TAG_OFFSET_TIME_DIGITIZED), PIXEL_X_DIMENSION(TAG_PIXEL_X_DIMENSION),
        PIXEL_Y_DIMENSION(TAG_PIXEL_Y_DIMENSION), RELATED_SOUND_FILE(TAG_RELATED_SOUND_FILE),
        SATURATION(TAG_SATURATION), SCENE_CAPTURE_TYPE(TAG_SCENE_CAPTURE_TYPE),
        SCENE_TYPE(TAG_SCENE_TYPE), SENSING_METHOD(TAG_SENSING_METHOD), SHARPNESS(TAG_SHARPNESS),
        SHUTTER_SPEED_VALUE(TAG_SHUTTER_SPEED_VALUE),
        SPATIAL_FREQUENCY_RESPONSE(TAG_SPATIAL_FREQUENCY_RESPONSE),
        SPECTRAL_SENSITIVITY(TAG_SPECTRAL_SENSITIVITY), SUBSEC_TIME(TAG_SUBSEC_TIME),
        SUBSEC_TIME_DIGITIZED(TAG_SUBSEC_TIME_DIGITIZED),
        SUBSEC_TIME_ORIGINAL(TAG_SUBSEC_TIME_ORIGINAL), SUBJECT_AREA(TAG_SUBJECT_AREA),
        SUBJECT_DISTANCE(TAG_SUBJECT_DISTANCE), SUBJECT_DISTANCE_RANGE(TAG_SUBJECT_DISTANCE_RANGE),
        SUBJECT_LOCATION(TAG_SUBJECT_LOCATION), USER_COMMENT(TAG_USER_COMMENT),
        WHITE_BALANCE(TAG_WHITE_BALANCE), GPS_ALTITUDE(TAG_GPS_ALTITUDE),
        GPS_ALTITUDE_REF(TAG_GPS_ALTITUDE_REF), GPS_AREA_INFORMATION(TAG_GPS_AREA_INFORMATION),
        GPS_DOP(TAG_GPS_DOP), GPS_DATESTAMP(TAG_GPS_DATESTAMP),
        GPS_DEST_BEARING(TAG_GPS_DEST_BEARING), GPS_DEST_BEARING_REF(TAG_GPS_DEST_BEARING_REF),
        GPS_DEST_DISTANCE(TAG_GPS_DEST_DISTANCE), GPS_DEST_DISTANCE_REF(TAG_GPS_DEST_DISTANCE_REF),
        GPS_DEST_LATITUDE(TAG_GPS_DEST_LATITUDE), GPS_DEST_LATITUDE_REF(TAG_GPS_DEST_LATITUDE_REF),
        GPS_DEST_LONGITUDE(TAG_GPS_DEST_LONGITUDE),
        GPS_DEST_LONGITUDE_REF(TAG_GPS_DEST_LONGITUDE_REF), GPS_DIFFERENTIAL(TAG_GPS_DIFFERENTIAL),
        GPS_IMG_DIRECTION(TAG_GPS_IMG_DIRECTION), GPS_IMG_DIRECTION_REF(TAG_GPS_IMG_DIRECTION_REF),
        GPS_LATITUDE(TAG_GPS_LATITUDE), GPS_LATITUDE_REF(TAG_GPS_LATITUDE_REF),
        GPS_LONGITUDE(TAG_GPS_LONGITUDE), GPS_LONGITUDE_REF(TAG_GPS_LONGITUDE_REF),
        GPS_MAP_DATUM(TAG_GPS_MAP_DATUM), GPS_MEASURE_MODE(TAG_GPS_MEASURE_MODE),
        GPS_PROCESSING_METHOD(TAG_GPS_PROCESSING_METHOD), GPS_SATELLITES(TAG_GPS_SATELLITES),
        GPS_SPEED(TAG_GPS_SPEED), GPS_SPEED_REF(TAG_GPS_SPEED_REF), GPS_STATUS(TAG_GPS_STATUS),
        GPS_TIMESTAMP(TAG_GPS_TIMESTAMP), GPS_TRACK(TAG_GPS_TRACK),
        GPS_TRACK_REF(TAG_GPS_TRACK_REF), GPS_VERSION_ID(TAG_GPS_VERSION_ID),
        INTEROPERABILITY_INDEX(TAG_INTEROPERABILITY_INDEX);

        /**
         * The key passed to getAttribute and setAttribute. Two constants with the same name would
         * read and write the same attribute.
         */
        private final String name;

        TAG(String name) {
            this.name = name;
        }
    }

    /**
     * EnumMap iterates in TAG declaration order and accepts null values. readExif never puts null,
     * but setTag can.
     */
    private final EnumMap<TAG, String> tags = new EnumMap<TAG, String>(TAG.class);

    /**
     * Reads the tags that the source has.
     *
     * @param options the groups of tags to read as bits; the modes pass 63, all of them, and every
     *                tag is read.
     */
    public void readExif(InputStream inputStream, int options) throws IOException {
        // This method does not close the stream; the caller keeps it.
        ExifInterface source = new ExifInterface(inputStream);
        for (TAG tag : TAG.values()) {
            String value = source.getAttribute(tag.name);
            // A tag missing from the source is skipped rather than removed, so a value held from
            // before survives the read.
            if (value != null) {
                tags.put(tag, value);
            }
        }
    }

    /**
     * @return the tag with its value, or null when it is not held.
     */
    public Map.Entry<TAG, String> getTag(TAG tag) {
        String value = tags.get(tag);
        // The pair is a snapshot. Later changes to the map don't show in it, and calling setValue
        // on it throws UnsupportedOperationException.
        return value == null ? null : new AbstractMap.SimpleImmutableEntry<TAG, String>(tag, value);
    }

    /**
     * Puts a tag from {@link #getTag(TAG)}; a null tag puts nothing.
     */
    public void setTag(Map.Entry<TAG, String> tag) {
        if (tag != null) {
            // The value is stored as given. A null value reads back through getTag as not held,
            // and writeExif writes it as null.
            tags.put(tag.getKey(), tag.getValue());
        }
    }

    public void setTagValue(TAG tag, Object value) {
        // String.valueOf turns any object into text: 72 becomes "72", and a null value becomes the
        // four-letter text "null" rather than a missing tag.
        tags.put(tag, String.valueOf(value));
    }

    public void deleteTag(TAG tag) {
        // After removal, writeExif passes null for this tag.
        tags.remove(tag);
    }

    /**
     * Writes exactly the held tags into the JPEG file at the path, replacing the tags it had.
     */
    public void writeExif(String path) throws IOException {
        // Opening by path parses the file's current EXIF. saveAttributes then rewrites the file
        // and throws IOException when it cannot.
        ExifInterface output = new ExifInterface(path);
        for (TAG tag : TAG.values()) {
            // tags.get gives null for every tag not held, and ExifInterface drops an attribute
            // that is set to null. That is how tags the file had but the map lacks are removed.
            output.setAttribute(tag.name, tags.get(tag));
        }
        output.saveAttributes();
    }
}
