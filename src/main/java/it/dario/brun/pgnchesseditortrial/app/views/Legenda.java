package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * <code>Legenda</code>: a colored box followed by the label of a result
 */
public class Legenda extends View {
    /**
     * One Paint is shared for the box fill, the outline and the text, so style and colour are set
     * again before each use.
     */
    private Paint paint = new Paint();
    private String win, draw, loss;
    private String current;
    private int color;

    /**
     * Constructor, sets all <code>Strings</code>
     * @param c Context
     */
    public Legenda(Context c) {
        super(c);
        win = c.getResources().getString(R.string.vinte);
        draw = c.getResources().getString(R.string.patte);
        loss = c.getResources().getString(R.string.perse);
        // The label stays empty until setValore picks one.
        current = "";
    }

    /**
     * Constructor, sets all <code>Strings</code>
     * @param c Context
     * @param as attributes
     */
    public Legenda(Context c, AttributeSet as) {
        super(c, as);
        win = c.getResources().getString(R.string.vinte);
        draw = c.getResources().getString(R.string.patte);
        loss = c.getResources().getString(R.string.perse);
        current = "";
    }

    /**
     * Sets the strings
     * @param w win string
     * @param d draw string
     * @param l loss string
     */
    public void setStrings (String w, String d, String l) {
        win = w;
        draw = d;
        loss = l;
    }

    /**
     * Sets the color of the background of the box
     * @param c color to set
     */
    public void setColor (int c) {
        color = c;
    }

    /**
     * Sets the phrase related to a float (0 loss, 0.5 draw, 1 win)
     * @param f float
     */
    public void setValore (float f) {
        // The comparisons are exact, so any value other than 0, 0.5 or 1 clears the label.
        if (f == 0.0f) current = loss;
        else if (f == 0.5f) current = draw;
        else if (f == 1.0f) current = win;
        else current = "";
    }

    /**
     * @param wi width
     * @param hi height
     * @return the dimension of the text to write on a <code>View</code>
     */
    private float getDimensione (float wi, float hi) {
        // Each call leaves its own text size on the paint. The smallest of the three sizes is
        // kept, so all labels share one size.
        Tortino.setDimensione(win, paint, wi, hi);
        float s = paint.getTextSize();
        Tortino.setDimensione(draw, paint, wi, hi);
        float p = paint.getTextSize();
        if (s > p) s = paint.getTextSize();
        Tortino.setDimensione(loss, paint, wi, hi);
        p = paint.getTextSize();
        if (s > p) s = paint.getTextSize();
        return s;
    }

    @Override
    public void onDraw (Canvas c) {
        float b, tt, l, h;
        // With a height of 100, l and b are 10 and h is 80, so the box spans 10 to 90.
        l = getHeight() / 10;
        b = getHeight() / 10;
        h = getHeight() * 4 / 5;

        RectF re = new RectF(l, b, l + h, b + h);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        c.drawRect(re, paint);

        // The same rectangle is filled with the colour first, then outlined in black.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        c.drawRect(re, paint);

        // The text starts one margin right of the box: 10*2+80 = 100 for a height of 100.
        l = l * 2 + h;
        paint.setStyle(Paint.Style.FILL);

        // getDimensione changes the paint's text size, so the size is reset here before drawing.
        tt = getDimensione(getWidth() - l, h);
        paint.setTextSize(tt);

        // The text baseline sits on the bottom edge of the box.
        c.drawText(current, l, b + h, paint);
    }
}
