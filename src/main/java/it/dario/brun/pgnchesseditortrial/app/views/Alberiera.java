/*
 * Shows one level of the game tree as a scrolling list of rows and lets the user walk through it.
 * radice is the node being viewed and corrente holds its children. Each child row steps forward
 * into that child, and a back row steps to the parent; the back row appears only when the node's
 * move number is above -1. Each step rebuilds the rows with setListView and tells the activity, so
 * its board follows the tree. The tree itself is never changed here.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.Albero;
import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Nodo;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.activities.AlberoActivity;

import java.util.List;

/**
 * Classe costruita per facilitare la gestione della visualizzazione dell'albero di gioco.
 * Attraverso questa classe l'utente può selezionare le diverse linee dell'albero per poterciisi addentrare senza
 * perdersi. La classe tuttavia non permette la modifica dell'albero di gioco.
 */

public class Alberiera {


    private AlberoActivity activity;
    private Nodo radice;
    /**
     * Holds the children of radice, one row each. It stays null when the tree has no root, and
     * then no rows are shown.
     */
    private List<Nodo> corrente;
    private LinearLayout listview;
    private Albero albero;
    private View.OnTouchListener listener;
    private View.OnTouchListener listenerBack;

    public Alberiera(AlberoActivity activity, Albero albero){
        this.activity=activity;
        this.albero= albero;
        // An exception raised while a touch is passed to the rows is caught, and the touch is
        // reported as not handled, so the exception does not reach the caller.
        listview= new LinearLayout(this.activity){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev){
                try{
                    return super.dispatchTouchEvent(ev);
                }catch (Exception e){
                    return false;
                }
            }
        };
        listview.setOrientation(LinearLayout.VERTICAL);
        radice= this.albero.getRadice();
        if(radice != null) {
            corrente = radice.getChildNodes();
        }
        listener= new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a tap steps; a drag the scroll view takes over ends in a cancel.
                if(event.getAction()==MotionEvent.ACTION_UP)
                    avanti(((NodoTextView)v).getNodo());
                // Every action returns true, so the row keeps receiving the rest of the gesture
                // after the press and the release reaches it.
                return true;
            }
        };
        listenerBack= new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP)
                    indietro(((NodoTextView)v).getNodo());
                return true;
            }
        };
        setListView();
    }

    /**
     * The tapped node is not used. The step always goes to the parent of the current node, which
     * must exist; the back row that calls this appears only when radice's move number is above -1.
     */
    private void indietro(Nodo nodo){
        radice= radice.getParent();
        corrente=radice.getChildNodes();
        setListView();
        activity.indietro();
    }

    private void avanti(Nodo nodo){
        radice=nodo;
        corrente=radice.getChildNodes();
        setListView();
        // The activity gets the move of the new node so it can play that move on its board.
        activity.avanti(radice.nodoMossa());
    }

    private View getParentView(Nodo nodo){
        // The back row uses the same layout as a move row, but fills only its forward button and
        // gives it the back listener.
        View view= activity.getLayoutInflater().inflate(R.layout.nodo_listrow, null);
        NodoTextView torna= (NodoTextView)view.findViewById(R.id.avanti);
        torna.setNodo(nodo);
        torna.setTypeface(Mossiera.getFont());
        torna.setOnTouchListener(listenerBack);
        return view;
    }

    public void dispiega(){
        ListaPartite.creaFinestraProva(activity);
    }

    private View getView(Nodo nodo){
        View view= activity.getLayoutInflater().inflate(R.layout.nodo_listrow, null);
        TextView text= (TextView)view.findViewById(R.id.mossa);
        text.setTypeface(Mossiera.getFont());
        text.setText(nodo.getMossa());
        text= (TextView)view.findViewById(R.id.numero);
        text.setTypeface(Mossiera.getFont());
        text.setText(nodo.getNumero());
        NodoTextView aggiunta= (NodoTextView)view.findViewById(R.id.avanti);
        aggiunta.setNodo(nodo);
        aggiunta.setTypeface(Mossiera.getFont());
        aggiunta.setOnTouchListener(listener);
        text= (TextView)view.findViewById(R.id.statistiche);
        text.setText(nodo.getStatistiche());
        return view;
    }

    private void setListView(){
        listview.removeAllViews();
        if(radice!= null) {
            // Example: a node with move number -1 gets no back row, only its children. Any number
            // from 0 up adds the back row first.
            if (radice.getNumMossa() > -1) {
                listview.addView(getParentView(radice));
            }
            for (int i = 0; i < corrente.size(); i++) {
                listview.addView(getView(corrente.get(i)));
            }

        }
    }

    public View getView() {
        // Android lets a view have only one parent, so the list can be wrapped this way only once.
        ScrollView scroll= new ScrollView(activity);
        scroll.addView(listview);
        return scroll;
    }
}
