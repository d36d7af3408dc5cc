package it.dario.brun.pgnchesseditortrial.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Questa classe funziona come Service e va chiamata per avviare il caricamento da database
 * all'interno della lista statica delle partite. Si può specificare il tipo di database,
 * mentre i parametri della richiesta HTTP vengono passati tramite l'Intent.
 * La risposta del server viene poi letta come lista di partite.
 */

public class CaricamentoDatabase extends Service implements Runnable {

    /**
     * Endpoint for DATABASEGENERIC and for any unknown database type.
     */
    private static final String INDIRIZZO= "https://db.example/chess/selectgames.php";
    private static final String INDIRIZZOUTENTI="https://db.example/chess/selectusersgames.php";

    /**
     * Intent extra key that selects the endpoint. Its value is DATABASEGENERIC or DATABASEUSERS.
     */
    public static final String DATABASETYPE= "DatabaseType";
    public static final int DATABASEGENERIC=0;
    public static final int DATABASEUSERS=1;

    private String indirizzo;
    private String urlParameters;

    public CaricamentoDatabase() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Quando il servizio viene avviato si crea un thread su cui eseguire il caricamento
     * e si forniscono al servizio i parametri di richiesta
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent as the POST body exactly as given.
        urlParameters= intent.getStringExtra("URLPARAMETERS");
        // A missing DATABASETYPE extra selects the generic database.
        indirizzo= getURL(intent.getIntExtra(DATABASETYPE,DATABASEGENERIC) );
        new Thread(this).start();
        return Service.START_NOT_STICKY;
    }

    private BufferedReader getScanner(){
        try{
            HttpURLConnection httpURLConnection= (HttpURLConnection) new URL(indirizzo).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // The body must be written and closed before getInputStream, which completes the
            // request and reads the response.
            DataOutputStream outputStream= new DataOutputStream(httpURLConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the parameters must be ASCII to
            // arrive intact.
            outputStream.writeBytes(urlParameters);
            outputStream.flush();
            outputStream.close();
            return new BufferedReader(new InputStreamReader((httpURLConnection.getInputStream())));
        }catch (Exception e){
            Log.d("Errore ", ""+e);
            return null;
        }
    }

    @Override
    public void run() {
        System.gc();
        // Network I/O happens here, on the worker thread.
        startParsingFile(getScanner());
        stopSelf();
    }

    private void startParsingFile(BufferedReader scan) {
        long tempo=System.currentTimeMillis();
        // The reader, and with it the connection, is closed when the loop ends.
        try(scan){
            Partita partita;
            // A request that failed gives no reader: that is a failed load too.
            if(scan==null)
                throw new IOException();
            while((partita= Partita.getPartita(scan))!= null){
                ListaPartite.addPartita(partita);
            }
        }catch(Exception e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, R.string.databaseerror, Toast.LENGTH_LONG).show());
        }
        Log.d("tempo caricamento: ", ""+(System.currentTimeMillis()-tempo));
    }

    /**
     * Unknown values fall back to the generic endpoint, the same as DATABASEGENERIC.
     */
    private static final String getURL(int value){
        switch (value){
            case DATABASEUSERS: return INDIRIZZOUTENTI;
            case DATABASEGENERIC: return INDIRIZZO;
            default: return INDIRIZZO;
        }
    }
}
