/*
 * Plays a looping preview of several game modes and draws up to three stacked buttons under it.
 * init and switchScene build a fresh GameMode for each of nine scenes. onDraw steps the current
 * mode into a 320x480 offscreen bitmap about every 30 ms, copies a 240-pixel band of it onto the
 * view, and lays out the buttons. It moves to the next scene after 6 s, or sooner when the preview
 * area is tapped. onDraw records the button positions that onTouch reads, so buttons only respond
 * after the first draw. onDraw ends with invalidate, which keeps the animation running.
 */
package sylalio.games.reactor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.revnetpkg.RevnetActivity;

import sylalio.games.reactor.modes.Area;
import sylalio.games.reactor.modes.CountShapes;
import sylalio.games.reactor.modes.FakeAdaptiveButton;
import sylalio.games.reactor.modes.FindCircle;
import sylalio.games.reactor.modes.Flags;
import sylalio.games.reactor.modes.GameMenu;
import sylalio.games.reactor.modes.IllusionArrows;
import sylalio.games.reactor.modes.IllusionT;
import sylalio.games.reactor.modes.IllusionTracks;

import java.util.Random;

public class DemoView extends View implements View.OnTouchListener{
	
	public int darkish = Color.rgb(70, 70, 70);
	public int darkishgreen = Color.rgb(10, 50, 10);
	public int darkdarkish = Color.rgb(40, 40, 40);

    private Bitmap screen;
    private Canvas myCanvas;
    
    private long sceneStartTime;
    private long stepCount;

    private long lastStepTime;
    
    /**
     * Starts at -1 so the first switchScene, called from init, lands on scene 0.
     */
    private int currentScene = -1;
    
    private GameView gameView;
    /**
     * Time of the last accepted touch; touches within 500 ms of it are swallowed.
     */
    private long touchButtonDelay = 0;

	private GameActivity gameActivity;
	private GameMode cGame;
	
	/**
	 * Scene index of FakeAdaptiveButton; onDraw gives that scene special sizing and cropping, and
	 * gives scene 7 (one less) the menu caption.
	 */
	private int adaptiveButtonMode = 8;

	private String topText = this.getResources().getString(R.string.demo_header);
	
	boolean marketButtonOn = true;
	boolean smsButtonOn = false;
	boolean freeButtonOn = true;
	
	int marketButtonY;
	int smsButtonY;
	int freeButtonY;
	
	int width;
	int height;
	
	boolean buttonPosSet = false;
	/**
	 * Shrinks to 5 on short screens with three buttons and is never restored; a gap of 5 also
	 * suppresses the "or" labels.
	 */
	int buttonGapY = 25;
	
	Random rnd = new Random();


	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DemoView(Context context) {
		super(context);	
		init();
	}
	
	public void setSpecialEntry(int id) {
		topText = this.getResources().getString(R.string.demo_header2);
		Tools.log("special entry. id: " + id);
		// switchScene increments before building, so id 5 becomes scene 4.
		currentScene = id-2;
		// A future sceneStartTime makes the 200 ms guard in switchScene pass, so this switch
		// always happens.
		sceneStartTime = System.currentTimeMillis()+500;
		switchScene();
		// Five seconds in the past clears the 200 ms guard, but it also makes the 6000 ms check in
		// onDraw advance the scene about one second later.
		sceneStartTime = System.currentTimeMillis()-5000;
	}
	
	private void init() {
		screen = Bitmap.createBitmap(320, 480, Bitmap.Config.RGB_565);
		myCanvas = new Canvas(screen);
		gameView = new GameView(this.getContext());
		// sceneStartTime is still 0 here, so the 200 ms guard cannot block this first switch.
		switchScene();
		sceneStartTime = System.currentTimeMillis();
		lastStepTime = sceneStartTime;
		stepCount = 0;

		// The free button is shown only when the stored int is above zero.
		freeButtonOn = (PreferenceManager.getDefaultSharedPreferences(
				this.getContext()).getInt("pref_show_rpn", 0) > 0);
	}
	

