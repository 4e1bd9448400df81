/*
 * Abstract base for game objects drawn as textured quads. It holds each object's position, scale,
 * rotation and sprite-frame state, and places the object in one of two ways. On the game screen it
 * sits at posX/posY. Elsewhere it sits on a circle of radius 8.5 around a pole, turned by its
 * rotation. The static resources and game fields must be set before any actor is constructed.
 * pulseScale and pulseStep are static, so every actor shares them. Subclasses supply the behaviour
 * hooks (interact, onHit, onTick and so on) that the engine calls.
 */
package app.engine;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.entity.Animation;
import app.entity.Creature;

public abstract class Actor implements Renderable{

	/**
	 * Assigned once from game.nextId() by both constructors.
	 */
	public final transient int spriteId;
	public transient int zoneId, animIndex = 0, resourceId;
	protected transient int lastFrame, frameIndex, frameDelay = 5;
	protected transient int frameTimer;
	public String label;
	public transient CopyOnWriteArrayList<Integer> tags;
	/**
	 * toString() returns getClass().getSimpleName(), so unless a subclass overrides toString this
	 * holds the concrete subclass's simple name, even during Actor's own initialization.
	 */
	protected String name = toString();
	protected int actionId = 0;
	public float scale, baseScale = 1.0f, posX, posY;
	protected float rotation;
	/**
	 * drawScale is the size actually used for drawing and hit testing. setScale and setPosY
	 * recompute it from scale.
	 */
	protected transient float alpha = 1.0f, zoom = 1.0f,drawScale = 1.0f;
	public transient float depth = -1.5f, maxScale = 1.0f;
	/**
	 * Multipliers on the half-extents in isTouched; values above 1 widen the hit area on that
	 * axis.
	 */
	protected transient float toleranceX = 1.0f, toleranceY = 1.0f;
	private transient boolean removed;
	public transient boolean mirrored, animated;
	public boolean visible =  true;
	protected transient boolean enabled, forceDraw, clickable = true;
	/**
	 * Weak references, so an actor does not keep its parent or bubble alive; getParent can return
	 * null once the parent is collected.
	 */
	protected transient WeakReference<Actor> parentRef;
	protected transient WeakReference<Bubble> bubbleRef;
	protected transient boolean drawable = true;
	/**
	 * While positive, draw tints the actor (2,1,1) and counts this down by one per draw call.
	 */
	protected transient long flashTicks;
	protected transient boolean attacking;
	/**
	 * Static, so the pulse state is shared across all actors, though draw only applies it to
	 * game.focusActor.
	 */
	protected static float pulseScale = 1.0f, pulseStep = 0.2f;
	public static Resources resources;
	public static GameEngine game;
	/**
	 * Two triangles forming a unit quad, five floats per vertex. updateVertices rewrites only the
	 * U values at indices 3, 8, 13, 18, 23 and 28.
	 */
	private transient float[] vertices = {
		//    X,    Y,  Z, U, V
			0f, 0f, 0f, 0f, 1f,
			1f, 0f, 0f, 1f, 1f,
			1f, 1f, 0f, 1f, 0f,
			
			0f, 0f, 0f, 0f, 1f,
			1f, 1f, 0f, 1f, 0f,
			0f, 1f, 0f, 0f, 0f};
	
	private transient FloatBuffer vertexBuffer;
	
	/**
	 * Needs Actor.resources and Actor.game already set; the label comes from the string resource
	 * resId.
	 */
	public Actor(int resId){
		spriteId = Actor.game.nextId();
		resourceId = resId;
		zoneId = game.currentZoneId;
		label = resources.getString(resourceId);
		tags = new CopyOnWriteArrayList<Integer>();
	}
	
	/**
	 * Leaves label and resourceId unset.
	 */
	public Actor(){
		zoneId = game.currentZoneId;
		spriteId = game.nextId();
		tags = new CopyOnWriteArrayList<Integer>();
	}
	
	public Actor getParent(){
		if(parentRef != null){
			return parentRef.get();
		}
		return null;
	}
	public abstract int getUseTime(Actor otherThing,int type);
	
	public float getPosX(){
		return posX;
	}
	
	public float getPosY(){
		return posY;
	}
	
