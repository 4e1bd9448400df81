/*
 * Represents one ground tile whose type, held in resourceId, can be grass, dirt, mountains or
 * water. Grazers eat grass tiles down through onEaten and, on the game screen, eaten-out tiles
 * become dirt. A Hunter with a shovel turns grass into dirt and places a GardenBed on the tile.
 * changeType sets health and moisture for the new type and adjusts the static grassCount when a
 * tile enters or leaves the grass type. Only grass tiles decrement the counter, reset it, or
 * breathe.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.GameEngine.Screen;
import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.GameSurfaceView;
import com.zaldelia.lifecode.R;

public class Grass extends WorldObject {
    private static float o2Change = 0.01f;
    private static float co2Change = -0.05f;
    private static int grassCount;
    private static Animation[] sprites = new Animation[1];
    public float moisture, fertility;

    public Grass() {
        super(100, 0, 0, R.string.grass);
        grassCount++;
        moisture = 0;
        fertility = 0;
        setLabel("\u0442\u0430\u0439\u043b" + spriteId);
        clickable = false;
        if (Actor.game.screen == Screen.scMainMenu) {
            maxScale = 0.4f;
            setScale(0.2f);
        }
    }
    public Grass(float x, float y) {
        // The given y is shifted by 0.5 before it is passed to the base class.
        super(100, x, y + 0.5f, R.string.grass);
        grassCount++;
        moisture = 0;
        fertility = 0;
        setLabel(Actor.game.getString(R.string.grass) + spriteId);
        clickable = false;
        if (GameEngine.editorMode || Actor.game.screen == Screen.scPole) {
            maxScale = 0.4f;
            setScale(0.2f);
        }
    }

    public static void registerGrass() {
        Actor.game.typeRegistry.put(R.string.grass, Grass.class);
        Actor.game.drawableMap.put(R.string.grass, R.drawable.grass);

        sprites[0] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.grass));
        Actor.game.renderer.loadTexture(R.drawable.grass_head);
        GameRenderer.spriteCache.put(R.string.grass, sprites);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        // Digging with a shovel is the only timed use: a Hunter using it on a grass or dirt tile
        // takes 100 ticks.
        if (resourceId == R.string.grass || resourceId == R.string.dirt) {
            if (other instanceof Hunter && itemId == R.string.shovel) {
                return 100;
            }
        }
        return 0;
    }

    @Override
    public void remove() {
        if (resourceId == R.string.grass) {
            grassCount--;
        }
        super.remove();
    }


    @Override
    public void onTick() {
    }

    @Override
    public void resetCount() {
        if (resourceId == R.string.grass) {
            grassCount = 0;
        }
    }

    @Override
    public void onRelease() {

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
        if (resourceId == R.string.grass) {
            Actor.game.addCo2(co2Change);
            Actor.game.addO2(o2Change);
        }
    }

    @Override
    public void onInit() {
    }

    @Override
    public float onAttacked(Actor other, float damage) { return 0; }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public int onEaten(Creature other) {
        int score = 0;
        if (isDead()) {
            // An already dead grass tile in the editor is removed outright instead of being eaten.
            if (GameEngine.editorMode && resourceId == R.string.grass) {
                remove();
            }
            return -1;
        }
        switch (other.resourceId) {
            case R.string.chiken:
                // Chickens and cows take 3 health per bite and sheep take 4; non-grass tiles take
                // 0. With 2400 ticks per day grass has 120 health, so a sheep needs 30 bites.
                score = takeDamage(resourceId == R.string.grass ? 3 : 0);
                break;
            case R.string.cow:
                score = takeDamage(resourceId == R.string.grass ? 3 : 0);
                break;
            case R.string.sheep:
                score = takeDamage(resourceId == R.string.grass ? 4 : 0);
                break;
            default:
                break;
        }
        if (isDead()) {
            other.countItemType(resourceId);
            // A grass tile eaten out turns to dirt, but only on the game screen, since setType
            // does nothing elsewhere.
            setType(R.string.dirt);
        }
        return score;
    }

    @Override
    public void onDeath() {
        // On the game screen, death turns the tile to dirt and rebuilds the mesh here. Elsewhere
        // the tile leaves the world list directly, bypassing remove and its counter.
        if (Actor.game.screen == Screen.scGame) {
            changeType(R.string.dirt, false);
            GameSurfaceView.renderer.currentModel.buildMesh();
        } else {
            Actor.game.world.getObjects().remove(this);
        }
    }

    @Override
    public int interact(Actor hunter, Item clickedItem) {
        if ((resourceId == R.string.grass || resourceId == R.string.dirt) &&
            hunter instanceof Hunter && clickedItem != null && clickedItem.getItemId() == R.string.shovel) {
                if (resourceId == R.string.grass) {
                    // Dirt stays dirt, grass becomes dirt, and a new GardenBed is added at the
                    // tile's position either way.
                    setType(R.string.dirt);
                }
                GardenBed bed = new GardenBed();
                bed.setPosX(getPosX());
                bed.setPosY(getPosY());
                Actor.game.world.add(bed);
        }
        return 0;
    }
    public void setType(int newType) {
        if (Actor.game.screen == Screen.scGame) {
            changeType(newType, true);
        }
    }

    public void changeType(int newType, boolean needUpdate) {
        // The count changes before resourceId is overwritten, because both tests compare against
        // the old type: grass to dirt lowers it by one, and dirt to grass raises it.
        if (resourceId == R.string.grass && newType != R.string.grass) {
            grassCount--;
        } else if (resourceId != R.string.grass && newType == R.string.grass) {
            grassCount++;
        }
        // Types not listed keep their current health and moisture.
        switch (newType) {
            case R.string.grass:
                health = Actor.game.getTicksPerDay() / 20;
                moisture = 0;
                break;
            case R.string.dirt:
                health = 0;
                moisture = 0.25f;
                break;
            case R.string.mountains:
                health = 0;
                moisture = 0.75f;
                break;
            case R.string.water:
                health = Actor.game.getTicksPerDay() / 2;
                moisture = 0.5f;
                break;
        }
        resourceId = newType;
        // Passing false skips the mesh rebuild; onDeath does this and then rebuilds right after.
        if (needUpdate) {
            GameSurfaceView.renderer.currentModel.buildMesh();
        }
    }

    @Override
    public int getCount() {
        return grassCount;
    }
}
