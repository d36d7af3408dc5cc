/*
 * Holds one opening as four strings (code, description, type and moves), with getters and
 * Parcelable support so it can be passed inside an Android Parcel.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.os.Parcel;
import android.os.Parcelable;

public class Apertura implements Parcelable {
    public static final Creator<Apertura> CREATOR = new Creator<Apertura>() {
        @Override
        public Apertura createFromParcel(Parcel in) {
            return new Apertura(in);
        }

        @Override
        public Apertura[] newArray(int size) {
            return new Apertura[size];
        }
    };

    private String code;
    private String description;
    private String type;
    private String moves;

    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other shifts every field.
     */
    protected Apertura(Parcel in) {
        code = in.readString();
        description = in.readString();
        type = in.readString();
        moves = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(moves);
    }

    public Apertura(String code, String description, String type, String moves) {
        this.code = code;
        this.description = description;
        this.type = type;
        this.moves = moves;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMoves() {
        return moves;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }

    /**
     * Compares only code and description, so type and moves are ignored. This object's code and
     * description must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Apertura)) {return false;}
        Apertura a = (Apertura) obj;
        return (this.code.equals(a.code) && this.description.equals(a.description) );
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
