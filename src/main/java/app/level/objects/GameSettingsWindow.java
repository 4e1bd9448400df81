/*
 * A centered window with four fill bars that closes on certain taps. activate turns on the window
 * and its bars, then calls onStart to set each fill from game values. deactivate turns them all
 * off again. draw adds the title over the base sprite, and updateCollision decides which taps
 * close the window.
 */
package app.level.objects;

import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;

/**
 * Window with bars for sun, wetness, CO2 and O2, refilled from the game's values each time it
 * opens.
 */
public class GameSettingsWindow extends Sprite {

    public ArrowPairSprite sunBar;
    public ArrowPairSprite wetnessBar;
    public LabeledSprite co2Bar;
    public LabeledSprite o2Bar;

    public GameSettingsWindow() {
        super(R.drawable.window, R.string.window_gamesettings);
        visible = true;
        boxCollision = false;
        scaleX = 4.0f;
        scaleY = 4.0f;
        opacity = 0;
        hasShadow = true;
        setPosition(0,0);

        // The bars share the window's x and sit at fixed y offsets, from CO2 lowest to sun
        // highest. The integer argument differs between the labeled and arrow bars.
        co2Bar = new LabeledSprite(posX, -1.15f, 4, R.string.co2, true);
        o2Bar = new LabeledSprite(posX, -0.7f, 3, R.string.o2, true);
        wetnessBar = new ArrowPairSprite(posX, -0.14999998f, 5, R.string.wetness);
        sunBar = new ArrowPairSprite(posX, 0.40000004f, 5, R.string.sunbar);
    }

    @Override
    public void onStart() {
        // Sun and wetness fills are inverted. sunMax 10 with sunValue 4 gives (10 - 4) / 10 = 0.6,
        // so the bar grows as the value shrinks. CO2 and O2 fills are plain value over max ratios.
        float fill = (game.sunMax - game.sunValue) / game.sunMax;
        sunBar.setFill(fill);
        fill = (game.wetnessMax - game.wetnessValue) / game.wetnessMax;
        wetnessBar.setFill(fill);
        fill = game.co2Value / game.co2Max;
        co2Bar.setFill(fill);
        fill = game.o2Value / game.o2Max;
        o2Bar.setFill(fill);
    }

    @Override
    public void draw() {
        super.draw();
        if (active && visible) {
            // TextRenderer.color is a shared static array, so it is set to opaque black before
            // each title draw.
            TextRenderer.color[0] = 0.0f;
            TextRenderer.color[1] = 0.0f;
            TextRenderer.color[2] = 0.0f;
            TextRenderer.color[3] = 1.0f;
            renderer.textRenderer.drawText(posX, posY + 1.72f, 1.8f, game.getString(typeId));
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        sunBar.deactivate();
        wetnessBar.deactivate();
        co2Bar.deactivate();
        o2Bar.deactivate();
    }

    @Override
    public boolean updateCollision() {
        if (super.updateCollision()) {
            // A tap inside the window closes it only in two places. The first is within 20 of x 70
            // and within 10 of y 8. The second is x between 40 and 60 with y above 75. Either way
            // false is returned.
            if ((Math.abs(game.pointerX - 70.0f) < 20.0f) && (Math.abs(game.pointerY - 8.0f) < 10.0f)
                    || game.pointerX > 40.0f && game.pointerX < 60.0f && game.pointerY > 75.0f) {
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
        // The bars are activated after the window, and onStart runs last, so the fills are written
        // once everything is on.
        super.activate();
        sunBar.activate();
        wetnessBar.activate();
        co2Bar.activate();
        o2Bar.activate();
        onStart();
    }
}
