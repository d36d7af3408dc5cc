/*
 * Draws a three-line summary of a game: a header with both players' names and any Elo ratings, the
 * result, and the opening when one is known. setTesto builds the header and result strings from
 * the Partita, and the constructor calls it once, so onDraw only reads them. Call setTesto again
 * if the game's tags change. Text size is refitted to the view's current width and height on every
 * draw.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

public class PannelloPartita extends View
{
    private String intestazione;
    private String risultato;
    private Partita partita;
    
    public PannelloPartita(Context context,Partita partita)
    {
        super(context);
        this.partita = partita;
        setTesto();
    }
    
    // Grows the text size until the text fills the given width or its height reaches h
    public static void setDimensione(String s,Paint p,float w,float h)
    {
        // The size grows in one-unit steps, and the loop leaves p at the first size where either
        // limit is reached, so the final text can overshoot w or h by one step. altezza starts at
        // 0, so the first test checks only the width.
        p.setTextSize(1);
        int size = 1;
        int altezza = 0;
        while(p.measureText(s) < w && altezza < h)
        {
            size += 1;
            p.setTextSize(size);
            Rect bounds = new Rect();
            p.getTextBounds(s,0,s.length(),bounds);
            altezza = bounds.height();
        }
    }
    
    public void setTesto()
    {
        // The header reads indices 0 and 1 of each separaNome result, so it must return at least
        // two parts.
        String[] bianco = (Partita.separaNome(partita.getWhite()));
        String[] nero = (Partita.separaNome(partita.getBlack()));
        
        String white = null;
        
        // A present Elo tag is appended in parentheses with no space before it, giving for example
        // "A B(2700) - C D". A missing tag adds nothing.
        if((white = partita.getCaratteristicaByName("WhiteElo")) != null)
        {
            white = "(" + white + ")";
        }
        
        else
        {
            white = "";
        }
        
        String black = null;
        
        if((black = partita.getCaratteristicaByName("BlackElo")) != null)
        {
            black = "(" + black + ")";
        }
        
        else
        {
            black = "";
        }
        
        intestazione = bianco[0] + " " + bianco[1] + white + " - " + nero[0] + " " + nero[1] + black;
        risultato = partita.getResult();
    }
    
    @Override
    public void onDraw(Canvas c)
    {
        float w = this.getWidth();
        float h = this.getHeight();
        Paint p = new Paint();
        p.setColor(Color.argb(255,25,25,112));
        p.setTypeface(Typeface.create("Arial",Typeface.BOLD));
        // Only the header is fitted: 90% of the width and a quarter of the height. The result line
        // is drawn with the same size.
        setDimensione(intestazione,p,w * 0.9f,h * 0.25f);
        // An x offset of 5% centres the 90% band. The y values are text baselines at 30%, 60% and
        // 90% of the height.
        c.drawText(intestazione,w * 0.05f,h * 0.3f,p);
        c.drawText(risultato,w * 0.05f,h * 0.6f,p);
        
        p.setTypeface(Typeface.create("Arial",Typeface.ITALIC));
        p.setColor(Color.BLACK);
        Apertura a = partita.getApertura();
        
        if(a != null)
        {
            String s = a.toString();
            float maxsize = p.getTextSize();
            setDimensione(s,p,w * 0.9f,h * 0.25f);
            // The opening is fitted on its own but capped at the header's size, so it is never
            // drawn larger than the header.
            if(p.getTextSize() > maxsize) p.setTextSize(maxsize);
            c.drawText(s,w * 0.05f,h * 0.9f,p);
        }
    }
}
