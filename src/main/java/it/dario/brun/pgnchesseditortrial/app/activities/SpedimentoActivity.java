/*
 * Sends every game held by ListaPartite to a server as one JSON body and shows first a progress
 * bar, then an hourglass, then how many games the server saved. onCreate builds the screen, sets
 * lunghezzaArray and starts a background thread that runs spedisciPartite. The background steps
 * report through Message objects posted to UpdateHandler, which runs on the main thread and moves
 * the screen through each phase. CustomOutputStream writes the body one byte at a time and reports
 * its offset. The back button does nothing, so the exit button shown at the end is the way out.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Messaggero;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.Clessidra;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/*invia tutte le partite al server in formato JSON, mostrando l'avanzamento dell'invio e il numero
di partite salvate */
public class SpedimentoActivity extends AppCompatActivity implements Runnable, Messaggero {
    public static final String INDIRIZZO = "https://games.example/chess/insertgame.php";
    public static final String INDIRIZZOUTENTI =
            "https://games.example/chess/insertusergame.php";
    public static final String INDIRIZZOPROVA = "https://games.example/chess/insertgameprova.php";
    private static final String PERCENTUALE = "Percentuale";
    private static final String SUCCESSO = "Successo";

    /**
     * Message codes, normally posted in this order: SPEDISCI once, INCREMENTA many times, COMPLETA
     * once and TERMINA last.
     */
    private static final int INCREMENTA_WHAT = 1;
    private static final int TERMINA_WHAT = 2;
    private static final int SPEDISCI_WHAT = 3;
    private static final int COMPLETA_WHAT = 4;

    private TextView textview;

    private Clessidra clessidra;
    private BarraCompletamento barra;
    private TextView textviewPercentuale;
    /**
     * The divisor for the shown percentage. It starts as the game count and is replaced by the
     * body's byte length once writing begins, so later offsets are scaled against bytes.
     */
    private int lunghezzaArray;

    private Button esci;

    private UpdateHandler myhandler;


