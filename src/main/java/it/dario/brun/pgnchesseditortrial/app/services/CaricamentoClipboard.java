package it.dario.brun.pgnchesseditortrial.app.services;

import android.app.Service;
import android.content.ClipboardManager;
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
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Questa classe funziona come Service e va chiamata per avviare il caricamento
 * della partita contenuta nella clipboard all'interno della lista statica delle
 * partite. Le partite vengono immesse a mano a mano che sono lette.
 */

public class CaricamentoClipboard extends Service implements Runnable {


    private String text;

    @Override
    public void run(){
        // Null text means there is nothing to load, so no parse is attempted.
        if(text!= null) {
            startParsingFile(new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))));
        }
        stopSelf();
    }

    private void startParsingFile(BufferedReader scan) {
        long tempo=System.currentTimeMillis();
        try{
            Partita partita;
            // Each parsed game goes into the shared list at once, while later games are still
            // being read.
            while((partita= Partita.getPartita(scan))!= null){
                ListaPartite.addPartita(partita);
            }
        }catch(Exception e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, R.string.letturafallita, Toast.LENGTH_LONG).show());
        }
        Log.d("tempo caricamento: ", ""+(System.currentTimeMillis()-tempo));
    }

    /**
     * Reads only the first item of the primary clip. text becomes null when there is no clip or
     * the item has no text.
     */
    private void getPasteString(){
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip()){
            CharSequence contenuto= clipboard.getPrimaryClip().getItemAt(0).getText();
            text= contenuto!= null ? contenuto.toString() : null;
        }else{
            text=null;
        }
    }

    /**
     * Quando il servizio viene avviato viene creato un nuovo thread
     * su cui viene fatto partire il metodo necessario.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The clipboard is read here, on the calling thread, before the worker starts. run only
        // parses the text already captured.
        getPasteString();
        new Thread(this).start();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }
}
