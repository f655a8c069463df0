/*
 * Runs a round-based length comparison on a T figure: a horizontal bar of length l1, with a
 * vertical bar of length l2 hanging just below its middle. The whole figure turns one degree per
 * frame while its colour drifts. timerFinished cycles the states and calls setItems, whose
 * equal-or-not result chooses STATE_SHARP or STATE_TIMING. After a win or loss, draw swings the
 * vertical bar round beside the horizontal one. setItems seeds the colour channels cr, cg and cb,
 * and draw steps them toward their targets.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

public class IllusionT extends GameMode
{

    boolean illusionActive = true;

    boolean comparing = false;

    int l1 = 100, l2 = 100;
    int minDiff = 10;
    int sizeSteps = 4;
    int color = Color.WHITE;
    /**
     * angle turns the whole figure in degrees and grows by one each frame; angle2 is the extra
     * turn of the vertical bar while comparing, from 0 to 90.
     */
    int angle = 10;
    int angle2=0;
    int roundDelay = 1000;

    @Override
    public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
        super.touched(p1touched, p2touched, p3touched, p4touched);

        timer(2000,true);
    }

    @Override
    public void init(boolean showExplanation) {
        super.init(showExplanation);
        switch(getDifficulty())
        {
            case EASY:
                roundDelay = 3000;
                sizeSteps = 3;
                minDiff = 30;
                break;
            case MEDIUM:
                roundDelay = 2000;
                minDiff = 20;
                sizeSteps = 4;
                break;
            case HARD:
                roundDelay = 1400;
                minDiff = 15;
                sizeSteps = 6;
                break;
            case INSANE:
                roundDelay = 1000;
                minDiff = 10;
                sizeSteps = 8;
                break;

        }
    }

    @Override
    public void timerFinished() {
        // STATE_START rolls the first round directly with prepare set; that roll is never equal,
        // so the game moves on to STATE_TIMING.
        switch(gameState)
        {
            case STATE_START:
            case STATE_TIMING:
            case STATE_SHARP:
                if (setItems(gameState == STATE_START))
                    setState(STATE_SHARP);
                else
                    setState(STATE_TIMING);

                timer(roundDelay,true);
                break;
            case STATE_EVENT_COOLDOWN:
                setState(STATE_START);
                timer((int)(1000*getSpeedFactor()),true);
                break;
            default:
                setState(STATE_EVENT_COOLDOWN);
                timer((int)(1000*getSpeedFactor()),true);
                break;
        }
    }

    @Override
    public void draw(Canvas c, int screenX, int screenY, boolean stateHasChanged) {
        if (stateHasChanged)
        {
            currentTaskUpper = "" + res.getText(R.string.desc_game_illusion_t);
            currentTaskLower = currentTaskUpper;
            p1c = p2c = p3c = p4c = darkish;
            centerColor = darkdarkish;
            currentTaskTextSize = 20;
            middleTextString = "";
        }
        super.draw(c, screenX, screenY, stateHasChanged);
        renderBoxes(p1c,p2c,p3c,p4c,centerColor,c);

        if(gameState == STATE_SHARP || gameState == STATE_TIMING) renderScore(gameState,c);

        Paint p = new Paint();p.setAntiAlias(true);p.setStrokeCap(Paint.Cap.BUTT);p.setStrokeWidth(20);
        // The stroke uses the colour computed on the previous frame; the value updated at the end
        // of the block takes effect on the next frame.
        p.setColor(color);
        if (illusionActive)
        {

            c.save();
            // Canvas.rotate takes degrees about the given pivot, here the screen centre.
            c.rotate(angle,screenX/2,screenY/2);

            c.drawLine(screenX/2 - l1/2,screenY/2-30,screenX/2 + l1/2,screenY/2-30,p);

            if (hasPlayerWon() || hasPlayerLost()) comparing = true;
            int offset = 0;
            if (comparing)
            {
                // This second rotation stacks on the first and applies only to the vertical bar
                // drawn after it, up to c.restore.
                c.rotate(angle2,screenX/2,screenY/2);
                // Stepping by 2 from 0 reaches exactly 90 and then stops.
                if (angle2 != 90)angle2 +=2;
                // offset lifts the bar as it turns. With l1 = 100 it reaches (50-18) = 32, so the
                // bar spans centre-50 to centre-50+l2. After the 90 degree turn it lies flat,
                // starting under the right end of the top bar and running left, 30 below it.
                offset = angle2*(l1/2-18)/90;
            }
            c.drawLine(screenX/2,
                    screenY/2-18-offset,
                    screenX/2,
                    screenY/2-18+l2-offset,
                    p);

            c.restore();
            angle++;

            // Each channel moves one unit per frame toward its target; when all three arrive, a
            // new target is drawn.
            if (cr < tcr) cr++;
            if (cg < tcg) cg++;
            if (cb < tcb) cb++;

            if (cr > tcr) cr--;
            if (cg > tcg) cg--;
            if (cb > tcb) cb--;

            if (cr == tcr && cg == tcg && cb == tcb)
            {
                tcr = r.nextInt(255);tcg = r.nextInt(255);tcb = 255-Math.max(tcr, tcg);
            }

            color = Color.rgb(cr, cg, cb);


        }

        if (gameState == STATE_SHARP ||gameState == STATE_TIMING) renderProgressBar(c);
        else renderScore(gameState,c);
        renderPlayerText(c);
    }

    /**
     * Current colour channels and their targets, seeded by setItems and stepped by draw.
     */
    int cr,cg,cb;
    int tcr,tcg,tcb;

    private boolean setItems(boolean prepare)
    {
        l1 = 60+r.nextInt(sizeSteps)*minDiff;
        l2 = 60+r.nextInt(sizeSteps)*minDiff;

        // The prepare roll re-rolls until the lengths differ, which needs sizeSteps of at least 2
        // to end.
        while (prepare && l1 == l2)
            l2 = 60+r.nextInt(sizeSteps)*minDiff;

        // In later rounds, equality is forced when r.nextInt(4) returns 1.
        if (r.nextInt(4) == 1 && !prepare)
            l2 = l1;
        if (prepare)
        {
            comparing = false;
            angle2=0;
            cr = r.nextInt(255);
            cg = r.nextInt(255);
            // Blue is 255 minus the larger of red and green; for example, red 200 and green 120
            // give blue 55.
            cb = 255-Math.max(cr, cg);
            color = Color.rgb(cr, cg, cb);

            tcr = r.nextInt(255);
            tcg = r.nextInt(255);
            tcb = 255-Math.max(tcr, tcg);
        }

        Tools.log("setting T: "+l1+" "+l2+" correct: "+(l1==l2));
        if (l1 == l2) return true;
        else return false;
    }
}
