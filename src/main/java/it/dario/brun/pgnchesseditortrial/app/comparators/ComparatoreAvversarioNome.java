package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare gli avversari in ordine
 * di nome
 */

public class ComparatoreAvversarioNome implements Comparator<Avversario>{

    @Override
    public int compare(Avversario avversario1, Avversario avversario2) {
        // Ascending by the PGN name, using its own compareTo; equal names compare as equal.
        return avversario1.getNomePGN().compareTo(avversario2.getNomePGN());
    }
}
