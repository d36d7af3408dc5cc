/*
 * Aggregates the games of one event: the indices of its games, the players with their results, the
 * rounds and the sites, plus the earliest and latest game date. Callers create it by name and then
 * feed each game through carica, addPartita and setData; carica does not record the index in the
 * event's own list, so addPartita must be called separately. Games are referenced only by their
 * integer index in ListaPartite, which setNome uses to rewrite each game's Event tag. The whole
 * state round-trips through a Parcel, with each list written as its size followed by its elements.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreAvversarioPunti;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Evento implements Parcelable {

    private String nome;
    private Data inizio;
    private Data fine;

    /**
     * Indices of this event's games in ListaPartite; getNumPartite and getIndici read from here.
     */
    private List<Integer> partite;
    private List<Avversario> giocatori;
    private List<Round> turni;
    private List<String> luoghi;



    /**
     * The read order must mirror writeToParcel exactly: name, start, end, then games, players,
     * rounds and sites, each as a count followed by that many elements.
     */
    private Evento(Parcel in) {
        nome = in.readString();
        inizio = in.readParcelable(Data.class.getClassLoader());
        fine = in.readParcelable(Data.class.getClassLoader());

        int n = in.readInt();
        partite = new ArrayList<>();

        for (int i = 0; i < n; i++)
            partite.add(in.readInt());

        n = in.readInt();
        giocatori = new ArrayList<>();
        for (int i = 0; i < n; i++)
            giocatori.add((Avversario)in.readParcelable(Avversario.class.getClassLoader()));


        n = in.readInt();
        turni = new ArrayList<>();
        for (int i = 0; i < n; i++)
            turni.add((Round)in.readParcelable(Round.class.getClassLoader()));

        n = in.readInt();
        luoghi = new ArrayList<>();
        for (int i = 0; i < n; i++)
            luoghi.add(in.readString());
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeParcelable(inizio, flags);
        dest.writeParcelable(fine, flags);
        dest.writeInt(partite.size());
        for (int i=0; i < partite.size(); i++)
            dest.writeInt(partite.get(i));

        dest.writeInt(giocatori.size());
        for (int i=0; i < giocatori.size(); i++)
            dest.writeParcelable(giocatori.get(i),flags);

        dest.writeInt(turni.size());
        for (int i=0; i < turni.size(); i++)
            dest.writeParcelable(turni.get(i),flags);

        dest.writeInt(luoghi.size());
        for (int i=0; i < luoghi.size(); i++)
            dest.writeString(luoghi.get(i));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    public Evento(String s) {
        nome = s;
        turni = new ArrayList<Round>();
        partite = new ArrayList<Integer>();
        giocatori = new ArrayList<Avversario>();
        luoghi = new ArrayList<String>();
    }

    public String getDataInizio() {
        if (inizio == null)
            return "?";
        return inizio.toString();
    }

    public String getDataFine() {
        if (fine == null)
            return "?";
        return fine.toString();
    }

    public void addPartita(int index) {
        partite.add(index);
    }

    /**
     * The first call sets both bounds to d; later calls widen the range, moving the start earlier
     * or the end later. E.g. after d1 then an earlier d0, inizio becomes d0 and fine stays d1.
     */
    public void setData(Data d){
        if (inizio == null)
            inizio = d;
        if (fine == null)
            fine = d;
        if (inizio.compareTo(d) > 0)
            inizio = d;
        if (fine.compareTo(d) < 0)
            fine = d;
    }

    /**
     * Sites are joined in insertion order with ", "; carica adds each distinct site once.
     */
    public String getSite() {
        if (luoghi.size() == 0)
            return "?";
        StringBuilder sb = new StringBuilder();
        sb.append(luoghi.get(0));
        for (int i = 1; i < luoghi.size(); i++)
            sb.append(", ").append(luoghi.get(i));
        return sb.toString();
    }

    /**
     * Merges one game, whose list index is i, into the event's sites, rounds and players. When an
     * equal round or player is already stored, the stored instance is reused via indexOf, so
     * results and indices accumulate on one object instead of a duplicate.
     */
    public void carica(Partita p, int i) {
        String s;

        s = p.getSite();
        if (!luoghi.contains(s))
            luoghi.add(s);

        // Round keeps only the text before the first '.', so round strings "3.1" and "3.2" merge
        // into round "3".
        Round r = new Round(p.getRound());
        if (!turni.contains(r))
            turni.add(r);
        else
            r = turni.get(turni.indexOf(r));
        r.addPartita(i);

        Avversario avversarioBianco = new Avversario(p.getWhite());
        if (!giocatori.contains(avversarioBianco))
            giocatori.add(avversarioBianco);
        else
            avversarioBianco = giocatori.get(giocatori.indexOf(avversarioBianco));
        // Any exception from the tag lookup or the parse is swallowed, leaving this player's Elo
        // unchanged for this game.
        try {
            avversarioBianco.setElo(Integer.parseInt(p.getCaratteristicaByName("WhiteElo")));
        } catch (Exception e) {
        }

        Avversario avversarioNero = new Avversario(p.getBlack());
        if (!giocatori.contains(avversarioNero))
            giocatori.add(avversarioNero);
        else
            avversarioNero = giocatori.get(giocatori.indexOf(avversarioNero));
        try {
            avversarioNero.setElo(Integer.parseInt(p.getCaratteristicaByName("BlackElo")));
        } catch (Exception e) {
        }


        // White is scored 1/0/0.5 from the PGN result; "1/2" is also treated as a draw, and any
        // other result, such as an unfinished game, gives both players 0 but still records the
        // game.
        s = p.getResult();
        if ("1-0".equals(s)) {
            avversarioBianco.addPartita(1, i);
            avversarioNero.addPartita(0, i);
        } else if ("0-1".equals(s)) {
            avversarioBianco.addPartita(0, i);
            avversarioNero.addPartita(1, i);
        } else if ("1/2-1/2".equals(s) || "1/2".equals(s)) {
            avversarioBianco.addPartita(0.5, i);
            avversarioNero.addPartita(0.5, i);
        } else {
            avversarioBianco.addPartita(0, i);
            avversarioNero.addPartita(0, i);
        }
    }

    /**
     * Identity is the name alone, with two null names counting as equal; dates and contents are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Evento))
            return false;
        Evento e = (Evento) obj;
        return (nome == null ? e.nome == null : nome.equals(e.nome));
    }

    public int getNumPartite() {
        return partite.size();
    }

    public String getNome() {
        return (nome == null || nome.equals("") ? "?" : nome);
    }

    public int[] getIndici() {
        int[] res = new int[partite.size()];
        for (int i = 0; i < partite.size(); i++)
            res[i] = partite.get(i);
        return res;
    }

    /**
     * Stores the new name, then writes it as the "Event" tag of every game of this event, and
     * calls ListaPartite.aggiorna once after all games are updated.
     */
    public void setNome(String nomeEvento) {
        nome = nomeEvento;
        for (int i = 0; i < partite.size(); i++)
            ListaPartite.getPartita(partite.get(i)).assegna("Event", nome);
        ListaPartite.aggiorna();
    }

    public int getNumTurni() {
        return turni.size();
    }

    public int getNumGiocatori() {
        return giocatori.size();
    }

    public Round getTurno(int i) {
        return turni.get(i);
    }

    public void sortaClassificaGiocatori() {
        Collections.sort(giocatori, new ComparatoreAvversarioPunti());
    }

    public void sortaTurni() {
        Collections.sort(turni);
    }

    public Avversario getGiocatore(int i) {
        return giocatori.get(i);
    }

    /**
     * Averages only players whose own average Elo is positive, with integer division; e.g. 2400,
     * 2501 and 0 give 4901 / 2 = 2450. Returns 0 when no player has an Elo.
     */
    public int getEloMedio() {
        int tot = 0;
        int n = 0;
        for (int i = 0; i < giocatori.size(); i++)
            if (giocatori.get(i).getEloMedio() > 0) {
                tot = tot + giocatori.get(i).getEloMedio();
                n++;
            }

        return n > 0 ? tot / n : 0;
    }

    public Data getLaDataInizio() {
        return inizio;
    }
}
