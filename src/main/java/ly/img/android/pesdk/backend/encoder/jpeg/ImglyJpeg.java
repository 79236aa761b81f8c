/*
 * Encodes an image as a baseline JPEG written straight to a stream. The constructor scales the
 * quantization tables by quality, builds Huffman code lookups and writes every header up to the
 * start of the scan. Each compressBitmapChunk call then converts the next strip to YCbCr and
 * transforms, quantizes and entropy-codes its 8x8 blocks. The DC predictions, the bit buffer and
 * the row count carry over between calls, so strips must come in order from the top and
 * writeFileEnd must follow the last one.
 */
package ly.img.android.pesdk.backend.encoder.jpeg;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Baseline JPEG encoder that takes the image strip by strip, so a large image never has to be held
 * whole: 8-bit YCbCr without subsampling, the standard tables of ITU T.81 Annex K.
 */
public class ImglyJpeg {

    /** Natural (row by row) index of each coefficient in zigzag order. */
    private static final int[] ZIGZAG = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

    /**
     * Kept in natural row order; the constructor scales it by quality and writes it in zigzag
     * order.
     */
    private static final int[] LUMINANCE_QUANTIZATION = {
            16, 11, 10, 16, 24, 40, 51, 61,
            12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56,
            14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77,
            24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101,
            72, 92, 95, 98, 112, 100, 103, 99};

    private static final int[] CHROMINANCE_QUANTIZATION = {
            17, 18, 24, 47, 99, 99, 99, 99,
            18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99,
            47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99};

    /** Huffman tables: the count of codes of each length from 1 to 16, then the symbols. */
    private static final int[] DC_LUMINANCE_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_CHROMINANCE_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    /**
     * A DC symbol is the bit size of the DC difference, so both DC tables share these twelve
     * symbols.
     */
    private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    private static final int[] AC_LUMINANCE_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    /**
     * An AC symbol packs the zero run before a coefficient into its high nibble and the
     * coefficient's bit size into its low nibble, as encodeBlock builds it.
     */
    private static final int[] AC_LUMINANCE_VALUES = {
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
            0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
            0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
            0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
            0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
            0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
            0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
            0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};

    private static final int[] AC_CHROMINANCE_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    private static final int[] AC_CHROMINANCE_VALUES = {
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
            0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
            0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
            0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
            0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
            0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
            0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};

    /** COSINES[u][x] = C(u) / 2 * cos((2x + 1) u pi / 16), the factors of the 8-point DCT. */
    private static final float[][] COSINES = new float[8][8];

