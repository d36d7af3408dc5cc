package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//casi speciali: promozione, presa al varco
public class Pedone extends Pezzo
{
    /**
     * Set by setOccupata when the pawn advances two rows. Enemy pawns read it to offer en passant.
     */
    private boolean unpassant; //ho fatto salto di due caselle?
    private static Drawable drawableNero = null;
    private static Drawable drawableBianco = null;

    /**
     * Collects forward moves and captures from caseRaggiungibili, then captures of enemy pieces on
     * the controlled diagonals that caseRaggiungibili did not already give. It also adds en
     * passant against an adjacent enemy pawn whose unpassant flag is set.
     */
    @Override
    public Mossa[] mosseEseguibili()
    {        
        Casa o = getOccupata();
        // A pawn off the board has no moves.
        if (o == null) return new Mossa[0];
        //può andare su raggiungibili?
        //può catturare qualcosa?
        //speciale: è Unpassant previa verifica
        Casa[] raggiungibili = caseRaggiungibili();
        List<Mossa> mosse = new ArrayList<>();
        for (int i=0;i<raggiungibili.length;i++)
            mosse.add(new Mossa (this, raggiungibili[i], o.getScacchiera().getGiocatore(getColore())));
        Casa[] controllate = caseControllate();
        for (int i=0;i<controllate.length;i++)
            if (controllate[i].getOccupante() != null && controllate[i].getOccupante().getColore() != getColore()
                    && !Arrays.asList(raggiungibili).contains(controllate[i]))
                mosse.add(new Mossa (this, controllate[i], o.getScacchiera().getGiocatore(getColore())));
        //Unpassant Verifico la casa a sinistra
        Casa possibileUnpassant = o.getScacchiera().getCasa(o.getCoordinataX()-1, o.getCoordinataY());
        if (possibileUnpassant != null)
        {
            Pezzo occupante  = possibileUnpassant.getOccupante();
            if (occupante != null && occupante.getColore() != getColore())
            {
                if (occupante instanceof Pedone)
                {
                    Pedone pedone = (Pedone) occupante;
                    if (pedone.getUnpassant())
                        mosse.add(new PresaUnpassant(this, possibileUnpassant, o.getScacchiera().getGiocatore(getColore())));
                }
            }
        }
        //Unpassant Verifico la casa a destra
        possibileUnpassant = o.getScacchiera().getCasa(o.getCoordinataX()+1, o.getCoordinataY());
        if (possibileUnpassant != null)
        {
            Pezzo occupante  = possibileUnpassant.getOccupante();
            if (occupante != null && occupante.getColore() != getColore())
            {
                if (occupante instanceof Pedone)
                {
                    Pedone pedone = (Pedone) occupante;
                    if (pedone.getUnpassant())
                        mosse.add(new PresaUnpassant(this, possibileUnpassant, o.getScacchiera().getGiocatore(getColore())));
                }
            }
        }
        return mosse.toArray(new Mossa[mosse.size()]);
    }

    /**
     * Index 0 is the black image and index 1 the white one. Any set number not listed falls back
     * to the alpha images.
     */
    public static int[] getImage(int set)
    {
        //determino del set di immagini che sto usando le risorse
        switch (set)
        {
            case 1: return new int[] {R.drawable.blackpawn_merida, R.drawable.whitepawn_merida};
            case 2: return new int[] {R.drawable.blackpawn_wiki, R.drawable.whitepawn_wiki};
            case 3: return new int[] {R.drawable.blackpawn_case, R.drawable.whitepawn_case};
            case 4: return new int[] {R.drawable.blackpawn_leipzig, R.drawable.whitepawn_leipzig};
            case 5: return new int[] {R.drawable.blackpawn_eyes, R.drawable.whitepawn_eyes};
            case 6: return new int[] {R.drawable.blackpawn_celtic, R.drawable.whitepawn_celtic};
            case 7: return new int[] {R.drawable.blackpawn_spatial, R.drawable.whitepawn_spatial};
            case 8: return new int[] {R.drawable.blackpawn_fantasy, R.drawable.whitepawn_fantasy};
            case 9: return new int[] {R.drawable.blackpawn_skulls, R.drawable.whitepawn_skulls};
            case 10: return new int[] {R.drawable.blackpawn_prmi, R.drawable.whitepawn_prmi};
            case 11: return new int[] {R.drawable.blackpawn_freak, R.drawable.whitepawn_freak};
            default: return new int[] {R.drawable.blackpawn_alpha, R.drawable.whitepawn_alpha};
        }
    }

