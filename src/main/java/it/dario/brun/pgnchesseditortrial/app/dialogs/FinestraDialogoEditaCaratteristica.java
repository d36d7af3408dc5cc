/*
 * Edits an event name in a dialog: carica pulls an Evento from the Bundle under "Torneo" and wraps
 * its name in a GenericInsertView, which onCreateView adds to the layout's container. The Bundle
 * comes from creaFinestra or, after recreation, from the saved state that salva wrote. The save
 * button calls ListaPartite.creaFinestraProva with the host activity, and the back button
 * dismisses.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Evento;
import it.dario.brun.pgnchesseditortrial.app.views.GenericInsertView;

public class FinestraDialogoEditaCaratteristica extends DialogFragment {

	private Bundle bundle;

	private Evento torneo;
	private GenericInsertView caratteristicaview;

	/**
	 * Precondition: the Bundle must hold a Parcelable Evento under "Torneo"; getParcelable gives
	 * null when the key is absent, and torneo.getNome() would then throw.
	 */
	private void carica(Bundle mioBundle){
		torneo = (Evento)mioBundle.getParcelable("Torneo");		
		caratteristicaview = new GenericInsertView(getActivity(),getResources().getString(R.string.event),torneo.getNome());
	}

	private void termina(){
		ListaPartite.creaFinestraProva(getActivity());
	}

	private void finisci(){
		dismiss();
	}

	/**
	 * Writes the Evento loaded by carica back under the same key, so onCreate can hand it to
	 * carica again after recreation.
	 */
	private void salva(Bundle bundle) {
		bundle.putParcelable("Torneo", torneo);
	}

	public static FinestraDialogoEditaCaratteristica creaFinestra(Bundle b){
		FinestraDialogoEditaCaratteristica f = new FinestraDialogoEditaCaratteristica();
		f.bundle = b;
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// After recreation the saved state replaces the factory Bundle, and carica reads the
		// Evento that salva stored.
		if(savedInstanceState!=null) bundle = savedInstanceState;
	}

	public void onSaveInstanceState (Bundle app){
		super.onSaveInstanceState(app);
		salva(app);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_dialog_partita_edita, container, false);
		LinearLayout l = (LinearLayout)v.findViewById(R.id.layouto);
		// carica must run before addView, because it is what creates caratteristicaview.
		carica(bundle);
		l.addView(caratteristicaview);
		View bsalva = v.findViewById(R.id.button_salva);
		bsalva.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				termina();		
			}
		});
		View bindietro = v.findViewById(R.id.button_indietro);
		bindietro.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finisci();		
			}
		});
		return v;
	}

}
