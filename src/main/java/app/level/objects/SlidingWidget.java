/*
 * A sprite that slides along x between two positions as it is activated or deactivated, fading at
 * the same time, and brightens while colliding. It starts invisible, and draw does nothing until
 * visible is set. While active it moves toward minPos; while inactive it moves toward maxPos, in
 * whichever direction that lies.
 */
package app.level.objects;

import static com.zaldelia.lifecode.GameRenderer.bindPositionAndTexCoord;
import static com.zaldelia.lifecode.GameRenderer.fadeLocation;
import static com.zaldelia.lifecode.GameRenderer.mvpLocation;
import static com.zaldelia.lifecode.GameRenderer.mvpMatrix;
import static com.zaldelia.lifecode.GameRenderer.positionAttrib;
import static com.zaldelia.lifecode.GameRenderer.projectionMatrix;
import static com.zaldelia.lifecode.GameRenderer.texCoordAttrib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.engine.Sprite;

public class SlidingWidget extends Sprite {

    /**
     * minPos is the x reached while active and maxPos the x reached while inactive. Either may be
     * the larger one.
     */
    private float minPos;
    private float maxPos;

    public SlidingWidget(int type, float minPos, float maxPos, int id) {
        super(type, id);
        red = 0.7f;
        green = 0.7f;
        blue = 0.2f;
        this.minPos = minPos;
        this.maxPos = maxPos;
        visible = false;
    }

    @Override
    public void draw() {
        if (visible) {
            // The position and texture-coordinate attributes are bound on every draw before the
            // quad is drawn.
            bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
            if (active || opacity > 0.0f) {
                if (active && opacity < maxOpacity) {
                    opacity += 0.04f;
                } else if (!active && opacity > 0.0f) {
                    opacity -= 0.05f;
                }
            }

            // Each frame moves x by 0.06, and the bound is checked before each step. With minPos
            // 1.0 and maxPos 2.0, activating from 2.0 takes about 17 frames and can stop up to
            // 0.06 past the bound.
            if (maxPos > minPos) {
                if (active) {
                    if (posX > minPos) {posX -= 0.06f; setPosition(posX, posY);}
                } else {
                    if (posX < maxPos) {posX += 0.06f; setPosition(posX, posY);}
                }
            } else {
                if (active) {
                    // In this branch the position is set with rotation forced to 0.
                    if (posX < minPos) {posX += 0.06f; setPositionAndRotation(posX, posY, 0.0f);}
                } else {
                    if (posX > maxPos) {posX -= 0.06f; setPositionAndRotation(posX, posY, 0.0f);}
                }
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // The model matrix is left as the setPosition calls set it; it is not rebuilt here.
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

            if (!colliding) {
                GLES20.glUniform4f(fadeLocation, red, green, blue, opacity);
            } else {
                // While colliding, 0.3 is added to each channel, so the default color 0.7, 0.7,
                // 0.2 becomes 1.0, 1.0, 0.5.
                GLES20.glUniform4f(fadeLocation, red + 0.3f, green + 0.3f, blue + 0.3f, opacity);
            }

            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }
}
