/*
 * Models an egg that a Chicken hatches and a Hunter can collect. A Chicken first gets its use time
 * from getUseTime, which claims the egg for it and sets up a progress bar. Each later onHit
 * advances the bar and counts remainingTime down; at zero the egg hatches a chick if its parent
 * was a chicken, then removes itself. Separately, tick runs a lifetime timer that removes the egg
 * when it expires.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.items.EggItem;
import app.level.objects.LabeledSprite;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.lang.ref.WeakReference;

public class Egg extends WorldObject implements Timed {
    private static int eggCount, sharedCount;
    private static Animation[] sprites = new Animation[1];
    private int timer;
    private transient WeakReference<Creature> feederRef;
    private transient LabeledSprite progressBar;
    /**
     * Field initializers run before the constructor body, so both constructors can copy this into
     * remainingTime; with 3000 ticks per day it is 100 hatching steps.
     */
    private transient int totalHatchTime = Actor.game.getTicksPerDay() / 30;
    private int remainingTime;
    private int targetType; // R.string.chiken, R.string.cow и т.п.
    public transient Herd parentZone;

    public Egg() {
        super(300, 1, 1, R.string.egg);
        eggCount++;
        setTimer(Actor.game.getTicksPerDay() / 3);
        remainingTime = totalHatchTime;
        maxScale = 0.15f;
        setScale(maxScale);
    }

    public Egg(Creature source) {
        // Size comes from the parent's baseScale truncated to int; a mirrored parent shifts the
        // egg by half its scale.
        super((int) source.baseScale, source.getPosX(), source.getPosY(), R.string.egg);
        if (source.mirrored) setPosX(getPosX() + source.scale / 2);
        setLabel(Actor.game.getString(R.string.egg) + " " + Actor.game.getString(source.resourceId));
        // Decides what hatches. Only a chicken type produces a creature in onHit.
        targetType = source.resourceId; // сохраняем тип родителя
        eggCount++;
        parentZone = source.mainZone.clone();
        setTimer(Actor.game.getTicksPerDay() / 3);
        remainingTime = totalHatchTime;
        maxScale = 0.15f;
        setScale(maxScale);
    }

    public static void registerEgg() {
        Actor.game.knownIds.add(R.string.egg);
        Actor.game.costs.put(Actor.game.getString(R.string.egg), 600f);
        Actor.game.typeRegistry.put(R.string.egg, Egg.class);
        sprites[0] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.egg));
        Actor.game.renderer.loadTexture(R.drawable.egg_head);
        GameRenderer.spriteCache.put(R.string.egg, sprites);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        // A live, unremoved feeder keeps the egg busy and other callers get 0; a removed feeder is
        // dropped so the egg can be claimed again.
        if (feederRef != null && feederRef.get() != null) {
            if (feederRef.get().isRemoved()) {
                feederRef = null;
            } else {
                return 0;
            }
        }
        // A Chicken claims the egg, the bar is created once and placed beside the egg, and the
        // remaining hatch time becomes the use time.
        if (other instanceof Chicken) {
            feederRef = new WeakReference<>((Creature) other);
            if (progressBar == null) {
                progressBar = new LabeledSprite(0, 0, 4, R.string.eggprogressbar);
                progressBar.loadCachedTexture();
            }
            progressBar.setTransform(posX+0.3f, posY, 0, 0.4f, 0.1f);

            progressBar.inWorld = !GameEngine.editorMode;
            progressBar.active = true;
            return remainingTime;
        } else if (other instanceof Hunter) {
            feederRef = new WeakReference<>((Creature) other);
            return 10;
        }
        return 0;
    }


    @Override
    public void remove() {
        super.remove();
        eggCount--;

    }

    @Override
    public void onTick() {
        // Only a feeder reference cleared by the garbage collector hides the bar; a feederRef set
        // to null by the code leaves the bar alone.
        if (feederRef != null && feederRef.get() == null) {
            if (progressBar != null) {
                progressBar.deactivate();
                progressBar.visible = false;
            }
        }
    }

    @Override
    public void resetCount() {
    }

    @Override
    public void onRelease() {
        sharedCount = 0;
    }

    @Override
    public void releaseReferences() {

    }

    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }


    @Override
    public void tick() {
        // Lifetime countdown, separate from hatching: with 3000 ticks per day the timer starts at
        // 1000, and because it is decremented before the test the egg is removed on the thousandth
        // call.
        if (--timer <= 0) {
            remove();
        }
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        if (other instanceof Chicken) {
            // Relies on getUseTime having already created the bar for this Chicken.
            progressBar.activate();
            // The fill is computed before the decrement, so with 100 total and 40 left it shows
            // 0.6, and the next call shows 0.61.
            progressBar.setFill((float) (totalHatchTime - remainingTime) / totalHatchTime);
            remainingTime--;
            // Hatching fires when the count steps onto zero: the bar is dropped, a chick appears
            // only for a chicken parent, and the egg is removed either way.
            if (remainingTime == 0) {
                if (progressBar != null) {
                    progressBar.visible = false;
                    progressBar.deactivate();
                    progressBar = null;
                }
                if (targetType == R.string.chiken) {
                    Chicken newChicken = new Chicken();
                    Actor.game.world.add(newChicken);
                    newChicken.setPosX(getPosX());
                    newChicken.setPosY(getPosY());
                    newChicken.setScale(0.2f);
                    newChicken.setRootZone(parentZone.clone());
                    newChicken.mainZone.attach(newChicken);
                }
                feederRef = null;

                remove();
            }
            return remainingTime;
        } else {
            return 0;
        }
    }

    @Override
    public int getIconId() {
        return R.drawable.egg_head;
    }

    @Override
    public int onEaten(Creature other) {
        if (isDead()) {
            return -1;
        }
        // Damage equals the current health, so one bite normally finishes the egg; the eater's
        // countItemType is called only if the egg is dead afterwards.
        int result = takeDamage(health);
        if (isDead()) {
            other.countItemType(resourceId);
        }
        return result;
    }

    @Override
    public void onDeath() {
        remove();
    }


    @Override
    public int interact(Actor other, Item item) {
        if (other instanceof Hunter) {
            EggItem eggItem = new EggItem();
            ((Hunter) other).addItem(eggItem);
            spawnEffect(0);
            remove();
        }
        return -1;
    }


    public void setTimer(int v) {
        timer = v;
    }

    @Override
    public int getDelay() {
        return Actor.game.getTicksPerDay() / 3;
    }


    @Override
    public int getCount() {
        // Number of live eggs: counted up in the constructors, down in remove.
        return eggCount;
    }

}
