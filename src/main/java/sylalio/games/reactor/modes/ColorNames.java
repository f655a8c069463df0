/*
 * Shows a color word drawn in some color, and the state is STATE_SHARP exactly when the word names
 * the color used. STATE_START shows a forced mismatch. After that, each roundDelay tick picks a
 * new pair and sets STATE_SHARP or STATE_TIMING from the result of setColorGameColor. Other states
 * lead through cooldown and back to start.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class ColorNames extends GameMode {
	
	int roundDelay = 1000;

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		// The speed-factor value survives only for unlisted difficulties; each listed difficulty
		// overwrites it.
		roundDelay = (int)(1000*getSpeedFactor());
		switch (getDifficulty()) {
			case EASY:
				roundDelay=2000;
				break;
			case MEDIUM:
				roundDelay=1000;
				break;
			case HARD:
				roundDelay=600;
				break;
			case INSANE:
				roundDelay=400;
				break;
			default:
		}
	}

	@Override
	public void touched(boolean p1touched, boolean p2touched,
			boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}

	@Override
	public void timerFinished() {
		switch (gameState) {
			case STATE_START: //Set up
				// Passing true forces a mismatch, so a round never opens in the sharp state.
				setColorGameColor(true);
				timer(roundDelay, true);
				setState(STATE_TIMING);
				break;
			case STATE_TIMING: //Waiting to touch
			case STATE_SHARP:
				if(setColorGameColor(false)){
					setState(STATE_SHARP);
				}else{
					setState(STATE_TIMING);
				}
				timer(roundDelay, true);
				break;
			case STATE_EVENT_COOLDOWN: //Correctly passed
				setState(STATE_START);
				timer((int)(2000*getSpeedFactor()));
				break;
			default:
				setState(STATE_EVENT_COOLDOWN);
				timer((int)(100*getSpeedFactor()));
		
		}

	}

	/**
	 * A match is judged by index equality, so this order has to line up with R.array.items_colors.
	 */
	private int[] colorAssociation = new int[] { 
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
                   Color.WHITE, Color.rgb(160, 32, 240)
                   };
	
	@Override
	public void draw(Canvas c, int width, int height, boolean state_change) {
		if(state_change){
			currentTaskUpper = res.getText(R.string.desc_game_color)+"";
			currentTaskLower = currentTaskUpper;
			
			p4c = p3c = p2c = p1c = darkish;
			centerColor = darkdarkish;
			
	
			currentTaskTextSize = 20;
			middleTextSize = 50;
		}
		
		
		super.draw(c, width, height, state_change);
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, c);
		renderScore(gameState, c);
		if(gameState!=STATE_EVENT_COOLDOWN && gameState!=STATE_START)
			renderMiddleText(c);
		renderProgressBar(c);
		renderPlayerText(c);
	}
	private boolean setColorGameColor(boolean wrong){
		int colorname = r.nextInt(6);
		int color = r.nextInt(6);
		if(wrong){
			while(color == colorname){//Make it different
				color = r.nextInt(6);
			}
		}
		// The overall match chance is 1/4 forced plus 3/4 × 1/6 by chance, which is 3/8.
		if((r.nextInt(4)==0) && !wrong ){ //One in four chance
			while(color != colorname){//Make it the same
				color = r.nextInt(6);
			}
		}
		middleTextString = res.getStringArray(R.array.items_colors)[colorname];
        middleTextColor = colorAssociation[color];
        return color == colorname;
	}

}
