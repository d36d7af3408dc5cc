/*
 * Represents one round of an event: a round number kept as text and the list indices of its games.
 * The constructor keeps only the part of the round string before the first dot, so sub-rounds
 * merge by equality into one Round. getPartite resolves the indices through ListaPartite and
 * returns the games sorted for display, while compareTo sorts rounds numerically when possible.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteRound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Round implements Comparable<Round>, Parcelable {

    private String numero;

    private Data data;

    private List<Integer> lepartite;


    /**
     * Reads in the order writeToParcel writes: number, date, then the game count followed by that
     * many indices.
     */
    protected Round(Parcel in) {
        numero = in.readString();
        data = in.readParcelable(Data.class.getClassLoader());

        int n = in.readInt();
        lepartite = new ArrayList<>();
        for (int i = 0; i < n; i++)
            lepartite.add(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero);
        dest.writeParcelable(data, flags);

        dest.writeInt(lepartite.size());
        for (int i = 0; i < lepartite.size(); i++)
            dest.writeInt(lepartite.get(i));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Round> CREATOR = new Creator<Round>() {
        @Override
        public Round createFromParcel(Parcel in) {
            return new Round(in);
        }

        @Override
        public Round[] newArray(int size) {
            return new Round[size];
        }
    };

    public void addPartita(int index) {
        lepartite.add(index);
    }

    public String getNumero() {
        return numero;
    }

    public Round(String s) {
        numero = getNumero(s);
        lepartite = new ArrayList<>();
    }

    /**
     * E.g. "4.2" yields "4", and a string without a dot is returned whole.
     */
    private String getNumero(String s) {
        int i = s.indexOf('.');
        if (i > -1)
            return s.substring(0, i);
        return s;
    }

    /**
     * Builds a new list on every call by looking up each stored index, then sorts it with
     * ComparatorePartiteRound; the stored index order is left untouched.
     */
    public List<Partita> getPartite() {
        List<Partita> ret = new ArrayList<Partita>();
        for (int i = 0; i < lepartite.size(); i++)
            ret.add(ListaPartite.getPartita(lepartite.get(i)));
        Collections.sort(ret, new ComparatorePartiteRound());
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Round))
            return false;
        Round o = (Round) obj;
        return (numero == null ? o.numero == null : numero.equals(o.numero));
    }

    public int[] getIndici() {

        int[] indici = new int[lepartite.size()];
        for (int i = 0; i < lepartite.size(); i++) {
            indici[i] = lepartite.get(i);
        }
        return indici;
    }

    /**
     * A null number sorts first. If both numbers parse as integers they compare numerically;
     * otherwise both are compared as strings. E.g. "10" against "9" gives 1 numerically, though as
     * strings "10" would come first.
     */
    @Override
    public int compareTo(Round r) {
        if (numero == null) {
            if (r.numero == null)
                return 0;
            return -1;
        }
        int a;
        int b;
        try {
            a = Integer.parseInt(numero);
            b = Integer.parseInt(r.numero);
        } catch (Exception e) {
            return numero.compareTo(r.numero);
        }
        return a - b;
    }
}
