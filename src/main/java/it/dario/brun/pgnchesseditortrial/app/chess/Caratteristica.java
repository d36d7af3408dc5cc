/*
 * A name and description pair that can be written to and rebuilt from an Android Parcel.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.os.Parcel;
import android.os.Parcelable;

public class Caratteristica implements Parcelable {

    public static final Creator<Caratteristica> CREATOR = new Creator<Caratteristica>() {
        @Override
        public Caratteristica createFromParcel(Parcel in) {
            return new Caratteristica(in);
        }

        @Override
        public Caratteristica[] newArray(int size) {
            return new Caratteristica[size];
        }
    };

    private String nome;
    private String descrizione;

    /**
     * Private, so a parcel reaches it only through CREATOR. It reads nome before descrizione,
     * matching the order in writeToParcel.
     */
    private Caratteristica(Parcel in) {
        nome = in.readString();
        descrizione = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(descrizione);
    }

    public Caratteristica(String nome, String descrizione) {
        this.nome = nome;
        this.descrizione = descrizione;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Returns the description; the class has no separate value field.
     */
    public String getValore() {
        return descrizione;
    }

    /**
     * Both fields must match, and this object's fields must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Caratteristica)) {return false;}
        Caratteristica c = (Caratteristica) obj;
        return (nome.equals(c.nome) && descrizione.equals(c.descrizione));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
