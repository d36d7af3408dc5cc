package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare gli avversari a seconda
 * del numero di partite giocate contro di loro.
 */

public class ComparatoreAvversarioNumero implements Comparator<Avversario>{

    @Override
    public int compare(Avversario avversario1, Avversario avversario2) {
        // The operands are reversed to give descending order: an opponent met 8 times is listed
        // before one met 3 times.
        return avversario2.getNumPartite() - avversario1.getNumPartite();
    }
}
