/*
 * Holds one textured quad's position, tint, fade state and pointer hit-testing, and draws it with
 * OpenGL ES 2.0 through GameRenderer's shared programs and matrices. setTransform builds
 * modelMatrix. updateShadow builds a separate, offset shadowMatrix from the stored position, so
 * the shadow follows a move only once updateShadow runs again. Each draw call moves opacity toward
 * maxOpacity or toward zero depending on active, so the fade speed depends on how often draw is
 * called. Hit tests convert posX and posY through game.toScreenX/Y and compare them with
 * game.pointerX/Y.
 */
package app.engine;

import android.opengl.GLES20;
import android.opengl.Matrix;
import com.zaldelia.lifecode.GameRenderer;

/**
 * Sprite's static game and renderer must both be set, and a SpriteManager constructed, before
 * any Sprite is created, because the constructor uses game and registers the sprite in the
 * shared list.
 */
public class Sprite {

    public static GameEngine game;
    public static GameRenderer renderer;
    /**
     * Holds the string resource id; the first constructor turns it into name via game.getString.
     */
    protected final int typeId;
    protected int textureId;
    protected boolean hasShadow;
    protected boolean colliding;
    /**
     * Chooses the hit-test shape in updateCollision and collides: a box centred on the sprite, or
     * else a rectangle whose left and right bounds can differ.
     */
    protected boolean boxCollision = true;
    public String name;
    public int resourceId;
    public boolean paused;
    public boolean active;
    public boolean collidable = true;
    public boolean highlighted;
    public boolean visible;
    public int drawOrder;
    /**
     * setPosition and setPositionAndRotation pass the current scale back into setTransform, so
     * these defaults apply until setTransform is given other values.
     */
    public float scaleX = 0.5f;
    public float scaleY = 0.5f;
    public float posX;
    public float posY;
    public float rotation;
    protected float[] modelMatrix = new float[16];
    protected float[] shadowMatrix = new float[16];
    public float red = 0.9f;
    public float green = 0.9f;
    public float blue = 0.9f;
    /**
     * Starts at 0, so a new sprite stays invisible until it is activated and faded in by draw;
     * maxOpacity caps the fade-in.
     */
    public float opacity = 0f;
    public float maxOpacity = 1f;
    public Sprite parent;

    public Sprite(int resourceId, int stringResourceId) {
        this.resourceId = resourceId;
        this.typeId = stringResourceId;
        this.name = game.getString(typeId);
        SpriteManager.register(this);
    }

    /**
     * Sets tint and starting opacity directly and does not assign name, so name stays null for
     * sprites built this way.
     */
    public Sprite(int resourceId, int stringResourceId, float r, float g, float b, float opacity) {
        this.resourceId = resourceId;
        this.typeId = stringResourceId;
        this.red = r;
        this.green = g;
        this.blue = b;
        this.opacity = opacity;
        SpriteManager.register(this);
    }

    /**
     * Resets rotation to 0 and keeps the current scale.
     */
    public void setPosition(float x, float y) {
        setTransform(x, y, 0, scaleX, scaleY);
    }

    public void setPositionAndRotation(float x, float y, float rotation) {
        setTransform(x, y, rotation, scaleX, scaleY);
    }

