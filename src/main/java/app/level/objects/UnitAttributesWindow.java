/*
 * A window of five bars showing the selected creature's attributes. activate turns on the window
 * and all bars, then calls onStart to set each fill from the creature's value over the game's
 * maximum. deactivate turns them all off, draw adds the black title text, and updateCollision
 * closes the window on two tap zones or on any tap outside it.
 */
package app.level.objects;

import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;
import app.entity.Creature;

public class UnitAttributesWindow extends Sprite {

    public ArrowPairSprite timeToEatBar;
    public ArrowPairSprite timeToAttackBar;
    public ArrowPairSprite goSpeedBar;
    public ArrowPairSprite seeRadiusBar;
    public ArrowPairSprite dmgBar;

    public UnitAttributesWindow() {
        super(R.drawable.window, R.string.window_unitsettings);
        visible = true;
        boxCollision = false;
        scaleX = 4.0f;
        scaleY = 4.0f;
        opacity = 0;
        hasShadow = true;
        setPosition(0,0);

        // The bars are stacked 0.55 apart, from y 1.1 down to -1.1. Unlike the bars in
        // GameSettingsWindow, both arrow flags are set on each bar.
        timeToEatBar = new ArrowPairSprite(posX, 1.1f, 5, R.string.timetoeat);
        timeToEatBar.leftEnabled = true;
        timeToEatBar.rightEnabled = true;

        timeToAttackBar = new ArrowPairSprite(posX, 0.55f, 5, R.string.timetoattack);
        timeToAttackBar.leftEnabled = true;
        timeToAttackBar.rightEnabled = true;

        goSpeedBar = new ArrowPairSprite(posX, 0.0f, 5, R.string.goSpeed);
        goSpeedBar.leftEnabled = true;
        goSpeedBar.rightEnabled = true;

        seeRadiusBar = new ArrowPairSprite(posX, -0.55f, 5, R.string.seeRadius);
        seeRadiusBar.leftEnabled = true;
        seeRadiusBar.rightEnabled = true;

        dmgBar = new ArrowPairSprite(posX, -1.1f, 5, R.string.dmg);
        dmgBar.leftEnabled = true;
        dmgBar.rightEnabled = true;
    }

    @Override
    public void onStart() {

        // When the selected actor is not a Creature, the bars keep whatever fills they had before.
        if (game.selectedActor instanceof Creature) {
            Creature c = (Creature) game.selectedActor;
            // Each fill is the creature's value over the game's maximum: eatDuration 30 with
            // eatMax 60 gives 0.5.
            float p = c.eatDuration / game.eatMax;
            timeToEatBar.setFill(p);

            // The other four fills follow the same ratio rule. For example, speed 3 with speedMax
            // 6 gives 0.5.
            p = c.speed / game.speedMax;
            goSpeedBar.setFill(p);

            p = c.attackPower / game.attackMax;
            dmgBar.setFill(p);

            p = c.viewRange / game.viewMax;
            seeRadiusBar.setFill(p);

            p = c.attackCooldown / game.attackCooldownMax;
            timeToAttackBar.setFill(p);
        }
    }

    @Override
    public void draw() {
        super.draw();
        if (active && visible) {
            TextRenderer.color[0] = 0.0f;
            TextRenderer.color[1] = 0.0f;
            TextRenderer.color[2] = 0.0f;
            TextRenderer.color[3] = 1.0f;
            renderer.textRenderer.drawText(posX, posY + 1.72f, 2.0f, game.getString(typeId));
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        timeToEatBar.deactivate();
        timeToAttackBar.deactivate();
        goSpeedBar.deactivate();
        seeRadiusBar.deactivate();
        dmgBar.deactivate();
    }

    @Override
    public boolean updateCollision() {
        if (super.updateCollision()) {
            // The close zones are the top-right box (x 74 to 85, y below 15) and the bottom strip
            // (x 40 to 60, y above 76). False is returned even for taps the window handled.
            if ((game.pointerX > 74.0f && game.pointerX < 85.0f && game.pointerY < 15.0f)
                    || game.pointerX > 40.0f && game.pointerX < 60.0f && game.pointerY > 76.0f) {
                deactivate();
            }

            return false;
        } else if (visible && collidable && active) {
            deactivate();
        }

        return false;
    }

    @Override
    public void activate() {
        super.activate();
        timeToEatBar.activate();
        timeToAttackBar.activate();
        goSpeedBar.activate();
        seeRadiusBar.activate();
        dmgBar.activate();
        // onStart runs after every bar is active, so the fills reflect the actor selected when the
        // window opens.
        onStart();
    }
}
