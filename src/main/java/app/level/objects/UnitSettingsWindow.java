package app.level.objects;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;
import app.entity.Creature;
import app.entity.Healthy;

/**
 * Details window for player.selectedActor. It owns the destroy button and the population bar, and
 * it toggles the player's stat bars.
 */
public class UnitSettingsWindow extends Sprite{
	public Sprite destroyButton;
	public ArrowPairSprite populationBar;

	public UnitSettingsWindow(){
		super(R.drawable.window, R.string.window_unitsettings);
		visible = true;
		boxCollision = false;
		scaleX = 4;
		scaleY = 4;
		opacity = 0;
		hasShadow = true;
		setPosition(0, 0);
		
		populationBar = new ArrowPairSprite(0.3f, 1, 6, R.string.population);
		
		destroyButton = new Sprite(R.drawable.delunit, R.string.btn_destroyunit, 1, 0, 0, 1);
		destroyButton.visible = true;
		destroyButton.active = false;
		destroyButton.setTransform(-1.4f, 1.2f, 0, 0.3f, 0.3f);
		destroyButton.updateShadow();
	}
	
	@Override
	public void draw(){
		super.draw();
		if (active && visible){
			if (player.selectedActor != null){
				TextRenderer.color[0] = 0;
				TextRenderer.color[1] = 0;
				TextRenderer.color[2] = 0;
				TextRenderer.color[3] = 1;
				
				renderer.textRenderer.drawText(posX, posY+1.72f, 2, player.selectedActor.label);
				GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
			}
		}	
	}
	
	@Override
	public void deactivate(){
		// Every bar that activate may turn on is turned off here, whether or not it was active.
		super.deactivate();
		destroyButton.active = false;
		populationBar.deactivate();
		player.carryBar.deactivate();
		player.healthBar.deactivate();
		player.energyBar.deactivate();
		player.foodBar.deactivate();
		player.waterBar.deactivate();
		player.growthBar.deactivate();
		player.iconBar.deactivate();
		player.reachBar.deactivate();
		player.attackBar.deactivate();
	}
	
	@Override
	public boolean updateCollision(){
		if (super.updateCollision()){
			// The empty branches let both button regions fall through to deactivate. Other touches
			// inside the window return false and leave it open.
			if ((player.touchX > 74) && (player.touchX < 85) && (player.touchY < 15)){
			}else if ((player.touchX > 40) && (player.touchX < 60) && (player.touchY > 76) ){
			}else{
				return false;
			}

			deactivate();
		}else{
			// A touch outside the shown window closes it.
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
	public void activate(){
		// Requires player.selectedActor to be non-null.
		super.activate();
		
		// the destroy button is only offered for actors in the selected zone
		if (player.selectedZone == player.selectedActor.zoneId){
			// The button is made active even when canDestroy keeps it hidden.
			destroyButton.visible = player.cheatsOn;
			destroyButton.active = true;
		}
		
		if (player.selectedActor instanceof Creature){
			player.healthBar.activate();
			if (((Creature)player.selectedActor).maxEnergy > 0)
				player.energyBar.activate();
			if (((Creature)player.selectedActor).maxFood > 0)
				player.foodBar.activate();
			if (((Creature)player.selectedActor).maxWater > 0)
				player.waterBar.activate();
			if (((Creature)player.selectedActor).carryCapacity > 0)
				player.carryBar.activate();
		}
		
		if (player.selectedActor instanceof Healthy){
			player.iconBar.setCount(((Healthy)player.selectedActor).getIconId());
			player.iconBar.activate();
		}
		
		float pop = 1;
		// A limit of 11111111 leaves the ratio at 1, so the bar shows full.
		if (player.level.getCounter(player.selectedActor.resourceId) != 11111111)
			pop = (float) player.countUnits(player.selectedActor.resourceId) / player.level.getCounter(player.selectedActor.resourceId);
		// Only creatures get the right arrow.
		populationBar.rightEnabled = player.selectedActor instanceof Creature;
		populationBar.setFill(pop);
		populationBar.activate();
		
		player.growthBar.activate();
	}

	@Override
	public void onStart(){
		// Closes once the actor is cleared. Otherwise it refreshes the population ratio on each
		// call.
		if (player.selectedActor == null){
			deactivate();
		} else {
			if (populationBar.active){
				float pop = 1;
				if (player.level.getCounter(player.selectedActor.resourceId) != 11111111)
					pop = (float) player.countUnits(player.selectedActor.resourceId) / player.level.getCounter(player.selectedActor.resourceId);
				
				populationBar.setFill(pop);
			}
		}
	}
}
