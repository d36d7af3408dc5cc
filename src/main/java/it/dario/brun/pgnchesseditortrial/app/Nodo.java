/*
 * A node of the opening tree: one move, the ListaPartite indices of the games that reach it, and
 * win and draw counts from the tree's chosen side. creaFigli finds each game's next half-move and
 * merges games whose next moves share origin and destination into one child through equals and
 * add. It then sorts the children by descending game count, reports this node's count to Albero
 * for progress, and recurses depth-first.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.graphics.Color;

import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.MossaCompleta;
import it.dario.brun.pgnchesseditortrial.app.chess.MossaIniziale;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Nodo implements Comparable<Nodo>
{
    private int numMossa;
    private Nodo parent;
    private List<Nodo> childNodes;
    private Mossa mossa;
    private List<Integer> partite;
    private int numPartite;
    private int vinte;
    private int patte;
    private Albero albero;
    /**
     * When true, "1-0" counts as a win; when false, "0-1" does. Either "1/2-1/2" or "1/2" counts
     * as a draw in both cases.
     */
    boolean bianco;
    private Apertura apertura;

    public Mossa nodoMossa()
    {
        return mossa;
    }

    /**
     * Copies the indices into a new array of the kind Albero's constructor accepts, so a tree can
     * be rebuilt from this node's games alone.
     */
    public int[] getIndici(){
        int numero=partite.size();

        int[] risultato=new int[numero];

        for(int i=0;i<numero;i++){

            risultato[i]=partite.get(i);
        }

        return risultato;
    }

    public int getNumMossa()
    {
        return numMossa;
    }

    public Nodo getParent()
    {
        return parent;
    }

    public Nodo(Albero albero, int numMossa, Mossa mossa, List<Integer> partite, boolean bianco, Nodo parent)
    {
        this.albero = albero;
        this.parent = parent;
        this.bianco = bianco;
        this.numMossa = numMossa;
        this.mossa = mossa;
        // The list is kept by reference, not copied, so later calls to add also grow the list the
        // caller passed in.
        this.partite = partite;
        this.numPartite = partite.size();

        for (int i = 0; i < partite.size(); i++)
        {
            if(this.bianco)
            {
                Partita part=ListaPartite.getPartita(this.partite.get(i));
                if(part.getResult().equals("1-0")) vinte++;
                else
                if(part.getResult().equals("1/2-1/2") || part.getResult().equals("1/2")) patte++;
            }
            else
            {
                Partita part=ListaPartite.getPartita(this.partite.get(i));
                if(part.getResult().equals("0-1")) vinte++;
                else
                if(part.getResult().equals("1/2-1/2") || part.getResult().equals("1/2")) patte++;
            }
        }



    }

    /**
     * Rebuilds the children list on every call, discarding any earlier children.
     */
    public void creaFigli()
    {
        childNodes = new ArrayList<Nodo>();
        int numero = partite.size();
        for (int i = 0; i < numero; i++)
        {
            Partita partita = ListaPartite.getPartita(partite.get(i));
            int indice=partite.get(i);

            Nodo succ = getNodoSuccessivo(partita,indice);
            if (succ != null)
            {
                // A candidate with the same squares as an existing child is dropped, and its game
                // index goes to that child instead. For example, three games that continue e2-e4
                // yield one child with numPartite 3.
                if (childNodes.contains(succ)) childNodes.get(childNodes.indexOf(succ)).add(partite.get(i));
                else childNodes.add(succ);
            }
        }

        Collections.sort(childNodes);

        // Progress grows by this node's game total, so the sum reported over the whole tree counts
        // each game once per node it passes through.
        albero.setNumMosseTotali(numPartite);
// l'albero si ferma dopo la ventesima mossa del nero
        if(numMossa==19 && mossa.getGiocatore().getColore()== Color.BLACK)
        {
            // The children are still built and counted for progress before they are dropped here.
            childNodes.clear();
        }

        else
        for (int i = 0; i < childNodes.size(); i++)
        {
            childNodes.get(i).creaFigli();
        }
    }

    private void add(int indice){

        partite.add(indice);
        numPartite++;
        if(bianco)
        {
            Partita part=ListaPartite.getPartita(indice);
            if(part.getResult().equals("1-0")) vinte++;
            else
            if(part.getResult().equals("1/2-1/2") || part.getResult().equals("1/2")) patte++;
        }
        else
        {
            Partita part=ListaPartite.getPartita(indice);
            if(part.getResult().equals("0-1")) vinte++;
            else
            if(part.getResult().equals("1/2-1/2") || part.getResult().equals("1/2")) patte++;
        }

    }

    /**
     * Returns null when the game has no further half-move. For example, a node at numMossa 3
     * holding a black move reads the white move of getMossa(4) and makes a child with numMossa 4.
     */
    private Nodo getNodoSuccessivo(Partita partita, int indice)
    {
        List<Integer> partiteNodo = new ArrayList<Integer>();
        partiteNodo.add(indice);
        // dopo una mossa del bianco segue quella del nero della stessa mossa completa
        if (mossa.getGiocatore().getColore() == Color.WHITE)
        {
            Mossa mossaNero = partita.getMossa(numMossa).getMossaNero();
            if (mossaNero != null) return new Nodo(albero, numMossa, mossaNero,partiteNodo, bianco,this);
        }
        else
        {
            MossaCompleta m = partita.getMossa(numMossa + 1);
            if (m != null)
            {
                Mossa mossaBianco = m.getMossaBianco();
                if (mossaBianco != null) return new Nodo(albero, numMossa + 1, mossaBianco, partiteNodo,bianco, this);
            }
        }
        return null;
    }

    /**
     * Compares only the origin and destination squares, by their string form, and ignores the game
     * lists and counts. Any two nodes holding a MossaIniziale are equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof Nodo)) return false;
        Nodo n = (Nodo) o;
        if (mossa instanceof MossaIniziale)
        {
            return n.mossa instanceof MossaIniziale;
        }
        else
        {
            return mossa.getOrigine().toString().equals(n.mossa.getOrigine().toString()) && mossa.getDestinazione().toString().equals(n.mossa.getDestinazione().toString());
        }
    }

    private String getString()
    {
        return numMossa + ". " + mossa.toString() + " (" + numPartite + ") (" + stringPercentuale()+")";

    }
private String stringPercentuale(){
    return getPercentuale()+"%";
}
    private double getPercentuale()
    {
        // A score percentage for the chosen side, truncated to two decimals: 2 wins and 1 draw in
        // 3 games give 2.5/3*10000 = 8333.3, truncated to 8333, returned as 83.33.
        int percentuale=(int)(((double)vinte+((double)patte*0.5))/(double)numPartite*10000);
        return ((double)percentuale/100);

    }

    /**
     * Prints the node, then all its children recursively inside brackets, so the whole subtree
     * comes out in one string.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getString());

        builder.append("\n[");
        if (childNodes != null)
            for (int i = 0; i < childNodes.size(); i++) {
                builder.append(childNodes.get(i).toString());
                builder.append(" ");
            }
        builder.append("]");
        return builder.toString();
    }

    public List<Nodo> getChildNodes()
    {
        return childNodes;
    }

    /**
     * Example: numMossa 0 gives "1." for Color.WHITE and "1..." for the other colour.
     */
    public String getNumero()
    {
        StringBuilder builder=new StringBuilder();
        builder.append(numMossa + 1);
        if (mossa.getGiocatore().getColore() == Color.WHITE) builder.append(".");
        else builder.append("...");
        return builder.toString();
    }

    public String getMossa()
    {
        return mossa.toString();
    }

    public String getStatistiche()
    {
       return " (" + numPartite + ") (" + stringPercentuale()+")";

    }

    public int compareTo(Nodo nodo)
    {

        // Orders by descending game count, so sorting puts the most played moves first. Both
        // counts are non-negative, so the subtraction cannot overflow.
        return nodo.numPartite - numPartite;
    }

}
