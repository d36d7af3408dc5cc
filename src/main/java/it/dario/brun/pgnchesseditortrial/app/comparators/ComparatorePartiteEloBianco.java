/*
 * Orders games by the WhiteElo tag read as a whole number, ascending.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente l'ordinamento mediante Elo del bianco
 */

public class ComparatorePartiteEloBianco implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        int uno,due;
        String campo0 = t0.getCaratteristicaByName("WhiteElo");
        String campo1 = t1.getCaratteristicaByName("WhiteElo");
        // A missing tag, or one that Integer.parseInt rejects such as "?" or an empty string,
        // counts as 0, so unrated games sort before rated ones.
        if (campo0 != null) {
            try {
                uno = Integer.parseInt(campo0);
            }
            catch (Exception e) {
                uno = 0;
            }
        }
        else uno = 0;
        if (campo1 != null) {
            try {
                due = Integer.parseInt(campo1);
            }
            catch (Exception e) {
                due = 0;
            }
        }
        else due = 0;
        // Comparing explicitly keeps the result at -1, 0 or 1; for "2100" against "?" it is 2100
        // against 0, giving 1.
        if (uno == due) return 0;
        if (uno < due) return -1;
        return 1;
    }
}
