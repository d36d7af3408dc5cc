/*
 * Writes a list of games to the File passed as the URI extra, using either all games or those
 * whose indices come in the INDICI extra. onCreate builds the list, then the storage check runs
 * carica either at once or after the user grants the request. carica shows a progress layout and
 * writes on a new thread. The worker posts progress and a final message to UpdateHandler. On the
 * final message the handler shows a toast if writing failed, refreshes ListaPartite and finishes.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogPersonalizzata;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SalvataggioActivity extends AppCompatActivity implements Runnable,ActivityCompat.OnRequestPermissionsResultCallback{
	private UpdateHandler myhandler;
	private List<Partita> partite;
	private BarraCompletamento barra;
	private TextView textview;
	private File file;
	private boolean errore;
	
	/**
	 * Message what codes telling the final message apart from a progress update.
	 */
	private static final int TERMINA_WHAT=2;
	private static final int INCREMENTA_WHAT=1;
	private static final String PERCENTUALE="Percentuale";
	
	private	void creaDialogPermessi(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if(prev!=null)ft.remove(prev);
		ft.addToBackStack(null);
		
		AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.request_storage_permission), new AlertDialogPersonalizzata.PositiveCallback() {
			@Override
			public void callbackMethod() {
				// Request code 2 is the one onRequestPermissionsResult checks.
				ActivityCompat.requestPermissions(SalvataggioActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
			}
		}).show(ft, "dialog");
	}
	
	private void controllaPermessi(){
		// Both read and write must already be granted; otherwise the explanation dialog comes
		// first.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				) {
			carica();
		} else {
			creaDialogPermessi();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 2) {
			// Storage permission request.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				carica();
			} else {
				finish();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void run() {
		salvaPartite();
		// Sent even when writing threw; errore then tells the user the games were not saved.
		inviaMessaggio(TERMINA_WHAT, ListaPartite.getNumPartite());
	}
	
	private void salvaPartite(){
		// false truncates any existing content. Try-with-resources closes both writers even when
		// writing throws.
		try(FileWriter f=new FileWriter(file,false);
			BufferedWriter b=new BufferedWriter(f)){
			for(int i=0;i<partite.size();i++){
				partite.get(i).salvalaPartita(b);
				// i is the 0-based index of the game just written, so the last update sent is size
				// - 1.
				inviaMessaggio(INCREMENTA_WHAT, i);
			}
		}catch(IOException e){
			// An IOException stops the remaining games from being written; the handler reads
			// errore on the final message.
			errore=true;
		}
	}
	
	private void inviaMessaggio(int what,int percentuale){
		Message msg=myhandler.obtainMessage(what);
		Bundle b=new Bundle();
		// The PERCENTUALE key carries the raw index, not a percentage; settaTextView converts it.
		b.putInt(PERCENTUALE, percentuale);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	
	private void settaTextView(int i){
		// e.g. i = 49 of 200 gives 0.245 and text "24%". With an empty list no progress message is
		// sent, so this never divides by zero.
		barra.setCompletamento((float) i/(partite.size())); 
		textview.setText(getPercentuale(i));
		barra.invalidate();
	}
	
	private String getPercentuale(int i){
		int numero=(int)(((float)i/partite.size())*100); 
		return numero+"%";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		partite=new ArrayList<>();		
		// The extra is a serialized File despite its key name.
		file=(File)getIntent().getSerializableExtra("URI");
		int[] indici=getIntent().getIntArrayExtra("INDICI");
		if(indici==null){
			for(int i=0;i<ListaPartite.getNumPartite();i++){
				partite.add(ListaPartite.getPartita(i));
			}
		}else{
			for(int i=0;i<indici.length;i++){
				partite.add(ListaPartite.getPartita(indici[i]));
			}
		}
		// Runs after the list is built, so carica can start writing immediately when permission is
		// already held.
		controllaPermessi();
	}
	
	private void carica(){
		creaLayoutCaricamento();
		// creaLayoutCaricamento creates myhandler before the thread starts, which the worker's
		// inviaMessaggio calls depend on.
		new Thread(this).start();
	}
	
	private void creaLayoutCaricamento(){
		setContentView(R.layout.activity_find_games);
		((TextView)findViewById(R.id.finduno)).setText(getResources().getString(R.string.salvataggio));
		// Built on the main thread, so handleMessage runs there and can touch views.
		myhandler=new UpdateHandler(this);
		View v=findViewById(R.id.radice);
		v.setBackground(new SfondoIniziale(this, true, false));
		ViewGroup radice=(ViewGroup)v;
		barra=(BarraCompletamento)radice.getChildAt(1);
		int[] misure=ScacchieraView.getScreenDimension(this);
		int larghezza=(int)(0.8*misure[0]);
		LinearLayout.LayoutParams l2=new LinearLayout.LayoutParams(larghezza,larghezza/10);
		barra.setLayoutParams(l2);
		textview=(TextView)radice.getChildAt(2);
	}
	
	/**
	 * Left empty so back does nothing for the whole life of the activity and cannot interrupt a
	 * save.
	 */
	public void onBackPressed(){
		
	}
	
	private static class UpdateHandler extends Handler{
		private WeakReference<SalvataggioActivity> activityRef;
		
		public UpdateHandler(SalvataggioActivity activity){
			activityRef=new WeakReference<SalvataggioActivity>(activity);
		}
		
		public void handleMessage(Message msg){
			if (msg.what==INCREMENTA_WHAT) {
				int percentuale=msg.getData().getInt(PERCENTUALE,0);
				SalvataggioActivity s=activityRef.get();
				if(s!=null){
					s.settaTextView(percentuale);
				}
			} else if (msg.what==TERMINA_WHAT) {
				SalvataggioActivity s=activityRef.get();
				if(s!=null){
					if(s.errore)
						Toast.makeText(s, R.string.salvataggiofallito, Toast.LENGTH_LONG).show();
					// Runs whether or not saving failed.
					ListaPartite.aggiorna();
					s.finish();
				}
			}
		}
	}
	
	
	
}
