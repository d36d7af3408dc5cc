/*
 * Builds and shows an opening tree (Albero) over all loaded games, over games at given indices, or
 * over one player's games. onCreate reads the intent and counts the total steps used for progress,
 * then either reuses the tree registered in ListaPartite, when the saved state says it was loaded,
 * or starts this activity on a thread. That thread builds the Albero with this activity, registers
 * it, wraps it in an Alberiera and posts the finish message. Progress arrives through
 * inviaMessaggio with a positive code, and the finish code swaps in the tree, board, opening panel
 * and button; finish clears the registered tree.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.Albero;
import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;
import it.dario.brun.pgnchesseditortrial.app.views.Alberiera;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloApertura;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraStatica;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;
import it.dario.brun.pgnchesseditortrial.app.views.SquareButton;

import java.lang.ref.WeakReference;

/**
 * The Class AlberoActivity.
 */
public class AlberoActivity extends Activity implements Runnable {

	/** The albero. */
	private Albero albero;

	/** The alberiera. */
	private Alberiera alberiera;

	/** The indici. */
	private int[] indici;
	
	/** The scacchiera view. */
	private ScacchieraStatica scacchieraView;

	/** The apertura. */	
	private PannelloApertura pannelloApertura;
	
	/** The barra. */
	private BarraCompletamento barra;
	
	/** The button partite. */
	private SquareButton giochi;

	/**
	 * Percentage label of the loading layout, read by the handler only when not null.
	 */
	private TextView textview;
	
	/** The giocatore. */
	private Avversario giocatore;

	/** The myhandler. */
	private UpdateHandler myhandler;
	
	/** The colore. */
	private boolean colore;

	/** The unpercento. */
	private int unpercento;
	
	/** The num mosse totali. */
	private int numMosseTotali;
	
	/** The Constant PERCENTUALE. */
	private static final String PERCENTUALE = "Percentuale";

	/** The caricato. */
	private boolean caricato;
	
	/** The Constant CARICATO. */
	private static final String CARICATO = "Caricato";

	/** The Constant TERMINA_WHAT. */
	private static final int TERMINA_WHAT = 0;

	/**
	 * Counts the steps expected for the selected games: a game of n moves up to 20 adds 2n+1 when
	 * its last move's player colour is black and 2n otherwise, longer games add 41, empty games
	 * add nothing; e.g. 10 moves ending with black adds 21.
	 */
	private void setNumMosseTotali(){
		numMosseTotali = 0;

		// A null index array means every loaded game is counted.
		if(indici == null){
			for(int i = 0; i < ListaPartite.getNumPartite(); i++){
				Partita partita = ListaPartite.getPartita(i);

				if(partita.getNumMosse() > 0 && partita.getNumMosse() <= 20)
					if(partita.getUltimaMossa().getGiocatore().getColore() == Color.BLACK)
						numMosseTotali += partita.getNumMosse() * 2 + 1;
					else
						numMosseTotali += (partita.getNumMosse() - 1) * 2 + 1 + 1;
				else if (partita.getNumMosse() > 0)
					numMosseTotali += 41;
			}
		}
		else{
			for(int i = 0; i < indici.length; i++){
				Partita partita = ListaPartite.getPartita(indici[i]);

				if(partita.getNumMosse() > 0 && partita.getNumMosse() <= 20)
					if(partita.getUltimaMossa().getGiocatore().getColore() == Color.BLACK)
						numMosseTotali += partita.getNumMosse() * 2 + 1;
					else
						numMosseTotali += (partita.getNumMosse() - 1) * 2 + 1 + 1;
				else if (partita.getNumMosse() > 0)
					numMosseTotali += 41;
			}
		}

		// Integer division: a total of 4100 gives 41, and any total under 100 gives 0; the value
		// is exposed through getUnpercento.
		unpercento = numMosseTotali / 100;
	}
	
	public int getUnpercento(){
		return unpercento;
	}
	
	@Override
	public void onBackPressed(){
		if(caricato)
			super.onBackPressed();
	}

	@Override
    public void onSaveInstanceState(Bundle outState){
        // Only the flag is saved; the tree itself is taken back from ListaPartite in onCreate.
        outState.putBoolean(CARICATO, caricato);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		giocatore = getIntent().getParcelableExtra("Giocatore"); //$NON-NLS-1$

		// A player's own indices take precedence over the "INDICI" extra; the colour extra
		// defaults to true.
		if(giocatore != null)
			indici = giocatore.getIndici();
		else
			indici = getIntent().getIntArrayExtra("INDICI"); //$NON-NLS-1$
		colore = getIntent().getBooleanExtra("Colore", true); //$NON-NLS-1$

		// Computed before the branch so the total is ready before the worker thread can post any
		// progress.
		setNumMosseTotali();
		
		if(savedInstanceState != null)
			caricato = savedInstanceState.getBoolean(CARICATO);
		
		// Restoring depends on ListaPartite still holding the tree registered by run; a new
		// Alberiera is built for this activity instance.
		if(caricato){
			albero = ListaPartite.getAlbero();
			alberiera = new Alberiera(this, albero);
			changeLayout();
		}
		else{
			creaLayoutCaricamento();
			new Thread(this).start();
		}
	}
	
	@Override
	public void finish(){
		super.finish();
		// Clearing the registration means a later open of this activity cannot restore a stale
		// tree.
		ListaPartite.registraAlbero(null);
	}
	
	@Override
	public void run() {
		// The tree is built on the worker thread with this activity passed in, and registered so a
		// recreated activity can find it.
		ListaPartite.registraAlbero((albero = new Albero(this, indici, colore)));
		alberiera = new Alberiera(this, albero);
		inviaMessaggio(TERMINA_WHAT);
	}
	