    static {
        // With u = 0 the factor is sqrt(0.5) / 2, about 0.354, so a flat block of value v gives a
        // DC coefficient of 8v: -128 gives -1024, and DC differences can need 11 bits.
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                COSINES[u][x] = (float) ((u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16));
            }
        }
    }

    private final OutputStream out;
    private final int width;
    private final int height;
    private final int chunkHeight;

    /** Index 0: luminance, 1: chrominance. */
    private final int[][] quantization = new int[2][64];
    /**
     * Code and bit length of each symbol, indexed by the symbol; [0] is luminance, [1]
     * chrominance, and symbols a table lacks keep length 0.
     */
    private final int[][] dcCodes = new int[2][256];
    private final int[][] dcLengths = new int[2][256];
    private final int[][] acCodes = new int[2][256];
    private final int[][] acLengths = new int[2][256];

    /**
     * Previous DC coefficient of Y, Cb and Cr; it starts at 0 and runs across strips because the
     * whole image is one scan.
     */
    private final int[] lastDc = new int[3];
    /**
     * Scratch space reused for every block, so an instance must encode one image on one thread.
     */
    private final float[][] blocks = new float[3][64];
    private final float[] rowPass = new float[64];
    private int encodedRows = 0;
    /**
     * Bits not yet written, most significant first; bitCount stays below 8 between calls.
     */
    private int bitBuffer = 0;
    private int bitCount = 0;

    /**
     * The encoder copies the pixels of each strip into an int array, 4 bytes a pixel as in the
     * ARGB bitmap; its other buffers have a fixed size.
     */
    public static BigDecimal allocationFactor() {
        return BigDecimal.ONE;
    }

    /**
     * Writes the file's headers.
     *
     * @param chunkHeight the rows of each strip, a multiple of 8.
     * @param quality     1 to 100.
     */
    public ImglyJpeg(int width, int height, int chunkHeight, int quality, OutputStream out) throws IOException {
        this.out = out;
        this.width = width;
        this.height = height;
        this.chunkHeight = chunkHeight;

        quality = Math.max(1, Math.min(100, quality));
        // Quality 50 keeps the tables as they are (scale 100); quality 75 gives scale 50, turning
        // a 16 into (800 + 50) / 100 = 8; quality 25 gives scale 200, turning 16 into 32.
        int scale = quality < 50 ? 5000 / quality : 200 - 2 * quality;
        for (int i = 0; i < 64; i++) {
            // Adding 50 rounds the division; the floor of 1 keeps encodeBlock from dividing by
            // zero at quality 100, where the scale is 0, and the ceiling of 255 keeps each entry
            // in one byte.
            quantization[0][i] = Math.max(1, Math.min(255, (LUMINANCE_QUANTIZATION[i] * scale + 50) / 100));
            quantization[1][i] = Math.max(1, Math.min(255, (CHROMINANCE_QUANTIZATION[i] * scale + 50) / 100));
        }
        buildCodes(DC_LUMINANCE_BITS, DC_VALUES, dcCodes[0], dcLengths[0]);
        buildCodes(DC_CHROMINANCE_BITS, DC_VALUES, dcCodes[1], dcLengths[1]);
        buildCodes(AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES, acCodes[0], acLengths[0]);
        buildCodes(AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES, acCodes[1], acLengths[1]);

        // Start-of-image marker, then the quantization tables, frame header, Huffman tables and
        // scan header, each with its big-endian length.
        writeMarker(0xD8);

        writeMarker(0xDB);
        // Length field plus two tables of one id byte and 64 entries each.
        writeShort(2 + 2 * 65);
        for (int table = 0; table < 2; table++) {
            out.write(table);
            for (int k = 0; k < 64; k++) {
                // Entries go out in zigzag order, the order the format stores them in.
                out.write(quantization[table][ZIGZAG[k]]);
            }
        }

        writeMarker(0xC0);
        // 2 length bytes, precision, 2 height bytes, 2 width bytes, component count and 3 bytes
        // for each of the 3 components.
        writeShort(17);
        out.write(8);
        // Written as 16 bits, so width and height must be below 65536.
        writeShort(height);
        writeShort(width);
        out.write(3);
        for (int component = 1; component <= 3; component++) {
            out.write(component);
            // 0x11 is one horizontal and one vertical sample per block, so no component is
            // subsampled; Y uses quantization table 0 and both chroma components table 1.
            out.write(0x11);
            out.write(component == 1 ? 0 : 1);
        }

        writeMarker(0xC4);
        // Length field, then for each of the four tables one class-and-id byte and 16 counts, plus
        // their symbols, the DC symbols being written twice.
        writeShort(2 + 4 * 17 + 2 * DC_VALUES.length + AC_LUMINANCE_VALUES.length + AC_CHROMINANCE_VALUES.length);
        writeHuffmanTable(0x00, DC_LUMINANCE_BITS, DC_VALUES);
        writeHuffmanTable(0x10, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
        writeHuffmanTable(0x01, DC_CHROMINANCE_BITS, DC_VALUES);
        writeHuffmanTable(0x11, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);

        writeMarker(0xDA);
        writeShort(12);
        out.write(3);
        for (int component = 1; component <= 3; component++) {
            out.write(component);
            // Y uses DC and AC tables 0, the chroma components tables 1, matching the indexes
            // encodeBlock is given.
            out.write(component == 1 ? 0x00 : 0x11);
        }
        // Spectral selection from 0 to 63 with no successive approximation: every coefficient in a
        // single pass.
        out.write(0);
        out.write(63);
        out.write(0);
    }

    /**
     * Encodes the next strip of rows from the top. The strip may be shorter than the chunk height
     * or reach past the image; rows past the image are not encoded, and the last block line is
     * padded by repeating the edge pixels.
     */
    public void compressBitmapChunk(Bitmap bitmap) throws IOException {
        // With a height of 100 and a chunk height of 64, the first call encodes 64 rows and the
        // second 36; any later call returns without writing.
        int rows = Math.min(chunkHeight, height - encodedRows);
        if (rows <= 0) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        // Row and column reads are clamped to the last rows and columns that both the strip and
        // the bitmap have.
        int lastRow = Math.min(rows, bitmap.getHeight()) - 1;
        int lastColumn = Math.min(width, bitmapWidth) - 1;
        int[] pixels = new int[bitmapWidth * (lastRow + 1)];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, lastRow + 1);

        // Blocks start at the strip's first row, so strips line up with the image's block rows
        // only when the chunk height is a multiple of 8; in the 36-row strip above the fifth block
        // line covers rows 32 to 39 and rows 36 to 39 repeat row 35.
        for (int blockTop = 0; blockTop < rows; blockTop += 8) {
            for (int blockLeft = 0; blockLeft < width; blockLeft += 8) {
                for (int y = 0; y < 8; y++) {
                    int rowStart = Math.min(blockTop + y, lastRow) * bitmapWidth;
                    for (int x = 0; x < 8; x++) {
                        int color = pixels[rowStart + Math.min(blockLeft + x, lastColumn)];
                        // Pixels are ARGB ints; alpha is dropped.
                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8) & 0xFF;
                        int b = color & 0xFF;
                        // Y is level shifted by -128; Cb and Cr leave out their usual +128 offset
                        // because the level shift would remove it again, so all three blocks span
                        // about -128 to 127.
                        blocks[0][y * 8 + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128;
                        blocks[1][y * 8 + x] = -0.168736f * r - 0.331264f * g + 0.5f * b;
                        blocks[2][y * 8 + x] = 0.5f * r - 0.418688f * g - 0.081312f * b;
                    }
                }
                // The second argument picks the DC predictor of the component, the third the
                // luminance or chrominance tables.
                encodeBlock(blocks[0], 0, 0);
                encodeBlock(blocks[1], 1, 1);
                encodeBlock(blocks[2], 2, 1);
            }
        }
        // Counting the strip's rows rather than its block rows keeps the next strip starting right
        // after this one.
        encodedRows += rows;
    }

    /**
     * Pads the last byte with one bits and ends the file.
     */
    public void writeFileEnd() throws IOException {
        // For a length below 8 the low bits of 0x7F are all ones, so the padding is one bits.
        if (bitCount > 0) {
            writeBits(0x7F, 8 - bitCount);
        }
        writeMarker(0xD9);
        out.flush();
    }

    private void encodeBlock(float[] block, int component, int table) throws IOException {
        // Separable DCT: along the rows, then along the columns.
        for (int y = 0; y < 8; y++) {
            // rowPass[y * 8 + u] holds the u-th frequency of row y; the column pass reads it per
            // coefficient.
            for (int u = 0; u < 8; u++) {
                float sum = 0;
                for (int x = 0; x < 8; x++) {
                    sum += COSINES[u][x] * block[y * 8 + x];
                }
                rowPass[y * 8 + u] = sum;
            }
        }
        int[] quant = quantization[table];
        int run = 0;
        // Coefficients are finished in zigzag order one by one, each costing an 8-term column sum,
        // so the run-length coding can follow in the same loop.
        for (int k = 0; k < 64; k++) {
            int index = ZIGZAG[k];
            int u = index & 7;
            int v = index >> 3;
            float sum = 0;
            for (int y = 0; y < 8; y++) {
                sum += COSINES[v][y] * rowPass[y * 8 + u];
            }
            // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
            int coefficient = Math.round(sum / quant[index]);
            if (k == 0) {
                // Only the change from the component's previous DC value is coded; its size picks
                // the Huffman code and the value follows in that many bits.
                int difference = coefficient - lastDc[component];
                lastDc[component] = coefficient;
                int size = bitSize(difference);
                writeBits(dcCodes[table][size], dcLengths[table][size]);
                writeValue(difference, size);
            } else if (coefficient == 0) {
                run++;
            } else {
                // Each run of 16 zeros is sent as symbol 0xF0 before the symbol of the next
                // nonzero coefficient; 17 zeros then 5 give one 0xF0, then symbol 0x13.
                for (; run > 15; run -= 16) {
                    writeBits(acCodes[table][0xF0], acLengths[table][0xF0]);
                }
                int size = bitSize(coefficient);
                int symbol = (run << 4) | size;
                writeBits(acCodes[table][symbol], acLengths[table][symbol]);
                writeValue(coefficient, size);
                run = 0;
            }
        }
        // Trailing zeros are sent as the end-of-block symbol 0x00; a block whose last coefficient
        // is nonzero needs none.
        if (run > 0) {
            writeBits(acCodes[table][0x00], acLengths[table][0x00]);
        }
    }

    private static int bitSize(int value) {
        // Bits needed for the magnitude: 0 gives 0, 5 and -5 give 3, 1024 gives 11.
        return 32 - Integer.numberOfLeadingZeros(Math.abs(value));
    }

    /** A negative value is written as its one's complement in size bits. */
    private void writeValue(int value, int size) throws IOException {
        // -3 becomes -4, whose low 2 bits 00 are written; 3 is written as 11.
        writeBits(value < 0 ? value - 1 : value, size);
    }

    private void writeBits(int bits, int length) throws IOException {
        for (int i = length - 1; i >= 0; i--) {
            // Bits go out from the most significant of the given length, filling a byte before it
            // is written.
            bitBuffer = (bitBuffer << 1) | ((bits >> i) & 1);
            if (++bitCount == 8) {
                out.write(bitBuffer);
                // A 0xFF byte in the entropy-coded data is followed by a stuffed zero byte.
                if (bitBuffer == 0xFF) {
                    out.write(0);
                }
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }

    /**
     * Canonical codes: each length continues from the last code plus one, shifted left once per
     * length step; counts of 0, 2, 1 for lengths 1 to 3 give 00 and 01, then 100.
     */
    private static void buildCodes(int[] bits, int[] values, int[] codes, int[] lengths) {
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < bits[length - 1]; i++) {
                codes[values[k]] = code++;
                lengths[values[k++]] = length;
            }
            code <<= 1;
        }
    }

    /**
     * High nibble is the class, 0 for DC and 1 for AC, low nibble the table id.
     */
    private void writeHuffmanTable(int classAndId, int[] bits, int[] values) throws IOException {
        out.write(classAndId);
        for (int count : bits) {
            out.write(count);
        }
        for (int value : values) {
            out.write(value);
        }
    }

    private void writeMarker(int marker) throws IOException {
        out.write(0xFF);
        out.write(marker);
    }

    /**
     * Big-endian, as every length and size in the headers.
     */
    private void writeShort(int value) throws IOException {
        out.write(value >> 8);
        out.write(value & 0xFF);
    }
}