	public float getDepth(){
		return depth;
	}
	
	public int getDeathAnimation(){
		return -1;
	}

	/**
	 * Converts the actor's centre into negated percent-of-screen units and compares it on both
	 * axes with game.targetX/targetY. The box is half of drawScale per side, also in percent.
	 */
	public boolean isTouched(){
		if(!clickable){
			return false;
		}
		// Small actors get a 1.5x larger hit box. For example, drawScale 0.2 becomes 0.3, giving
		// halfSize 0.15; with screenWidth 10 that is a halfWidth of 1.5.
		float scaledDrawScale = (drawScale < 0.35) ? drawScale * 1.5f :  drawScale;
		float halfSize = (scaledDrawScale / 2) ;
		float halfWidth = halfSize / game.screenWidth *100;
		float halfHeight = halfSize / game.screenHeight *100;
		float touchPosX = 0;
		float touchPosY = 0;
		if(game.screen == GameEngine.Screen.scGame){
			float actorCenterX = posX + (drawScale /2);
			touchPosX = -(actorCenterX - (game.viewX - game.viewOffsetX)) / game.screenWidth * 100;
			
			float actorCenterY = posY + (drawScale /2);
			float cameraBottomVisibleY = game.viewY - game.viewOffsetY;
			float heightAboveBottom = (actorCenterY - cameraBottomVisibleY);
			touchPosY = -(heightAboveBottom)  ;
			touchPosY  = (touchPosY / game.screenHeight * 100) ;
		} else {
			// position on the circle of radius 8.5 around the pole
			float angle = 0.017453292f * (getRotation() +90);
			float offsetX = (float) (Math.cos(angle) * 8.5f);
			float offsetY =  -9 +getPosY() + (float) (Math.sin(angle) * 8.5f);
			touchPosX = -(offsetX + game.viewOffsetX) / game.screenWidth * 100;
			touchPosY = -(offsetY + game.viewOffsetY) ;
			touchPosY  = (touchPosY / game.screenHeight * 100) ;
		}
		
		// Both axes must be strictly inside the tolerance-scaled half-extent for a hit.
		float deltaX = Math.abs(touchPosX - game.targetX);
		boolean touchedX = (deltaX < halfWidth * toleranceX);
		
		float deltaY = Math.abs(touchPosY - game.targetY);
		boolean touchedY = (deltaY < halfHeight* toleranceY);
		
		return touchedX && touchedY;
	}
	
	public void showBubble(Integer iconId){
		setBubble(iconId, 0, 0, false, false);
	}
	
	public void showBubble(Integer iconId, float offsetX, float offsetY, boolean question){
		setBubble(iconId, offsetX, offsetY,question, false);
	}
	
   
	
	/**
	 * A null iconId is ignored. If the current bubble already shows this icon, only its question
	 * flag and lifetime are refreshed, and the offsets and arrow stay as they were. Otherwise the
	 * old bubble is dismissed and a new one is made. The Bubble constructor adds itself to
	 * game.bubbles, which keeps it alive while this actor holds only a weak reference.
	 */
	public void setBubble( Integer iconId,float offsetX, float offsetY, boolean question, boolean showArrow){
		if(iconId == null){
			return;
		}
		Bubble previous = bubbleRef != null ? bubbleRef.get() : null;
		if(previous != null){
			  if(previous.getIconId() == iconId){
				  previous.setShowQuestion(question);
				  previous.resetLifetime();
				  return;
			   }
			previous.dismiss();
			previous = new Bubble( iconId, this,offsetX,offsetY, question, showArrow);
			bubbleRef = new WeakReference<Bubble>(previous);
		} else {
			previous = new Bubble( iconId, this,offsetX,offsetY, question, showArrow);
			bubbleRef = new WeakReference<Bubble>(previous);
		}
	}
	
	/**
	 * No death animation (-1), or a position outside the view, removes the actor. A changed index
	 * restarts the animation at frame 0 and clears attacking.
	 */
	public void update(){
		if(getDeathAnimation() > -1 && game.isInView(posX, posY) ){
			// Only switches once, so repeated update calls do not reset frameIndex to 0 every tick
			// while the death animation plays.
			if(animIndex != getDeathAnimation()){
				animIndex = getDeathAnimation();
				frameIndex = 0;
				attacking = false;
			}
		} else {
			remove();
		}
	}
	
