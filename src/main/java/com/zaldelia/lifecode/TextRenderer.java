/*
 * Draws strings in OpenGL ES 2.0 from a font atlas that it renders itself. The constructor reads
 * the character set and each glyph's advance width from resources. initShaders must then run on
 * the GL thread before any draw call: it fills the shared quad buffer, compiles and links the
 * program, looks up its handles and, through loadFontTexture, rasterises the atlas and allocates
 * the texture-coordinate buffer. Each draw method binds that program and texture, then, for each
 * character found in chars, rewrites the texture coordinates to that glyph's tile, draws one
 * six-vertex quad and moves x right by the glyph's width. Nearly all state is static, so every
 * instance shares the program, buffers, colour and highlight flag.
 */
package com.zaldelia.lifecode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextRenderer {

    /**
     * GL texture name for the atlas, taken from GameRenderer.textureCounter rather than from
     * glGenTextures.
     */
    static int textureId;

    /**
     * Tint used by drawText; drawColoredText overwrites it with blue or black, so a later drawText
     * uses whichever colour it left.
     */
    public static float[] color = {0f, 0f, 0f, 1f};
    private static FloatBuffer vertexBuffer;
    private static FloatBuffer texCoordBuffer;
    /**
     * Two triangles forming a 0.2 by 0.2 square centred on the origin; each glyph's model matrix
     * moves and scales this one quad.
     */
    private static float[] quadVertices = {
            -0.1f, -0.1f, 0.0f,
            0.1f, -0.1f, 0.0f,
            0.1f,  0.1f, 0.0f,
            -0.1f, -0.1f, 0.0f,
            0.1f,  0.1f, 0.0f,
            -0.1f,  0.1f, 0.0f
    };
    /**
     * Scratch array rewritten for every glyph: even indices are u and odd indices are v, in the
     * same vertex order as quadVertices, so vertices 0 and 3 get (left, bottom) and vertex 5 gets
     * (left, top).
     */
    private static float[] texCoords = {
            0f, 1f,
            1f, 1f,
            1f, 0f,
            0f, 1f,
            1f, 0f,
            0f, 0f
    };
    /**
     * Keyed by a character's index in chars; the value is added to x after that glyph is drawn.
     */
    private static SparseArray<Float> charWidths;
    /**
     * Width of one atlas tile in texture coordinates, used with cellHeight to turn a tile column
     * and row into u and v.
     */
    private static float cellWidth;
    private static float cellHeight;
    /**
     * A character's position in this string is also its tile index in the atlas.
     */
    private static String chars;
    /**
     * Byte sizes for the direct buffers: 18 floats × 4 = 72 bytes for positions and 12 × 4 = 48
     * bytes for texture coordinates.
     */
    private static final int vertexBufferSize = quadVertices.length * 4;
    private static final int texCoordBufferSize = texCoords.length * 4;
    private static int programHandle;
    private static int positionHandle;
    private static int texCoordHandle;
    private static int colorHandle;
    private static int mvpMatrixHandle;
    private static float[] modelMatrix = new float[16];
    /**
     * Persists across calls, so a string with an odd number of '@' leaves the next drawColoredText
     * call starting in the highlight colour.
     */
    private static boolean inverted;
    private MyActivity activity;
    /**
     * Shared by the atlas layout in loadFontTexture and the tile lookup in the draw methods; both
     * must use the same column count.
     */
    private int charsPerLine = 13;

    /**
     * Requires langcharssize to have at least as many numeric entries as langchars has characters;
     * a short array throws at the index and a non-number entry makes Float.valueOf throw. With an
     * empty character set nothing else is set and loadFontTexture returns early.
     */
    public TextRenderer(MyActivity activity) {
        this.activity = activity;
        chars = this.activity.getString(R.string.langchars);
        if (chars.length() > 0) {
            cellWidth = 0.07617307f;
            cellHeight = 0.07617307f;
            charWidths = new SparseArray<>();
            Resources res = this.activity.getResources();
            String[] charsSize = res.getStringArray(R.array.langcharssize);
            for (int i = 0; i < chars.length(); i++) {
                charWidths.put(i, Float.valueOf(charsSize[i]));
            }
        }
    }

    /**
     * Lays the characters out on a 39-pixel grid in a 512×512 bitmap, 13 per row, starting at x 3
     * with baseline 30. For example, index 15 falls in column 2, row 1, so it is drawn at x 3 + 2
     * × 39 = 81 with baseline 30 + 39 = 69.
     */
    private void loadFontTexture() {
        int textureSizeInt = 512;
        float textFontSize = 34;

        if (chars == null || chars.length() == 0) {
			return;
		}
        texCoordBuffer = ByteBuffer.allocateDirect(texCoordBufferSize)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        Bitmap textureBitmap = Bitmap.createBitmap(
				textureSizeInt, textureSizeInt, Bitmap.Config.ARGB_8888);
        Canvas textureCanvas = new Canvas(textureBitmap);
        // A transparent background gives alpha only where glyphs are drawn; drawing the glyphs in
        // white means the shader's multiply by the tint yields the tint colour exactly.
        textureBitmap.eraseColor(0x00000000);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Align.LEFT);
        p.setColor(Color.WHITE);
        p.setTextSize(textFontSize);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setSubpixelText(true);
        int col = 0;
        float startX = 3f;
        float startY = 30f;
        for (int i = 0; i < chars.length(); i++) {
            textureCanvas.drawText(chars, i, i + 1, startX + col * 39, startY, p);
            col++;
            if (col >= charsPerLine) {
                col = 0;
                startY += 39;
            }
        }

        int[] textureIdA = new int[1];
        // Takes the next number from the shared counter and advances it, so other textures created
        // through the same counter do not get the same id.
        textureIdA[0] = GameRenderer.textureCounter++;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdA[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // The pixels now live in the GL texture, so the bitmap's memory can be released.
        textureBitmap.recycle();
        textureId = textureIdA[0];
    }

    /**
     * Draws s roughly centred on startPosX at the given scale, tinted with color. Characters
     * missing from chars are skipped and add no advance. The position attribute is set once per
     * call because the quad never changes; only the texture coordinates and the matrix change per
     * glyph.
     */
    public void drawText(float startPosX, float startPosY, float scale, String s) {
        if (s == null || s.length() == 0) {
			return;
		}
        GameRenderer.useProgram(programHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Shifts left by 0.05 per character so the string sits roughly centred: "ABC" at startPosX
        // 0 and scale 1 starts at 0 − 0.15 + 0.07 = −0.08.
        float x = startPosX - 0.05f * s.length() * scale + 0.07f * scale;
        for (int i = 0; i < s.length(); i++) {
            char code = s.charAt(i);
            int fontCode = chars.indexOf(code);
            if (fontCode > -1) {
                // Atlas tile for the glyph: index 15 gives column 2, row 1, so texLeft = 2 ×
                // cellWidth.
                int tileX = fontCode % charsPerLine;
                int tileY = fontCode / charsPerLine;
                float texLeft = tileX * cellWidth;
                float texRight = cellWidth + texLeft;
                float texTop = tileY * cellHeight;
                float texBottom = cellHeight + texTop;
                texCoords[0] = texLeft;
                texCoords[6] = texLeft;
                texCoords[10] = texLeft;
                texCoords[2] = texRight;
                texCoords[4] = texRight;
                texCoords[8] = texRight;
                texCoords[5] = texTop;
                texCoords[9] = texTop;
                texCoords[11] = texTop;
                texCoords[1] = texBottom;
                texCoords[3] = texBottom;
                texCoords[7] = texBottom;
                // clear resets position and limit so put writes from index 0, and position(0)
                // rewinds the buffer for GL to read. GL reads this client-side array when
                // glDrawArrays runs, so it must hold this glyph's coordinates at that moment.
                texCoordBuffer.clear();
                texCoordBuffer.put(texCoords).position(0);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,
                        false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(texCoordHandle);
                GLES20.glUniform4f(colorHandle, color[0], color[1], color[2], color[3]);
                Matrix.setIdentityM(modelMatrix, 0);
                // z of −2.5 places the quad in front of the camera for projectionMatrix; the
                // product goes into the shared GameRenderer.mvpMatrix.
                Matrix.translateM(modelMatrix, 0, x, startPosY, -2.5f);
                Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);
                Matrix.multiplyMM(GameRenderer.mvpMatrix, 0,
						GameRenderer.projectionMatrix, 0, modelMatrix, 0);
                GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, GameRenderer.mvpMatrix, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                // The advance is scaled like the quad, so at scale 2 a glyph of width 0.1 moves x
                // by 0.2.
                x += charWidths.get(fontCode) * scale;
            }
        }
    }

    /**
     * Left-aligned multi-line text starting 0.2 right of startPosX, always drawn black regardless
     * of color; each '^' drops y by 0.20 and returns x to the left margin without drawing
     * anything.
     */
    public void drawWrappedText(float startPosX, float startPosY,
								float scale, String s) {
        if (s == null || s.length() == 0) return;
        GameRenderer.useProgram(programHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        float x = startPosX + 0.2f;
        float y = startPosY;
        for (int i = 0; i < s.length(); i++) {
            char code = s.charAt(i);
            // '^' starts a new line
            if (code == '^') {
                y -= 0.20f;
                x = startPosX + 0.2f;
            } else {
                int fontCode = chars.indexOf(code);
                if (fontCode > -1) {
                    int tileX = fontCode % charsPerLine;
                    int tileY = fontCode / charsPerLine;
                    float texLeft = tileX * cellWidth;
                    float texRight = cellWidth + texLeft;
                    float texTop = tileY * cellHeight;
                    float texBottom = cellHeight + texTop;
                    texCoords[0] = texLeft;
                    texCoords[6] = texLeft;
                    texCoords[10] = texLeft;
                    texCoords[2] = texRight;
                    texCoords[4] = texRight;
                    texCoords[8] = texRight;
                    texCoords[5] = texTop;
                    texCoords[9] = texTop;
                    texCoords[11] = texTop;
                    texCoords[1] = texBottom;
                    texCoords[3] = texBottom;
                    texCoords[7] = texBottom;
                    texCoordBuffer.clear();
                    texCoordBuffer.put(texCoords).position(0);
                    GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,
                            false, 0, texCoordBuffer);
                    GLES20.glEnableVertexAttribArray(texCoordHandle);
                    GLES20.glUniform4f(colorHandle, 0f, 0f, 0f, 1f);
                    Matrix.setIdentityM(modelMatrix, 0);
                    Matrix.translateM(modelMatrix, 0, x, y, -2.5f);
                    Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);
                    Matrix.multiplyMM(GameRenderer.mvpMatrix, 0,
                            GameRenderer.projectionMatrix, 0, modelMatrix, 0);
                    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false,
                            GameRenderer.mvpMatrix, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                    x += charWidths.get(fontCode) * scale;
                }
            }
        }
    }

    /**
     * Multi-line text with no scale parameter: the quad is only translated and the advance is
     * unscaled. Line spacing is 0.17. Each glyph is drawn blue or black according to the highlight
     * flag, and that colour is written into the shared color array.
     */
    public void drawColoredText(float startPosX, float startPosY, String s) {
        if (s == null || s.length() == 0) return;
        GameRenderer.useProgram(programHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        float x = startPosX + 0.2f;
        float y = startPosY;
        for (int i = 0; i < s.length(); i++) {
            char code = s.charAt(i);
            // '^' starts a new line, '@' toggles the highlight color
            if (code == '^') {
                y -= 0.17f;
                x = startPosX + 0.2f;
            } else if (code == '@') {
                // '@' is neither drawn nor advanced; it only switches the colour for the
                // characters after it.
                inverted = !inverted;
            } else {
                int fontCode = chars.indexOf(code);
                if (fontCode > -1) {
                    int tileX = fontCode % charsPerLine;
                    int tileY = fontCode / charsPerLine;
                    float texLeft = tileX * cellWidth;
                    float texRight = cellWidth + texLeft;
                    float texTop = tileY * cellHeight;
                    float texBottom = cellHeight + texTop;
                    texCoords[0] = texLeft;
                    texCoords[6] = texLeft;
                    texCoords[10] = texLeft;
                    texCoords[2] = texRight;
                    texCoords[4] = texRight;
                    texCoords[8] = texRight;
                    texCoords[5] = texTop;
                    texCoords[9] = texTop;
                    texCoords[11] = texTop;
                    texCoords[1] = texBottom;
                    texCoords[3] = texBottom;
                    texCoords[7] = texBottom;
                    texCoordBuffer.clear();
                    texCoordBuffer.put(texCoords).position(0);
                    GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,
                            false, 0, texCoordBuffer);
                    GLES20.glEnableVertexAttribArray(texCoordHandle);
                    if (inverted) {
                        color[0] = 0f;
                        color[1] = 0f;
                        color[2] = 1f;
                        color[3] = 1f;
                    } else {
                        color[0] = 0f;
                        color[1] = 0f;
                        color[2] = 0f;
                        color[3] = 1f;
                    }
                    GLES20.glUniform4f(colorHandle, color[0], color[1], color[2], color[3]);
                    Matrix.setIdentityM(modelMatrix, 0);
                    Matrix.translateM(modelMatrix, 0, x, y, -2.5f);
                    Matrix.multiplyMM(GameRenderer.mvpMatrix, 0,
                            GameRenderer.projectionMatrix, 0, modelMatrix, 0);
                    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false,
                            GameRenderer.mvpMatrix, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                    x += charWidths.get(fontCode);
                }
            }
        }
    }

    /**
     * Must run with the GL context current and before any draw call. loadFontTexture, called at
     * the end, is what allocates texCoordBuffer, so drawing without this step fails on a null
     * buffer.
     */
    void initShaders() {
        vertexBuffer = ByteBuffer.allocateDirect(vertexBufferSize)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end of the data, so it is rewound for GL to read from the
        // start.
        vertexBuffer.put(quadVertices).position(0);
        // Vertex shader
        final String vertexShader =
                        "uniform mat4 u_MVPMatrix; \n"
                        + "attribute vec4 a_Position; \n"
                        + "attribute vec2 aTextureCoord; \n"
                        + "uniform vec4 acolor; \n"
                        + "varying vec4 vcolor; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_Position = u_MVPMatrix * a_Position; \n"
                        + "vcolor = acolor; \n"
                        + "vTextureCoord = aTextureCoord; \n"
                        + "} \n";
        // Fragment shader
        final String fragmentShader =
                        "precision mediump float; \n"
                        + "uniform sampler2D sTexture; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "varying vec4 vcolor; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_FragColor = texture2D(sTexture, vTextureCoord); \n"
                        + "gl_FragColor.r *= vcolor[0]; \n"
                        + "gl_FragColor.g *= vcolor[1]; \n"
                        + "gl_FragColor.b *= vcolor[2]; \n"
                        + "gl_FragColor.a *= vcolor[3]; \n"
                        + "} \n";
        int vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderHandle, vertexShader);
        GLES20.glCompileShader(vertexShaderHandle);
        int fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShaderHandle, fragmentShader);
        GLES20.glCompileShader(fragmentShaderHandle);
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(programHandle);
        // These lookup names must match the identifiers in the shader sources above, or the
        // locations come back as −1.
        colorHandle = GLES20.glGetUniformLocation(programHandle, "acolor");
        positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
        loadFontTexture();
    }
}
