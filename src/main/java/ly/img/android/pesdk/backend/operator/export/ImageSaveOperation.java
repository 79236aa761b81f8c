/*
 * Renders the edited image at full resolution and writes it to the output file named by the save
 * settings. PNG output, and images under 32 pixels on a side, are rendered as one bitmap and
 * compressed with Bitmap.compress. Larger JPEG output is split into horizontal strips sized from
 * free memory and fed one at a time to a chunked JPEG encoder, unless one strip is enough and that
 * encoder is not forced. Only this large-JPEG path writes EXIF data and records the edit. A
 * separate helper posts a file to a URL as multipart form data and returns the HTTP status code.
 */
package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.encoder.jpeg.ImglyJpeg;
import ly.img.android.pesdk.backend.exif.Exify;
import ly.img.android.pesdk.backend.exif.modes.ExifMode;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.ResultRegionI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveSettings;
import ly.img.android.pesdk.ui.utils.MemoryUtility;

/**
 * Save image to a file with actual format and parms.
 * It will be save the image in splits and merge it together, for lower memory consumption.
 */
@Keep
public class ImageSaveOperation extends Operation<EditorSaveSettings> {
    @Keep
    public ImageSaveOperation() {
        super(EditorSaveSettings.class);
    }

    /**
     * Multipart bodies separate header lines and parts with CRLF, so every line written by
     * doUpload ends with this.
     */
    private static final String LINE_FEED = "\r\n";

    @Override
    protected String getIdentifier() {
        // The fully qualified class name serves as the identifier, so every instance reports the
        // same one.
        return getClass().getName();
    }


    /**
     * @param settings - state settings
     */
    @Override
    public boolean isReady(EditorSaveSettings settings) {
        // No precondition is checked, so saving can always run.
        return true;
    }

