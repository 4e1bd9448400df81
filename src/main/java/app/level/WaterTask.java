/*
 * A sheep starts with water and food at exactly its thirst and hunger thresholds, next to four
 * grass patches and one water source. Each tick, onTick looks up tiles in the sheep's root program
 * and picks a hint, and once every required tile is present it sets hasBonus. With hasBonus set
 * and the level not done, onMove caps the water source at 1500 health each move and shows the done
 * mark; otherwise it plays scripted hints at fixed move counts. Winning needs the sheep to drink
 * above its threshold and to have eaten more than 500. setUp hides the direction and food ids
 * before calling onStart, which sets the sheep field that onTick dereferences.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Grass;
import app.entity.Sheep;
import app.entity.Water;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class WaterTask extends Level
{
    private Sheep sheep;

    public WaterTask()
    {
        super(R.string.lvlwatertask);
    }

    @Override
    public boolean isLost()
    {
        // Lost when the sheep is absent or depleted. The field is then cleared, which also keeps
        // isGoalReached from firing.
        if (sheep != null) {
            if (!sheep.isDepleted()) {
                return false;
            }
            sheep = null;
        }
        return true;
    }

    @Override
    public boolean isGoalReached()
    {
        // Won only when water exceeds thirstThreshold + 1 and more than 500 has been eaten in
        // total; both must hold.
        return sheep != null && sheep.water > sheep.thirstThreshold + 1 && sheep.getTotalEaten() > 500;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects)
    {
        // Actors added to ObjectManager.secondaryObjects are shifted 10.8 to the left, as in the
        // other two-list levels.
        float offset = ObjectManager.secondaryObjects == objects ? -10.8f : 0;
        sheep = new Sheep();
        // Water starts at thirstThreshold, so the win check needs at least two more units of
        // water.
        sheep.water = sheep.thirstThreshold;
        sheep.food = sheep.hungerThreshold;
        objects.add(sheep);
        sheep.setPosX(offset);
        sheep.setPosY(-0.5f);
        sheep.cooldown = 100000;
        // Grass is placed at x offsets -2, +2, -1 and +1, with the water source at -0.5 between
        // them.
        objects.add(new Grass(offset - 2.0f, -1.0f));
        objects.add(new Grass(offset + 2.0f, -0.7f));
        objects.add(new Grass(offset - 1.0f, -0.5f));
        objects.add(new Grass(offset + 1.0f, -0.5f));
        objects.add(new Water(offset - 0.5f, -0.7f));
    }

    @Override
    public int getCounter(int i)
    {
        return 11111111;
    }

    @Override
    public int[] getGoalTiles()
    {
        return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.approach, R.string.drink};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // Returns a new set holding drink and ifdehydrated each time. setUp separately adds eight
        // more ids to the inherited hiddenIds field.
        HashSet<Integer> hidden = new HashSet<>();
        hidden.add(R.string.drink);
        hidden.add(R.string.ifdehydrated);
        return hidden;
    }

    @Override
    protected int[] getLayout()
    {
        return new int[] {R.string.sheep};
    }

    @Override
    public int getTipId()
    {
        return R.string.tip_talkalgo;
    }

    /**
     * Needs sheep set by onStart. An empty program gives lvlw_4, then lvlw_5 from tick 110. A
     * missing water sight, approach or drink gives lvlw_5. After that, a missing grass sight gives
     * lvlw_6 and a missing sleep gives lvlw_7. With all of these present, hasBonus is set.
     */
    @Override
    protected void onTick(int tick)
    {
        int textId;
        // Every lookup uses the root zone only, so a tile that sits only in another zone does not
        // count.
        Herd zone = sheep.getRootZone();
        Tile tileIfWater = zone.findByIdAndVariant(R.string.ifsee, R.string.water);
        Tile tileIfGrass = zone.findByIdAndVariant(R.string.ifsee, R.string.grass);
        Tile tileApproach = zone.findById(R.string.approach);
        Tile tileEat = zone.findById(R.string.eat);
        Tile tileSleep = zone.findById(R.string.sleep);
        Tile tileDrink = zone.findById(R.string.drink);

        if (zone.getItems().size() == 0) {
            if (tick >= 110) {
                textId = R.string.lvlw_5;
            } else {
                textId = R.string.lvlw_4;
            }
        } else {
            if (tileIfWater == null || tileApproach == null || tileDrink == null) {
                textId = R.string.lvlw_5;
            } else {
                if (tileIfGrass == null) {
                    textId = R.string.lvlw_6;
                } else if (tileSleep == null) {
                    textId = R.string.lvlw_7;
                } else {
                    // hasBonus is set here and is cleared only by setUp. Once set, onMove switches
                    // to its bonus branch on every later move.
                    hasBonus = true;
                    textId = R.string.gotovo_jmi_galky;
                }
            }
        }
        TalkingHelper.selectedTextId = textId;
    }

    @Override
    public void onMove(int moves)
    {
        int textId;
        if (sheep == null) return;
        // Before the bonus, or once the level is done, hints change only at moves 4, 85, 170 and
        // 215. Every other move count returns and leaves the text as it is.
        if (game.levelDone || !hasBonus) {
            switch (moves) {
                case 4:  textId = R.string.lvlw_1; break;
                case 85: textId = R.string.lvlw_2; break;
                case 170: textId = R.string.lvlw_3; break;
                case 215: textId = R.string.goinhead; break;
                default: return;
            }
        } else {
            // With the bonus, each move caps the water source at 1500 health if it is above that.
            // It also shows lvlw_8 and activates the done mark.
            Water poolOfWater = (Water) game.findUnit(R.string.water);
            if (poolOfWater != null) {
                if (poolOfWater.currentHealth() > 1500) {
                    poolOfWater.setHealth(1500);
                }
            }
            textId = R.string.lvlw_8;
            game.doneMark.visible = true;
            game.doneMark.activate();
        }
        TalkingHelper.selectedTextId = textId;
    }

    @Override
    public boolean setUp()
    {
        GameEngine.taskLevel = true;
        hasBonus = false;
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        hiddenIds.add(R.string.grass);
        hiddenIds.add(R.string.mushroom);
        hiddenIds.add(R.string.meat);
        hiddenIds.add(R.string.water);
        // onStart runs after the hidden ids are added, and it assigns the sheep that onTick and
        // onMove use.
        onStart(game.world.getObjects());
        game.scoreGoal = 1550;
        // With scoreGoal 1550, extraGoal becomes 1550 × 2 − 50 = 3050.
        game.extraGoal = game.scoreGoal * 2 - 50;
        game.cursor.visible = false;
        RotatingArm.turnEnabled = false;
        game.hintBox.visible = false;
        game.sideIcon.visible = false;
        game.heroPanel.visible = false;
        game.banner.visible = false;
        game.panel.visible = true;
        game.extraIcon.visible = false;

        return true;
    }
}