    /**
     * The multiplications run in translate, rotate, scale order, so vertices are scaled first,
     * then rotated by rotation degrees about z, then moved to (x, y) at depth -2.5. The rotate and
     * scale steps are skipped when they would be identity, which yields the same matrix.
     */
    public void setTransform(float x, float y, float rotation, float scaleX, float scaleY) {
        posX = x;
        posY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, -2.5f);
        if (rotation != 0) {
            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
        }
        if (scaleX != 1.0f || scaleY != 1.0f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f);
    }

    public void loadTexture() {
        // Resource ids of zero or below are skipped, and textureId keeps its previous value.
        if (resourceId > 0) {
            textureId = renderer.loadTexture(resourceId);
        }
    }

    public void draw() {
        // Skipped when the sprite is invisible, or when it is inactive and already faded to zero
        // or below.
        if (!(visible && (active || (opacity > 0f)))) return;
        // Fade in while active, fade out once deactivated
        if (active && opacity < maxOpacity) {
            // Not clamped: from 0 it takes about 25 calls to reach 1, and the last step may
            // overshoot maxOpacity slightly.
            opacity += 0.04f;
        } else if (!active) {
            if (opacity > 0f) {
                // Can drop below zero (0.02 becomes -0.03); the early return above then stops
                // further drawing.
                opacity -= 0.05f;
            }
        }
        GameRenderer.useProgram(GameRenderer.nolightProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        // The shadow requires updateShadow to have run. It is hidden while the pointer is over the
        // sprite and while the sprite is still fading in.
        if (hasShadow && !colliding && opacity >= maxOpacity) {
            Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, shadowMatrix, 0);
            GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
            GLES20.glUniform4f(GameRenderer.fadeLocation, 0.2f, 0.2f, 0.2f, 0.8f);
            // Six vertices draw the quad as two triangles.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
        // Highlight takes priority over collision, and neither uses the fade opacity, so a
        // highlighted sprite always draws at alpha 0.4.
        if (highlighted) {
            GLES20.glUniform4f(GameRenderer.fadeLocation, red, green, blue, 0.4f);
        } else if (colliding) {
            GLES20.glUniform4f(GameRenderer.fadeLocation, 0.9f, 0.9f, 0.9f, 1f);
        } else {
            GLES20.glUniform4f(GameRenderer.fadeLocation, red, green, blue, opacity);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    public void drawOverlay() {
        // Unlike draw there is no fade, so the overlay appears and disappears at once as active
        // changes.
        if (!(this.visible && active)) return;
        GameRenderer.useProgram(GameRenderer.ambientProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GameRenderer.setAmbientColor();
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.unitColorLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, 1f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    public boolean hasParent() {
        return parent != null;
    }

    public void onStart() {
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * Stores the result in colliding, which draw uses to pick the tint and to hide the shadow. In
     * box mode with scale 0.5, a hit needs the pointer within 4 units horizontally and 5 units
     * vertically of the sprite's screen position.
     */
    public boolean updateCollision() {
        if (!(visible && collidable && active)) {
            return false;
        }
        float spriteX = game.toScreenX(posX);
        float spriteY = game.toScreenY(posY);
        boolean found = false;
        if (boxCollision) {
            if (Math.abs(game.pointerX - spriteX) < scaleX * 8f
                    && Math.abs(game.pointerY - spriteY) < scaleY * 10f)
                found = true;
        } else {
            // On narrow screens the hit area reaches further left (7 times scaleX) than right (6.5
            // times scaleX).
            if (game.pointerX > spriteX - scaleX * (GameRenderer.narrowScreen ? 7f : 6f)
                    && game.pointerX < spriteX + scaleX * (GameRenderer.narrowScreen ? 6.5f : 6f)
                    && game.pointerY < spriteY + scaleY * 10f
                    && game.pointerY > spriteY - scaleY * 10f)
                found = true;
        }
        colliding = found;
        return colliding;
    }

    /**
     * Runs the same test as updateCollision but with fixed 6-unit side bounds. It clears colliding
     * instead of storing the hit, so it never switches on the collision tint.
     */
    public boolean collides() {
        colliding = false;
        if (!(visible && collidable && active)) {
            return false;
        }
        float spriteX = game.toScreenX(posX);
        float spriteY = game.toScreenY(posY);
        boolean found = false;
        if (boxCollision) {
            if (Math.abs(game.pointerX - spriteX) < scaleX * 8f
                    && Math.abs(game.pointerY - spriteY) < scaleY * 10f)
                found = true;
        } else {
            if (game.pointerX > spriteX - scaleX * 6f
                    && game.pointerX < spriteX + scaleX * 6f
                    && game.pointerY < spriteY + scaleY * 10f
                    && game.pointerY > spriteY - scaleY * 10f)
                found = true;
        }
        return found;
    }

    public void loadCachedTexture() {
        Integer id = GameRenderer.getTexture(resourceId);
        // A missing cache entry leaves textureId unchanged.
        if (id == null) return;
        textureId = id;
    }

    public void clearCollision() {
        colliding = false;
    }

    public void setDarkness(float darkness) {
        // A darkness of 0.3 gives 0.7 on each channel; values outside 0..1 are not clamped.
        red = green = blue = 1f - darkness;
    }

    public void updateShadow() {
        // Shadow is drawn slightly offset to the lower right of the sprite
        Matrix.setIdentityM(shadowMatrix, 0);
        Matrix.translateM(shadowMatrix, 0, posX + 0.03f, posY - 0.02f, -2.5f);
        if (rotation != 0) {
            Matrix.rotateM(shadowMatrix, 0, rotation, 0f, 0f, 1f);
        }
        if (scaleX != 1.0f || scaleY != 1.0f)
            Matrix.scaleM(shadowMatrix, 0, scaleX, scaleY, 1f);
        // Only this method sets hasShadow, and nothing here clears it, so every later draw keeps
        // drawing the shadow.
        hasShadow = true;
    }
}
