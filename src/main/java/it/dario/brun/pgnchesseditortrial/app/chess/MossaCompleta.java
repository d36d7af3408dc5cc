/*
 * Groups one numbered chess move: a white half-move and a black half-move, either of which may be
 * null. The integer colour code picks which half to run, undo or read: 0 means both (or the
 * number, in getStringa), 1 means white, 2 means black. Callers use these codes to step a game
 * forward and back, and to read each half's text and comment.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

public class MossaCompleta
{
    private int numero;
    private Mossa mossaBianco;
    private Mossa mossaNero;

    public Mossa getMossaBianco()
    {
        return mossaBianco;
    }

    public Mossa getMossaNero()
    {
        return mossaNero;
    }

    /**
     * For code 0 black is undone before white, the reverse of esegui. This restores the board in
     * the opposite order to the one it was built in.
     */
    public void disesegui(int colore) //0 entrambe, 1 bianco, 2 nero
    {
        if (colore == 1)
            if (mossaBianco != null)
                mossaBianco.disesegui();
        if (colore == 2)
            if (mossaNero != null)
                mossaNero.disesegui();
        if (colore == 0) //entrambe
        {
            if (mossaNero != null)
                mossaNero.disesegui();
            if (mossaBianco != null)
                mossaBianco.disesegui();
        }
    }

    /**
     * For code 0 white runs before black, matching play order. Any code other than 0, 1 or 2 does
     * nothing.
     */
    public void esegui(int colore) //0 entrambe, 1 bianco, 2 nero
    {
        if (colore == 1)
            if (mossaBianco != null)
                mossaBianco.esegui();
        if (colore == 2)
            if (mossaNero != null)
                mossaNero.esegui();
        if (colore == 0) //entrambe
        {
            if (mossaBianco != null)
                mossaBianco.esegui();
            if (mossaNero != null)
                mossaNero.esegui();
        }
    }

    /**
     * Any code other than 0 or 1 falls to the black branch, so 2, 5 and -1 all return black's
     * text. A missing half gives an empty string rather than null.
     */
    public String getStringa(int colore) //0 numero, 1 bianco, 2 nero
    {
        if (colore == 0)
            return new String(numero + "");
        else
        if (colore == 1)
        {
            if (mossaBianco != null)
                return mossaBianco.toString();
            else
                return "";
        }
        else
        {
            if (mossaNero != null)
                return mossaNero.toString();
            else
                return "";
        }
    }

    /**
     * Any code other than 1 reads black. Unlike getStringa, a missing half returns null here, so
     * callers must check for it.
     */
    public String getCommento(int colore) //1 bianco, 2 nero
    {
        if (colore == 1){
            if (mossaBianco != null){
                return mossaBianco.getCommento();
            } else {
                return null;
            }
        } else{
            if (mossaNero != null){
                return mossaNero.getCommento();
            } else {
                return null;
            }
        }
    }

    public int getNumero()
    {
        return numero;
    }

    public MossaCompleta(int numero, Mossa mossaBianco, Mossa mossaNero)
    {
        this.numero = numero;
        this.mossaBianco = mossaBianco;
        this.mossaNero = mossaNero;
    }


    @Override
    public String toString ()
    {
        return new String(numero + ". " + mossaBianco + " " + mossaNero);

    }

    /**
     * The move number is not compared, so move 3 and move 7 holding the same two half-moves are
     * equal. On each side a null half-move matches only another null.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof MossaCompleta))
            return false;
        MossaCompleta o = (MossaCompleta) other;
        if
        (
            (
                (mossaBianco == null && mossaBianco == o.mossaBianco)
                                                ||
                (mossaBianco != null && mossaBianco.equals(o.mossaBianco))
            )
                                                &&
            (
                (mossaNero == null && mossaNero == o.mossaNero)
                                        ||
                (mossaNero != null && mossaNero.equals(o.mossaNero))
            )
        )
            return true;
        else
            return false;
    }

    public void setMossaBianco (Mossa mossa)
    {
        mossaBianco = mossa;
    }

    public void setMossaNero (Mossa mossa)
    {
        mossaNero = mossa;
    }

}
