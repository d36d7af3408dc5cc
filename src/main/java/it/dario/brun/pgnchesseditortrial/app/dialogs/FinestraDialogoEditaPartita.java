/*
 * Lets the user edit a game's header: carica turns Bundle entries into insert views, onCreateView
 * stacks them in a fixed order, and salva writes the views' current values back in the same key
 * format. Seven tags travel as plain strings; the rest travel as a count under "Numero" plus
 * Parcelable Caratteristica objects under "Caratteristica0", "Caratteristica1" and so on.
 * WhiteElo, BlackElo and ECO get dedicated views, and every other tag gets a GenericInsertView.
 * Save calls ListaPartite.creaFinestraProva, and back dismisses.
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
import it.dario.brun.pgnchesseditortrial.app.chess.Caratteristica;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.views.DataInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.ECOInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.EloInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.GenericInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.NameInsertView;
import it.dario.brun.pgnchesseditortrial.app.views.ResultInsertView;

import java.util.ArrayList;
import java.util.List;

public class FinestraDialogoEditaPartita extends DialogFragment {

	private Bundle bundle;

	private GenericInsertView event;
	private GenericInsertView site;
	private DataInsertView date;
	private GenericInsertView round;
	private NameInsertView white;
	private EloInsertView elobianco;
	private NameInsertView black;
	private EloInsertView elonero;
	private ResultInsertView result;
	private ECOInsertView eco;
	private GenericInsertView[] caratteristiche;

	/**
	 * Builds every insert view from the Bundle; onCreateView relies on all of them, including
	 * elobianco, elonero and eco, being non-null afterwards.
	 */
	private void carica(Bundle mioBundle){
		String s = mioBundle.getString("Event");
		event = new GenericInsertView(getActivity(),getResources().getString(R.string.event),s);
		String s2 = mioBundle.getString("Site");
		site = new GenericInsertView(getActivity(),getResources().getString(R.string.site),s2);
		s = mioBundle.getString("Date");
		// separaData yields three parts, passed in order to the three fields of DataInsertView.
		String[] nome = Partita.separaData(s);
		date = new DataInsertView(getActivity(),nome[0],nome[1],nome[2]);
		s = mioBundle.getString("Round");
		round = new GenericInsertView(getActivity(),getResources().getString(R.string.round),s);
		s = mioBundle.getString("White");		
		// separaNome yields two parts; element 0 goes to the first field and element 1 to the
		// second.
		nome = Partita.separaNome(s);
		white = new NameInsertView(getActivity(),getResources().getString(R.string.white),nome[0],nome[1]);
		s = mioBundle.getString("Black");
		nome = Partita.separaNome(s);
		black = new NameInsertView(getActivity(),getResources().getString(R.string.black),nome[0],nome[1]);
		s = mioBundle.getString("Result");
		result = new ResultInsertView(getActivity(),s);
		// "Numero" is the count of Caratteristica entries; keys run from "Caratteristica0" to
		// "Caratteristica"+(numero-1), and zero means no extra tags.
		int numero = mioBundle.getInt("Numero");
		List<GenericInsertView> liste = new ArrayList<GenericInsertView>();
		for(int i = 0; i < numero; i++){
			Caratteristica c = (Caratteristica)mioBundle.getParcelable("Caratteristica"+i);
			// The three known names are pulled out into their own views; any other name keeps its
			// own text as the label in a GenericInsertView.
			if("WhiteElo".equals(c.getNome())) elobianco = new EloInsertView(getActivity(),getResources().getString(R.string.elobianco),c.getValore());
			else if("BlackElo".equals(c.getNome())) elonero = new EloInsertView(getActivity(),getResources().getString(R.string.elonero),c.getValore());
			else if("ECO".equals(c.getNome())) eco = new ECOInsertView(getActivity(),c.getValore());
			else liste.add(new GenericInsertView(getActivity(),c.getNome(),c.getValore()));
		}
		// Holds only the tags not matched above, in the order they appeared in the Bundle.
		caratteristiche = liste.toArray(new GenericInsertView[liste.size()]);
		// A tag that is absent gets an empty-style view built with the label-only constructor, so
		// the header always shows these three fields.
		if(elobianco==null) elobianco = new EloInsertView(getActivity(),getResources().getString(R.string.elobianco));
		if(elonero==null) elonero = new EloInsertView(getActivity(),getResources().getString(R.string.elonero));
		if(eco==null) eco = new ECOInsertView(getActivity());
	}
	
	private void termina(){
		ListaPartite.creaFinestraProva(getActivity());
	}

	private void finisci(){
		dismiss();
	}
	
	/**
	 * Values equal to "?" are left out, and the kept entries are renumbered from 0 without gaps.
	 * Example: WhiteElo "?" drops valori to -1; BlackElo "2100" goes to index -1+1=0; ECO "B20"
	 * goes to index -1+2=1; with two extra tags where the first is "?", valori drops to -2 and the
	 * second goes to index 1-2+3=2. "Numero" is 2-2+3=3.
	 */
	private void salva(Bundle bundle) {
		bundle.putString("Event", event.getValore());
		bundle.putString("Site", site.getValore());
		bundle.putString("Date", date.getValore());
		bundle.putString("Round", round.getValore());
		bundle.putString("White", white.getValore());
		bundle.putString("Black",  black.getValore());
		bundle.putString("Result", result.getValore());
		// valori counts down the entries skipped because their value is "?"
		int valori = 0;
		// WhiteElo, when kept, is always index 0, since nothing is skipped before it.
		if(!elobianco.getValore().equals("?")) bundle.putParcelable("Caratteristica0", new Caratteristica("WhiteElo",elobianco.getValore()));
		else valori--;
		if(!elonero.getValore().equals("?")) bundle.putParcelable("Caratteristica"+(valori+1), new Caratteristica("BlackElo",elonero.getValore()));
		else valori--;
		if(!eco.getValore().equals("?")) bundle.putParcelable("Caratteristica"+(valori+2), new Caratteristica("ECO",eco.getValore()));
		else valori--;
		// Each kept extra tag lands at index i+3 minus the number of entries skipped so far.
		for(int i = 0; i < caratteristiche.length; i++){
			if(!caratteristiche[i].getValore().equals("?")) bundle.putParcelable("Caratteristica"+(i+valori+3), new Caratteristica(caratteristiche[i].getNomeCaratteristica(),caratteristiche[i].getValore()));
			else valori--;
		}
		// The three fixed slots plus all extras, minus the skips, equals the number of keys
		// written.
		bundle.putInt("Numero", caratteristiche.length+valori+3);
	}
	
	public static FinestraDialogoEditaPartita creaFinestra(Bundle b){
		FinestraDialogoEditaPartita f = new FinestraDialogoEditaPartita();
		f.bundle = b;
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// After recreation carica reads the values salva saved, so edits typed before the rebuild
		// come back.
		if(savedInstanceState!=null) bundle = savedInstanceState;
	}
	
	public void onSaveInstanceState (Bundle app){
		super.onSaveInstanceState(app);
		salva(app);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_dialog_partita_edita, container, false);
		LinearLayout l = (LinearLayout)v.findViewById(R.id.layouto);
		// The views are created here, on each view creation, before being added below.
		carica(bundle);
		l.addView(event);
		l.addView(site);
		l.addView(date);
		l.addView(round);
		l.addView(white);
		l.addView(elobianco);
		l.addView(black);
		l.addView(elonero);
		l.addView(result);
		l.addView(eco);
		// Extra tags follow the fixed fields in the order carica collected them.
		for(int i = 0; i < caratteristiche.length; i++) l.addView(caratteristiche[i]);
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
