/*
 * Keeps the game's actors in two lists and rebuilds actors from save strings.
 * GameEngine.activeMode decides which list add, load, getObjects, collectVisibleObjects, remove
 * and the sprite calls in release use: the static activeObjects when true, the instance list
 * objects when false. A static map from simple class name to class lets load create an actor by
 * name with newInstance, then fill its position, scale and either creature stats with herds of
 * Tile nodes or world-object health. The constructor fills that map and the static lists, so a
 * manager must exist before load or the static rotateAll is used.
 */
package app.engine;

import android.util.Log;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import actions.Sleep;
import app.entity.Baby;
import app.entity.Blowfly;
import app.entity.Bonfire;
import app.entity.Chicken;
import app.entity.Child;
import app.entity.ConstructionSite;
import app.entity.Cow;
import app.entity.Creature;
import app.entity.WorldObject;
import app.entity.Dog;
import app.entity.Egg;
import app.entity.Flower;
import app.entity.GardenBed;
import app.entity.Grass;
import app.entity.Hedgehog;
import app.entity.House;
import app.entity.Hunter;
import app.entity.Meat;
import app.entity.Mushroom;
import app.entity.PoorMeat;
import app.entity.Sheep;
import app.entity.Spawner;
import app.entity.Tree;
import app.entity.Water;
import app.entity.Wolf;
import app.entity.Woman;
import app.condition.ConditionNode;
import app.nodes.RandomNode;

public class ObjectManager {
    /**
     * Per-manager list, used whenever GameEngine.activeMode is false.
     */
    CopyOnWriteArrayList<Actor> objects;
    /**
     * Shared list, used whenever GameEngine.activeMode is true; rotateAll walks it without a null
     * check.
     */
    public static CopyOnWriteArrayList<Actor> activeObjects;
    /**
     * Also turned by rotateAll, which skips it while it is null.
     */
    public static CopyOnWriteArrayList<Actor> secondaryObjects;
    GameEngine host;

    /**
     * Only names present here can be loaded; every constructor call replaces the whole map.
     */
    public static HashMap<String, Class<?>> classRegistry;
    ObjectManager(GameEngine engine) {
        this.host = engine;
        objects = new CopyOnWriteArrayList<>();
        // These lists are static, so a new manager replaces the ones rotateAll reads.
        activeObjects = new CopyOnWriteArrayList<>();
        classRegistry = new HashMap<>();
        // регистрируем классы объектов для загрузки по имени
        classRegistry.put(Cow.class.getSimpleName(), Cow.class);
        classRegistry.put(Wolf.class.getSimpleName(), Wolf.class);
        classRegistry.put(Hunter.class.getSimpleName(), Hunter.class);
        classRegistry.put(Meat.class.getSimpleName(), Meat.class);
        classRegistry.put(Mushroom.class.getSimpleName(), Mushroom.class);
        classRegistry.put(WorldObject.class.getSimpleName(), WorldObject.class);
        classRegistry.put(Flower.class.getSimpleName(), Flower.class);
        classRegistry.put(Spawner.class.getSimpleName(), Spawner.class);
        classRegistry.put(Blowfly.class.getSimpleName(), Blowfly.class);
        classRegistry.put(Mushroom.class.getSimpleName(), Mushroom.class);
        classRegistry.put(PoorMeat.class.getSimpleName(), PoorMeat.class);
        classRegistry.put(Sheep.class.getSimpleName(), Sheep.class);
        classRegistry.put(Tree.class.getSimpleName(), Tree.class);
        classRegistry.put(Bonfire.class.getSimpleName(), Bonfire.class);
        classRegistry.put(House.class.getSimpleName(), House.class);
        classRegistry.put(Woman.class.getSimpleName(), Woman.class);
        classRegistry.put(Baby.class.getSimpleName(), Baby.class);
        classRegistry.put(Child.class.getSimpleName(), Child.class);
        classRegistry.put(Dog.class.getSimpleName(), Dog.class);
        classRegistry.put(Hedgehog.class.getSimpleName(), Hedgehog.class);
        classRegistry.put(Chicken.class.getSimpleName(), Chicken.class);
        classRegistry.put(Egg.class.getSimpleName(), Egg.class);
        classRegistry.put(Water.class.getSimpleName(), Water.class);
        classRegistry.put(GardenBed.class.getSimpleName(), GardenBed.class);

    }
    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so actors added or removed during a pass
     * do not throw and are not seen until the next call.
     */
    public static void rotateAll(float passedTime) {
        for(Actor sprite: activeObjects) {
            sprite.rotateBy(passedTime);
        }
        if(secondaryObjects != null)
            for(Actor sprite:secondaryObjects) {
                sprite.rotateBy(passedTime);

        }
    }

