package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.Nodo;

/**
 * Questa è una textview speciale che possiede un riferimento a un nodo
 */

public class NodoTextView extends TextView {

    /**
     * Null until setNodo is called. Neither constructor sets it.
     */
    private Nodo nodo;

    public void setNodo(Nodo nodo) {
        this.nodo = nodo;
    }

    public NodoTextView(Context context) {
        super(context);
    }

    public NodoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Nodo getNodo() {
        return nodo;
    }

}
