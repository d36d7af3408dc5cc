/*
 * Orders games by round, reading a round such as "3.2" as a number before the dot and a number
 * after it.
 */
package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.Comparator;

/**
 * Consente il confronto in base al round
 */

public class ComparatorePartiteRound implements Comparator<Partita>{

    @Override
    public int compare(Partita t0, Partita t1) {
        try {
            String r1 = t0.getRound();
            String r2 = "";
            // Without a dot, the whole round is the first number and the second part stays empty.
            int indice1 = r1.indexOf(".");
            if (indice1 > -1) {
                r1 = t0.getRound().substring(0, indice1);
                r2 = t0.getRound().substring(indice1+1, t0.getRound().length());
            }
            String s1 = t1.getRound();
            String s2 = "";
            int indice2 = s1.indexOf(".");
            if (indice2 > -1) {
                s1 = t1.getRound().substring(0, indice2);
                s2 = t1.getRound().substring(indice2+1, t1.getRound().length());
            }
            // The numbers before the dot decide first, so "10" comes after "9".
            int a = Integer.parseInt(r1) - Integer.parseInt(s1);
            if (a != 0)
                return a;
            // If those numbers are equal, an empty second part makes parseInt throw, for example
            // "5" against "5".
            int b = Integer.parseInt(r2);
            int c = Integer.parseInt(s2);
            // "3.2" against "3.10" gives 2-10=-8, so 3.2 comes first.
            return b-c;

        }
        catch (Exception e) {
            // Any round that does not parse, such as "?", falls back to plain string order.
            return t0.getRound().compareTo(t1.getRound());
        }
    }

}