    public void add(Actor object) {
        CopyOnWriteArrayList<Actor> list;
        if(GameEngine.activeMode)
            list = activeObjects;
        else
            list = objects;
        // An actor whose spriteId matches one already in the list is silently ignored.
        for(Actor sprite: list) {
            if(sprite.spriteId == object.spriteId)
                return;
        }
        // These kinds are put at index 0, so they come before all other actors whenever the list
        // is walked in order.
        if(object instanceof TraceSprite || object instanceof ConstructionSite
                || object instanceof House || object instanceof Water
                || object.resourceId == R.string.grass)
            list.add(0, object);
        else
            list.add(object);

        // в реестр класс добавляем при добавлении объекта
        if(classRegistry.containsKey(object.getClass().getSimpleName())) {
            // The put runs only for names already registered, so add never adds new names; it only
            // replaces the stored class with this object's class.
            classRegistry.put(object.getClass().getSimpleName(), object.getClass());
        }
    }

    public void release() {
        // Only the current mode's sprites get the resetCount and onRelease calls, but both lists are
        // cleared.
        for(Actor sprite:GameEngine.activeMode?activeObjects:objects) {
            sprite.resetCount();
            sprite.onRelease();

        }
        // Cleared regardless of mode, while the loop above only touched the current mode's list.
        objects.clear();
        activeObjects.clear();
    }

