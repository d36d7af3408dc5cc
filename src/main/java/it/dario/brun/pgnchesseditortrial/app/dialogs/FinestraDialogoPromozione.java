/*
 * Lets the user pick a promotion piece. onCreateView lays out a knight, bishop, rook and queen in
 * the moving piece's colour and preselects the queen. A click on a piece calls setCorrentedue,
 * which keeps exactly one container selected. The choose button builds a Promozione from the
 * original move and the chosen piece, and passes it with this dialog to Mossiera.prosecuzione.
 * Like the move-creation dialog, it dismisses itself on pause.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Promozione;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;
import it.dario.brun.pgnchesseditortrial.app.views.ContenitorePezzo;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;

public class FinestraDialogoPromozione extends DialogFragment {

	private Mossa m;
	private Mossiera mossiera;

	/**
	 * The four choices, filled in onCreateView; setCorrentedue loops over them, so it needs this
	 * array built first.
	 */
	private ContenitorePezzo[] contenitore;
	/**
	 * The piece currently chosen; crea reads it, so it must be set before the choose button is
	 * pressed.
	 */
	private ContenitorePezzo correntedue;

	public void onPause(){
		super.onPause();
		dismiss();
	}

	/**
	 * Clears every selection, then selects p, so at most one piece is highlighted; invalidate
	 * makes each container redraw with its new state.
	 */
	private void setCorrentedue(ContenitorePezzo p){
		correntedue = p;
		for(int i = 0; i < contenitore.length; i++){
			contenitore[i].setSelected(false);
			contenitore[i].invalidate();
		}
		correntedue.setSelected(true);
		correntedue.invalidate();
	}

	public static FinestraDialogoPromozione creaFinestra(Mossa m,Mossiera mossiera){
		FinestraDialogoPromozione f = new FinestraDialogoPromozione();
		f.m = m;
		f.mossiera = mossiera;
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	private void crea(){
		// Keeps the original move's mover, destination and player, and passes the chosen piece
		// through toString as the promoted piece.
		Mossa m2 = new Promozione(m.getMuovente(),m.getDestinazione(),m.getGiocatore(),correntedue.getPezzo().toString());
		m2.aggiungiPreSimboli();
		// Does not dismiss here; the dialog itself is handed to prosecuzione along with the new
		// move.
		mossiera.prosecuzione(m2,this);
	}

	private View.OnClickListener listener = new View.OnClickListener(){
		public void onClick(View v){
			setCorrentedue((ContenitorePezzo)v);
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_dialog_promozione, container, false);
		contenitore = new ContenitorePezzo[4];
		// The promotion pieces take the moving piece's colour.
		int c = m.getMuovente().getColore();

		// Order is knight, bishop, rook, queen; index 3 is the default selection set at the end.
		contenitore[0] = new ContenitorePezzo(new Cavallo(0,null,c),mossiera.getContext());
		contenitore[1] = new ContenitorePezzo(new Alfiere(0,null,c),mossiera.getContext());
		contenitore[2] = new ContenitorePezzo(new Torre(0,null,c),mossiera.getContext());
		contenitore[3] = new ContenitorePezzo(new Donna(0,null,c),mossiera.getContext());

		LinearLayout pezzi = new LinearLayout(v.getContext());
		pezzi.setOrientation(LinearLayout.HORIZONTAL);
		pezzi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every cell is a square sized by the first container's getDIMENSIONE, with spessore
		// margins on the left, top and bottom.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(contenitore[0].getDIMENSIONE(),contenitore[0].getDIMENSIONE());
		p.leftMargin = (int)mossiera.getContext().getResources().getDimension(R.dimen.spessore);
		p.topMargin = (int)mossiera.getContext().getResources().getDimension(R.dimen.spessore);
		p.bottomMargin = (int)mossiera.getContext().getResources().getDimension(R.dimen.spessore);
		// One LayoutParams object is shared by all four containers, so they all get the same size
		// and margins.
		for(int i = 0; i < 4; i++){
			contenitore[i].setOnClickListener(listener);
			pezzi.addView(contenitore[i],p);
		}

		Button b = new Button(v.getContext());
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.text_size));		
		// Only the top padding is set to zero; the other three sides keep the button's default
		// padding.
		b.setPadding(b.getPaddingLeft(), 0, b.getPaddingRight(), b.getPaddingBottom());
		b.setText(getResources().getString(R.string.scegli));
		b.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				crea();
			}
		});

		TextView tv = new TextView(v.getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.big_size));
		tv.setText(getResources().getString(R.string.intestazione_promozione));
		tv.setTextColor(this.getResources().getColor(R.color.black));

		LinearLayout l = (LinearLayout)v.findViewById(R.id.principale);		
		l.addView(tv);
		l.addView(pezzi);
		l.addView(b);

		// Preselecting the queen ensures correntedue is not null even if the user presses the
		// button without picking a piece.
		setCorrentedue(contenitore[3]);
		return v;
	}

}
