/*
 * Paints a full-screen checkerboard in two resource colours, optionally with a square picture and
 * a title and author pair on top. The constructor reads everything from the activity once: screen
 * size, colours, strings, and a bitmap scaled to the shorter screen side. draw then only reads
 * those fields and reuses one Paint. setAlpha and setColorFilter ignore their arguments, and the
 * opacity is reported as unknown.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;

public class SfondoIniziale extends Drawable {
    private int coloreuno;
    private int coloredue;
    private int[] schermo;
    private Paint paint;
    private Bitmap sfondo;
    private String titolo;
    private String autore;

    public SfondoIniziale(Activity a, boolean sfondo, boolean titolo) {
        // schermo[0] is used as the horizontal extent and schermo[1] as the vertical one
        // throughout draw.
        this.schermo = ScacchieraView.getScreenDimension(a);
        this.coloreuno = a.getResources().getColor(R.color.white);
        this.coloredue = a.getResources().getColor(R.color.grey);
        if (titolo) {
            this.titolo = a.getResources().getString(R.string.title);
            this.autore = a.getResources().getString(R.string.author);
        } else {
            this.titolo = null;
            this.autore = null;
        }
        if (sfondo) {
            // The picture becomes a square whose side is the shorter screen side, e.g. 1080 on a
            // 1080x1920 screen, so it fits in either orientation.
            int dimension = schermo[0];
            if (schermo[1] < dimension)
                dimension = schermo[1];
            this.sfondo = Casa.getResizedBitmap(
                BitmapFactory.decodeResource(a.getResources(), R.drawable.renerotraparente), dimension, dimension);
        }
        else
            this.sfondo = null;
        this.paint = new Paint();
    }

    /**
     * Even indices take coloreuno and odd ones take coloredue, so consecutive indices alternate.
     */
    private void setColor(int i) {
        if (i%2 == 0)
            this.paint.setColor(coloreuno);
        else
            this.paint.setColor(coloredue);
    }

    public void setAlpha(int a) {

    }

    public void setColorFilter(ColorFilter cf) {

    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void draw(Canvas c) {
        int matrice = CasaView.getDIMENSIONE();
        int cont = 0;
        // Rows and columns step by the tile size, so it must be positive; the last tile in a row
        // or column may reach past the screen edge.
        for(int i = 0; i < schermo[1]; i+=matrice) {
            // Ogni riga parte dal colore successivo a quello della riga precedente
            int colore = cont;
            for(int e = 0; e < schermo[0]; e+=matrice) {
                // The index grows by one per tile, so row 0 reads 0,1,2... and row 1 reads
                // 1,2,3..., which offsets each row by one colour.
                this.setColor(colore);
                c.drawRect(e, i, e + matrice, i + matrice, this.paint);
                ++colore;
            }
            ++cont;
        }
        if (this.sfondo != null) {
            // Half the difference between the two sides, made positive. For 1080x1920 this gives
            // 420, which centres the square vertically; a landscape screen centres it across.
            int pos = (schermo[1] - schermo[0])/2;
            if (pos < 0)
                pos*=-1;
            if (schermo[0] > schermo[1])
                c.drawBitmap(this.sfondo, pos, 0, this.paint);
            else
                c.drawBitmap(this.sfondo, 0, pos, this.paint);
        }
        if (this.titolo != null) {
            this.paint.setColor(Color.BLACK);
            this.paint.setTypeface(Typeface.create("Verdana", Typeface.BOLD));
            // The title size is fitted into 90% of the width and a tenth of the height, then the
            // title is drawn 5% in from the left with its baseline at 10% of the height.
            PannelloApertura.setDimensione(this.titolo, this.paint, (float)0.90*(float)this.schermo[0], this.schermo[1]/10);
            c.drawText(this.titolo, (float)0.05*(float)this.schermo[0], (float)0.10*(float)this.schermo[1], this.paint);
            // The author line takes the fitted title size halved, so it stays in proportion to the
            // title, with its baseline at 20% of the height.
            this.paint.setTextSize(this.paint.getTextSize() / 2);
            c.drawText(this.autore, (float)0.05*(float)this.schermo[0], (float)0.20*(float)this.schermo[1], this.paint);
        }
    }
}
