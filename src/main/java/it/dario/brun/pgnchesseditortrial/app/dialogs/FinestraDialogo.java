package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * La finestra di dialogo da mostrare all'utente
 */

public class FinestraDialogo extends DialogFragment {

    public static final String ID = "ID";//La chiave con cui viene salvato il messaggio
    /**
     * The message is saved under ID in onSaveInstanceState and restored in onCreate, so it
     * survives recreation of the window.
     */
    private String messaggio = null;//Il messaggio da mostrare all'utente

    /**
     * Utilizzato per creare la finestra di dialogo
     * @param messaggio         Il messaggio da mostrare all'utente
     * @return                  La finestra creata
     */
    public static FinestraDialogo creaFinestra(String messaggio) {
        // Create the window through this method, because the message is passed only here.
        FinestraDialogo finestra = new FinestraDialogo();
        finestra.messaggio = messaggio;
        return finestra;
    }

    /**
     * Richiamato se la finestra viene creata.
     * @param savedInstanceState    Variabili salvate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            // onCreate runs before onCreateView, so the restored text is in place before it is
            // shown.
            messaggio = savedInstanceState.getString(ID);
        }
    }

    /**
     * Salva nello stato le variabili all'interno di questa finestra
     * @param outState  Lo stato complessivo della finestra
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, messaggio);
    }

    /**
     * Mostra il messaggio da visualizzare
     * @param inflater              Il LayoutInflater utilizzato
     * @param container             La vista utilizzata
     * @param savedInstanceState    Lo stato precedente della finestra
     * @return                      La vista creata
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog, container, false);
        TextView intestazione = view.findViewById(R.id.dialog_text);
        intestazione.setText(messaggio);
        return view;
    }
}
