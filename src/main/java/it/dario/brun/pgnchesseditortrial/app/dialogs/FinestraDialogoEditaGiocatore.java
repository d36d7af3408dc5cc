/*
 * Edits a player's name in a dialog: carica reads an Avversario from the Bundle under "Giocatore"
 * and shows the two parts of its name in a NameInsertView. The Bundle comes from creaFinestra or,
 * after recreation, from saved state written by salva. The save button calls
 * ListaPartite.creaFinestraProva with the host activity, and the back button dismisses.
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
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.views.NameInsertView;

public class FinestraDialogoEditaGiocatore extends DialogFragment {

	private Bundle bundle;

	private Avversario giocatore;
	private NameInsertView giocatoreview;

	/**
	 * Precondition: a Parcelable Avversario under "Giocatore" whose getIlnome array has at least
	 * two elements; elements 0 and 1 fill the two fields of the view.
	 */
	private void carica(Bundle mioBundle){
		giocatore = (Avversario)mioBundle.getParcelable("Giocatore");
		String[] s = giocatore.getIlnome();
		giocatoreview = new NameInsertView(getActivity(),getResources().getString(R.string.giocatore),s[0],s[1]);
	}
	
	
	private void termina(){
		ListaPartite.creaFinestraProva(getActivity());
	}

	private void finisci(){
		dismiss();
	}
	
	/**
	 * Stores the Avversario loaded by carica under the key carica reads, so a recreated dialog
	 * finds it again.
	 */
	private void salva(Bundle bundle) {
		bundle.putParcelable("Giocatore", giocatore);
	}
	
	public static FinestraDialogoEditaGiocatore creaFinestra(Bundle b){
		FinestraDialogoEditaGiocatore f = new FinestraDialogoEditaGiocatore();
		f.bundle = b;
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// On recreation the saved state takes the place of the Bundle given to creaFinestra.
		if(savedInstanceState!=null) bundle = savedInstanceState;
	}
	
	public void onSaveInstanceState (Bundle app){
		super.onSaveInstanceState(app);
		salva(app);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_dialog_partita_edita, container, false);
		LinearLayout l = (LinearLayout)v.findViewById(R.id.layouto);
		// carica builds giocatoreview, so it has to run before the view is added.
		carica(bundle);
		l.addView(giocatoreview);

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
