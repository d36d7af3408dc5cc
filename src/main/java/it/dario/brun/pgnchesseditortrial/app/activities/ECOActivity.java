/*
 * Shows a progress screen while it assigns an ECO opening code to every game in ListaPartite.
 * onCreate builds the layout and handler, then runs run() on a worker thread. That thread computes
 * each game's opening, stores its code as the "ECO" field and posts the game index. On the main
 * thread UpdateHandler moves the bar and percentage, and on TERMINA_WHAT refreshes ListaPartite
 * and finishes. Back presses are ignored so the screen stays until the pass ends.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.lang.ref.WeakReference;

public class ECOActivity extends AppCompatActivity implements Runnable {
	private UpdateHandler myhandler;
	private BarraCompletamento barra;
	private TextView textview;
	private static final int INCREMENTA_WHAT = 1;
	private static final int TERMINA_WHAT = INCREMENTA_WHAT+1;
	private static final String PERCENTUALE = "Percentuale";
			
	public void onBackPressed(){
		return;
	}
	
	public void run(){
		creaCodiciECO();
		inviaMessaggio(TERMINA_WHAT,ListaPartite.getNumPartite());
	}
	
	private void creaCodiciECO(){
		Partita partita;
		Apertura apertura;
		for(int i = 0; i<ListaPartite.getNumPartite(); i++){
			partita = ListaPartite.getPartita(i);
			partita.setApertura();
			apertura = partita.getApertura();
			// A game with no recognised opening keeps its fields unchanged.
			if(apertura!=null)
				partita.assegnaCaratteristica("ECO", apertura.getCode());
			// Sends the index just done, not a percentage; settaTextView converts it.
			inviaMessaggio(INCREMENTA_WHAT,i);
		}
	}
	
	private void inviaMessaggio(int messaggio, int percent){
	 	Message msg = myhandler.obtainMessage(messaggio);
	 	Bundle bundle = new Bundle();
	 	bundle.putInt(PERCENTUALE, percent);
	 	msg.setData(bundle);
	 	myhandler.sendMessage(msg);
	}
	
	/**
	 * Bound to the main thread because it is created in onCreate. Holds the activity weakly, so
	 * updates for a collected activity are dropped.
	 */
	private static class UpdateHandler extends Handler{
			
			private WeakReference<ECOActivity> activityRef;
			
			public UpdateHandler(ECOActivity activity){
				super();
				activityRef = new WeakReference<ECOActivity>(activity);
			}
			
			public void handleMessage(Message msg) {
				int percent;
				ECOActivity activity = activityRef.get();
				if(msg.what == INCREMENTA_WHAT){
					percent = msg.getData().getInt(PERCENTUALE, 0);
					if(activity!=null)
					activity.settaTextView(percent);
				}
				else if(msg.what == TERMINA_WHAT){
					if(activity!=null){
					// ListaPartite is refreshed only while the activity is still reachable.
					ListaPartite.aggiorna();
					activity.finish();
					}
				}
			}
		}
	
	private void settaTextView(int num){
		// With 200 games and index 49, the bar gets 49/200 = 0.245 and the text reads "24%",
		// because the cast truncates 24.5.
		barra.setCompletamento(num/(float)ListaPartite.getNumPartite());
		textview.setText(getPercentuale(num));
		barra.invalidate();
	}
	
	private static String getPercentuale(int elementi){
		return (int)((elementi/(float)ListaPartite.getNumPartite())*100)+"%";
	}
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		creaLayoutCaricamento();
		new Thread(this).start();
	}
	
	private void creaLayoutCaricamento(){
		setContentView(R.layout.activity_find_games);
		myhandler = new UpdateHandler(this);
	    View radice = findViewById(R.id.radice);
	    radice.setBackground(new SfondoIniziale(this, true, false));
	    ViewGroup radice2 = (ViewGroup)radice;
	    // The bar, then the percentage text, are taken by their child positions 1 and 2 in the
	    // layout.
	    barra = (BarraCompletamento)radice2.getChildAt(1);
	    int[] screens = ScacchieraView.getScreenDimension(this);
	    // The bar is 80% of the first screen dimension wide and a tenth of that high.
	    int totale = (int) (screens[0]*0.8);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totale, totale/10);
	    barra.setLayoutParams(params);
	    textview = (TextView)radice2.getChildAt(2);
	   
	    }
 
	}
