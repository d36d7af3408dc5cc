/*
 * Abstract base for a chess piece, holding its colour, an index and the Casa it stands on. The
 * constructor and setOccupata keep a two-way link, so the square's occupant always points back at
 * the piece. Subclasses supply movement, controlled squares, drawing and Unicode text.
 * getStringaDifferenza builds the short text that tells this piece apart from other candidate
 * pieces.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public abstract class Pezzo implements Serializable
{

    private int colore; //bianco o nero
    private int indice;
    private Casa occupata;

    public static final String PEZZI = "Pezzi";

    public int getIndice()
    {
        return indice;
    }

    /**
     * Returns the first character of this piece's square text if no other piece in pezzi shares
     * it, otherwise the second character if that is unique, otherwise the whole square text. For
     * example, squares b1 and f1 give "b", while a1 and a5 give "1". A lone candidate, or a piece
     * off the board, gives "". Every other piece in pezzi must be on a square.
     */
    public String getStringaDifferenza(Pezzo[] pezzi)
    {
        if (occupata == null || pezzi.length == 1)
            return "";
        boolean colonna = true;
        for (int i=0;i<pezzi.length;i++)
            if (pezzi[i] != this)
                if (occupata.toString().charAt(0) == pezzi[i].occupata.toString().charAt(0))
                {
                    colonna = false;
                    break;
                }
        if (colonna)
            return new String(occupata.toString().charAt(0) + "");
        boolean riga = true;
        for (int i=0;i<pezzi.length;i++)
            if (pezzi[i] != this)
                if (occupata.toString().charAt(1) == pezzi[i].occupata.toString().charAt(1))
                {
                    riga = false;
                    break;
                }
        if (riga)
            return new String(occupata.toString().charAt(1) + "");
        return occupata.toString();
    }

    public abstract Casa[] caseRaggiungibili();

    public abstract Mossa[] mosseEseguibili ();

    public abstract Drawable getDrawable();

    public abstract Casa[] caseControllate();

    public abstract Casa[] caseControllateda(Casa casa);

    public int getColore()
    {
        return colore;
    }

    /**
     * The piece must be on a square, because the player is looked up through that square's board.
     */
    public Mossa generaMossa(Casa destinazione)
    {
        if (destinazione == null)
            return null;
        return new Mossa(this, destinazione, occupata.getScacchiera().getGiocatore(colore));
    }

    public abstract String toUnicode();

    public void setIndice(int indice)
    {
        this.indice = indice;
    }

    /**
     * When a square is given, it is also pointed back at this piece.
     */
    public Pezzo(int indice, Casa casa, int colore)
    {
        this.indice = indice;
        this.colore = colore;
        if (casa != null)
        {
            occupata = casa;
            occupata.setOccupante(this);
        }
    }

    /**
     * The old square is cleared first so it does not keep pointing at this piece. Passing null
     * takes the piece off the board.
     */
    public void setOccupata(Casa casa)
    {
        if (occupata != null)
            occupata.setOccupante(null);
        occupata = casa;
        if (occupata != null)
            occupata.setOccupante(this);
    }

    public Casa getOccupata()
    {
        return occupata;
    }

    /**
     * Pieces must have the same simple class name and colour, and either both be off the board or
     * stand on equal squares.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null || !other.getClass().getSimpleName().equals(getClass().getSimpleName()))
            return false;
        Pezzo p = (Pezzo) other;
        if (p.getColore() == getColore())
            if (p.getOccupata() == null ? getOccupata() == null : p.getOccupata().equals(getOccupata()))
                return true;
        return false;
    }
}
