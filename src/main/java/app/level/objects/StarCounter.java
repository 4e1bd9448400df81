/*
 * Displays the saved star total with a fade in and out. The counts are static, so they are shared
 * across instances. collect stores a signed pending amount. Each onStart moves the total one step
 * toward it and saves the result, while saveStars(true) folds in all pending stars at once.
 * loadStars changes the total only when the preference key exists.
 */
package app.level.objects;

import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.GameSurfaceView;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;

public final class StarCounter extends Sprite {
	
	/**
	 * The total is saved under "Money_stars"; pendingStars is the signed amount still to be added.
	 */
	private static int starCount;
	private static int pendingStars;
	
	private float animProgress = 0f;
	/**
	 * At 0.035 per frame, a full fade takes about 29 frames.
	 */
	private float animStep = 0.035f;

	public StarCounter() {
		super(R.drawable.star, R.string.star);
		visible = true;
		active = true;
		drawOrder = 2;
		setPositionAndRotation(1f, 2.1f, 0);
		Matrix.scaleM(modelMatrix, 0, 0.7f, 0.7f, 1f);
	}
	
	public static void loadStars() {
		if (game.prefs.contains("Money_stars"))
			starCount = game.prefs.getInt("Money_stars", 0);
	}
	
	public static void saveStars(boolean withCommit) {
		if (withCommit) {
			if (pendingStars != 0) {
				starCount = starCount + pendingStars;
				pendingStars = 0;
			}
		}
		SharedPreferences.Editor editor = game.prefs.edit();
		editor.putInt("Money_stars", starCount);
		// apply writes the preferences asynchronously.
		editor.apply();
	}

	@Override
	public void draw() {
        if (!visible) return;
        if (GameSurfaceView.renderer == null) return;

		if (active) {
			if (animProgress < 1f) {
				animProgress += animStep;
				if (animProgress > 1f) animProgress = 1f;
			}
		}
		else {
			if (animProgress > 0f) {
				animProgress -= animStep;
				if (animProgress < 0f) animProgress = 0f;
			}
		}

        // The star and its number share animProgress as alpha; colorA is reset to 1 afterwards for
        // other sprites.
        GameRenderer.colorA = animProgress;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GameRenderer.drawWithMatrix(modelMatrix);
		
		TextRenderer.color[0] = 0f;
		TextRenderer.color[1] = 0f;
		TextRenderer.color[2] = 0f;
		TextRenderer.color[3] = animProgress;
		renderer.textRenderer.drawText(posX, posY, 1f, String.valueOf(starCount));
		GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
	 	GameRenderer.colorA = 1f;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (pendingStars != 0) {
			// One star moves per onStart: pending 3 adds 1 to the total and leaves 2, and pending
			// -2 takes 1 away and leaves -1. With nothing pending, the counter fades out.
			starCount = starCount + (pendingStars > 0 ? 1 : (-1));
			pendingStars += (pendingStars > 0 ? -1 : 1);
		}
		else active = false;
		// Saves the current total without folding in the remaining pending stars.
		saveStars(false);
	}
	
	public void collect(int stars) {
		if (stars != 0) {
			active = true;
			// Replaces any pending amount rather than adding to it; zero leaves the counter
			// unchanged.
			pendingStars = stars;
		}
	}
	
}
