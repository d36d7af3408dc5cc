package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare gli avversari a seconda
 * del loro turno di scacchi.
 */

public class ComparatoreAvversarioTurno implements Comparator<Avversario>{

    @Override
    public int compare(Avversario avversario1, Avversario avversario2) {
        int indice1,indice2;
        // Rounds are compared as numbers, so "10" comes after "9" rather than before it.
        try {
            indice1 = Integer.parseInt(avversario1.getTurno());
            indice2 = Integer.parseInt(avversario2.getTurno());
        }
        catch (Exception e) {
            // If either round does not parse as an integer, the two opponents compare as equal.
            return 0;
        }
        return indice1 - indice2;
    }
}
