/*
 * Accumulates results for a group of games sharing a name: the count, wins, draws and the list
 * indices of the games. Games enter through addPartita with the points scored, and the score
 * strings and the percentage derive from those three counters, with losses taken as the remainder.
 * The natural order puts groups with more games first. Torneo extends this class, so the Parcel
 * layout here is also the prefix of a Torneo parcel.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Opening implements Comparable<Opening>, Parcelable {
    private String nome;

    /**
     * Incremented together with indici in addPartita, so it equals indici.size() unless a parcel
     * supplies different values.
     */
    private int numPartite;

    private int vinte;

    private int patte;

    private List<Integer> indici;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeInt(numPartite);
        dest.writeInt(vinte);
        dest.writeInt(patte);
        // Subclass data is appended after this block, so fields here must keep this order and
        // count.
        dest.writeInt(indici.size());
        for (int i=0; i<indici.size(); i++)
            dest.writeInt(indici.get(i));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Opening> CREATOR = new Creator<Opening>() {
        @Override
        public Opening createFromParcel(Parcel in) {
            return new Opening(in);
        }

        @Override
        public Opening[] newArray(int size) {
            return new Opening[size];
        }
    };

    protected Opening(Parcel in) {
        nome = in.readString();
        numPartite = in.readInt();
        vinte = in.readInt();
        patte = in.readInt();
        int n = in.readInt();
        indici = new ArrayList<Integer>();
        for (int i=0; i<n; i++)
            indici.add(in.readInt());
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Opening(String s) {
        nome = s;
        numPartite = 0;
        vinte = 0;
        patte = 0;
        indici = new ArrayList<Integer>();
    }

    /**
     * Descending order: more games first, then a higher weighted score, with a win worth 2 and a
     * draw 1. E.g. 10 games against 8 gives 8 - 10 = -2, so this one comes first.
     */
    @Override
    public int compareTo(Opening o) {
        int diff = o.numPartite-numPartite;
        if(diff!=0)
            return diff;
        return (o.vinte*2+o.patte)-(vinte*2+patte);
    }

    public int totalePartite(){
        return indici.size();
    }

    /**
     * Only exactly 1 counts as a win and 0.5 as a draw; any other value is recorded as a game and
     * later counted as a loss.
     */
    public void addPartita(double punti, int pos) {
        numPartite++;
        indici.add(pos);
        if (punti == 1)
            vinte++;
        else if (punti == 0.5)
            patte++;

    }

    public int getNumPartite() {
        return numPartite;
    }

    public int[] getIndici(){
        int s = indici.size();
        int[] ret = new int[s];
        for(int i=0; i<s; i++){
            ret[i] = indici.get(i);
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Opening))
            return false;

        Opening o = (Opening) obj;
        return nome.equals(o.nome);
    }

    /**
     * Losses are derived, not stored; e.g. 5 games with 2 wins and 1 draw give "+2 =1 -2".
     */
    public String getScoreString() {
        StringBuilder sb = new StringBuilder();
        int zero = numPartite - vinte - patte;
        sb.append("+").append(vinte).append(" =").append(patte);
        sb.append(" -").append(zero);

        return sb.toString();
    }

    public String getScorePercentuale() {
        StringBuilder sb = new StringBuilder();
        double per = getPercentuale(vinte, patte, numPartite);
        sb.append("(").append(per).append("%)");
        return sb.toString();
    }

    public String getScore() {
        StringBuilder sb = new StringBuilder();
        sb.append(getScoreString());
        sb.append(" ");
        sb.append(getScorePercentuale());
        return sb.toString();
    }

    public double getPunteggio() {
        return vinte + patte * 0.5;
    }

    public String getNome() {
        return nome;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getNome());
        sb.append(" ");
        sb.append(getScore());
        return sb.toString();
    }

    /**
     * Scales the points ratio by 10000 and truncates to int before dividing by 100, giving a
     * percentage cut, not rounded, to two decimals. E.g. 1 win in 3 games gives 3333.33, truncated
     * to 3333, so 33.33.
     */
    private static double getPercentuale(int vi, int pa, int num) {
        int per = (int) ((vi + pa * 0.5) / num * 10000);
        return per / 100.0;
    }
}
