/*
 * Process-wide static store of the loaded games, the opening table and the current tree. Methods
 * that change the game list lock on the list, then send every registered Handler a RIASSEGNA_WHAT
 * message with an index in its bundle under INDICI. Albero and Nodo refer to games by position
 * here, so removing or sorting changes which game an index points to. caricaAperture must run
 * before getApertura, because the map is null until then.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ListaPartite
{
    public final static String OPENINGS = "openings.xml";
    /**
     * Keyed by each opening's FEN attribute.
     */
    private static Map<String, Apertura> aperture;
    private static List<Partita> partite = new ArrayList<Partita>();
    public static final int AGGIUNGI_WHAT = 1;
    public static final int RIMUOVI_WHAT = 2;
    public static final int RIASSEGNA_WHAT = 3;
    public static final String INDICI ="INDICI";
    private static List<Handler> listahandler = new ArrayList<Handler>();
    public static final int DEFAULT_MAX_PARTITE = 5000;
    public static final String URLPARAMETERS = "URLPARAMETERS";

    private static Albero albero;
    public static final String POSIZIONE = "POSIZIONE";
    public static final String URI="URI";

    public static int getNumPartite()
    {
        return partite.size();
    }

    public static Partita getPartita(int i)
    {
        return partite.get(i);
    }

    public static void registraAlbero(Albero albero)
    {
        ListaPartite.albero = albero;
    }

    public static Albero getAlbero()
    {
        return albero;
    }

    public static Apertura getApertura(String s)
    {
        return aperture.get(s);
    }

    /**
     * Loads only while the map is null. If parsing fails before the map is created, it stays null
     * and the next call retries. If it fails while filling the map, the partial map is kept and
     * never reloaded.
     */
    public static void caricaAperture(Activity activity)
    {
        if (aperture == null)
        {
            try (InputStream flusso = activity.getAssets().open(OPENINGS))
            {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(flusso);
                aperture = new HashMap<String, Apertura>();
                Element open = (Element) document.getElementsByTagName("Openings").item(0);
                NodeList list = open.getChildNodes();
                Element opening;
                for (int i = 0; i < list.getLength(); i++)
                {
                   // Every child of Openings must be an element. A text node, such as whitespace,
                   // makes this cast throw, which stops loading through the catch below.
                   opening=(Element)list.item(i);
                    aperture.put(opening.getAttribute("FEN"), new Apertura(opening.getAttribute("Code"),opening.getAttribute("Description"),opening.getAttribute("Type"),opening.getAttribute("Moves")));
                }
            }
            catch (Exception e)
            {
                Log.d("error", e.getMessage());
            }
        }
    }

    public static void creaFinestraProva(Activity activity){
        FragmentManager manager=activity.getFragmentManager();
        FragmentTransaction ft=manager.beginTransaction();
        FinestraDialogoProva fin=new FinestraDialogoProva();
        fin.show(ft, "dialog");

    }

    /**
     * The index is found after the lock is released, by indexOf, so it is the first entry equal to
     * the game. The method returns true in every case.
     */
    public static boolean addPartita(Partita partita)
    {
        synchronized (partite)
        {
            partite.add(partita);
        }
        notifica(RIASSEGNA_WHAT, partite.indexOf(partita));
        return true;
    }

    public static void aggiorna()
    {
        notifica(RIASSEGNA_WHAT, 0);
    }

    /**
     * Later games shift down by one position, so any index held elsewhere past this point now
     * names a different game.
     */
    public static void remove(int numero)
    {
        synchronized (partite)
        {
            partite.remove(numero);
        }
        notifica(RIASSEGNA_WHAT, numero);
    }

    public static void removeAll()
    {
        synchronized (partite)
        {
            partite.clear();
        }
        notifica(RIASSEGNA_WHAT, 0);
    }

    /**
     * Sorts in ascending comparator order, and ord true reverses the result into descending order.
     */
    public static void sorta(Comparator<Partita> c, boolean ord)
    {
        synchronized (partite)
        {
            Collections.sort(partite, c);
            if (ord)
                Collections.reverse(partite);
        }
        notifica(RIASSEGNA_WHAT, 0);
    }

    public static void registraHandler(Handler handler)
    {
        listahandler.add(handler);
    }

    /**
     * Each handler gets its own Message from obtainMessage, so no Message object is sent twice.
     * Handlers are notified in registration order, and every caller in this class passes
     * RIASSEGNA_WHAT.
     */
    private static void notifica(int what, int indici)
    {
            for (int i = 0; i < listahandler.size(); i++)
            {

                Handler handler = listahandler.get(i);
                Message message = handler.obtainMessage(what);

                Bundle bundle = new Bundle();
                bundle.putInt(INDICI, indici);
                message.setData(bundle);
                handler.sendMessage(message);
            }
    }

    public static void deregistraHandler(Handler handler)
    {
        listahandler.remove(handler);
    }

    /**
     * Unlike the index-based remove, this notifies while still holding the lock. The index sent is
     * -1 if the game was not in the list.
     */
    public static void remove(Partita partita)
    {
        synchronized (partite)
        {
            int indice = partite.indexOf(partita);
            partite.remove(partita);
            notifica(RIASSEGNA_WHAT, indice);
        }

    }

    public static int getIndice(Partita partita){
        return partite.indexOf(partita);
    }

    /**
     * Returns the surname (element 1 of separaNome) of the first white player whose surname starts
     * with the given prefix, or null if none does. Matching is case-sensitive, as with startsWith.
     */
    public static String containsWhite(String cognome){
        for(int i=0;i<partite.size();i++){
            String nomeBianco=Partita.separaNome(partite.get(i).getWhite())[1];
            Log.d("prova ", nomeBianco);
            if(nomeBianco.startsWith(cognome)) return nomeBianco;


        }
        return null;
    }

    /**
     * Each game's own monitor is held while its opening is set. An exception from one game is
     * swallowed, so the remaining games are still processed.
     */
    public static void impostaAperture(){
        for(Partita p: partite)
        {
            try
            {
                synchronized(p){p.setApertura();}
            }
            catch (Exception e)
            {

            }
        }
    }
}
