/*
 * Orders games by their site, delegating to the compareTo of the value returned by getSite.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al posto
 */

public class ComparatorePartiteSite implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        return (t0.getSite().compareTo(t1.getSite()));
    }
}
