package app.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import app.entity.*;
import music.MusicPlayer;
import app.level.*;
import app.level.objects.*;

/**
 * Holds the screen, the current level, the world and the input state. init() runs once in
 * MyActivity.onCreate, initWorld() once the GL surface exists; tick() runs every 50 ms and
 * saveProgress() every second, each on its own Timer thread.
 */
public class GameEngine {

    public enum Screen { scMainMenu, scGame, scPole, scSettings, scBrain }

    /** A switch, tip or timer that the levels set, reset and advance. */
    public static class Toggle {
        public boolean enabled, done;
        public int ticks;
        public void reset() { ticks = 0; done = false; }
        public void tick() { ticks++; }
    }

    /** A HUD bar whose fill eases toward the progress it is given; color picks the fill colour. */
    public static class HudBar extends LabeledSprite implements Updatable {
        public int color;
        private float progress, shown;
        HudBar(float x, float y) { super(x, y, 0, R.string.hp); paused = true; active = true; }
        public void setProgress(float p) { progress = p; }
        public void update(float step) { shown += (progress - shown) * Math.min(step, 1f); setFill(shown); fillColor = color; }
        public void update() { update(0.1f); }
    }

    /** The follow camera: the zoom a followed actor asks for and the lowest y it may show. */
    public static class Camera {
        public float zoomLevel = 1, limitY;
        public void setZoomLevel(float zoom) { zoomLevel = zoom; }
    }

    public static boolean legacyMode, tutorialMode, compactLayout, tutorialEnabled, altLayout, showHints, taskLevel,
            tutorialActive, compactMode, editorMode, reducedMode, useAltSprite, activeMode, poleMode, debugOverlay;
    public static String inputText = "";
    // 1500 + 1500 ticks, the 3000-tick day of Egg's, Flower's and Grass's comments: units built before a level
    // sets its own day take their water, food and energy from it.
    private static final int DAY = 1500;

    public MyActivity activity;
    public GameRenderer renderer;
    public SharedPreferences prefs;
    public SoundManager soundManager;
    public volatile Screen screen = Screen.scMainMenu;
    public Level level, menuLevel, sandboxLevel;
    public ObjectManager world;
    public Camera camera = new Camera();

    public volatile boolean inLevel, paused, transitioning, surfaceReady, modelDirty;
    public boolean dimmed, showIndicator, musicOn, soundOn = true, messagePending, shadowsEnabled, hudVisible,
            showHud, showClock, showTasks, showBars, showGrid, showTopBar, showBottomBar, spawnsEnabled, sandboxMode,
            cheatsOn, autoSave, debugMode, skipIntro, extraRules, limitsOn, needsSave, scoreEnabled, fixedView, movable,
            zoomable, windEnabled, dynamicSpawn, levelDone, dialogOpen, inputLocked, skipBonus, suppressHint;
    public String savedName = "", messageTitle = "", messageBody = "";
    public int cockNewDaySoundId, finishQuestSoundId, puzzleClipSoundId, cockGroup, pickedUnitId, mode,
            currentZoneId, selectedZone, cameraLimitX, cameraLimitY, defaultColor, defaultNightLength = DAY,
            dayLength = DAY, nightLength = defaultNightLength, dayStart, dayEnd, dayProgress,
            defaultDayEnd, limitA, limitB, resetProgress, timeLimit, defaultTimeLimit = 1000, scoreGoal, extraGoal,
            startPosition, currentPosition, defaultPosition;
    private int lastId, countdown, brainTicks, cloudTimer;
    private long tickCount;

    // Pointer and view, in percent of the screen for the pointer and in world units for the view.
    public float pointerX, pointerY, touchX, touchY, targetX, targetY, focusX, focusY, pickX, pickY, viewX, viewY, viewOffsetX = 4.4f, viewOffsetY = 2.5f, viewWidth = 8.8f, screenWidth = 8.8f,
            screenHeight = 5, viewMin = -2.5f, viewMax = 2.5f, viewLimitY = -2.5f, pixelWidth = 1, pixelHeight = 1,
            screenUnit = 50, sunScale = 1, swipeOffset, groundY = 2.5f, cloudBase = -1, edgeX = 4.4f, edgeY = 2.5f,
            baseX = -4, baseY = -2, panelAnchorX = -4.4f;
    public float sunValue = 3, sunMax = 10, wetnessValue = 3, wetnessMax = 10, co2Value = 3, co2Max = 10, o2Value = 7,
            o2Max = 10, speedMax = 0.1f, attackMax = 20, eatMax = 400, attackCooldownMax = 30, power;
    private float lastX, lastY;

    public Actor selectedActor, focusedSprite, focusActor, focusTarget, selected, selectedSprite, lastSelected,
            hoveredSprite, selectedTarget, hero;
    public Tile selectedTile, hoveredTile;
    private Sprite touchedSprite;
    private SpriteManager spriteManager;
    private WorldDbHelper worldDb;
    /** Set while the menu's or sandbox's world waits to be restored; it is not saved meanwhile. */
    private volatile boolean worldPending;

    public CopyOnWriteArrayList<Bubble> bubbles = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Actor> traces;
    public ArrayList<Herd> savedLists = new ArrayList<>();
    /** The level being played (none on the menu): on the pole creatures walk only then (Creature.moveTowardTarget). */
    public List<Object> pendingEvents = new ArrayList<>();
    /** Filled by every unit's register method: price by name, known unit ids, class by id, icon by id. */
    public HashMap<String, Float> costs = new HashMap<>();
    public Set<Integer> knownIds = new HashSet<>();
    public HashMap<Integer, Class<?>> typeRegistry = new HashMap<>();
    public HashMap<Integer, Integer> drawableMap = new HashMap<>(), unitCounts = new HashMap<>();

