/*
 * Queenside castling as a Mossa. The constructor records the piece in column 0 of the mover's home
 * row, and eseguibile checks the path and the attacked squares. esegui and disesegui shift the
 * king and that piece out and back. Row 0 serves white and row 7 any other colour.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;

public class ArroccoLungo extends Mossa {

    /**
     * The piece the player has in column 0 of the home row when the move is built; it may be null
     * or not a Torre, and eseguibile rejects both cases.
     */
    private Pezzo latorre;

    public Pezzo getLaTorre() {
        return latorre;
    }

    /**
     * Requires that the player is not in check, that the corner piece is a Torre, and that columns
     * 1, 2 and 3 of the home row are empty. Only columns 2 and 3 must also be free of opponent
     * control; column 1 just has to be empty.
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
        if (this.getGiocatore().getScacchiera().getCasa(1, riga).getOccupante() != null ||
                this.getGiocatore().getScacchiera().getCasa(3, riga).getOccupante() != null ||
                this.getGiocatore().getScacchiera().getCasa(2, riga).getOccupante() != null) {
            return false;
        }
        if (controllato.getCaseControllate().contains(this.getGiocatore().getScacchiera().getCasa(2, riga))) {
            return false;
        }
        if (controllato.getCaseControllate().contains(this.getGiocatore().getScacchiera().getCasa(3, riga))) {
            return false;
        }
        return true;
    }

    public ArroccoLungo(Pezzo muovente, Casa destinazione, Giocatore giocatore) {
        super(muovente, destinazione, giocatore);
        int riga;
        if (this.getMuovente().getColore() == Color.WHITE) {
            riga = 0;
        }
        else {
            riga = 7;
        }
        latorre = this.getGiocatore().getPezzo(this.getGiocatore().getScacchiera().getCasa(0, riga));
    }

    /**
     * Builds the move for the player's king, with destination c1 for white and c8 otherwise.
     */
    public static ArroccoLungo getArrocco(Giocatore giocatore) {
        Casa casa;
        if (giocatore.getColore() == Color.WHITE) {
            casa = giocatore.getScacchiera().getCasa("c1");
        }
        else {
            casa = giocatore.getScacchiera().getCasa("c8");
        }
        return new ArroccoLungo(giocatore.getRe(), casa, giocatore);
    }

    @Override
    public String sparseSimpleMossa() {
        return "O-O-O" + this.getPresymbol();
    }

    /**
     * Adds the symbol after a space, then prefixes the before-comment and appends the
     * after-comment whenever each is non-null. toString appends the symbol directly and leaves out
     * the comments.
     */
    @Override
    public String sparseMossa() {
        String s = "O-O-O" + this.getPresymbol();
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
        String s = "O-O-O" + this.getPresymbol();
        if (this.getSymbol() != null) {
            s = s + this.getSymbol();
        }
        return s;
    }

    /**
     * Places the king from getRe on column 2 and the rook on column 3. When the rook is null, only
     * the king moves.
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
        this.getGiocatore().getRe().setOccupata(this.getGiocatore().getScacchiera().getCasa(2, riga));
        if (latorre != null) {
            latorre.setOccupata(this.getGiocatore().getScacchiera().getCasa(3, riga));
        }
    }

    /**
     * Reverses esegui by returning the king to column 4 and the rook to column 0.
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
        latorre.setOccupata(this.getGiocatore().getScacchiera().getCasa(0, riga));
    }

    /**
     * Two queenside castlings are equal when their moving pieces are equal; the destination is not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArroccoLungo)) {return false;}
        ArroccoLungo a = (ArroccoLungo) obj;
        return (a.getMuovente().equals(this.getMuovente()));
    }
}
