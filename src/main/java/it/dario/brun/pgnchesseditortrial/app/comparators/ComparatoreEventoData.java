/*
 * Orders events by start date using Data's own compareTo, checking for missing dates before
 * calling it.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Data;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Evento;

import java.util.Comparator;

/**
 * Questa classe consente di ordinare i vari eventi confrontandoli per data.
 */

public class ComparatoreEventoData implements Comparator<Evento> {
    @Override
    public int compare(Evento t0, Evento t1) {
        Data uno = t0.getLaDataInizio();
        Data due = t1.getLaDataInizio();
        if (uno == null && due == null)
            return 0;
        // Reached only when not both dates are null, so a missing first date returns -1 and that
        // event comes first.
        if (uno == null)
            return -1;
        return uno.compareTo(due);
    }
}