	public void switchScene() {
 		// Ignores calls within 200 ms after a switch. A difference of exactly 0, or a negative one
 		// from a future start time, is not blocked.
 		if ((System.currentTimeMillis()-sceneStartTime > 0 && System.currentTimeMillis()-sceneStartTime < 200)) {
 			return;
 		}
		// Cycles 0..8 and wraps to 0 after 8.
		if (currentScene < 8) {
			currentScene++;
		} else {
			currentScene = 0;
		}
		Tools.log("switching scene to " + currentScene);
		stepCount = 0;
		sceneStartTime = System.currentTimeMillis();
		
		if (currentScene == 0) {
			this.cGame = new IllusionT();
		} else if (currentScene == 1) {
			this.cGame = new Flags();
		} else if (currentScene == 2) {
			this.cGame = new CountShapes();
		} else if (currentScene == 3) {
			this.cGame = new IllusionTracks();
		} else if (currentScene == 4) {
			this.cGame = new FindCircle();
		} else if (currentScene == 5) {
			this.cGame = new IllusionArrows();
		} else if (currentScene == 6) {
			this.cGame = new Area();
		} else if (currentScene == 7) {
			this.cGame = new GameMenu();
		} else if (currentScene == 8) {
			this.cGame = new FakeAdaptiveButton();
			adaptiveButtonMode = currentScene;
		}
		// There is no game reference. The mode is driven through one timerFinished in STATE_START
		// and one in STATE_TIMING, so it shows content on its first frame.
		cGame.setGameReference(null, this.gameView);
		cGame.res = getResources();
		cGame.init(false);
		cGame.gameState = GameMode.STATE_START;
		cGame.timerFinished();
		cGame.gameState = GameMode.STATE_TIMING;
		cGame.timerFinished();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
		
		//phone in background
        Paint p = new Paint();
        p.setColor(darkdarkish);
        canvas.drawColor(Color.BLACK);

        // Draw text
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
		
		// Steps the scene at most once per 30 ms whatever the frame rate. Between steps the bitmap
		// from the previous step is shown again.
		if (System.currentTimeMillis()-lastStepTime > 30) {
			lastStepTime = System.currentTimeMillis();
			
			stepCount++;
			
			// Every 30 steps, which is at least about 900 ms, the mode advances as if its timer
			// had expired.
			if (stepCount%30 == 0) {
				cGame.gameState = GameMode.STATE_TIMING;
				cGame.timerFinished();
			}
			myCanvas.drawColor(Color.BLACK);
			myCanvas.drawRoundRect(new RectF(0,140,320, 340) , 10,10,p);
			myCanvas.save();
			// Turning the canvas about (160,160) lets the mode draw in a 480x320 landscape frame
			// inside the portrait bitmap.
			myCanvas.rotate(90, 160, 160);
			// Only the FakeAdaptiveButton scene gets the gameView sized to 480x320; all other
			// scenes get zero.
			if (currentScene == adaptiveButtonMode) {
				gameView.width = screen.getHeight();
				gameView.height = screen.getWidth();
			} else {
				gameView.width = 0;
				gameView.height = 0;
			}
			cGame.draw(myCanvas, 480, 320, true);
			myCanvas.restore();
			paint.setColor(Color.GRAY);
			if (currentScene == adaptiveButtonMode-1) {
				cGame.currentTaskUpper = this.getResources().getString(R.string.demo_menu);
			}
			if (!(currentScene == adaptiveButtonMode)) {
				myCanvas.drawText(cGame.currentTaskUpper, 160, 360, paint);
			}
		}
		
        paint.setColor(Color.WHITE);
        canvas.drawText(topText, 160, 75, paint);
        
        paint.setColor(darkish);
        paint.setTextSize(35);
        paint.setFakeBoldText(true);
        canvas.drawText(this.getResources().getString(R.string.demo_game), 160, 45, paint);
        
        
        // Both source bands are 240 rows tall, the same as the destination, so nothing is scaled.
        // The adaptive-button scene shows a lower band of the bitmap.
        if (currentScene == adaptiveButtonMode) {
        	canvas.drawBitmap(screen, new Rect(0,240, 320, 480), new Rect(0,90, 320, 330), null);
        } else {
        	canvas.drawBitmap(screen, new Rect(0,140, 320, 380), new Rect(0,90, 320, 330), null);
        }
        // Resetting sceneStartTime first makes the guard see a difference of 0, which it lets
        // through.
        if (System.currentTimeMillis()-sceneStartTime > 6000) {
        	sceneStartTime = System.currentTimeMillis();
        	switchScene();
        }
        
        int c = 0;
        int bY = 330;
        int bH = 40;
        int bM = 5;
        int bT = 7;
        int bW = 320;
        int fS = 20;
        
        if (marketButtonOn) c++;
        if (smsButtonOn) c++;
        if (freeButtonOn) c++;
        
        // Each hidden button moves the stack 30 px down; for example, two buttons start at 360.
        bY += (3-c)*30;
        if (height <= 480 && c >= 3) {
        	buttonGapY = 5;
        }

        // With two or fewer buttons they grow to 60 px high. On screens up to 480 px they move up
        // 30, and below 450 px they drop back to 40 px with font size 20.
        if (c <= 2) {
        	bH = 60;
        	fS = 25;
            // Compares a translated string to choose the smaller font for that translation.
            if (this.getResources().getString(R.string.demo_or).equals("ODER")) {
            	//check language
            	fS = 20;
            }
            if (height <= 480) {
                bY -= 30;
                if (height < 450) {
                	bH = 40;
                	fS = 20;
                	bM = 5;
                }
            }
        }
        
        Paint p3 = new Paint();
        p3.setColor(darkishgreen);
        p3.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fS);
        Paint p2 = new Paint();
        p2.setColor(Color.WHITE);
        p2.setStyle(Paint.Style.STROKE);
        p2.setAntiAlias(true);
        p2.setStrokeWidth(1);
        Paint psmall = new Paint();
        psmall.setTextAlign(Paint.Align.CENTER); 
        psmall.setAntiAlias(true);
        psmall.setTextSize(15);
        psmall.setFakeBoldText(true);
        psmall.setColor(Color.GRAY);
        
