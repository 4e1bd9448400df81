/*
 * Defines a house actor that holds a hunter, a woman and two children through weak references, and
 * can carry one door lock. interact() is the entry point: it seats an occupant at a fixed offset
 * in the free slot for its type and calls setHome on it, after canEnter() checks the lock against
 * the item carried. For saving, releaseReferences() turns the lock and the occupants into ids, and
 * afterLoad() rebuilds them from those ids. draw() tints the house by whether it is occupied and
 * layers two window textures and the lock. onTick() shows a shared exit button only while this
 * house is selected and occupied.
 */
package app.entity;

import android.opengl.GLES20;

import app.creature.Creature;
import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import app.items.KeyItem;
import app.items.LockDoorItem;
import app.items.LockDoorItem1;
import app.items.LockDoorItem2;
import app.items.LockDoorItem3;
import app.level.objects.SlidingWidget;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.util.concurrent.CopyOnWriteArrayList;

/** Дом — вмещает охотника, женщину и до двух детей; может запираться замком. */
public class House extends Actor implements ItemHandler {
   /**
    * Window layer textures loaded in registerHouse() and drawn in draw().
    */
   static int window1Texture;
   static int window3Texture;
   /**
    * Number of houses: raised in the constructor, lowered in remove(), zeroed by resetCount().
    */
   private static int houseCount;
   private static int houseRefCount;
   public static int houseId;

   /**
    * Not serialized. It is saved through lockKeyId and rebuilt in afterLoad().
    */
   transient private LockDoorItem lock;
    /**
     * Set to -1 when there is no lock, otherwise to lock.getKeyId(). afterLoad() turns 0, 1, 4 and
     * 6 back into lock classes, and any other value into no lock.
     */
    private int lockKeyId;
    /**
     * Occupants by slot: the hunter, the woman, and children 1 and 2. Weak references do not keep
     * them alive. Being transient, they are saved as ids by releaseReferences() and rebuilt in afterLoad().
     */
    private transient volatile WeakReference<Hunter> hunterRef;
    private transient volatile WeakReference<Woman> womanRef;
    private transient volatile WeakReference<Child> childRef1;
    private transient volatile WeakReference<Child> childRef2;
    /**
     * Saved occupant ids; only values above 0 are restored. A slot whose occupant is gone at save
     * time saves 0.
     */
    int hunterId;
    int womanId;
    int childId1;
    int childId2;

    /**
     * While this is nonzero, clearRefs() leaves the woman in the house.
     */
    private int womanKept;
    /**
     * One button shared by every house. Each new house deactivates and moves it, and onTick()
     * shows or hides it.
     */
    private static SlidingWidget exitButton;
    /**
     * registerHouse() fills only slot 0, so getSprite() needs animIndex to be 0.
     */
    private static Animation frames[] = new Animation[2];


    static {
        // The button slides between 0.7 inside the screen edge and the edge itself.
        float edgeX = game.edgeX;
        exitButton = new SlidingWidget(R.drawable.btnexit, edgeX - 0.7f, edgeX, R.string.btn_domexit);
        houseId = R.string.dom;
    }


    public House() {
        super(houseId);
        drawable = false;
        houseCount++;
        maxScale = 2f;
        setScale(2.0f);
        baseScale = setZoom(1000);
        setLabel("дом");
        exitButton.active = false;
        exitButton.setTransform(game.edgeX-2.4f, game.edgeY-0.4f, 0,0.6f,0.6f);
    }


    /**
     * Only hunters get a non-zero time: 5 for any item other than the four lock items, and 15 to
     * fit a lock when none is fitted yet. A null sprite or any other sprite gets 0.
     */
    public int getUseTime(Actor sprite, int itemId) {
        if (sprite == null) {
            return 0;
        } else if (sprite instanceof Hunter) {
            if (itemId != R.string.lockdooritem && itemId != R.string.lockdooritem1 && itemId != R.string.lockdooritem2 && itemId != R.string.lockdooritem3 ) {
                return 5;
            } else {
                // замок можно поставить, только если его ещё нет
                return lock != null ? 0 : 15;
            }
        } else {
            return 0;
        }
    }

    public boolean hasLock() {
       return lock != null;
    }

    /**
     * Lowers the count and drops the lock before the superclass removes the house.
     */
    public void remove() {
        --houseCount;
        lock = null;
        super.remove();
    }

