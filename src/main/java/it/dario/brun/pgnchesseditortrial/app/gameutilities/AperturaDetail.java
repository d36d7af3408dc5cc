/*
 * Extends an opening with the games that reached it and statistics over them: result counts,
 * per-colour player lists and average Elo. Callers first register game indexes with addPartita,
 * then call caricaStatistiche, which looks each game up in ListaPartite, tallies its result and
 * merges its players, reporting progress through a Messaggero. The whole state, including the
 * nested Avversario lists, can be passed through a Parcel.
 */
package it.dario.brun.pgnchesseditortrial.app.gameutilities;

import android.os.Parcel;
import android.os.Parcelable;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Messaggero;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Classe specializzata nell'immagazzinamento dei dati relativi a un'apertura.
 * 
 */

public class AperturaDetail extends Apertura implements Parcelable
{
    /**
     * Indexes into ListaPartite of the games that belong to this opening, in insertion order;
     * duplicates are not filtered.
     */
    private List<Integer> indici;
    private List<Avversario> giocatoriBianco;
    private List<Avversario> giocatoriNero;
    private int vinteBianco;
    private int patte;
    private int vinteNero;

    /**
     * Fields must be read in exactly the order writeToParcel writes them: base data, three
     * counters, then three size-prefixed lists.
     */
    private AperturaDetail(Parcel parcel)
    {
        super(parcel);
        vinteBianco=parcel.readInt();
        patte=parcel.readInt();
        vinteNero=parcel.readInt();

        int n=parcel.readInt();
        indici=new ArrayList<>();
        for(int i=0;i<n;i++)
            indici.add(parcel.readInt());

        giocatoriBianco=new ArrayList<>();
        n=parcel.readInt();
        for(int i=0;i<n;i++)
            giocatoriBianco.add(parcel.<Avversario>readParcelable(Avversario.class.getClassLoader()));

        giocatoriNero=new ArrayList<>();
        n=parcel.readInt();
        for(int i=0;i<n;i++)
            giocatoriNero.add(parcel.<Avversario>readParcelable(Avversario.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest,flags);
        dest.writeInt(vinteBianco);
        dest.writeInt(patte);
        dest.writeInt(vinteNero);

        dest.writeInt(indici.size());
        for(int i=0;i<indici.size();i++)
            dest.writeInt(indici.get(i));

        dest.writeInt(giocatoriBianco.size());
        for(int i=0;i<giocatoriBianco.size();i++)
            dest.writeParcelable(giocatoriBianco.get(i),flags);

        dest.writeInt(giocatoriNero.size());
        for(int i=0;i<giocatoriNero.size();i++)
            dest.writeParcelable(giocatoriNero.get(i),flags);
    }

    public static final Parcelable.Creator<AperturaDetail> CREATOR=new Parcelable.Creator<AperturaDetail>()
    {
        public AperturaDetail createFromParcel(Parcel in)
        {
            return new AperturaDetail(in);
        }

        public AperturaDetail[] newArray(int size)
        {
            return new AperturaDetail[size];
        }
    };

    /**
     * Returns a fresh array copy, so changes to it do not affect the stored indexes.
     */
    public int[] getIndici()
    {
        int[] a=new int[indici.size()];
        for(int i=0;i<a.length;i++)
            a[i]=indici.get(i);
        return a;
    }

    /**
     * Copies code, description, type and moves from the given opening and starts with empty lists
     * and zero counters.
     */
    public AperturaDetail(Apertura overview)
    {
        super(overview.getCode(),overview.getDescription(),overview.getType(),overview.getMoves());
        vinteBianco=0;
        patte=0;
        indici=new ArrayList<>();
        giocatoriBianco=new ArrayList<>();
        giocatoriNero=new ArrayList<>();
    }

    public int getVinteBianco()
    {
        return vinteBianco;
    }

    public int getPatte()
    {
        return patte;
    }

    public int getVinteNero()
    {
        return vinteNero;
    }

    private void caricaRisultato(Partita p)
    {
        // Only these result strings count; anything else, such as "*", leaves all three counters
        // unchanged.
        if(p.getResult().equals("1-0"))
            vinteBianco++;
        else
            if(p.getResult().equals("0-1"))
                vinteNero++;
            else
                if(p.getResult().equals("1/2-1/2") || p.getResult().equals("1/2"))
                    patte++;
    }

    /**
     * Totals are not reset here, so each call adds to the counts from earlier calls; the
     * Messaggero receives the zero-based position of each processed game.
     */
    public void caricaStatistiche(Messaggero messaggero)
    {
        for(int i=0;i<indici.size();i++)
        {
            caricaRisultato(ListaPartite.getPartita(indici.get(i)));
            caricaGiocatori(indici.get(i));
            messaggero.sendMessage(i);
        }
    }

    private void caricaGiocatori(int i)
    {
        Partita p=ListaPartite.getPartita(i);
        Avversario biancoTemp=new Avversario(p.getWhite());
        // contains and indexOf use equals, so whether two games by one player share an entry
        // depends on how Avversario equality is defined; ib then points at that shared entry.
        if(!giocatoriBianco.contains(biancoTemp))
            giocatoriBianco.add(biancoTemp);
        int ib=giocatoriBianco.indexOf(biancoTemp);

        Avversario neroTemp=new Avversario(p.getBlack());
        if(!giocatoriNero.contains(neroTemp))
            giocatoriNero.add(neroTemp);
        int in=giocatoriNero.indexOf(neroTemp);

        int elob=0;
        // A missing or non-numeric Elo tag throws and is ignored, leaving that player's Elo range
        // unchanged.
        try
        {
            elob=Integer.parseInt(p.getCaratteristicaByName("WhiteElo"));
            giocatoriBianco.get(ib).setElo(elob);
        }
        catch(Exception ignore) {}
        int elon=0;
        try
        {
            elon=Integer.parseInt(p.getCaratteristicaByName("BlackElo"));
            giocatoriNero.get(in).setElo(elon);
        }
        catch(Exception ignore) {}

        // Scores are recorded per player together with the game index: win 1, draw 0.5, loss 0;
        // any other result gives 0 to both.
        if(p.getResult().equals("1-0"))
        {
            giocatoriBianco.get(ib).addPartita(1,i);
            giocatoriNero.get(in).addPartita(0,i);
        }
        else
            if(p.getResult().equals("1/2-1/2") || p.getResult().equals("1/2"))
            {
                giocatoriBianco.get(ib).addPartita(0.5,i);
                giocatoriNero.get(in).addPartita(0.5,i);
            }
            else
                if(p.getResult().equals("0-1"))
                {
                    giocatoriBianco.get(ib).addPartita(0,i);
                    giocatoriNero.get(in).addPartita(1,i);
                }
                else
                {
                    giocatoriBianco.get(ib).addPartita(0,i);
                    giocatoriNero.get(in).addPartita(0,i);
                }
    }

    /**
     * Unrated players add 0 to the sum and are left out of the count: averages 2000, 0 and 2200
     * give 4200 / 2 = 2100; with no rated player the result is 0.
     */
    public int getEloMedioBianco()
    {
        int elo=0;
        int n=0;
        int eloMedio;
        for(int i=0;i<giocatoriBianco.size();i++)
        {
            eloMedio=giocatoriBianco.get(i).getEloMedio();
            elo+=eloMedio;
            if(eloMedio>0)
                n++;
        }

        if(n>0)
            return elo/n;
        else
            return 0;
    }

    /**
     * Same computation as getEloMedioBianco over the black players.
     */
    public int getEloMedioNero()
    {
        int elo=0;
        int n=0;
        int eloMedio;
        for(int i=0;i<giocatoriNero.size();i++)
        {
            eloMedio=giocatoriNero.get(i).getEloMedio();
            elo+=eloMedio;
            if(eloMedio>0)
                n++;
        }

        if(n>0)
            return elo/n;
        else
            return 0;
    }

    /**
     * Sorts the stored list in place by its natural order and returns that same list, so caller
     * changes affect this object.
     */
    public List<Avversario> getGiocatoriBianco()
    {
        Collections.sort(giocatoriBianco);
        return giocatoriBianco;
    }

    public List<Avversario> getGiocatoriNero()
    {
        Collections.sort(giocatoriNero);
        return giocatoriNero;
    }

    /**
     * Only records the index; statistics are computed later by caricaStatistiche.
     */
    public void addPartita(int indice)
    {
        indici.add(indice);
    }

    public int getNumPartite()
    {
        return indici.size();
    }
}
