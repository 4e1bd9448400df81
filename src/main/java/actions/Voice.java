/*
 * Action tile that makes the creature emit one of its owner's sounds. The tile's value is an index
 * into the owner's getFrameIds array. valueChoices offers indices 0 to length minus 1, onChoose
 * plays the sound at the chosen index as a preview, and execute signals that index within the
 * creature's search range.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class Voice extends Animal {
    public Voice() {
        super(R.string.voice);
        randomizable = true;
        canBeEmpty = false;
        imageIdBase = R.drawable.voice;
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        int[] voices = tile.board.owner.getFrameIds();
        Set<Integer> set = new HashSet<>();
        // An array of three ids yields the choices 0, 1 and 2, not the ids themselves.
        for (int i = 0; i < voices.length; i++) {
            set.add(i);
        }
        return set;
    }

    @Override
    public void onChoose(Tile tile, int track) {
        // A track of -1 plays nothing.
        if (track != -1) {
            int[] voices = tile.board.owner.getFrameIds();
            game.playSound(voices[track]);
        }
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {
        // The voice index is passed to signal with the search range. The tile then repeats.
        creature.signal(
                tile.value,
                creature.getSearchRange(),
                target
        );

        return tile;
    }
}
