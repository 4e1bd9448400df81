package com.zaldelia.lifecode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.engine.Actor;
import app.engine.Sprite;
import app.engine.SpriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start command: hosts MyActivity under Robolectric as a device would (create and resume,
 * then the GL surface callbacks and frames), lets the game's own timers run, and prints what the
 * game shows. Runs only when asked for: mvn -B test -Dtest=Start [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class Start {

    private static final java.util.List<ActivityController<MyActivity>> launched = new java.util.ArrayList<>();

    /**
     * Creates and resumes the activity, then creates and sizes the surface like the GL thread. An
     * activity an earlier test left running is destroyed first, so its timers stop ticking.
     */
    public static MyActivity launch(ActivityController<MyActivity> controller) {
        for (ActivityController<MyActivity> old : launched) {
            if (!old.get().isDestroyed()) old.pause().stop().destroy();
        }
        launched.clear();
        launched.add(controller);
        MyActivity activity = controller.setup().get();
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 1920, 1080);
        return activity;
    }

    /** Draws frames and runs the main thread's messages for the given time, as the device does. */
    public static void run(MyActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            activity.renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(16);
        }
    }

    /** A finger on the game view at pixel (x, y) of the 1920x1080 surface, as the device sends it. */
    public static void touch(MyActivity activity, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.gameView.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap at pixel (x, y), then a few frames for the game to answer it. */
    public static void tap(MyActivity activity, float x, float y) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        run(activity, 100);
    }

    /** A drag from one pixel position to another in a few steps. */
    public static void drag(MyActivity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(activity, MotionEvent.ACTION_UP, x1, y1);
        run(activity, 100);
    }

    /** One line a thing the screen shows: screen, level, world units, open windows. */
    public static String describe(MyActivity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("screen: ").append(activity.game.getCurrentScreen()).append('\n');
        sb.append("level: ").append(activity.game.level == null ? "none"
                : activity.game.level.number + " " + activity.game.level.getClass().getSimpleName()).append('\n');
        sb.append("units:");
        for (Actor a : activity.game.world.getObjects()) {
            sb.append(' ').append(a.label).append('@').append(Math.round(a.posX)).append(',').append(Math.round(a.posY));
        }
        sb.append("\nshown:");
        for (Sprite s : SpriteManager.sprites) {
            if (s.visible && s.active) sb.append(' ').append(s.getClass().getSimpleName()).append('(').append(s.name).append(')');
        }
        return sb.append('\n').toString();
    }

    @Test
    public void start() throws Exception {
        MyActivity activity = launch(Robolectric.buildActivity(MyActivity.class));
        long seconds = Long.getLong("seconds", 5);
        for (long s = 0; s < seconds; s++) {
            run(activity, 1000);
            System.out.println("--- " + (s + 1) + " s\n" + describe(activity));
        }
    }
}
