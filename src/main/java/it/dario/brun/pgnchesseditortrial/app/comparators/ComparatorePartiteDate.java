/*
 * Orders games by their date, letting the value returned by getDate compare itself.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base alla data
 */

public class ComparatorePartiteDate implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        // Ties, and the meaning of ascending, come from that value's compareTo.
        return (t0.getDate().compareTo(t1.getDate()));
    }
}
