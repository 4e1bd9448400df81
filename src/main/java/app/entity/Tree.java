/*
 * A stationary plant that grows slowly, sways briefly when a hunter hits it with the axe item, and
 * gives wood or bark to hunters who interact with it. Static spawn helpers build a tree with a
 * random one of three sprites and put it either in the world or in a given list; registerAssets
 * must run first so the sprite array is filled. A static live counter rises in both constructors
 * and falls in remove. Drawing takes one of two matrix paths: a rotation-dependent offset when off
 * the game screen, and a plain transform from the position in the game or when forceDraw is set.
 */
package app.entity;

import static android.opengl.GLES20.*;
import static android.opengl.Matrix.multiplyMM;
import static android.opengl.Matrix.setIdentityM;
import static com.zaldelia.lifecode.GameRenderer.ambientMvpLocation;
import static com.zaldelia.lifecode.GameRenderer.ambientTexCoordAttrib;
import static com.zaldelia.lifecode.GameRenderer.cardVertexBuffer;
import static com.zaldelia.lifecode.GameRenderer.iconVertexBuffer;
import static com.zaldelia.lifecode.GameRenderer.modelMatrix;
import static com.zaldelia.lifecode.GameRenderer.mvpMatrix;
import static com.zaldelia.lifecode.GameRenderer.projectionMatrix;
import static com.zaldelia.lifecode.GameRenderer.unitColorLocation;
import static com.zaldelia.lifecode.GameRenderer.viewMatrix;

import android.opengl.Matrix;

