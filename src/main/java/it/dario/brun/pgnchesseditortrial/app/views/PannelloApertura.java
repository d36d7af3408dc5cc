/*
 * Draws a two-line panel: a bold heading built from a player name and a side colour, and below it
 * the current opening's text in italics. setTesto builds the heading once, from the strings of the
 * Activity passed in. setApertura swaps the opening and asks for a redraw. setDimensione sizes
 * each line to fit its share of the view during onDraw.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;

public class PannelloApertura extends View {

    private String nome;
    private String intestazione;
    private Apertura apertura;
    private boolean white;
    private Activity activity;

    public PannelloApertura(Context context, String nome, boolean isBianco) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity=(Activity)context;
        this.nome =nome;
        this.white =isBianco;
        // The heading is built only here, so a later change to nome or white needs another
        // setTesto call.
        setTesto();
    }

    public void setApertura(Apertura apertura) {
        this.apertura=apertura;
        // Asks for a redraw so the new opening shows; null leaves only the heading drawn.
        invalidate();
    }

    // aumenta la dimensione del testo finché la larghezza resta sotto w e l'altezza misurata sotto h
    public static void setDimensione(String msg, Paint p, float w, float h){
        int i=1;
        p.setTextSize(i);
        Rect rect;
        int altezza=0;
        // Sizes start at 1 and grow by 1, and the height checked is from the previous step's
        // bounds, so the size left on p is the first whose width reaches w or whose measured
        // height reaches h.
        while(p.measureText(msg)<w&&altezza<h){
            i++;
            p.setTextSize(i);
            rect = new Rect();
            p.getTextBounds(msg, 0, msg.length(), rect);
            altezza=rect.height();
        }
    }

    public void setTesto() {
        // With no nome the heading is just the albero string; otherwise it joins the name, the
        // aperturecon text and the side's colour with spaces.
        if(nome==null) intestazione=activity.getResources().getString(R.string.albero);
        else{
            if(white) intestazione=nome+" "+activity.getResources().getString(R.string.aperturecon)+" "+activity.getResources().getString(R.string.white);
            else intestazione=nome+" "+activity.getResources().getString(R.string.aperturecon)+" "+activity.getResources().getString(R.string.black);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        float w=getWidth();
        float h=getHeight();
        Paint paint=new Paint();
        paint.setColor(Color.argb(255, 25, 25, 112));
        paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        // The heading is fitted into 90% of the width and 30% of the height, then drawn with a 5%
        // left inset and its baseline at 30% of the height.
        setDimensione(intestazione, paint, w * 0.9f, h * 0.3f);
        canvas.drawText(intestazione, w * 0.05f, h * 0.3f, paint);
        paint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
        paint.setColor(Color.BLACK);
        if(apertura!=null) {
            String text=apertura.toString();
            // f keeps the heading's size so the opening line is never larger than the heading: if
            // the heading stopped at 40 and the opening could grow to 55, it is drawn at 40.
            float f=paint.getTextSize();
            setDimensione(text, paint, w * 0.9f, h * 0.3f);
            if(paint.getTextSize()>f) paint.setTextSize(f);
            canvas.drawText(text, w * 0.05f, h * 0.6f, paint);
        }
    }
}