        if (marketButtonOn) {
            marketButtonY = bY;
            canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH), 10, 10, p3);
        	canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH),10,10, p2);
        	// The baseline at bH/2+bY+bT places the text near the vertical middle of the button.
        	canvas.drawText(this.getResources().getString(R.string.demo_get_market), bW/2, bH/2+bY+bT, paint);
        	
        	bY += buttonGapY + bH;
        }
        
        if (smsButtonOn) {
            if (marketButtonOn && buttonGapY > 5) {
        		// The "or" label is centred in the gap above this button.
        		canvas.drawText(this.getResources().getString(R.string.demo_or), bW/2, bY-buttonGapY/2+5, psmall);
            }
            smsButtonY = bY;
            canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH), 10, 10, p3);
        	canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH),10,10, p2);
        	canvas.drawText("Get it by Premium SMS", bW/2, bH/2+bY+bT, paint);
        	
        	bY += buttonGapY + bH;
        }
        
        if (freeButtonOn) {
            if (((marketButtonOn) || smsButtonOn) && buttonGapY > 5 ) {
        		canvas.drawText(this.getResources().getString(R.string.demo_or), bW/2, bY-buttonGapY/2+5, psmall);
            }
            freeButtonY = bY;
            canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH), 10, 10, p3);
        	canvas.drawRoundRect(new RectF(bM, bY, bW-bM, bY+bH),10,10, p2);
        	canvas.drawText(this.getResources().getString(R.string.demo_get_free), bW/2, bH/2+bY+bT, paint);

    		psmall.setFakeBoldText(false);
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());
    		// Shows the stored tag, or the default, to the right of the free button's label.
    		canvas.drawText(sp.getString("pref_rpn_tag", "(US only)"), bW/2+110, bH/2+bY+bT, psmall);
    		
        	bY += buttonGapY + bH;
        }
        
        buttonPosSet = true;
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Tools.log("Touched!");
		// abs also rejects touches timed before the last one if the clock moves back.
		if (Math.abs(touchButtonDelay - System.currentTimeMillis()) < 500) {
			return true;
		}
		touchButtonDelay = System.currentTimeMillis();
		
		// Subtracting half the gap means a tap must be at least half a gap below a button's top to
		// count for it. With a gap of 25, the free button needs event y >= freeButtonY+12.
		int y = (int) event.getY() - buttonGapY/2;
		if (buttonPosSet) {
			// Buttons are tested from the bottom up. The market button is taken only when the tap
			// is not at or below the SMS button's position.
			if (freeButtonOn && y >= freeButtonY) {
				RevnetActivity.show(
						this.getContext(),
						"com.android.revnetpkg.ADVT_SCREEN");
				return true;
			} else if (!(smsButtonOn && y >= smsButtonY)
					&& marketButtonOn && y >= marketButtonY) {
				  Intent i = new Intent("android.intent.action.VIEW");
				  Uri u = Uri.parse("market://details?id=sylalio.games.reactor4");
				  i.setData(u);
				  this.getContext().startActivity(i);				
				  return true;
			}
		}
		
		// Taps above 320, after the shift, advance the preview. These still pass through
		// switchScene's 200 ms guard.
		if (y < 320) {
			switchScene();
			return true;
		}
		
		return false;
	}
}