    /**
     * The drawables are static and shared by every pawn. getDrawable returns null until this has
     * run, and each image is bounded to a width by width square.
     */
    public static void setDrawable (Context context, int width, int set)
    {
        //determino del set di immagini che sto usando le risorse
        int[] immagini = getImage(set);
        drawableNero = ContextCompat.getDrawable(context, immagini[0]);
        drawableNero.setBounds(0, 0, width, width);
        drawableBianco = ContextCompat.getDrawable(context, immagini[1]);
        drawableBianco.setBounds(0, 0, width, width);
    }

    @Override
    public Drawable getDrawable()
    {
        // Any colour other than Color.BLACK uses the white image.
        if (getColore() == Color.BLACK)
            return drawableNero;
        else
            return drawableBianco;
    }

    public Pedone (int indice, Casa occupata, int colore)
    {
        super(indice, occupata, colore);
    }

    public void setUnpassant(boolean u)
    {
        unpassant = u;
    }

    public boolean getUnpassant()
    {
        return unpassant;
    }

    @Override
    //prendo questo metodo per agire ogni volta che il pedone viene mosso: rilevo se muove di 2 (in quel caso vuol dire che per il turno successivo
    //esso avrà facoltà di essere ucciso en-passant
    public void setOccupata(Casa c)
    {
        // Placing a pawn from no square, or removing it to null, never sets the flag. A white pawn
        // moving from y=1 to y=3 gives (3-1)*1 = 2, and a black pawn moving from 6 to 4 gives
        // (4-6)*-1 = 2. Both set it.
        if (getOccupata() != null && c != null)
        {
            //il nero avanza verso y decrescente, gli altri verso y crescente
            int direzione = (getColore() == Color.BLACK ? -1 : 1);
            int difference = (c.getCoordinataY() - getOccupata().getCoordinataY()) * direzione;
            if (difference == 2)
                setUnpassant(true);
        }
        // The distance must be measured before the superclass moves the piece, while getOccupata
        // still returns the old square.
        super.setOccupata(c);
    }

    @Override
    public Casa[] caseRaggiungibili()
    {
        // Off the board this returns null, not an empty array.
        Casa o = getOccupata();
        if (o == null) return null;
        Scacchiera s = o.getScacchiera();
        int x = o.getCoordinataX();
        int y = o.getCoordinataY();
        // Room for at most one step, one double step and two captures.
        Casa[] c = new Casa[4];
        int start;
        //prima casa raggiungibile
        //il nero avanza verso y decrescente
        int direction = 1;
        if (getColore() != Color.BLACK) //caso predefinito
        {
            start = 1;
        }
        else
        {
            direction = -1;
            // The double step is allowed only from the start row: y=1 for white, y=6 for black.
            start = 6;
        }
        Casa n = s.getCasa(x, y+1*direction);
        boolean pieno = (n.getOccupante() != null);
        int taglia = 0;
        if (!pieno)
        {
            c[taglia++] = n;
            //doppio passo dalla casa di partenza
            if (y == start)
            {
                Casa n2 = s.getCasa(x, y+direction*2);
                boolean pieno2 = (n2.getOccupante() != null);
                if (!pieno2)
                {
                    c[taglia++] = n2;
                }
            }
        }
        //possibile mangiata sinistra
        Casa mangSX = s.getCasa(x-1, y+(1*direction));
        if (mangSX != null)
        {
            if (mangSX.getOccupante() != null)
                if (mangSX.getOccupante().getColore() != getColore())
                    c[taglia++] = mangSX;
        }
        //possibile mangiata destra
        Casa mangDX = s.getCasa(x+1, y+(1*direction));
        if (mangDX != null)
        {
            if (mangDX.getOccupante() != null)
                if (mangDX.getOccupante().getColore() != getColore())
                    c[taglia++] = mangDX;
        }
        // Trimmed to the squares actually found.
        Casa[] finale = new Casa[taglia];
        for (int i=0;i<taglia;i++)
            finale[i] = c[i];
        return finale;
    }

