/*
 * Runs ImageSaveOperation through Operator on each export path, with sources written by
 * TestImages. exportsOnEachPath exports a PNG in its own format, a small JPEG as JPEG, and a
 * 1001x75 JPEG with MAKE and orientation 6 both without and with the ImgLy encoder. Each export's
 * mime type, size, sampled pixels, copied EXIF and the SDK's saved edit count are checked. The
 * failure test counts how often a null source answer is requested before the export gives up. The
 * upload test runs a local HTTP server and checks doUpload's multipart body and returned status.
 */
package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import ly.img.android.PESDK;
import ly.img.android.TestImages;
import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveOperationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit makes a new test instance per test method, so the subclass set in the failure test
     * does not carry over to the other tests.
     */
    private ImageSaveOperation operation = new ImageSaveOperation();

    /**
     * Builds a new StateHandler for each export with the source URI, output path, format and
     * encoder choice, then runs it. It returns the output file, which newFile has already created
     * empty.
     */
    private File export(File source, int format, boolean alwaysUseImgLyEncoder) throws IOException {
        StateHandler handler = new StateHandler();
        handler.getStateModel(EditorLoadSettings.class).setImageSource(Uri.fromFile(source));
        EditorSaveSettings saveSettings = handler.getSettingsModel(EditorSaveSettings.class);
        File output = folder.newFile();
        saveSettings.setOutputFilePath(output.getAbsolutePath());
        saveSettings.setExportFormat(format);
        saveSettings.setAlwaysUseImgLyEncoder(alwaysUseImgLyEncoder);
        new Operator(handler, operation).process();
        return output;
    }

    /**
     * Checks the output's format, size and pixels against the decoded source.
     */
    private static void assertExported(File source, File output, String mimeType, int tolerance) {
        Bitmap expected = BitmapFactory.decodeFile(source.getAbsolutePath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap actual = BitmapFactory.decodeFile(output.getAbsolutePath(), options);
        // A full decode also fills outMimeType, so one decode gives both the format and the
        // pixels.
        assertEquals(mimeType, options.outMimeType);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // Every third row and every seventh column are sampled, so a 1001x75 image gives 25 rows
        // by 143 columns.
        for (int y = 0; y < actual.getHeight(); y += 3) {
            for (int x = 0; x < actual.getWidth(); x += 7) {
                TestImages.assertNear(expected.getPixel(x, y), actual.getPixel(x, y), tolerance);
            }
        }
    }

    private static void assertExifCopied(File output) throws IOException {
        ExifInterface exif = new ExifInterface(output.getAbsolutePath());
        // The source had orientation 6, but the export must carry 1, while MAKE is copied
        // unchanged.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void exportsOnEachPath() throws IOException {
        // The name ends with .png, so TestImages writes it as PNG.
        File png = TestImages.write(folder.newFile("source.png"), 45, 37);
        File small = TestImages.write(folder.newFile("small.jpg"), 1001, 20);
        // Widths that are no multiple of 8, to catch a chunk cut to whole blocks.
        File photo = TestImages.write(folder.newFile("photo.jpg"), 1001, 75,
                ExifInterface.TAG_MAKE, "Maker", ExifInterface.TAG_ORIENTATION, "6");
        // A baseline, so only the changes made by these exports are compared.
        int savedEdits = PESDK.getSavedEditCount();

        // Tolerance 0 because PNG is lossless; the JPEG checks allow 48 per channel.
        assertExported(png, export(png, EditorSaveSettings.FORMAT_AS_SOURCE, false), "image/png", 0);
        assertExported(small, export(small, EditorSaveSettings.FORMAT_JPEG, false), "image/jpeg", 48);
        // The PNG and the tagless small JPEG leave the saved edit count unchanged.
        assertEquals(savedEdits, PESDK.getSavedEditCount());

        File onePass = export(photo, EditorSaveSettings.FORMAT_AS_SOURCE, false);
        assertExported(photo, onePass, "image/jpeg", 48);
        assertExifCopied(onePass);

        // Forcing the ImgLy encoder sends the same photo through the chunked path.
        File chunked = export(photo, EditorSaveSettings.FORMAT_JPEG, true);
        assertExported(photo, chunked, "image/jpeg", 48);
        assertExifCopied(chunked);
        // The two photo exports together raise the count by two.
        assertEquals(savedEdits + 2, PESDK.getSavedEditCount());
    }

    @Test
    public void chunkedExportFailsWhenTheSourceGivesNoAnswer() throws IOException {
        // An array, so the anonymous subclass can increment a count that the test reads
        // afterwards.
        final int[] requests = {0};
        operation = new ImageSaveOperation() {
            @Override
            protected SourceRequestAnswerI requestSourceAnswer(Operator operator, RequestI request) {
                // One request and 5 retries, then the export must give up.
                assertTrue(++requests[0] <= 6);
                // null stands for a source that gives no answer.
                return null;
            }
        };
        int savedEdits = PESDK.getSavedEditCount();
        // The ImgLy encoder is forced, so the export takes the chunked path and hits the null
        // answers.
        export(TestImages.write(folder.newFile("photo.jpg"), 64, 64), EditorSaveSettings.FORMAT_JPEG, true);
        // Exactly six requests were made: the check inside caps the count, and this one shows that
        // every retry ran.
        assertEquals(6, requests[0]);
        // A failed export leaves the saved edit count unchanged.
        assertEquals(savedEdits, PESDK.getSavedEditCount());
    }

    @Test
    public void uploadPostsTheFileAndReturnsTheStatus() throws IOException {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // An array, so the handler reads a status that the test changes between calls.
        final int[] status = {201};
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // reset drops the previous request's bytes, so each upload's body is checked on
                // its own.
                received.reset();
                InputStream body = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                for (int read; (read = body.read(buffer)) != -1; ) {
                    received.write(buffer, 0, read);
                }
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(status[0], -1);
                exchange.close();
            }
        });
        server.start();
        try {
            File image = TestImages.write(folder.newFile("upload.jpg"), 50, 40);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            ImageSaveOperation operation = new ImageSaveOperation();

            assertEquals(201, operation.doUpload(image, url));
            // ISO-8859-1 maps each byte to one char, so the JPEG bytes can be compared as a
            // string.
            String body = received.toString("ISO-8859-1");
            // (?s) lets dot match line breaks. After a blank line ends the part's headers, the
            // result[name] value must be image_ followed by digits.
            assertTrue(body.matches("(?s).*name=\"result\\[name\\]\"\r\n.*\r\n\r\nimage_\\d+\r\n.*"));
            String fileBytes = new String(Files.readAllBytes(image.toPath()), "ISO-8859-1");
            assertTrue(body.contains("name=\"result[image]\"; filename=\"image.jpg\""));
            // The file's bytes must appear whole, right after the part headers and before the next
            // boundary.
            assertTrue(body.contains("\r\n\r\n" + fileBytes + "\r\n--"));

            status[0] = 404;
            // A 404 status comes back as the return value and is not thrown.
            assertEquals(404, operation.doUpload(image, url));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
