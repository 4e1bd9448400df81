/*
 * Checks three engine rules: an import barter between two hunters swaps their items,
 * Quest.startQuest hands back a quest that is not finished, and a TileMap takes only as many types
 * as it has cells.
 */
package app.engine;

import static app.entity.CreatureProgramTest.quietWorld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.SparseIntArray;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.entity.Hunter;
import app.items.MilkItem;
import app.items.WoolItem;

/** Barter between two hunters, a started quest and a level map's types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class EngineRulesTest {

    @Test
    public void anImportBarterGivesTheImportersItemForThePartners() throws InterruptedException {
        quietWorld();
        // The two hunters are spawned 0.2 apart.
        Hunter buyer = Hunter.spawnHunter(2, 1), seller = Hunter.spawnHunter(2.2f, 1);
        buyer.addItem(new WoolItem());
        seller.addItem(new MilkItem());
        buyer.setAction(R.string.barter_import, seller, R.string.milk, 0);
        // The test needs the swap done after two calls; one call alone is not checked.
        buyer.performTrade(seller);
        buyer.performTrade(seller);
        assertNotNull(buyer.findItem(R.string.milk, 1));
        assertNull(buyer.findItem(R.string.woolitem, 1));
        assertNotNull(seller.findItem(R.string.woolitem, 1));
    }

    @Test
    public void aStartedQuestIsNotFinished() throws InterruptedException {
        quietWorld();
        Quest quest = new Quest() {
            public int[] requiredIds() { return new int[0]; }
            public HashSet<Integer> requiredSet() { return new HashSet<>(); }
            protected void onAdvance() { }
            public SparseIntArray getIcon() { return null; }
        };
        // Quest.quests is static, so the stub list is set for this test only and put back to null
        // in the finally block.
        Quest.quests = new ArrayList<>();
        Quest.quests.add(quest);
        try {
            assertSame(quest, Quest.startQuest(0));
            assertFalse(quest.finished);
        } finally {
            Quest.quests = null;
        }
    }

    @Test
    public void aMapTakesItsTypesFromALongerList() throws InterruptedException {
        GameEngine game = quietWorld();
        // A 2 by 2 map uses the first four of five types: cell 0 gets type 0, dirt, and cell 2
        // type 3, mountains.
        TileMap map = new TileMap(2, 2, new int[]{0, 1, 3, 1, 0}, true, game);
        assertEquals(4, map.tiles.size());
        assertEquals(R.string.dirt, map.tiles.get(0).resourceId);
        assertEquals(R.string.mountains, map.tiles.get(2).resourceId);
    }
}
