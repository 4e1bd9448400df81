/*
 * Hosts the game and wires it to sound, Firebase and Play Games. onCreate builds the surface view,
 * renderer, GameEngine and sound pool, overlays a hidden name field, and starts two background
 * timers: game.tick every 50 ms and game.saveProgress every second. Lifecycle callbacks pause and
 * resume the engine, music and view, and each onResume tries Google sign-in unless signOut stored
 * false for it. Firebase signs in anonymously and links a Google account that has the games
 * scopes, while stat counters are raised with database transactions. Achievement thresholds raise
 * flags that unlockPendingAchievements turns into unlockAchievement calls, which record each id in
 * prefs and send it when signed in.
 */
package com.zaldelia.lifecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.database.DatabaseError;

import app.engine.GameEngine;
import app.engine.SoundManager;
import app.engine.Sprite;
import app.engine.Actor;

import app.level.MenuLevel;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import music.MusicPlayer;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyActivity extends Activity {

    /**
     * Static defaults shared by every instance of this activity; the getCurrentPlayer callback in
     * onSignedIn overwrites both, and sets playerName to "nemo" when that lookup fails.
     */
    static String playerName = "none";
    static String playerId = "7";

    /**
     * Set once in onCreate, and true only when the configured locale's country code is exactly
     * "RU".
     */
    public boolean russianLocale;

    public GameEngine     game;
    public MusicPlayer    musicPlayer;
    public GameRenderer   renderer;
    public GameSurfaceView gameView;

    public EditText nameEditText;

    public String version = "17";

    /**
     * Joins four string resources with single spaces, formatting game.level.starCount into
     * sharemess, and sends the text as a plain ACTION_SEND through a chooser so the user picks the
     * target app; game.level must already be set.
     */
    public void shareScore() {
        String mess = getResources().getString(R.string.sharemess, game.level.starCount) + " "
        + getResources().getString(R.string.getit) + " " + getResources().getString(R.string.gplay_link) + " " +
        getResources().getString(R.string.hashtags);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mess);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    @Override
    public void onBackPressed() {
        // The engine decides: a true result lets the default handling run and finish the activity,
        // while false means the engine consumed the press.
        if(game.onBackPressed()) super.onBackPressed();
    }

     /**
      * java.util.Timer runs its tasks on its own background thread, so game.tick and
      * game.saveProgress run off the UI thread.
      */
     private Timer fiftyMsTimer;

      class FastTickTask extends TimerTask {
       public void run() {
           game.tick();
       }
   }

    /**
     * A cancelled Timer cannot be scheduled again, so any running one is cancelled and replaced;
     * this keeps a single tick thread. Delay 0 and period 50 ms give about 20 ticks a second, and
     * schedule uses fixed delay, so a slow tick pushes later ones back.
     */
    public void startFastTickTimer(){
       if (fiftyMsTimer != null) {
             fiftyMsTimer.cancel();
       }
      fiftyMsTimer = new Timer();
      fiftyMsTimer.schedule(new FastTickTask(), 0, 50);
    }

     private Timer oneSecondTimer;

     class SecondTickTask extends TimerTask {
       public void run() {
           game.saveProgress();
       }
     }

     /**
      * Same pattern as startFastTickTimer with a 1000 ms period, so progress is saved about once a
      * second from the first moment after start.
      */
     public void startSecondTimer(){
         if (oneSecondTimer != null) {
             oneSecondTimer.cancel();
         }
         oneSecondTimer = new Timer();
         oneSecondTimer.schedule(new SecondTickTask(), 0, 1000);
     }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume sets musicStarted to false before starting music, so music started there is
        // stopped on the next pause unless something sets the flag to true in between.
        if (!musicStarted) {
           MusicPlayer.stop();
        }

        // Sound effects are switched off while paused; onResume reads the "sound" preference again
        // to restore them.
        game.paused = true;
        game.soundOn = false;
        // When a menu level is active and no transition is running, the engine is sent back to the
        // main menu screen, so the game returns there after the pause.
        if (!game.transitioning && (game.level instanceof MenuLevel)) game.leaveLevel(GameEngine.Screen.scMainMenu, false);
        gameView.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Repeats the onPause check, so a menu level that was still mid-transition at onPause is
        // left here if the transition has ended by now.
        if (!game.transitioning && (game.level instanceof MenuLevel)) game.leaveLevel(GameEngine.Screen.scMainMenu, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A re-created activity starts its own timers; these would keep saving the old game over it.
        fiftyMsTimer.cancel();
        oneSecondTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the sign-in screen; it returns at once once
        // signOut has stored false for the autologin preference.
        autoSignIn();

        game.paused = false;

        // Missing preferences default to music off and sound on.
        game.musicOn = game.prefs.getBoolean("music", false);
        if (game.musicOn) {
            musicStarted = false;
            MusicPlayer.start(this, 1);
        }
        game.soundOn = game.prefs.getBoolean("sound", true);
        gameView.onResume();
        gameView.hideSystemUi();
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed so the engine decides, Enter toggles the soft keyboard
        // for the name field, and every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_ENTER:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FirebaseApp and the database are set up first because countUniquePlayer and countGameStart,
        // near the end of this method, write through database.
        FirebaseApp.initializeApp(this);

        initFirebase();

        Locale locale = getResources().getConfiguration().locale;
        russianLocale = locale.getCountry().contentEquals("RU");
        // renderer is read from a static field on GameSurfaceView after the view is built, then
        // engine and renderer are given references to each other before game.init runs.
        gameView = new GameSurfaceView(this);
        gameView.hideSystemUi();
        renderer = GameSurfaceView.renderer;
        setContentView(gameView);
        game = new GameEngine(this, renderer);
        renderer.gameState = game;
        // Static hooks so actors and sprites can reach resources and the renderer without a
        // reference to this activity.
        Actor.resources = getResources();
        game.init();
        // Hardware volume keys now adjust the music stream rather than the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundManager soundPlayer = new SoundManager(this.getApplication());
        game.setSoundManager(soundPlayer);

        // Each load returns an id; only the cock, quest-finish and puzzle-clip ids are stored on
        // the engine, while the other sounds are loaded without keeping the returned id.
        soundPlayer.load(R.raw.ploop);
        soundPlayer.load(R.raw.wolf_bite);
        soundPlayer.load(R.raw.moo);
        soundPlayer.load(R.raw.wolk_eat);
        soundPlayer.load(R.raw.wolf_born);
        soundPlayer.load(R.raw.cow_eat);
        soundPlayer.load(R.raw.cowbell);
        soundPlayer.load(R.raw.shunter_fire);
        soundPlayer.load(R.raw.babyborn);
        soundPlayer.load(R.raw.achiev);
        soundPlayer.load(R.raw.eathuman);
        soundPlayer.load(R.raw.cutbzz);
        soundPlayer.load(R.raw.water);
        soundPlayer.load(R.raw.sheep);
        soundPlayer.load(R.raw.flykill);
        soundPlayer.load(R.raw.dog);
        soundPlayer.load(R.raw.dog1);
        soundPlayer.load(R.raw.dog2);
        game.cockNewDaySoundId = soundPlayer.load(R.raw.cock_newday);
        game.finishQuestSoundId = soundPlayer.load(R.raw.finish_quest);
        game.puzzleClipSoundId = soundPlayer.load(R.raw.puzzleclip);
        soundPlayer.load(R.raw.nightinsect);
        soundPlayer.load(R.raw.zombie);

        // Overlaid on the game surface by addContentView, hidden until the game shows it,
        // prefilled with game.savedName and capped at 20 characters by the LengthFilter.
        nameEditText = new EditText(this);
        nameEditText.setId(R.id.nameeditid);
        nameEditText.setTextSize(16);
        nameEditText.setIncludeFontPadding(false);
        nameEditText.setPadding(6,0,0,0);
        nameEditText.setHint(R.string.yournick); 
        nameEditText.setEms(7);
        nameEditText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(20)
            });

        nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen editor, so
        // the field stays visible over the game.
        nameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        nameEditText.setVisibility(View.GONE);
        nameEditText.setText(game.savedName);
        nameEditText.setMaxWidth(250);
        nameEditText.setWidth(250);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);


        // Centres the fixed 250 px width horizontally and places the top at 30% of the height; on
        // a 1080 x 1920 display that is x = 540 - 125 = 415 and y = 576.
        nameEditText.setX(displayMetrics.widthPixels*0.5f - 250 / 2f);
        nameEditText.setY(displayMetrics.heightPixels*0.3f);

        addContentView(nameEditText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Games sign-in plus an ID token, which linkGoogleAccount needs to build the Firebase
        // credential, and email; isSignedIn and autoSignIn compare accounts against this option
        // set's scopes.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        Sprite.renderer = renderer;
        musicPlayer = new MusicPlayer();
        // Both counters need database, which initFirebase set earlier in this method.
        countUniquePlayer();
        countGameStart();
        // Timers start only after the engine and sound manager are ready, because the first tick
        // fires with no delay.
        startFastTickTimer();
        startSecondTimer();
        game.setScreen(GameEngine.Screen.scMainMenu);
    }
    
    /**
     * Root of the Realtime Database; every counter written here lives under the "stat" child.
     */
    public DatabaseReference database;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;

    /**
     * Does nothing until a Firebase user exists, which is normally the anonymous one from
     * initFirebase. It builds a Google credential from the account's ID token and links it to that
     * user; the outcome is only logged.
     */
    private void linkGoogleAccount(GoogleSignInAccount account) {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // Link with Google
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            user.linkWithCredential(credential)
                    .addOnCompleteListener(MyActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d("apptag", "linkWithCredential:success");
                                task.getResult().getUser();
                            } else {
                                Log.w("apptag", "linkWithCredential:failure", task.getException());
                            }
                        }
                    });
        }
    }

    private void initFirebase(){
        database = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {            // User is signed in
                    String userId = user.getUid().substring(0,7);
                    String userName = user.getDisplayName();
                    String email = user.getEmail();
                }
            }
        };

        // Runs on every onCreate. On success, if the last Google account already grants the games
        // scopes, it is linked at once; otherwise linking waits for onSignedIn. The listener is
        // bound to this activity, so the Task API drops it if the activity stops first.
        auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("apptag", "signInAnonymously:onComplete:"+task.isSuccessful());
                    if (auth.getCurrentUser() != null) {
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MyActivity.this);
                        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
                            linkGoogleAccount(account);
                        }
                    }
                } else {
                    Log.w("apptag","signInAnonymously", task.getException());
                }
            }
        });
    }

    /**
     * Zero-pads one-digit levels so the keys sort in numeric order as text, for example 7 becomes
     * "07" while 12 stays "12". The count is raised in a transaction, so concurrent players do not
     * overwrite each other, and the empty onComplete means failures are ignored.
     */
    public void logLevelReached(int lev){
        String levstr = String.valueOf(lev);
        if (lev < 10) levstr = "0" + levstr;
        database.child("stat")
                .child("levels")
                .child(levstr)
                .runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    // Null when the node does not exist yet, so the first write stores 1. The
                    // server can rerun doTransaction with a fresher value after a conflict, which
                    // is why the body only reads and sets mutableData.
                    Integer currentValue = mutableData.getValue(Integer.class);
                    if (currentValue == null) {
                        mutableData.setValue(1);
                    } else {
                        mutableData.setValue(currentValue + 1);
                    }
                    return Transaction.success(mutableData);
                }
            });
    }

    /**
     * Counts each install once: the "FIRST" preference is written before the transaction starts,
     * so later launches skip it even if that increment never commits.
     */
    private void countUniquePlayer(){
        if (!game.prefs.contains("FIRST")) {
            game.prefs.edit().putBoolean("FIRST", true).apply();

        database.child("stat")
                .child("uniq players")
                .runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Integer currentValue = mutableData.getValue(Integer.class);
                    if (currentValue == null) {
                        mutableData.setValue(1);
                    } else {
                        mutableData.setValue(currentValue + 1);
                    }
                    return Transaction.success(mutableData);
                }
            });
        }
    }

    /**
     * Last account passed to onSignedIn.
     */
    GoogleSignInAccount account = null;

   /**
    * Null input changes nothing. Otherwise it marks the player signed in, swaps the menu panel and
    * main sprite as onSignedOut also does, shows Play Games popups over gameView at the top
    * centre, stores true so autoSignIn runs on later resumes, builds the clients, links Firebase
    * and fetches the player's name and id.
    */
   private void onSignedIn(GoogleSignInAccount googleAccount) {
       if (googleAccount == null) {
           return;
       }
       account = googleAccount;
       signedIn = true;
       game.menuPanel.visible = true;
       game.mainSprite.visible = false;

       if (game.screen == GameEngine.Screen.scSettings) {
       game.mainSprite.activate();
	   game.menuPanel.deactivate();
	   }

       GamesClient gamesClient = Games.getGamesClient(MyActivity.this , account);
       gamesClient.setViewForPopups(gameView);
       gamesClient.setGravityForPopups(
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
       game.prefs.edit().putBoolean("glpayautologin", true).apply();
       playersClient = Games.getPlayersClient(this, googleAccount);
       achievementsClient = Games.getAchievementsClient(this, googleAccount);
       linkGoogleAccount(googleAccount);
       if (playersClient != null) {
           // This listener is not bound to the activity, so it still writes the static player
           // fields if the activity has stopped meanwhile.
           playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>(){
              @Override
              public void onComplete(Task<Player> task) {
                  if (task.isSuccessful()) {
                      if (task.getResult() != null) {
                          MyActivity.playerName = task.getResult().getDisplayName();
                          MyActivity.playerId = task.getResult().getPlayerId();
                      }
                  } else {
                      MyActivity.playerName = "nemo";
                  }
              }
        });
       }
       // Flushes flags raised since the last flush, then sends every id already stored in prefs:
       // unlockAchievement skips those, and one stored while signed out was never sent.
       unlockPendingAchievements();
       for (int id : new int[] {R.string.achievement_5_levels, R.string.achievement_10_levels,
               R.string.achievement_15_levels, R.string.achievement_20_levels, R.string.achievement_25_levels,
               R.string.achievement_10_cow, R.string.achievement_50_cow, R.string.achievement_100_cow,
               R.string.achievement_10_sheep, R.string.achievement_50_sheep, R.string.achievement_100_sheep,
               R.string.achievement_5_wolf, R.string.achievement_25_wolf, R.string.achievement_50_wolf}) {
           if (game.prefs.getBoolean(getString(id), false)) achievementsClient.unlock(getString(id));
       }
   }

   /**
    * One flag per achievement. The update methods raise a flag when its threshold is reached, and
    * unlockPendingAchievements clears it right after passing the id to unlockAchievement.
    */
   private class AchievementFlags {
         boolean level5 = false;
         boolean level10 = false;
         boolean level15 = false;
         boolean level20 = false;
         boolean level25 = false;
         boolean cow10 = false;
         boolean cow50 = false;
         boolean cow100 = false;
         boolean sheep10 = false;
         boolean sheep50 = false;
         boolean sheep100 = false;
         boolean wolf5 = false;
         boolean wolf25 = false;
         boolean wolf50 = false;
   }

   private final AchievementFlags achievementFlags = new AchievementFlags();

   /**
    * Thresholds are cumulative: level 17 raises the 5, 10 and 15 flags, and the flush then sends
    * only ids not yet stored in prefs.
    */
   public void updateLevelAchievements(int level) {
       if (level >= 5) achievementFlags.level5 = true;
       if (level >= 10) achievementFlags.level10 = true;
       if (level >= 15) achievementFlags.level15 = true;
       if (level >= 20) achievementFlags.level20 = true;
       if (level >= 25) achievementFlags.level25 = true;
       unlockPendingAchievements();
   }

   /**
    * Raised on every onCreate, unlike countUniquePlayer, so each creation of this activity counts
    * as a start.
    */
   private void countGameStart(){
       database.child("stat")
                .child("gamestart")
                .runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Integer currentValue = mutableData.getValue(Integer.class);
                    if (currentValue == null) {
                        mutableData.setValue(1);
                    } else {
                        mutableData.setValue(currentValue + 1);
                    }
                    return Transaction.success(mutableData);
                }
            });
   }

   public void onGameEvent() {
   }

   /**
    * Acts only when animalName is the cow string id, and checks every tier: 60 cows passes the 10
    * and 50 tiers, and unlockAchievement then skips any tier already stored.
    */
   public void checkCowAchievements(int animalNumber, int animalName) {

       if (animalNumber >= 10) {
           if (animalName == R.string.cow) {
               unlockAchievement(R.string.achievement_10_cow);
           }
       }

       if (animalNumber >= 50) {
           if (animalName == R.string.cow) {
               unlockAchievement(R.string.achievement_50_cow);
           }
       }

       if (animalNumber >= 100) {
           if (animalName == R.string.cow) {
               unlockAchievement(R.string.achievement_100_cow);
           }
       }
    }

   /**
    * Set in onSignedIn and cleared in onSignedOut.
    */
   private PlayersClient playersClient;
   private AchievementsClient achievementsClient;

   /**
    * Request code for the sign-in screen; onActivityResult acts only on this code.
    */
   private static int RC_SIGN_IN = 9001;

   private void unlockAchievement(final int achievementId) {
       // The prefs key is the achievement's string text. Once it is stored as true, this id is
       // not sent again from here, and the prefs write happens whether or not the player is signed
       // in; onSignedIn sends the stored ids.
       if (!game.prefs.getBoolean(getString(achievementId), false)){
           game.prefs.edit().putBoolean(getString(achievementId), true).apply();
           // Posted to the UI thread so the Play Games call is made there whichever thread called.
           // Sign-in is checked when the Runnable runs, and the client is built from the last
           // signed-in account, not from the achievementsClient field.
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   if (isSignedIn()) {
                       Games.getAchievementsClient(MyActivity.this , GoogleSignIn.getLastSignedInAccount(MyActivity.this))
                               .unlock(getString(achievementId));
                   }
               }
          });
       }
    }

   /**
    * For each raised flag, passes its id to unlockAchievement and lowers the flag. Animal ids are
    * also removed from pendingAchievements, so the progress list stops showing a tier once it is
    * reached; level ids are never in that list.
    */
   private void unlockPendingAchievements() {

       if (achievementFlags.level5) {
           unlockAchievement(R.string.achievement_5_levels);
           achievementFlags.level5 = false;
       }
       if (achievementFlags.level10) {
           unlockAchievement(R.string.achievement_10_levels);
           achievementFlags.level10 = false;
       }
       if (achievementFlags.level15) {
           unlockAchievement(R.string.achievement_15_levels);
           achievementFlags.level15 = false;
       }
       if (achievementFlags.level20) {
           unlockAchievement(R.string.achievement_20_levels);
           achievementFlags.level20 = false;
       }
       if (achievementFlags.level25) {
           unlockAchievement(R.string.achievement_25_levels);
           achievementFlags.level25 = false;
       }

       if (achievementFlags.cow10) {
           unlockAchievement(R.string.achievement_10_cow);
           achievementFlags.cow10 = false;
           if (pendingAchievements != null) {
               // The Integer cast selects remove(Object), which removes that id; an int argument
               // would call remove(int) and treat the resource id as a list index.
               pendingAchievements.remove((Integer) R.string.achievement_10_cow);
           }
       }
       if (achievementFlags.cow50) {
           unlockAchievement(R.string.achievement_50_cow);
           achievementFlags.cow50 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_50_cow);
           }
       }
       if (achievementFlags.cow100) {
           unlockAchievement(R.string.achievement_100_cow);
           achievementFlags.cow100 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_100_cow);
           }
       }
       if (achievementFlags.sheep10) {
           unlockAchievement(R.string.achievement_10_sheep);
           achievementFlags.sheep10 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_10_sheep);
           }
       }
       if (achievementFlags.sheep50) {
           unlockAchievement(R.string.achievement_50_sheep);
           achievementFlags.sheep50 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_50_sheep);
           }
       }
       if (achievementFlags.sheep100) {
           unlockAchievement(R.string.achievement_100_sheep);
           achievementFlags.sheep100 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_100_sheep);
           }
       }
       if (achievementFlags.wolf5) {
           unlockAchievement(R.string.achievement_5_wolf);
           achievementFlags.wolf5 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_5_wolf);
           }
       }
       if (achievementFlags.wolf25) {
           unlockAchievement(R.string.achievement_25_wolf);
           achievementFlags.wolf25 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_25_wolf);
           }
       }
       if (achievementFlags.wolf50) {
           unlockAchievement(R.string.achievement_50_wolf);
           achievementFlags.wolf50 = false;
           if (pendingAchievements != null) {
               pendingAchievements.remove((Integer) R.string.achievement_50_wolf);
           }
       }

   }

   /**
    * Set by onSignedIn and onSignedOut; isSignedIn asks GoogleSignIn instead of reading this flag.
    */
   boolean signedIn;

   private GoogleSignInOptions signInOptions;
   private GoogleSignInClient signInClient;

   /**
    * Applies the same panel and sprite swap as onSignedIn and drops both Play Games clients, so
    * later sends have to go through isSignedIn and a fresh client.
    */
   private void onSignedOut() {
       game.menuPanel.visible = true;
       game.mainSprite.visible = false;
       if (game.screen == GameEngine.Screen.scSettings) {
       game.mainSprite.activate();
	   game.menuPanel.deactivate();	   
	   }        
       achievementsClient = null;
       playersClient = null;

       signedIn = false;
   }

    /**
     * A fresh client is built from the stored options; the result comes back to onActivityResult
     * under RC_SIGN_IN.
     */
    public void startSignIn() {
         signInClient = GoogleSignIn.getClient(this, signInOptions);

         startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        // Stored before the sign-in check, so even a player who is not signed in now skips
        // autoSignIn on later resumes. The completion listener calls onSignedOut whether or not
        // the sign-out task succeeded.
        game.prefs.edit().putBoolean("glpayautologin", false).apply();
        if (!isSignedIn()) {
            return;
         }

        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                onSignedOut();
            }
        });

    }

    /**
     * True only when the cached account grants every scope in signInOptions; an account without
     * the games scopes counts as signed out.
     */
    public boolean isSignedIn() {
        return (GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                signInOptions.getScopeArray()));
    }

   protected void onActivityResult(int requestCode, int resultCode,Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       if (requestCode == RC_SIGN_IN) {
           GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

           // On failure the player is treated as signed out and shown the status message, or the
           // generic sign-in error string when that message is null or empty.
           if (result.isSuccess()) {
               onSignedIn(result.getSignInAccount());
           }
           else {
               onSignedOut();
               String message = result.getStatus().getStatusMessage();
               if ((message == null) || message.isEmpty()) {
                   message = getString(R.string.signin_other_error);
               }
               new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
               return;
           }
       }
   }

  /**
   * When not signed in, it only starts sign-in, so the player has to ask again after signing in.
   * The achievements screen uses request code 9003, which onActivityResult does not handle, so its
   * result is ignored.
   */
  public void showAchievements() {

       if (!isSignedIn()) {startSignIn(); return;}
       Games.getAchievementsClient(this , GoogleSignIn.getLastSignedInAccount(this))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
           @Override
           public void onSuccess(Intent intent) {
               startActivityForResult(intent, 9003);
           }
       });
    }

  /**
   * The preference defaults to true, so a first launch tries. A cached account with the scopes
   * goes straight to onSignedIn; otherwise a silent sign-in is tried, and its failure shows
   * nothing and leaves the player signed out.
   */
  private void autoSignIn() {
        if (!game.prefs.getBoolean("glpayautologin", true)) return;

        if (signInClient == null) {
            signInClient = GoogleSignIn.getClient(this, signInOptions);
        }

        GoogleSignInAccount cachedAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (GoogleSignIn.hasPermissions(cachedAccount, signInOptions.getScopeArray())) {
            onSignedIn(cachedAccount);
        }
        else{
          GoogleSignIn.getClient(this, signInOptions)
                    .silentSignIn()
                    .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                                onSignedIn(signedInAccount);
                            }
                    }
                });
        }
    }

    /**
     * Rebuilds the list and both maps from scratch. For each animal only the lowest tier not yet
     * stored in prefs is added: with the 10-cow id stored and the 50-cow id not, only the 50 tier
     * is added with "0/50". When all three tiers are stored, that animal adds nothing.
     */
    public void initAchievementList(){
        // Iterators work on a snapshot, so removals made by unlockPendingAchievements during an
        // iteration on another thread do not throw.
        pendingAchievements = new CopyOnWriteArrayList<>(); //making thread safe Arraylist
        achievementProgress = new HashMap<>();
        achievementIcons = new HashMap<>();

        if (!game.prefs.getBoolean(getString(R.string.achievement_10_cow), false)) {
            pendingAchievements.add(R.string.achievement_10_cow);
            // The icon value is whatever GameRenderer.textureCache holds for the animal's head
            // drawable, so that cache must be filled before this runs.
            achievementIcons.put(R.string.achievement_10_cow, GameRenderer.textureCache.get(R.drawable.cow_head));
            achievementProgress.put(R.string.achievement_10_cow, "0/10");
        }else{
            if (!game.prefs.getBoolean(getString(R.string.achievement_50_cow), false)) {
                pendingAchievements.add(R.string.achievement_50_cow);
                achievementIcons.put(R.string.achievement_50_cow, GameRenderer.textureCache.get(R.drawable.cow_head));
                achievementProgress.put(R.string.achievement_50_cow, "0/50");
            }else{
                if (!game.prefs.getBoolean(getString(R.string.achievement_100_cow), false)) {
                    pendingAchievements.add(R.string.achievement_100_cow);
                    achievementIcons.put(R.string.achievement_100_cow, GameRenderer.textureCache.get(R.drawable.cow_head));
                    achievementProgress.put(R.string.achievement_100_cow, "0/100");
                }
            }
        }

        if (!game.prefs.getBoolean(getString(R.string.achievement_10_sheep), false)) {
            pendingAchievements.add(R.string.achievement_10_sheep);
            achievementIcons.put(R.string.achievement_10_sheep, GameRenderer.textureCache.get(R.drawable.sheep_head));
            achievementProgress.put(R.string.achievement_10_sheep, "0/10");
        }else{
            if (!game.prefs.getBoolean(getString(R.string.achievement_50_sheep), false)) {
                pendingAchievements.add(R.string.achievement_50_sheep);
                achievementIcons.put(R.string.achievement_50_sheep, GameRenderer.textureCache.get(R.drawable.sheep_head));
                achievementProgress.put(R.string.achievement_50_sheep, "0/50");
            }else{
                if (!game.prefs.getBoolean(getString(R.string.achievement_100_sheep), false)) {
                    pendingAchievements.add(R.string.achievement_100_sheep);
                    achievementIcons.put(R.string.achievement_100_sheep, GameRenderer.textureCache.get(R.drawable.sheep_head));
                    achievementProgress.put(R.string.achievement_100_sheep, "0/100");
                }
            }
        }

        if (!game.prefs.getBoolean(getString(R.string.achievement_5_wolf), false)) {
            pendingAchievements.add(R.string.achievement_5_wolf);
            achievementIcons.put(R.string.achievement_5_wolf, GameRenderer.textureCache.get(R.drawable.wolf_head));
            achievementProgress.put(R.string.achievement_5_wolf, "0/5");
        }else{
            if (!game.prefs.getBoolean(getString(R.string.achievement_25_wolf), false)) {
                pendingAchievements.add(R.string.achievement_25_wolf);
                achievementIcons.put(R.string.achievement_25_wolf, GameRenderer.textureCache.get(R.drawable.wolf_head));
                achievementProgress.put(R.string.achievement_25_wolf, "0/25");
            }else{
                if (!game.prefs.getBoolean(getString(R.string.achievement_50_wolf), false)) {
                    pendingAchievements.add(R.string.achievement_50_wolf);
                    achievementIcons.put(R.string.achievement_50_wolf, GameRenderer.textureCache.get(R.drawable.wolf_head));
                    achievementProgress.put(R.string.achievement_50_wolf, "0/50");
                }
            }
        }
    }

    /**
     * Keyed by achievement string id, like achievementProgress; both are null until
     * initAchievementList runs.
     */
    public HashMap<Integer, Integer> achievementIcons;

    public HashMap<Integer, String> achievementProgress;

    /**
     * Ids whose progress the game can display; entries leave it when unlockPendingAchievements
     * handles their flag.
     */
    public CopyOnWriteArrayList<Integer> pendingAchievements;

    /**
     * Counts cows, sheep and wolves through the engine, raises every flag whose threshold is met,
     * refreshes the "count/target" text for each pending id, then flushes. With 55 cows and the 50
     * tier pending, the text becomes "55/50", and the flush stores that tier and removes it from
     * the list. Flags are raised again on every call, and the prefs check in unlockAchievement
     * keeps repeat sends from happening.
     */
    public void updateAchievementProgress(){

        int cowNumber = game.countUnits(R.string.cow);

        if (cowNumber >= 10) {
             achievementFlags.cow10 = true;
        }
        if (cowNumber >= 50) {
            achievementFlags.cow50 = true;
        }
        if (cowNumber >= 100) {
            achievementFlags.cow100 = true;
        }

        int sheepNumber = game.countUnits(R.string.sheep);

        if (sheepNumber >= 10) {
            achievementFlags.sheep10 = true;
        }
        if (sheepNumber >= 50) {
            achievementFlags.sheep50 = true;
        }
        if (sheepNumber >= 100) {
            achievementFlags.sheep100 = true;
        }
        int wolfNumber = game.countUnits(R.string.wolf);

        if (wolfNumber >= 5) {
            achievementFlags.wolf5 = true;
        }
        if (wolfNumber >= 25) {
            achievementFlags.wolf25 = true;
        }
        if (wolfNumber >= 50) {
            achievementFlags.wolf50 = true;
        }

        // Null until initAchievementList has run; the flags and the flush still work without the
        // list.
        if (pendingAchievements != null) {
            for (Integer aId: pendingAchievements){
                switch (aId){
                    case R.string.achievement_10_cow:
                        achievementProgress.put(aId, cowNumber + "/" + 10);
                        break;
                    case R.string.achievement_50_cow:
                        achievementProgress.put(aId, cowNumber + "/" + 50);
                        break;
                    case R.string.achievement_100_cow:
                        achievementProgress.put(aId, cowNumber + "/" + 100);
                        break;
                    case R.string.achievement_10_sheep:
                        achievementProgress.put(aId, sheepNumber + "/" + 10);
                        break;
                    case R.string.achievement_50_sheep:
                        achievementProgress.put(aId, sheepNumber + "/" + 50);
                        break;
                    case R.string.achievement_100_sheep:
                        achievementProgress.put(aId, sheepNumber + "/" + 100);
                        break;
                    case R.string.achievement_5_wolf:
                        achievementProgress.put(aId, wolfNumber + "/" + 5);
                        break;
                    case R.string.achievement_25_wolf:
                        achievementProgress.put(aId, wolfNumber + "/" + 25);
                        break;
                    case R.string.achievement_50_wolf:
                        achievementProgress.put(aId, wolfNumber + "/" + 50);
                        break;
                    // Level ids never reach the list, so the default branch leaves the map
                    // unchanged for any other id.
                    default:
                        break;
                }
            }
        }
        unlockPendingAchievements();
    }

    @Override
    public String toString() {
        return "MainActivity";
    }

    /**
     * Read only by onPause to decide whether to stop the music; onResume resets it to false when
     * music is on.
     */
    public boolean musicStarted;

}
