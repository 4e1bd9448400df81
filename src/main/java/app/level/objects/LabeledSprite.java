/*
 * Draws a horizontal bar in three layers: a coloured fill quad whose right edge tracks the fill
 * amount, the base sprite image, and a border at 40% alpha, with an optional black label above.
 * setFill clamps the amount and rebuilds the private vertex buffer that draw reads, so no fill
 * appears until setFill has been called. draw has two paths: the on-screen one uses drawWithMatrix
 * with the model matrix, the in-world one builds its own projection, view and model matrix and
 * calls glDrawArrays. Both paths lower the shared GameRenderer alpha for the border and set it
 * back to 1.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.engine.Sprite;

/**
 * A bar with a partial fill, a translucent border and an optional text label. fillColor picks the
 * fill colour through setColorForType.
 */
public class LabeledSprite extends Sprite {

    /**
     * Static, so every bar shares one fill texture and one border texture.
     */
    public static int fillTexture;
    public static int borderTexture;
    /**
     * Scaled amount stored by setFill, between 0.05 and fillScale times 1; draw shows the fill
     * quad only while it is above 0.
     */
    public float fill;
    public int fillColor;

    private String text;
    public boolean showLabel;
    /**
     * Chooses the draw path: false for drawWithMatrix with the model matrix, true for the path
     * that applies the view matrix.
     */
    public boolean inWorld;
    protected float fillScale = 1.0f;

    private FloatBuffer vertexBuffer;
    /**
     * Two triangles of a unit quad centred on the origin, five floats per vertex; setFill
     * overwrites the X of the three right-side vertices.
     */
    private float[] quadVertices = {
            // X, Y, Z, U, V
            -1.0f / 2, -1.0f / 2, 0.0f, 0.0f, 1.0f,
            1.0f / 2, -1.0f / 2, 0.0f, 1.0f, 1.0f,
            1.0f / 2, 1.0f / 2, 0.0f, 1.0f, 0.0f,

            -1.0f / 2, -1.0f / 2, 0.0f, 0.0f, 1.0f,
            1.0f / 2, 1.0f / 2, 0.0f, 1.0f, 0.0f,
            -1.0f / 2, 1.0f / 2, 0.0f, 0.0f, 0.0f,
    };

    /**
     * Leaves the text unset and showLabel false, so no label is drawn.
     */
    public LabeledSprite(float x, float y, int fillColor, int labelId) {
        super(R.drawable.infobar, labelId);
        setTransform(x, y, 0, 2, 0.2f);
        this.fillColor = fillColor;
        this.visible = true;
        this.collidable = false;
    }

    /**
     * The label id is also resolved to the label string.
     */
    public LabeledSprite(float x, float y, int fillColor, int labelId, boolean label) {
        super(R.drawable.infobar, labelId);
        setTransform(x, y, 0, 2, 0.2f);
        this.fillColor = fillColor;
        this.visible = true;
        this.collidable = false;
        this.showLabel = label;
        this.setText(game.getString(labelId));
    }

    @Override
    public void draw() {

        if (!visible || !active) return;

        if (!this.inWorld) {
            GameRenderer.useProgram(GameRenderer.nolightProgram);

            // vertexBuffer stays null until setFill runs.
            if (fill > 0 && vertexBuffer != null) {
                vertexBuffer.position(0);
                // A stride of 5 * 4 bytes steps over one whole X, Y, Z, U, V vertex.
                GLES20.glVertexAttribPointer(GameRenderer.positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.positionAttrib);
                vertexBuffer.position(3); // Skip to the texture coordinates.
                GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);

                // Tints the fill by type; it is reset to type 0 before the base image is drawn.
                GameRenderer.setColorForType(fillColor, GameRenderer.fadeLocation);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, LabeledSprite.fillTexture);
                GameRenderer.drawWithMatrix(modelMatrix);
            }

            GameRenderer.setColorForType(0, GameRenderer.fadeLocation);
            // Replaces the fill buffer with the shared square attributes before the base sprite
            // draws.
            GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
            super.draw();

            // The border reuses the model matrix at 40% alpha, and alpha returns to 1 so later
            // sprites are unaffected.
            GameRenderer.colorA = 0.4f;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, LabeledSprite.borderTexture);
            GameRenderer.drawWithMatrix(modelMatrix);
            GameRenderer.colorA = 1.0f;

            if (showLabel) {
                TextRenderer.color[0] = 0.0f;
                TextRenderer.color[1] = 0.0f;
                TextRenderer.color[2] = 0.0f;
                TextRenderer.color[3] = 1.0f;
                // The label sits 0.2 above the bar centre, one bar height at the default size.
                renderer.textRenderer.drawText(posX, posY + 0.2f, 1, getText());
                GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
            }
        } else {
            // The in-world path builds its own MVP from the view and projection matrices and
            // draws the fill with glDrawArrays directly.
            GameRenderer.useProgram(GameRenderer.nolightProgram);

            GameRenderer.colorA = 1;
            GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, GameRenderer.colorA);
            // Projection times view times model, computed into fresh arrays on each draw.
            float[] mvpMatrix = new float[16];
            float[] viewModelMatrix = new float[16];
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.multiplyMM(viewModelMatrix, 0, GameRenderer.viewMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, GameRenderer.projectionMatrix, 0, viewModelMatrix, 0);
            GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, mvpMatrix, 0);

            if (fill > 0 && vertexBuffer != null) {
                vertexBuffer.position(0);
                GLES20.glVertexAttribPointer(GameRenderer.positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.positionAttrib);
                vertexBuffer.position(3); // Skip to the texture coordinates.
                GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, LabeledSprite.fillTexture);

                GameRenderer.setColorForType(fillColor, GameRenderer.fadeLocation);
                // Six vertices, the two fill triangles.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }

            GameRenderer.setColorForType(0, GameRenderer.fadeLocation);
            GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
            super.draw();

            GameRenderer.colorA = 0.4f;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, LabeledSprite.borderTexture);
            GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, GameRenderer.colorA);
            // Six vertices with the attributes bound above; the 40% alpha reaches the shader
            // through the uniform set just before.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            GameRenderer.colorA = 1.0f;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSlot(int i) {
        textureId = i;
    }

    // Filling grows from the left edge.
    public void setFill(float fill) {
        // Clamped to 0.05 through 1, so some fill is always visible and it never goes past the
        // bar's right edge.
        if (fill > 1) {
            fill = 1;
        }
        if (fill < 0.05f) {
            fill = 0.05f;
        }

        this.fill = fillScale * fill;

        // Moves the right edge of the quad: the fill maps onto the -0.5 to 0.5 range.
        float fillY = (float) Math.round((this.fill - fillScale / 2) * 100) / 100f;

        // Indices 5, 10 and 20 are the X of the second, third and fifth vertices, the ones on the
        // right edge.
        quadVertices[5] = fillY;
        quadVertices[10] = fillY;
        quadVertices[20] = fillY;

        // Rebuild the vertex buffer.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 5)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Each call allocates a new direct buffer rather than updating the old one; position 0 is
        // where draw starts reading.
        vertexBuffer.put(quadVertices).position(0);
    }
}
