/*
 * Turns delivered tree wood into a house in two stages. addItem adds wood to workDone until
 * workTotal is reached. After that, each axe hit from a Hunter in onHit adds one to buildProgress
 * until buildCost, when a House is created at the same spot and the site removes itself. onTick
 * creates the progress bar once any wood is in, and onHit later reuses it for build progress, so
 * onTick must run between completion and the first hit. Health and the HUD bar both read workDone
 * against workTotal.
 */
package app.entity;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import app.engine.GameEngine;
import app.engine.Item;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.SpriteManager;
import app.items.TreeWoodItem;
import app.level.objects.LabeledSprite;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConstructionSite extends Actor implements ItemHandler, Healthy {
    /**
     * Shared by every site. resetCount resets it to zero, and getCount returns it.
     */
    private static int liveCount;
    public static int nameResId = R.string.constructionsite;
    private static Animation[] animations = new Animation[1];

    /**
     * Only R.string.dom configures the work and cost values in setType; any other type keeps them
     * at zero, and onHit creates no building for it.
     */
    private int type;
    /**
     * Amount of wood needed; also reported as maximum health.
     */
    private int workTotal;
    /**
     * Wood delivered so far, clamped to workTotal by addItem; also reported as health.
     */
    private int workDone;
    /**
     * Number of axe hits needed after the wood is complete.
     */
    private int buildCost;
    private int buildProgress;
    /**
     * Created lazily by onTick and unregistered by remove.
     */
    private LabeledSprite progressBar;

    // Конструктор по умолчанию
    public ConstructionSite() {
        super(nameResId);
        this.toleranceX = 0.5f;
        setType(R.string.dom);  // Тип по умолчанию
        liveCount++;
        this.baseScale = setZoom(500);
    }

    // Конструктор с указанием типа
    public ConstructionSite(int type) {
        super(nameResId);
        this.toleranceX = 0.5f;
        setType(type);
        liveCount++;
        this.baseScale = setZoom(500);
    }

    /**
     * The site goes into the given list, not game.world, and gets its position only after it has
     * been added.
     */
    public static ConstructionSite spawnAt(float x, float y, int type, CopyOnWriteArrayList<Actor> sprites) {
        ConstructionSite site = new ConstructionSite(type);
        sprites.add(site);
        site.setPosX(x);
        site.setPosY(y);
        return site;
    }

    /**
     * Must run before any site is drawn, since getSprite reads the animations array filled here.
     */
    public static void registerAssets() {
        game.costs.put(game.getString(nameResId), 5000.0f);
        game.drawableMap.put(nameResId, R.drawable.constructionsite_head);
        game.knownIds.add(nameResId);
        ObjectManager.classRegistry.put(ConstructionSite.class.getSimpleName(), ConstructionSite.class);
        game.typeRegistry.put(nameResId, ConstructionSite.class);
        // The array has one slot. getSprite indexes it by animIndex, so only index 0 is ever
        // filled.
        animations[0] = new Animation(1, game.renderer.loadTexture(R.drawable.constructionsite));

        game.renderer.loadTexture(R.drawable.constructionsite_head);
        GameRenderer.spriteCache.put(nameResId, animations);
    }

    // Установка типа и сброс состояния
    private void setType(int type) {
        this.type = type;
        if (type == R.string.dom) {
            this.workDone = 0;
            this.workTotal = 20;
            setScale(1.5f);  // Домик крупнее
            this.buildCost = 400;
            this.buildProgress = 0;
        }
    }

    // Взаимодействие с другими сущностями
    @Override
    public int getUseTime(Actor other, int itemId) {
        // Gives the hunter a use time equal to buildCost only once the wood is complete; otherwise
        // 0, e.g. 400 for a finished house site.
        if (other instanceof Hunter) {
            if (itemId == R.string.axitem && isComplete()) {
                return buildCost;  // Возвращаем стоимость здания
            }
        }
        return 0;
    }

    // При удалении убираем прогресс-бар
    @Override
    public void remove() {
        // Unregisters the bar before the actor itself is removed, so the bar does not stay on
        // screen without its site.
        SpriteManager.unregister(progressBar);
        progressBar = null;
        super.remove();
    }

    @Override
    public void onTick() {
        // Прогресс-бар показывается только если работа начата
        if (workDone > 0) {
            if (progressBar == null) {
                progressBar = new LabeledSprite(0, 0, 3, R.string.constructionprogressbar);
                progressBar.setSlot(GameRenderer.textureCache.get(R.drawable.infobar));
                // In compact layout the bar sits at x 0 outside the world and shows a text label;
                // otherwise it floats above the site at half its scale, with a height of one fifth
                // of the scale.
                progressBar.setTransform(game.compactLayout ? 0 : posX, posY + getScale() / 2, 0,
                        getScale(), getScale() / 5);
                progressBar.inWorld = !game.compactLayout;
                if (game.compactLayout) {
                    progressBar.showLabel = true;
                    progressBar.setText(game.getString(R.string.treewood));
                }
                // Example: 5 of 20 wood gives a fill of 0.25.
                progressBar.setFill((float) workDone / workTotal);
                progressBar.active = true;
            } else {
                progressBar.activate();
            }
            // Обновляем прогресс-бар
            if (!isComplete()) {
                progressBar.setFill((float) workDone / workTotal);
            }
        }
    }

    @Override
    public void resetCount() {
        liveCount = 0;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void releaseReferences() {

    }

    @Override
    public void syncCamera() {
        // Example: 10 of 20 wood fills the HUD bar to 0.5.
        game.hudBar.setFill((float) (workDone) / (workTotal));
        game.hudBar.visible = game.hudVisible;
        super.syncCamera();
    }

    @Override
    public boolean isDead() {
        // A site counts as dead until the first wood arrives.
        return workDone <= 0;
    }

    @Override
    public Animation getSprite() {
        return animations[animIndex];
    }

    @Override
    public float getMaxHealth() {
        return workTotal;
    }

    @Override
    public void onInit() {

    }

    @Override
    public float onAttacked(Actor other, float damage) {
        // Shrinks the site by the damage amount and reports no damage back.
        this.baseScale -= damage;
        return 0;
    }

    @Override
    public boolean addItem(Item item) {
        // Takes the whole stack and empties it. Example: 18 of 20 with a stack of 5 gives 23,
        // clamped to 20, so 3 units are lost. Once complete, wood is refused and false is
        // returned.
        if (item instanceof TreeWoodItem && !isComplete()) {
            workDone += item.amount;
            item.amount = 0;
            if (workDone > workTotal) {
                workDone = workTotal;
            }
            return true;
        }
        return false;
    }

    // Логика нанесения урона (для завершения стройки)
    @Override
    public int onHit(Actor other, int itemId) {
        // A hunter still hitting the site once it became a house finds nothing left to build.
        if (other instanceof Hunter && !isRemoved()) {
            // Each axe hit adds one to buildProgress. Example: 200 of 400 hits fills the bar to
            // 0.5.
            if (itemId == R.string.axitem && isComplete()) {
                // Needs progressBar already created by onTick. Completion implies workDone > 0,
                // but onTick must have run since then.
                progressBar.fillColor = 6;
                if (GameEngine.compactLayout)
                    progressBar.setText(game.getString(R.string.dom));
                buildProgress++;
                progressBar.activate();
                progressBar.setFill((float) (buildProgress) / buildCost);
                // When buildCost is reached the bar is hidden, and the site removes itself only if
                // a building was created; -1 is returned in either case.
                if (buildProgress >= buildCost) {
                    progressBar.deactivate();
                    Actor newBuilding = null;
                    if (type == R.string.dom) newBuilding = House.createAt(getPosX(), getPosY());
                    if (newBuilding != null) remove();
                    return -1;
                }
            }
        }
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.treewood_head;
    }

    @Override
    public float getHealth() {
        return workDone;
    }

    public boolean isComplete() {
        return workDone >= workTotal;
    }

    @Override
    public void afterLoad() {

    }

    @Override
    public void draw() {
        super.draw();
    }

    @Override
    public int interact(Actor player, Item item) {
        // Returns -1 until onTick has created the progress bar, and 0 afterwards.
        if (progressBar == null)
            return -1;
        return 0;
    }

    @Override
    public int getCount() {
        return liveCount;
    }
}
