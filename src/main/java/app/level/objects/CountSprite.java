/*
 * Shows the labelled bar with an extra image near its right end, whose texture comes from
 * GameRenderer.getTexture for the current count. setCount stores the count and its texture
 * together, and draw skips the image while the count is zero or negative or the lookup gave null
 * or a non-positive id.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;

// Labeled bar with a count image to the right.
public class CountSprite extends LabeledSprite {

    protected float[] matrix;

    private Integer countTexture;
    private int count;

    /**
     * The label is always shown.
     */
    public CountSprite(float x, float y, int fillColor, int labelId) {
        super(x, y, fillColor, labelId, true);
        matrix = new float[16];

        Matrix.setIdentityM(matrix, 0);
        // Placed 0.2 right of the bar's right edge and one bar height above its centre; the matrix
        // is built once and never scaled.
        Matrix.translateM(matrix, 0, this.posX + this.scaleX / 2 + 0.2f, this.posY + this.scaleY, -2.5f);

    }

    @Override
    public void draw() {
        super.draw();
        if (!this.active || this.count <= 0) return;

        if (countTexture != null && countTexture > 0) {
            GameRenderer.useProgram(GameRenderer.nolightProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, countTexture);
            GameRenderer.drawWithMatrix(matrix);
        }
    }

    public void setCount(int count) {
        this.count = count;
        countTexture = GameRenderer.getTexture(count);
    }
}
