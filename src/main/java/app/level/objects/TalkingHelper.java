/*
 * Animates a helper character that rises from below to a resting height, plays idle and talking
 * frame strips, and shows a speech bubble with text. Callers set the static selectedTextId;
 * updateText or applyText copy it into textId, load the string, start the talking animation and
 * size the shared static bubble, or lower the helper when the id is 0. draw moves posY 0.11 per
 * frame toward targetY, which setTalking sets to upY or talkY, and starts the bubble once the
 * target is reached with a text set. loadFrames must run before the first draw, since draw indexes
 * the static frames array.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.engine.Sprite;

import app.entity.Animation;

public class TalkingHelper extends Sprite {

    /**
     * When true the helper sits at talkY and the bubble text is hidden; updateCollision toggles
     * it.
     */
    public boolean talking;
    public int textId;

    // Texts longer than this get the wide bubble.
    public static int longTextLength = 33;

    /**
     * One bubble shared by every helper; each constructor replaces it.
     */
    public static Sprite talkBubble;


    /**
     * Heights relative to game.baseY: upY is 0.6 above, talkY 0.15 below and downY 1 below.
     */
    private float upY;
    private float downY;
    private float talkY;
    private float targetY;

    private static float bubbleHeight = 2;
    private String text = "";

    /**
     * A quad from the origin to 1, five floats per vertex; updateFrameUv rewrites the U of each
     * vertex to select one frame.
     */
    private transient float[] quadVertices = {
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f,

            0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
    };
    private transient FloatBuffer vertexBuffer;

    /**
     * frameIndex picks the frame within the strip, animState indexes frames with 0 for idle and 2
     * for talking, and frameCountdown counts draws left before the next frame.
     */
    private int frameIndex;
    private int initialPose = 1;
    private int animState;
    private int frameCountdown;
    private int frameDelay = 5;

    /**
     * Passes of the talk strip still to play, set to the text length divided by 10.
     */
    private int talkRemaining;

    /**
     * Text id requested by the game; 0 means no text.
     */
    public static int selectedTextId;

    /**
     * Only entries 0 and 2 are filled by loadFrames, matching the two animState values used.
     */
    private static Animation[] frames = new Animation[4];

    public TalkingHelper() {
        super(0, R.string.jack);
        upY = game.baseY + 0.6f;
        downY = game.baseY - 1;
        talkY = game.baseY - 0.15f;
        targetY = upY;

        this.frameCountdown = frameDelay;
        this.visible = true;
        this.scaleX = 1.5f;
        this.scaleY = 1.5f;
        this.posY = downY;
        this.posX = game.baseX + 0.5f;
        // Start and target are both downY, so the helper stays put until onStart or setTalking
        // picks a target.
        this.targetY = downY;

        // Talking bubble.
        talkBubble = new Sprite(R.drawable.talkpanel, R.string.textjack);
        talkBubble.visible = true;
        talkBubble.collidable = false;
        talkBubble.paused = true;
        talkBubble.maxOpacity = 0.7f;
        talkBubble.setTransform(posX + 1, upY, 0, bubbleHeight, bubbleHeight); // Position and size are changed in applyText().
    }

    public static void loadFrames() {
        frames[0] = new Animation(6, game.renderer.loadTexture(R.drawable.helper_idle));
        frames[2] = new Animation(5, game.renderer.loadTexture(R.drawable.helper_talk));
    }

    @Override
    public void draw() {
        if (!visible) return;

        if (active) {
            // Move toward the target height and animate.
            GameRenderer.useProgram(GameRenderer.nolightProgram);
            // While talking the helper may move either way; otherwise it only rises, so a helper
            // above the target snaps straight to it, and reaching the target with a text set
            // starts the bubble.
            if (this.posY != targetY) {
                if (this.talking) { // Moves up or down to the target.
                    if (this.posY < targetY) {
                        // Example: from downY to upY is 1.6, about 15 steps of 0.11 with the last
                        // one clamped.
                        this.posY += 0.11f;
                        if (this.posY > targetY) this.posY = targetY;
                    } else {
                        this.posY -= 0.11f;
                        if (this.posY < targetY) this.posY = targetY;
                    }
                } else { // Rises to the target.
                    this.posY += 0.11f;
                    if (this.posY > targetY) this.posY = targetY;

                    if (this.posY == targetY && this.textId != 0) { // Target reached.
                        talkBubble.onStart();
                    }
                }
                this.setPositionAndRotation(this.posX, this.posY, 0);
            } else if (!talking && this.posY == targetY && this.textId != 0) { // Stay put.
                talkBubble.onStart();
            }

            Animation pose = frames[animState];
            // Rewrites the texture coordinates for the current frame before the draw below.
            updateFrameUv(pose.frameDuration);
            frameCountdown--;

            if (frameCountdown <= 0) { // Next frame.
                frameCountdown = frameDelay;
                if (frameIndex + 1 >= pose.frameCount) { // End of animation.
                    frameIndex = 0;

                    switch (animState) {
                        case 0: // Waits for next animation.
                            // Idle waits 80 to 279 draws before replaying the strip.
                            frameCountdown = (int) (Math.random() * 200) + 80;
                            break;
                        case 2: // Talking.
                            // Each full pass of the talk strip uses one of talkRemaining; while
                            // some remain the next pass starts after 20 draws, otherwise the
                            // helper returns to idle.
                            talkRemaining--;
                            if (talkRemaining > 0) frameCountdown = 20;
                            else {
                                frameCountdown = (int) (Math.random() * 200) + 80;
                                animState = 0;
                            }
                            break;
                    }
                } else {
                    frameIndex++;
                }
            }

            // Draw character.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pose.drawableId);

            // Get cumulative movement matrix.
            Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
            // Projection times model only, with no view matrix.
            Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
            GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, 1.0f);

            // Positions come from whatever was bound before; only the texture coordinates come
            // from this sprite's buffer.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            // Restore the shared texture coordinates for the sprites drawn next.
            GameRenderer.squareVertexBuffer.position(3);
            GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, GameRenderer.squareVertexBuffer);
            GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
            talkBubble.draw();
            int len = text.length();
            // The text shows only while the bubble is active and the helper is not talking.
            if (talkBubble.active && talkBubble.visible && !this.talking) {
                if (len > longTextLength) {
                    renderer.textRenderer.drawColoredText(talkBubble.posX - talkBubble.scaleX / 2 - 0.03f, upY, text);
                } else {
                    renderer.textRenderer.drawColoredText(talkBubble.posX - talkBubble.scaleX / 2 - 0.03f, upY - 0.2f, text);
                }
            }
        } else { // Animate going down.
            GameRenderer.useProgram(GameRenderer.nolightProgram);
            // An inactive helper sinks 0.1 per draw to -2.3, drawn with the first idle frame; once
            // there it is no longer drawn.
            if (this.posY != -2.3f) {
                this.posY -= 0.1f;
                if (this.posY < -2.3f) this.posY = -2.3f;
                this.setPositionAndRotation(this.posX, this.posY, 0);

                Animation pose = frames[0];
                updateFrameUv(pose.frameDuration);
                frameIndex = 0;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pose.drawableId);

                Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
                Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, modelMatrix, 0);
                GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
                GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, 1.0f);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

                GameRenderer.squareVertexBuffer.position(3);
                GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, GameRenderer.squareVertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
            }
        }
    }

    @Override
    public void deactivate() {
        this.targetY = downY;
        // Resets the shared request to 0, meaning no text.
        TalkingHelper.selectedTextId = 0;
        talkBubble.deactivate();
        super.deactivate();
    }

    @Override
    // Toggles talking when the corner of the screen is touched.
    public boolean updateCollision() {
        if (!this.active || !this.collidable) return false;

        boolean pressed = false;

        // Touch regions in the lower left: x below 10 and y above 84 to start talking, y above 92
        // to stop, in the units of touchX and touchY.
        if (!talking && game.touchX < 10 && game.touchY > 84) {
            pressed = true;
        } else if (talking && game.touchX < 10 && game.touchY > 92) {
            pressed = true;
        }

        if (pressed) {
            setTalking(!talking);
            // Entering talk mode hides the bubble.
            if (talking) {
                talkBubble.deactivate();
            }
        }

        return pressed;
    }

    @Override
    public void onStart() {
        // Reapplies the current mode so targetY is upY or talkY before the base start.
        this.setTalking(this.talking);

        super.onStart();
    }

    // New texts are passed in.
    public void updateText() {
        // applyText runs only when the requested id differs from the one shown.
        if (textId != selectedTextId) {
            applyText();
        }
    }

    public void setTalking(boolean talk) {
        this.talking = talk;
        targetY = talk ? talkY : upY;
    }

    // Game sets the text.
    public void applyText() {
        if (selectedTextId != 0) {
            textId = selectedTextId;
            text = game.getString(textId);
            int len = text.length();

            // Start the talking animation.
            if (len > 0) {
                animState = 2;
                frameCountdown = frameDelay;
                // Example: a 25-character text gives 2 passes; under 10 characters gives 0, so the
                // first pass decrements to -1 and ends the talk.
                talkRemaining = len / 10;
                // onStart sets targetY through setTalking and runs the base start.
                this.onStart();
            }
            // Fit the bubble to the text.
            if (len > longTextLength) {
                // Long text: the bubble is 2.6 wide and 2 high, centred 1.3 right of the helper.
                talkBubble.setTransform(this.posX + 1.3f, upY - 0.2f, 0, bubbleHeight * 1.3f, bubbleHeight);
            } else {
                // Short text: offset and width grow with length; 20 characters give an offset of
                // 1.2 and a width of 2 * 1.2 = 2.4, at height 1.
                talkBubble.setTransform(this.posX + len * 0.06f, upY - 0.2f, 0, bubbleHeight * (len * 0.06f), bubbleHeight / 2);
            }

        } else {
            textId = 0;
            animState = 0;
            text = "";
            // No text: the helper is lowered and the bubble deactivated.
            this.deactivate();
        }
    }

    public void updateFrameUv(float uvRatio) {
        // Horizontal offset of the frame within the texture.
        float u = frameIndex * uvRatio;
        // Indices 3, 8, 13, 18, 23 and 28 are the U of the six vertices; left vertices get u and
        // right ones u + uvRatio. Example: uvRatio 0.2 at frameIndex 2 shows U from 0.4 to 0.6.
        quadVertices[3] = u;
        quadVertices[8] = u + uvRatio;
        quadVertices[13] = u + uvRatio;
        quadVertices[18] = u;
        quadVertices[23] = u + uvRatio;
        quadVertices[28] = u;

        // A new direct buffer on each call, 4 bytes per float, positioned at the first U for the
        // texture coordinate pointer.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(quadVertices).position(3);
        vertexBuffer.position(3); // Position pointer to UV.
        GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
    }
}
