/*
 * Draws the game screen for up to four players by turning the canvas a quarter turn in onDraw and
 * passing it to the current GameMode. onDraw swaps the canvas width and height into the width and
 * height fields and gives them to cGame.draw together with the stateChanged flag. The render
 * methods draw columns, scores, centred messages, a progress bar, player labels and single-player
 * statistics in that turned frame, and they read width and height as onDraw last set them.
 * renderScore, renderMiddleText and renderSinglePlayerStats turn the canvas back by a full circle
 * before returning, so later drawing starts in the same orientation. setGame must run before the
 * first draw, or onDraw dereferences a null cGame.
 */
package sylalio.games.reactor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class GameView extends View {

	/**
	 * Game whose draw method onDraw calls on every frame.
	 */
	private GameMode cGame;
	/**
	 * Set by stateChanged() and cleared right after the next cGame.draw, so the game sees true on
	 * exactly one frame per call.
	 */
	private boolean stateChanged = false;
	/**
	 * Progress value from 0 to 100 read by renderProgressBar, which shows nothing at 10 or below.
	 */
	private int progressBarPercent = 0;
	
	public int darkish = Color.rgb(70, 70, 70);
	public int darkdarkish = Color.rgb(40, 40, 40);
	
	/**
	 * Number of players, 1 to 4, which picks the layout in every render method.
	 */
	int players = 2;
	
	/**
	 * Total shown in single-player mode; it moves toward the real total a step per call of
	 * renderSinglePlayerStats.
	 */
	public int singlePlayerDisplayedScore = 0;
	/**
	 * Size of the last jump in the single-player total, shown as "(+n)" until the displayed score
	 * catches up.
	 */
	public int singlePlayerScoreAdded = 0;
	public int singlePlayerPreviousTotal = 0;
	
	/**
	 * Top and bottom of the last drawn paddles along the column, written by renderBoxes and
	 * exposed for other code to read.
	 */
	public float actualP1XBegin = 0;
	public float actualP1XEnd = 100;
	public float actualP2XBegin = 0;
	public float actualP2XEnd = 100;
	
	Random rnd = new Random();

    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    
    public void init(){
    	singlePlayerDisplayedScore = 0;
    }
    
    public void setGame(GameMode game, int players){
    	cGame = game;
    	this.players = players;
    }
    
    public void stateChanged(){
    	stateChanged = true;
    	invalidate();
    }
    
    /**
     * Asks for a redraw and stores p as the progress value.
     */
    public void setPercent(int p){
    	invalidate();
    	if (p==0 || p!=progressBarPercent)
    		progressBarPercent = p;
    }
    
    /**
     * Logical size after the quarter turn: width is the canvas height and height is the canvas
     * width, both set in onDraw.
     */
    int width;
    int height;
    
    /**
     * Splits the logical width into three columns at 2/7 and 5/7, using integer division before
     * the float conversion (width 700 gives 200 and 500). The left column holds player 2 (and 3),
     * the right column player 1 (and 4), and the centre takes centerColor.
     */
    public void renderBoxes(int p1c, int p2c, int p3c, int p4c, int centerColor, Canvas c, float p1size, float p2size, float p1pos, float p2pos, long lastP1adaptiveMiss, long lastP2adaptiveMiss){	
		//left box
		float x1 = width*2/7;
		float x2 = width*5/7;

		long currentTime = System.currentTimeMillis();
		float breakOff = 400.0f;
		Paint pOrange = new Paint();
		boolean drawAdaptiveBackground = false;
		// For 400 ms after the latest adaptive miss of either player, both side columns get an
		// orange backing that fades to black. Example: 200 ms after a miss the colour is (128, 70,
		// 0), and at 0 ms it is (255, 140, 0).
		if (currentTime - lastP1adaptiveMiss < breakOff || currentTime - lastP2adaptiveMiss < breakOff){
			drawAdaptiveBackground = true;
			pOrange.setColor(Color.rgb(255-(int)(255L*Math.min(currentTime - lastP1adaptiveMiss, currentTime - lastP2adaptiveMiss)/breakOff), 140-(int)(140L*Math.min(currentTime - lastP1adaptiveMiss, currentTime - lastP2adaptiveMiss)/breakOff), 0));
		}
		

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(centerColor);
		c.drawRoundRect(new RectF(x1+1, 5, x2-1, height-5), 15, 15, myPaint);
		
		// In single-player mode a given p3c turns the left paddle dark instead.
		if (players == 1 && p3c != -1)
			p2c = darkdarkish;
		// The left column is split into two halves only with three or more players and p3c not -1;
		// otherwise it shows one sliding paddle.
		if (players < 3 || p3c == -1){ //2 people game mode
			myPaint.setColor(p2c);
			// pos runs from 0 to 1 over the free space (height-10)*(1-size), so the paddle ends
			// exactly at height-5 when pos is 1. Example: height 500, size 0.2, pos 0.5 gives 201
			// to 299.
			float rectbegin = 5 + (height-10) * p2pos * (1 - p2size);
			actualP2XBegin = rectbegin;
			actualP2XEnd = rectbegin + (height-10)*p2size;
			if (drawAdaptiveBackground)
				c.drawRoundRect(new RectF(5, 5, x1-1, height-5), 15, 15, pOrange);
			c.drawRoundRect(new RectF(5, rectbegin, x1-1, rectbegin + (height-10)*p2size), 15, 15, myPaint);
		} else { //4 people game mode
			myPaint.setColor(p2c);
			c.drawRoundRect(new RectF(5, 5, x1-1, height/2-1), 15, 15, myPaint);
			myPaint.setColor(p3c);
			c.drawRoundRect(new RectF(5, height/2+1, x1-1, height-5), 15, 15, myPaint);
		}
		// The right column is split only with four players and p4c not -1.
		if (players < 4 || p4c == -1){ //2 people game mode
			myPaint.setColor(p1c);
			float rectbegin = 5 + (height-10) * p1pos * (1 - p1size);
			actualP1XBegin = rectbegin;
			actualP1XEnd = rectbegin + (height-10)*p1size;
			if (drawAdaptiveBackground)
				c.drawRoundRect(new RectF(1+x2, 5, width-5, height-5), 15, 15, pOrange);
			c.drawRoundRect(new RectF(1+x2, rectbegin, width-5, rectbegin + (height-10)*p1size), 15, 15, myPaint);
		} else { //4 people game mode
			myPaint.setColor(p1c);
			c.drawRoundRect(new RectF(1+x2, 5, width-5, height/2-1), 15, 15, myPaint);
			myPaint.setColor(p4c);
			c.drawRoundRect(new RectF(1+x2, height/2+1, width-5, height-5), 15, 15, myPaint);
		}
    }

    /**
     * Computes the single-player score and draws the game title and statistics, turned -90 degrees
     * so the text reads along the long side at negative x.
     */
    public void renderSinglePlayerStats(int gameNumber, ArrayList<Integer> reactionTimes, int missedCorrect, int mistakes, Canvas c){
    	Paint myPaint = new Paint();
    	myPaint.setAntiAlias(true);
    	
    	c.rotate(-90, 0, 0);
    	
    	myPaint.setColor(Color.WHITE);
    	myPaint.setTextSize(20);
    	myPaint.setTextAlign(Align.CENTER);
    	c.drawText(""+getResources().getText(R.string.singleplayer_title), -height / 2, 30, myPaint);
    	myPaint.setColor(Color.GRAY);
    	if (gameNumber >= 0)
    		c.drawText(""+getResources().getTextArray(R.array.game_names)[gameNumber], -height / 2, 60, myPaint);
    	
    	int lastReaction = 0;
    	int total = 0;
    	int average = 0;
    	// With no reaction times, the last and average values stay 0; the average uses integer
    	// division.
    	if (reactionTimes.size()>0){
    		lastReaction = reactionTimes.get(reactionTimes.size()-1);
    		for (Integer i: reactionTimes)
    			total += i;
    		average = (total/reactionTimes.size());
    	}
    	// The total is the sum of reaction times plus a fixed penalty for each wrong hit and each
    	// missed correct target.
    	total += mistakes*GameMode.wrongHitsPenalty;
    	total += missedCorrect*GameMode.missedCorrectPenalty;

    	// Records how much the total jumped since the previous call so the "(+n)" label can show
    	// it.
    	if (singlePlayerPreviousTotal != total){
    		singlePlayerScoreAdded = total - singlePlayerPreviousTotal;
    		singlePlayerPreviousTotal = total;
    	}
    	// Each call moves the displayed score up by 1 and then by 1/20 of the remaining gap.
    	// Example: total 1000 from 0 gives 1, then 1+49 = 50. Once it has caught up, the added
    	// amount is cleared.
    	if (singlePlayerDisplayedScore < total){
    		singlePlayerDisplayedScore++;
    		if (singlePlayerDisplayedScore < total)
    			singlePlayerDisplayedScore += (total - singlePlayerDisplayedScore)/20;
    	} else 
    		singlePlayerScoreAdded = 0;
    	
    	myPaint.setTextSize(14);
    	myPaint.setTextAlign(Align.LEFT);
    	c.drawText(getResources().getString(R.string.single_last)+" "+lastReaction+"ms", -height+10, 90, myPaint);
    	c.drawText("  "+getResources().getString(R.string.single_avg)+" "+average+"ms", -height/2-4, 90, myPaint);
    	c.drawText(getResources().getString(R.string.single_missed)+" "+missedCorrect, -height+10, 110, myPaint);
    	c.drawText("  "+getResources().getString(R.string.single_wrong)+" "+mistakes, -height/2-4, 110, myPaint);
    	
    	// Undoes the -90 turn from the start of the method.
    	c.rotate(90, 0, 0);
    }
    
    /**
     * Draws each player's score facing that player; nothing is drawn in single-player mode.
     */
    public void renderScore(int state, int sp1, int sp2, int sp3, int sp4, Canvas c){
    	if (players==1)
    		return;
	    float x1 = width*2/7;
	    float x2 = width*5/7;
    	Paint myPaint = new Paint();
    	myPaint.setAntiAlias(true);
    	int scoreAlpha = 255;
    	// Scores fade to alpha 100 in the sharp and timing states; in other states they get a
    	// black shadow for contrast.
    	if (state==GameMode.STATE_SHARP || state==GameMode.STATE_TIMING)
    		scoreAlpha = 100;
    	else
    		myPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    	myPaint.setColor(darkish);
    	// State -1 draws the scores in light grey.
    	if (state==-1)
    		myPaint.setColor(Color.LTGRAY);
    	myPaint.setFakeBoldText(true);
    	myPaint.setAlpha(scoreAlpha);
    	myPaint.setTextSize(40);
    	myPaint.setTextAlign(Align.LEFT);
    	// Turns 90 degrees to draw the left-column scores (2, and 3 at the far end), then 180 more
    	// for the right column (1, and 4), and a final 90 to complete the circle.
    	c.rotate(90, 0, 0);
    	c.drawText(""+sp2, 15, -x1-10, myPaint);
    	if (players>2){
	    	myPaint.setTextAlign(Align.RIGHT);
	    	c.drawText(""+sp3, height-10, -x1-10, myPaint);
    	}
    	c.rotate(180, 0, 0);
    	myPaint.setTextAlign(Align.RIGHT);
    	c.drawText(""+sp1, -10, x2-10, myPaint);
    	if (players==4){
    		myPaint.setTextAlign(Align.LEFT);
    		c.drawText(""+sp4, -height+10, x2-10, myPaint);
    	}
    	myPaint.setAlpha(255);
    	c.rotate(90, 0, 0);
    	myPaint.setFakeBoldText(false);
    }
    
    /**
     * Draws each line of the message twice, once facing each side across the centre column; an
     * empty string draws nothing.
     */
    public void renderMiddleText(String middleGameText, int middleGameTextColor, float middleGameTextSize, Canvas c){
    	if (middleGameText.length()>0){
			String[] parts = middleGameText.split("\n");
			//left box
			float x1 = width*2/7;
			float x2 = width*5/7;
			
			Paint myPaint = new Paint();
			myPaint.setAntiAlias(true);
			myPaint.setTextSize(middleGameTextSize);
			myPaint.setFakeBoldText(true);
			myPaint.setColor(middleGameTextColor);
			myPaint.setTextAlign(Align.CENTER);

			TextPaint tp = new TextPaint();
			tp.setTextSize(middleGameTextSize);
			Rect rect = new Rect();
			// The height of "H" serves as the line height; the first line starts about half the
			// block's height plus 30 from the column edge, 30 less for sizes above 60. Example:
			// line height 20 with 3 lines starts at 60, and later lines move 35 each.
			tp.getTextBounds("H", 0, 1, rect);
			int textStartY = rect.height()*parts.length/2 + 30;
			if (middleGameTextSize>60)
				textStartY -= 30;
			
			int offset = 0;
			for (int i=0;i<parts.length;i++){
				// Each pass turns 90 plus 180 plus 90 degrees, so the canvas is back where it
				// started before the next line.
				c.rotate(90, 0, 0);
				// The copy for the left side is drawn only when there are at least two players.
				if (players>1)
					c.drawText(parts[i], height/2, -x1-textStartY+offset, myPaint);
				c.rotate(180, 0, 0);
				c.drawText(parts[i], -height/2, x2-textStartY+offset, myPaint);
				c.rotate(90, 0, 0);
				offset += rect.height() + 15;
			}
			myPaint.setFakeBoldText(false);
    	}
    }
    
    public void renderProgressBar(Canvas c){
    	// Values of 10 or less draw no bar.
    	if (progressBarPercent>10){
    		Paint myPaint = new Paint();
    		//left box
    		float x1 = width*2/7;
    		float x2 = width*5/7;
    		myPaint.setAntiAlias(true);
    		
    		// logistic curve over the percentage
    		float t = (float)progressBarPercent * 12.0f / 100.0f - 6.0f;
    		float pt = 1.0f / (float)(1.0 + Math.pow(Math.E, -t));
    		int internalPercent = (int)(100.0f*pt);
    		
    		// Full bar width is the centre column minus 20, and 80 less with more than two
    		// players.
    		int maxSize = (int)(x2-x1-20);
    		
    		if (players>2)
    			maxSize -= 80;
    		
    		
    		// The bar is centred on width/2 and spans maxSize*internalPercent/100. Example: width
    		// 700 at 50 gives 280 to 420.
    		int left = width/2 - maxSize * internalPercent / 200;
    		int right = width/2 + maxSize * internalPercent / 200;
    		int top = height-20;
    		
    		// A black rounded rectangle 2 pixels larger on each side forms the outline behind the
    		// dark fill.
    		myPaint.setColor(Color.BLACK);
    		c.drawRoundRect(new RectF(left - 2, top - 2, right + 2, top+10+2), 5, 5, myPaint);
    		myPaint.setColor(darkish);
    		c.drawRoundRect(new RectF(left, top, right, top+10), 5, 5, myPaint);
    	}	
    }
    
    /**
     * Draws player labels at each end and each side's current task text on a translucent box sized
     * from the text bounds plus a 5-pixel margin.
     */
    public void renderPlayerText(String currentTaskP1, String currentTaskP2, int instructionTextSize, Canvas c){
    	float x1 = width*2/7;
    	
    	TextPaint tp = new TextPaint();
    	tp.setTextSize(instructionTextSize);
    	Rect rect = new Rect();
    	// The height of "H" sets the height of both background boxes.
    	tp.getTextBounds("H", 0, 1, rect);
    	int instructionTextHeight = rect.height();
    	
    	Paint myPaint = new Paint();
    	myPaint.setAntiAlias(true);
    	
    	// After a 90-degree turn, the top labels and the currentTaskP1 text are drawn on the
    	// left-column side.
    	c.rotate(90, 0, 0);
    	myPaint.setColor(Color.WHITE);
    	myPaint.setTextSize(20);
    	myPaint.setTextAlign(Align.CENTER);
    	if (players!=1){
	    	if (players == 2)
	    		c.drawText(""+getResources().getText(R.string.player2), height/2, -20, myPaint);
	    	else {
	    		c.drawText(""+getResources().getText(R.string.player2), height/4, -20, myPaint);
	    		c.drawText(""+getResources().getText(R.string.player3), height*3/4, -20, myPaint);
	    	}
    	}
    	
    	if (players>1){
	    	myPaint.setTextSize(instructionTextSize);
	    	tp.setTextSize(instructionTextSize);
	    	tp.getTextBounds(currentTaskP1, 0, currentTaskP1.length(), rect);
	    	myPaint.setColor(darkdarkish);
	    	myPaint.setAlpha(80);
	    	
	    	float textLen = rect.width();
	    	int margin = 5;
	    	c.drawRoundRect(new RectF(height/2 - textLen/2.0f - margin, -x1+30-instructionTextHeight-margin,
	    			 height/2 + textLen/2.0f + margin, -x1+30+margin), 5, 5, myPaint);
	    	
	    	myPaint.setColor(Color.WHITE);
	    	c.drawText(currentTaskP1, height/2, -x1+30, myPaint);
    	}
    	
    	// After 180 more degrees, the labels and the currentTaskP2 text are drawn on the
    	// right-column side; the task text there is drawn for any number of players.
    	c.rotate(180, 0, 0);
    	myPaint.setColor(Color.WHITE);
    	myPaint.setTextSize(20);
    	myPaint.setTextAlign(Align.CENTER);
    	
    	// Single-player mode shows the animated total with the recent jump in place of a player
    	// label.
    	if (players==1){
    		String s = getResources().getString(R.string.single_total)+" "+singlePlayerDisplayedScore;
    		if (singlePlayerScoreAdded > 0)
    			s += " (+"+singlePlayerScoreAdded+")";
    		c.drawText(s, -height/2, width-20, myPaint);
    	} else if (players<4) 
    		c.drawText(""+getResources().getText(R.string.player1), -height/2, width-20, myPaint);
    	else { //4 player mode
    		c.drawText(""+getResources().getText(R.string.player1), -height/4, width-20, myPaint);
    		c.drawText(""+getResources().getText(R.string.player4), -height*3/4, width-20, myPaint);
    	}
    	
    	myPaint.setTextSize(instructionTextSize);
    	tp.setTextSize(instructionTextSize);
    	tp.getTextBounds(currentTaskP2, 0, currentTaskP2.length(), rect);
    	myPaint.setColor(darkdarkish);
    	myPaint.setAlpha(80);
    	
    	float textLen = rect.width();
    	int margin = 5;
    	c.drawRoundRect(new RectF(-(height/2 + textLen/2.0f + margin), width-x1+30-instructionTextHeight-margin, 
    			-(height/2 - textLen/2.0f  - margin), width-x1+30+margin), 5, 5, myPaint);

    	myPaint.setColor(Color.WHITE);
    	c.drawText(currentTaskP2, -height/2, width-x1+30, myPaint);
    }
    
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
		height = c.getWidth();
		width = c.getHeight();
		// Turning 90 degrees about (height/2, height/2), with height being the canvas width, maps
		// logical (x, y) to canvas (canvasWidth - y, x), so logical x runs down the screen.
		c.rotate(90, height/2, height/2);
     
		cGame.draw(c, width, height, stateChanged);
		stateChanged = false;
		
		c.rotate(90, 0, 0);
    }
}
