/*
 * Start screen of the app. onCreate starts a background thread whose run() calls
 * ListaPartite.caricaAperture, then sets up the layout and its two buttons on the main thread;
 * nothing here waits for that thread to finish. One button opens FileChooserActivity and the other
 * ListaPartiteActivity, and each calls finish() so that this screen leaves the back stack.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

public class ActivityIniziale extends Activity 
                            implements Runnable{

	/**
	 * Calling finish() right after startActivity means Back from the file chooser does not return
	 * to this screen.
	 */
	private void continua(){
			startActivity(new Intent(ActivityIniziale.this, FileChooserActivity.class));
			finish();
	}
	
	private void prosegui(){
		startActivity(new Intent(ActivityIniziale.this, ListaPartiteActivity.class));
		finish();
	}
	
	@Override
	public void run() {
		// Runs on the thread started in onCreate, so loading the openings happens alongside the
		// rest of onCreate.
		ListaPartite.caricaAperture(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carico le aperture in un thread separato
		new Thread(this).start();
		// Board images are assigned before the layout is inflated, while the openings may still be
		// loading.
		ScacchieraView.assegnaImmagini(this);
		this.setContentView(R.layout.activity_activity_iniziale);
		Button apri = (Button) this.findViewById(R.id.apri_button_view);
		Button carica = (Button) this.findViewById(R.id.carica_button_view);
		
		View.OnClickListener apriListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				continua();
			}
		};
		
		View.OnClickListener caricaListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prosegui();
				
			}
		};
		
		apri.setOnClickListener(apriListener);
		carica.setOnClickListener(caricaListener);
		FrameLayout radice = (FrameLayout) this.findViewById(R.id.radice);
		radice.setBackground(new SfondoIniziale(this, true, true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_iniziale, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
