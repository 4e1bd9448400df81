/*
 * An invisible marker whose position follows a half ellipse across the day. draw renders nothing.
 * moveAlongArc sets posX and posY from the tick count, then projects that point into eye space as
 * screenPosition for other code to read.
 */
package app.level.objects;

import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import app.engine.Sprite;

public class Sun extends Sprite {
	
	private float[] localPosition = {0.0f, 0.0f, 0.0f, 1.0f};
	private float[] worldPosition = new float[4];
	public float[] screenPosition = new float[4];
    private float[] transform = new float[16];
	
	private static final float CENTER_Y = -3;
	private static final float WIDTH = 6;
	private static final float HEIGHT = 6;
	
	public Sun() {
		super(R.drawable.none, R.string.sun);
		visible = true;
		paused = true;
		active = true;
		collidable = false;
		// 50 screen units converted to world units, plus 0.1.
		float diameter = 50f / game.screenUnit + 0.1f;
		setTransform(-0.5f, 2.5f, 0, diameter, diameter);
	}

	@Override
	public void draw() {
	}

	public void moveAlongArc(int globalTicks) {
        // At tick 0 the angle is 0, giving posX -6 and posY -3. Half a day gives 90 degrees: posX
        // about 0, posY 3. A full day gives 180 degrees: posX 6.
        float arcAngle = (float) globalTicks / game.getTicksPerDay() * 180f;
		float diameter = 50f / game.screenUnit + 0.1f;
		scaleX = diameter;
		scaleY = diameter;
		double radians = arcAngle * 0.017453292f;
		this.posX = -(float) Math.cos(radians) * WIDTH;
		this.posY = (float) Math.sin(radians) * HEIGHT + CENTER_Y;
		
		Matrix.setIdentityM(transform, 0);
        // posX is negated, mirroring the arc; the scale leaves the origin alone, so worldPosition
        // is (-posX, posY, -2.5, 1).
        Matrix.translateM(transform, 0, -posX, posY, -2.5f);
        Matrix.scaleM(transform, 0, 0.2f, 0.2f, 1f);
		
        Matrix.multiplyMV(worldPosition, 0, transform, 0, localPosition, 0);

        // This multiplication will propagate the world space position at each time
        // step into eye space.
        Matrix.multiplyMV(screenPosition, 0, GameRenderer.viewMatrix, 0, worldPosition, 0);
	}
	
}
