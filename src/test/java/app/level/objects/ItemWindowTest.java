package app.level.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.engine.GameEngine;
import app.engine.Item;
import app.entity.Hunter;

/** The item window: drawn from the items' registered icons, and an item costs its level in power. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ItemWindowTest {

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
        try {
            Start.run(activity, 200);
        } finally {
            System.setErr(err);
        }
        assertEquals("", log.toString());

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
}
