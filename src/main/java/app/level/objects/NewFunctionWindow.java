/*
 * A naming window for the selected creature's current Herd. activate clears the Android text field
 * and shows it; deactivate hides the field and the system UI. Confirming in the bottom strip
 * builds two Herds named from the text field, each given the old Herd's items through copyItems.
 * One becomes the creature's current Herd, owned by it and added to its zone list. The other goes
 * to game.savedLists, and the old Herd is then emptied.
 */
package app.level.objects;

import android.view.View;

import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Herd;
import app.engine.Sprite;
import app.entity.Creature;

public class NewFunctionWindow extends Sprite {

    public NewFunctionWindow() {
        super(R.drawable.window, R.string.window_newfunc);
        visible = true;
        boxCollision = false;
        scaleX = 4.0f;
        scaleY = 4.0f;
        opacity = 0;
        hasShadow = true;
        setPosition(0,0);
    }

    @Override
    public void onStart() {}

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
        game.activity.nameEditText.setVisibility(View.INVISIBLE);
        game.activity.gameView.hideSystemUi();
    }

    @Override
    public boolean updateCollision() {
        if (super.updateCollision()) {
            // A tap in the top-right box (x 74 to 85, y below 15) skips all changes and closes the
            // window. A tap elsewhere inside the window, apart from the bottom strip, returns true
            // and keeps it open.
            if (!(game.pointerX > 74.0f && game.pointerX < 85.0f && game.pointerY < 15.0f)) {
                if (!(game.pointerX > 40.0f && game.pointerX < 60.0f && game.pointerY > 76.0f)) {
                    return true;
                }
                // Requires game.selectedActor to be a Creature with a non-null currentZone;
                // otherwise the cast or the oldZone calls throw.
                Creature c = (Creature) game.selectedActor;
                Herd oldZone = c.currentZone;
                Herd newZone = new Herd(0, game.activity.nameEditText.getText().toString());
                newZone.copyItems(oldZone.getItems());
                newZone.owner = c;
                c.currentZone = newZone;
                c.getZones().add(newZone);

                // The name text is read a second time for the saved copy, so both Herds carry the
                // same name.
                newZone = new Herd(0, game.activity.nameEditText.getText().toString());
                newZone.copyItems(oldZone.getItems());
                game.savedLists.add(newZone);
                // The old Herd is cleared only after both copies have taken its items, so this
                // step must stay last.
                oldZone.clearItems();
            }

            deactivate();
            return true;
        } else {
            // A tap outside the window leaves it open, because this override does not close on
            // outside taps.
            return false;
        }
    }

    @Override
    public void activate() {
        super.activate();
        game.activity.nameEditText.setText("");
        game.activity.nameEditText.setVisibility(View.VISIBLE);
    }
}
