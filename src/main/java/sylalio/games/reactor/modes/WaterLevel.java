/*
 * Builds two stacks of one to five canisters whose walls join edge to edge, pours a random amount
 * into each stack from the bottom up and draws both at fixed positions. On every tick in the
 * timing states setItems rebuilds both lists, picks amounts that match in one round of three
 * (never the first), and passes them to setVolumes. Each Canister turns its share into a fill
 * height by solving a quadratic. init must run first because it creates the lists.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

import java.util.ArrayList;

public class WaterLevel extends GameMode {

	/**
	 * Two stacks of trapezoid canisters are filled to different levels.
	 */

    private ArrayList<Canister> leftCanisters, rightCanisters;

	private int maxCanisters = 5;
	private int maxCanisterHeight = 50;
	private int minCanisterHeight = 20;
	private float minVolumeDistance = 50;

	private int[] colorAssociation = new int[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160, 32, 240)};

	int roundDelay = 1000;

	public void touched(boolean p1touched, boolean p2touched,
			boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}

	public void init(boolean showExplanation) {
        super.init(showExplanation);

		leftCanisters = new ArrayList<Canister>();
		rightCanisters = new ArrayList<Canister>();

		// init difficulty variables
		switch (this.getDifficulty()) {
		case EASY:
			break;
		case MEDIUM:
			break;
		case HARD:
			break;
		case INSANE:
			break;
		}
	}


	/**
	 * Lost states fall to default and return to start through cooldown; the timing branch rebuilds
	 * the scene on each timer(1000) without changing state.
	 */
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			// init
            setItems(true);
			timer(100, true);
			this.setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			// continue
			timer(1000, true);
			this.setItems(false);
			break;
		case STATE_EVENT_COOLDOWN:
			// countdown, move to init state
			this.setState(STATE_START);
			timer(500);
			break;
		default:
			// go to countdown state
			setState(STATE_EVENT_COOLDOWN);
			timer(10);
		}
	}

	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			// init GUI, since we have all sizes needed
			currentTaskUpper = "" + res.getText(R.string.desc_game_waterlevel);
			currentTaskLower = currentTaskUpper;
			p1c = darkish;
			p2c = darkish;
			p3c = darkish;
			p4c = darkish;

			centerColor = darkdarkish;

			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);
		this.renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

		if (gameState == STATE_SHARP || gameState == STATE_TIMING) {
			this.renderScore(gameState, canvas);
		}
		if (!(gameState == STATE_EVENT_COOLDOWN || gameState == STATE_START)) {
			this.renderMiddleText(canvas);
		}

		// The right stack shares this check because setItems always fills both lists together,
		// each with at least one canister.
		if (leftCanisters.size() > 0) {
			float currentX = 100;
			int currentY = 200;

			for(Canister c : leftCanisters){
				c.drawCanister(canvas, currentX, currentY);
				// Screen y grows downward, so subtracting height puts the next canister on top of
				// this one; its top opening is centred, half the narrowing in from the left.
				currentY -= c.height;
				currentX += (c.bottomOpening - c.topOpening) / 2f;
			}

			currentX = 200;
			currentY = 200;

			for(Canister c : rightCanisters){
				c.drawCanister(canvas, currentX, currentY);
				currentY -= c.height;
				currentX += (c.bottomOpening - c.topOpening) / 2f;
			}
		}
		if (!(gameState == STATE_SHARP || gameState == STATE_TIMING)) {
			// lower layer
			this.renderScore(gameState, canvas);
		}
		this.renderPlayerText(canvas);
	}

	private boolean setItems(boolean init) {
		boolean correct = false;
		// One chance in three of a matching round; the first round after start never matches.
		if(r.nextInt(3)==2)correct = true;

		if(init)correct = false;

		int leftCanistersCount = r.nextInt(maxCanisters)+1;
		int rightCanistersCount = r.nextInt(maxCanisters)+1;

		Canister previous, currentCanister;

		float leftVolume = 0, rightVolume = 0;
		float maxVol;

        leftCanisters.clear();
		rightCanisters.clear();

		previous = null;

		for(int i = 0; i<leftCanistersCount; i++){
			// h is 20 to 49 and top 20 to 39; one time in three a canister after the first reuses
			// the previous top, and since its bottom equals that top too, its walls are straight.
			int h = r.nextInt(maxCanisterHeight-minCanisterHeight)+minCanisterHeight;
			int top = r.nextInt(20)+20;
			if(r.nextInt(3)==2&&previous!=null){
				top = previous.topOpening;
			}
			currentCanister = new Canister(Canister.TYPE_TRAPEZ, h, previous, top);
			leftVolume += currentCanister.getVolume();
			leftCanisters.add(currentCanister);
			previous = currentCanister;
		}

		previous = null;
		for(int i = 0; i<rightCanistersCount; i++){
			int h = r.nextInt(maxCanisterHeight-minCanisterHeight)+minCanisterHeight;
			int top = r.nextInt(20)+20;
			if(r.nextInt(3)==2&&previous!=null){
				top = previous.topOpening;
			}
			currentCanister = new Canister(Canister.TYPE_TRAPEZ, h, previous, top);
			rightVolume += currentCanister.getVolume();
			rightCanisters.add(currentCanister);
			previous = currentCanister;
		}

        // The amounts cannot exceed the smaller stack. The lowest canister has bottom 50 and
        // height and top of at least 20, so maxVol is at least 0.5*20*70 = 700 and nextInt gets a
        // bound of at least 560; for 700 each amount lies in 140 to 699.
        maxVol = Math.min(rightVolume, leftVolume);
		leftVolume = r.nextInt((int)(maxVol*0.8f)) + maxVol*0.2f;

		if(correct){
			rightVolume = leftVolume;
		}else{
			rightVolume = (r.nextInt((int)(maxVol*0.8f)) + maxVol*0.2f);
			// Redraws until the amounts differ by at least minVolumeDistance; a range of at least
			// 560 always holds such values.
			while (Math.abs(rightVolume - leftVolume) < minVolumeDistance){
				rightVolume = r.nextInt((int)(maxVol*0.8f)) + maxVol*0.2f;
			}
		}

		setVolumes(leftVolume, rightVolume);

		return correct;
	}

	/**
	 * Pours each amount bottom-up: a canister takes its full volume while enough remains, the
	 * first that does not takes the rest, and those above get zero. Example: volumes 700 and 600
	 * with 1000 give 700, then 300, then none.
	 */
	private void setVolumes(float lV, float rV){
		float remainingVolume, cVol;

		remainingVolume = lV;
		for(Canister c : leftCanisters){
			cVol = c.getVolume();
			if(cVol<=remainingVolume){
				c.fillWith(cVol);
				remainingVolume-= cVol;
			}else{
				c.fillWith(remainingVolume);
				remainingVolume = 0;
			}
		}

		remainingVolume = rV;
		for(Canister c : rightCanisters){
			cVol = c.getVolume();
			if(cVol<=remainingVolume){
				c.fillWith(cVol);
				remainingVolume-= cVol;
			}else{
				c.fillWith(remainingVolume);
				remainingVolume = 0;
			}
		}
	}

	/**
	 * Trapezoid cross-section: bottomOpening and topOpening are the widths at base and top, and
	 * volume means the area 0.5*height*(top+bottom), e.g. 1600 for 40 high, 50 and 30 wide.
	 */
	private class Canister {
		public static final int TYPE_TRAPEZ = 1;
		int standardBelowSize = 50;

		int volume = 0;

		int height = 0;
		int type = TYPE_TRAPEZ;
		int bottomOpening = 0;
		int topOpening = 0;
		float currentFillHeight = 0;
		float currentFilledVolume = 0;

		public Canister( int type, int height, Canister below, int topOpening){
			createCanister(type, height, below, topOpening);
		}

		public void createCanister(int type, int height, Canister below, int topOpening){
			this.type = type;
			this.height = height;
			if(below!=null){
				bottomOpening = below.topOpening;
			}else{
				bottomOpening = standardBelowSize;
			}

			this.topOpening = topOpening;
		}

		public void drawCanister(Canvas c, float bottomLeftX, int bottomLeftY){
			if(type == TYPE_TRAPEZ){
                int inset = 1;

				Path p = new Path();
				// The outline is one pixel wider on each side than the liquid and ends its top
				// edge at bottomLeftX - 1 + (bottom-top)/2, so the shape stays centred.
				p.moveTo(bottomLeftX-inset, bottomLeftY);
				p.rLineTo(bottomOpening+2, 0);
				p.rLineTo(-0.5f*(bottomOpening-topOpening), -height);
				p.rLineTo(-topOpening-2*inset, 0);
				p.close();

				Paint paint = new Paint();
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setAntiAlias(true);

				paint.setColor(mediumdarkish);
				c.drawPath(p, paint);

				if(currentFillHeight>0){
					p = new Path();
					p.moveTo(bottomLeftX, bottomLeftY);
					p.rLineTo(bottomOpening, 0);
					// Width changes linearly with fill height: bottom 50, top 30, height 40 and
					// fill 20 give a 40-wide surface inset 5 on each side.
					p.rLineTo(-0.5f*(bottomOpening - topOpening)*(currentFillHeight/height), -currentFillHeight);
					p.rLineTo(-(bottomOpening + (topOpening-bottomOpening)*(currentFillHeight/height)), 0);
					p.close();

					paint = new Paint();
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setAntiAlias(true);

					paint.setColor(Color.BLUE);
					c.drawPath(p, paint);
				}
			}
		}

		public void fillWith(float vol){
			currentFillHeight = getFillHeight(vol);
			if(currentFillHeight>height){
				currentFillHeight = height;
				currentFilledVolume = getVolume();
			}else{
				currentFilledVolume = vol;
			}
		}

		/**
		 * Width at height y is b + (t-b)*y/H, so the area up to h is b*h + (t-b)*h*h/(2H); setting
		 * it to vol and dividing by (t-b)/(2H) yields h*h + p*h + q = 0. Example: b 50, t 30, H
		 * 40, vol 900 give p = -200, q = 3600 and h = 100 - 80 = 20. setVolumes never passes more
		 * than the canister's volume, which keeps the root real.
		 */
		public float getFillHeight(float vol){
			float h = 0;
			float p, q;

			if(type==TYPE_TRAPEZ){
				if(getVolume()==0){
					h = height;
				}else if(topOpening==bottomOpening){
					// Straight walls: half the volume fills half the height.
					h = height * (vol/getVolume());
				}else{
					// solve the quadratic for the fill height of a trapezoid; the root within 0..height
					// is the larger one when the canister widens upwards and the smaller one when it
					// narrows
					p = (height*(topOpening-bottomOpening) - getVolume()*2)/(bottomOpening-topOpening);
					q = height*2*vol/(bottomOpening-topOpening);

					h = (float)(-p/2 + Math.signum(topOpening-bottomOpening)*Math.sqrt((p/2) * (p/2) - q));
				}
			}
			return h;
		}

		public float getVolume() {
			if(type == TYPE_TRAPEZ){
				return 0.5f*height*(topOpening+bottomOpening);
			}else{
				return 0;
			}
		}
	}
}
