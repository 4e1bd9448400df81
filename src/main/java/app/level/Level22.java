/*
 * Builds a hunters-against-zombies level. setUp places every unit at fixed world coordinates: a
 * house, two rifle-armed hunters, a dog given a ready-made ifsee and voice pair, farm animals and
 * six zombies. Winning and losing are both unit counts read from game: no zombies left wins, no
 * hunters left loses. onMove shows one line with ambient sound for the first 90 moves and clears
 * it after. The constructor passes 10 and 5 to Level and stores pattern in goalTiles.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;

import app.condition.ConditionNode;
import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Tile;
import app.entity.Chicken;
import app.entity.Cow;
import app.entity.Creature;
import app.entity.Dog;
import app.entity.House;
import app.entity.Hunter;
import app.entity.Sheep;
import app.entity.Zombie;
import app.items.RifleItem;
import app.level.objects.TalkingHelper;

public class Level22 extends Level {



    /**
     * Holds 50 entries of 0 and 1, which the constructor stores in goalTiles. getGoalTiles returns
     * its own separate list.
     */
    private int[] pattern = {0,0,0,1,1,1,1,1,1,1,0,0,0,0,
            1,1,1,1,1,1,0,0,0,0,1,1,1,1,1,1
            ,0,0,0,0,1,1,1,1,1,1,0,0,0,1,1,
            1,1,1,1,1};

    public Level22() {
        super(R.string.lvl22task,10,5);
        goalTiles = pattern;
        // setUp copies this flag into GameEngine.tutorialEnabled, so the tutorial is off for
        // this level.
        isEnabled = false;
    }

    @Override
    public boolean isLost() {

        // Lost once every hunter is gone.
        return game.countUnits(R.string.hunter)==0;
    }

    @Override
    public boolean isGoalReached() {
        // Won once every zombie is gone. Six are spawned in setUp.
        return game.countUnits(R.string.zomby)==0;
    }

    @Override
    public int getCounter(int task) {
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        int[] tiles = {R.string.eat,R.string.move,R.string.sleep,R.string.ifsee,
                R.string.find,R.string.approach,R.string.ifintouch,R.string.attack,
                R.string.use,R.string.giveawayitem,R.string.ifhaveitem,R.string.puzzlefunc,
                R.string.voice,R.string.runaway,R.string.ifheard,R.string.ifinattackradius};

        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> prohib = new HashSet<>();
        // ifinattackradius, the last entry of getGoalTiles, is the only id in this set.
        prohib.add(R.string.ifinattackradius);

        return prohib;
    }

    @Override
    protected int[] getLayout() {

        return new int[]{R.string.zomby};

    }

    @Override
    public int getTipId() {

        return 0;
    }

    @Override
    protected void onTick(int time){

    }



    @Override
    public void onMove(int numMoves){

        // Moves 0 to 90 keep lvl22_1 showing and play ambient sound each time. From move 91 on,
        // the text is cleared every move.
        if(numMoves>90){
            TalkingHelper.selectedTextId = 0;
        }
        else {
            TalkingHelper.selectedTextId = R.string.lvl22_1;
            game.playAmbient();
        }

    }

    @Override
    public boolean setUp() {
        // isEnabled is false from the constructor, so the tutorial is off.
        GameEngine.tutorialEnabled  = isEnabled;

        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        hiddenIds.add(R.string.grass);

        hiddenIds.add(R.string.mushroom);
        hiddenIds.add(R.string.meat);
        hiddenIds.add(R.string.cow);
        hiddenIds.add(R.string.wolf);
        hiddenIds.add(R.string.dog);
        hiddenIds.add(R.string.hedgehog);
        hiddenIds.add(R.string.sheep);
        hiddenIds.add(R.string.dom);
        hiddenIds.add(R.string.tree);
        hiddenIds.add(R.string.zomby);
        hiddenIds.add(R.string.noknown);
        hiddenIds.add(R.string.lowknown);
        hiddenIds.add(R.string.allknown);
        hiddenIds.add(R.string.fortalk);
        hiddenIds.add(R.string.forbarter);

        hiddenIds.add(R.string.hunter);

        hiddenIds.add(R.string.mushroomitem);
        hiddenIds.add(R.string.milk);
        hiddenIds.add(R.string.meatitem);
        hiddenIds.add(R.string.treewood);
        hiddenIds.add(R.string.axitem);
        hiddenIds.add(R.string.anything);

        // These factories take world coordinates and no object list, unlike the onStart-based
        // levels.
        House.createAt(0.9f,2f);

        Hunter hunter = Hunter.spawnHunter(2.5f,3f);
        // Each hunter gets a RifleItem before setWeapon selects the rifle.
        hunter.addItem(new RifleItem());
        hunter.setWeapon(R.string.rifle);

        Hunter hunter2 = Hunter.spawnHunter(2f,0.5f);
        hunter2.addItem(new RifleItem());
        hunter2.setWeapon(R.string.rifle);

        Creature dog = Dog.createAt(3.4f,2f);

        // refreshRootZone empties the root zone, so the tiles below are made in it. The palette makes
        // an ifsee tile as a ConditionNode.
        dog.refreshRootZone();
        ConditionNode ifsee = (ConditionNode)dog.getRootZone().createItem(R.string.ifsee);
        // The condition is given zomby as its value.
        ifsee.value = R.string.zomby;

        Tile voice = dog.getRootZone().createItem(R.string.voice);
        voice.value = 2;
        ifsee.link(voice, Tile.Direction.jLEFT,true);

        Cow.create(3.2f,2.9f);
        Sheep.spawn(3.3f,0.9f);
        Chicken.spawnChicken(2.7f,1.4f);
        Chicken.spawnChicken(2.9f,1.1f);

        // The zombies start between x 7 and 8.1, while the hunters are at x 2 and 2.5, which
        // leaves a gap of at least 4.5 on x.
        Zombie.create(8.1f,2.7f);
        Zombie.create(7.3f,0.7f);
        Zombie.create(8.1f,1.3f);
        Zombie.create(7,2.9f);
        Zombie.create(7.7f,3.1f);
        Zombie.create(7.8f,1.8f);





        game.rainEnabled.enabled = false;
        game.showTasks = true;
        game.dayLength = 250;
        game.dynamicSpawn = false;
        // Unlike most of these levels, hints are on.
        game.hintEnabled.enabled = true;

        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = false;
        game.clockEnabled.enabled = true;
        game.hudEnabled.enabled = true;
        return true;
    }
}
