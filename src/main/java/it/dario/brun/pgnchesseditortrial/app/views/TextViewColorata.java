/*
 * A TextView whose background is a custom drawable: a white or light-grey box, depending on
 * selezionato, with a "(...)" mark added when radice is set. The constructor fixes the text size
 * in pixels, the colour and the box size, with the width taken from the screen and the height from
 * the text size. setRadice and setSelezionato change a flag and install a fresh drawable, which
 * reads the fields when it draws.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

public class TextViewColorata extends TextView {

    private float larghezza;
    private float altezza;
    private float spessore;
    private boolean radice;
    private boolean selezionato;
    private int colore;
    private int colorSelected;

    /**
     * Calcola la dimensione massima sulla base delle dimensioni del dispositivo.
     */
    public static float getMaxDimension(Context cc) {
        // Calcolo delle dimensioni dello schermo
        WindowManager wm = (WindowManager)cc.getSystemService(Context.WINDOW_SERVICE);
        // The width is 22.5% of the display width in pixels, e.g. 243 on a display 1080 pixels
        // wide.
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        // Dimensione massima
        return (float)p.x*(float)2.25/(float)10;
    }

    public TextViewColorata(Context cc, float size, int colore) {
        super(cc);
        // Imposta la dimensione del testo in pixel
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.setTypeface(Mossiera.getFont());
        this.setTextColor(colore);
        this.colore = colore;
        // Predispone prime dimensioni non standard
        radice = false;
        larghezza = getMaxDimension(cc);
        altezza = getTextSize();
        // spessore is one eighth of the width and is used only to place the "(...)" mark.
        spessore = larghezza/8;
        colorSelected = cc.getResources().getColor(R.color.light_grey);
        // Disegno lo sfondo
        disegnaSfondo();
    }

    public void setRadice(boolean radice) {
        this.radice=radice;
        this.disegnaSfondo();
    }

    public boolean getSelezionato() {
        return selezionato;
    }

    public void setSelezionato(boolean selezionato) {
        this.selezionato=selezionato;
        this.disegnaSfondo();
    }

    private void disegnaSfondo() {
        // Sfondo
        setBackground( new Drawable() {

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void draw(Canvas c) {
                // Reuses the view's own text paint rather than a new one, so the colour and size
                // set here change that shared object.
                Paint paint = getPaint();
                if (selezionato)
                    paint.setColor(colorSelected);
                else
                    paint.setColor(Color.WHITE);
                // The box is larghezza wide and five text heights tall, drawn from the top-left
                // corner.
                c.drawRect(0, 0, larghezza, 5 * altezza, paint);
                // Baffetto per le radici
                if (radice) {
                    paint.setTextSize(getTextSize());
                    paint.setColor(colore);
                    // The mark starts a quarter of the width before the right edge, e.g. at about
                    // 182 for a box 243 pixels wide, with its baseline one text height down.
                    c.drawText("(...)", larghezza - (spessore * 2), altezza, paint);
                    paint.setTextSize(getTextSize());
                }
            }
        });
    }
}
