/*
 * Runs a timer-driven mode whose draw shows the shared boxes, score and text layers, and provides
 * drawGear, which builds a toothed ring with an optional polygonal hole as one Android Path and
 * fills it. init sets maxOffset, maxSpeed and hiddenZoneSize by difficulty. timerFinished moves
 * start to timing, rearms a timer(100) tick while timing or sharp, and sends unlisted states
 * through a short cooldown back to start.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class TurningCogs extends GameMode {

	private int[] vertices = new int[0];
	private float[] y = new float[2];
	private float[] angle = new float[2];
	private int[] offset = new int[2];
	private int[] speed = new int[2];
	private int[] color = new int[2];

	private int maxOffset = 20;
	private int maxSpeed = 10;
	private int hiddenZoneSize = 100;
	private int zoomInto = 0;

	private int[] colorAssociation = new int[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160, 32, 240)};

	int roundDelay = 1000;

	public void touched(boolean p1touched, boolean p2touched,
			boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}

	public void init(boolean showExplanation) {
        super.init(showExplanation);

        // init difficulty variables
        switch (this.getDifficulty()) {
            case EASY:
                maxOffset = 30;
                maxSpeed = 10;
                hiddenZoneSize = 50;
                break;
            case MEDIUM:
                maxOffset = 40;
                maxSpeed = 20;
                hiddenZoneSize = 70;
                break;
            case HARD:
                maxOffset = 50;
                maxSpeed = 40;
                hiddenZoneSize = 100;
                break;
            case INSANE:
                maxOffset = 60;
                maxSpeed = 40;
                hiddenZoneSize = 150;
                break;
        }
	}

	public void timerFinished() {
		// Player-lost states are not listed, so they take the default branch into cooldown, which
		// then moves to start and waits timer(500).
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
			timer(100, true);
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
			currentTaskUpper = "" + res.getText(R.string.desc_game_collidingshapes);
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

		if (!(gameState == STATE_SHARP || gameState == STATE_TIMING)) {
			// lower layer
			this.renderScore(gameState, canvas);
		}
		this.renderPlayerText(canvas);
	}

	private boolean setItems(boolean init) {
		return false;
	}

    /**
     * Draws nothing below three teeth. initialAngle is in degrees, and angles run
     * counter-clockwise on screen because y subtracts the sine. Each of the numVertices cells is
     * split into quarters: from the outer point at the cell start the outline drops to the inner
     * radius at 1/4, runs to 1/2, rises to the outer radius at 3/4 and follows it to the cell end,
     * so each tooth top spans a quarter cell. Example: 8 teeth give 45-degree cells with points
     * 11.25, 22.5, 33.75 and 45 degrees past the cell start.
     */
    private void drawGear(int centerX, int centerY, int numVertices, int innerRadius, int outerRadius, int initialAngle, int holeVertices, int holeRadius, Canvas canvas, int color){

        if(numVertices>2){
            Path p = new Path();

            //initial vertice position, difference between vertices, gear segment length
            double start, step, tau, vertexCount;
            tau = 2*Math.PI;
            step = tau / numVertices; // cells distance
            // each tooth cell is split into four quarters
            double aInner = step / 4, aOuter = aInner;

            start = (double) initialAngle/180 * Math.PI; // degrees to radians

            // first point on the outer radius at the start angle
            double xC, yC, h;
            xC = centerX + Math.cos(start)*outerRadius;
            yC = centerY - Math.sin(start)*outerRadius;
            p.moveTo((float)xC, (float)yC);

            // The last cell ends at start plus a full turn, the point moveTo began at, so the
            // tooth contour returns to its start.
            for(vertexCount = 1; vertexCount <= numVertices; vertexCount++){
                // inner 1
                h = start + step * vertexCount - 3*aInner;
                xC = centerX + Math.cos(h) * innerRadius;
                yC = centerY - Math.sin(h) * innerRadius;
                p.lineTo((float)xC, (float)yC);
                // inner 2
                h = start + step * vertexCount - 2*aInner;
                xC = centerX + Math.cos(h) * innerRadius;
                yC = centerY - Math.sin(h) * innerRadius;
                p.lineTo((float)xC, (float)yC);
                // outer 1
                h = start + step * vertexCount - aOuter;
                xC = centerX + Math.cos(h) * outerRadius;
                yC = centerY - Math.sin(h) * outerRadius;
                p.lineTo((float)xC, (float)yC);
                // outer 2
                h = start + step * vertexCount;
                xC = centerX + Math.cos(h) * outerRadius;
                yC = centerY - Math.sin(h) * outerRadius;
                p.lineTo((float)xC, (float)yC);
            }

            if(holeVertices > 2){
                // The hole is a polygon with holeVertices corners on holeRadius, for example a
                // hexagon for 6.
                step = tau / holeVertices; // cells distance

                // first point of the hole on the hole radius at the start angle
                xC = centerX + Math.cos(start)*holeRadius;
                yC = centerY - Math.sin(start)*holeRadius;
                // moveTo starts the hole as a separate contour, so no line joins it to the tooth
                // outline; it runs the other way round, so the winding fill leaves it empty.
                p.moveTo((float)xC, (float)yC);

                for(vertexCount = 1; vertexCount <= holeVertices; vertexCount++){

                    // Angles decrease here, opposite to the teeth, and the last corner lands back
                    // on start.
                    h = start - step * vertexCount;
                    xC = centerX + Math.cos(h) * holeRadius;
                    yC = centerY - Math.sin(h) * holeRadius;
                    p.lineTo((float)xC, (float)yC);
                }
            }
            // close() ends only the last contour: the hole when present, otherwise the tooth
            // outline.
            p.close();

            Paint paint = new Paint();
            // The paint keeps the default fill style, so drawPath fills the ring between teeth and
            // hole.
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);

            paint.setColor(color);
            canvas.drawPath(p, paint);
        }
    }
}
