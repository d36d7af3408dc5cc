/*
 * Implements a board editor made of three stacked children: an empty board, a palette of twelve
 * piece templates (six per colour), and a radio pair choosing the side to move. Tapping a palette
 * entry makes its piece the current one. Touching an empty square places that piece, and touching
 * an occupied square removes its occupant. getPosizione turns the edited board into a Posizione,
 * or returns null when the board is not feasible or the side not on move is in check.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;

public class PannelloScacchiera extends LinearLayout
{
    private ScacchieraView scacchi;
    private ContenitorePezzo contenitore[];
    private ContenitorePezzo correntedue;
    private Pezzo corrente;
    private RadioGroup muoventi;
    private RadioButton white,black;
    
    public Posizione getPosizione()
    {
        // The position is rejected if posizioneFattibile fails. It is also rejected if the player
        // not on move is in check: with white to move, black must not be in check, and the reverse
        // for black to move.
        if(scacchi.getScacchiera().posizioneFattibile() && !((getValore() == Color.WHITE && scacchi.getScacchiera().getGiocatore(Color.BLACK).sottoScacco()) || (getValore() == Color.BLACK && scacchi.getScacchiera().getGiocatore(Color.WHITE).sottoScacco())))
        {
            return new Posizione(scacchi.getScacchiera(),getValore());
        }
        
        else
        {
            return null;
        }
    }
    
    public int getValore()
    {
        // This relies on the ids set in the constructor (white 0, black 1). Any other checked id,
        // including none, yields black.
        if(muoventi.getCheckedRadioButtonId() == 0)
        {
            return Color.WHITE;
        }
        
        else
        {
            return Color.BLACK;
        }
    }
    
    public PannelloScacchiera(Context c)
    {
        super(c);

        this.setOrientation(LinearLayout.VERTICAL);
        // Entries 0 to 5 are the white pawn, knight, bishop, rook, queen and king, and 6 to 11 are
        // black in the same order. Each piece is built with 0 and no square and acts as a palette
        // template.
        contenitore = new ContenitorePezzo[12];
        contenitore[0] = new ContenitorePezzo(new Pedone(0,null,Color.WHITE),c);
        contenitore[1] = new ContenitorePezzo(new Cavallo(0,null,Color.WHITE),c);
        contenitore[2] = new ContenitorePezzo(new Alfiere(0,null,Color.WHITE),c);
        contenitore[3] = new ContenitorePezzo(new Torre(0,null,Color.WHITE),c);
        contenitore[4] = new ContenitorePezzo(new Donna(0,null,Color.WHITE),c);
        contenitore[5] = new ContenitorePezzo(new Re(0,null,Color.WHITE),c);
        contenitore[6] = new ContenitorePezzo(new Pedone(0,null,Color.BLACK),c);
        contenitore[7] = new ContenitorePezzo(new Cavallo(0,null,Color.BLACK),c);
        contenitore[8] = new ContenitorePezzo(new Alfiere(0,null,Color.BLACK),c);
        contenitore[9] = new ContenitorePezzo(new Torre(0,null,Color.BLACK),c);
        contenitore[10] = new ContenitorePezzo(new Donna(0,null,Color.BLACK),c);
        contenitore[11] = new ContenitorePezzo(new Re(0,null,Color.BLACK),c);
        // The field type is ScacchieraView, but the inner subclass is used so that touches on
        // squares run the editing listener.
        scacchi = new ScacchieraPannello(c);
        
        GridLayout pezziLayout = new GridLayout(c);
        // With six columns, the twelve entries fill the first two rows of the grid.
        pezziLayout.setRowCount(6);
        pezziLayout.setColumnCount(6);
        
        for(int i = 0; i < contenitore.length; i++)
        {
            contenitore[i].setOnClickListener(listener);
            // Each cell is square, with both width and height taken from the container's
            // getDIMENSIONE.
            pezziLayout.addView(contenitore[i],contenitore[i].getDIMENSIONE(),contenitore[i].getDIMENSIONE());
        }
        
        muoventi = new RadioGroup(c);
        muoventi.setOrientation(LinearLayout.HORIZONTAL);
        white = new RadioButton(c);
        white.setTextSize(TypedValue.COMPLEX_UNIT_PX,c.getResources().getDimension(R.dimen.pannello_size));
        white.setText(getResources().getString(R.string.movewhite));
        white.setChecked(true);
        // getValore tests these ids, so changing them breaks side-to-move detection. White starts
        // checked, so a new board has white to move.
        white.setId(0);
        black = new RadioButton(c);
        black.setTextSize(TypedValue.COMPLEX_UNIT_PX,c.getResources().getDimension(R.dimen.pannello_size));
        black.setText(getResources().getString(R.string.moveblack));
        black.setId(1);
        muoventi.addView(white);
        muoventi.addView(black);

        // The order of these calls sets the vertical order: board, palette, then side-to-move
        // buttons.
        this.addView(scacchi);
        this.addView(pezziLayout);
        this.addView(muoventi);
    }
    
    /**
     * Stores the tapped container and its piece. It then clears the selection on all twelve
     * entries and marks only the tapped one, with invalidate forcing each to redraw its highlight.
     */
    private ContenitorePezzo.OnClickListener listener = new ContenitorePezzo.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            correntedue = (ContenitorePezzo)v;
            corrente = correntedue.getPezzo();
            
            for(int i = 0; i < contenitore.length; i++)
            {
                contenitore[i].setSelected(false);
                contenitore[i].invalidate();
            }
            
            correntedue.setSelected(true);
            correntedue.invalidate();
        }
    };
    
    class ScacchieraPannello extends ScacchieraView
    {
        public ScacchieraPannello(Context c)
        {
            // Starts from a new Scacchiera, hooks the editing listener onto all 64 squares, then
            // empties every piece slot of both players so editing begins from a bare board.
            super(c,new Scacchiera());
            
            for(int i = 0; i < 8; i++)
            {
                for(int j = 0; j < 8; j++)
                {
                    this.getCasa(i,j).setOnTouchListener(listener);
                }
            }
            
            // Each player has 16 slots, cleared one by one with setPezzo(i,null).
            for(int i = 0; i < 16; i++)
            {
               this.getScacchiera().getGiocatore(Color.WHITE).setPezzo(i,null);
               this.getScacchiera().getGiocatore(Color.BLACK).setPezzo(i,null);
            }
        }
        
        private View.OnTouchListener listener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,MotionEvent e)
            {
                // Only the initial press acts. Returning false leaves the event unconsumed.
                if(e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Casa c = ((CasaView)v).getCasa();
                    
                    // An occupied square always loses its occupant, whatever piece is selected, so
                    // replacing a piece takes two taps.
                    if(c.getOccupante() != null)
                    {
                        ScacchieraPannello.this.getScacchiera().getGiocatore(c.getOccupante().getColore()).removePezzo(c.getOccupante());
                    }
                    
                    else if(corrente != null)
                    {
                        // The piece is tied to the square only when the player accepts it.
                        if(ScacchieraPannello.this.getScacchiera().getGiocatore(corrente.getColore()).setPezzo(corrente))
                        {
                            corrente.setOccupata(c);
                        }
                        // corrente is re-read from the selected palette entry after every
                        // placement attempt, whether or not it succeeded.
                        corrente = correntedue.getPezzo();
                    }
                    
                    // Only the touched square is redrawn.
                    v.invalidate();
                }
                
                return false;
            }
        };
    }
}
