/*
 * A non-collidable arrow sprite that fades in while active and out while inactive, and bobs back
 * and forth along a diagonal as it draws. Each frame, draw updates opacity, advances the sway
 * counter, moves the position, rebuilds the model matrix from position and rotation, and draws a
 * textured quad with the unlit program.
 */
package app.level.objects;

import static com.zaldelia.lifecode.GameRenderer.fadeLocation;
import static com.zaldelia.lifecode.GameRenderer.mvpLocation;
import static com.zaldelia.lifecode.GameRenderer.mvpMatrix;
import static com.zaldelia.lifecode.GameRenderer.nolightProgram;
import static com.zaldelia.lifecode.GameRenderer.projectionMatrix;
import static com.zaldelia.lifecode.GameRenderer.useProgram;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.R;

import app.engine.Sprite;

public class ArrowWidget extends Sprite {

    /**
     * Per-frame offset added to posY and, with a sign set by rotation, to posX. Its sign flips
     * each time frameCounter reaches 0. It starts at -0.02 with frameCounter 0, so the first frame
     * flips it to +0.02.
     */
    private float swayStep = -0.02f;
    private int frameCounter;

    /**
     * Frames between direction flips. With step 0.02 the arrow travels 0.2 units each way.
     */
    private int swayPeriod = 10;

    public ArrowWidget() {
        super(R.drawable.arrow, R.string.uiarrow);

        collidable = false;
        scaleY = 1;
        scaleX = 1;
    }

    @Override
    public void draw() {
        // Drawing continues after deactivation until opacity falls to 0 or below. It fades in 0.04
        // and out 0.05 per frame, so it can overshoot slightly, for example 0.02 - 0.05 = -0.03,
        // which stops drawing.
        if (active || opacity > 0.0f) {
            if (active && opacity < maxOpacity) {
                opacity += 0.04f;
            } else if (!active && opacity > 0.0f) {
                opacity -= 0.05f;
            }

            useProgram(nolightProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            if (frameCounter == 0) {
                frameCounter = swayPeriod;
                swayStep = -swayStep;
            }

            frameCounter--;
            posY += swayStep;
            // When rotation is negative, x moves with y; otherwise it moves against y. The
            // diagonal therefore follows the direction the arrow is turned.
            posX += rotation < 0 ? swayStep : -swayStep;

            Matrix.setIdentityM(modelMatrix, 0);
            // The model matrix is rebuilt from scratch each frame at depth -2.5 and rotated about
            // the z axis. Six vertices form the two triangles of the quad.
            Matrix.translateM(modelMatrix, 0, posX, posY, -2.5f);
            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1.0f);

            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

            GLES20.glUniform4f(fadeLocation, red, green, blue, opacity);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }

}
