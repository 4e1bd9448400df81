/*
 * Draws a large rotating sprite and, while a turn is in progress, turns every object through
 * ObjectManager.rotateAll by the same step each frame. activate(level) starts a triggered turn.
 * When the target is reached, restoreLevel is called once with that level. Whenever
 * updateCollision runs while no turn is triggered, it cancels any pending turn. isOutOfBounds
 * tests whether an actor has left the platform.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Sprite;
import app.engine.Actor;

/**
 * Turns toward targetAngle by rotateSpeed degrees per frame, but only while the static turnEnabled
 * flag is set; otherwise it keeps its last model matrix.
 */
public class RotatingArm extends Sprite {
	
	/**
	 * Degrees per frame: 0.15 at first, raised to 0.5 by activate and never lowered here.
	 */
	private float rotateSpeed = 0.15f;
	
	/**
	 * Static, so it is shared by every instance; nothing here clears it once activate sets it.
	 */
	public static boolean turnEnabled;
	private float targetAngle;
	public boolean triggered;
	private Level trigger;

	public RotatingArm() {
		super(R.drawable.polyana, R.string.polyana);
		visible = true;
		paused = true;
		active = true;
		collidable = true;
		setTransform(0, -9, 0, 17, 17);
	}
	
	public static boolean isOutOfBounds(Actor spr) {
		// With an actor scale of 1, platform is 2.4 and width is 6.9, so the actor is out when y <
		// -2.4 or |x| > 6.9.
		float arm = 5.4f;
		float offset = 1.9f;
		float margin = 0.5f;
		float platform = offset + spr.getScale()/2;
		float width = arm + spr.getScale() + margin;
		return spr.getPosY() < -platform || Math.abs(spr.getPosX()) > width; 
	}

	@Override
	public void draw() {
		if (!visible || !active) return;
		if (turnEnabled) {
			if (targetAngle != rotation) {
				if (targetAngle > rotation) {
					rotation = rotation + rotateSpeed;
					// A step may pass the target, so rotation snaps to it. For a triggered turn,
					// clearing triggered makes restoreLevel fire only once.
					if (targetAngle <= rotation) {
						if (triggered) {
							triggered = false;
							game.restoreLevel(trigger);
						}
						rotation = targetAngle;						
					}
				}
				else if (targetAngle < rotation) {
					rotation = rotation - rotateSpeed;
					if (targetAngle >= rotation) {
						if (triggered) {
							triggered = false;
							game.restoreLevel(trigger);
						}
						rotation = targetAngle;						
					}
				}
				// The model matrix is rebuilt only while turning; otherwise the last one is
				// reused.
				Matrix.setIdentityM(modelMatrix, 0);
				Matrix.translateM(modelMatrix, 0, posX, posY, -2.5f);
				Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
				if (scaleX != 0 || scaleY != 0) {
					Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f);
				}
				// Every object turns by the same per-frame step, negative while the arm still has
				// to turn down.
				ObjectManager.rotateAll(targetAngle < rotation ? -rotateSpeed :  rotateSpeed);
			}
		}
		// Drawing with the ambient program happens every frame, whether or not the arm is turning.
		GameRenderer.useProgram(GameRenderer.ambientProgram);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GameRenderer.setAmbientColor();
		GameRenderer.bindPositionAndTexCoord(GameRenderer.ambientPositionAttrib, GameRenderer.ambientTexCoordAttrib);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.unitColorLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, 1f);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	@Override
	public boolean updateCollision() {
		// While nothing is triggered, the target follows the current rotation, so isRotating soon
		// reports false.
		if (!triggered) targetAngle = rotation;
		return false;
	}
	
	/**
	 * turnEnabled must be set before addAngle, which ignores calls while it is false; 5.4 becomes 54
	 * degrees, or 108 frames at speed 0.5.
	 */
	public void activate(Level level) {
		triggered = true;
		this.trigger = level;
		turnEnabled = true;
		rotateSpeed = 0.5f;
		// The HUD is hidden and the input and hint timers are reset before the turn begins.
		game.leftTimer.reset(); 
		game.hudVisible = false; 
		game.rightTimer.reset();
		game.upTimer.reset();
		game.downTimer.reset();
		game.restoreTimer.reset();
		game.hintTimer.reset();
		addAngle(5.4f);
	}
	
	public boolean isRotating() {
		if (turnEnabled)
			return targetAngle != rotation;
		else 
			return false;
	}
	
	public void addAngle(float a) {
		if (turnEnabled)
			targetAngle += a * 10;
	}
	
}
