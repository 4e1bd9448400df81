/*
 * Models a mushroom that grows in place, is eaten by animals and a Hunter, and can be picked up.
 * Mushrooms enter through spawn, which adds them to the world, or spawnInto, which adds them to a
 * given list; both re-roll the sprite and set the position again after adding. onTick grows the
 * mushroom toward maxScale, and onEaten takes health per bite according to the eater's type. When
 * it dies, onDeath removes it. Static counters shared by all mushrooms track live and removed
 * ones.
 */
package app.entity;

import app.engine.Item;
import app.engine.Actor;
import app.items.MushroomItem;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mushroom extends WorldObject {
    private static int mushroomCount, removedCount = 0;
    private static final Integer mushroomId = R.string.mushroom;
    private static Animation[] sprites = new Animation[5];

    /**
     * Starting health differs by constructor: 150 here, 100 for (x, y), or the given value.
     */
    public Mushroom() {
        super(150, 0, 0, mushroomId);
        setScale(0.1f);
        // Any of the five sprites can be chosen; registerMushroom fills all of them.
        animIndex = (int) (Math.random() * sprites.length);
        maxScale = 0.25f;
        mushroomCount++;
    }
    public Mushroom(float x, float y) {
        super(100, x, y, R.string.mushroom);
        setScale(0.1f);
        animIndex = (int) (Math.random() * sprites.length);
        maxScale = 0.25f;
        mushroomCount++;
    }

    public Mushroom(float x, float y, int health) {
        super(health, x, y, R.string.mushroom);
        setScale(0.1f);
        animIndex = (int) (Math.random() * sprites.length);
        maxScale = 0.25f;
        mushroomCount++;
    }

    public static Mushroom spawn(float x, float y) {
        Mushroom m = new Mushroom(x, y);
        m.animIndex = (int) (Math.random() * sprites.length);
        Actor.game.world.add(m);
        m.setPosX(x);
        m.setPosY(y);
        return m;
    }

    public static Mushroom spawnInto(float x, float y, CopyOnWriteArrayList<Actor> list) {
        Mushroom m = new Mushroom(x, y);
        m.animIndex = (int) (Math.random() * sprites.length);
        list.add(m);
        m.setPosX(x);
        m.setPosY(y);
        return m;
    }

    public static void registerMushroom() {
        Actor.game.knownIds.add(mushroomId);
        Actor.game.costs.put(Actor.game.getString(mushroomId), 500f);
        Actor.game.typeRegistry.put(mushroomId, Mushroom.class);
        sprites[0] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grib2));
        sprites[1] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grib1));
        sprites[2] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grib_lisichki));
        sprites[3] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grib_purple));
        sprites[4] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grib_poganka));
        Actor.game.renderer.loadTexture(R.drawable.grib_head);
        GameRenderer.spriteCache.put(mushroomId, sprites);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        // Only a Hunter needs time to pick a mushroom, 20 ticks; null and other actors get 0.
        if (other == null) {
            return 0;
        }
        if (other instanceof Hunter) {
            return 20;
        }
        return 0;
    }

    @Override
    public void remove() {
        // Counters change before super.remove and are shared by every mushroom.
        mushroomCount--;
        removedCount++;
        super.remove();
    }

    @Override
    public void onTick() {
        // grows slowly up to its maximum size
        float diff = maxScale - getScale();
        // Grows 0.0005 per tick: going from 0.1 to 0.25 takes about 300 ticks, and the last step
        // can pass maxScale by less than 0.0005.
        if (diff > 0) {
            setScale(getScale() + 0.0005f);
        }
    }

    @Override
    public void resetCount() {
        mushroomCount = 0;
    }

    @Override
    public void onRelease() {
        removedCount = 0;
    }

    @Override
    public void releaseReferences() {

    }


    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        // Attacks shrink baseScale and flash the mushroom for 3 ticks, returning 0.
        baseScale -= damage;
        flashTicks = 3;
        return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.grib_head;
    }

    @Override
    public int onEaten(Creature other) {
        if (isDead()) {
            return -1;
        }
        // Eaters outside both groups score 1 without damaging the mushroom.
        int score = 1;
        // A Hunter, dog, hedgehog or wolf bites 10; chickens, cows and sheep bite 5.
        if (!(other instanceof Hunter)) {
            int p = other.resourceId;
            if (p == R.string.chiken || p == R.string.cow || p == R.string.sheep) {
                score = takeDamage(5); // съели ножку
            } else if (p == R.string.dog || p == R.string.hedgehog || p == R.string.wolf) {
                score = takeDamage(10); // съели ножку
            }
        } else {
            score = takeDamage(10); // съели ножку
        }
        // Once eaten out, the visitor's countItemType receives this mushroom's resource id.
        if (isDead()) {
            other.countItemType(resourceId);
        }
        return score;
    }

    @Override
    public void onDeath() {
        remove();
    }


    @Override
    public int interact(Actor other, Item item) {
        // The mushroom is removed only if the Hunter's inventory accepts the item; otherwise it
        // stays and 0 is returned.
        if (other instanceof Hunter && ((Hunter) other).addItem(new MushroomItem())) {
            spawnEffect(0);
            remove();
            return -1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mushroomCount;
    }
}
