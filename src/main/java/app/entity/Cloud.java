/*
 * A non-clickable cloud that rains into a Water pool beneath it until its volume, held in
 * baseScale, runs out. spawn() positions the cloud, resets the game's cloud timer and swaps in a
 * fresh Water at the spawn point as its shadow. On the main menu and pole screens, setPosX() also
 * moves that shadow to a randomized height under the cloud. onTick() pours 80 units per tick into
 * the shadow and removes the cloud once baseScale reaches zero. A class-wide cloudCount tracks
 * live clouds.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class Cloud extends Actor {
    private static int cloudCount;
    private static Animation[] frames = new Animation[1];
    /**
     * Not serialized; onTick() and setPosX() dereference it, so it must be set before either runs.
     */
    private transient Water shadow;

    public Cloud() {
        super(R.string.cloud);
        clickable = false;
        forceDraw = true;
        animated = true;

        ++cloudCount;
        setScale(7);
        // This value is the rain budget that onTick() draws down 80 units at a time.
        baseScale = setZoom(Water.unitSize * 6);
        setLabel("туча" + spriteId);
        if (game.screen == GameEngine.Screen.scMainMenu || game.screen == GameEngine.Screen.scPole) {
            shadow = new Water(0, 0);
            shadow.setScale(0.5f);
            game.world.add(shadow);
        }
        // setScale(7) runs first, then scale is zeroed for the new cloud.
        scale = 0;
    }

    public static Cloud spawn(float x, float y) {
        Cloud result = new Cloud();
        result.setPosX(x);
        result.setPosY(y);
        game.world.add(result);
        // The cloud timer is reset to 12 on every spawn.
        game.setCloudTimer(12);
        // Each spawn gives the cloud its own Water at the spawn point, with variant 1, in place of
        // any shadow the constructor made.
        if (result.shadow != null) result.shadow.remove();
        Water w = new Water(x, y);
        game.world.add(w);
        result.shadow = w;
        w.variant = 1;
        result.mirrored = Math.random() > 0.5;
        result.drawScale = 0;
        return result;
    }

    public static void register() {
        game.typeRegistry.put(R.string.cloud, Cloud.class);
        // Registers the class, a cost of 5000 and a one-frame animation in the shared sprite
        // cache.
        game.costs.put(game.getString(R.string.cloud), 5000.0f);
        frames[0] = new Animation(5, game.renderer.loadTexture(R.drawable.cloudunit));
        GameRenderer.spriteCache.put(R.string.cloud, frames);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        return 0;
    }

    @Override
    public void remove() {
        --cloudCount;
        super.remove();
    }

    // Rains into the shadow water until the cloud's volume is used up.
    @Override
    public void onTick() {
        // With a budget of 480, six ticks add 80 each and the seventh removes the cloud. With 100,
        // two ticks add 160 in total (the second one takes baseScale to -60), and the third
        // removes it.
        if (baseScale > 0) {
            shadow.addWater(80);
            baseScale -= 80;
        } else remove();
    }

    @Override
    public void resetCount() {
        cloudCount = 0;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void releaseReferences() {
    }

    @Override
    public void setPosX(float x) {
        super.setPosX(x);
        if (game.screen == GameEngine.Screen.scMainMenu || game.screen == GameEngine.Screen.scPole) {
            // Math.random() is in [0,1), so y lies between cloudBase and cloudBase plus
            // cos(|x/5.4|), and is then clamped to no lower than -1.1.
            float y = (float) (Math.cos(Math.abs(x / 5.4f)) * Math.random()) + game.cloudBase;
            if (y < -1.1f) y = -1.1f;
            shadow.setPosX(x);
            shadow.setPosY(y);
        }
    }

    @Override
    public Animation getSprite() {
        return frames[animIndex];
    }

    @Override
    public void onInit() {
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    public void afterLoad() {
    }

    @Override
    public int interact(Actor other, Item item) {
        return 0;
    }

    @Override
    public int getCount() {
        return cloudCount;
    }

}
