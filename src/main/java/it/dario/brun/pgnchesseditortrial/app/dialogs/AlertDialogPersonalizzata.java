package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;

/**
 * Una finestra di dialogo in cui si chiede all'utente una conferma
 */

public class AlertDialogPersonalizzata extends DialogFragment {

    /**
     * Create this window through creaFinestra: message and eseguibile are set only there and are
     * not saved to the Bundle.
     */
    private String message;//Il messaggio da mostrare all'utente
    private Eseguibile eseguibile;//L'interfaccia da chiamare se l'utente conferma

    /**
     * Un Eseguibile che chiama callbackMethod se l'utente conferma.
     */
    public static abstract class PositiveCallback implements Eseguibile {

        public abstract void callbackMethod();

        @Override
        public void esegui() {
            callbackMethod();
        }
    }

    /**
     * Utilizzato per creare la finestra di dialogo
     * @param messaggio  Il messaggio da mostrare all'utente
     * @param esegui     L'azione da eseguire se l'utente conferma
     * @return Un riferimento alla finestra creata
     */
    public static AlertDialogPersonalizzata creaFinestra(String messaggio, Eseguibile esegui) {
        AlertDialogPersonalizzata finestra = new AlertDialogPersonalizzata();
        finestra.message = messaggio;
        finestra.eseguibile = esegui;
        return finestra;
    }

    /**
     * Chiamato quando l'applicazione va in pausa
     */
    @Override
    public void onPause() {
        super.onPause();
        // The window is closed whenever the app pauses, so the user has to ask again afterwards.
        dismiss();
    }

    /**
     * Chiamato se la finestra viene creata
     * @param savedInstanceState    Variabili salvate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has no title bar; the message text in the layout acts as the heading.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Una volta creata la finestra, mostra al suo interno il testo del messaggio e
     * due bottoni. Se l'utente preme su uno dei due bottoni si occupa di richiamare
     * l'interfaccia da eseguire (nel caso l'utente prema "si"), oppure
     * si limita a chiudere la finestra (nel caso l'utente prema "no").
     * @param inflater              Il LayoutInflater corrente
     * @param container             L'elemento contenitore
     * @param savedInstanceState    Variabili salvate
     * @return                      La vista creata
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alert_dialog, container, false);
        TextView intestazione = view.findViewById(R.id.intestazione);
        intestazione.setText(message);
        Button bottone = view.findViewById(R.id.button_si);
        bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On yes, the action runs before the window closes; the no button only closes it.
                eseguibile.esegui();
                dismiss();
            }
        });
        bottone = view.findViewById(R.id.button_no);
        bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
