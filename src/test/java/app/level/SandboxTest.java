package app.level;

import static com.zaldelia.lifecode.Start.*;
import static org.junit.Assert.*;

import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;

import java.util.ArrayList;

import app.engine.Actor;
import app.engine.GameEngine;
import app.engine.Sprite;
import app.engine.TileMap;
import app.entity.Bonfire;
import app.entity.Child;
import app.entity.Cow;
import app.entity.Creature;
import app.entity.GardenBed;
import app.entity.Grass;
import app.entity.House;
import app.entity.Hunter;
import app.entity.Meat;
import app.entity.Woman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sandbox from the main menu's button, and the world rules it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SandboxTest {

    private MyActivity activity;
    private GameEngine game;
    private float scroll;

    private void tapHud(Sprite s) throws InterruptedException {
        tap(activity, game.toScreenX(s.posX) * 19.2f, game.toScreenY(s.posY) * 10.8f);
    }

    /** A bar's right (or left) arrow, where ArrowPairSprite tests it. */
    private void tapArrow(Sprite bar, boolean right) throws InterruptedException {
        float x = bar.posX + (right ? 1 : -1) * (bar.scaleX / 2 + bar.scaleY);
        tap(activity, game.toScreenX(x) * 19.2f, game.toScreenY(bar.posY) * 10.8f);
    }

    /** A unit on the map, in the frame Actor.isTouched tests. */
    private void tapUnit(Actor a) throws InterruptedException {
        float c = a.getDrawScale() / 2;
        tap(activity, (100 - (a.posX + c - game.viewX + game.viewOffsetX) / game.screenWidth * 100) * 19.2f,
                (100 - (a.posY + c - game.viewY + game.viewOffsetY) / game.screenHeight * 100) * 10.8f);
    }

    /** Drags the kind's row of the open units panel onto the map at pixel (x, y). */
    private void place(int id, float x, float y) throws InterruptedException {
        int row = new ArrayList<>(game.getUnlockedIds()).indexOf(id);
        drag(activity, 100, (13 - 21 * scroll + 13 * row) * 10.8f, x, y);
    }

    /** A drag along the panel's strip scrolls its list (clamped at its top). */
    private void scrollPanel(boolean down) throws InterruptedException {
        drag(activity, 100, down ? 1000 : 50, 100, down ? 50 : 1000);
        scroll = Math.max(0, scroll + (down ? 1 : -1) * 950 / 10.8f * 0.05f);
    }

    private Actor last(int id) {
        Actor found = null;
        for (Actor a : game.world.getObjects()) if (a.resourceId == id) found = a;
        return found;
    }

    private void start() throws InterruptedException {
        activity = launch(Robolectric.buildActivity(MyActivity.class));
        game = activity.game;
        run(activity, 300);
        tapHud(game.dayPanel);
    }

    @Test
    public void userPlacesTunesAndWatchesTheSandbox() throws Exception {
        start();
        assertSame(game.sandboxLevel, game.level);
        assertEquals(GameEngine.Screen.scGame, game.getCurrentScreen());
        tap(activity, 30, 540);
        assertTrue(game.sandboxPanel.isOpen);

        // Cows up to the kind's limit; the one after is refused. One wolf, the second refused.
        int limit = game.level.getCounter(R.string.cow);
        for (int i = 0; i < 5; i++) place(R.string.cow, 500 + 200 * i, 300);
        assertEquals(limit, game.countUnits(R.string.cow));
        scrollPanel(true);
        place(R.string.hunter, 1300, 800);
        scrollPanel(true);
        place(R.string.wolf, 600, 800);
        place(R.string.wolf, 900, 800);
        assertEquals(1, game.countUnits(R.string.wolf));
        Creature wolf = (Creature) last(R.string.wolf);
        assertEquals(R.string.ifhungry, wolf.getRootZone().getItems().get(0).typeInfo.id);

        // An item for the hunter, and its speed raised through the attributes window.
        Hunter hunter = (Hunter) last(R.string.hunter);
        tapUnit(hunter);
        assertSame(hunter, game.hero);
        tapHud(game.hudSprite);
        assertTrue(game.itemWindow.active);
        tap(activity, 26 * 19.2f, 28 * 10.8f);
        assertEquals(1, hunter.inventory.size());
        float speed = hunter.speed;
        tapHud(game.sidePanel);
        tapArrow(game.attributesWindow.goSpeedBar, true);
        assertEquals(speed + 0.1f * game.speedMax, hunter.speed, 1e-5);

        // The world's sun and wetness through the settings window: the bars follow the arrows.
        tapHud(game.anchorSprite);
        assertTrue(game.settingsWindow.active);
        float sunFill = game.settingsWindow.sunBar.fill, wetFill = game.settingsWindow.wetnessBar.fill;
        tapArrow(game.settingsWindow.sunBar, true);
        tapArrow(game.settingsWindow.wetnessBar, false);
        assertEquals(sunFill + 0.1f, game.settingsWindow.sunBar.fill, 1e-5);
        assertEquals(wetFill - 0.1f, game.settingsWindow.wetnessBar.fill, 1e-5);

        // A cow's details: its population bar raises the limit to ten, and ten cows mark the
        // 10-cow achievement.
        Actor cow = last(R.string.cow);
        tapUnit(cow);
        tapHud(game.mainSprite);
        assertTrue(game.detailsWindow.active);
        while (game.level.getCounter(R.string.cow) < 10) tapArrow(game.detailsWindow.populationBar, true);
        scrollPanel(false);
        scrollPanel(false);
        for (int i = game.countUnits(R.string.cow); i < 10; i++) place(R.string.cow, 500 + 120 * i, 500);
        assertEquals(10, game.countUnits(R.string.cow));
        // Once a second (every 20th tick) the unit counts go to the achievements.
        for (int i = 0; i < 20; i++) game.tick();
        assertTrue(game.prefs.getBoolean(activity.getString(R.string.achievement_10_cow), false));

        // The destroy button takes the selected cow out of the world.
        tapUnit(cow);
        tapHud(game.mainSprite);
        tapHud(game.detailsWindow.destroyButton);
        assertFalse(game.world.getObjects().contains(cow));
        assertEquals(9, game.countUnits(R.string.cow));

        // Left to themselves, a hungry cow eats grass and the hungry wolf goes hunting.
        Cow hungry = (Cow) last(R.string.cow);
        hungry.food = hungry.hungerThreshold;
        wolf.food = wolf.hungerThreshold;
        int eaten = hungry.totalEaten;
        float wolfX = wolf.posX, wolfY = wolf.posY;
        for (int i = 0; i < 200; i++) game.tick();
        assertTrue(hungry.totalEaten > eaten);
        assertTrue(wolf.posX != wolfX || wolf.posY != wolfY);
    }

    @Test
    public void breedingStaysWithinThePopulationLimit() throws Exception {
        start();
        game.paused = true;
        Cow cow = Cow.create(3, 3);
        // Cows up to the level's limit for their kind (the shared count canBreed compares).
        while (cow.getCount() < game.level.getCounter(R.string.cow)) Cow.create(4, 3);
        while (game.level.getCounter(R.string.cow) < cow.getCount()) game.level.incrementCounter(R.string.cow);
        int cows = game.countUnits(R.string.cow);
        cow.cooldown = 0;
        cow.eatProgress = 1000;
        cow.update(1);
        assertEquals(cows, game.countUnits(R.string.cow));
        game.level.incrementCounter(R.string.cow);
        cow.update(1);
        cow.eatProgress = 1000;
        cow.update(1);
        assertEquals(cows + 1, game.countUnits(R.string.cow));
        Cow calf = (Cow) last(R.string.cow);
        assertEquals(cow.getRootZone().getItems().size(), calf.getRootZone().getItems().size());
        assertEquals(0.2f, calf.getScale(), 1e-5);
    }

    @Test
    public void aStarvingCowDiesAndLeavesMeat() throws Exception {
        start();
        Cow cow = Cow.create(3, 3);
        cow.food = 0;
        for (int i = 0; i < 40 && game.world.getObjects().contains(cow); i++) run(activity, 500);
        assertFalse(game.world.getObjects().contains(cow));
        boolean meat = false;
        for (Actor a : game.world.getObjects()) meat |= a instanceof Meat && a.posX == cow.posX && a.posY == cow.posY;
        assertTrue(meat);
    }

    @Test
    public void eatenGrassGrowsBackAndTheAirFollowsTheUnits() throws Exception {
        start();
        TileMap map = game.renderer.currentModel;
        Grass tile = map.tiles.get(0);
        tile.takeDamage(10000);
        tile.takeDamage(1);
        assertEquals(R.string.dirt, tile.resourceId);
        assertFalse(game.world.getObjects().contains(tile));
        game.wetnessValue = 0;
        game.co2Value = game.o2Value = 5;
        for (int i = 0; i < 25; i++) game.tick();
        assertEquals(R.string.grass, tile.resourceId);
        assertTrue(game.world.getObjects().contains(tile));
        // Seventy-two grass tiles take in more CO2 than a cow breathes out, and give O2.
        assertTrue(game.co2Value < 5 && game.o2Value > 5);
    }

    /** A child takes a child's place, a place whose occupant is gone is free, and a save keeps no one who left. */
    @Test
    public void aHouseSeatsEachOccupantInItsOwnPlace() throws Exception {
        start();
        House house = House.createAt(2, 2);
        Child child = new Child();
        house.interact(child, null);
        assertNull(house.getHunter());
        assertSame(child, house.getChild(1));
        // A woman who went in and is gone (collected) leaves the fence to the next one.
        house.interact(new Woman(), null);
        for (int i = 0; i < 50 && house.getWoman() != null; i++) System.gc();
        Woman woman = new Woman();
        house.interact(woman, null);
        assertSame(woman, house.getWoman());
        // A hunter saved inside, sent out and saved again is not brought back on loading.
        Hunter hunter = new Hunter();
        game.world.add(hunter);
        house.interact(hunter, null);
        house.releaseReferences();
        house.clearRefs();
        house.releaseReferences();
        house.afterLoad();
        assertNull(house.getHunter());
    }

    /** A hunter with no item at an empty bed plants nothing; a bonfire is drawn with the world. */
    @Test
    public void anEmptyBedAndABonfireTakeTheirTurn() throws Exception {
        start();
        GardenBed bed = new GardenBed();
        assertEquals(0, bed.interact(new Hunter(), null));
        assertEquals(0, bed.getIconId());
        Bonfire fire = new Bonfire();
        game.world.add(fire);
        run(activity, 100);
        assertNotNull(fire.getSprite());
    }
}
