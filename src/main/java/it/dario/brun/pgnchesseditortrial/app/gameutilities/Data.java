/*
 * Holds a calendar date as year, month and day integers, where 0 marks an unknown part. It is
 * parsed from a dot-separated string or from three separate strings, and parsing stops at the
 * first part that fails, so a date is known from the year downward. compareTo orders by year, then
 * month, then day, and the getters render unknown parts as question marks.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.StringTokenizer;

public class Data implements Parcelable, Comparable<Data> {


    private int anno;
    private int mese;
    private int giorno;


    /**
     * Reads the three ints in the same order writeToParcel writes them: year, month, day.
     */
    protected Data(Parcel in) {
        anno = in.readInt();
        mese = in.readInt();
        giorno = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anno);
        dest.writeInt(mese);
        dest.writeInt(giorno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    /**
     * Tokens are taken as year, month, day; a missing token makes nextToken throw and a
     * non-numeric one makes parseInt throw, and both are caught. E.g. a string whose month token
     * is not a number keeps the year and leaves month and day 0. Tokens after the third are
     * ignored.
     */
    public Data(String s) {

        StringTokenizer st = new StringTokenizer(s, ".");
        try {
            anno = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            anno = 0;
            mese = 0;
            giorno = 0;
            return;
        }

        try {
            mese = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            mese = 0;
            giorno = 0;
            return;
        }

        try {
            giorno = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            giorno = 0;
            return;
        }

    }

    /**
     * Arguments arrive day, month, year but are parsed year first, so a bad year zeroes all three
     * whatever the others hold.
     */
    public Data(String g, String m, String a) {

        try {
            anno = Integer.parseInt(a);
        } catch (Exception e) {
            anno = 0;
            mese = 0;
            giorno = 0;
            return;
        }

        try {
            mese = Integer.parseInt(m);
        } catch (Exception e) {
            mese = 0;
            giorno = 0;
            return;
        }

        try {
            giorno = Integer.parseInt(g);
        } catch (Exception e) {
            giorno = 0;
            return;
        }
    }

    /**
     * Only the year decides, so a date with year 0 counts as null even if its month or day parsed.
     */
    public boolean isNull() {
        return anno == 0;
    }

    @Override
    public int compareTo(Data o) {
        if (o == null)
            return 1;

        int diff = anno - o.anno;
        if (diff != 0)
            return diff;

        diff = mese - o.mese;
        if (diff != 0)
            return diff;

        diff = giorno - o.giorno;
        return diff;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Data))
            return false;
        Data o = (Data) obj;
        return (anno == o.anno && mese == o.mese && giorno == o.giorno);
    }

    public String getGiorno() {
        if (giorno == 0)
            return "??";
        if (giorno < 10)
            return "0" + giorno;
        return "" + giorno;
    }

    public String getMese() {
        if (mese == 0)
            return "??";
        if (mese < 10)
            return "0" + mese;
        return "" + mese;
    }

    public String getAnno() {
        if (anno == 0)
            return "????";
        return "" + anno;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (giorno != 0)
            sb.append(getGiorno()).append("/");

        if (mese != 0)
            sb.append(getMese()).append("/");

        sb.append(getAnno());

        return sb.toString();
    }





}
