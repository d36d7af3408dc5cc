package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al nome dell'evento
 */

public class ComparatorePartiteEvent implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        return (t0.getEvent().compareTo(t1.getEvent()));
    }
}
