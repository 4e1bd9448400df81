/*
 * Extends the labelled bar with a button past each end: the left one uses the minus texture and
 * the right one the pzl texture, each drawn only when enabled and tinted while pressed. Both
 * constructors build one model matrix per button from the bar's position and size at construction
 * time. updateCollision turns the current touch point into the two pressed flags, draw reads them
 * to choose the tint, and clearCollision resets them. onStart resets the fill before the base
 * start logic runs.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.TextRenderer;

// Labeled bar with optional buttons to the left and to the right.
public class ArrowPairSprite extends LabeledSprite {

    /**
     * Set by updateCollision from the touch point and cleared by clearCollision; draw uses them to
     * choose the highlighted tint.
     */
    public boolean rightPressed;
    public boolean leftPressed;
    /**
     * Only enabled buttons are drawn and can become pressed; both start false, so a new bar shows
     * no buttons until a caller enables them.
     */
    public boolean rightEnabled;
    public boolean leftEnabled;

    /**
     * Built once in the constructor, so moving the bar later does not move the buttons.
     */
    protected float[] leftMatrix = new float[16];
    protected float[] rightMatrix = new float[16];

    public final int labelId;
    boolean labelAbove;

    public ArrowPairSprite(float x, float y, int fillColor, int labelId) {
        super(x, y, fillColor, labelId, false);
        this.labelId = labelId;
        // Repeats the size the base constructor sets, 2 wide and 0.2 high, before the button
        // matrices read it.
        setTransform(x, y, 0, 2f, 0.2f);
        this.collidable = true;
        labelAbove = true;

        Matrix.setIdentityM(leftMatrix, 0);
        // The centre lies one bar height past the bar's left end: with posX 0, scaleX 2 and scaleY
        // 0.2 it is 0 - 1 - 0.2 = -1.2, and the button is a square of side scaleY.
        Matrix.translateM(leftMatrix, 0, posX - scaleX / 2 - scaleY, posY, -2.5f);
        Matrix.scaleM(leftMatrix, 0, scaleY, scaleY, 1);

        Matrix.setIdentityM(rightMatrix, 0);
        Matrix.translateM(rightMatrix, 0, posX + scaleX / 2 + scaleY, posY, -2.5f);
        Matrix.scaleM(rightMatrix, 0, scaleY, scaleY, 1);
    }

    // Label is drawn above the bar when labelAbove is true, else beside the buttons.
    public ArrowPairSprite(float x, float y, int fillColor, int labelId, boolean labelAbove) {
        // No setTransform here; the button matrices use the size the base constructor set.
        super(x, y, fillColor, labelId, false);
        this.labelId = labelId;
        this.collidable = true;
        this.labelAbove = labelAbove;

        Matrix.setIdentityM(leftMatrix, 0);
        Matrix.translateM(leftMatrix, 0, posX - scaleX / 2 - scaleY, posY, -2.5f);
        Matrix.scaleM(leftMatrix, 0, scaleY, scaleY, 1);

        Matrix.setIdentityM(rightMatrix, 0);
        Matrix.translateM(rightMatrix, 0, posX + scaleX / 2 + scaleY, posY, -2.5f);
        Matrix.scaleM(rightMatrix, 0, scaleY, scaleY, 1);
    }

    @Override
    public void draw() {
        // The bar is drawn first so the buttons and label land on top of it.
        super.draw();
        if (!visible || !active) return;
        GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);

        if (rightEnabled) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.pzlTexture);
            if (rightPressed) {
                // A clone is passed so the stored matrix is unaffected by the callee; a pressed
                // button gets a light grey tint and a last argument of 1.5 bar heights, an
                // unpressed one black and 0.
                GameRenderer.drawTintedScaled(rightMatrix.clone(), 0.8f, 0.8f, 0.8f, 1.0f, scaleY * 1.5f);
            } else
                GameRenderer.drawTintedScaled(rightMatrix.clone(), 0, 0, 0, 1, 0);
        }

        if (leftEnabled) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.buttonMinusTexture);

            if (leftPressed) {
                GameRenderer.drawTintedScaled(leftMatrix.clone(), 0.8f, 0.8f, 0.8f, 1.0f, scaleY * 1.5f);
            } else
                GameRenderer.drawTintedScaled(leftMatrix.clone(), 0, 0, 0, 1, 0);
        }

        if (labelAbove) {
            TextRenderer.color[0] = 0.0f;
            TextRenderer.color[1] = 0.0f;
            TextRenderer.color[2] = 0.0f;
            TextRenderer.color[3] = 1.0f;
            // Text sits one bar height above the bar centre.
            renderer.textRenderer.drawText(posX, posY + scaleY, 1, getText());
        } else {
            TextRenderer.color[0] = 0.0f;
            TextRenderer.color[1] = 0.0f;
            TextRenderer.color[2] = 0.0f;
            TextRenderer.color[3] = 1.0f;
            // Wrapped text starts a full bar width left of the centre, half a width beyond the
            // left edge.
            renderer.textRenderer.drawWrappedText(posX - scaleX, posY, 1, getText());
        }

        // Rebinds the shared square attributes after drawing text, so sprites drawn next get them.
        GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
    }

    @Override
    public boolean updateCollision() {
        if (!active || !visible || !collidable) return false;

        // Button centres go to screen coordinates so they can be compared with the touch point.
        float rx = game.toScreenX(posX + scaleX / 2 + scaleY);
        float lx = game.toScreenX(posX - scaleX / 2 - scaleY);
        float y = game.toScreenY(posY);

        // A touch counts when it lies within 4 screen units of a button centre on both axes, a
        // square hit box; a disabled button is never pressed.
        leftPressed = (leftEnabled && Math.abs(game.touchX - lx) < 4 && Math.abs(game.touchY - y) < 4);
        rightPressed = (rightEnabled && Math.abs(game.touchX - rx) < 4 && Math.abs(game.touchY - y) < 4);

        boolean pressed = leftPressed || rightPressed;
        colliding = pressed;
        return pressed;
    }

    @Override
    public void onStart() {
        // setFill clamps to at least 0.05, so 0 gives the narrowest visible fill.
        setFill(0); // Start with the minimal fill.
        super.onStart();
    }

    @Override
    public void clearCollision() {
        super.clearCollision();
        rightPressed = false;
        leftPressed = false;
    }
}
