/*
 * Shows a details window for game.selectedActor: its label, a destroy button, a population bar,
 * and the game's stat bars. activate turns on the bars that apply to the actor's type and
 * capacities, deactivate turns off every one of them together with the window, and onStart closes
 * the window once no actor is selected or refreshes the population fill. activate must run only
 * while an actor is selected.
 */
package app.level.objects;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;
import app.entity.Creature;
import app.entity.Healthy;

/**
 * Details window for game.selectedActor. It owns the destroy button and the population bar, and
 * it toggles the game's stat bars.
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
		
		// The button starts inactive and is only enabled by activate for an actor in the selected
		// zone.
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
			if (game.selectedActor != null){
				TextRenderer.color[0] = 0;
				TextRenderer.color[1] = 0;
				TextRenderer.color[2] = 0;
				TextRenderer.color[3] = 1;
				
				renderer.textRenderer.drawText(posX, posY+1.72f, 2, game.selectedActor.label);
				GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
			}
		}	
	}
	
	@Override
	public void deactivate(){
		super.deactivate();
		// Switching off all the bars here, whether or not activate turned them on, means closing
		// never leaves a stale bar on screen.
		destroyButton.active = false;
		populationBar.deactivate();
		game.carryBar.deactivate();
		game.healthBar.deactivate();
		game.energyBar.deactivate();
		game.foodBar.deactivate();
		game.waterBar.deactivate();
		game.growthBar.deactivate();
		game.iconBar.deactivate();
		game.reachBar.deactivate();
		game.attackBar.deactivate();
	}
	
	@Override
	public boolean updateCollision(){
		if (super.updateCollision()){
			// The upper-right corner band and the bottom-centre band close the window. Other
			// touches inside it return false and leave it open.
			if ((game.touchX > 74) && (game.touchX < 85) && (game.touchY < 15)){
			}else if ((game.touchX > 40) && (game.touchX < 60) && (game.touchY > 76) ){
			}else{
				return false;
			}

			deactivate();
		}else{
			// A touch outside the window closes it while it is shown. Every path through this
			// method returns false.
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
		// Requires game.selectedActor to be non-null.
		super.activate();
		
		// the destroy button is only offered for actors in the selected zone
		if (game.selectedZone == game.selectedActor.zoneId){
			// The button is made active for any actor in the selected zone, but it is only visible
			// when cheats are on.
			destroyButton.visible = game.cheatsOn;
			destroyButton.active = true;
		}
		
		if (game.selectedActor instanceof Creature){
			game.healthBar.activate();
			// Each creature bar appears only when the creature has a positive maximum or capacity
			// for it. The health bar is always shown for creatures.
			if (((Creature)game.selectedActor).maxEnergy > 0)
				game.energyBar.activate();
			if (((Creature)game.selectedActor).maxFood > 0)
				game.foodBar.activate();
			if (((Creature)game.selectedActor).maxWater > 0)
				game.waterBar.activate();
			if (((Creature)game.selectedActor).carryCapacity > 0)
				game.carryBar.activate();
		}
		
		if (game.selectedActor instanceof Healthy){
			game.iconBar.setCount(((Healthy)game.selectedActor).getIconId());
			game.iconBar.activate();
		}
		
		// The fill stays full when the level counter is 11111111. Otherwise it is units counted
		// divided by the counter as a float, so 3 units against a counter of 6 gives 0.5.
		float pop = 1;
		if (game.level.getCounter(game.selectedActor.resourceId) != 11111111)
			pop = (float) game.countUnits(game.selectedActor.resourceId) / game.level.getCounter(game.selectedActor.resourceId);
		// Only creatures get the right-hand arrow enabled.
		populationBar.rightEnabled = game.selectedActor instanceof Creature;
		populationBar.setFill(pop);
		populationBar.activate();
		
		game.growthBar.activate();
	}

	@Override
	public void onStart(){
		if (game.selectedActor == null){
			deactivate();
		} else {
			// The population fill is recomputed with the same formula as in activate, so it
			// follows unit counts that change while the window is open.
			if (populationBar.active){
				float pop = 1;
				if (game.level.getCounter(game.selectedActor.resourceId) != 11111111)
					pop = (float) game.countUnits(game.selectedActor.resourceId) / game.level.getCounter(game.selectedActor.resourceId);
				
				populationBar.setFill(pop);
			}
		}
	}
}