    /**
     * Runs on the background thread and blocks. It posts the JSON, joins every response line and
     * parses the result as an int. Any exception, such as a network error or a reply that is not a
     * number, is logged and gives 0. A read error inside the loop is ignored, and the lines read
     * so far are still parsed.
     */
    private int salvaAlDatabase(String json) {

        int ris = 0;
        try {
            URL url = new URL(SpedimentoActivity.INDIRIZZOUTENTI);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Writing through CustomOutputStream is what produces the progress messages for the
            // bar.
            CustomOutputStream writer = new CustomOutputStream(conn.getOutputStream());
            writer.write(json.getBytes(Charset.forName("UTF-8")));
            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            StringBuilder builder = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) builder.append(line);
            } catch (Exception e) {
            }
            Log.d("righe", builder.toString());
            //il server risponde con il numero di partite salvate
            ris = Integer.parseInt(builder.toString());
        } catch (Exception e) {
            Log.d("Errore ", e.toString());

        }
        return ris;
    }


    /**
     * Messaggero callback that may be called from any thread. It carries a raw count, not a
     * percentage; settaTextView divides it by lunghezzaArray.
     */
    @Override
    public void sendMessage(int percentuale) {
        Message message = myhandler.obtainMessage(INCREMENTA_WHAT);
        Bundle bundle = new Bundle();
        bundle.putInt(PERCENTUALE, percentuale);
        message.setData(bundle);
        myhandler.sendMessage(message);

    }

    /**
     * Selects every game by index, for example {0, 1, 2} for three games, or an empty array when
     * there are none.
     */
    private int[] getIndici() {
        int tot = ListaPartite.getNumPartite();
        int[] res = new int[tot];
        for (int i = 0; i < tot; i++) res[i] = i;
        return res;
    }

    /**
     * The JSON is built before SPEDISCI switches the screen to the sending phase. TERMINA then
     * carries the server's count, or 0 on failure.
     */
    public void spedisciPartite() {

        String json = Partita.getJSON(getIndici(), this);
        inviaMessaggio(SPEDISCI_WHAT, 0);
        inviaMessaggio(TERMINA_WHAT, salvaAlDatabase(json));
    }


    private void riassetta() {
        textview.setText(getResources().getString(R.string.spedimento));
        settaTextView(0);
    }

    /**
     * Swaps the bar and percentage for the running hourglass while the server response is awaited.
     */
    private void triassetta() {
        textview.setText(getResources().getString(R.string.rispostaserver));
        barra.setVisibility(View.INVISIBLE);
        textviewPercentuale.setVisibility(View.INVISIBLE);
        clessidra.setVisibility(View.VISIBLE);
        clessidra.start();


    }

    /**
     * Stops the hourglass and reveals the exit button, which is the only way to leave the screen.
     */
    private void termina(int n) {
        textview.setText(getResources().getString(R.string.partitespedite) + " " + n);
        clessidra.stop();
        clessidra.setVisibility(View.INVISIBLE);
        esci.setVisibility(View.VISIBLE);
    }


    @Override
    public void run() {
        spedisciPartite();
    }

    private void inviaMessaggio(int tipo, int percentuale) {
        Message message = myhandler.obtainMessage(tipo);
        Bundle bundle = new Bundle();
        bundle.putInt(PERCENTUALE, percentuale);
        message.setData(bundle);
        myhandler.sendMessage(message);

    }

    /**
     * For example, n = 50 and lunghezzaArray = 200 fill a quarter of the bar and show "25%". With
     * no games, 0/0 gives NaN, and casting it to int shows "0%".
     */
    private void settaTextView(int n) {
        barra.setCompletamento((float) n / lunghezzaArray);
        textviewPercentuale.setText(getPercentuale(n));
        barra.invalidate();
    }

    private String getPercentuale(int n) {
        int percentuale = (int) (((float) n / lunghezzaArray) * 100);
        return "" + percentuale + "%";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        creaLayoutCaricamento();

        lunghezzaArray = ListaPartite.getNumPartite();

        // Started last, because the handler, the views and lunghezzaArray must exist before the
        // first message arrives.
        new Thread(this).start();

    }

    @Override
    public void onBackPressed() { //con il classico tocco del tasto indietro, non si deve far tornare indietro
    }


    @Override
    protected void onDestroy() {
        // Stops the hourglass animation if the activity is destroyed while waiting.
        if (clessidra != null) clessidra.stop();
        super.onDestroy();
    }


    private void creaLayoutCaricamento() {
        setContentView(R.layout.activity_spedimento);

        myhandler = new UpdateHandler(this);


        View radice = findViewById(R.id.radice);
        radice.setBackground(new SfondoIniziale(this, false, false));
        ViewGroup viewGroup = (ViewGroup) radice;
        // Children are picked by position, so the layout must keep a BarraCompletamento at index 1
        // and a Clessidra at index 3, or the casts fail.
        barra = (BarraCompletamento) viewGroup.getChildAt(1);
        clessidra = (Clessidra) viewGroup.getChildAt(3);
        int[] grandezza = ScacchieraView.getScreenDimension(this);
        // The bar is 80% of the screen width and one tenth of that tall; a width of 1080 px gives
        // 864 by 86. The hourglass is a square of half the width.
        int larghezza = (int) (grandezza[0] * .8);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(larghezza,
                larghezza / 10);
        barra.setLayoutParams(parms);

        int dimensioni = grandezza[0] / 2;
        LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(dimensioni, dimensioni);
        clessidra.setLayoutParams(parms2);

        textview = (TextView) findViewById(R.id.finduno);
        textviewPercentuale = (TextView) findViewById(R.id.percentuale);

        // Label shown while the JSON is being built.
        textview.setText(getResources().getString(R.string.compressione));

        esci = (Button) findViewById(R.id.button_esci);
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        esci.setVisibility(View.INVISIBLE);
    }


    /**
     * Wraps the connection's output stream so that a whole-array write reports its progress. Bytes
     * still reach the underlying stream through FilterOutputStream's single-byte write.
     */
    private class CustomOutputStream extends FilterOutputStream {
        /**
         * Creates a new <code>CustomOutputStream</code>.
         *
         * @param out the underlying output stream
         */
        public CustomOutputStream(OutputStream out) {
            super(out);
        }

        //scrive un byte alla volta, notificando l'avanzamento circa ogni centesimo dei dati
        @Override
        public void write(byte[] b) throws IOException {
            // From here on, percentages are measured in bytes of the body.
            lunghezzaArray = b.length;
            int i = 0;
            // Reporting step. 5000 bytes give ri = 50 and messages at offsets 0, 50, … 4950, which
            // is 100 updates. Arrays of 100 bytes or fewer report every byte. The last offset
            // stays below the length, so COMPLETA, not the bar, ends this phase.
            int ri = b.length > 100 ? b.length / 100 : 1;
            while (i < b.length) {
                if (i % ri == 0) sendMessage(i);
                write(b[i]);
                i++;
            }
            inviaMessaggio(COMPLETA_WHAT, 0);
        }
    }


    /**
     * Holds the activity only through a WeakReference. When the activity has been collected, each
     * message is dropped without touching views or ListaPartite.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<SpedimentoActivity> activityRef;

        public UpdateHandler(SpedimentoActivity activity) {
            activityRef = new WeakReference<SpedimentoActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {

            SpedimentoActivity activity = activityRef.get();
            if (msg.what == INCREMENTA_WHAT) {
                int percentuale = msg.getData().getInt(PERCENTUALE, 0);
                if (activity != null) activity.settaTextView(percentuale);
            }else if(msg.what == SPEDISCI_WHAT){
                if (activity != null) {
                    // Runs on the main thread once the JSON has been built and before the body is
                    // written.
                    ListaPartite.aggiorna();
                    activity.riassetta();
                }

            }else if(msg.what == COMPLETA_WHAT){
                if (activity != null) activity.triassetta();
            }else if(msg.what == TERMINA_WHAT){
                // TERMINA reuses the PERCENTUALE key to carry the count of saved games.
                int percentuale = msg.getData().getInt(PERCENTUALE, 0);
                if (activity != null) activity.termina(percentuale);
            }
        }

    }


}