    public Toggle hudEnabled = new Toggle(), clockEnabled = new Toggle(), hungerEnabled = new Toggle(),
            nightEnabled = new Toggle(), hintEnabled = new Toggle(), pathEnabled = new Toggle(),
            rainEnabled = new Toggle(), timerEnabled = new Toggle(), sunIcon = new Toggle(), cowTip = new Toggle(),
            milkTip = new Toggle(), gameTimer = new Toggle(), leftTimer = new Toggle(), rightTimer = new Toggle(),
            upTimer = new Toggle(), downTimer = new Toggle(), restoreTimer = new Toggle(), hintTimer = new Toggle();

    // HUD, built in init() so that SpriteManager.loadTextures() loads their textures.
    private final ArrayList<Sprite> panels = new ArrayList<>();
    public Sprite mainSprite, menuPanel, pointer, pointerSprite, hintSprite, menuSprite, dayPanel, buttonPanel,
            sidePanel, helpPanel, introSprite, playSprite, hoverSprite, dayIndicator, brainIcon, eatIcon,
            growthIcon, hungerIcon, huntIcon, timerIcon, moveIcon, wanderIcon, sleepIcon, anchorSprite, bannerSprite,
            banner, bottomSprite, cursor, doneMark, extraIcon, extraSprite, hintBox, hudSprite, leftPanel, overlaySprite,
            panel, topPanel, rightPanel, sideIcon, bottomPanel, foodSprite, hungerPanel, statusPanel, statusSprite,
            timePanel, toolbarSprite, waterPanel, waterSprite, spareSprite, closeSprite, endSprite, effectSprite,
            fieldSprite, selector, carryBar, growthBar, reachBar, attackBar, hintPanel, connectEffect;
    /** The exit of the main menu and settings, and the settings screen's own buttons. */
    public Sprite exitButton, soundButton, musicButton, signInButton, achievementsButton;
    /** Shown beside the done sign of a completed level: a tap shares its stars. */
    public Sprite shareButton;
    public LabeledSprite labelSprite, progressBar, energyBar, foodBar, healthBar, waterBar, childBar, cooldownBar,
            weightBar, creatureHealthBar, hudBar, questProgress;
    public CountSprite iconBar;
    public HudBar hud, hudTop, hudBottom;
    public GameSettingsWindow settingsWindow;
    public UnitSettingsWindow detailsWindow;
    public LevelSelectWindow levelWindow;
    /** The units panel of the sandbox: pick a kind, drag it onto the map. */
    public UnitsPanel sandboxPanel;
    public UnitAttributesWindow attributesWindow;
    public ItemWindow itemWindow;
    public RotatingArm levelTracker;
    public Sun sunSprite;
    public StarCounter starCounter;
    public TalkingHelper helper;
    /** The HUD sprite that PuzzleTask, CowAttackTask, RandomWalkTask and WaterTask show or hide and point at. */
    public Sprite heroPanel;
    public PuzzleParamsWindow paramsWindow;
    /** The program editor's palette and function window, and its buttons: make a function, delete a tile. */
    public PuzzleWindow puzzleWindow;
    public NewFunctionWindow functionWindow;
    public Sprite functionIcon, deleteIcon;
    private Tile heldTile;
    private boolean dragged;
    private float downX, downY;

    public GameEngine(MyActivity activity, GameRenderer renderer) {
        this.activity = activity;
        this.renderer = renderer;
        prefs = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
        savedName = prefs.getString("name", "");
    }

    private Sprite hud(int drawable) {
        Sprite s = new Sprite(drawable, R.string.none);
        s.active = true;
        panels.add(s);
        return s;
    }

