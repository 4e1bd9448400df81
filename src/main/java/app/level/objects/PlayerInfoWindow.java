/*
 * Shows an info window that prints its title in black and, while pendingName is non-empty, that
 * name followed by a dot trail that grows by one dot on each draw call. Its touch handler closes
 * the window from either of two hit boxes, or from any touch outside it while it is shown. On
 * activation the join button is left active only when the cancel button is not.
 */
package app.level.objects;

import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;

/**
 * Info window with cancel and join buttons. While pendingName is non-empty, the name is drawn with a
 * trail of dots.
 */
public class PlayerInfoWindow extends Sprite{
	private String dots = "";
	public Sprite cancelButton, joinButton;
	public String pendingName = "";
	public int counter;
	
	public PlayerInfoWindow(){
		super(R.drawable.window, R.string.window_playerinfo);
		visible = true;
		setTransform(-2, -2, 0, 6, 6);
		
		cancelButton = new Sprite(R.drawable.button_delete, R.string.btn_cancel);
		cancelButton.visible = true;
		cancelButton.setTransform(-0.2f, 0, 0, 0.5f, 0.5f);
		
		joinButton = new Sprite(R.drawable.pzlunlock, R.string.btn_reqjoin);
		joinButton.visible = true;
		joinButton.setPositionAndRotation(-0.5f, 0, 0);
	}
	
	@Override
	public void draw(){
		super.draw();
		if (active && visible){
			// TextRenderer.color is a shared static array, so the text color has to be set to
			// opaque black here before any text is drawn.
			TextRenderer.color[0] = 0;
			TextRenderer.color[1] = 0;
			TextRenderer.color[2] = 0;
			TextRenderer.color[3] = 1;
			
			renderer.textRenderer.drawText(-0.6f, 1.12f, 2, game.getString(R.string.window_playerinfo));
			if (!pendingName.isEmpty()){
				// animated trail of dots after the name
				dots += ".";
				// The trail runs through lengths 1 to 6, and the seventh append resets it to
				// empty, so the pattern repeats every seven draws.
				if (dots.length() > 6)
					dots = "";
				renderer.textRenderer.drawText(-1.2f, 0.7f, 2, pendingName + " " + dots);
			}
		}
	}
	
	@Override
	public void deactivate(){
		joinButton.deactivate();
		cancelButton.deactivate();
		super.deactivate();
	}
	
	@Override
	public boolean updateCollision(){
		if (super.updateCollision()){
			// Every branch of this method returns false, so the window never reports a touch as
			// consumed; the two boxes only close it.
			if ((game.touchX > 66) && (game.touchX < 73) && (game.touchY > 10) && (game.touchY < 20)){
				deactivate();
				return false;
			} else if ((game.touchX > 40) && (game.touchX < 60) && (game.touchY > 70) && (game.touchY < 80)){
				deactivate();
				return false;
			}
		}else{
			if (visible && collidable && active){
				deactivate();
				return false;
			}else{
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void activate() {
		super.activate();
		joinButton.active = !cancelButton.active;
	}

}
