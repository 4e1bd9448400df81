package app.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import app.entity.Creature;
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
    public static class Toggle implements Toggleable {
        public boolean enabled, done;
        public int ticks;
        public void setEnabled(boolean on) { enabled = on; }
        public boolean isEnabled() { return enabled; }
        public void reset() { ticks = 0; done = false; }
        public void tick() { ticks++; }
    }

    /** A HUD bar whose fill eases toward the progress it is given; color picks the fill colour. */
    public static class HudBar extends LabeledSprite implements Updatable {
        public int color;
        private float progress, shown;
        HudBar(float x, float y) { super(x, y, 0, R.string.hp); paused = true; active = true; }
        public void setProgress(float p) { progress = p; }
        public void update(float step) { shown += (progress - shown) * Math.min(step, 1f); setFill(shown); textureId2 = color; }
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
    private static final int DAY = 500;

    public MyActivity activity;
    public GameRenderer renderer;
    public SharedPreferences prefs;
    public SoundManager soundManager;
    public volatile Screen screen = Screen.scMainMenu;
    public Level level, menuLevel, sandboxLevel;
    public ObjectManager world;
    public Camera camera = new Camera();

    public volatile boolean inLevel, paused, transitioning, surfaceReady, modelDirty;
    public boolean dimmed, showIndicator, musicOn, soundOn = true, messagePending, shadowsEnabled, canDestroy, hudVisible,
            showHud, showClock, showTasks, showBars, showGrid, showTopBar, showBottomBar, spawnsEnabled, sandboxMode,
            cheatsOn, autoSave, debugMode, skipIntro, extraRules, limitsOn, needsSave, scoreEnabled, fixedView, movable,
            zoomable, windEnabled, dynamicSpawn, levelDone, dialogOpen, inputLocked, skipBonus, suppressHint;
    public String savedName = "", messageTitle = "", messageBody = "";
    public int cockNewDaySoundId, finishQuestSoundId, puzzleClipSoundId, cockGroup, backgroundKey, pickedUnitId, mode,
            currentZoneId, selectedZone, cameraLimitX, cameraLimitY, defaultColor, defaultNightLength = DAY,
            dayLength = DAY, nightLength = defaultNightLength, dayTicks, nightTicks, dayStart, dayEnd, dayProgress,
            defaultDayEnd, limitA, limitB, resetProgress, timeLimit, defaultTimeLimit = 1000, scoreGoal, extraGoal,
            startPosition, currentPosition, defaultPosition;
    private int lastId, countdown, brainTicks, cloudTimer;
    private long tickCount;

    // Pointer and view, in percent of the screen for the pointer and in world units for the view.
    public float pointerX, pointerY, touchX, touchY, targetX, targetY, focusX, focusY, pickX, pickY, backgroundX,
            backgroundY, viewX, viewY, viewOffsetX = 4.4f, viewOffsetY = 2.5f, viewWidth = 8.8f, screenWidth = 8.8f,
            screenHeight = 5, viewMin = -2.5f, viewMax = 2.5f, viewLimitY = -2.5f, pixelWidth = 1, pixelHeight = 1,
            screenUnit = 50, sunScale = 1, swipeOffset, groundY = 2.5f, cloudBase = -1, edgeX = 4.4f, edgeY = 2.5f,
            baseX = -4, baseY = -2, panelAnchorX = -4.4f;
    public float sunValue = 3, sunMax = 10, wetnessValue = 3, wetnessMax = 10, co2Value = 3, co2Max = 10, o2Value = 7,
            o2Max = 10, speedMax = 0.1f, attackMax = 20, eatMax = 400, attackCooldownMax = 30, food, power;
    private float lastX, lastY;

    public Actor selectedActor, focusedSprite, focusActor, focusTarget, selected, selectedSprite, lastSelected,
            hoveredSprite, selectedTarget, hero;
    public Tile selectedTile, hoveredTile;
    private Sprite touchedSprite;
    private SpriteManager spriteManager;

    public CopyOnWriteArrayList<Bubble> bubbles = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Actor> traces;
    public ArrayList<Herd> savedLists = new ArrayList<>();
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

    // HUD, built in init() so that SpriteManager.drawAll() loads their textures.
    private final ArrayList<Sprite> panels = new ArrayList<>();
    public Sprite mainSprite, menuPanel, pointer, pointerSprite, hintSprite, menuSprite, dayPanel, buttonPanel,
            sidePanel, helpPanel, sandboxPanel, introSprite, playSprite, hoverSprite, dayIndicator, brainIcon, eatIcon,
            growthIcon, hungerIcon, huntIcon, timerIcon, moveIcon, wanderIcon, sleepIcon, anchorSprite, bannerSprite,
            banner, bottomSprite, cursor, doneMark, extraIcon, extraSprite, hintBox, hudSprite, leftPanel, overlaySprite,
            panel, topPanel, rightPanel, sideIcon, bottomPanel, foodSprite, hungerPanel, statusPanel, statusSprite,
            timePanel, toolbarSprite, waterPanel, waterSprite, spareSprite, closeSprite, endSprite, effectSprite,
            fieldSprite, selector, carryBar, growthBar, reachBar, attackBar, hintPanel, connectEffect;
    public LabeledSprite labelSprite, progressBar, energyBar, foodBar, healthBar, waterBar, childBar, cooldownBar,
            weightBar, creatureHealthBar, hudBar, questProgress;
    public CountSprite iconBar;
    public HudBar hud, hudTop, hudBottom;
    public GameSettingsWindow settingsWindow;
    public UnitSettingsWindow detailsWindow;
    public LevelSelectWindow levelWindow;
    public UnitsPanel unitsPanel;
    public RotatingArm levelTracker;
    public Sun sunSprite;
    public StarCounter starCounter;
    public PuzzleParamsWindow herd;

    public GameEngine(MyActivity activity, GameRenderer renderer) {
        this.activity = activity;
        this.renderer = renderer;
        prefs = activity.getSharedPreferences("lifecode", Context.MODE_PRIVATE);
        savedName = prefs.getString("name", "");
    }

    private Sprite hud(int drawable) {
        Sprite s = new Sprite(drawable, R.string.none);
        s.active = true;
        panels.add(s);
        return s;
    }

    public void init() {
        Sprite.player = Actor.game = Animal.resources = Herd.resources = Bubble.game = Level.game = Tile.game =
                Item.game = Quest.game = PlayerProgress.game = this;
        spriteManager = new SpriteManager();
        world = new ObjectManager(this);
        Animal.registerAll();

        sunSprite = new Sun();
        levelTracker = new RotatingArm();
        hud = new HudBar(0, -2.2f);
        hudTop = new HudBar(0, 2.3f);
        hudBottom = new HudBar(0, -2.4f);
        int none = R.drawable.none;
        mainSprite = hud(R.drawable.btnlvl); menuPanel = hud(none); menuSprite = hud(R.drawable.btnexit);
        dayPanel = hud(none); buttonPanel = hud(R.drawable.btnlvl); sidePanel = hud(none); helpPanel = hud(none);
        sandboxPanel = hud(none); introSprite = hud(R.drawable.logo); playSprite = hud(R.drawable.donetext);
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
        unitsPanel = new UnitsPanel();
        new UnitSettingsWindow2();
        new ItemWindow();
        new PuzzleWindow();
        herd = new PuzzleParamsWindow();
        new NewFunctionWindow();
        new PlayerInfoWindow();
        new TalkingHelper();
        starCounter = new StarCounter();

        // Each level numbers itself from the size of the list when built, so build and add one by one.
        for (Supplier<Level> l : List.<Supplier<Level>>of(Level1::new, Level2::new, Level3::new, MeatHuntTask::new,
                CowHerdTask::new, PuzzleTask::new, FlowerWateringTask::new, CowAttackTask::new, RandomWalkTask::new,
                WolfHunterLevel::new, HedgehogTaskLevel::new, Level12Task::new, Level13Task::new, Level14Quest::new,
                Level15Quest::new, Level16::new, SheepGuardTask::new, Level18::new, Level19::new, Level20::new,
                Level21::new, Level22::new, Level23::new, Level24::new, MorningLevel::new, WaterTask::new)) {
            Level.levels.add(l.get());
        }
        menuLevel = new MenuLevel();
        sandboxLevel = new SandboxLevel();
        PlayerProgress.load();
        StarCounter.loadStars();
    }

    /** Runs once on the GL thread, after every unit has registered its class. */
    public void initWorld() {
        seedMenu();
        modelDirty = true;
    }

    /** Until the world is saved, an empty main-menu world gets a small herd on the pole. */
    private void seedMenu() {
        if (level != menuLevel || typeRegistry.isEmpty() || !world.getObjects().isEmpty()) return;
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
    }

    public void startLevel(Level l) {
        transitioning = true;
        world.release();
        ObjectManager.secondaryObjects = null;
        for (Sprite s : panels) s.visible = false;
        playSprite.deactivate();
        level = l;
        l.tempScore = l.tempMoves = 0;
        l.resetMoves();
        brainTicks = 0;
        selectedActor = focusedSprite = focusTarget = hoveredSprite = hero = null;
        levelDone = false;
        timeLimit = 0;
        dayLength = DAY;
        nightLength = defaultNightLength;
        inLevel = !(l instanceof MenuLevel);
        screen = l.width > 0 ? Screen.scGame : inLevel || l == sandboxLevel ? Screen.scPole : Screen.scMainMenu;
        poleMode = screen != Screen.scGame;
        // The tile map adds its grass to the world, then isFinished() places the level's objects and HUD.
        TileMap map = l.width > 0 ? l.createState() : null;
        renderer.setModel(map);
        modelDirty = true;
        l.isFinished();
        seedMenu();
        transitioning = false;
    }

    /** Called by the pole once it has turned to the level picked in the level window. */
    public void restoreLevel(Level l) {
        RotatingArm.active2 = false;
        startLevel(l);
    }

    public void leaveLevel(Screen s, boolean save) {
        if (save) saveProgress();
        if (level != menuLevel) startLevel(menuLevel);
        screen = s;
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
        playSound(finishQuestSoundId);
        activity.updateLevelAchievements(level.number);
    }

    public void tick() {
        if (world == null || paused || transitioning) return;
        tickCount++;
        if (GameRenderer.screenWidth > 0) {
            pixelWidth = GameRenderer.screenWidth;
            pixelHeight = GameRenderer.screenHeight;
            viewWidth = screenWidth = 5 * pixelWidth / pixelHeight;
            viewOffsetX = screenWidth / 2;
        }
        for (Actor a : world.getObjects()) {
            a.onStart();
            a.onThink();
            if (a instanceof Updatable) ((Updatable) a).update(1);
            if (a instanceof app.entity.Timed) ((app.entity.Timed) a).tick();
        }
        if (traces != null) for (Actor t : traces) t.onIdle();
        Level l = level;
        if (l != null) {
            l.moveCount++;
            if (screen == Screen.scBrain) l.onTick(++brainTicks);
            else l.onMove(l.moveCount);
            if (inLevel && !levelDone) {
                if (l.isWon()) completeLevel();
                else if (l.isFailed()) startLevel(l);
            }
        }
        if (countdown > 0 && --countdown == 0) dayProgress = resetProgress;
        if (cloudTimer > 0) cloudTimer--;
        if (tickCount % getTicksPerDay() == 0) playSound(cockNewDaySoundId);
        sunSprite.moveAlongArc(getTimeOfDay());
        hudTop.setProgress((float) getTimeOfDay() / getTicksPerDay());
        for (Bubble b : bubbles) b.update();
    }

    /** The prefs-level state: stars and the nickname. */
    public void saveProgress() {
        if (world == null) return;
        StarCounter.saveStars(false);
        prefs.edit().putString("name", savedName).apply();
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

    public void onTouchEvent(MotionEvent e) {
        float x = e.getX() * renderer.pixelToWorldX, y = e.getY() * renderer.pixelToWorldY;
        pointerX = touchX = focusX = x;
        pointerY = touchY = focusY = y;
        targetX = -x;
        targetY = y - 100;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                touchedSprite = SpriteManager.findCollision();
                if (touchedSprite == buttonPanel) levelWindow.activate();
                else if (touchedSprite == brainIcon && hero != null) setScreen(Screen.scBrain);
                if (touchedSprite != null) return;
                for (Actor a : world.getObjects()) {
                    if (a.isTouched()) {
                        selectTarget(a);
                        return;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedSprite == null && movable) {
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
            screen = level != null && level.width > 0 ? Screen.scGame : Screen.scPole;
            return false;
        }
        if (screen == Screen.scMainMenu && !inLevel) return true;
        leaveLevel(Screen.scMainMenu, true);
        return false;
    }

    public void selectTarget(Actor a) {
        selectedActor = focusTarget = focusedSprite = hoveredSprite = selected = selectedSprite = lastSelected =
                selectedTarget = hero = a;
        a.select(currentZoneId);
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

    public String getString2(int id) {
        return activity.getResources().getString(id);
    }

    public String getString(int id) {
        return getString2(id);
    }

    public void log(String message) {
        Log.d("GameEngine", message);
    }

    public void showToast(String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public void showToastRes(int id) {
        showToast(getString2(id));
    }

    public void showUnitList() {
        unitsPanel.activate();
        unitsPanel.open();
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

    public int getTimeOfDay() {
        return (int) (tickCount % getTicksPerDay());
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
            world.add2(a);
            return a;
        } catch (Exception e) {
            log("createUnit " + id + ": " + e);
            return null;
        }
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
        world.remove2(a);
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

    public void addFood(float amount) {
        food += amount;
    }

    /** Returns the water left after the change; 0 means it ran dry. */
    public float addWater(float amount) {
        wetnessValue = Math.max(0, wetnessValue + amount);
        return wetnessValue;
    }

    public void gainPower(float amount) {
        power += amount;
    }

    public float getPower() {
        return power;
    }

    /** The barter weight of a kind is its price. */
    public int getWeight(int id) {
        Float price = costs.get(getString2(id));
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

    /** The kinds a condition tile can test for. */
    public Set<Integer> emptySet() {
        return getKnownIds();
    }

    public int[] getSandboxItems() {
        return Item.classRegistry.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public int[] getCounts() {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    }

    public int[] getDirections() {
        return new int[]{R.string.up, R.string.down, R.string.left, R.string.right};
    }

    public int[] defaultTracks() {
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
