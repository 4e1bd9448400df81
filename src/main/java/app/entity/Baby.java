/*
 * A child actor that appears next to a Woman parent, shows a progress bar while it grows for
 * growTime ticks, and then calls the parent's breed once and hides the bar. All babies share one
 * static count that the constructor raises and remove lowers. The parent link is transient, so
 * releaseReferences copies its spriteId into parentId and afterLoad uses that id to look the
 * parent up again. Attacks, hits, interaction and use time all return 0.
 */
package app.entity;

import app.engine.Item;
import app.engine.Actor;
import app.level.objects.LabeledSprite;
import com.zaldelia.lifecode.R;

public class Baby extends Actor {
    public static int typeId = R.string.child;
    private static int babyCount;
    private static Animation[] animations = new Animation[1];
    int parentId;
    private transient Woman parent;
    private final int growTime;
    private int growTimer;
    private LabeledSprite infoBar;

    @Override
    public int getUseTime(Actor s, int itemId) {
        return 0;
    }

    public Baby(Woman parent) {
        this.parent = parent;
        // The baby sits 0.1 to the right of the parent and 0.2 above it, taken from the parent's
        // position when the baby is built.
        setPosX(parent.getPosX() + 0.1f);
        setPosY(parent.getPosY() + 0.2f);
        resourceId = typeId;
        spawnEffect(8);
        maxScale = 0.5f;
        setScale(maxScale);
        animated = false;
        // Shared by every baby; getCount reports it and remove lowers it.
        babyCount++;
        baseScale = setZoom(40f);
        growTime = 100;
        growTimer = growTime;
        setLabel("грудничек" + spriteId);
        if (infoBar == null)
            infoBar = new LabeledSprite(0, 0, 6, R.string.babyinfobar);
        // The bar is placed 0.4 to the right of the baby's position as it stands at the end of
        // construction.
        infoBar.setTransform(getPosX() + 0.4f, getPosY(), 180f, 1f, 0.2f);
        infoBar.inWorld = true;
        infoBar.visible = true;
    }

    @Override
    public float onAttacked(Actor target, float damage) {
        return 0;
    }

    @Override
    public int onHit(Actor attacker, int itemId) {
        return 0;
    }

    @Override
    public void afterLoad() {
        // the parent reference is transient; restore it from the saved id
        if (parentId > 0)
            parent = (Woman) game.findUnitById(parentId);
    }

    @Override
    public void remove() {
        // The count is lowered before the unit leaves the game, so getCount already excludes this
        // baby while removeUnit runs.
        babyCount--;
        game.removeUnit(this);
    }

    @Override
    public void onTick() {
        if (growTimer > 0) {
            growTimer--;
            // The cast makes this a float division, so the fill goes from 0 to 1 in steps of 0.01.
            // For example, after 25 ticks growTimer is 75 and the fill is (100 - 75) / 100 = 0.25.
            infoBar.setFill(((float) growTime - growTimer) / growTime);
            // The timer reaches zero on exactly one tick, and after that the outer check is false,
            // so breed runs once per baby.
            if (growTimer == 0) {
                parent.breed();
                infoBar.visible = false;
            }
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
        // Keeps parentId current so afterLoad can find the parent again; only ids above zero are
        // looked up.
        if (parent != null)
            parentId = parent.spriteId;

    }

    @Override
    public void syncCamera() {

    }

    @Override
    public void onInit() {

    }

    @Override
    public Animation getSprite() {
        return animations[animIndex];
    }

    @Override
    public int interact(Actor s, Item tool) {
        return 0;
    }

    @Override
    public int getCount() {
        // Returns the static count, so every baby returns the same total.
        return babyCount;
    }
}
