package app.level.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Hunter;

/**
 * The item window: drawn from the items' registered icons, and an item costs its level in power; the
 * tile params window's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = ItemWindowTest.GlDraws.class)
public class ItemWindowTest {

    /** Robolectric's GL, which also keeps each draw call's program and bound texture. */
    @Implements(GLES20.class)
    public static class GlDraws extends ShadowGLES20 {
        public static final List<int[]> draws = Collections.synchronizedList(new ArrayList<>());
        private static int texture;

        @Implementation
        protected static void glBindTexture(int target, int id) {
            texture = id;
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(new int[]{GameRenderer.currentProgram, texture});
        }

        public static boolean drawn(int texture) {
            synchronized (draws) {
                return draws.stream().anyMatch(d -> d[1] == texture);
            }
        }
    }

    @Test
    public void itemCostsMorePowerThanItsLevelAndTheWindowDrawsCleanly() throws Exception {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class);
        MyActivity activity = Start.launch(controller);
        GameEngine game = activity.game;
        Start.run(activity, 300);
        game.startLevel(game.sandboxLevel);
        Hunter hunter = (Hunter) game.createUnit(R.string.hunter);
        game.selectTarget(hunter);
        game.paused = true;
        Start.tap(activity, game.toScreenX(game.hudSprite.posX) * 19.2f, game.toScreenY(game.hudSprite.posY) * 10.8f);
        assertTrue(game.itemWindow.active);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        GlDraws.draws.clear();
        try {
            Start.run(activity, 200);
        } finally {
            System.setErr(err);
        }
        assertEquals("", log.toString());
        // The first row, where the taps below land, is drawn too.
        for (Integer key : new ArrayList<>(Item.classRegistry.keySet()).subList(0, 4)) {
            assertTrue(GlDraws.drawn(GameRenderer.textureCache.get(game.drawableMap.get(key))));
        }

        // The first cell; exactly its level in power is not enough, and the toast tells the shortfall.
        Item first = Item.create(Item.classRegistry.keySet().iterator().next());
        game.power = first.level;
        Start.tap(activity, 26 * 19.2f, 28 * 10.8f);
        assertNull(hunter.inventory);
        assertTrue(game.itemWindow.active);
        assertEquals(activity.getString(R.string.needpower) + " 0", ShadowToast.getTextOfLatestToast());
        game.power = first.level + 0.5f;
        Start.tap(activity, 26 * 19.2f, 28 * 10.8f);
        assertSame(first.getClass(), hunter.inventory.iterator().next().getClass());
        assertFalse(game.itemWindow.active);
        controller.pause().stop().destroy();
    }

    /**
     * The params window, reopened on a second tile, sets it to the direction or the zone that its
     * row is scrolled onto, also where that row was last picked on the first tile.
     */
    @Test
    public void paramsWindowSetsEachTileToWhatItsRowIsScrolledOnto() throws Exception {
        MyActivity activity = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine game = activity.game;
        Start.run(activity, 300);
        game.startLevel(game.sandboxLevel);
        Cow cow = (Cow) game.createUnit(R.string.cow);
        for (String name : new String[]{"Graze", "Nap"}) {
            Herd zone = new Herd(0, name);
            zone.owner = cow;
            cow.getZones().add(zone);
        }
        Herd main = cow.currentZone;
        Tile[] moves = {main.createItem(R.string.move), main.createItem(R.string.move)};
        Tile[] calls = {main.createItem(R.string.puzzlefunc), main.createItem(R.string.puzzlefunc)};
        List<Integer> dirs = new ArrayList<>(game.level.filterHidden(moves[0].typeInfo.valueChoices(moves[0])));
        int[] zones = calls[0].typeInfo.slotChoices(calls[0]);
        for (int i = 0; i < 2; i++) {
            // A move tile's directions are its top row, a function tile's zones its bottom row.
            game.selectedTile = moves[i];
            game.paramsWindow.activate();
            game.touchY = 30;
            game.paramsWindow.scroll(dirs.size());
            game.selectedTile = calls[i];
            game.paramsWindow.activate();
            game.touchY = 70;
            game.paramsWindow.scroll(zones.length);
            assertEquals(dirs.get(dirs.size() - 1).intValue(), moves[i].value);
            assertEquals(zones[zones.length - 1], calls[i].slot);
            // The second tiles start on the first direction and the first zone.
            moves[1].assignValue(dirs.get(0));
            calls[1].setSlot(zones[0]);
        }
    }
}
