/*
 * Builds a GL program that draws a texture across a shape: the vertex shader passes positions and
 * texture coordinates through unchanged, and the fragment shader samples the image at each
 * fragment. The constructor compiles, links and looks up locations, so it needs a current GL
 * context; callers then call use(), bind their vertex data to the two attribute locations from the
 * getters, and set the image with setUniformImage.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a texture on a shape.
 */
public class GlProgramShapeDraw {

    /**
     * Positions arrive already in GL coordinates from -1 to 1, so no matrix is applied.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texCoord = a_texCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D u_image;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_image, v_texCoord);\n"
            + "}\n";

    /**
     * GL handle of the linked program; the attribute and uniform locations below belong to it
     * only.
     */
    private final int program;
    private final int positionAttribute;
    private final int textureCoordinateAttribute;
    private final int imageUniform;

    public GlProgramShapeDraw() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link throws with GL's info log, so a broken shader shows up at construction
        // rather than as a blank draw.
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Program link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // GL returns -1 for a name that is not an active variable of the program.
        positionAttribute = GLES20.glGetAttribLocation(program, "a_position");
        textureCoordinateAttribute = GLES20.glGetAttribLocation(program, "a_texCoord");
        imageUniform = GLES20.glGetUniformLocation(program, "u_image");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Compile errors throw with the shader's info log.
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public int getPositionAttribute() {
        return positionAttribute;
    }

    public int getTextureCoordinateAttribute() {
        return textureCoordinateAttribute;
    }

    /**
     * Binds the texture to unit 0 as the image to draw.
     */
    public void setUniformImage(GlTexture texture) {
        // The uniform is set to 0 to match the unit bound here; binding to another unit without
        // changing both would sample the wrong texture.
        texture.bindTexture(0);
        GLES20.glUniform1i(imageUniform, 0);
    }
}