    /**
     * Runs every tick, so the button follows the current selection and occupancy without any other
     * call.
     */
    public void onTick() {
        exitButton.visible = game.selectedSprite == this && this.isOccupied();
        if (exitButton.visible) {
           exitButton.activate();
        } else {
           exitButton.deactivate();
        }

    }

    public static House createAt(float x, float y) {
        House house = new House();
        game.world.add(house);
        house.setPosX(x);
        house.setPosY(y);
        return house;
    }

    public static House createInList(float x, float y,CopyOnWriteArrayList<Actor> list) {
        House house = new House();
        list.add(house);
        house.setPosX(x);
        house.setPosY(y);
        return house;
    }

    public void resetCount() {
        houseCount = 0;
    }

    public void onRelease() {
        houseRefCount = 0;
    }

    /**
     * Call before saving. All four ids are zeroed first, so an empty slot, or one whose occupant
     * has been collected, saves 0. afterLoad() then leaves that slot unset.
     */
    public void releaseReferences() {
       lockKeyId = lock != null ? lock.getKeyId() : -1;
        hunterId = womanId = childId1 = childId2 = 0;
        if (hunterRef != null && hunterRef.get() != null){
           hunterId = hunterRef.get().spriteId;
        }
        if (womanRef != null && womanRef.get() != null) {
           womanId = womanRef.get().spriteId;
        }
        if (childRef1 != null && childRef1.get() != null) {
           childId1 = childRef1.get().spriteId;
        }
        if (childRef2 != null && childRef2.get() != null) {
           childId2 = childRef2.get().spriteId;
        }
    }

    public Animation getSprite() {
        return frames[animIndex];
    }

    public void onInit() {
    }

    /**
     * Registers the id, a cost of 10000 keyed by the localized name, and the class, then loads the
     * sprite and window textures. The exit button texture is loaded only if its resource id is
     * positive.
     */
    public static void registerHouse() {
        game.knownIds.add(houseId);
        game.costs.put(game.getString(houseId), 10000f);
        game.typeRegistry.put(houseId,House.class);
        frames[0] = new Animation(1,game.renderer.loadTexture(R.drawable.dom));
        game.renderer.loadTexture(R.drawable.dom_head);
        if(exitButton.resourceId > 0)
            exitButton.loadTexture();
        window1Texture = game.renderer.loadTexture(R.drawable.dom1okna);
        window3Texture = game.renderer.loadTexture(R.drawable.dom3okna);
        GameRenderer.spriteCache.put(houseId, frames);
    }

    /**
     * The house loses baseScale and flashes for 3 ticks, but never strikes back, so it returns 0.
     */
    public float onAttacked(Actor attacker, float damage) {
        baseScale -= damage;
        flashTicks = 3L;
        return 0;
    }

    /**
     * Takes only lock items. A new lock replaces any earlier one, and the house becomes its owner.
     * Any other item is refused with false.
     */
    public boolean addItem(Item item) {
        if (item instanceof  LockDoorItem) {
           lock = (LockDoorItem) item;
           lock.setOwner(this);
            return true;
        } else {
            return false;
        }
    }

    public int onHit(Actor sprite, int itemId) {
        return 0;
    }

    /**
     * Rebuilds the lock from lockKeyId, then looks up each saved occupant id that is above 0. A
     * lookup that returns null gives a reference whose get() is null, so that slot reads as empty.
     * A unit of another type fails the cast with a ClassCastException.
     */
    public void afterLoad() {
        switch(lockKeyId) {
            case 0:
               lock = new LockDoorItem();
               lock.setOwner(this);
                break;
            case 1:
               lock = new LockDoorItem1();
               lock.setOwner(this);
                break;
            case 2:
            case 3:
            case 5:
            default:
               lock = null;
                break;
            case 4:
               lock = new LockDoorItem2();
               lock.setOwner(this);
                break;
            case 6:
               lock = new LockDoorItem3();
               lock.setOwner(this);
        }

        if (hunterId > 0) {
           hunterRef = new WeakReference<>((Hunter) game.findUnitById(hunterId));
        }
        if (womanId > 0) {
           womanRef = new WeakReference<>((Woman) game.findUnitById(womanId));
        }
        if (childId1 > 0) {
           childRef1 = new WeakReference<>((Child) game.findUnitById(childId1));
        }
        if (childId2 > 0) {
           childRef2 = new WeakReference<>((Child) game.findUnitById(childId2));
        }
    }

