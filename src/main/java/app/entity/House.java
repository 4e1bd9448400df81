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
    * Window layers drawn over the house, loaded in registerHouse().
    */
   static int window1Texture;
   static int window3Texture;
   private static int houseCount;
   private static int houseRefCount;
   public static int houseId;

   /**
    * The fitted lock; null means anyone may enter.
    */
   transient private LockDoorItem brain;
    private int brainType;
    /**
     * Occupants by slot: door holds the hunter, fence the woman, and furniture 1 and 2 the
     * children. Weak references do not keep them alive. Being transient, they are saved as ids by
     * saveRefIds() and rebuilt in afterLoad().
     */
    private transient volatile WeakReference<Hunter> doorRef;
    private transient volatile WeakReference<Woman> fenceRef;
    private transient volatile WeakReference<Child> furnitureRef1;
    private transient volatile WeakReference<Child> furnitureRef2;
    /**
     * Saved occupant ids; only values above 0 are restored. A slot whose occupant is gone at save
     * time saves 0.
     */
    int doorId;
    int fenceId;
    int furnitureId1;
    int furnitureId2;

    /**
     * While this is nonzero, clearRefs() leaves the woman in the house.
     */
    private int fenceLocked;
    /**
     * One exit button serves all houses. Each new house hides it and moves it to the corner.
     */
    private static SlidingWidget exitButton;
    private static Animation frames[] = new Animation[2];


    static {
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
     * A hunter carrying one of the four lock items gets 15 while no lock is fitted and 0 once one
     * is. Any other item gives 5, and other sprites give 0.
     */
    public int getUseTime(Actor sprite, int itemId) {
        if (sprite == null) {
            return 0;
        } else if (sprite instanceof Hunter) {
            if (itemId != R.string.lockdooritem && itemId != R.string.lockdooritem1 && itemId != R.string.lockdooritem2 && itemId != R.string.lockdooritem3 ) {
                return 5;
            } else {
                // замок можно поставить, только если его ещё нет
                return brain != null ? 0 : 15;
            }
        } else {
            return 0;
        }
    }

    public boolean hasBrain() {
       return brain != null;
    }

    public void remove() {
        --houseCount;
        // The lock goes away with the house.
        brain = null;
        super.remove();
    }

    /**
     * The exit button is shown only when this house is selected and has someone inside.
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
     * Must run before saving. It stores the lock as its key id, or -1 for none, and stores the
     * live occupants as ids.
     */
    public void releaseReferences() {
       brainType = brain != null ? brain.getKeyId() : -1;
        doorId = fenceId = furnitureId1 = furnitureId2 = 0;
        if (doorRef != null && doorRef.get() != null){
           doorId = doorRef.get().spriteId;
        }
        if (fenceRef != null && fenceRef.get() != null) {
           fenceId = fenceRef.get().spriteId;
        }
        if (furnitureRef1 != null && furnitureRef1.get() != null) {
           furnitureId1 = furnitureRef1.get().spriteId;
        }
        if (furnitureRef2 != null && furnitureRef2.get() != null) {
           furnitureId2 = furnitureRef2.get().spriteId;
        }
    }

    public Animation getSprite() {
        return this.frames[animIndex];
    }

    public void onInit() {
    }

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
     * A house takes damage but never strikes back.
     */
    public float onAttacked(Actor attacker, float damage) {
        baseScale -= damage;
        flashTicks = 3L;
        return 0;
    }

    /**
     * Only a LockDoorItem is accepted, and it replaces any lock already fitted.
     */
    public boolean addItem(Item item) {
        if (item instanceof  LockDoorItem) {
           brain = (LockDoorItem) item;
           brain.setOwner(this);
            return true;
        } else {
            return false;
        }
    }

    public int onHit(Actor sprite, int itemId) {
        return 0;
    }

    /**
     * Rebuilds transient state after loading. Key ids 0, 1, 4 and 6 give the matching lock class;
     * any other value, including -1, leaves the house unlocked. default sits mid-switch, but 4 and
     * 6 still reach their own cases.
     */
    public void afterLoad() {
        switch(brainType) {
            case 0:
               brain = new LockDoorItem();
               brain.setOwner(this);
                break;
            case 1:
               brain = new LockDoorItem1();
               brain.setOwner(this);
                break;
            case 2:
            case 3:
            case 5:
            default:
               brain = null;
                break;
            case 4:
               brain = new LockDoorItem2();
               brain.setOwner(this);
                break;
            case 6:
               brain = new LockDoorItem3();
               brain.setOwner(this);
        }

        // Each saved id must belong to a unit of the slot's class, or the cast throws
        // ClassCastException.
        if (doorId > 0) {
           doorRef = new WeakReference<>((Hunter) game.findUnitById(doorId));
        }
        if (fenceId > 0) {
           fenceRef = new WeakReference<>((Woman) game.findUnitById(fenceId));
        }
        if (furnitureId1 > 0) {
           furnitureRef1 = new WeakReference<>((Child) game.findUnitById(furnitureId1));
        }
        if (furnitureId2 > 0) {
           furnitureRef2 = new WeakReference<>((Child) game.findUnitById(furnitureId2));
        }
    }

    public void draw() {
        // Full colour when occupied, half grey when empty.
        if (isOccupied()) {
            GLES20.glUniform4f(GameRenderer.unitColorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            GLES20.glUniform4f(GameRenderer.unitColorLocation, 0.5F, 0.5F, 0.5F, 1.0F);
        }

        ((Buffer) GameRenderer.cardVertexBuffer).position(3);
        // The position call above goes through Buffer so it binds to Buffer.position(int). Texture
        // coordinates start at element 3 of each 20-byte vertex.
        GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, 5126, false, 20, GameRenderer.cardVertexBuffer);
        GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
        // Draws a flat quad on the game screen or when forced, and the orbit view otherwise.
        if(game.screen == GameEngine.Screen.scGame || forceDraw)
            GameRenderer.drawTexturedQuad(window1Texture, GameRenderer.ambientMvpLocation, posX, posY, drawScale, drawScale, 6);
        else
            GameRenderer.drawOrbit(window1Texture, posX, posY, drawScale, depth, rotation);

		// After updateBase the attribute pointer is set again, so the second window layer starts
		// from the same buffer state as the first.
		if(doorRef != null) {
			Hunter hunter = doorRef.get();
			if(hunter != null)
				hunter.updateBase();
			((Buffer) GameRenderer.cardVertexBuffer).position(3);
			GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, 5126, false, 20, GameRenderer.cardVertexBuffer);
			GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
		}


		// The second window layer is drawn at 30% alpha over the first.
		GLES20.glUniform4f(GameRenderer.unitColorLocation, 1.0F,1.0F,1.0F, 0.3f);

        if(game.screen == GameEngine.Screen.scGame || forceDraw)
            GameRenderer.drawTexturedQuad(window3Texture, GameRenderer.ambientMvpLocation, posX, posY, drawScale, drawScale, 6);
        else
            GameRenderer.drawOrbit(window3Texture, posX, posY, drawScale, depth, rotation);
        super.draw();
        // The lock is drawn last, on top of the house.
        if (brain != null) {
           brain.render();
        }

    }

    public Hunter getDoor() {
        return doorRef != null ? doorRef.get() : null;
    }

    public Child getFurniture(int index) {
        if (index == 1) {
            return furnitureRef1 != null ? (Child)furnitureRef1.get() : null;
        } else if (index == 2) {
            return furnitureRef2 != null ? (Child)furnitureRef2.get() : null;
        } else {
            return null;
        }
    }

    public Woman getFence() {
        return fenceRef != null ? (Woman)fenceRef.get() : null;
    }


    public boolean isOccupied() {
        return getDoor() != null || getFurniture(1) != null || getFence() != null || getFurniture(2) != null;
    }

    /**
     * With a lock fitted, only a KeyItem that opens it lets the sprite in, and a bubble shows the
     * outcome either way.
     */
    private boolean canEnter(Actor sprite, Item item) {
        // без замка войти может любой
        if (brain != null) {
            boolean opened = item instanceof KeyItem && ((KeyItem)item).canOpen(brain);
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
            if (sprite instanceof Creature) {
                ((Creature)sprite).giveItem(this, 1, item);
            }
        } else if (sprite instanceof Hunter && !(sprite instanceof Woman || sprite instanceof Child) && (doorRef == null || doorRef.get() == null)) {
            if (this.canEnter(sprite, item)) {
               doorRef = new WeakReference((Hunter)sprite);
                // Seat offsets differ under altLayout, but in both layouts the occupant is placed
                // relative to the house position.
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
               ((Hunter)sprite).setTarget(this);
            }
        } else if (sprite instanceof Woman && getFence() == null) {
            if (!this.canEnter(sprite, item)) {
                return -1;
            }

           fenceRef = new WeakReference((Woman)sprite);
           fenceRef.get().mirrored = true;
            if (GameEngine.altLayout) {
                sprite.visible = false;
                sprite.setScale(0.8f);
               fenceRef.get().setPosX(this.getPosX() + 0.7f);
               fenceRef.get().setPosY(this.getPosY() - 0.5f);
            } else {
                sprite.mirrored=true;
                sprite.visible = false;
                sprite.setScale(0.7f);
               fenceRef.get().setPosX(this.getPosX() + 1.3f);
               fenceRef.get().setPosY(this.getPosY() +0.25f);
            }

           fenceRef.get().setTarget(this);
        } else if (sprite instanceof Child && getFurniture(1) == null) {
            if (!this.canEnter(sprite, item)) {
                return 0;
            }

           furnitureRef1 = new WeakReference((Child)sprite);
            if (GameEngine.altLayout) {
               furnitureRef1.get().setPosX(this.getPosX() + 0.15f);
               furnitureRef1.get().setPosY(this.getPosY() - 0.4f);
            } else {
               furnitureRef1.get().setPosX(this.getPosX() + 0.3f);
               furnitureRef1.get().setPosY(this.getPosY());
            }

           furnitureRef1.get().setTarget(this);
        } else if (sprite instanceof Child && getFurniture(2) == null) {
            if (!this.canEnter(sprite, item)) {
                return 0;
            }

           furnitureRef2 = new WeakReference((Child)sprite);
            if (GameEngine.altLayout) {
               furnitureRef2.get().setPosX(this.getPosX() + 0.25f);
               furnitureRef2.get().setPosY(this.getPosY() - 0.4f);
            } else {
               furnitureRef2.get().setPosX(this.getPosX() + 0.3f);
               furnitureRef2.get().setPosY(this.getPosY());
            }

           furnitureRef2.get().setTarget(this);
        }

        return 0;
    }

    /**
     * Returns the number of houses counted so far.
     */
    public int getCount() {
        return houseCount;
    }

    /**
     * Seats a Child in the first free furniture slot. Other hunters are ignored, and nothing
     * happens when both slots are taken. The second child is mirrored.
     */
    public void addFurniture(Hunter hunter) {
        if (hunter instanceof Child) {
            if (this.getFurniture(1) == null) {
               furnitureRef1 = new WeakReference((Child)hunter);
            } else {
                if (this.getFurniture(2) != null) {
                    return;
                }

               furnitureRef2 = new WeakReference((Child)hunter);
               hunter.mirrored = true;
            }

           hunter.setPosX(this.getPosX() + 0.4f);
           hunter.setPosY(this.getPosY());
           hunter.setTarget(this);
        }
    }

    /**
     * Sends the occupants out and empties their slots. A slot whose occupant is already gone keeps
     * its reference.
     */
    public void clearRefs() {
        if (doorRef != null && doorRef.get() != null) {
           doorRef.get().setTarget(null);
           doorRef.clear();
           doorRef = null;
        }

        if (fenceLocked == 0 && fenceRef != null && fenceRef.get() != null) {
           fenceRef.get().setTarget(null);
           fenceRef.clear();
           fenceRef = null;
        }

        if (furnitureRef1 != null && furnitureRef1.get() != null) {
           furnitureRef1.get().setTarget(null);
           furnitureRef1.clear();
           furnitureRef1 = null;
        }

        if (furnitureRef2 != null && furnitureRef2.get() != null) {
           furnitureRef2.get().setTarget(null);
           furnitureRef2.clear();
           furnitureRef2 = null;
        }

    }

}
