/*
 * Draws a speech bubble with an icon next to an Actor and controls how long it stays. Constructing
 * a bubble adds it to game.bubbles, and Actor.setBubble creates or replaces bubbles. Each update
 * counts the lifetime down, then fades alpha and removes the bubble from the list once it is faint
 * or its owner is gone. draw stacks a cloud, the icon, an optional arrow and an optional question
 * overlay, all with one transform. Bubble.game must be set before any bubble is made.
 */
package app.engine;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public class Bubble {
    
    /**
     * Counted in update calls, starting from game.getSpeed() * 2.
     */
    private int lifetime, iconId;
    /**
     * Weak, so a bubble never keeps its actor alive.
     */
    private WeakReference<Actor> owner;
    static public int texture;
    private boolean showQuestion, showArrow;
    static GameEngine game;
    private float offsetX, offsetY, alpha = 1.0f, fadeStep = .05f;
    /**
     * Static scratch matrix shared by every bubble for building the transform in draw.
     */
    private static float[] tempMatrix = new float[16];

    public Bubble(int iconId, Actor unit, float offsetX, float offsetY, boolean question, boolean showArrow) {
        this.iconId = iconId;
        owner = new WeakReference<Actor>(unit);
        this.resetLifetime();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        showQuestion = question;
        this.showArrow = showArrow;
        game.bubbles.add(this);
    }

    /**
     * Skips drawing when the owner has been collected or the icon's texture is not yet in
     * textureCache.
     */
    public void draw() {
        Actor unit = owner.get();
        if (unit == null) return;
        Integer textureId = GameRenderer.textureCache.get(iconId);
        if (textureId == null) {
            return;
        }
        FloatBuffer myBuff = unit.mirrored ? GameRenderer.iconVertexBuffer : GameRenderer.cardVertexBuffer;
        ((Buffer) myBuff).position(3);
        GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, myBuff);
        GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
        GLES20.glUniform4f(GameRenderer.unitColorLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, alpha);
        Matrix.setIdentityM(tempMatrix, 0);
        if (!GameEngine.poleMode && game.screen != GameEngine.Screen.scPole) {
            // On the flat view the bubble is raised by half the owner's scale above its position.
            Matrix.translateM(tempMatrix, 0, unit.getPosX() + offsetX, unit.getPosY() + unit.getScale() / 2 + offsetY, unit.depth);

        } else {
            // position on the circle of radius 8.5 around the pole
            double rr = ( (unit.getRotation() +90) *0.017453292f );
            float actX = offsetX + (float) (Math.cos(rr) * 8.5f);
            // Same circle placement as Actor, but raised by a third of the owner's scale.
            float actY =  -9 + unit.getPosY() + unit.getScale()/3 + offsetY + (float) (Math.sin(rr) * 8.5f);
            Matrix.translateM(tempMatrix, 0,actX, actY , unit.depth);
            Matrix.rotateM(tempMatrix, 0, unit.getRotation(), 0, 0, 1f);
        }

        // Every layer is drawn at a fixed 0.3 size.
        float scale = 0.3f;
        Matrix.scaleM(tempMatrix, 0, scale, scale, 1);

        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.viewMatrix, 0, tempMatrix, 0);
        // mvpMatrix holds view * model at this point, and the final projection product is written
        // back into tempMatrix.
        Matrix.multiplyMM(tempMatrix, 0, GameRenderer.projectionMatrix, 0, GameRenderer.mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, tempMatrix, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.textureCache.get(R.drawable.cloudtalk));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // The cloudok icon is switched to the unmirrored buffer, so it is never flipped with a
        // mirrored owner.
        if (iconId == R.drawable.cloudok  && unit.mirrored) {
            myBuff = GameRenderer.cardVertexBuffer;
            ((Buffer) myBuff).position(3);
            GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, myBuff);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        if (showArrow) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.textureCache.get(R.drawable.barter_arrow));
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
        if (showQuestion) {
            // The question overlay always uses the unmirrored buffer.
            myBuff = GameRenderer.cardVertexBuffer;
            ((Buffer) myBuff).position(3);
            GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, myBuff);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.textureCache.get(R.drawable.cloudq));
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Starts the fade on the next update instead of removing the bubble at once.
     */
    public void expire() {
        lifetime = 0;
    }

    public void dismiss() {
        game.bubbles.remove(this);
    }

    public void update() {
        if (owner == null || owner.get() == null) {
            dismiss();
        }
        // Once the lifetime has run out, alpha drops by 0.05 per call, so from 1.0 it takes about
        // 16 to 17 more updates to fall below 0.2 and be dismissed.
        if (lifetime-- <= 0) {
            alpha -= fadeStep;
            if (alpha < 0.2f) {
                dismiss();
            }
        }
    }

    public void resetLifetime() {
        // For example, a speed of 30 gives 60 updates before fading starts.
        lifetime = game.getSpeed() * 2;
    }

    public void setShowQuestion(boolean question) {
        showQuestion = question;
    }

}
