/*
 * Drives the main menu, the settings screen and the back key of a launched MyActivity with
 * synthetic taps at fixed surface pixels. Each test then checks the resulting screen, preferences,
 * sign-in state, sound and music playback and achievement records. The static helpers launch and
 * settle the activity, tap a coordinate pair, send a back key, answer the sign-in chooser and tick
 * the engine by hand, and the tests chain them. Each launch goes through Start.launch, which
 * destroys the previous activity, while preferences persist into the next activity.
 */
package com.zaldelia.lifecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import app.engine.GameEngine;
import app.engine.GameEngine.Screen;
import app.engine.Level;
import app.entity.Cow;
import app.level.objects.ItemWindowTest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.firebase.FirebaseApp;

/** The main menu and settings, tapped where GameEngine places their buttons on a 1920x1080 surface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainMenuTest {

    /**
     * Each array is {x, y} in pixels of the 1920x1080 surface that Start.launch sizes, so a button
     * moved in GameEngine needs its pair changed here.
     */
    static final float[] SETTINGS = {1284, 929}, LEVELS = {960, 929}, SOUND = {269, 367}, MUSIC = {269, 670},
            ACCOUNT = {1651, 367}, EXIT = {1781, 108};

    static MyActivity start(ActivityController<MyActivity> c) throws InterruptedException {
        // Launching only creates, resumes and sizes the surface; the 500 ms of frames and
        // main-looper messages let the menu appear before the first tap lands.
        MyActivity a = Start.launch(c);
        Start.run(a, 500);
        return a;
    }

    static void tap(MyActivity a, float[] at) throws InterruptedException {
        Start.tap(a, at[0], at[1]);
    }

    static void back(MyActivity a) throws InterruptedException {
        // Only the key-down is dispatched; the 100 ms of frames that follow make the resulting
        // screen change visible to the next assertion.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.run(a, 100);
    }

    /** Answers the sign-in chooser the last tap opened with the given result. */
    static void signInResult(MyActivity a, int code, Intent data) throws InterruptedException {
        // A tap that starts the chooser for a result must come first; its intent is then handed
        // back with the given code and data, as if the chooser had returned.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, code, data);
        Start.run(a, 100);
    }

    @Test
    public void settingsSignInAndBackToExit() throws Exception {
        ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class);
        MyActivity a = start(c);
        tap(a, SETTINGS);
        assertEquals(Screen.scSettings, a.game.screen);
        tap(a, SOUND);
        tap(a, MUSIC);

        // Three taps on ACCOUNT: a cancelled result shows an alert and stays signed out, a result
        // carrying an account name signs in, and a tap while signed in signs out, where isSignedIn
        // and the signedIn field must agree.
        tap(a, ACCOUNT);
        signInResult(a, Activity.RESULT_CANCELED, null);
        assertEquals("No account was chosen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(a.signedIn);
        tap(a, ACCOUNT);
        signInResult(a, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann"));
        assertTrue(a.signedIn);
        tap(a, ACCOUNT);
        assertFalse(a.isSignedIn());
        assertFalse(a.signedIn);

        // Back from settings returns to the menu without finishing; only the exit button finishes
        // the activity.
        back(a);
        assertEquals(Screen.scMainMenu, a.game.screen);
        assertFalse(a.isFinishing());
        tap(a, EXIT);
        assertTrue(a.isFinishing());

        // The single SOUND and MUSIC taps above left sound off and music on, and a fresh activity
        // must read both back from the stored preferences.
        c.pause().stop().destroy();
        MyActivity again = start(Robolectric.buildActivity(MyActivity.class));
        assertFalse(again.game.soundOn);
        assertTrue(again.game.musicOn);
    }

    /** With n cows in the world, ticks the game by hand (its timer held off) to its next second, when achievement progress is taken. */
    static void cowsForASecond(GameEngine g, int n) {
        // The count check, unpausing and ticking all run under the engine's monitor, so code that
        // also locks on g sees them as one step.
        synchronized (g) {
            while (g.countUnits(R.string.cow) < n) Cow.create(0, 0);
            g.paused = false;
            // The do-while ticks at least once, so a tick count already on a multiple of getSpeed
            // still advances to the next multiple rather than stopping at once.
            do g.tick(); while (g.getTickCount() % g.getSpeed() != 0);
            g.paused = true;
        }
    }

    /**
     * The settings screen lists the 10-cow tier beside the cow icon with its progress, until ten cows earn it;
     * earned while signed out, it reaches the games service at the next sign-in.
     */
    @Test
    @Config(shadows = ItemWindowTest.GlDraws.class)
    public void settingsListTheAchievementsNotYetEarned() throws Exception {
        MyActivity a = start(Robolectric.buildActivity(MyActivity.class));
        tap(a, SETTINGS);
        // The settings' overlay draws with the program whose uniforms it sets.
        ItemWindowTest.GlDraws.draws.clear();
        Start.run(a, 200);
        assertTrue(ItemWindowTest.GlDraws.drawn(GameRenderer.authorTexture));
        synchronized (ItemWindowTest.GlDraws.draws) {
            // Every draw bound to authorTexture must use nolightProgram, not just the first one.
            for (int[] d : ItemWindowTest.GlDraws.draws) if (d[1] == GameRenderer.authorTexture) assertEquals(GameRenderer.nolightProgram, d[0]);
        }
        Integer tier = R.string.achievement_10_cow;
        assertEquals(GameRenderer.getTexture(R.drawable.cow_head), a.achievementIcons.get(tier));
        // Two cows at a second boundary give the progress text "2/10"; the extra 100 ms lets the
        // activity pick it up.
        cowsForASecond(a.game, 2);
        Start.run(a, 100);
        assertEquals("2/10", a.achievementProgress.get(tier));
        cowsForASecond(a.game, 10);
        Start.run(a, 100);
        // After ten cows the tier must be absent from pendingAchievements, and the sign-in below
        // must put its string under the account-specific key in FirebaseApp.store.
        assertFalse(a.pendingAchievements.contains(tier));
        tap(a, ACCOUNT);
        signInResult(a, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann"));
        assertTrue(FirebaseApp.store.getStringSet("games.achievements.ann", new HashSet<>()).contains(a.getString(tier)));
    }

    /** Each tap flips its toggle, keeps it in the preference and takes effect at once. */
    @Test
    public void togglesTakeEffect() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 60000 ms duration with no preparation delay, and each created
        // player is recorded so the music player can be found later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MyActivity a = start(Robolectric.buildActivity(MyActivity.class));
        tap(a, SETTINGS);
        int sound = a.game.finishQuestSoundId;

        tap(a, SOUND);
        // The default passed here is true, so false proves the tap wrote false; at the next check
        // the default is false for the same reason.
        assertFalse(a.game.prefs.getBoolean("sound", true));
        a.game.playSound(sound);
        // With sound off, playSound must not reach the SoundPool at all.
        assertFalse(shadowOf(a.game.soundManager.pool).wasResourcePlayed(R.raw.finish_quest));
        tap(a, SOUND);
        assertTrue(a.game.prefs.getBoolean("sound", false));
        a.game.playSound(sound);
        assertTrue(shadowOf(a.game.soundManager.pool).wasResourcePlayed(R.raw.finish_quest));

        tap(a, MUSIC);
        assertTrue(a.game.prefs.getBoolean("music", false));
        // The most recently created player is taken to be the music player.
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying());
        tap(a, MUSIC);
        assertFalse(a.game.prefs.getBoolean("music", true));
        // END is the state a MediaPlayer enters once released, so switching music off must release
        // the player, not merely pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    /** Back closes an open window first, leaves the brain editor for its level and a level for the menu. */
    @Test
    public void backStepsOutOneLayerAtATime() throws Exception {
        MyActivity a = start(Robolectric.buildActivity(MyActivity.class));
        // Back first closes the open level window and leaves the activity running.
        tap(a, LEVELS);
        assertTrue(a.game.levelWindow.active);
        back(a);
        assertFalse(a.game.levelWindow.active);
        assertFalse(a.isFinishing());

        // From the brain editor, back goes to the level's scPole screen, then to the menu with
        // inLevel cleared, and only a third back finishes the activity.
        a.game.startLevel(Level.levels.get(0));
        a.game.setScreen(Screen.scBrain);
        back(a);
        assertEquals(Screen.scPole, a.game.screen);
        back(a);
        assertEquals(Screen.scMainMenu, a.game.screen);
        assertFalse(a.game.inLevel);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }
}