    public void init() {
        Sprite.game = Actor.game = Animal.game = Herd.game = Bubble.game = Level.game = Tile.game =
                Item.game = Quest.game = PlayerProgress.game = this;
        spriteManager = new SpriteManager();
        world = new ObjectManager(this);
        Animal.registerAll();
        Creature.behaviors.clear();
        Creature.registerBehaviors();

        sunSprite = new Sun();
        levelTracker = new RotatingArm();
        hud = new HudBar(0, -2.2f);
        hudTop = new HudBar(0, 2.3f);
        hudBottom = new HudBar(0, -2.4f);
        int none = R.drawable.none;
        mainSprite = hud(R.drawable.btnlvl); menuPanel = hud(R.drawable.author); menuSprite = hud(R.drawable.btnexit);
        dayPanel = hud(R.drawable.polyana); buttonPanel = hud(R.drawable.btnlvl); sidePanel = hud(none); helpPanel = hud(none);
        introSprite = hud(R.drawable.logo); playSprite = hud(R.drawable.donetext);
        hoverSprite = hud(none); dayIndicator = hud(none); brainIcon = hud(R.drawable.learn); eatIcon = hud(none);
        growthIcon = hud(none); hungerIcon = hud(none); huntIcon = hud(none); timerIcon = hud(none);
        moveIcon = hud(none); wanderIcon = hud(none); sleepIcon = hud(none); anchorSprite = hud(none);
        bannerSprite = hud(none); banner = hud(none); bottomSprite = hud(none); cursor = hud(none);
        doneMark = hud(none); extraIcon = hud(none); extraSprite = hud(none); hintBox = hud(none);
        hudSprite = hud(none); leftPanel = hud(none); overlaySprite = hud(none); panel = hud(none);
        topPanel = hud(none); rightPanel = hud(none); sideIcon = hud(none); bottomPanel = hud(none);
        foodSprite = hud(none); hungerPanel = hud(none); statusPanel = hud(none); statusSprite = hud(none);
        timePanel = hud(none); toolbarSprite = hud(none); waterPanel = hud(none); waterSprite = hud(none);
        spareSprite = hud(none); closeSprite = hud(none); endSprite = hud(none); effectSprite = hud(none);
        fieldSprite = hud(none); selector = hud(none); carryBar = hud(none); growthBar = hud(none);
        reachBar = hud(none); attackBar = hud(none); hintPanel = hud(none); connectEffect = hud(none);
        introSprite.active = false;
        playSprite.active = false;
        heroPanel = hud(none);
        // A lost level shows menuSprite with the game-over image over it; a tap on it tries the level again.
        menuSprite.setPosition(0, 1.5f);
        // Down the right edge, the sandbox's buttons: the world's weather, the selected unit's details, its
        // attributes, and items for it.
        anchorSprite.resourceId = R.drawable.cloud_head;
        sidePanel.resourceId = R.drawable.parappuzzlethis;
        hudSprite.resourceId = R.drawable.useitem;
        anchorSprite.setPosition(3.9f, 1f);
        mainSprite.setPosition(3.9f, 0);
        sidePanel.setPosition(3.9f, -1f);
        hudSprite.setPosition(3.9f, -2f);
        exitButton = hud(R.drawable.btnexit); soundButton = hud(R.drawable.ic_volume_up_white_48dp);
        musicButton = hud(R.drawable.ic_audiotrack_white_48dp); signInButton = hud(R.drawable.man_head);
        achievementsButton = hud(R.drawable.star);
        shareButton = hud(R.drawable.share);
        shareButton.setPosition(2f, 1.5f);
        // The brain icon bottom left, in the program editor under its delete and function buttons (left of its windows).
        functionIcon = hud(R.drawable.func); deleteIcon = hud(R.drawable.button_delete);
        brainIcon.setPosition(-3.3f, -2f); deleteIcon.setPosition(-3.3f, -1f); functionIcon.setPosition(-3.3f, 0);
        // Main menu: sandbox, levels and settings along the bottom, exit top right; settings: toggles left, account right.
        dayPanel.setPosition(-1.5f, -1.8f); buttonPanel.setPosition(0, -1.8f); menuPanel.setPosition(1.5f, -1.8f);
        exitButton.setPosition(3.8f, 2f); soundButton.setPosition(-3.2f, 0.8f); musicButton.setPosition(-3.2f, -0.6f);
        signInButton.setPosition(3.2f, 0.8f); achievementsButton.setPosition(3.2f, -0.6f);
        pointer = new ArrowWidget();
        pointerSprite = new ArrowWidget();
        hintSprite = new ArrowWidget();
        labelSprite = new LabeledSprite(0, 2f, 1, R.string.count, true);
        progressBar = new LabeledSprite(0, 2f, 2, R.string.timewait, true);
        healthBar = new LabeledSprite(-3f, 2.2f, 1, R.string.hp, true);
        energyBar = new LabeledSprite(-3f, 1.8f, 2, R.string.sleep, true);
        foodBar = new LabeledSprite(-3f, 1.4f, 3, R.string.food, true);
        waterBar = new LabeledSprite(-3f, 1f, 4, R.string.water, true);
        weightBar = new LabeledSprite(-3f, 0.6f, 5, R.string.inbag, true);
        childBar = new LabeledSprite(-3f, 0.2f, 2, R.string.child, true);
        cooldownBar = new LabeledSprite(-3f, -0.2f, 3, R.string.timetoattack, true);
        creatureHealthBar = new LabeledSprite(0, 2.2f, 1, R.string.targethp, true);
        hudBar = new LabeledSprite(0, -2f, 2, R.string.constructionprogressbar, true);
        questProgress = new LabeledSprite(0, 2.2f, 3, R.string.target, true);
        iconBar = new CountSprite(0, -1.6f, 1, R.string.unittype);
        settingsWindow = new GameSettingsWindow();
        detailsWindow = new UnitSettingsWindow();
        levelWindow = new LevelSelectWindow();
        panels.add(sandboxPanel = new UnitsPanel());
        attributesWindow = new UnitAttributesWindow();
        itemWindow = new ItemWindow();
        puzzleWindow = new PuzzleWindow();
        paramsWindow = new PuzzleParamsWindow();
        functionWindow = new NewFunctionWindow();
        new PlayerInfoWindow();
        helper = new TalkingHelper();
        starCounter = new StarCounter();

        // Each level numbers itself from the size of the list when built, so build and add one by one.
        Level.levels.clear();
        for (Supplier<Level> l : List.<Supplier<Level>>of(Level1::new, Level2::new, Level3::new, MeatHuntTask::new,
                CowHerdTask::new, PuzzleTask::new, FlowerWateringTask::new, CowAttackTask::new, RandomWalkTask::new,
                WolfHunterLevel::new, HedgehogTaskLevel::new, Level12Task::new, Level13Task::new, Level14Quest::new,
                Level15Quest::new, Level16::new, SheepGuardTask::new, Level18::new, Level19::new, Level20::new,
                Level21::new, Level22::new, Level23::new, Level24::new, MorningLevel::new, WaterTask::new)) {
            Level.levels.add(l.get());
        }
        // Saved by saveProgress: two digits per level, its LockState ordinal and its stars.
        String states = prefs.getString("levels", "");
        for (int i = 0; i + 1 < states.length() && i / 2 < Level.levels.size(); i += 2) {
            Level.levels.get(i / 2).state = Level.LockState.values()[states.charAt(i) - '0'];
            Level.levels.get(i / 2).starCount = states.charAt(i + 1) - '0';
        }
        worldDb = new WorldDbHelper(activity);
        menuLevel = new MenuLevel();
        sandboxLevel = new SandboxLevel();
        PlayerProgress.load();
        StarCounter.loadStars();
    }

    /** Runs once on the GL thread, after every unit has registered its class. */
    public synchronized void initWorld() {
        seedMenu();
        modelDirty = true;
    }

