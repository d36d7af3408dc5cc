/*
 * Orders games by the ECO tag, comparing the codes as plain strings and putting games without the
 * tag first.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al codice ECO della partita
 */

public class ComparatorePartiteEco implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        String campo0 = t0.getCaratteristicaByName("ECO");
        String campo1 = t1.getCaratteristicaByName("ECO");
        // Missing tags are checked first so that compareTo is never called on null, and two
        // untagged games count as equal.
        if (campo0 == null && campo1 == null)
            return 0;
        if (campo0 == null)
            return -1;
        if (campo1 == null)
            return 1;
        // Lexicographic order, so "B20" comes before "C42".
        return campo0.compareTo(campo1);
    }
}
