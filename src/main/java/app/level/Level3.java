/*
 * Sets up a cow-and-mushrooms level. onStart places a cow and three small mushrooms to its left,
 * then sets the cow's food to its hunger threshold. target holds the cow strongly, and isLost
 * nulls it once the cow is missing or depleted. The goal needs the cow alive, more than 50 eaten
 * and no mushrooms left. onTick chooses the text and may set hasBonus from the cow's move, eat and
 * sleep tiles. onMove shows the bonus or move-count lines.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Mushroom;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class Level3 extends Level {

    private Cow target = null;

    public Level3() {
        super(R.string.lvl3task);
        this.isEnabled = true;
    }

    @Override
    public boolean isLost() {

        // A missing or depleted cow counts as a loss. Nulling target keeps later calls losing and
        // makes onMove return early.
        if(target==null||target.isDepleted()){
            target = null;
            return true;
        }
        return false;

    }

    @Override
    public boolean isGoalReached() {

        // Won when the cow is still alive, has eaten more than 50 and no mushrooms are left.
        return null!=target && !target.isDepleted()
                && target.getTotalEaten()>50 && game.countUnits(R.string.mushroom)==0;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // Shifts the layout left by 10.8 for ObjectManager.secondaryObjects, so the cow starts at
        // x -11.3 instead of -0.5.
        float offset = (ObjectManager.secondaryObjects==objects)?-10.8f:0;

        target = new Cow();
        target.setPosX(-0.5f+offset);
        target.setPosY(-0.3f);
        objects.add(target);

        // The mushrooms sit one unit apart at x -1.5, -2.5 and -3.5. Their y values come from the
        // cow's -0.3, giving -0.75, -0.78 and -0.7.
        Mushroom mushroom = new Mushroom(-1.5f+offset,target.getPosY()-0.45f,15);
        mushroom.animIndex = 0;
        mushroom.maxScale = 0.3f;
        // maxScale is set before setScale reads it, so each mushroom starts at scale 0.3.
        mushroom.setScale(mushroom.maxScale);
        objects.add(mushroom);
        mushroom = new Mushroom(-2.5f+offset,target.getPosY()-0.48f,15);
        mushroom.animIndex = 0;
        mushroom.maxScale = 0.3f;
        mushroom.setScale(mushroom.maxScale);
        objects.add(mushroom);
        mushroom = new Mushroom(-3.5f+offset,target.getPosY()-0.4f,15);
        mushroom.animIndex = 0;
        mushroom.maxScale = 0.3f;
        mushroom.setScale(mushroom.maxScale);
        objects.add(mushroom);


        // Food is set after the mushrooms are added and equals the threshold exactly.
        target.food = target.hungerThreshold;
    }

    @Override
    public int getCounter(int task) {
        // The same constant is returned whatever task is passed.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {

        int[] tiles = {R.string.eat,R.string.move,R.string.sleep,R.string.hungry};

        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> prohib = new HashSet<>();
        // sleep and iffatigue are hidden, and sleep is also one of the goal tiles.
        prohib.add(R.string.sleep);

        prohib.add(R.string.iffatigue);


        return prohib;
    }


    @Override
    protected int[] getLayout() {

        return new int[]{R.string.mushroom};
    }

    @Override
    public int getTipId() {

        return R.string.tip_cliparrow;
    }
    @Override
    protected void onTick(int time){

        Tile tmove = target.getRootZone().findById(R.string.move);
        Tile teat = target.getRootZone().findById(R.string.eat);
        Tile tsleep = target.getRootZone().findById(R.string.sleep);


        // Default text for every tick; the bonus case below may overwrite it.
        TalkingHelper.selectedTextId = R.string.lvl3_say2;
        // All three tiles must be present. The move tile must then hold right, and at least one of
        // the three must be linked. hasBonus is cleared only in setUp, so once set it lasts for
        // the rest of the level.
        if(null!=tmove && null!=teat && null!=tsleep){
            if(tmove.value==R.string.right){
                if(tmove.isLinked()||teat.isLinked()||tsleep.isLinked()){
                    TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
                    hasBonus = true;
                }
            }
        }

    }

    @Override
    public void onMove(int numMoves){

        if(target==null){
            return;
        }
        else if(game.dialogOpen==false && hasBonus){
            TalkingHelper.selectedTextId = R.string.ponabludaem;
        }
        else if(numMoves==4){
            TalkingHelper.selectedTextId = R.string.lvl3_say1;
        }
        else if(numMoves==105){
            TalkingHelper.selectedTextId = R.string.goinhead;
        }

    }

    @Override
    public boolean setUp() {
        // hasBonus is cleared before onStart, so a restart begins without the bonus.
        hasBonus = false;

        GameEngine.tutorialEnabled  = this.isEnabled;

        onStart(game.world.getObjects());


        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);

        hiddenIds.add(R.string.grass);
        hiddenIds.add(R.string.mushroom);


        // nightLength is far larger than dayLength (100000 against 450).
        game.nightLength = 100000;
        game.dayLength = 450;
        game.pathEnabled.enabled = false;
        game.clockEnabled.enabled = true;
        game.hudEnabled.enabled = false;
        game.hintEnabled.enabled = false;

        RotatingArm.turnEnabled = false;
        game.rainEnabled.enabled = false;
        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = false;
        game.hudEnabled.enabled = false;
        game.hintEnabled.enabled = false;
        return true;
    }
}
