/*
 * Creates a footprint actor at a creature's position, facing one of four directions, adds it to
 * the game's traces list, fades it on each tick and draws it with GLES20. The model matrix is
 * built once in the constructor from the position, the kind's scale and the direction, so a trace
 * never moves after it is made. Textures for the four kinds sit in a static table filled by
 * loadTraceTextures and picked through animIndex.
 */
package app.engine;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

/**
 * Footprint left where a creature stood. It fades on every onTick call and removes itself once
 * alpha drops under 0.2.
 */
public class TraceSprite extends Actor {
    private float[] transform = new float[16];//model matrix
    /**
     * The resource id passed to the Actor constructor for every footprint.
     */
    public static int footprintName = R.string.footprint;

    /**
     * applyKind runs before the matrix is built, because the offsets below read scale; with a
     * scale of 0.2, facing up shifts x by 0.4.
     */
    private TraceSprite(int direction, Actor creature) {
        super(footprintName);
        drawable = false;
        this.setPosX(creature.posX);
        this.setPosY(creature.posY);
        applyKind(creature.resourceId);
        clickable = false;
        Matrix.setIdentityM(transform, 0);
        // Up and down rotate the footprint about z. Left and right keep the current rotation and
        // only set mirrored, which draw uses to choose the vertex buffer. An unlisted direction
        // adds no offset.
        switch (direction) {
            case R.string.up: {
                rotation = 90.f;
                Matrix.translateM(transform, 0, posX + 2.f * scale, posY, depth);
                break;
            }
            case R.string.down: {
                rotation = -90.f;
                Matrix.translateM(transform, 0, posX + 2.f * scale, posY + scale, depth);
                break;
            }
            case R.string.left: {
                mirrored = false;
                Matrix.translateM(transform, 0, posX + scale, posY + scale / 2.f, depth);
                break;
            }
            case R.string.right: {
                mirrored = true;
                Matrix.translateM(transform, 0, posX + 2.f * scale, posY + scale / 2.f, depth);
                break;
            }
        }
        // Each Matrix call multiplies on the right, so vertices are scaled first, then rotated,
        // then translated.
        Matrix.rotateM(transform, 0, rotation, 0.f, 0.f, 1.f);
        Matrix.scaleM(transform, 0, drawScale, drawScale, 1.f);
    }

    /**
     * The list is created on first use; as a CopyOnWriteArrayList it can take new traces while it
     * is being iterated.
     */
    public static void spawn(int direction, Actor creature) {
        TraceSprite t = new TraceSprite(direction, creature);
        if (game.traces == null) {
            game.traces = new CopyOnWriteArrayList<>();
        }
        game.traces.add(t);
    }

    /**
     * Slot order matches the animIndex set in applyKind. loadTraceTextures must run before any
     * draw, because unfilled slots are null.
     */
    private static Animation[] traceTextures = new Animation[4];

    public static void loadTraceTextures() {
        traceTextures[0] = new Animation(1, game.renderer.loadTexture(R.drawable.human_trace));
        traceTextures[1] = new Animation(1, game.renderer.loadTexture(R.drawable.wolk_trace));
        traceTextures[2] = new Animation(1, game.renderer.loadTexture(R.drawable.cow_trace));
        traceTextures[3] = new Animation(1, game.renderer.loadTexture(R.drawable.chiken_trace));
    }

    private void applyKind(int kind) {
        // An unlisted kind leaves scale and animIndex as they were.
        switch (kind) {
            case R.string.woman:
            case R.string.child:
            case R.string.hunter: {
                setScale(0.2f);
                animIndex = 0;
                return;
            }
            case R.string.dog:
            case R.string.wolf: {
                setScale(0.3f);
                animIndex = 1;
                return;
            }
            case R.string.cow:
            case R.string.sheep: {
                setScale(0.4f);
                animIndex = 2;
                return;
            }
            case R.string.chiken: {
                setScale(0.2f);
                animIndex = 3;
                return;
            }
        }
    }

    /**
     * Footprints take no part in play: this override and the ones below return 0 or do nothing.
     */
    @Override
    public int getUseTime(Actor sprite, int layer) {
        return 0;
    }

    @Override
    public void remove() {
        game.removeUnit(this);
    }

    @Override
    public void onTick() {
        // If alpha starts at 1, the trace is removed after about 80 ticks.
        alpha -= 0.01f;
        if (alpha < 0.2f) {
            remove();
        }
    }

    @Override
    public void resetCount() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void releaseReferences() {

    }

    @Override
    public int interact(Actor sprite, Item item) {
        return 0;
    }

    /**
     * Returns null until loadTraceTextures has run.
     */
    @Override
    public Animation getSprite() {
        return traceTextures[animIndex];
    }

    @Override
    public void onInit() {

    }

    @Override
    public float onAttacked(Actor mover, float wayLength) {
        return 0;
    }

    @Override
    public int onHit(Actor hero, int damage) {
        return 0;
    }

    @Override
    public int onEaten(Creature creature) {
        return 0;
    }

    @Override
    public void afterLoad() {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void draw() {
        Animation texturePack = getSprite();

        // A white tint carrying the current alpha, so the fade from onTick shows up here.
        GLES20.glUniform4f(GameRenderer.unitColorLocation, 1.f, 1.f, 1.f, alpha);

        // Both buffers are read with a 20-byte stride, five floats per vertex. Starting at float 3
        // makes the attribute read the last two floats of each vertex as texture coordinates.
        if (mirrored) {
            ((Buffer) GameRenderer.iconVertexBuffer).position(3);
            GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false,
                    20, GameRenderer.iconVertexBuffer);
        } else {
            ((Buffer) GameRenderer.cardVertexBuffer).position(3);
            GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false,
                    20, GameRenderer.cardVertexBuffer);
        }

        GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturePack.drawableId);
        // mvp becomes projection × view × transform, written into the shared GameRenderer matrix.
        Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.viewMatrix, 0,
                transform, 0);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0,
                GameRenderer.mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);

        // Six vertices give two triangles that form the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }
}
