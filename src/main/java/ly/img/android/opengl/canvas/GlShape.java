package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ly.img.android.opengl.programs.GlProgramShapeDraw;

/**
 * A triangle strip of four vertices in GL coordinates, with a texture coordinate for each.
 */
public class GlShape {

    /** Top left, bottom left, top right, bottom right of the viewport. */
    public static final float[] FILL_VIEWPORT_VERTICES_DATA = {
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            1f, -1f
    };

    /**
     * A texture rendered by GL has its first row at the bottom, so its t runs up with the
     * vertices.
     */
    private static final float[] FRAME_BUFFER_TEXTURE_DATA = {
            0, 1,
            0, 0,
            1, 1,
            1, 0
    };

    /**
     * Protected so GlRect can write new vertices into the same buffer.
     */
    protected final FloatBuffer vertices;
    private final FloatBuffer textureCoordinates;
    private GlProgramShapeDraw program;

    /**
     * @param isStatic whether the vertices stay as given or are replaced before each draw; the
     *                 buffers are the client's, which serves both.
     */
    public GlShape(float[] vertices, boolean isStatic) {
        this(vertices, FRAME_BUFFER_TEXTURE_DATA, isStatic);
    }

    public GlShape(float[] vertices, float[] textureCoordinates, boolean isStatic) {
        this.vertices = toBuffer(vertices);
        this.textureCoordinates = toBuffer(textureCoordinates);
    }

    private static FloatBuffer toBuffer(float[] data) {
        // GL reads client-side arrays from native memory, so the buffer must be direct and in
        // native byte order; 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds, since GL reads from the buffer's current position.
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Uses the program and binds the vertices and texture coordinates to its attributes.
     */
    public void enable(GlProgramShapeDraw program) {
        // The program is kept so disable turns off the same attributes; disable before any enable
        // throws NullPointerException.
        this.program = program;
        program.use();
        GLES20.glEnableVertexAttribArray(program.getPositionAttribute());
        // Two floats per vertex, tightly packed (stride 0), read from the buffer's current
        // position.
        GLES20.glVertexAttribPointer(program.getPositionAttribute(), 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(program.getTextureCoordinateAttribute());
        GLES20.glVertexAttribPointer(program.getTextureCoordinateAttribute(), 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
    }

    public void disable() {
        GLES20.glDisableVertexAttribArray(program.getPositionAttribute());
        GLES20.glDisableVertexAttribArray(program.getTextureCoordinateAttribute());
    }
}
