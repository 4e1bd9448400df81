/*
 * Hosts the OpenGL ES 2.0 surface that a GameRenderer draws into, and routes input to the game.
 * Text from key events that arrive as KEYCODE_UNKNOWN with a character string is appended to
 * GameEngine.inputText. Every touch is forwarded to the renderer's gameState. The renderer is held
 * in a static field, so each new view replaces the one other code reaches through
 * GameSurfaceView.renderer.
 */
package com.zaldelia.lifecode;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.engine.GameEngine;

public class GameSurfaceView extends GLSurfaceView {

    /**
     * Static, so only the most recently constructed view's renderer is reachable here.
     */
    public static GameRenderer renderer;

    public GameSurfaceView(MyActivity activity) {
        super(activity);
        // Must come before setRenderer, because GLSurfaceView fixes the EGL context version when
        // the renderer's thread starts.
        setEGLContextClientVersion(2);
        renderer = new GameRenderer(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setRenderer(renderer);
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Multi-character key events report KEYCODE_UNKNOWN and carry their text in
                // getCharacters(); returning false lets the event continue to onKeyUp and the
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN && event.getCharacters() != null) {
                    GameEngine.inputText += event.getCharacters();
                }
                return false;
            }
        });
    }

    public void hideSystemUi() {
        setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            // A key-up carries no characters; the listener above has taken them already.
            if (event.getCharacters() != null) GameEngine.inputText += event.getCharacters();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so later move and up events keep arriving here.
        renderer.gameState.onTouchEvent(event);
        return true;
    }

    @Override
    public String toString() {
        return "glsurfview";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
       super.onResume();
    }

}
