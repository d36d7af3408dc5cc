/*
 * Shows a board that follows a game move by move and tracks the latest named opening reached.
 * avanti and indietro play or undo one move on the board's own Scacchiera and keep the mosse list
 * in step. After each, setApertura undoes moves from the end while looking up each position, then
 * replays them so the board returns to where it was. Touches on the squares do nothing.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;

import java.util.ArrayList;
import java.util.List;

public class ScacchieraStatica extends ScacchieraView
{
    private List<Mossa> mosse;
    private Apertura apertura = null;
    
    public ScacchieraStatica(Context c)
    {
        super(c,new Scacchiera());
        mosse = new ArrayList<Mossa>();
        // Each child gets a listener that returns false, so touches are neither handled nor
        // consumed.
        for(int i = 0; i < this.getChildCount(); i++)
        {
            this.getChildAt(i).setOnTouchListener(listener);
        }
    }
    
    private View.OnTouchListener listener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v,MotionEvent e)
        {
            return false;
        }
    };
    
    public Apertura getApertura()
    {
        return apertura;
    }
    
    private void setApertura()
    {
        int size = mosse.size();
        
        if(size == 0)
        {
            apertura = null;
        }
        
        else
        { 
            // Index of the first move that was undone and must be replayed
            int primadieseguire = 0;
            
            // Example with three moves: it first checks the position after move 3. If nothing
            // matches, it undoes move 3 and checks after move 2, and so on. If no position
            // matches, all moves are undone, apertura ends null, and the next loop replays every
            // move from index 0.
            for(int i = mosse.size() - 1; i >= 0; i--)
            {
                // The side to move in the looked-up position is the opposite of the player who
                // made move i.
                apertura = ListaPartite.getApertura(new Posizione(this.getScacchiera(),mosse.get(i).getGiocatore().getColore() == Color.BLACK ? Color.WHITE : Color.BLACK).toString());
    
                if(apertura != null)
                {
                    primadieseguire = i + 1;
                    break;
                }
                
                mosse.get(i).disesegui();
            }
            
            for(int i = primadieseguire; i < mosse.size(); i++)
            {
                mosse.get(i).esegui();
            }
        }
    }
    
    public void avanti(Mossa m)
    {   
        // The move is rebuilt on this board from its UCI form, and the rebuilt copy is what gets
        // played and stored.
        Mossa n = Mossa.getMossaUCI(this.getScacchiera(),m.parseMossaUCI());
        n.esegui();
        mosse.add(n);
        setApertura();
    }
    
    public void indietro()
    {
        // Needs at least one move: with an empty list, get(-1) throws.
        Mossa m = mosse.get(mosse.size() - 1);
        m.disesegui();
        mosse.remove(mosse.size() - 1);
        setApertura();
    }
}