    /**
     * An occupied house is drawn at full colour, and an empty one at 50% grey.
     */
    public void draw() {
        if (isOccupied()) {
            GLES20.glUniform4f(GameRenderer.unitColorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            GLES20.glUniform4f(GameRenderer.unitColorLocation, 0.5F, 0.5F, 0.5F, 1.0F);
        }

        ((Buffer) GameRenderer.cardVertexBuffer).position(3);
        // Texture coordinates are read from cardVertexBuffer starting 3 floats in, with a 20-byte
        // stride of five GL_FLOAT values per vertex.
        GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, 5126, false, 20, GameRenderer.cardVertexBuffer);
        GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
        // On the game screen, or when forced, the layer is a flat quad. Otherwise it is drawn with
        // drawOrbit() using depth and rotation.
        if(game.screen == GameEngine.Screen.scGame || forceDraw)
            GameRenderer.drawTexturedQuad(window1Texture, GameRenderer.ambientMvpLocation, posX, posY, drawScale, drawScale, 6);
        else
            GameRenderer.drawOrbit(window1Texture, posX, posY, drawScale, depth, rotation);

		// The pointer is bound again after updateBase(), so the window3 layer below reads texture
		// coordinates from cardVertexBuffer.
		if(hunterRef != null) {
			Hunter hunter = hunterRef.get();
			if(hunter != null)
				hunter.updateBase();
			((Buffer) GameRenderer.cardVertexBuffer).position(3);
			GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, 5126, false, 20, GameRenderer.cardVertexBuffer);
			GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
		}


		// The second window layer is drawn at 30% alpha on top of the first.
		GLES20.glUniform4f(GameRenderer.unitColorLocation, 1.0F,1.0F,1.0F, 0.3f);

