/*
 * Tile that continues execution in a randomly chosen neighbouring tile. execute gathers the up,
 * down, right and left neighbours, leaving out missing ones and the tile's parent. It picks one
 * uniformly with Math.random and runs it at once with the same creature and target.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class RandomBranch extends Animal {

    public RandomBranch() {
        super(R.string.random);
        imageIdBase = R.drawable.random;
        name = game.getString(R.string.tiprandom);
    }

    @Override
    public void onChoose(Tile tile, int track) {
        // Nothing to do
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {

        CopyOnWriteArrayList<Tile> liveTiles = new CopyOnWriteArrayList<>();
        Tile t = tile.upNeighbor;
        // Skipping the parent keeps the random step from going back into the parent tile.
        if (t != null && t != tile.parent) {
            liveTiles.add(t);
        }
        t = tile.downNeighbor;
        if (t != null && t != tile.parent) {
            liveTiles.add(t);
        }
        t = tile.rightNeighbor;
        if (t != null && t != tile.parent) {
            liveTiles.add(t);
        }
        t = tile.leftNeighbor;
        if (t != null && t != tile.parent) {
            liveTiles.add(t);
        }
        if(liveTiles.size() > 0) {
            // With three eligible neighbours, size times Math.random lies in [0, 3) and truncates
            // to index 0, 1 or 2.
            Tile chosen = liveTiles.get(
                    (int) (liveTiles.size() * Math.random())
            );
            return chosen.typeInfo.execute(creature, chosen, target);
        }
        // With no eligible neighbour, the tile returns itself and runs nothing.
        return tile;
    }
}
