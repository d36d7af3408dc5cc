/*
 * Orders games by their result, delegating to the compareTo of the value returned by getResult.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al risultato
 */

public class ComparatorePartiteResult implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        return (t0.getResult().compareTo(t1.getResult()));
    }
}