        if(game.screen == GameEngine.Screen.scGame || forceDraw)
            GameRenderer.drawTexturedQuad(window3Texture, GameRenderer.ambientMvpLocation, posX, posY, drawScale, drawScale, 6);
        else
            GameRenderer.drawOrbit(window3Texture, posX, posY, drawScale, depth, rotation);
        // The lock is rendered after the house, so it shows on top.
        super.draw();
        if (lock != null) {
           lock.render();
        }

    }

    /**
     * Returns null when the slot was never set, was cleared, or its occupant has been collected.
     * isOccupied() relies on this.
     */
    public Hunter getHunter() {
        return hunterRef != null ? hunterRef.get() : null;
    }

    /**
     * Only indexes 1 and 2 are valid. Any other index returns null.
     */
    public Child getChild(int index) {
        if (index == 1) {
            return childRef1 != null ? childRef1.get() : null;
        } else if (index == 2) {
            return childRef2 != null ? childRef2.get() : null;
        } else {
            return null;
        }
    }

    public Woman getWoman() {
        return womanRef != null ? womanRef.get() : null;
    }


    public boolean isOccupied() {
        return getHunter() != null || getChild(1) != null || getWoman() != null || getChild(2) != null;
    }

    /**
     * With a lock fitted, the sprite passes only if it carries a KeyItem that can open that lock,
     * and a bubble shows the result. Without a lock, anyone passes.
     */
    private boolean canEnter(Actor sprite, Item item) {
        // без замка войти может любой
        if (lock != null) {
            boolean opened = item instanceof KeyItem && ((KeyItem)item).canOpen(lock);
           sprite.showBubble(opened ? R.drawable.lock_open : R.drawable.lock_close);
            return opened;
        } else {
            return true;
        }
    }



    /**
     * A lock item is handled first, for any sprite. Then slots fill by type, each if it is empty
     * or its occupant is gone: a hunter (not a woman or child) takes the door, a woman the fence,
     * and children slot 1, then slot 2. Only a refused woman returns -1; every other path
     * returns 0.
     */
    public int interact(Actor sprite, Item item) {
        if (item instanceof LockDoorItem) {
            // Only a Creature can hand a lock over. Lock items never seat the sprite, whatever its
            // type.
            if (sprite instanceof Creature) {
                ((Creature)sprite).giveItem(this, 1, item);
            }
        } else if (sprite instanceof Hunter && !(sprite instanceof Woman || sprite instanceof Child) && (hunterRef == null || hunterRef.get() == null)) {
            // The hunter slot is taken only if it is empty or its occupant has been collected.
            if (this.canEnter(sprite, item)) {
               hunterRef = new WeakReference((Hunter)sprite);
                // The two layouts hide the hunter, shrink it to 0.7 and seat it at different
                // offsets from the house.
                if (GameEngine.altLayout) {
                   sprite.visible = false;
                   sprite.setScale(0.7f);
                   sprite.setPosX(this.posX-0.6f);
                   sprite.setPosY(this.posY-0.6f);
                } else
                {
                   sprite.mirrored = false;
                   sprite.visible = false;
                   sprite.setScale(0.7f);
                   sprite.setPosX(this.getPosX() +0.23f);
                   sprite.setPosY(this.getPosY()+0.25f);
                }
               ((Hunter)sprite).setHome(this);
            }
        } else if (sprite instanceof Woman && getWoman() == null) {
            // A woman refused at the lock returns -1, unlike every other refusal.
            if (!this.canEnter(sprite, item)) {
                return -1;
            }

           womanRef = new WeakReference((Woman)sprite);
           womanRef.get().mirrored = true;
            if (GameEngine.altLayout) {
                sprite.visible = false;
                sprite.setScale(0.8f);
               womanRef.get().setPosX(this.getPosX() + 0.7f);
               womanRef.get().setPosY(this.getPosY() - 0.5f);
            } else {
                sprite.mirrored=true;
                sprite.visible = false;
                sprite.setScale(0.7f);
               womanRef.get().setPosX(this.getPosX() + 1.3f);
               womanRef.get().setPosY(this.getPosY() +0.25f);
            }

           womanRef.get().setHome(this);
        } else if (sprite instanceof Child && getChild(1) == null) {
            // Children fill slot 1 first and fall through to slot 2 only when slot 1 is taken.
            if (!this.canEnter(sprite, item)) {
                return 0;
            }

           childRef1 = new WeakReference((Child)sprite);
            if (GameEngine.altLayout) {
               childRef1.get().setPosX(this.getPosX() + 0.15f);
               childRef1.get().setPosY(this.getPosY() - 0.4f);
            } else {
               childRef1.get().setPosX(this.getPosX() + 0.3f);
               childRef1.get().setPosY(this.getPosY());
            }

           childRef1.get().setHome(this);
        } else if (sprite instanceof Child && getChild(2) == null) {
            if (!this.canEnter(sprite, item)) {
                return 0;
            }

           childRef2 = new WeakReference((Child)sprite);
            if (GameEngine.altLayout) {
               childRef2.get().setPosX(this.getPosX() + 0.25f);
               childRef2.get().setPosY(this.getPosY() - 0.4f);
            } else {
               childRef2.get().setPosX(this.getPosX() + 0.3f);
               childRef2.get().setPosY(this.getPosY());
            }

           childRef2.get().setHome(this);
        }

        return 0;
    }

    /**
     * Returns the static count, which all houses share.
     */
    public int getCount() {
        return houseCount;
    }

    /**
     * Seats a child without the lock check. It fills slot 1, or else slot 2, where the child is
     * mirrored. When both slots are full, or the sprite is not a Child, nothing happens. Both
     * slots use the same offset, 0.4 right of the house.
     */
    public void addChild(Hunter hunter) {
        if (hunter instanceof Child) {
            if (this.getChild(1) == null) {
               childRef1 = new WeakReference((Child)hunter);
            } else {
                if (this.getChild(2) != null) {
                    return;
                }

               childRef2 = new WeakReference((Child)hunter);
               hunter.mirrored = true;
            }

           hunter.setPosX(this.getPosX() + 0.4f);
           hunter.setPosY(this.getPosY());
           hunter.setHome(this);
        }
    }

    /**
     * Sends each live occupant out with setHome(null) and drops its reference, except the woman
     * while womanKept is nonzero. A slot whose occupant has already been collected keeps its empty
     * reference, which still reads as null.
     */
    public void clearRefs() {
        if (hunterRef != null && hunterRef.get() != null) {
           hunterRef.get().setHome(null);
           hunterRef.clear();
           hunterRef = null;
        }

        if (womanKept == 0 && womanRef != null && womanRef.get() != null) {
           womanRef.get().setHome(null);
           womanRef.clear();
           womanRef = null;
        }

        if (childRef1 != null && childRef1.get() != null) {
           childRef1.get().setHome(null);
           childRef1.clear();
           childRef1 = null;
        }

        if (childRef2 != null && childRef2.get() != null) {
           childRef2.get().setHome(null);
           childRef2.clear();
           childRef2 = null;
        }

    }

}
