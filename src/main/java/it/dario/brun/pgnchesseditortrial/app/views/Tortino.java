/*
 * Draws a pie chart of game counts: a grey disc, then up to three slices for numVinte, numPatte
 * and the remaining games. Each slice is outlined in black and filled with its own colour. The
 * counts come from setValori and are read only when onDraw runs.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Tortino extends View {

    private int numPartite;
    private int numVinte;
    private int numPatte;

    public Tortino(Context context) {
        super(context);
    }

    public Tortino(Context c, AttributeSet as) {
        super(c, as);
    }

    /**
     * Nothing here redraws the view; the new counts appear at the next onDraw.
     */
    public void setValori(int tot, int vinte, int patte) {
        this.numPartite = tot;
        this.numVinte = vinte;
        this.numPatte = patte;
    }

    /**
     * Same fitting loop as in SquareButton, made public and static so TrofeoView can size its text
     * with it.
     */
    public static void setDimensione(String stringa, Paint pennello, float larghezza, float altezza){
        pennello.setTextSize(1);
        Rect r = new Rect(); // Per misurare l'altezza del testo
        for(int cont=2, h=0; pennello.measureText(stringa) < larghezza && h< altezza; cont++, h=r.height()) {
            pennello.setTextSize(cont);
            r = new Rect();
            pennello.getTextBounds(stringa, 0, stringa.length(), r);
        }
    }

    private float getAngolo(int x) {
        // Angles are proportional to the share of numPartite, e.g. 3 of 12 games give 90 degrees.
        return ((float)x/((float)numPartite)) * (float)360;
    }

    public void onDraw(Canvas c) {
        Paint paint = new Paint();
        // A radius of 0.3 and an offset of 0.2 of the height, in integer arithmetic, place the
        // disc between 0.2 and 0.8 of the height on both axes.
        float raggio = this.getHeight()*3/10;
        float x = this.getHeight()/5;
        float y = this.getHeight()/5;
        // Disegno lo sfondo
        paint.setShader(null);
        paint.setColor(Color.argb(255,200,200,200));
        RectF r = new RectF(x, y, x+(raggio*2), y+(raggio*2));
        c.drawOval(r, paint);
        // The numVinte slice is centred on 270 degrees, the top of the circle, because canvas
        // angles run clockwise from three o'clock. Each later slice starts where the previous one
        // ended. With 10 games, 4 wins and 2 draws the slices run from 198 to 342, 342 to 414 and
        // 414 to 558, which closes the circle.
        float start = (float)270 - getAngolo(numVinte)/2;
        // Fette della torta
        if (numVinte > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            c.drawArc(r, start, getAngolo(numVinte), true, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(255, 0, 255, 100));
            c.drawArc(r, start, getAngolo(numVinte), true, paint);
        }
        start+=getAngolo(numVinte);
        if (numPatte > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            c.drawArc(r, start, getAngolo(numPatte), true, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(255, 254, 255, 130));
            c.drawArc(r, start, getAngolo(numPatte), true, paint);
        }
        start+=getAngolo(numPatte);
        if (numPartite - (numPatte + numVinte) > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            c.drawArc(r, start, getAngolo(numPartite - (numPatte + numVinte)), true, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(255, 255, 75, 20));
            c.drawArc(r, start, getAngolo(numPartite - (numPatte + numVinte)), true, paint);
        }
    }

}
