/*
 * Lets the user pick an annotation symbol for one move, or clear it, and passes the choice to a
 * Mossiera before closing. creaFinestra supplies the move and the Mossiera; onCreateView then
 * attaches one shared listener to every child of two column layouts and a separate one to the
 * "nessuno" entry.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;

/**
 * Questa classe rappresenta l'oggetto che gestisce la finestra di dialogo
 * presentata all'utente per la scelta di un simbolo di commento di una mossa.
 *
 */

public class FinestraDialogoSimboli extends DialogFragment
{
    private Mossiera mossiera;
    private Mossa m;

    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every child of both columns must be a TextView: its visible text is the symbol
            // handed to setSymbol.
            TextView t=(TextView)v;
            String s=t.getText().toString();
            mossiera.setSymbol(m,s);
            dismiss();
        }
    };

    private View.OnClickListener listenernullo = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Passes null instead of a symbol text for the chosen move.
            mossiera.setSymbol(m,null);
            dismiss();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    public static FinestraDialogoSimboli creaFinestra(Mossa m,Mossiera mossiera)
    {
        FinestraDialogoSimboli finestra=new FinestraDialogoSimboli();
        finestra.m=m;
        finestra.mossiera=mossiera;
        return finestra;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista=inflater.inflate(R.layout.layout_dialog_simboli, container, false);
        LinearLayout vl=(LinearLayout)vista.findViewById(R.id.layout_sinistro);

        int n=vl.getChildCount();
        for(int i=0;i<n;i++)
        {
            vl.getChildAt(i).setOnClickListener(listener);
            TextView t=(TextView)vl.getChildAt(i);
            // Each symbol is shown in the typeface returned by Mossiera.getFont.
            t.setTypeface(Mossiera.getFont());
        }

        // The right column gets the same listener and typeface as the left.
        vl=(LinearLayout)vista.findViewById(R.id.layout_destro);
        n=vl.getChildCount();
        for(int i=0;i<n;i++)
        {
            vl.getChildAt(i).setOnClickListener(listener);
            TextView t=(TextView)vl.getChildAt(i);
            t.setTypeface(Mossiera.getFont());
        }

        vista.findViewById(R.id.nessuno).setOnClickListener(listenernullo);
        return vista;
    }

}
