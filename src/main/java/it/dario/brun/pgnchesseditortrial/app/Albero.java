/*
 * Builds an opening tree over a set of games and reports build progress to the owning activity.
 * The constructor picks the game indices, creates a root Nodo and calls creaFigli, which recurses
 * through the whole tree before the constructor returns. Each node calls setNumMosseTotali with
 * its game count, so the activity receives the running total once per threshold step.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.util.Log;

import it.dario.brun.pgnchesseditortrial.app.activities.AlberoActivity;

import java.util.ArrayList;
import java.util.List;

public class Albero
{
    private Nodo radice;
    private AlberoActivity activity;
    private int numMosseTotali;
    private int numMosseParziali;

    private void inviaMessaggio() {
        activity.inviaMessaggio(numMosseTotali);
    }

    /**
     * Adds rather than sets: with a threshold of 50 and two calls of 30, the partial count reaches
     * 60, is reset to 0, and the total 60 is sent.
     */
    public void setNumMosseTotali(int numMosseTotali) {
        this.numMosseTotali = this.numMosseTotali + numMosseTotali;
        this.numMosseParziali = this.numMosseParziali + numMosseTotali;
        if(this.numMosseParziali >= activity.getUnpercento()){
            numMosseParziali = 0;
            inviaMessaggio();
        }
    }

    public Albero(AlberoActivity activity, int[] indici, boolean bianco)
    {
        long time = System.currentTimeMillis();
        this.activity = activity;
        numMosseTotali = 0;
        numMosseParziali = 0;

        List<Integer> partite = new ArrayList<Integer>();
        // A null array means every game in ListaPartite that has no FEN tag, so only games from
        // the standard start are used.
        if (indici == null)
        {
            for (int i = 0; i < ListaPartite.getNumPartite(); i++)
                {
                    if(ListaPartite.getPartita(i).getCaratteristicaByName("FEN")==null)
                    partite.add(i);
                }
        }
        else
        {
            for (int i = 0; i < indici.length; i++)
            {
                partite.add(indici[i]);
            }
        }

        if(partite.size()>0){
            // The root has numMossa -1, so when its move is not white, getNodoSuccessivo looks up
            // children at move index 0.
            radice = new Nodo(this, -1, ListaPartite.getPartita(0).getMossainiziale().getMossaNero(), partite, bianco, null);

            radice.creaFigli();
        }

        Log.d("time", "tempo trascorso:" + (System.currentTimeMillis() - time));
    }

    public Nodo getRadice()
    {
        return radice;
    }
}
