package it.dario.brun.pgnchesseditortrial.app.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Questa classe funziona come Service e va chiamata per avviare il caricamento
 * del file indicato dall'URI all'interno della lista statica delle partite.
 * Le partite vengono immesse a mano a mano che sono lette.
 */

public class Caricamento extends Service implements Runnable {

	private Uri uri;

	/**
	 * Picks a reader by URI scheme. Returns null for any other scheme or when opening fails.
	 */
	private BufferedReader getScanner(Uri uri) {
		String schema;
		try{
			// A URI with no scheme is read as the game text itself, from its string form.
			if((schema=uri.getScheme())== null)
				return new BufferedReader(new InputStreamReader(new
						ByteArrayInputStream(this.uri.toString().getBytes())));
			if(schema.equals("content")){
				return new BufferedReader(new InputStreamReader(
						getContentResolver().openInputStream(uri)));
			}
			else {
				if(schema.equals("http")){
					// Matches "http" exactly, so "https" falls through to the null branch.
					HttpURLConnection httpURLConnection =(HttpURLConnection) (new URL(uri.toString())).openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.connect();
					return new BufferedReader(new
							InputStreamReader(httpURLConnection.getInputStream()));
				}
				else {
					if(schema.equals("file")){
						return new BufferedReader(new InputStreamReader(new
								FileInputStream(uri.getPath())));
					}
					else {
						Log.d("lo schema è", schema);
						return null;
					}
				}
			}
		}catch(Exception e) {
			Log.d("Errore ", ""+e);
			return null;
		}

	}

	@Override
	public void run() {
		System.gc();
		// getScanner runs on the worker thread started in onStartCommand, so network and file
		// access stay off the calling thread.
		startParsingFile(getScanner(uri));
		stopSelf();
	};

	/**
	 * Questo metodo legge le partite dal reader e le aggiunge
	 * alla lista statica delle partite.
	 */

	private void startParsingFile(BufferedReader scan) {
		long tempo=System.currentTimeMillis();
		// The reader, and with it the file or connection, is closed when the loop ends.
		try(scan){
			Partita partita;
			// A source that could not be opened gives no reader: that is a failed read too.
			if(scan==null)
				throw new IOException();
			// Games are added one at a time as they are parsed, so the list grows during loading.
			// A null from getPartita ends the loop.
			while((partita= Partita.getPartita(scan))!= null){
				ListaPartite.addPartita(partita);
			}
		}catch(Exception e){
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, R.string.letturafallita, Toast.LENGTH_LONG).show());
		}
		Log.d("tempo caricamento: ", ""+(System.currentTimeMillis()-tempo));
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
	 * Quando il servizio viene avviato viene creato un nuovo thread
	 * su cui viene fatto partire il metodo necessario.
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Expects the Uri under the extra key "URI".
		uri=intent.getParcelableExtra("URI");
		new Thread(this).start();
		// The service is not restarted if its process is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

}
