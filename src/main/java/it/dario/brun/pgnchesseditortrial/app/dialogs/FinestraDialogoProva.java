/*
 * Shows a small untitled dialog asking the user whether to open the store page of another app,
 * with yes and no buttons wired in onCreateView. The yes listener first tries a market: scheme URI
 * and falls back to a web address, then closes the dialog; the no listener only closes it.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * Questa classe rappresenta l'oggetto che gestisce la finestra di dialogo
 * che invita l'utente ad aprire nello store la pagina della versione completa dell'app.
 *
 */

public class FinestraDialogoProva extends DialogFragment {
    private static final String PACKAGENAME="com.example.pgnchesseditor.app";
    /**
     * Joined with PACKAGENAME to form the store URI; the web address below already contains the
     * same identifier.
     */
    private static final String MARKET="market://details?id=";
    private static final String INDIRIZZO="https://play.google.com/store/apps/details?id=com.example.pgnchesseditor.app";

    private View.OnClickListener listenersi= new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // If no installed app handles the market: scheme, startActivity throws
            // ActivityNotFoundException and the same page is opened by web address instead; a
            // failure of that second call is not caught.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET + PACKAGENAME)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INDIRIZZO)));
            }
            // Runs after either branch, so the dialog closes once the store page has been
            // launched.
            dismiss();
        }
    };

    private View.OnClickListener listenerno=new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista=inflater.inflate(R.layout.layout_dialog_prova, container, false);
        Button bsi=(Button)vista.findViewById(R.id.button_si);
        Button bno=(Button)vista.findViewById(R.id.button_no);
        bno.setOnClickListener(listenerno);
        bsi.setOnClickListener(listenersi);
        return vista;
    }
}
