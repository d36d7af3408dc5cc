/*
 * Holds one player seen in a set of games: a raw PGN name, the lowest and highest Elo recorded, a
 * turn string and a colour code, all carried through a Parcel. AperturaDetail feeds it Elo values
 * with setElo; renaming with setNome also rewrites the White or Black tag of every game listed by
 * getIndici, then refreshes ListaPartite.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

/**
 * Classe specializzata nella gestione degli avversari di partita.
 *
 */

public class Avversario extends Opening implements Parcelable
{
    private String turno;
    private int eloMin;
    private int eloMax;
    private int colore;

    /**
     * Read order mirrors writeToParcel: base data, eloMin, eloMax, turno, colore.
     */
    private Avversario(Parcel parcel)
    {
        super(parcel);
        eloMin=parcel.readInt();
        eloMax=parcel.readInt();
        turno=parcel.readString();
        colore=parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest,flags);
        dest.writeInt(eloMin);
        dest.writeInt(eloMax);
        dest.writeString(turno);
        dest.writeInt(colore);
    }

    public static final Parcelable.Creator<Avversario> CREATOR=new Parcelable.Creator<Avversario>()
    {
        public Avversario createFromParcel(Parcel in)
        {
            return new Avversario(in);
        }

        public Avversario[] newArray(int size)
        {
            return new Avversario[size];
        }
    };

    /**
     * Imposta il turno dell'avversario.
     *
     * @param turno turno del giocatore
     */
    public void setTurno(String turno)
    {
        this.turno=turno;
    }

    /**
     * Restituisce la stringa rappresentante il turno dell'avversario.
     *
     * @return stringa d'identificazione del turno del giocatore
     */
    public String getTurno()
    {
        return turno;
    }

    /**
     * Imposta il colore dell'avversario.
     *
     * @param c colore
     */
    public void setColore(int c)
    {
        colore=c;
    }

    /**
     * Restituisce il colore dell'avversario.
     *
     * @return colore del giocatore
     */
    public int getColore()
    {
        return colore;
    }

    public Avversario(String nome)
    {
        super(nome);
    }

    public String[] getIlnome()
    {
        return Partita.separaNome(super.getNome());
    }

    public String getNomePGN()
    {
        return super.getNome();
    }

    /**
     * Builds a display form by joining the first two parts returned by Partita.separaNome with a
     * space; getNomePGN keeps the raw stored name.
     */
    @Override
    public String getNome()
    {
        String[] parti=Partita.separaNome(super.getNome());
        return parti[0] + " " + parti[1];
    }

    @Override
    public void setNome(String nome)
    {
        // The old raw name is taken before the change so it can be matched against each game's
        // White and Black tags; a game where the player is White is not checked for Black.
        String vecchionome=getNomePGN();
        super.setNome(nome);
        int[] indici=getIndici();
        for(int i=0;i<indici.length;i++)
        {
            Partita p=ListaPartite.getPartita(indici[i]);
            if(p.getWhite().equals(vecchionome))
                p.assegna("White",nome);
            else
                if(p.getBlack().equals(vecchionome))
                    p.assegna("Black",nome);
        }
        ListaPartite.aggiorna();
    }

    /**
     * Zero marks an unset bound: a first call with 2100 sets both to 2100, then 2050 lowers eloMin
     * to 2050.
     */
    public void setElo(int elo)
    {
        if(eloMin==0 || eloMin>elo)
            eloMin=elo;
        if(eloMax==0 || eloMax<elo)
            eloMax=elo;
    }

    /**
     * Shows one value when only one bound is positive or both are equal, a range otherwise: 2050
     * and 2100 give "(2050-2100)", no Elo gives an empty string.
     */
    public String getStringaElo()
    {
        if(eloMin<=0 || eloMax<=0 || eloMin==eloMax)
        {
            if(eloMin>0)
                return "(" + eloMin + ")";
            else
                if(eloMax>0)
                    return "(" + eloMax + ")";
                else
                    return "";
        }
        else
            return "(" + eloMin + "-" + eloMax + ")";
    }

    /**
     * Integer midpoint of the bounds, 0 when no Elo was recorded; AperturaDetail treats 0 as
     * unrated.
     */
    public int getEloMedio()
    {
        return (eloMax+eloMin)/2;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
