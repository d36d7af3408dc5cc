/*
 * Shows a form for a new game, built in code inside layout_principale: text fields for event,
 * site, round and players, dedicated views for date, Elo, result and ECO, a checkbox panel for
 * changing the position and a board panel. The create button hands this activity to
 * ListaPartite.creaFinestraProva, and creaDialog shows a single-message dialog that replaces any
 * dialog already open under the same tag.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.views.DataInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.ECOInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.EloInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.GenericInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.NameInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloCheckBox;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloScacchiera;
import it.dario.brun.pgnchesseditortrial.app.views.ResultInsertView;

/**
 * The Class CreaPartitaActivity.
 */
public class CreaPartitaActivity extends Activity {

	/** The event. */
	private View event;
	
	/** The site. */
	private View site;
	
	/** The date. */
	private View date;
	
	/** The round. */
	private View round;
	
	/** The white. */
	private View white;
	
	/** The black. */
	private View black;
	
	/** The result. */
	private View result;
	
	/** The eloblack. */
	private View eloblack;
	
	/** The elowhite. */
	private View elowhite;
	
	/** The eco. */
	private View eco;
	
	/** The pannello posizione. */
	private PannelloCheckBox pannelloPosizione;
	
	/** The scacchi. */
	private PannelloScacchiera scacchi;
	
	/**
	 * Crea partita.
	 */
	private void creaPartita(){
		// The whole creation step is delegated to ListaPartite with this activity as context.
		ListaPartite.creaFinestraProva(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crea_partita);
		// The root comes from XML, while all input views are created and appended in code below.
		LinearLayout layout = (LinearLayout)(findViewById(R.id.layout_principale));
		
		// Field labels come from string resources, so they follow the device language.
		event = new GenericInsertView(this, getResources().getString(R.string.event).toString());
		site = new GenericInsertView(this, getResources().getString(R.string.site).toString());
		date = new DataInsertView(this);
		round = new GenericInsertView(this, getResources().getString(R.string.round).toString());
		white = new NameInsertView(this, getResources().getString(R.string.white).toString());
		black = new NameInsertView(this, getResources().getString(R.string.black).toString());
		result = new ResultInsertView(this);
		elowhite = new EloInsertView(this, getResources().getString(R.string.elobianco).toString());
		eloblack = new EloInsertView(this, getResources().getString(R.string.elonero).toString());
		eco = new ECOInsertView(this);
		pannelloPosizione = new PannelloCheckBox(this, getResources().getString(R.string.cambiaposizione));
		scacchi = new PannelloScacchiera(this);
		
		// The order of addView is the order on screen: each player's Elo field follows that
		// player.
		layout.addView(event);
		layout.addView(site);
		layout.addView(date);
		layout.addView(round);
		layout.addView(white);
		layout.addView(elowhite);
		layout.addView(black);
		layout.addView(eloblack);
		layout.addView(result);
		layout.addView(eco);
		layout.addView(pannelloPosizione);
		layout.addView(scacchi);
		
		// Only the create button is defined in the XML layout; its click calls creaPartita.
		Button crea = (Button)(findViewById(R.id.creazione));
		crea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				creaPartita();
			}
		});
	}
	
	/**
	 * Public so other code can report a message; an older dialog tagged "dialog" is removed first
	 * so only one is shown, and the back stack entry lets back close it.
	 */
	public void creaDialog(String messaggio){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		FinestraDialogo dialogo = FinestraDialogo.creaFinestra(messaggio);

		dialogo.show(ft, "dialog"); //$NON-NLS-1$
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the activity_iniziale menu.
		getMenuInflater().inflate(R.menu.activity_iniziale, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item is handled here; every selection goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

}
