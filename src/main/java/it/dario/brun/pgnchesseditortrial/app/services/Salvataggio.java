/*
 * Saves games from the shared game list to a file, as a service. onStartCommand picks the games on
 * the thread that starts the service: those at the indices in the "INDICI" extra, or all of them
 * when that extra is absent. It then starts a new thread where run writes them to the chosen file
 * and stops the service.
 */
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Salvataggio extends Service implements Runnable{
	
	private File file;
	private List<Partita> partite;

	@Override
	public void run() {
		try{
			long tempo=System.currentTimeMillis();
			// Passing false opens the file for overwriting, so earlier content is replaced rather
			// than appended to.
			FileWriter writer= new FileWriter(file, false);
			BufferedWriter scrive = new BufferedWriter(writer);
			try{
				for(int i=0; i< partite.size(); i++){
					// Games are written in list order, each through its own save method on the
					// shared buffered writer.
					partite.get(i).salvalaPartita(scrive);
				}
			}finally{
				// Closing the buffered writer flushes it. Without this, the tail of the output
				// would be lost. The file is closed also when a write fails.
				scrive.close();
				writer.close();
			}
			Log.d("salvataggio", "tempo trascorso "+(System.currentTimeMillis()-tempo));
		}catch(IOException e){
			Log.d("errore ", e.toString());
			// The toast must be shown on the main thread, so it is posted to the main looper from
			// this worker thread.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, R.string.salvataggiofallito, Toast.LENGTH_LONG).show());
		}
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The list is rebuilt on each start, so games from an earlier request are not saved again.
		partite= new ArrayList<Partita>();
		file=(File) intent.getSerializableExtra("URI");
		int[] indici= intent.getIntArrayExtra("INDICI");
		if(indici==null){
			for(int i=0; i< ListaPartite.getNumPartite(); i++){
				partite.add(ListaPartite.getPartita(i));
			}
		}else{
			for(int i=0; i< indici.length; i++){
				partite.add(ListaPartite.getPartita(indici[i]));
			}
		}
		new Thread(this).start();
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

}
