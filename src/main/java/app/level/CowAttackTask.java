package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;

import app.condition.ConditionNode;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Flower;
import app.entity.Mushroom;
import app.entity.Wolf;
import app.level.objects.TalkingHelper;

/**
 * Level where a fixed wolf program runs among randomly placed flowers, mushrooms and cows. It is
 * lost once the wolf is gone or depleted, and won when the wolf ends up left of x 2.3.
 */
public class CowAttackTask extends Level
{
    private Wolf wolf;

    /**
     * The 64 entries match the 32 × 2 cells passed to the super constructor: 4 rows of 14, plus 8.
     */
    private int[] tileMap = new int[] {
            0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0,
            0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0,
            1, 0, 0, 0, 0, 0, 2, 2
    };

    public CowAttackTask()
    {
        super(R.string.lvl8task, 32, 2);
        goalTiles = tileMap;
        isEnabled = false;
    }

    /**
     * Builds a fixed chain on the wolf: attack if a cow is in attack radius; else attack if a
     * mushroom is; else attack if a flower is; else move right. Each condition is the previous
     * one's else branch and has it as parent. Needs wolf set, so it runs only after setUp
     * creates the wolf.
     */
    private void buildProgram()
    {
        Herd root = wolf.getRootZone();
        ConditionNode cowNear = new ConditionNode(R.string.ifinattackradius);
        cowNear.value = R.string.cow;
        root.addItem(cowNear);
        cowNear.isExit = true;
        Tile attackCow = new Tile(R.string.attack);
        attackCow.parent = cowNear;
        attackCow.rightNeighbor = cowNear;
        cowNear.leftNeighbor = attackCow;
        cowNear.trueNext = attackCow;
        root.addItem(attackCow);

        ConditionNode mushroomNear = new ConditionNode(R.string.ifinattackradius);
        mushroomNear.value = R.string.mushroom;
        mushroomNear.parent = cowNear;
        mushroomNear.leftNeighbor = cowNear;
        cowNear.rightNeighbor = mushroomNear;
        cowNear.falseNext = mushroomNear;
        root.addItem(mushroomNear);
        Tile attackMushroom = new Tile(R.string.attack);
        attackMushroom.parent = mushroomNear;
        attackMushroom.rightNeighbor = mushroomNear;
        mushroomNear.leftNeighbor = attackMushroom;
        mushroomNear.trueNext = attackMushroom;
        root.addItem(attackMushroom);

        ConditionNode flowerNear = new ConditionNode(R.string.ifinattackradius);
        flowerNear.value = R.string.flower;
        flowerNear.parent = mushroomNear;
        flowerNear.leftNeighbor = mushroomNear;
        mushroomNear.rightNeighbor = flowerNear;
        mushroomNear.falseNext = flowerNear;
        root.addItem(flowerNear);
        Tile attackFlower = new Tile(R.string.attack);
        attackFlower.parent = flowerNear;
        attackFlower.rightNeighbor = flowerNear;
        flowerNear.leftNeighbor = attackFlower;
        flowerNear.trueNext = attackFlower;
        root.addItem(attackFlower);
        Tile moveRight = new Tile(R.string.move);
        moveRight.value = R.string.right;
        moveRight.slot = R.string.f0;
        moveRight.parent = flowerNear;
        moveRight.rightNeighbor = flowerNear;
        // This replaces the left neighbour set to attackFlower just above, so flowerNear ends with
        // moveRight on its left.
        flowerNear.leftNeighbor = moveRight;
        flowerNear.falseNext = moveRight;
        root.addItem(moveRight);
    }

    /**
     * Range is [3, width − 2). With width 32 that is 3.0 up to 30.0, so spawns always start right
     * of the 2.3 goal line.
     */
    private float randomX()
    {
        return (float) Math.random() * (width - 5.0f) + 3.0f;
    }

    /**
     * Range is [0, height − 0.6). With height 2 that is 0 up to 1.4.
     */
    private float randomY()
    {
        return (float) Math.random() * (height - 0.6f);
    }

    /**
     * Returns false only while the wolf exists and is not depleted. Otherwise it clears the field,
     * after which isGoalReached stays false.
     */
    @Override
    public boolean isLost()
    {
        if (this.wolf != null && !this.wolf.isDepleted()) {
            return false;
        }
        this.wolf = null;
        return true;
    }

    @Override
    public boolean isGoalReached()
    {
        // There is no wolf to test before setup or after a loss.
        if (wolf == null) return false;
        boolean reached = wolf.getPosX() < 2.3f;
        if (reached) {
            game.getTickCount();
        }
        return reached;
    }

    @Override
    public int getCounter(int i)
    {
        return 11111111;
    }

    @Override
    public int[] getGoalTiles()
    {
        return new int[] { R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        return null;
    }

    @Override
    protected int[] getLayout()
    {
        return new int[] {R.string.flower};
    }

    @Override
    public int getTipId()
    {
        return R.string.idea_randomstars;
    }

    @Override
    public void onMove(int moves)
    {
        int textId;
        // From move 321 on, every move clears the text and deactivates endSprite. The order of
        // cases in the switch below does not matter.
        if (moves > 320) {
            TalkingHelper.selectedTextId = 0;
            game.endSprite.deactivate();
            return;
        }
        switch (moves) {
            case 4:
                textId = R.string.lvl8_say2;
                break;
            case 60:
                textId = R.string.lvl8_say3;
                break;
            case 100:
                textId = R.string.lvl8_say4;
                break;
            // Hides the pointer and leaves the current text unchanged.
            case 250:
                game.pointer.deactivate();
                return;
            // Sets its own text and returns, so the shared assignment at the end is skipped. The
            // pointer stays on the wolf until move 250.
            case 155:
                TalkingHelper.selectedTextId = R.string.lvl8_say5;
                game.selectTarget(wolf);
                game.pointer.activate();
                return;
            case 230:
                textId = R.string.lvl8_say6;
                break;

            default:
                return;
        }
        TalkingHelper.selectedTextId = textId;
    }

    /**
     * Spawns 7 flowers, 6 mushrooms and 9 cows at random spots. The wolf then goes at (30, 0.6)
     * with water equal to its thirst threshold of 900.
     */
    @Override
    public boolean setUp()
    {
        GameEngine.taskLevel = false;
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        Flower.spawn(randomX(), randomY());
        game.world.add(new Mushroom(randomX(), randomY()));
        game.world.add(new Mushroom(randomX(), randomY()));
        game.world.add(new Mushroom(randomX(), randomY()));
        game.world.add(new Mushroom(randomX(), randomY()));
        game.world.add(new Mushroom(randomX(), randomY()));
        game.world.add(new Mushroom(randomX(), randomY()));
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());
        Cow.create(randomX(), randomY());

        wolf = new Wolf();
        wolf.setPosX(30.0f);
        wolf.setPosY(0.6f);
        wolf.water = 900;
        wolf.maxWater = 1900;
        wolf.thirstThreshold = 900;
        game.world.add(wolf);

        // Must come after the wolf is created, because the program is attached to the wolf's root
        // zone.
        buildProgram();

        game.pointer.setPositionAndRotation(game.heroPanel.posX - 1.0f, game.heroPanel.posY - 0.6f, -45.0f);
        game.cursor.visible = false;
        game.hintBox.visible = false;
        game.panel.visible = false;
        game.heroPanel.visible = true;
        game.banner.visible = false;
        game.extraIcon.visible = false;
        game.timerEnabled.enabled = true;
        game.scoreEnabled = false;
        return true;
    }

    @Override
    public void resetMoves()
    {
        game.setView(width, 0.5f);
    }
}
