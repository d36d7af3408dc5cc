/*
 * Turns one line of UCI engine "info" output into display text: an evaluation symbol and score,
 * then the principal variation moves. Each instance serves one multipv line and keeps its own
 * board. posiziona sets the base position, and each parse replays the pv from that position, so
 * posiziona must come first for the moves to be valid.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.graphics.Color;

import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GameInfo
{
    private String score;
    private int line;
    private List<Mossa> mosse;
    private static final String MULTIPV = "multipv";
    private static final String SCORE = "score";
    private static final String MATE = "mate";
    private static final String PV = "pv";
    private Scacchiera scacchiera;
    private Posizione posizione;

    public GameInfo(int line)
    {
        this.line = line;
        scacchiera = new Scacchiera();
        posizione = Posizione.POSIZIONEINIZIALE;
        mosse = new ArrayList<Mossa>();
    }

    public void posiziona(Posizione posizione)
    {
        this.posizione = posizione;
        mosse.clear();
        scacchiera.setPosizione(posizione);
    }

    private String assegnaValore(double valore)
    {
        if (valore > -0.3 && valore < 0.3)
            return "= " + valore;
        if (valore >= 0.3 && valore < 0.7)
            return "\u2a72" + " " + valore;
        if (valore >= 0.7 && valore < 1.5)
            return "\u00b1" + " " + valore;
        if (valore >= 1.5)
            return "+-" + " " + valore;
        if (valore <= -0.3 && valore > -0.7)
            return "\u2a71" + " " + valore;
        if (valore <= 0.7 && valore > -1.5)
            return "\u2213" + " " + valore;
        else
            return "-+" + " " + valore;
    }

    /**
     * The counter i runs alongside the tokenizer, so the loop stops at the original token count,
     * and each keyword branch advances i for the tokens it consumes. Any exception, such as a
     * malformed number or too few tokens, makes the method return null.
     */
    public String parse(String riga)
    {
        try
        {
            StringTokenizer tokenizer = new StringTokenizer(riga);
            int size = tokenizer.countTokens();
            for (int i = 0; i < size; i++)
            {
                String cur = tokenizer.nextToken();
                if (MULTIPV.equals(cur))
                {
                    cur = tokenizer.nextToken();
                    i++;
                    // A line for another multipv index leaves all state as it was and returns the
                    // current text.
                    if (line != Integer.parseInt(cur))
                        return toString();
                }
                if (SCORE.equals(cur))
                {
                    cur = tokenizer.nextToken();
                    i++;
                    if (MATE.equals(cur))
                    {
                        cur = tokenizer.nextToken();
                        score = "#" + cur;
                    }
                    else
                    {
                        // The token after "score" (for example "cp") is skipped by reading the
                        // next one, and centipawns become pawns, so "cp 35" gives 0.35.
                        double valoreNumerico = Double.parseDouble(tokenizer.nextToken()) / 100.0d;
                        // muove il nero: il punteggio va invertito
                        if (posizione.getMuovente() == Color.BLACK)
                            valoreNumerico = valoreNumerico * -1;
                        score = assegnaValore(valoreNumerico);
                    }
                    // This extra step accounts for the numeric value token read above.
                    i++;
                }
                if (PV.equals(cur))
                {
                    i++;
                    mosse.clear();
                    // The board goes back to the base position so each pv is replayed from scratch
                    // rather than on top of the previous variation.
                    scacchiera.setPosizione(posizione);
                    // pv takes every remaining token, so it must be the last field. Moves that
                    // getMossaUCI cannot resolve are skipped and not played.
                    while (i < size)
                    {
                        cur = tokenizer.nextToken();
                        Mossa m = Mossa.getMossaUCI(scacchiera, cur);
                        if (m != null)
                        {
                            m.esegui();
                            mosse.add(m);
                        }
                        i++;
                    }
                }
            }
            return toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Returns null until a pv has been parsed, so a line that carries only a score yields
        // null.
        if (mosse.size() == 0)
            return null;
        builder.append(score);
        builder.append("  ");
        for (int i = 0; i < mosse.size(); i++)
        {
            builder.append(mosse.get(i));
            builder.append(" ");
        }
        return builder.toString();
    }
}
