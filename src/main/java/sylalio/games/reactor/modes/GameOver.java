/*
 * Shows the end-of-game result and keeps redrawing it. On the first draw after a state change it
 * finds the highest score. It then writes victory and loss texts on the winners' sides, or a draw
 * message when several players share that score. For a single player it totals a final score that
 * may be offered for the high score list. Every draw pulses the top scorers' boxes green and calls
 * timer(10).
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

import java.util.ArrayList;

public class GameOver extends GameMode {
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched,
			boolean p4touched) {
	}
	
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		// Score submission starts off; the single-player branch of draw may later call
		// allowHighScore.
		gameOverCanSubmitScores = false;
	}

	public void timerFinished() {
		timer(100, true);
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		// Top score over all four slots, whatever the player count.
		int maxScore = Math.max(Math.max(getScore(1), getScore(2)), Math.max(getScore(3), getScore(4)));
		
		if (stateChanged) {
			p1c = p2c = p3c = p4c = darkish;
			
			int playersMaxScore = 0;
			// Players 1 and 4 put the victory text on the lower side and players 2 and 3 on the
			// upper side; players 3 and 4 only count when that many are playing, and
			// playersMaxScore counts the ties.
			if (getScore(1) == maxScore) {
				currentTaskLower = getVictory();
				currentTaskUpper = getLost();
				middleTextString = "" + res.getText(R.string.desc_game_over_p1wins);
				playersMaxScore += 1;
			}
			if (getScore(2) == maxScore) {
				currentTaskUpper = getVictory();
				currentTaskLower = getLost();
				middleTextString = "" + res.getText(R.string.desc_game_over_p2wins);
				playersMaxScore += 1;
			}
			if (getScore(3) == maxScore && getPlayerCount() >= 3) {
				currentTaskUpper = getVictory();
				currentTaskLower = getLost();
				middleTextString = "" + res.getText(R.string.desc_game_over_p3wins);
				playersMaxScore += 1;
			}
			if (getScore(4) == maxScore && getPlayerCount() >= 4) {
				currentTaskLower = getVictory();
				currentTaskUpper = getLost();
				middleTextString = "" + res.getText(R.string.desc_game_over_p4wins);
				playersMaxScore += 1;
			}
			
			if (playersMaxScore > 1) {
				currentTaskUpper = "" + res.getText(R.string.desc_game_over);
				currentTaskLower = "" + res.getText(R.string.desc_game_over);
				middleTextString = "" + res.getText(R.string.desc_game_over_draw);
			}
			
			if (getPlayerCount() == 1) {
				// Sums every reaction time and adds a penalty per wrong hit and per missed correct
				// target; times of 300 and 400 with one wrong hit give 700 + wrongHitsPenalty.
				ArrayList<Integer> times = getReactionTime();
				int finalScore = 0;
				for (Integer i : times) {
					finalScore += i;
				}
				finalScore += getMistakes() * wrongHitsPenalty;
				finalScore += getCorrectMissed() * missedCorrectPenalty;
				if (isQuickgame() && finalScore > 0) { // can only submit positive scores
					allowHighScore();
				}
				
				middleTextString = "Final Score: " + finalScore;
				currentTaskLower = "Touch screen to continue";
			}
			centerColor = darkdarkish;
			
			middleTextColor = Color.WHITE;
			middleTextSize = 25.0f;
			
			currentTaskTextSize = 25;
		}
		
		timer(10);
		
		// millis / 5 mod 510, folded at 255, makes the green rise and fall over 2.55 seconds.
		int gr = Math.abs((int) (System.currentTimeMillis() / 5)) % 510;
		if (gr > 255) {
			gr = 510 - gr;
		}
		
		int shadeOfGreen = Color.rgb(0, gr, 0);
		
		// Each slot at the top score is drawn green; these checks do not look at the player count.
		if (getScore(1) == maxScore)
			p1c = shadeOfGreen;
		if (getScore(2) == maxScore)
			p2c = shadeOfGreen;
		if (getScore(3) == maxScore)
			p3c = shadeOfGreen;
		if (getScore(4) == maxScore)
			p4c = shadeOfGreen;
		
		super.draw(canvas, width, height, stateChanged);		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		
		renderScore(-1, canvas);
		renderMiddleText(canvas);
		renderPlayerText(canvas);
	}
}