    /**
     * Save format: "@" separates sections; section 0 holds the object fields split by ";", each
     * later section is one herd. Example "Cow;10.5;20;1;1.2;..." gives class Cow, posX 10.5, posY
     * 20, baseScale 1, scale 1.2. An unknown class name loads nothing and returns quietly.
     * Malformed numbers or short records throw unchecked exceptions, and newInstance needs an
     * accessible no-argument constructor.
     */
    public void load(String creatureSave) throws IllegalAccessException, InstantiationException {
        String sections[] = creatureSave.split("@");
        String objInfo[] = sections[0].split(";");
        String creatureClass = objInfo[0];
        if(classRegistry.containsKey(creatureClass)) {
            Actor sprite = (Actor) classRegistry.get(creatureClass).newInstance();
            sprite.setPosX(Float.valueOf(objInfo[1]));
            sprite.setPosY(Float.valueOf(objInfo[2]));
            sprite.baseScale = Float.valueOf(objInfo[3]);
            sprite.setScale(Float.valueOf(objInfo[4]));
            if(sprite instanceof Creature) {
                Creature creature = (Creature)sprite;

                // Creature records carry stats at indexes 5 to 14, in the order read below.
                creature.thinkInterval = Integer.valueOf(objInfo[5]);
                creature.water= Integer.valueOf(objInfo[6]);
                creature.food = Integer.valueOf(objInfo[7]);
                creature.energy= Float.valueOf(objInfo[8]);
                creature.childCount = Integer.valueOf(objInfo[9]);
                creature.totalEaten = Integer.valueOf(objInfo[10]);
                creature.speed = Float.valueOf(objInfo[11]);
                creature.viewRange = Float.valueOf(objInfo[12]);
                creature.attackPower = Float.valueOf(objInfo[13]);
                creature.attackCooldown= Integer.valueOf(objInfo[14]);
                // работаем с десерами
                boolean isFirst = true;

                // The one isFirst flag serves both loops. It skips sections[0], the object fields,
                // then is reset to skip each herd name. The inner loop always clears it, because
                // split returns at least one element, so later herds are not skipped.
                for(String zoneText:sections) {
                    // инф о целой структуре
                    if(isFirst) {
                        isFirst = false;
                        continue;
                    }
                    // A herd section is split by "#": part 0 is the herd name, each later part is
                    // one node record.
                    String herdSave[] = zoneText.split("#");
                    isFirst = true;
                    String dynName = herdSave[0];
                    Herd herd = new Herd(0, dynName);
                    for(String dynSave:herdSave) {
                        // инф о дынамике
                        if(isFirst) {
                            isFirst = false;
                            continue;
                        }
                        String cmdInfo[] = dynSave.split(";");
                        // Node record indexes read: 0 node type, 1 isExit, 2 id, 4 Animal id, 5
                        // value, 6 slot, 7 to 10 up, right, down and left link ids, 11 name, 12
                        // and 13 position, and 14 and 15 for ConditionNode only.
                        int cmdType = Integer.valueOf(cmdInfo[0]);
                        int domType = Integer.valueOf(cmdInfo[4]);
                        Tile command = null;
                        // An unknown Animal id is logged and replaced by Sleep, so the node still
                        // loads; the lookup runs before the type check, so a dropped entry can log
                        // too.
                        Animal dom = Animal.byId(domType);
                        if(dom==null) {
                           Log.e("ERROR", "десер "+creatureClass+" cmd ненайдена");
                            dom = new Sleep();
                        }
                        // Type 0 is a Tile, 1 a ConditionNode and 2 a RandomNode. Any other
                        // value drops this entry.
                        if(cmdType == 0)
                            command = new Tile(domType);
                        else if(cmdType == 1)
                            command = new ConditionNode(domType);
                        else if(cmdType == 2)
                            command = new RandomNode(domType);
                        if(command==null) continue;
                        command.typeInfo = dom;
                        command.value = Integer.valueOf(cmdInfo[5]);
                        command.slot = Integer.valueOf(cmdInfo[6]);
                        command.id = Integer.valueOf(cmdInfo[2]);
                        // Links are kept as numeric ids here, not as node references.
                        command.upLinkId = Integer.valueOf(cmdInfo[7]);
                        command.rightLinkId = Integer.valueOf(cmdInfo[8]);
                        command.downLinkId = Integer.valueOf(cmdInfo[9]);
                        command.leftLinkId = Integer.valueOf(cmdInfo[10]);
                        command.name = cmdInfo[11];
                        command.posX = Float.valueOf(cmdInfo[12]);
                        command.posY = Float.valueOf(cmdInfo[13]);
                        herd.addItem(command);
                        command.isExit = Boolean.valueOf(cmdInfo[1]);
                        if(command instanceof ConditionNode) {
                            ((ConditionNode)command).threshold = Integer.valueOf(cmdInfo[14]);
                            ((ConditionNode)command).mode = Integer.valueOf(cmdInfo[15]);
                        }

                    }
                    // Every herd, including an empty one, is owned by the creature and added to
                    // its zones.
                    herd.owner = creature;
                    creature.getZones().add(herd);
                    // установка главной зоны
                    if(dynName.contentEquals("$main")) {
                        creature.setRootZone(herd);
                    }
                }

                // Runs only for creatures, after all herds are attached.
                sprite.afterLoad();
            } else if(sprite instanceof WorldObject) {
                WorldObject worldObject = (WorldObject) sprite;
                // For WorldObject, index 5 is health and 6 is max health. Max is set first.
                worldObject.setMaxHealth(Integer.valueOf(objInfo[6]));
                worldObject.setHealth(Integer.valueOf(objInfo[5]));
            }
            // Loaded actors are appended directly, skipping add's spriteId duplicate check and its
            // index 0 placement.
            if(GameEngine.activeMode)
                activeObjects.add(sprite);
            else
                objects.add(sprite);
        }
    }

    /**
     * Returns the live list, so changes made by the caller change the manager's contents.
     */
    public CopyOnWriteArrayList<Actor> getObjects() {
        if(GameEngine.activeMode)
            return activeObjects;
        else
            return objects;
    }

    /**
     * Builds a new list of every actor except Grass in the current mode's list and calls fadeOut
     * on each one it keeps, so calling this changes those actors as well as reading them.
     */
    public ArrayList<Actor> collectVisibleObjects() {
        ArrayList<Actor> list = new ArrayList<>();
       for(Actor sprite: GameEngine.activeMode?activeObjects:objects) {
            if(sprite instanceof Grass) continue;
            else {
                sprite.fadeOut();
                list.add(sprite);
            }
        }
        return list;
    }

    /**
     * Removes by equals from the current mode's list only; the same actor held in the other list
     * stays there.
     */
    public boolean remove(Actor item) {
        if(item == null) return false;
        if(GameEngine.activeMode)
            return activeObjects.remove(item);
        else
            return objects.remove(item);
    }
}
