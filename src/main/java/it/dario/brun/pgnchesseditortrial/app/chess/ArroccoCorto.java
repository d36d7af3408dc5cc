/*
 * Kingside castling as a Mossa. The constructor records the piece standing in the corner of the
 * mover's home row. eseguibile checks the castling conditions, and esegui and disesegui move the
 * king and that piece out and back. Row 0 is used for white and row 7 for any other colour.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;

public class ArroccoCorto extends Mossa {

    /**
     * The piece the player has in column 7 of the home row when the move is built; it may be null
     * or not a Torre, and eseguibile rejects both cases.
     */
    private Pezzo latorre;

    public Pezzo getLaTorre() {
        return latorre;
    }

    /**
     * Returns false if the player is in check, if the corner piece is not a Torre, if column 5 or
     * 6 of the home row is occupied, or if the opponent controls either of those squares.
     */
    @Override
    public boolean eseguibile() {
        if (this.getGiocatore().sottoScacco()) {return false;}
        if (latorre == null || !(latorre instanceof Torre)) {return false;}
        Giocatore controllato;
        int riga;
        if (this.getMuovente().getColore() == Color.WHITE) {
            controllato = this.getGiocatore().getScacchiera().getGiocatore(Color.BLACK);
            riga = 0;
        }
        else {
            controllato = this.getGiocatore().getScacchiera().getGiocatore(Color.WHITE);
            riga = 7;
        }
        if (this.getGiocatore().getScacchiera().getCasa(5, riga).getOccupante() != null ||
                this.getGiocatore().getScacchiera().getCasa(6, riga).getOccupante() != null) {
            return false;
        }
        if (controllato.getCaseControllate().contains(this.getGiocatore().getScacchiera().getCasa(6, riga))) {
            return false;
        }
        if (controllato.getCaseControllate().contains(this.getGiocatore().getScacchiera().getCasa(5, riga))) {
            return false;
        }
        return true;
    }

    /**
     * Builds the move for the player's king, with destination g1 for white and g8 otherwise.
     */
    public static ArroccoCorto getArrocco(Giocatore giocatore) {
        Casa casa;
        if (giocatore.getColore() == Color.WHITE) {
            casa = giocatore.getScacchiera().getCasa("g1");
        }
        else {
            casa = giocatore.getScacchiera().getCasa("g8");
        }
        return new ArroccoCorto(giocatore.getRe(), casa, giocatore);
    }

    public ArroccoCorto(Pezzo muovente, Casa destinazione, Giocatore giocatore) {
        super(muovente, destinazione, giocatore);
        int riga;
        if (this.getMuovente().getColore() == Color.WHITE) {
            riga = 0;
        }
        else {
            riga = 7;
        }
        latorre = this.getGiocatore().getPezzo(this.getGiocatore().getScacchiera().getCasa(7, riga));
    }

    @Override
    public String sparseSimpleMossa() {
        return "O-O" + this.getPresymbol();
    }

    /**
     * Adds the symbol after a space, then prefixes the before-comment and appends the
     * after-comment whenever each is non-null. toString instead appends the symbol without a space
     * and leaves out the comments.
     */
    @Override
    public String sparseMossa() {
        String s = "O-O" + this.getPresymbol();
        if (this.getSymbol() != null) {
            s = s + " " + this.sparseSymbol(this.getSymbol());
        }
        String prima = this.sparseCommentoPrima();
        String dopo = this.sparseCommentoDopo();
        if (prima != null) {
            s = prima + s;
        }
        if (dopo != null) {
            s = s + dopo;
        }
        return s;
    }

    @Override
    public String toString() {
        String s = "O-O" + this.getPresymbol();
        if (this.getSymbol() != null) {
            s = s + this.getSymbol();
        }
        return s;
    }

    /**
     * Moves the king returned by getRe, not getMuovente, to column 6 and the rook to column 5.
     * When the rook is null, only the king moves.
     */
    @Override
    public void esegui() {
        this.getGiocatore().setUnpassant();
        int riga;
        if (this.getMuovente().getColore() == Color.WHITE) {
            riga = 0;
        }
        else {
            riga = 7;
        }
        this.getGiocatore().getRe().setOccupata(this.getGiocatore().getScacchiera().getCasa(6, riga));
        if (latorre != null) {
            latorre.setOccupata(this.getGiocatore().getScacchiera().getCasa(5, riga));
        }
    }

    /**
     * Reverses esegui by putting the king back on column 4 and the rook on column 7.
     */
    @Override
    public void disesegui() {
        this.getGiocatore().setUnpassant();
        int riga;
        if (this.getMuovente().getColore() == Color.WHITE) {
            riga = 0;
        }
        else {
            riga = 7;
        }
        this.getGiocatore().getRe().setOccupata(this.getGiocatore().getScacchiera().getCasa(4, riga));
        latorre.setOccupata(this.getGiocatore().getScacchiera().getCasa(7, riga));
    }

    /**
     * Two kingside castlings are equal when their moving pieces are equal; the destination is not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArroccoCorto)) {return false;}
        ArroccoCorto a = (ArroccoCorto) obj;
        return (this.getMuovente().equals(a.getMuovente()));
    }
}
