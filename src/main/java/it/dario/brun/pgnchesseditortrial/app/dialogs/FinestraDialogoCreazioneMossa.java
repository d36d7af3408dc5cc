/*
 * Shows a dialog that asks whether a new move should overwrite or be added, then hands the move
 * and that choice to Mossiera.allungaPannelloMosse and closes. creaFinestra supplies the move and
 * the Mossiera, and the button wired in onCreateView reads the radio button and calls crea.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;

/**
 * Create instances through creaFinestra, because both fields are set only there.
 */
public class FinestraDialogoCreazioneMossa extends DialogFragment {

	private Mossa mossa;
	private Mossiera mossiera;
	
	/**
	 * Dismisses on each pause, so the dialog does not stay open while its host is paused.
	 */
	public void onPause(){
		super.onPause();
		dismiss();
	}
	
	public static FinestraDialogoCreazioneMossa creaFinestra(Mossa m,Mossiera mossiera){
		FinestraDialogoCreazioneMossa f = new FinestraDialogoCreazioneMossa();
		f.mossa = m;
		f.mossiera = mossiera;
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	/**
	 * Passes the move and the chosen flag to the Mossiera, then closes the dialog once that call
	 * returns.
	 */
	private void crea(boolean sovrascrivi){
		if(sovrascrivi) mossiera.allungaPannelloMosse(mossa,sovrascrivi);
		else mossiera.allungaPannelloMosse(mossa,sovrascrivi);
		dismiss();
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.layout_dialog_crea_mossa, container, false);
		Button bcrea = (Button)v.findViewById(R.id.button_crea_mossa);
		bcrea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// The radio button is read at click time, so the flag matches its state when the
				// button is pressed.
				boolean sovrascrivi = ((RadioButton)v.findViewById(R.id.sovrascrivi)).isChecked();
				crea(sovrascrivi);
			}
		});
		return v;
	}

}