    /**
     * Both forward diagonals, occupied or not. These are the squares the pawn attacks, not where
     * it can move.
     */
    @Override
    public Casa[] caseControllate()
    {
        Casa o = getOccupata();
        if (o == null) return null;
        Scacchiera s = o.getScacchiera();
        int x = o.getCoordinataX();
        int y = o.getCoordinataY();
        Casa[] c = new Casa[2];
        int taglia = 0;
        int direction = 1;
        if (getColore() == Color.BLACK)
        {
            direction = -1;
        }


        //possibile mangiata sinistra
        Casa mangSX = s.getCasa(x-1, y+(1*direction));
        if (mangSX != null)
        {
            c[taglia++] = mangSX;
        }
        //possibile mangiata destra
        Casa mangDX = s.getCasa(x+1, y+(1*direction));
        if (mangDX != null)
        {
            c[taglia++] = mangDX;
        }

        Casa[] finale = new Casa[taglia];
        for (int i=0;i<taglia;i++)
            finale[i] = c[i];
        return finale;
    }

    //ad hoc
    @Override
    public Mossa generaMossa(Casa destinazione)
    {
        if (destinazione == null) return null;
        //qua bisogna gestire la promozione (sempre a donna) e l'en passant
        //Caso Promozione: lo vedo dal colore e dalla destinazione
        int pedoneRiga;
        int direzione;
        if (getColore() == Color.BLACK)
        {
            pedoneRiga = 0;
            direzione = -1;
        }
        else
        {
            pedoneRiga = 7;
            direzione = 1;
        }
        //promoz!
        if (destinazione.getCoordinataY() == pedoneRiga)
        {
            return new Promozione(this, destinazione, getOccupata().getScacchiera().getGiocatore(getColore()), "Q");
        }
        //unpassant!
        if ((destinazione.getCoordinataY() - getOccupata().getCoordinataY()) * direzione == 1)
        {
            if (
                destinazione.getCoordinataX() - getOccupata().getCoordinataX() == 1
                    ||
                destinazione.getCoordinataX() - getOccupata().getCoordinataX() == -1
               )
            {
                // Stepping back one row from a square one row ahead of the pawn lands on the
                // pawn's own row, so this square exists.
                Casa possibileUnpassant = destinazione.getScacchiera().getCasa(destinazione.getCoordinataX(), destinazione.getCoordinataY()-direzione);
                Pezzo occupante = possibileUnpassant.getOccupante();
                if (occupante instanceof Pedone)
                {
                    Pedone p = (Pedone) occupante;
                    if (p.getUnpassant())
                        return new PresaUnpassant(this, possibileUnpassant, getOccupata().getScacchiera().getGiocatore(getColore()));
                }
            }
        }
        return new Mossa(this, destinazione, getOccupata().getScacchiera().getGiocatore(getColore()));
    }


    /**
     * Same diagonals as caseControllate but measured from casa. The pawn must still be on a board,
     * since the Scacchiera comes from its own square.
     */
    @Override
    public Casa[] caseControllateda(Casa casa)
    {
        Scacchiera s = getOccupata().getScacchiera();
        int x = casa.getCoordinataX();
        int y = casa.getCoordinataY();
        Casa[] c = new Casa[2];
        int taglia = 0;
        int direction = 1;
        if (getColore() == Color.BLACK)
        {
            direction = -1;
        }


        //possibile mangiata sinistra
        Casa mangSX = s.getCasa(x-1, y+(1*direction));
        if (mangSX != null)
        {
            c[taglia++] = mangSX;
        }
        //possibile mangiata destra
        Casa mangDX = s.getCasa(x+1, y+(1*direction));
        if (mangDX != null)
        {
            c[taglia++] = mangDX;
        }

        Casa[] finale = new Casa[taglia];
        for (int i=0;i<taglia;i++)
            finale[i] = c[i];
        return finale;
    }

    /**
     * A pawn has no letter in notation. Posizione writes 'P' for it explicitly.
     */
    @Override
    public String toString()
    {
        return new String("");
    }

    @Override
    public String toUnicode()
    {
        return "";
    }

    /**
     * Any two pawns of the same colour are equal, whatever their squares, unlike Pezzo.equals.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Pedone))
            return false;
        Pedone p = (Pedone) other;
        if (getColore() == p.getColore())
            return true;
        else
            return false;
    }
}
