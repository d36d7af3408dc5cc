/*
 * Draws a trophy card for a placing: a picture chosen by position at the top, the player's name
 * beneath it, and the position number in a coloured band over the bottom quarter. The picture and
 * the layout sizes margin, marginw, height and width are computed together on the first onDraw,
 * and every later drawing step depends on them. Text is fitted with Tortino.setDimensione. The
 * name takes the smallest size found across the name and the strings added through aggiungiAltro.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;

import java.util.ArrayList;
import java.util.List;

public class TrofeoView extends View {

    private Context context;
    private int position;
    private String theposition;
    private String player;
    private List<String> altri;
    private Bitmap image;
    private Paint paint;
    private float margin;
    private float marginw;
    private float height;
    private float width;
    /**
     * Width-to-height ratio of the picture.
     */
    private static final float PROPORZIONE=0.70909F;

    public TrofeoView(Context context, int position, String nome) {
        super(context);
        this.position = position;
        this.theposition = position + "";
        this.player = nome;
        this.context=context;
        paint = new Paint();
        this.paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        altri = new ArrayList<String>();
    }

    /**
     * Example for a 400x300 view: margin 30, marginw 20, picture height 120 and width about 85.
     */
    private Bitmap getImage(int larghezza, int altezza) {
        margin = altezza / 10;
        marginw = larghezza / 20;
        height = altezza/2-margin;
        width = PROPORZIONE * height;
        // Position 1 picks oro, 2 picks argento, and any other value picks bronzo.
        switch (position) {
            case 1: return Casa.getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.oro), (int)height, (int)width);
            case 2: return Casa.getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.argento), (int)height, (int)width);
            default: return Casa.getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bronzo), (int)height, (int)width);
        }
    }

    public void aggiungiAltro(String a) {
        this.altri.add(a);
    }

    /**
     * Each fitting call overwrites the paint's size, so the smallest one is kept in min; the altri
     * strings only lower the size and are not drawn here.
     */
    private float getDimensione() {
        float min;
        Tortino.setDimensione(this.player, this.paint, this.getWidth() - marginw, this.getHeight()/4 - margin);
        min = this.paint.getTextSize();
        for(int i = 0; i < altri.size(); i ++) {
            Tortino.setDimensione(altri.get(i), this.paint, this.getWidth() - marginw, this.getHeight()/4 - margin);
            if (this.paint.getTextSize() < min)
                min = this.paint.getTextSize();
        }
        return min;
    }

    public void onDraw(Canvas c) {
        if (image == null)
            image = getImage(getWidth(), getHeight());
        // Immagine
        c.drawBitmap(image, getWidth()/2 - width/2, margin / 2, paint);
        // Giocatore
        float ts = this.getDimensione();
        this.paint.setTextSize(ts);
        Rect r = new Rect();
        this.paint.getTextBounds(this.player, 0, this.player.length(), r);
        this.paint.setColor(Color.BLACK);
        c.drawText(this.player, getWidth()/2 - r.width()/2, height + margin + r.height(), this.paint);
        // Piazzamento
        this.paint.setColor(Color.argb(255, 255, 178, 102));
        // The band covers the bottom quarter, from 3/4 of the height down.
        c.drawRect(new RectF(0, this.getHeight()*3/4, this.getWidth(), this.getHeight()), this.paint);
        this.paint.setColor(Color.BLACK);
        // The number is fitted to the full width, then centred with its baseline half a margin
        // above the bottom.
        Tortino.setDimensione(this.theposition, this.paint, this.getWidth(), this.getHeight()/4 - margin);
        this.paint.getTextBounds(this.theposition, 0, this.theposition.length(), r);
        c.drawText(this.theposition, this.getWidth()/2 - r.width()/2, this.getHeight()-margin/2, this.paint);
    }

    public String getPlayer() {
        return this.player;
    }

}
