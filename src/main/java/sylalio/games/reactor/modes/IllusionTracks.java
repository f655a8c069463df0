/*
 * Runs a round-based length comparison on a track figure: two rails spread from a narrow left end
 * to a wide right end, with cross-ties. A thin bar of length l1 stands in the narrow part and a
 * thick bar of length l2 in the wide part. timerFinished cycles the states and calls setItems,
 * whose equal-or-not result chooses STATE_SHARP or STATE_TIMING. draw rotates the figure slowly
 * and drifts the bars' colour. After a win or loss, draw slides the right bar left next to the
 * left one, and setItems(true) resets that slide and the colour for a new game.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

public class IllusionTracks extends GameMode
{

    boolean illusionActive = true;

    boolean comparing = false;

    int l1 = 100, l2 = 100;
    int minDiff = 10;
    int sizeSteps = 4;
    int color = Color.WHITE;
    /**
     * Rotation in degrees, advanced by 0.1 per frame.
     */
    float angle = 10;
    /**
     * How far the right bar has slid left while comparing, from 0 up to 2*d1.
     */
    int compDist = 0;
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
        // STATE_START rolls with prepare set, which never yields equal lengths, so a new game
        // always enters STATE_TIMING.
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
            currentTaskUpper = "" + res.getText(R.string.desc_game_illusion_tracks);
            currentTaskLower = currentTaskUpper;
            p1c = p2c = p3c = p4c = darkish;
            centerColor = darkdarkish;
            currentTaskTextSize = 18;
            middleTextString = "";
        }
        super.draw(c, screenX, screenY, stateHasChanged);
        renderBoxes(p1c,p2c,p3c,p4c,centerColor,c);

        if(gameState == STATE_SHARP || gameState == STATE_TIMING) renderScore(gameState,c);

        Paint p = new Paint();p.setAntiAlias(true);p.setStrokeCap(Paint.Cap.BUTT);p.setStrokeWidth(10);
        if (illusionActive)
        {

            c.save();
            c.rotate(angle,screenX/2,screenY/2);
            // th and tz are the rail gaps at the left and right ends and wi is the rail length;
            // the top rail drops from centre-10 to centre-75 and the bottom rail mirrors it.
            int th = 20, tz = 150,wi=170;

            p.setColor(Color.WHITE);
            if (comparing)p.setColor(Color.DKGRAY);

            p.setStrokeWidth(5);
            // top line
            c.drawLine(screenX/2 - wi/2,screenY/2-th/2,screenX/2 + wi/2,screenY/2-tz/2,p);
            // bottom line
            c.drawLine(screenX/2 - wi/2,screenY/2+th/2,screenX/2 + wi/2,screenY/2+tz/2,p);


            float segmentX = screenX/2-wi/2;
            int segments = 15;

            for (int a= 0;a<segments;a++)
            {
                // thi interpolates the rail gap linearly at segmentX: 20 at the left end, 85
                // halfway and 150 at the right end.
                float thi = th+(segmentX-screenX/2+wi/2)/wi*(tz-th);
                p.setStrokeWidth(thi/10f);
                // Each tie is 1.3 times the local gap tall, so it overhangs both rails, and its
                // stroke is a tenth of the gap.
                c.drawLine(segmentX , screenY/2 - 1.3f*thi/2,segmentX ,screenY/2 + 1.3f*thi/2,p);
                // Spacing grows with the square of the gap; the first step is 20*20/220, about
                // 1.8, so ties crowd at the narrow end.
                segmentX = segmentX+ (thi*thi/220);
            }

            p.setColor(color);
            // The left bar sits at centre-60, inside the narrow part; the right bar starts at
            // centre+40, in the wide part, and is drawn with a thicker stroke.
            int d1=40;
            p.setStrokeWidth(6);
            c.drawLine(screenX/2-d1-20,
                    screenY/2-l1/2,
                    screenX/2-d1-20,
                    screenY/2+l1/2,
                    p);

            if (hasPlayerWon() || hasPlayerLost()) comparing = true;

            // compDist grows by 2 per frame up to 80, which brings the right bar to centre-40, 20
            // to the right of the left bar.
            if (comparing && compDist < d1*2)
                compDist+=2;

            p.setStrokeWidth(15);
            c.drawLine(screenX/2+d1-compDist,
                    screenY/2-l2/2,
                    screenX/2+d1-compDist,
                    screenY/2+l2/2,
                    p);


            // Restoring undoes the rotation, so the progress bar, score and text are drawn
            // upright.
            c.restore();
            angle+=0.1f;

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

    int cr,cg,cb;
    int tcr,tcg,tcb;

    private boolean setItems(boolean prepare)
    {
        // Lengths here start at 50; with HARD (minDiff 15), k = 3 gives 50 + 45 = 95.
        l1 = 50+r.nextInt(sizeSteps)*minDiff;
        l2 = 50+r.nextInt(sizeSteps)*minDiff;

        // Prepare rolls repeat until the lengths differ, which needs sizeSteps of at least 2 to
        // end.
        while (prepare && l1 == l2)
            l2 = 50+r.nextInt(sizeSteps)*minDiff;

        // In later rounds, equality is forced when r.nextInt(4) returns 1, on top of equal lengths
        // that come up by chance.
        if (r.nextInt(4) == 1 && !prepare)
            l2 = l1;
        if (prepare)
        {
            comparing = false;
            compDist = 0;
            cr = r.nextInt(255);
            cg = r.nextInt(255);
            // Blue is 255 minus the larger of red and green, as are the targets set below.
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
