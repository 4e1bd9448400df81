package app.entity;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Sprite2;
import app.items.EggItem;
import app.level.objects.LabeledSprite;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.lang.ref.WeakReference;

/**
 * Egg laid by a creature. Fed by a Chicken for totalHatchTime steps, it hatches. If its timer runs
 * out first, tick() removes it.
 */
public class Egg extends Creature2 implements Timed {
    private static int eggCount, sharedCount;
    private static Animation[] sprites = new Animation[1];
    private int timer;
    private transient WeakReference<Creature> feederRef;
    private transient LabeledSprite progressBar;
    /**
     * A thirtieth of a day. At 3000 ticks per day an egg needs 100 feeding steps.
     */
    private transient int totalHatchTime = Sprite2.game.getTicksPerDay() / 30;
    private int remainingTime;
    private int targetType; // R.string.chiken, R.string.cow и т.п.
    public transient Herd savedState;

    public Egg() {
        super(300, 1, 1, R.string.egg);
        eggCount++;
        // A third of a day: 1000 ticks at 3000 per day. When tick() brings this to zero the egg is
        // removed, hatched or not.
        setTimer(Sprite2.game.getTicksPerDay() / 3);
        remainingTime = totalHatchTime;
        maxScale = 0.15f;
        setScale(maxScale);
    }

    public Egg(Creature source) {
        super((int) source.healthValue, source.getPosX(), source.getPosY(), R.string.egg);
        if (source.mirrored) setPosX(getPosX() + source.scale / 2);
        setLabel(Sprite2.game.getString2(R.string.egg) + " " + Sprite2.game.getString2(source.resourceId));
        // Decides what hatches. Only a chicken type produces a creature in computeHit.
        targetType = source.resourceId; // сохраняем тип родителя
        eggCount++;
        // The hatchling later gets its own clone of this copy of the parent's herd.
        savedState = source.mainZone.clone();
        setTimer(Sprite2.game.getTicksPerDay() / 3);
        remainingTime = totalHatchTime;
        maxScale = 0.15f;
        setScale(maxScale);
    }

    public static void registerEgg() {
        Sprite2.game.knownIds.add(R.string.egg);
        Sprite2.game.prices.put(Sprite2.game.getString2(R.string.egg), 600f);
        Sprite2.game.typeRegistry.put(R.string.egg, Egg.class);
        sprites[0] = new Animation(1, Sprite2.game.renderer.loadTexture(R.drawable.egg));
        Sprite2.game.renderer.loadTexture(R.drawable.egg_head);
        GameRenderer.spriteCache.put(R.string.egg, sprites);
    }

    @Override
    public int collideWith(Sprite2 other, int itemId) {
        // Only one live feeder at a time; other visitors get 0. A feeder that has been removed is
        // dropped so another can take over.
        if (feederRef != null && feederRef.get() != null) {
            if (feederRef.get().isRemoved()) {
                feederRef = null;
            } else {
                return 0;
            }
        }
        if (other instanceof Chicken) {
            feederRef = new WeakReference<>((Creature) other);
            // Created once on the first Chicken visit and reused after that.
            if (progressBar == null) {
                progressBar = new LabeledSprite(0, 0, 4, R.string.eggprogressbar);
                progressBar.init();
            }
            progressBar.setBounds(posX+0.3f, posY, 0, 0.4f, 0.1f);

            // Highlighted only outside editor mode.
            progressBar.highlighted2 = !GameEngine.editorMode;
            progressBar.active = true;
            return remainingTime;
        } else if (other instanceof Hunter) {
            feederRef = new WeakReference<>((Creature) other);
            return 10;
        }
        return 0;
    }


    @Override
    public void remove3() {
        super.remove3();
        eggCount--;

    }

    @Override
    public void onStart() {
        // Hides the bar once the feeder has been collected.
        if (feederRef != null && feederRef.get() == null) {
            if (progressBar != null) {
                progressBar.deactivate();
                progressBar.visible = false;
            }
        }
    }

    @Override
    public void onPress() {
    }

    @Override
    public void onRelease() {
        sharedCount = 0;
    }

    @Override
    public void onHover() {

    }

    @Override
    public Animation getSprite() {
        return sprites[typeIndex];
    }


    @Override
    public void tick() {
        // Pre-decrement: a timer of 1 removes the egg on the first tick.
        if (--timer <= 0) {
            remove3();
        }
    }

    @Override
    public float computeReach(Sprite2 other, float damage) {
        healthValue -= damage;
        return 0;
    }

    @Override
    public int computeHit(Sprite2 other, int otherId) {
        if (other instanceof Chicken) {
            // Relies on collideWith having already created the bar for this Chicken.
            progressBar.show();
            // Fill is computed before the decrement. With a total of 100, it goes 0.0, 0.01 …
            // 0.99.
            progressBar.setFill((float) (totalHatchTime - remainingTime) / totalHatchTime);
            remainingTime--;
            // Reached exactly once, so hatching happens only once.
            if (remainingTime == 0) {
                if (progressBar != null) {
                    progressBar.visible = false;
                    progressBar.deactivate();
                    progressBar = null;
                }
                if (targetType == R.string.chiken) {
                    Chicken newChicken = new Chicken();
                    Sprite2.game.world.addItem(newChicken);
                    newChicken.setPosX(getPosX());
                    newChicken.setPosY(getPosY());
                    newChicken.setScale(0.2f);
                    // A fresh clone keeps the egg's saved herd apart from the chicken's herd.
                    newChicken.setChickenBehavior(savedState.clone());
                    newChicken.mainZone.addMember(newChicken);
                }
                feederRef = null;

                remove3();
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
    public int onEntityEnter(Creature other) {
        if (isDead()) {
            return -1;
        }
        int result = takeDamage(health);
        if (isDead()) {
            other.setHealth(resourceId);
        }
        return result;
    }

    @Override
    public void onDeath() {
        remove3();
    }


    @Override
    public int interact(Sprite2 other, Item item) {
        if (other instanceof Hunter) {
            EggItem eggItem = new EggItem();
            ((Hunter) other).addItem(eggItem);
            spawnEffect(0);
            remove3();
        }
        return -1;
    }


    public void setTimer(int v) {
        timer = v;
    }


    @Override
    public int getType() {
        // Number of live eggs: counted up in the constructors, down in remove3.
        return eggCount;
    }

}
