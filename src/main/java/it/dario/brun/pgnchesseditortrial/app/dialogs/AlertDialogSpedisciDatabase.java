package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Una finestra di dialogo in cui si chiede all'utente se salvare una partita
 * nel database.
 */

public class AlertDialogSpedisciDatabase extends DialogFragment {

    /**
     * viewuno holds the question and the two buttons; viewdue takes its place to show the outcome.
     */
    private View viewuno;//La vista di default
    private View viewdue;//La vista caricata dopo l'operazione

    private String message;//Il messaggio di default
    private Partita partita;
    private UpdateHandler handler;//Un Handler utilizzato per aggiornare la finestra
    /**
     * This is the Bundle key under which inviaMessaggio stores the text to display.
     */
    private static final String URLPARAMETERS = "urlparameters";
    private static final int TERMINA_WHAT = 1;//Permette di identificare un messaggio

    /**
     * Utilizzato per creare la finestra di dialogo
     * @param messaggio  Il messaggio da mostrare all'utente
     * @param part       La partita
     * @return           Un riferimento alla finestra appena creata
     */
    public static AlertDialogSpedisciDatabase creaFinestra(String messaggio, Partita part) {
        AlertDialogSpedisciDatabase finestra = new AlertDialogSpedisciDatabase();
        // The handler is bound to the looper of the calling thread, so creaFinestra must run on
        // the UI thread for handleMessage to touch views.
        finestra.handler = new UpdateHandler(finestra);
        finestra.message = messaggio;
        finestra.partita = part;
        return finestra;
    }

    /**
     * Chiamato quando l'applicazione va in pausa
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause does not stop an upload that has already started on its own thread.
        dismiss();
    }

    /**
     * Chiamato se la finestra viene creata
     * @param savedInstanceState    Variabili salvate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Cambia il layout visualizzato nella finestra
     * @param message Il messaggio visualizzato
     */
    private void changeLayout(String message) {
        // This needs the fragment's view to still exist. The contents of layoutone are replaced by
        // viewdue, which carries the result text.
        ViewGroup parent = (ViewGroup) getView().findViewById(R.id.layoutone);
        parent.removeAllViews();
        TextView textView = viewdue.findViewById(R.id.dialog_text);
        textView.setText(message);
        parent.addView(viewdue);
    }

    /**
     * Utilizzato per inviare il messaggio da visualizzare nella finestra tramite
     * l'handler.
     * @param tipo  Il tipo di messaggio
     * @param mess  Lo stesso messaggio
     */
    private void inviaMessaggio(int tipo, String mess) {
        // Results go through the handler because the upload runs off the UI thread, and views may
        // only be changed on that thread.
        Message message = handler.obtainMessage(tipo);
        Bundle bundle = new Bundle();
        bundle.putString(URLPARAMETERS, mess);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Richiama il server e cerca di effettuare l'upload della partita sul database
     * @return Il numero restituito dal server (1 se la partita è stata salvata),
     * oppure -1 in caso di errore.
     */
    private int salvaAlDatabase() {
        // Sends the game as JSON and expects the response body to be a single integer.
        int righeImportate;
        try {
            int[] indici = new int[1];
            // getJSON takes an array; here it holds only the value ListaPartite.getIndice returns
            // for this game.
            indici[0] = ListaPartite.getIndice(partita);
            URL url = new URL("https://games-upload.example/chess/insertusergame.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            String urlParameters = Partita.getJSON(indici);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // Get Response
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder response = new StringBuilder();
            // A read error keeps the lines received so far, and the parse below decides the
            // outcome.
            try {
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
            }
            catch (Exception e) {

            }
            // Any body that is not an integer, including an empty one, makes parseInt throw, and
            // the method then returns -1.
            righeImportate = Integer.parseInt(response.toString());
            Log.d("righe",righeImportate+"");
        } catch (Exception e) {
            Log.d("Errore ",e.toString());
            righeImportate = -1;
        }
        return righeImportate;
    }

    /**
     * Chiamato quando la finestra viene creata.
     * La vista utilizzata come default è formata da un messaggio e due bottoni
     * (si e no). Se l'utente clicca sul bottone "si", l'applicazione richiama
     * il server e prova ad effettuare l'upload della partita, nel
     * caso l'utente clicchi su "no", si limita a chiudere la finestra di dialogo.
     * Se l'upload è andato a buon fine, mostra un messaggio "successo" all'utente,
     * in caso contrario mostra un messaggio "errore"
     * @param inflater              Il LayoutInflater corrente
     * @param container             L'elemento contenitore
     * @param savedInstanceState    Variabili salvate
     * @return                      La vista creata
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_salvataggio, container, false);
        viewuno = inflater.inflate(R.layout.layout_alert_dialog, container, false);
        ((ViewGroup)view).addView(viewuno);
        ((TextView)viewuno.findViewById(R.id.intestazione)).setText(message);
        Button bottone = viewuno.findViewById(R.id.button_si);
        bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read while the dialog is attached: the answer may come after it is dismissed.
                final Resources risorse = getResources();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String stringa;
                        // If the fields are incomplete, the network call is skipped entirely.
                        if (!partita.campiCompleti()) stringa = risorse.getString(R.string.campiincompleti);
                        else {
                            // A result of -1 shows databaseerror and 1 shows databaseok; any other
                            // number, for example 0, shows databaseko.
                            int result = salvaAlDatabase();
                            if (result == -1) {
                                stringa = risorse.getString(R.string.databaseerror);
                            }
                            else if (result == 1) {
                                stringa = risorse.getString(R.string.databaseok);
                            }
                            else {
                                stringa = risorse.getString(R.string.databaseko);
                            }
                        }
                        inviaMessaggio(TERMINA_WHAT, stringa);
                    }
                };
                // Network access is not allowed on the Android main thread, so the upload runs on
                // a new thread.
                new Thread(runnable).start();
            }
        });
        bottone = viewuno.findViewById(R.id.button_no);
        bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This view is inflated here so changeLayout can show it later; the yes button cannot fire
        // before this method returns.
        viewdue = inflater.inflate(R.layout.layout_dialog, container, false);
        return view;
    }


    /**
     * L'handler utilizzato per aggiornare l'interfaccia della finestra di dialogo
     */
    static class UpdateHandler extends Handler {
        /**
         * The class is static and holds a weak reference, so queued messages do not keep a closed
         * dialog in memory.
         */
        private WeakReference<AlertDialogSpedisciDatabase> dialog;//Un riferimento alla finestra di dialogo

        /**
         * Utilizzato per creare l'handler
         * @param dialogo   La finestra di dialogo
         */
        public UpdateHandler(AlertDialogSpedisciDatabase dialogo) {
            dialog = new WeakReference<>(dialogo);
        }

        /**
         * Ottiene un riferimento alla finestra di dialogo
         * @return  La finestra di dialogo
         */
        public AlertDialogSpedisciDatabase get() {
            return dialog.get();
        }

        /**
         * Se la finestra esiste ancora, si occupa di aggiornare la visualizzazione
         * mediante un nuovo messaggio.
         * @param message   Il messaggio di aggiornamento.
         */
        @Override
        public void handleMessage(Message message) {
            AlertDialogSpedisciDatabase dialogo = dialog.get();
            // Only TERMINA_WHAT is handled, and only while the dialog still shows its view.
            if (message.what == TERMINA_WHAT && dialogo != null && dialogo.getView() != null) {
                dialogo.changeLayout(message.getData().getString(URLPARAMETERS));
            }
        }
    }
}