	public abstract int getCount();
	
	/**
	 * Expiring the bubble sets its lifetime to 0, so it fades out over later Bubble.update calls
	 * instead of vanishing at once.
	 */
	public void remove(){
		removed = true;
		if(bubbleRef != null && bubbleRef.get() != null){
			bubbleRef.get().expire();
		}
		game.removeUnit(this);
	}
	
	public abstract void onTick();
	
	public void onAnimationEnd(int spriteId, boolean looped ){
		
	}
	
	protected void spawnEffect(int effectId){
		game.addEffect(effectId, posX, posY);
	}
	
	public abstract void resetCount();
	
	public abstract void onRelease();
	
	public abstract void releaseReferences();

	public void onThink(){
	}

	public void afterSave(){
	}
	
	public abstract int interact(Actor what, Item how);
	
	/**
	 * Semicolon-separated fields: toString(), posX, posY, baseScale, scale, each number formatted
	 * by GameEngine.formatFloat.
	 */
	public String serialize(){
		return this.toString()
				+ ";"
				+ GameEngine.formatFloat(this.posX)
				+ ";"
				+ GameEngine.formatFloat(this.posY)
				+ ";"
				+ GameEngine.formatFloat(this.baseScale)
				+ ";"
				+ GameEngine.formatFloat(this.scale);
	}
	
	public void setRotation(float rotation){
		this.rotation = rotation;
	}
	
	public float setZoom(float zoom){
		this.zoom = zoom;
		return zoom;
	}
	
	/**
	 * For example, baseScale 1 and zoom 2 set a camera zoom level of 0.5.
	 */
	public void syncCamera(){
		game.camera.setZoomLevel(baseScale / zoom);
		game.camera.limitY = game.viewLimitY;
	}

	/**
	 * A null label or one of 15 or more characters is ignored, and the existing label is kept.
	 */
	public void setLabel(String label) {
		if(label != null && label.length() < 15){
			this.label = label;
		}
	}
	
	/**
	 * Subtracts, so a positive angle lowers rotation.
	 */
	void rotateBy(float angle){
		setRotation(rotation - angle);	
	}
	
	public float getRotation(){
		return rotation;
	}

	/**
	 * Clamps to maxScale first. In pole mode, an actor below -1.3 gets a drawScale that grows with
	 * depth. For example, posY -5 and scale 1 give 5/2.5*1*1.15 = 2.3. setPosY recomputes
	 * drawScale with its own formula, so the value depends on which of the two ran last.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		if(scale > maxScale){
			this.scale = maxScale;
		}
		if(GameEngine.poleMode && posY > -1.3f){
			drawScale = this.scale;
		} else {
			drawScale = GameEngine.poleMode ? Math.abs(posY) /2.5f * this.scale * 1.15f : this.scale;
		}
	}
	
	public float getScale(){
		return this.scale;
	}
	
	public float getDrawScale(){
		return this.drawScale;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();

	}

	public float getZoom(){
		return zoom;
	}

	public void setParent(Actor parent) {
		if(parent == null ){
			parentRef = null;
		} else {
			parentRef = new WeakReference<Actor>(parent);
		}
	}

	public void setPosX(float newPosX) {
		posX = newPosX;
		if(GameEngine.poleMode ){
			// Maps X to an angle of -5 degrees per unit; posX 2 gives rotation -10.
			rotation = -newPosX / 4 * 20;
		}
	}

	public void setPosY(float newPosY) {
		posY = newPosY;
		// For example, posY -3 with scale 0.5 gives drawScale 1.5, while posY -0.5 keeps drawScale
		// equal to scale.
		drawScale = GameEngine.poleMode && !(newPosY > -1f) ? Math.abs(newPosY)* scale : scale;
	}
	
	public void setDepth(float newDepth) {
		depth = newDepth;
	}

	/**
	 * Focuses this actor only when layerId matches the current zone; the return value is always 0.
	 */
	public int select(int layerId) {
		if(layerId == game.currentZoneId){
			game.focusActor = this;
		}
		return 0;
	}

	public void breathe() {
	}
	
