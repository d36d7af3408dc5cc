/*
 * A placeholder half-move with no piece and no destination, tied only to a player. Each text
 * method returns an empty string, esegui and disesegui do nothing, and eseguibile is false, so it
 * can sit in a move list without changing the board or the output.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

public class MossaIniziale extends Mossa
{
    public MossaIniziale (Giocatore giocatore)
    {
        super(null, null, giocatore);
    }

    /**
     * It is equal to any other MossaIniziale, whatever its player.
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof MossaIniziale;
    }

    //overriding senza fare niente, la mossa iniziale è invisibile
    @Override
    public String sparseCommentoDopo()
    {
        return "";
    }

    @Override
    public void esegui()
    {
    }

    @Override
    public void disesegui()
    {
    }

    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public String sparseMossa()
    {
        return "";
    }

    @Override
    public String sparseSimpleMossa()
    {
        return "";
    }

    @Override
    public String sparseCommentoPrima()
    {
        return "";
    }

    @Override
    public boolean eseguibile()
    {
        return false;
    }

    @Override
    public void aggiungiPreSimboli()
    {
    }

}
