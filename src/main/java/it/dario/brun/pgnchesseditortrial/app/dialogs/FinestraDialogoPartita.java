/*
 * Shows a game's header read-only: carica copies seven strings and an array of Caratteristica from
 * a Bundle, and onCreateView writes each into a label/value pair of TextViews. creaFinestra loads
 * the data at once, and salva and onCreate carry it across recreation in the same key format that
 * carica reads. Each extra Caratteristica gets its own inflated row under the fixed fields.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Caratteristica;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

public class FinestraDialogoPartita extends DialogFragment {

	private String event;
	private String site;
	private String date;
	private String round;
	private String white;
	private String black;
	private String result;
	private Caratteristica[] caratteristiche;

	/**
	 * Reads "Numero" and then exactly that many "CaratteristicaN" entries, starting at N=0; a
	 * count of 0 gives an empty array.
	 */
	private void carica(Bundle mioBundle){
		event = mioBundle.getString("Event");
		site = mioBundle.getString("Site");
		date = mioBundle.getString("Date");
		round = mioBundle.getString("Round");
		white = mioBundle.getString("White");
		black = mioBundle.getString("Black");
		result = mioBundle.getString("Result");
		int numero = mioBundle.getInt("Numero");
		caratteristiche = new Caratteristica[numero];
		for(int i = 0; i < numero; i++) caratteristiche[i] = (Caratteristica)mioBundle.getParcelable("Caratteristica"+i);       
	}

	/**
	 * Mirrors carica key for key, writing the array length as "Numero", so the saved Bundle loads
	 * back unchanged.
	 */
	private void salva(Bundle bundle) {
		bundle.putString("Event", event);
		bundle.putString("Site", site);
		bundle.putString("Date", date);
		bundle.putString("Round", round);
		bundle.putString("White", white);
		bundle.putString("Black",  black);
		bundle.putString("Result", result);
		bundle.putInt("Numero", caratteristiche.length);
		for(int i = 0; i < caratteristiche.length; i++) bundle.putParcelable("Caratteristica"+i, caratteristiche[i]);
	}

	/**
	 * carica runs here, before the fragment is attached; it only reads the Bundle, so no Activity
	 * is needed yet.
	 */
	public static FinestraDialogoPartita creaFinestra(Bundle b){
		FinestraDialogoPartita f = new FinestraDialogoPartita();
		f.carica(b);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// With no saved state, the fields loaded by creaFinestra are kept.
		if(savedInstanceState!=null) carica(savedInstanceState);
	}

	public void onSaveInstanceState (Bundle app){
		super.onSaveInstanceState(app);
		salva(app);
	}

	/**
	 * Inflates one row with a null parent and fills the child found by R.id.caratteristica_view
	 * with "name:" and the value.
	 */
	private void aggiungiView(LayoutInflater inflater, LinearLayout l, String name, String valore){
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.singolo_dialog_partita, null);
		settaTesto(view,name+":",valore,R.id.caratteristica_view);
		l.addView(view);
	}    

	/**
	 * Expects the view found by id to be a ViewGroup whose child 0 is the label TextView and child
	 * 1 the value TextView.
	 */
	private void settaTesto(View v, String etichetta, String valore, int id){
		TextView tv = (TextView)((ViewGroup)v.findViewById(id)).getChildAt(0);
		tv.setText(etichetta);
		tv = (TextView)((ViewGroup)v.findViewById(id)).getChildAt(1);
		tv.setText(valore);
	}       

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_dialog_partita, container, false);
		// Element 0 of separaNome goes before element 1 with a space, and is left out when empty:
		// ["A","B"] shows "A B", and ["","B"] shows "B".
		String[] nomi = Partita.separaNome(white);
		String name = nomi[1];
		if(!"".equals(nomi[0])) name = nomi[0] +" "+ name;

		String[] nomi2 = Partita.separaNome(black);
		String name2 = nomi2[1];
		if(!"".equals(nomi2[0])) name2 = nomi2[0] +" "+ name2;

		settaTesto(v,getResources().getString(R.string.event)+":",event,R.id.torneo_view);
		settaTesto(v,getResources().getString(R.string.site)+":",site,R.id.luogo_view);
		// The date goes through Partita.getDataSeparata before display instead of being shown in
		// stored form.
		settaTesto(v,getResources().getString(R.string.date)+":",Partita.getDataSeparata(date),R.id.data_view);
		settaTesto(v,getResources().getString(R.string.round)+":",round,R.id.turno_view);
		settaTesto(v,getResources().getString(R.string.white)+":",name,R.id.bianco_view);
		settaTesto(v,getResources().getString(R.string.black)+":",name2,R.id.nero_view);
		settaTesto(v,getResources().getString(R.string.result)+":",result,R.id.risultato_view);
		LinearLayout l = (LinearLayout)v.findViewById(R.id.layouto);
		// Extra tags are added in array order below the seven fixed fields.
		for(int i = 0; i < caratteristiche.length; i++) aggiungiView(inflater,l,caratteristiche[i].getNome(),caratteristiche[i].getValore());
		return v;
	}

}