	public abstract void onInit();

	public abstract float onAttacked(Actor otherThing, float distance);

	public abstract int onHit(Actor otherThing, int hitRadius);

	public int onEaten(Creature creature){
		return 0;
	}
	
	public int onDrunk(Creature creature){
		return 0;
	}
	
	public boolean isRemoved() {
		return removed;
	}

	public abstract void afterLoad();

	/**
	 * Acts only while the death animation shows its last frame. Each call lowers alpha by 0.005,
	 * so from 1.0 it takes about 170 calls to drop below 0.15 and remove the actor.
	 */
	public void fadeOut() {
		if(getDeathAnimation() == animIndex) {
			if ((frameIndex + 1) == getSprite().frameCount) {
				alpha -= 0.005f;
				if (alpha < 0.15f) {
					remove();
				}
			}
		}
	}

	/**
	 * Selects the U range of the current frame: frameWidth*frameIndex to one frameWidth further,
	 * with the two ends swapped when mirrored. For example, width 0.25 at frame 2 covers U 0.5 to
	 * 0.75.
	 */
	private void updateVertices(float frameWidth){
		float left = frameWidth * frameIndex;
		vertices[3] = left+  (mirrored ? frameWidth : 0f) ;
		vertices[8] = left+  (mirrored ? 0 : frameWidth) ;
		vertices[13] = left+ (mirrored ? 0 : frameWidth) ;
		
		vertices[18] = left+ (mirrored ? frameWidth : 0) ;
		vertices[23] = left+  (mirrored ? 0 : frameWidth) ;
		vertices[28] = left+ (mirrored ? frameWidth : 0) ;
		// Kept in a field so drawBatch can reuse the coordinates of the last drawn frame.
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Position 3 points at the first U. The 20-byte stride (5 floats) then steps from one U,V
		// pair to the next.
		vertexBuffer.put(vertices).position(3);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,vertexBuffer);
		GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);	
	}
	
	/**
	 * Actors with a scale under 0.01 draw nothing.
	 */
	public void draw(){
		if(scale < 0.01){
			return;
		}
		Animation sprite = getSprite();
		if(animated && sprite.frameCount > 1){
			updateVertices(sprite.frameDuration);
            if(!attacking){
				frameTimer--;
				// The frame advances once every frameDelay draw calls while not attacking. On the
				// last frame a non-looping sprite wraps to 0, and a sprite with looping set stays
				// where it is.
				if (frameTimer <= 0){
					frameTimer = frameDelay;
					if((frameIndex + 1) >= sprite.frameCount){
						if(!sprite.looping){
							frameIndex = 0;
                            // Setting attacking freezes frame advance until something clears it,
                            // such as update switching to the death animation.
                            if(actionId == R.string.attack)
							    attacking = true;
						}
					} else {
						frameIndex ++;
					}
				}
			}

		}else{
			// Static sprites are mirrored by choosing one of the renderer's two prebuilt buffers.
			FloatBuffer myBuff = mirrored ? GameRenderer.iconVertexBuffer : GameRenderer.cardVertexBuffer;
			((Buffer) myBuff).position(3);
			GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,myBuff);
			GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);	
		}

        if(game.focusActor == this) {
			// The focused actor's brightness bounces between about 0.4 and 2.3, moving 0.2 per
			// draw; unfocused actors use 0.9.
			if (pulseScale >= 2.3f || pulseScale < 0.4f) {
				pulseStep = -pulseStep;
			}
            pulseScale += pulseStep;
            GLES20.glUniform4f(GameRenderer.unitColorLocation, pulseScale, pulseScale, pulseScale, alpha);
		}  else if (flashTicks > 0) {
			GLES20.glUniform4f(GameRenderer.unitColorLocation, 2, 1, 1, alpha);
			--flashTicks;
		} else  {
			GLES20.glUniform4f(GameRenderer.unitColorLocation, .9f, .9f, .9f, alpha);
		}

		if(game.screen == GameEngine.Screen.scGame || forceDraw){
			GameRenderer.drawQuad(sprite.drawableId,GameRenderer.ambientMvpLocation,posX, posY, drawScale,drawScale, 6, depth);

		} else {
			// Off the game screen the model matrix is built in a fixed order: translate to the
			// point on the circle, turn by rotation, scale by drawScale. The MVP is then
			// projection * view * model.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.drawableId);
			Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
			Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
			double rr = ( (getRotation()+90) *0.017453292f );
			float actX = (float) (Math.cos(rr) * 8.5f);
			float actY =  -9 +getPosY() + (float) (Math.sin(rr) * 8.5f);
			Matrix.translateM(GameRenderer.modelMatrix, 0, actX,actY, depth);
			Matrix.rotateM(GameRenderer.modelMatrix, 0, getRotation(), 0, 0, 1f);
			
			float scale = getDrawScale();
			if(scale != 1f){
				Matrix.scaleM(GameRenderer.modelMatrix, 0, scale,scale, 1);
			}
			
			Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.viewMatrix, 0, GameRenderer.modelMatrix, 0);
			Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, GameRenderer.mvpMatrix, 0);			
			GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		}
	}

	/**
	 * Draws nothing when drawable is false. Without shadows, it reuses vertexBuffer from the last
	 * draw for animated sprites and never advances frames itself. With shadows, it draws
	 * shadowTexture using whatever texture coordinates are currently bound.
	 */
	void drawBatch() {
		if (!drawable) {
			return;
		}
		if (!game.shadowsEnabled) {
            Animation sprite = getSprite();
            FloatBuffer myBuff = (animated && sprite.frameCount > 1 && vertexBuffer != null) ? vertexBuffer : mirrored ? GameRenderer.iconVertexBuffer : GameRenderer.cardVertexBuffer;
            ((Buffer) myBuff).position(3);
            GLES20.glVertexAttribPointer(GameRenderer.ambientTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, myBuff);
            GLES20.glEnableVertexAttribArray(GameRenderer.ambientTexCoordAttrib);
			// The game-screen branches draw through drawQuad and return early; the other branches
			// fall through to the final glDrawArrays.
			if(game.screen == GameEngine.Screen.scGame || forceDraw){
				GameRenderer.drawQuad(sprite.drawableId,GameRenderer.ambientMvpLocation,posX, posY, drawScale,drawScale, 6, depth);
				return;
            } else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.drawableId);
				Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
				Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
				double rr = ((getRotation() + 90) * 0.017453292f);
				float actX = (float) (Math.cos(rr) * 8.5f);
				float actY = -9 + getPosY() + (float) (Math.sin(rr) * 8.5f);
				Matrix.translateM(GameRenderer.modelMatrix, 0, actX, actY, depth);
				Matrix.rotateM(GameRenderer.modelMatrix, 0, getRotation(), 0, 0, 1f);

				float scale = getDrawScale();
				if(scale != 1f){
					Matrix.scaleM(GameRenderer.modelMatrix, 0, scale,scale, 1);
				}

				Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.viewMatrix, 0, GameRenderer.modelMatrix, 0);
				Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, GameRenderer.mvpMatrix, 0);
				GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
			}
		} else {
			if(game.screen == GameEngine.Screen.scGame || forceDraw){
				GameRenderer.drawQuad( game.renderer.shadowTexture,GameRenderer.ambientMvpLocation,posX, posY, drawScale,drawScale, 6, depth);
				return;
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, game.renderer.shadowTexture);
				Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
				Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
				double rr = ( (getRotation()+90) *0.017453292f );
				float actX = (float) (Math.cos(rr) * 8.5f);
				float actY =  -9 +getPosY() + (float) (Math.sin(rr) * 8.5f);
				Matrix.translateM(GameRenderer.modelMatrix, 0, actX,actY, depth);
				Matrix.rotateM(GameRenderer.modelMatrix, 0, getRotation(), 0, 0, 1f);
				
				float scale = getDrawScale();
				if(scale != 1f){
					Matrix.scaleM(GameRenderer.modelMatrix, 0, scale,scale, 1);
				}
				
				Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.viewMatrix, 0, GameRenderer.modelMatrix, 0);
				Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, GameRenderer.mvpMatrix, 0);			
				GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
			}
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

	}

	/**
	 * Base actors return null for both arrays.
	 */
	public int[] getFrameIds(){
		return null;
	}

	public int[] getTextureIds(){
        return null;
    }

}
