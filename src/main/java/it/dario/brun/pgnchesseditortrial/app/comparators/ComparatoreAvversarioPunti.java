/*
 * Orders Avversario objects by getPunteggio, highest first, by comparing the second argument's
 * score against the first's.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare gli avversari a seconda
 * dei punti ottenuti, per la classifica del torneo.
 */

public class ComparatoreAvversarioPunti implements Comparator<Avversario>{

    @Override
    public int compare(Avversario avversario1, Avversario avversario2) {
        // Descending: the highest score comes first. Ties keep their order (the sort is stable).
        return Double.compare(avversario2.getPunteggio(), avversario1.getPunteggio());
    }
}
