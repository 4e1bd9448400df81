/*
 * Builds a one-cow level in which the cow must end up left of x = -1 after eating more than 20.
 * onStart places the cow and a grass tuft. target holds the cow weakly, so the object list is its
 * only strong holder. setUp hides the direction and grass tiles, switches off most game systems
 * and calls onStart on the world list. isLost and isGoalReached re-read the cow on every call.
 * onTick and onMove both write TalkingHelper.selectedTextId, and both stop once target is gone.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Grass;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class Level2 extends Level {

    /**
     * Held weakly. If the cow has been collected, get() returns null and isLost reports a loss.
     */
    private WeakReference<Cow> target;

    public Level2() {
        super(R.string.lvl2task);
        this.isEnabled = true;
    }

    @Override
    public boolean isLost() {

        // A missing, removed or depleted cow counts as a loss. Nulling target keeps later calls
        // losing and makes onMove return early.
        if(target==null||target.get()==null || (target.get()!=null
                && (target.get().isRemoved()||target.get().isDepleted()))){
            target = null;
            return true;
        }
        return false;

    }

    @Override
    public boolean isGoalReached() {

        // Won only while the cow is alive, with x below -1 and more than 20 eaten.
        return (null!=target && null!=target.get() && !target.get().isDepleted()
                && target.get().getPosX()<-1)
                && target.get().getTotalEaten()>20;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // Shifts the whole layout left by 10.8 when the list is ObjectManager.secondaryObjects.
        // The cow then sits at x = -10.8 + 1 = -9.8 instead of 1.
        float offset = (ObjectManager.secondaryObjects==objects)?-10.8f:0;

        Cow cow = new Cow();
        // Starts the cow above its hunger threshold, truncated by the int cast. A threshold of 100
        // gives (int)110.0 = 110.
        cow.food = (int)(cow.hungerThreshold*1.1f);
        objects.add(cow);

        // The reference is taken after the cow is added, so the list keeps the cow reachable while
        // it stays in the world.
        target = new WeakReference<>(cow);
        cow.setPosX(offset+1);
        cow.setPosY(-0.3f);
        // Grass goes two units left of the cow and one unit below it. With offset 0 that is (1 -
        // 2, -0.3 - 1) = (-1, -1.3).
        objects.add(new Grass(cow.getPosX()-2,cow.getPosY()-1));

    }

    @Override
    public int getCounter(int task) {
        // The same constant is returned whatever task is passed.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {

        int[] tiles = {R.string.eat,R.string.move};

        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // The only id in the returned set is move, one of the two goal tiles. setUp fills the
        // separate hiddenIds field.
        HashSet<Integer> prohib = new HashSet<>();
        prohib.add(R.string.move);

        return prohib;
    }


    @Override
    protected int[] getLayout() {

        return new int[]{R.string.cow};
    }

    @Override
    public int getTipId() {

        return R.string.tip_starpuzzle;
    }
    @Override
    protected void onTick(int time){

        if(target==null||target.get()==null){
            return;
        }
        Tile tmove = target.get().getRootZone().findById(R.string.move);
        Tile teat = target.get().getRootZone().findById(R.string.eat);


        // Default text for every tick; the branches below may overwrite it in the same tick.
        TalkingHelper.selectedTextId = R.string.lvl2_say7;

        // The bonus needs both tiles present, the move tile set to right, and at least one of them
        // linked. hasBonus is set only here and cleared only in setUp, so once earned it lasts for
        // the rest of the level.
        if(null!=tmove && null!=teat && tmove.value==R.string.right){
            if(tmove.isLinked()||teat.isLinked()){
                hasBonus = true;
                TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
            }
            else{
                TalkingHelper.selectedTextId = R.string.lvl2_say8;
            }

        }
        else{

            if(target.get().getRootZone().getItems().size()==1){

                // The pointer counts as on the item when it lies within 0.64 on each axis, a
                // square rather than a circle. Pointer (0.5, 0.3) against an item at (0, 0)
                // passes; (0.7, 0) does not.
                if(Math.abs(game.pointerSprite.posX-target.get().getRootZone().getItems()
                        .get(0).posX)<0.64f && Math.abs(game.pointerSprite.posY-target.get().getRootZone().getItems()
                        .get(0).posY)<0.64f){
                    TalkingHelper.selectedTextId = R.string.lvl2_say9;
                }

            }

        }

    }



    @Override
    public void onMove(int numMoves){

        // isLost nulls target on a loss, so from then on no text is chosen here.
        if(target==null){
            return;
        }
        else if(game.dialogOpen==false && hasBonus){
            TalkingHelper.selectedTextId = R.string.lvl2_say11;
        }
        else if(numMoves==4){
            TalkingHelper.selectedTextId = R.string.lvl2_say5;
        }
        else if(numMoves==105){
            TalkingHelper.selectedTextId = R.string.goinhead;
        }

    }

    @Override
    public boolean setUp() {
        // Copies isEnabled, set true in the constructor, into the engine-wide tutorial flag.
        GameEngine.tutorialEnabled = this.isEnabled;
        hasBonus = false;

        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);



        hiddenIds.add(R.string.grass);
        game.hudEnabled.enabled = false;
        game.hintEnabled.enabled = false;
        // The objects are placed before the day, night and feature flags below are assigned.
        onStart(game.world.getObjects());



        game.dayLength = 550;
        // nightLength is far larger than dayLength (100000 against 550).
        game.nightLength = 100000;
        RotatingArm.turnEnabled = false;
        game.pathEnabled.enabled = false;
        game.clockEnabled.enabled = true;

        game.rainEnabled.enabled = false;
        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = false;
        game.hudEnabled.enabled = false;
        game.hintEnabled.enabled = false;
        return true;
    }
}
