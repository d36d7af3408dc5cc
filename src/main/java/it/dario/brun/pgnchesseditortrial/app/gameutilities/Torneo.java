/*
 * Extends Opening with the range of dates covered by its games, widened by setData one game date
 * at a time. The Parcel form is the Opening fields followed by the two dates. When compared with
 * another Torneo, order follows the earliest known date rather than the game count.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

public class Torneo extends Opening implements Parcelable, Comparable<Opening> {

    private Data dataInizio;
    private Data dataFine;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeParcelable(dataInizio,flags);
        dest.writeParcelable(dataFine, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Torneo> CREATOR = new Creator<Torneo>() {
        @Override
        public Torneo createFromParcel(Parcel in) {
            return new Torneo(in);
        }

        @Override
        public Torneo[] newArray(int size) {
            return new Torneo[size];
        }
    };

    /**
     * super(in) must read the Opening fields first, because writeToParcel writes them before the
     * dates.
     */
    private Torneo(Parcel in) {
        super(in);
        dataInizio = in.readParcelable(Data.class.getClassLoader());
        dataFine = in.readParcelable(Data.class.getClassLoader());
    }

    public Torneo(String s) {
        super(s);
    }


    /**
     * Each side uses its start date, falling back to its end date. A side with no date sorts
     * first; if only the other side lacks one, Data.compareTo(null) returns 1. Against a plain
     * Opening the game-count order of the superclass applies.
     */
    @Override
    public int compareTo(Opening o) {
        if (!(o instanceof Torneo))
            return super.compareTo(o);
        Torneo t = (Torneo) o;
        if (t == null)
            return 1;
        Data a;
        Data b;
        a = (dataInizio == null ? dataFine : dataInizio);
        b = (t.dataInizio == null ? t.dataFine : t.dataInizio);
        if (a == null && b == null)
            return 0;
        if (a == null)
            return -1;
        return a.compareTo(b);
    }

    /**
     * The first date sets both bounds, and later dates only move the start earlier or the end
     * later.
     */
    public void setData(Data d) {
        if (dataInizio == null || dataInizio.compareTo(d) > 0)
            dataInizio = d;
        if (dataFine == null || dataFine.compareTo(d) < 0)
            dataFine = d;
    }

    /**
     * Gives "start-end" when both dates are known, the one known date alone, or "?" when neither
     * is.
     */
    public String getData() {
        if (dataInizio == null && dataFine == null)
            return "?";
        if (dataInizio == null)
            return dataFine.toString();
        if (dataFine == null)
            return dataInizio.toString();
        return dataInizio.toString() + "-" + dataFine.toString();
    }

}