    /**
     * The menu and the sandbox show their saved worlds, once the unit classes are registered; until
     * its world is saved, the main menu gets a small herd on the pole.
     */
    private void seedMenu() {
        if (!worldPending || typeRegistry.isEmpty()) return;
        worldPending = false;
        if (restoreWorld() || level != menuLevel) return;
        for (int id : new int[]{R.string.cow, R.string.sheep, R.string.chiken, R.string.grass, R.string.grass}) {
            Actor a = spawnUnit(id);
            if (a != null) {
                a.setPosX((float) Math.random() * 10 - 5);
                a.setPosY(0);
            }
        }
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    public void setScreen(Screen s) {
        if (s == Screen.scMainMenu) leaveLevel(s, false);
        else screen = s;
        showMenu();
    }

    /** The main menu's buttons, or on scSettings the settings' own, with the toggles showing their state. */
    private void showMenu() {
        boolean settings = screen == Screen.scSettings;
        menuPanel.active = dayPanel.active = buttonPanel.active = !settings;
        soundButton.visible = musicButton.visible = signInButton.visible = achievementsButton.visible = settings;
        exitButton.visible = settings || screen == Screen.scMainMenu;
        soundButton.textureId = soundOn ? renderer.volumeOnTexture : renderer.volumeOffTexture;
        musicButton.textureId = musicOn ? renderer.audioOnTexture : renderer.audioOffTexture;
    }

    /** Settings opens from the main menu only; exit is the back key; each toggle keeps its preference. */
    private void pressMenu(Sprite s) {
        if (s == menuPanel && screen == Screen.scMainMenu) setScreen(Screen.scSettings);
        else if (s == exitButton) activity.onBackPressed();
        else if (s == signInButton) {
            if (activity.isSignedIn()) activity.signOut();
            else activity.startSignIn();
        } else if (s == achievementsButton) activity.showAchievements();
        else if (s == soundButton) {
            soundOn = !soundOn;
            prefs.edit().putBoolean("sound", soundOn).apply();
            showMenu();
        } else if (s == musicButton) {
            musicOn = !musicOn;
            prefs.edit().putBoolean("music", musicOn).apply();
            if (musicOn) MusicPlayer.start(activity, 1);
            else MusicPlayer.stop();
            showMenu();
        }
    }

    public synchronized void startLevel(Level l) {
        saveWorld();
        transitioning = true;
        world.release();
        worldPending = l instanceof MenuLevel;
        ObjectManager.secondaryObjects = null;
        for (Sprite s : panels) s.visible = false;
        playSprite.deactivate();
        level = l;
        l.tempScore = l.tempMoves = 0;
        l.resetMoves();
        // The clock starts with each level: its time of day counts from here (see getTimeOfDay).
        tickCount = brainTicks = 0;
        TalkingHelper.selectedTextId = 0;
        selectedActor = focusedSprite = focusTarget = hoveredSprite = hero = null;
        levelDone = false;
        timeLimit = 0;
        dayLength = DAY;
        nightLength = defaultNightLength;
        inLevel = !(l instanceof MenuLevel);
        pendingEvents.clear();
        if (inLevel) pendingEvents.add(l);
        if (inLevel) activity.logLevelReached(l.number);
        screen = l.width > 0 ? Screen.scGame : inLevel || l == sandboxLevel ? Screen.scPole : Screen.scMainMenu;
        poleMode = legacyMode = screen != Screen.scGame;
        // The tile map adds its grass to the world, then setUp() places the level's objects and HUD.
        TileMap map = l.width > 0 ? l.createMap() : null;
        renderer.setModel(map);
        modelDirty = true;
        sunIcon.enabled = cheatsOn = false;
        rainEnabled.enabled = true;
        // The sun in the middle of its bar; plants seed on the menu's pole, in a level where it says so.
        dayProgress = 100;
        spawnsEnabled = !inLevel;
        windEnabled = false;
        dynamicSpawn = true;
        l.setUp();
        sunValue = sunMax - Math.min(dayProgress, 200) * sunMax / 200;
        // The sandbox's sun icon is the weather button; its world opens on the middle of its map.
        if (sunIcon.enabled) anchorSprite.visible = true;
        if (l == sandboxLevel) {
            setView(l.width / 2f, l.height / 2f);
            cameraLimitX = l.width;
            cameraLimitY = l.height;
        }
        seedMenu();
        transitioning = false;
    }

    /** Called by the pole once it has turned to the level picked in the level window. */
    public void restoreLevel(Level l) {
        RotatingArm.turnEnabled = false;
        startLevel(l);
    }

    public void leaveLevel(Screen s, boolean save) {
        if (save) saveProgress();
        if (level != menuLevel) startLevel(menuLevel);
        screen = s;
        showMenu();
    }

    /** The level is done: 3 stars within its time limit, fewer after; new stars go to the counter. */
    public void completeLevel() {
        if (levelDone || level == null || !inLevel) return;
        levelDone = true;
        int moves = level.moveCount;
        level.tempScore = timeLimit <= 0 || moves <= timeLimit ? 3 : moves <= 2 * timeLimit ? 2 : 1;
        level.tempMoves = moves / getSpeed();
        if (level.tempScore > level.starCount) {
            starCounter.collect(level.tempScore - level.starCount);
            level.starCount = level.tempScore;
        }
        level.state = Level.LockState.sComplete;
        if (level.number < Level.levels.size() && Level.levels.get(level.number).state == Level.LockState.sLock)
            Level.levels.get(level.number).state = Level.LockState.sOpen;
        playSprite.visible = true;
        playSprite.activate();
        shareButton.visible = true;
        playSound(finishQuestSoundId);
        activity.updateLevelAchievements(level.number);
    }

    /** The level is lost: menuSprite and the game-over image show until a tap on them tries it again. */
    private void gameOver() {
        inLevel = false;
        menuSprite.visible = true;
        menuSprite.activate();
    }

    public synchronized void tick() {
        if (world == null || paused || transitioning) return;
        tickCount++;
        if (GameRenderer.screenWidth > 0) {
            pixelWidth = GameRenderer.screenWidth;
            pixelHeight = GameRenderer.screenHeight;
            viewWidth = screenWidth = 5 * pixelWidth / pixelHeight;
            viewOffsetX = screenWidth / 2;
        }
        for (Actor a : world.getObjects()) {
            a.onTick();
            a.onThink();
            if (a instanceof app.entity.Timed) ((app.entity.Timed) a).tick();
        }
        if (traces != null) for (Actor t : traces) t.releaseReferences();
        Level l = level;
        if (l != null) {
            l.moveCount++;
            l.onMove(l.moveCount);
            if (screen == Screen.scBrain) l.onTick(++brainTicks);
            if (inLevel && !levelDone) {
                if (l.isGoalReached()) completeLevel();
                else if (l.isLost()) gameOver();
            }
        }
        // The counter takes in one earned star a second (and keeps the total in the prefs).
        if (tickCount % getSpeed() == 0) starCounter.onStart();
        helper.updateText();
        if (helper.textId != 0 && !helper.talking) {
            helper.activate();
            TalkingHelper.talkBubble.activate();
        }
        if (countdown > 0 && --countdown == 0) dayProgress = resetProgress;
        if (cloudTimer > 0) cloudTimer--;
        if (tickCount % getTicksPerDay() == 0) playSound(cockNewDaySoundId);
        int dayTick = (int) (tickCount % getTicksPerDay());
        sunSprite.moveAlongArc(dayTick);
        hudTop.setProgress((float) dayTick / getTicksPerDay());
        for (Bubble b : bubbles) b.update();
        // On a map, rain comes and grass grows back on eaten-out tiles as often as the world is wet
        // (the share the settings window shows); a cloud rains into its own pool.
        TileMap map = renderer.currentModel;
        float wet = (wetnessMax - wetnessValue) / wetnessMax;
        if (map != null && rainEnabled.enabled && cloudTimer == 0 && Math.random() < wet / 200)
            Cloud.spawn((float) Math.random() * map.width, (float) Math.random() * map.height);
        if (tickCount % getSpeed() == 0) {
            if (map != null && Math.random() < wet && map.growGrass()) {
                for (Grass t : map.tiles) world.add(t);
                map.buildMesh();
            }
            // Once a second every unit breathes, and the unit counts go to the achievements.
            for (Actor a : world.getObjects()) a.breathe();
            if (map == null && dayProgress >= 60 && dayProgress <= 120) growPlants();
            activity.updateAchievementProgress();
        }
    }

    /**
     * The pole's plants grow while the sun stands in the range that CowHerdTask's hints ask for (60..120):
     * with dynamic spawns eaten grass grows back; with spawns a plant may seed one of its kind beside it, or
     * with the wind anywhere on the pole, as far as the level's counter for its kind allows.
     */
    private void growPlants() {
        for (Actor a : world.getObjects()) {
            if (dynamicSpawn && a instanceof Grass) ((Grass) a).setHealth(((Grass) a).currentHealth() + 40);
            if (spawnsEnabled && (a instanceof Grass || a instanceof Flower || a instanceof Mushroom || a instanceof Tree)
                    && !((Healthy) a).isDead() && Math.random() < 0.05)
                placeUnit(a.resourceId, windEnabled ? (float) Math.random() * 10 - 5 : a.posX + (float) Math.random() - 0.5f, a.posY);
        }
    }

    /** Stars, the nickname and the level states to the prefs, the menu's or sandbox's world to eworld.db. */
    public synchronized void saveProgress() {
        if (world == null) return;
        StarCounter.saveStars(false);
        StringBuilder states = new StringBuilder();
        for (Level l : Level.levels) states.append(l.state.ordinal()).append(l.starCount);
        prefs.edit().putString("name", savedName).putString("levels", states.toString()).apply();
        saveWorld();
    }

    /**
     * The world of the menu (map 0) or the sandbox (map -1), unless it is yet to be restored: one
     * LVLWORLD row with the tile map's types, then one LVLWORLDUNITS row per unit in
     * ObjectManager.load's format.
     */
    private synchronized void saveWorld() {
        if (!(level instanceof MenuLevel) || worldPending || transitioning) return;
        SQLiteDatabase db = worldDb.getWritableDatabase();
        Object[] mapId = {level == sandboxLevel ? -1 : level.number};
        TileMap map = renderer.currentModel;
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM LVLWORLD WHERE map_id = ?", mapId);
            db.execSQL("DELETE FROM LVLWORLDUNITS WHERE map_id = ?", mapId);
            db.execSQL("INSERT INTO LVLWORLD (map_id, mapserialize, version) VALUES (?, ?, ?)",
                    new Object[]{mapId[0], map == null ? "" : Arrays.toString(map.getTileTypes()), activity.version});
            for (Actor a : world.getObjects()) {
                if (!ObjectManager.classRegistry.containsKey(a.toString())) continue;
                // The link ids are written from the detached trees; afterSave links them again.
                if (a instanceof Creature) for (Herd zone : ((Creature) a).getZones()) zone.activateFirst();
                db.execSQL("INSERT INTO LVLWORLDUNITS (map_id, unitsserialize, version) VALUES (?, ?, ?)",
                        new Object[]{mapId[0], a.serialize(), activity.version});
                a.afterSave();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Loads this level's saved map types and units into the world; false when none was saved. */
    private boolean restoreWorld() {
        SQLiteDatabase db = worldDb.getReadableDatabase();
        String[] mapId = {String.valueOf(level == sandboxLevel ? -1 : level.number)};
        try (Cursor c = db.rawQuery("SELECT mapserialize FROM LVLWORLD WHERE map_id = ?", mapId)) {
            if (!c.moveToFirst()) return false;
            TileMap map = renderer.currentModel;
            String[] types = c.getString(0).replaceAll("[\\[\\] ]", "").split(",");
            if (map != null && types.length == map.tiles.size() && !types[0].isEmpty()) {
                world.getObjects().removeAll(map.tiles);
                map.loadTiles(Arrays.stream(types).mapToInt(Integer::parseInt).toArray(), true);
            }
        }
        try (Cursor c = db.rawQuery("SELECT unitsserialize FROM LVLWORLDUNITS WHERE map_id = ? ORDER BY _id", mapId)) {
            while (c.moveToNext()) {
                try {
                    world.load(c.getString(0));
                } catch (Exception e) {
                    log("load " + c.getString(0) + ": " + e);
                }
            }
        }
        return true;
    }

    /** Per frame on the GL thread, first in the game scene: the camera follows viewX/viewY. */
    public void tickFrame() {
        GameRenderer.setViewLookAt(viewX, viewY);
    }

    /** Shadows (or silhouettes) of the world objects and the traces, on the quad bound by the caller. */
    public void prepareFrame() {
        for (Actor a : world.getObjects()) a.drawBatch();
        if (traces != null) for (Actor t : traces) t.draw();
    }

    /** Bubbles, with the ambient program and the card quad bound by the caller. */
    public void finishFrame() {
        for (Bubble b : bubbles) b.draw();
    }

    public synchronized void onTouchEvent(MotionEvent e) {
        float x = e.getX() * renderer.pixelToWorldX, y = e.getY() * renderer.pixelToWorldY;
        pointerX = touchX = focusX = x;
        pointerY = touchY = focusY = y;
        // Actor.isTouched's frame: the view's x axis is mirrored (the camera looks along +z), like y's offset.
        targetX = x - 100;
        targetY = y - 100;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                touchedSprite = SpriteManager.findCollision();
                if (touchedSprite == buttonPanel) levelWindow.activate();
                else if (touchedSprite == menuSprite && !inLevel) startLevel(level);
                else if (touchedSprite == brainIcon && hero != null) openBrain(screen != Screen.scBrain);
                else if (touchedSprite == functionIcon && screen == Screen.scBrain) functionWindow.activate();
                else if (touchedSprite == deleteIcon && screen == Screen.scBrain) deleteTile();
                else if (touchedSprite == dayPanel && screen == Screen.scMainMenu) startLevel(sandboxLevel);
                else if (touchedSprite == anchorSprite) settingsWindow.activate();
                else if (touchedSprite == mainSprite && selectedActor != null) detailsWindow.activate();
                else if (touchedSprite == sidePanel && selectedActor instanceof Creature) attributesWindow.activate();
                else if (touchedSprite == hudSprite) itemWindow.activate();
                else if (touchedSprite == detailsWindow.destroyButton) destroySelected();
                else if (touchedSprite instanceof ArrowPairSprite) adjust((ArrowPairSprite) touchedSprite);
                else if (touchedSprite == shareButton) activity.shareScore();
                if (touchedSprite != null) {
                    pressMenu(touchedSprite);
                    return;
                }
                if (screen == Screen.scBrain) {
                    if (focusedSprite instanceof Creature) holdTile();
                    return;
                }
                for (Actor a : world.getObjects()) {
                    if (a.isTouched()) {
                        selectTarget(a);
                        return;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (screen == Screen.scBrain) moveInBrain(x, y);
                // Within the open units panel's strip a drag scrolls its list; out of it, the picked kind's card
                // follows the finger, as UnitsPanel placed it.
                else if (touchedSprite == sandboxPanel && x < 16) sandboxPanel.scroll((lastY - y) / 100 * screenHeight);
                else if (GameRenderer.backgroundSprite != null) {
                    pickX = screenToWorldX(x) - 0.4f;
                    pickY = -screenToWorldY(y) - 0.4f;
                } else if (touchedSprite == null && movable) {
                    viewX += (x - lastX) / 100 * screenWidth;
                    viewY += (y - lastY) / 100 * screenHeight;
                    if (limitsOn) {
                        viewX = Math.max(-cameraLimitX, Math.min(cameraLimitX, viewX));
                        viewY = Math.max(-cameraLimitY, Math.min(cameraLimitY, viewY));
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The picked card is dropped where the finger leaves the screen, out of the panel's strip, in
                // the map coordinates Actor.isTouched uses.
                if (GameRenderer.backgroundSprite != null && e.getActionMasked() == MotionEvent.ACTION_UP && x >= 16)
                    placeUnit(pickedUnitId, viewX - viewOffsetX + (100 - x) / 100 * screenWidth,
                            viewY - viewOffsetY + (100 - y) / 100 * screenHeight);
                GameRenderer.backgroundSprite = null;
                if (screen == Screen.scBrain && focusedSprite instanceof Creature && e.getActionMasked() == MotionEvent.ACTION_UP)
                    releaseInBrain();
                spriteManager.clearCollisions();
                touchedSprite = null;
                break;
        }
    }

    public boolean onBackPressed() {
        for (Sprite s : SpriteManager.sprites) {
            if (s.active && s.resourceId == R.drawable.window) {
                s.deactivate();
                return false;
            }
        }
        if (screen == Screen.scBrain) {
            openBrain(false);
            return false;
        }
        if (screen == Screen.scMainMenu && !inLevel) return true;
        leaveLevel(Screen.scMainMenu, true);
        return false;
    }

    /** The sandbox's destroy button: the selected unit leaves the world, as its kind's remove has it. */
    private void destroySelected() {
        detailsWindow.deactivate();
        selectedActor.remove();
        selectedActor = focusTarget = focusedSprite = hoveredSprite = selected = selectedSprite = lastSelected =
                selectedTarget = hero = null;
    }

    /**
     * A press on a bar's arrow moves its value by a tenth of its maximum the way the arrow points
     * (sun and wetness bars show max - value; the sun shown, 0..200, is the dayProgress that the levels test);
     * the population bar's arrow raises the limit by one.
     */
    private void adjust(ArrowPairSprite bar) {
        float d = bar.rightPressed ? 0.1f : -0.1f;
        if (bar == settingsWindow.sunBar) {
            sunValue = Math.max(0, Math.min(sunMax, sunValue - d * sunMax));
            dayProgress = Math.round((sunMax - sunValue) / sunMax * 200);
        }
        else if (bar == settingsWindow.wetnessBar)
            wetnessValue = Math.max(0, Math.min(wetnessMax, wetnessValue - d * wetnessMax));
        else if (bar == detailsWindow.populationBar && bar.rightPressed && selectedActor != null)
            level.incrementCounter(selectedActor.resourceId);
        else if (selectedActor instanceof Creature) {
            Creature c = (Creature) selectedActor;
            if (bar == attributesWindow.timeToEatBar) c.eatDuration = (int) Math.max(0, c.eatDuration + d * eatMax);
            else if (bar == attributesWindow.timeToAttackBar)
                c.attackCooldown = (int) Math.max(0, c.attackCooldown + d * attackCooldownMax);
            else if (bar == attributesWindow.goSpeedBar) c.speed = Math.max(0, c.speed + d * speedMax);
            else if (bar == attributesWindow.seeRadiusBar) c.viewRange = Math.max(0, c.viewRange + d * viewMax);
            else if (bar == attributesWindow.dmgBar) c.attackPower = Math.max(0, c.attackPower + d * attackMax);
            attributesWindow.onStart();
        }
        settingsWindow.onStart();
        detailsWindow.onStart();
    }

    /** The brain icon opens the selected creature's program editor; pressed there, it goes back to the world. */
    private void openBrain(boolean open) {
        setScreen(open ? Screen.scBrain : level != null && level.width > 0 ? Screen.scGame : Screen.scPole);
        functionIcon.visible = deleteIcon.visible = open;
    }

    /** A finger down in the editor holds the tile under it, if any, and selects it. */
    private void holdTile() {
        downX = lastX;
        downY = lastY;
        swipeOffset = 0;
        dragged = false;
        heldTile = null;
        for (Tile t : ((Creature) focusedSprite).currentZone.getItems()) if (t.isNearGoal()) heldTile = t;
        if (heldTile != null) hoveredTile = selectedTile = heldTile;
    }

    /**
     * A drag in the editor scrolls the open window's rows, or moves the held tile (a linked one is
     * pulled off its parent first) until it snaps on as a child; on free space it swipes the zones.
     */
    private void moveInBrain(float x, float y) {
        float dx = screenToWorldX(x) - screenToWorldX(lastX), dy = screenToWorldY(lastY) - screenToWorldY(y);
        dragged |= Math.abs(x - downX) + Math.abs(y - downY) > 3;
        if (touchedSprite == paramsWindow) paramsWindow.scroll(-dx);
        else if (touchedSprite == puzzleWindow) puzzleWindow.scroll(dy);
        else if (touchedSprite != null || !(focusedSprite instanceof Creature)) return;
        else if (heldTile == null) ((Creature) focusedSprite).swipeZone(-dx);
        else if (dragged) {
            if (heldTile.parent != null) heldTile.releaseLinks();
            for (Tile t : ((Creature) focusedSprite).currentZone.getItems()) t.resetMoving();
            heldTile.nudge(dx, dy, null);
            if (heldTile.parent != null) heldTile = null;
        }
    }

    /**
     * A tap on a tile opens its parameters; a tap on free space puts the pointer there and opens the
     * palette, whose tile goes to the selector. The indicator shows while a tile is not linked to the exit.
     */
    private void releaseInBrain() {
        Herd zone = ((Creature) focusedSprite).currentZone;
        if (touchedSprite == null && !dragged) {
            if (heldTile == null) {
                pointerSprite.setPosition(screenToWorldX(lastX), -screenToWorldY(lastY));
                selector.setPosition(pointerSprite.posX, pointerSprite.posY);
                puzzleWindow.activate();
            } else if (heldTile.typeInfo.valueChoices(heldTile) != null) paramsWindow.activate();
        }
        heldTile = null;
        showIndicator = !zone.getItems().isEmpty() && zone.advance();
    }

    /** The delete button takes the selected tile off the zone; its parent and children let go of it. */
    private void deleteTile() {
        Tile t = selectedTile;
        if (t == null || !(focusedSprite instanceof Creature)) return;
        Herd zone = ((Creature) focusedSprite).currentZone;
        if (!zone.getItems().remove(t)) return;
        if (t.parent != null) t.parent.unlinkChild(t);
        t.detachAll();
        // Without its exit a zone never runs, so the first free tile left becomes the exit.
        if (t.isExit) for (Tile r : zone.getItems()) if (r.parent == null) { zone.setActive(r); break; }
        selectedTile = hoveredTile = null;
        paramsWindow.deactivate();
        showIndicator = zone.advance();
    }

    public void selectTarget(Actor a) {
        selectedActor = focusTarget = focusedSprite = hoveredSprite = selected = selectedSprite = lastSelected =
                selectedTarget = hero = a;
        a.select(currentZoneId);
        brainIcon.visible = a instanceof Creature && level != menuLevel;
    }

    public void setView(float x, float y) {
        viewX = x;
        viewY = y;
    }

    public boolean isInView(float x, float y) {
        return screen != Screen.scGame || Math.abs(x - viewX) < screenWidth && Math.abs(y - viewY) < screenHeight;
    }

    public float toScreenX(float x) {
        return 50 + x / (screenHeight / 2 * pixelWidth / pixelHeight) * 50;
    }

    public float toScreenY(float y) {
        return 50 - y / (screenHeight / 2) * 50;
    }

    public float screenToWorldX(float x) {
        return (x - 50) / 50 * screenHeight / 2 * pixelWidth / pixelHeight;
    }

    public float screenToWorldY(float y) {
        return (y - 50) / 50 * screenHeight / 2;
    }

    public String getString(int id) {
        return activity.getResources().getString(id);
    }

    public void log(String message) {
        Log.d("GameEngine", message);
    }

    public void showToast(String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public void showToastRes(int id) {
        showToast(getString(id));
    }

    /** A function tile's parameters: the creature's other zones to call (PuzzleFuncAction.slotChoices). */
    public void showUnitList() {
        paramsWindow.activate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Locale-independent, so that ObjectManager.load reads it back with Float.valueOf. */
    public static String formatFloat(float value) {
        return Float.toString(value);
    }

    public static String formatCoord(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public int nextId() {
        return ++lastId;
    }

    public int getTicksPerDay() {
        return dayLength + nightLength;
    }

    public long getTickCount() {
        return tickCount;
    }

    /** Ticks since the level started, not wrapped: MorningLevel times out once a day and a night have passed. */
    public int getTimeOfDay() {
        return (int) tickCount;
    }

    /** Ticks per second. */
    public int getSpeed() {
        return 20;
    }

    public void setLimit(int limit) {
        timeLimit = limit;
    }

    public void resetCountdown(int ticks) {
        countdown = ticks;
    }

    public void setCloudTimer(int ticks) {
        cloudTimer = ticks;
    }

    public int countUnits(int resId) {
        int n = 0;
        for (Actor a : world.getObjects()) if (a.resourceId == resId) n++;
        return n;
    }

    public Actor createUnit(int id) {
        try {
            Actor a = (Actor) typeRegistry.get(id).newInstance();
            world.add(a);
            return a;
        } catch (Exception e) {
            log("createUnit " + id + ": " + e);
            return null;
        }
    }

    /**
     * A kind dropped from the sandbox's units panel, while the level's counter allows one more;
     * creatures come with their kind's program.
     */
    public Actor placeUnit(int id, float x, float y) {
        if (countUnits(id) >= level.getCounter(id)) return null;
        switch (id) {
            case R.string.cow: return Cow.create(x, y);
            case R.string.sheep: return Sheep.spawn(x, y);
            case R.string.wolf: return Wolf.spawnWolf(x, y, world.getObjects());
            case R.string.chiken: return Chicken.spawnChicken(x, y);
            case R.string.dog: return Dog.createAt(x, y);
            case R.string.hunter: return Hunter.spawnHunter(x, y);
            case R.string.hedgehog: return Hedgehog.spawn(x, y, world.getObjects());
            case R.string.zomby: return Zombie.create(x, y);
            case R.string.tree: return Tree.spawn(x, y);
            case R.string.mushroom: return Mushroom.spawn(x, y);
            case R.string.flower: return Flower.spawn(x, y);
            case R.string.dom: return House.createAt(x, y);
        }
        Actor a = createUnit(id);
        if (a != null) {
            a.setPosX(x);
            a.setPosY(y);
        }
        return a;
    }

    /** On the main menu the menu level's counter caps each kind. */
    public Actor spawnUnit(int id) {
        return countUnits(id) < menuLevel.getCounter(id) ? createUnit(id) : null;
    }

    public Actor findUnit(int resId) {
        for (Actor a : world.getObjects()) if (a.resourceId == resId) return a;
        return null;
    }

    public Actor findUnitById(int spriteId) {
        for (Actor a : world.getObjects()) if (a.spriteId == spriteId) return a;
        return null;
    }

    public void removeUnit(Actor a) {
        world.remove(a);
        if (traces != null) traces.remove(a);
    }

    /** Shows the effect icon in a bubble over the unit standing at (x, y). */
    public void addEffect(int effectId, float x, float y) {
        for (Actor a : world.getObjects()) {
            if (a.posX == x && a.posY == y) {
                a.showBubble(effectId);
                return;
            }
        }
    }

    /**
     * The air of the world, fed by every unit's breathe: animals and fires breathe out what plants
     * take in (CO2) and take in what plants give (O2); the settings window shows both.
     */
    public void addCo2(float amount) {
        co2Value = Math.max(0, Math.min(co2Max, co2Value + amount));
    }

    /** Returns the O2 left after the change; 0 means it ran out. */
    public float addO2(float amount) {
        o2Value = Math.max(0, Math.min(o2Max, o2Value + amount));
        return o2Value;
    }

    public void gainPower(float amount) {
        power += amount;
    }

    public float getPower() {
        return power;
    }

    /** The barter weight of a kind is its price. */
    public int getWeight(int id) {
        Float price = costs.get(getString(id));
        return price == null ? 1 : price.intValue();
    }

    public void recordUnitCount(int id, int count) {
        unitCounts.put(id, count);
    }

    /** Every creature within power of the signalling one hears it. */
    public void notifySignal(Creature source, int index, float power) {
        for (Actor a : world.getObjects()) {
            if (a != source && a instanceof Creature
                    && Math.hypot(a.posX - source.posX, a.posY - source.posY) <= power) {
                ((Creature) a).follower = new WeakReference<>(source);
            }
        }
    }

    public Set<Integer> getKnownIds() {
        return new HashSet<>(knownIds);
    }

    public HashSet<Integer> getUnlockedIds() {
        return new HashSet<>(knownIds);
    }

    public int[] getSandboxItems() {
        return Item.classRegistry.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public int[] getCounts() {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    }

    /** The move tile's distances: its slot's text is parsed as a number, so only f0 (0, the default step). */
    public int[] getMoveDistances() {
        return defaultSlotChoices();
    }

    public int[] defaultSlotChoices() {
        return new int[]{R.string.f0};
    }

    public void setSoundManager(SoundManager manager) {
        soundManager = manager;
    }

    public void playSound(int index) {
        if (soundOn) soundManager.play(index);
    }

    public void playCommonSound() {
        playSound(2);
    }

    public void playUncommonSound() {
        playSound(13);
    }

    public void playRareSound() {
        playSound(cockNewDaySoundId);
    }

    public void playAmbient() {
        playSound(21);
    }
}
