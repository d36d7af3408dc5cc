package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al giocatore con i pezzi neri
 */

public class ComparatorePartiteBlack implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        // Ascending by the Black player, using that field's own compareTo.
        return (t0.getBlack().compareTo(t1.getBlack()));
    }
}