import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine.Screen;
import app.engine.Item;
import app.engine.Actor;
import app.items.TreeBarkItem;
import app.items.TreeWoodItem;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class Tree extends WorldObject {

    private static Animation[] sprites = new Animation[3];
    private static final Integer nameRes = R.string.tree;

    private static int deadCount = 0;
    private static int liveCount;

    private float swayAngle = 0f;  // Текущий угол покачивания
    /**
     * onHit sets 0, and onTick then steps 0→1→2→-1 while setting the angle to 2, -2 and 0 degrees,
     * so one sway lasts three ticks.
     */
    private int swayStep;           // Фаза покачивания: -1 = покой, 0..2 = анимация

    public Tree() {
        // The public constructor places the tree at (0,0) and makes it unclickable; the private
        // one used by spawn leaves clickable unchanged.
        super(2000, 0f, 0f, nameRes);
        liveCount++;
        this.maxHealth = 20;
        this.health = 20;
        this.clickable = false;
        this.toleranceX = 0.4f;
        // На главном меню — крупно, в игре и симуляции — как обычно
        this.maxScale = game.screen == Screen.scMainMenu ? 2 : 1;
        this.setScale(0.4f);
        this.swayStep = -1; // Покой
    }

    private Tree(float startX, float startY) {
        super(2000, startX, startY, nameRes);
        liveCount++;
        toleranceX = 0.4f;
        maxHealth = 20;
        health = 20;
        maxScale = game.screen == Screen.scMainMenu ? 2 : 1;
        this.setScale(0.4f);
        this.swayStep = -1; // Покой
    }

    public static Tree spawn(float startX, float startY) {
        Tree t = new Tree(startX, startY);
        // Math.random() is in [0,1), so multiplying by 3 and casting gives 0, 1 or 2, which is
        // always a valid sprite index.
        t.animIndex = (int) (Math.random() * sprites.length);
        game.world.add(t);
        return t;
    }

    /**
     * Same as spawn, but the tree goes into the given list instead of the world.
     */
    public static Tree spawnInto(float startX, float startY, CopyOnWriteArrayList<Actor> container) {
        Tree t = new Tree(startX, startY);
        t.animIndex = (int) (Math.random() * sprites.length);
        container.add(t);
        return t;
    }

    private void startSway() {
        swayStep = 0; // Запускаем анимацию
    }

    public static void registerAssets() {
        game.knownIds.add(nameRes);
        game.costs.put(game.getString(nameRes), 400f);
        // typeRegistry maps the name resource to this class, and spriteCache shares the same
        // three-sprite array with the renderer.
        game.typeRegistry.put(nameRes, Tree.class);
        sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.tree));
        sprites[1] = new Animation(1, game.renderer.loadTexture(R.drawable.tree2));
        sprites[2] = new Animation(1, game.renderer.loadTexture(R.drawable.tree3));
        game.renderer.loadTexture(R.drawable.tree_head);
        GameRenderer.spriteCache.put(nameRes, sprites);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        // Hunters get a use time of 50; null and every other actor get 0.
        if (other == null) {
            return 0;
        }
        if (other instanceof Hunter) {
            return 50;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return liveCount;
    }

    @Override
    public void remove() {
        liveCount--;
        deadCount++;
        super.remove();
    }

    @Override
    public void onTick() {
        // Покачивание после удара топором
        if (swayStep != -1) {
            if (swayStep == 0) {
                swayAngle = 2f;
                swayStep = 1;
            } else if (swayStep == 1) {
                swayAngle = -2f;
                swayStep = 2;
            } else if (swayStep == 2) {
                swayAngle = 0f;
                swayStep = -1;
            }
        }

        // Growth is 0.0003 per tick, so going from 0.4 to a cap of 1 takes about 2000 ticks, and
        // reaching 2 on the main menu takes about 5334.
        if (this.getScale() < maxScale) {
            this.setScale(getScale() + 0.0003f);
        }
    }

    @Override
    public void resetCount() {
        liveCount = 0;
    }

    @Override
    public void onRelease() {
        deadCount = 0;
    }

    @Override
    public void releaseReferences() {
    }

    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }

    @Override
    public void breathe() {
        // Each added tree shifts the world's air: CO2 by -2.85 and O2 by +0.139.
        game.addCo2(-2.85f);
        game.addO2(0.139f);
    }

    @Override
    public float onAttacked(Actor hitter, float damage) {
        // Damage reduces baseScale, and flashTicks starts a three-tick flash.
        baseScale -= damage;
        flashTicks = 3;
        return 0;
    }

    @Override
    public int onHit(Actor hitter, int itemId) {
        // A sway starts only from rest, so axe hits during a sway do not restart it.
        if (hitter instanceof Hunter && itemId == R.string.axitem && swayStep == -1) {
            startSway();
        }
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.treewood_head;
    }

    @Override
    public void onDeath() {
        super.remove();
    }

    @Override
    public void draw() {
        Animation anim = getSprite();

        if (mirrored) {
            // Texture coordinates start 3 floats into the buffer with a 20-byte stride, which is
            // five floats per vertex (xyz plus uv); a mirrored tree reads them from
            // iconVertexBuffer.
            iconVertexBuffer.position(3);
            glVertexAttribPointer(ambientTexCoordAttrib, 2, GL_FLOAT, false, 20, iconVertexBuffer);
        } else {
            cardVertexBuffer.position(3);
            glVertexAttribPointer(ambientTexCoordAttrib, 2, GL_FLOAT, false, 20, cardVertexBuffer);
        }
        glEnableVertexAttribArray(ambientTexCoordAttrib);

        if (game.selected == this) {
            // While the tree is selected, pulseScale bounces between about 0.4 and 2.3: the step
            // changes sign once the value leaves that range and is then added, and the result
            // brightens or dims the RGB colour.
            if (pulseScale >= 2.3f || pulseScale < 0.4f) {
                pulseStep = -pulseStep;
            }
            pulseScale += pulseStep;
            glUniform4f(unitColorLocation, pulseScale, pulseScale, pulseScale, alpha);
        } else {
            glUniform4f(unitColorLocation, 1f, 1f, 1f, alpha);
        }

        if (game.screen != Screen.scGame && !forceDraw) {
            // === В МЕНЮ/СИМУЛЯЦИИ: смещение зависит от угла поворота ===
            glBindTexture(GL_TEXTURE_2D, anim.drawableId);
            setIdentityM(mvpMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);

            // 0.017453292 converts degrees to radians; for rotation 0 the angle is 90°, so cosA≈0
            // and sinA=1, which gives offsetX≈0 and a translation of (≈0, posY − 9 + 8.5 = posY −
            // 0.5).
            float angleRad = (rotation + 90) * 0.017453292f;
            float cosA = (float) Math.cos(angleRad);
            float sinA = (float) Math.sin(angleRad);

            float localX = 8.5f;
            float localY = -9f;

            float offsetX = localX * cosA;
            float offsetY = localX * sinA;

            Matrix.translateM(modelMatrix, 0, offsetX, getPosY() + localY + offsetY, depth);
            // Rotation is applied first and the sway angle after it, both about the z axis.
            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
            Matrix.rotateM(modelMatrix, 0, swayAngle, 0f, 0f, 1f);
            float finalScale = getDrawScale();
            if (finalScale != 1f) {
                Matrix.scaleM(modelMatrix, 0, finalScale, finalScale, 1f);
            }

            // The two multiplies build mvp = projection × view × model.
            multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
            glUniformMatrix4fv(ambientMvpLocation, 1, false, mvpMatrix, 0);
        } else {
            // === В ИГРЕ: обычная логика ===
            glBindTexture(GL_TEXTURE_2D, anim.drawableId);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.translateM(modelMatrix, 0, posX, posY, depth);
            Matrix.rotateM(modelMatrix, 0, swayAngle, 0f, 0f, 1f);
            if (drawScale != 1f) {
                Matrix.scaleM(modelMatrix, 0, drawScale, drawScale, 1f);
            }
            multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
            glUniformMatrix4fv(ambientMvpLocation, 1, false, mvpMatrix, 0);
        }
        // Six vertices draw the two triangles of one quad.
        glDrawArrays(GL_TRIANGLES, 0, 6);
    }

    @Override
    public int interact(Actor other, Item usedItem) {
        if (other instanceof Hunter) {
            Hunter h = (Hunter) other;
            if (usedItem == null) {
                // With an empty hand the hunter gets wood 70% of the time and bark otherwise; with
                // an item, wood is given and the tree takes 1 damage only when addItem accepts it.
                h.addItem(Math.random() < 0.7 ? new TreeWoodItem() : new TreeBarkItem());
            } else if (h.addItem(new TreeWoodItem())) {
                takeDamage(1);
            }
        }
        return 0;
    }
}