    @Override
    protected BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, EditorSaveSettings editorSaveSettings) {
        // Memory estimate is 1.5 plus whatever extra the chunked JPEG encoder reports it
        // allocates.
        return new BigDecimal("1.5").add(ImglyJpeg.allocationFactor());
    }

    @Override
    @Nullable
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public synchronized RequestResultI doOperation(Operator operator, EditorSaveSettings settings, ResultRegionI request) {
        RequestResultI rawResult = request.getRequestResult();

        RequestI sourceRequest = request.generateSourceRequest();

        int sourceSampling = 1;
        OutputStream fileOutputStream = null;

        File file = new File(settings.generateOutputFilePath());

        sourceRequest.setSourceSampling(sourceSampling);
        // Sampling 1 asks for full resolution, and the result rect of the previous operation is
        // the area to export.
        Rect rect = getPreviousResultRect(operator, sourceSampling);

        int format = settings.determinedExportFormat();
        // PNG is written in one piece regardless of size; it falls through to the final return
        // null after writing.
        if (format == EditorSaveSettings.FORMAT_PNG) {
            try {
                fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                setLevelProgress(operator, 0, 2, 0);

                sourceRequest.setRect(rect);

                SourceRequestAnswerI sourceAnswer = requestSourceAnswer(operator, sourceRequest);
                sourceAnswer.getAsBitmap().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                setLevelProgress(operator, 0, 2, 1);


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null)
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } else if (rect.height() < 32 || rect.width() < 32) {

            try {
                fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                setLevelProgress(operator, 0, 2, 0);

                sourceRequest.setRect(rect);

                SourceRequestAnswerI sourceAnswer = requestSourceAnswer(operator, sourceRequest);
                sourceAnswer.getAsBitmap().compress(Bitmap.CompressFormat.JPEG, settings.getJpegQuality(), fileOutputStream);

                setLevelProgress(operator, 0, 2, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null)
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } else {
            // One sixth of the largest free memory is the budget for a single strip.
            long rectSizeLimit = MemoryUtility.getMaxFreeMemory() / 6;

            // Strip count is pixels × per-pixel memory factor × 4 bytes divided by the budget, at
            // least 1. Example: 4000×3000 with factor 1 and a budget of 10,000,000 gives
            // 48,000,000 / 10,000,000 = 4.8.
            BigDecimal chunkCountCalculation = new BigDecimal(rect.width()).multiply(new BigDecimal(rect.height())).multiply(getNecessaryMemory(operator)).multiply(new BigDecimal(4)).divide(new BigDecimal(rectSizeLimit), MEMORY_MATH_CONTEXT).max(BigDecimal.ONE);

            // intValue truncates, so 4.8 becomes 4 strips.
            int chunkCount = chunkCountCalculation.intValue();

            try {
                int chunkWidth = rect.width();
                int chunkHeight = rect.height() / chunkCount;
                // Strip height is rounded up to a multiple of 8 to match the encoder's 8-row
                // blocks: 3000 / 4 = 750, then (750 + 7) / 8 × 8 = 752. That gives tops 0, 752,
                // 1504 and 2256.
                chunkHeight = (chunkHeight + 7) / 8 * 8;

                fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));

                // The chunked encoder is used when the settings force it or when more than one
                // strip is needed; otherwise the whole bitmap goes to Bitmap.compress.
                if (settings.isAlwaysUseImgLyEncoder() || chunkCount > 1) {
                    ImglyJpeg jEncoder = new ImglyJpeg(chunkWidth, rect.height(), chunkHeight, settings.getJpegQuality(), fileOutputStream);

                    int chunkIndex = 0;
                    // The last strip can reach past rect.bottom because chunkHeight was rounded
                    // up; the encoder gets the full rect height, so it knows where the image
                    // really ends.
                    for (int top = rect.top; top < rect.bottom; top += chunkHeight) {
                        setLevelProgress(operator, 0, chunkCount, chunkIndex++);

                        // Each strip spans the full width and starts at the current top.
                        Rect part = RectRecycler.obtain(rect.left, top, rect.left + chunkWidth, top + chunkHeight);
                        sourceRequest.setRect(part);
                        System.gc();

                        int count = 5;
                        SourceRequestAnswerI sourceAnswer = requestSourceAnswer(operator, sourceRequest);
                        // A missing answer or bitmap is retried at most 5 times, one second apart.
                        while ((sourceAnswer == null || sourceAnswer.getAsBitmap() == null) && count > 0) {
                            System.gc();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // The interrupt flag is restored and retrying stops, so the null
                                // check below throws for this strip.
                                Thread.currentThread().interrupt();
                                break;
                            }
                            sourceAnswer = requestSourceAnswer(operator, sourceRequest);
                            count--;
                        }
                        System.gc();
                        if (sourceAnswer == null || sourceAnswer.getAsBitmap() == null) {
                            throw new IOException("No source for the chunk " + part);
                        }

                        jEncoder.compressBitmapChunk(sourceAnswer.getAsBitmap());
                        // The strip bitmap is released right after encoding, so only one strip is
                        // held at a time.
                        sourceAnswer.recycle();
                        System.gc();

                    }
                    // The JPEG trailer can only be written after the last strip has been encoded.
                    jEncoder.writeFileEnd();
                    setLevelProgress(operator, 0, 2, 1);
                } else {
                    setLevelProgress(operator, 0, 3, 0);

                    sourceRequest.setRect(rect);

                    SourceRequestAnswerI sourceAnswer = requestSourceAnswer(operator, sourceRequest);

                    setLevelProgress(operator, 0, 3, 1);

                    sourceAnswer.getAsBitmap().compress(Bitmap.CompressFormat.JPEG, settings.getJpegQuality(), fileOutputStream);
                    sourceAnswer.recycle();

                    setLevelProgress(operator, 0, 3, 2);
                }


                // The stream is completed and closed before EXIF is written by file path. Setting
                // it to null keeps the finally block from closing it a second time.
                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;

                ExifMode exifMode = settings.getExifMode();

                // Orientation 1 means upright, so viewers do not rotate the exported pixels a
                // second time.
                exifMode.setExifTagValue(Exify.TAG.ORIENTATION, (short) 1);
                exifMode.writeExif(operator.getState(EditorLoadSettings.class).getImageSource(), file.getAbsolutePath());
                PESDK.saveEdit();
                // Only a successful save on this path returns the request's result.
                return rawResult;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null)
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Reached after the PNG and small-image branches, and after any IOException on the strip
        // path.
        return null;
    }

    @Override
    public Rect getResultRect(Operator operator, float scale) {
        // Saving does not change geometry, so the result rect is the previous operation's.
        return getPreviousResultRect(operator, scale);
    }

    /**
     * Posts uploadFile as multipart/form-data with a text part result[name] and a binary part
     * result[image], and returns the HTTP status code. The PrintWriter and the raw file copy share
     * one output stream. Each side must be flushed before the other writes, or parts would arrive
     * out of order.
     */
    public int doUpload(File uploadFile, String requestURL) throws IOException {
        String boundary = "===askdkasdwmaxksdjkndijwqndqndqwj===";

        URL url = new URL(requestURL);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + boundary);

        OutputStream outputStream = conn.getOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));


        writer.append("--"  +  boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"result[name]\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Post-increment, so the first upload in the process is named "image_0".
        writer.append("image_"+id++).append(LINE_FEED);
        writer.flush();

        String fileName = "image.jpg";
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append(
                "Content-Disposition: form-data; name=\"result[image]\"; filename=\""
                        + fileName + "\"").append(LINE_FEED);
        writer.append(
                "Content-Type: image/jpeg")
                .append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(
                LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        // File bytes are copied raw in 4096-byte blocks, bypassing the writer so no character
        // encoding touches them.
        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();

        // The trailing "--" after the boundary marks the end of the multipart body.
        writer.append("--" + boundary + "--").append(LINE_FEED);

        writer.close();
        outputStream.close();

        // checks server's status code
        int status = conn.getResponseCode();
        conn.disconnect();
        return status;
    }
    /**
     * Counter shared by all instances and bumped once per upload.
     */
    private static int id = 0;
}