	/**
	 * Manda un messaggio all'Handler della classe: un valore positivo
	 * aggiorna la barra di completamento, TERMINA_WHAT mostra l'albero.
	 * 
	 * @param wh  il codice del messaggio
	 */
	public void inviaMessaggio(int wh){
		// The message carries only its code: 0 means finished and any positive code is the
		// progress count itself.
		Message msg = myhandler.obtainMessage(wh);
		myhandler.sendMessage(msg);
	}
	
	private void settaTextView(int i){
		// The count is divided by the total from setNumMosseTotali, e.g. 205 of 4100 fills 5% of
		// the bar.
		barra.setCompletamento((float)i / numMosseTotali);
		textview.setText(getPercentuale(i));
		barra.invalidate();	
	}
		
	private String getPercentuale(int i){
		int percento = (int)((float)i / numMosseTotali * 100);
		return percento + "%"; //$NON-NLS-1$
	}
	
	
	/**
	 * Crea il layout di caricamento, con la barra di completamento attiva
	 */
	private void creaLayoutCaricamento(){
		caricato = false;
		setContentView(R.layout.activity_find_games);
		// Created before the worker thread starts, so inviaMessaggio always has a handler that
		// runs on the main thread.
		myhandler = new UpdateHandler(this);
		View background = findViewById(R.id.radice);
		background.setBackground(new SfondoIniziale(this, false, false));
		ViewGroup group = (ViewGroup) background;
		// Bar and label are taken by position (children 1 and 2) of the root in
		// activity_find_games.
		barra = (BarraCompletamento)(group.getChildAt(1));
		int dim = (int)(ScacchieraView.getScreenDimension(this)[0] * 0.8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim/10);
		barra.setLayoutParams(params);
		textview = (TextView)(group.getChildAt(2));
	}
	
	/**
	 * Steps the board back, then refreshes the opening name from the board before redrawing;
	 * usable only after changeLayout has created the board and panel.
	 */
	public void indietro() {
		scacchieraView.indietro();
		pannelloApertura.setApertura(scacchieraView.getApertura());
		scacchieraView.invalida();
	}

	/**
	 * Same order as indietro, playing the given move forward.
	 */
	public void avanti(Mossa mossa) {
		scacchieraView.avanti(mossa);
		pannelloApertura.setApertura(scacchieraView.getApertura());
		scacchieraView.invalida();
	}
	
	private static class UpdateHandler extends Handler {

		private WeakReference<AlberoActivity> activityref;

		public UpdateHandler(AlberoActivity att){
			activityref = new WeakReference<AlberoActivity>(att);
		}

		@Override
		public void handleMessage(Message msg){
			AlberoActivity att = activityref.get();
			// Positive codes are progress counts passed straight to settaTextView.
			if(msg.what > TERMINA_WHAT){
				if(att != null && att.textview != null)
					att.settaTextView(msg.what);
			}
			else if(msg.what == TERMINA_WHAT){
				if(att != null)
					att.changeLayout();
			}
		}
	}
	
	private void changeLayout(){
		// The whole screen is built in code: tree on the left 40% of the width, board on the right
		// 60%, opening panel across the top and the button near the bottom.
		RelativeLayout pitturaLayout = new RelativeLayout(this);
		pitturaLayout.setBackgroundColor(getResources().getColor(R.color.white));
		setContentView(pitturaLayout);
		scacchieraView = new ScacchieraStatica(this);
		
		// Without a player the panel gets no name and the colour true.
		if(giocatore == null)
			pannelloApertura = new PannelloApertura(this, null, true);
		else
			pannelloApertura = new PannelloApertura(this, giocatore.getNome(), colore);
		
		giochi = new SquareButton(this);
		giochi.setAction(new Eseguibile(){
			@Override
			public void esegui(){
				alberiera.dispiega();
			}
		});
		
		int[] size = ScacchieraView.getScreenDimension(this);

		giochi.setText(getResources().getText(R.string.apripartite).toString());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size[0]/8, 
				size[1]/12);
		params.topMargin = (int)(size[1] * 0.9);
		// The left margin is taken from the second screen dimension, like the top margin.
		params.leftMargin = (int)(size[1] * 0.01);
		giochi.setLayoutParams(params);
		
		View albero = alberiera.getView();
		pannelloApertura.setLayoutParams(new RelativeLayout.LayoutParams((int)(size[0] * 0.6), 
				(int)(size[1] * 0.2)));
		RelativeLayout.LayoutParams paramsAlbero = new RelativeLayout.LayoutParams((int)(size[0] * 0.4), (int)(size[1] * 0.7));
		paramsAlbero.topMargin = (int)(size[1] * 0.2);
		albero.setLayoutParams(paramsAlbero);
		RelativeLayout.LayoutParams paramsScacchiera = new RelativeLayout.LayoutParams((int)(size[0] * 0.6), (int)(size[1] * 0.8));
		paramsScacchiera.topMargin = (int)(size[1] * 0.15);
		paramsScacchiera.leftMargin = (int)(size[0] * 0.4);
		scacchieraView.setLayoutParams(paramsScacchiera);
		
		// Views added later draw on top, so the panel (down to 20% of the height) covers the
		// board's top strip, which starts at 15%.
		pitturaLayout.addView(albero);
		pitturaLayout.addView(scacchieraView);
		pitturaLayout.addView(pannelloApertura);
		pitturaLayout.addView(giochi);
		giochi.invalidate();
		// Set last, so back is accepted only once the tree screen is complete.
		caricato = true;
	}
}
