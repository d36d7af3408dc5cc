/*
 * Builds a statistics dossier for one player, who arrives in the intent with the indices of their
 * games. A background thread scans those games and fills shared fields: game counts by colour,
 * wins and draws, the Elo and date ranges, and lists of opponents, openings by colour and
 * tournaments. run calls carica, which passes each game to confrontaNome and posts progress
 * messages to UpdateHandler on the UI thread. The final message makes changeLayout replace the
 * progress screen with the results screen. Only after that (caricato true) are the results saved
 * in the instance state and restored without a rescan, and only then does back navigation work.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Data;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Opening;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Torneo;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.Legenda;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;
import it.dario.brun.pgnchesseditortrial.app.views.Tortino;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityDossierGiocatore extends AppCompatActivity implements Runnable{
	
	/**
	 * Extra key for the Avversario whose dossier is shown; the same key carries the filtered
	 * player to AlberoActivity.
	 */
	public static final String GIOCATORE = "Giocatore";
	
	/**
	 * Extra key for a boolean sent to AlberoActivity: true when the games passed are the player's
	 * games with white.
	 */
	public static final String COLORE = "Colore";
	
	/**
	 * Message code posted once, after every game has been scanned; the handler then builds the
	 * results layout.
	 */
	private static final int TERMINA_WHAT = 2;
	
	/**
	 * Message code posted after each game with that game's zero-based loop position, used to
	 * update the progress bar.
	 */
	private static final int INCREMENTA_WHAT = 1;
	
	/**
	 * Bundle key carrying the progress value inside each handler message.
	 */
	private static final String PERCENTUALE = "Percentuale";
	
	/**
	 * Instance-state keys; every key below is written only when caricato is true.
	 */
	private static final String CARICATO = "Caricato";
	
	private static final String NUMPARTITE = "NumPartite";
	
	private static final String PATTE = "Patte";
	
	private static final String VINTE = "Vinte";
	
	private static final String NUMPARTITEBIANCO = "NumPartiteBianco";
	
	private static final String NUMPARTITENERO = "NumPartiteNero";
	
	private static final String VINTEBIANCO = "VinteBianco";
	
	private static final String PATTEBIANCO = "PatteBianco";
	
	private static final String VINTENERO = "VinteNero";
	
	private static final String PATTENERO = "PatteNero";
	
	private static final String AVVERSARI = "Avversari";
	
	private static final String APERTUREBIANCO = "ApertureBianco";
	
	private static final String APERTURENERO = "ApertureNero";
	
	private static final String TORNEI = "Tornei";
	
	private static final String ELOMAX = "EloMax";
	
	private static final String ELOMIN = "EloMin";
	
	private static final String DATAMIN = "DataMin";
	
	private static final String DATAMAX = "DataMax";
	
	
	
	/**
	 * Created on the UI thread in creaLayoutCaricamento, so messages sent from the loading thread
	 * are handled on the UI thread.
	 */
	private UpdateHandler myhandler;
	
	private TextView textview;
	
	private Avversario giocatore;
	
	private BarraCompletamento barra;
	
	/**
	 * Upper-cased copies of the player's first name and surname, compared with upper-cased names
	 * from each game so that letter case does not affect matching.
	 */
	String nomeGiocatoreRicerca;
	
	String cognomeGiocatoreRicerca;
	
	private String nomeGiocatore;
	
	private String cognomeGiocatore;
	
	/**
	 * Counts only games in which the player matched as white or black. Losses are never stored;
	 * they are derived as games minus wins minus draws.
	 */
	private int numPartite;
	
	private int patte;
	
	private int vinte;
	
	private int numPartiteBianco;
	
	private int numPartiteNero;

	private int vinteBianco;
	
	private int patteBianco;
	
	private int vinteNero;
	
	private int patteNero;
	
	/**
	 * Zero means no Elo has been read yet, so a real rating of 0 is treated the same as a missing
	 * one.
	 */
	private int eloMax;
	
	private int eloMin;
	
	/**
	 * Null means no date has been seen yet; getDataString then shows "?" for that end.
	 */
	private Data dataMin;
	
	private Data dataMax;
	
	private List<Torneo> tornei;
	
	/**
	 * Holds Avversario objects stored as Opening, which is why the opponents adapter casts each
	 * item back to Avversario.
	 */
	private List<Opening> avversari;
	
	private List<Opening> apertureBianco;
	
	private List<Opening> apertureNero;
	
	/**
	 * Becomes true only at the end of changeLayout. It controls saving, restoring and the back
	 * button.
	 */
	private boolean caricato;
	
	private ListAdapter listAdapterAvversari;
	
	private ListAdapter listAdapterApertureBianco;
	
	private ListAdapter listAdapterApertureNero;
	
	private ListAdapter listAdapterTornei;
	
	/**
	 * Selected row of each list, or -1 for none. The fields are mutable holders because the
	 * anonymous adapters and listeners capture them and need to see later changes. They are not
	 * saved, so a selection is lost when the activity is recreated.
	 */
	private Intero selectedGiocatore;
	
	private Intero selectedWhiteOpening;
	
	private Intero selectedBlackOpening;
	
	private Intero selectedTorneo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//invoco il giocatore di cui vogliamo caricare il dossier
		
		giocatore = getIntent().getParcelableExtra(GIOCATORE);
		
		// With no player extra, a placeholder player is used. The code then reads nomi[0] and
		// nomi[1], so getIlnome must return at least two elements.
		if(giocatore == null) 
			giocatore = new Avversario("?");
		String[] nomi = giocatore.getIlnome();
		nomeGiocatore = nomi[0].trim();
		
		nomeGiocatoreRicerca = nomeGiocatore.toUpperCase();
		cognomeGiocatore = nomi[1].trim();
		cognomeGiocatoreRicerca = cognomeGiocatore.toUpperCase();
		selectedGiocatore = new Intero(-1);
		selectedWhiteOpening = new Intero(-1);
		selectedBlackOpening = new Intero(-1);
		selectedTorneo = new Intero(-1);
		caricato = false;
		
		// If loading had not finished before the activity was recreated, caricato is restored as
		// false and the scan starts again from empty lists.
		if(savedInstanceState != null)
			caricato = savedInstanceState.getBoolean(CARICATO);
		if(caricato && savedInstanceState != null)
		{
			numPartite = savedInstanceState.getInt(NUMPARTITE);
			numPartiteBianco = savedInstanceState.getInt(NUMPARTITEBIANCO);
			numPartiteNero = savedInstanceState.getInt(NUMPARTITENERO);
			vinteBianco = savedInstanceState.getInt(VINTEBIANCO);
			patteBianco = savedInstanceState.getInt(PATTEBIANCO);
			patteNero = savedInstanceState.getInt(PATTENERO);
			vinteNero = savedInstanceState.getInt(VINTENERO);
			vinte = savedInstanceState.getInt(VINTE);
			patte = savedInstanceState.getInt(PATTE);
			
			eloMin = savedInstanceState.getInt(ELOMIN);
			eloMax = savedInstanceState.getInt(ELOMAX);
			
			dataMin = savedInstanceState.getParcelable(DATAMIN);
			dataMax = savedInstanceState.getParcelable(DATAMAX);
			
			tornei = savedInstanceState.getParcelableArrayList(TORNEI);
	
			avversari = savedInstanceState.getParcelableArrayList(AVVERSARI);
			
			apertureBianco = savedInstanceState.getParcelableArrayList(APERTUREBIANCO);
			
			apertureNero = savedInstanceState.getParcelableArrayList(APERTURENERO);
			
			// The restored data goes straight to the results screen; changeLayout sorts the lists
			// again, so row positions match the earlier display.
			changeLayout();
		}
		else
		{
			tornei = new ArrayList<Torneo>();
			avversari = new ArrayList<Opening>();
			apertureBianco = new ArrayList<Opening>();
			apertureNero = new ArrayList<Opening>();
			// The progress layout must exist before the thread starts, because the thread posts to
			// myhandler and the handler updates barra and textview.
			creaLayoutCaricamento();
			// The activity itself is the Runnable, so the scan runs in run, off the UI thread.
			new Thread(this).start();
		}
	}
	
	private void creaLayoutCaricamento()
	{
		caricato = false;
		setContentView(R.layout.activity_find_games);
		myhandler = new UpdateHandler(this);
		View radice = findViewById(R.id.radice);
		// The progress layout is assumed to have the bar as child 1 and the text as child 2 of the
		// root view group.
		radice.setBackground(new SfondoIniziale(this,true,false));
		ViewGroup view = (ViewGroup) radice;
		barra = (BarraCompletamento) view.getChildAt(1);
		final int[] dimensione = ScacchieraView.getScreenDimension(this);
		// The bar takes 80% of the screen width and is one tenth as tall; for example, a 1080 px
		// wide screen gives an 864 by 86 px bar.
		final int width = (int) (dimensione[0] * 0.8);
		final int height = width / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		barra.setLayoutParams(params);
		textview = (TextView) view.getChildAt(2);
	}

	@Override
	public void run() {
		carica();
	}
	
	private void changeLayout()
	{
		setContentView(R.layout.layout_giocatore);
		int[] dimensione = ScacchieraView.getScreenDimension(this);
		
		//ordina tutte le liste
		Collections.sort(avversari);
		// Sorting uses the natural order of Opening and Torneo. The tournament list is then
		// reversed, so it shows in descending order.
		Collections.sort(apertureBianco);
		Collections.sort(apertureNero);
		Collections.sort(tornei);
		Collections.reverse(tornei);
		
		//nome cognome
		((TextView) findViewById(R.id.playername)).setText(nomeGiocatore + " " + cognomeGiocatore);
		
		//stringa elo
		((TextView) findViewById(R.id.playerelo)).setText(getResources().getString(R.string.elo) + " " +getEloString());
		
		//stringa date
		((TextView) findViewById(R.id.playerdata)).setText(getResources().getString(R.string.data) + " " +getDataString());
		
		
		//textviewPartite
		((TextView) findViewById(R.id.numepartite)).setText(numPartite + "");
		
		//textviewPartite
		((TextView) findViewById(R.id.numepartitebianco)).setText("+" + vinteBianco + " =" + patteBianco + " -" + (numPartiteBianco - (vinteBianco + patteBianco)) + " (" + getPercentuale(vinteBianco,patteBianco,numPartiteBianco) + "%)");
		
		//textviewPartite
		((TextView) findViewById(R.id.numepartitenero)).setText("+" + vinteNero + " =" + patteNero + " -" + (numPartiteNero - (vinteNero + patteNero)) + " (" + getPercentuale(vinteNero,patteNero,numPartiteNero) + "%)");
		
		//textviewPartite
		((TextView) findViewById(R.id.numepartitetotale)).setText("+" + vinte + " =" + patte + " -" + (numPartite - (vinte + patte)) + " (" + getPercentuale(vinte,patte,numPartite) + "%)");
		
		//tortino
		LayoutParams params = new LayoutParams(dimensione[0]/3, dimensione[0]/3);
		// The three pies are squares one third of the screen width wide; setValori takes total,
		// wins and draws, so losses follow from the difference.
		Tortino tortinoBianco = ((Tortino) findViewById(R.id.tortinobianco));
		tortinoBianco.setLayoutParams(params);
		tortinoBianco.setValori(numPartiteBianco, vinteBianco, patteBianco);
		
		//tortino
		LayoutParams params1 = new LayoutParams(dimensione[0]/3, dimensione[0]/3);
	    Tortino tortinoNero = ((Tortino) findViewById(R.id.tortinonero));
		tortinoNero.setLayoutParams(params1);
		tortinoNero.setValori(numPartiteNero, vinteNero, patteNero);
		
		//tortino
		LayoutParams params2 = new LayoutParams(dimensione[0]/3, dimensione[0]/3);
		Tortino tortinoTotale = ((Tortino) findViewById(R.id.tortino));
		tortinoTotale.setLayoutParams(params2);
		tortinoTotale.setValori(numPartite, vinte, patte);
		
		//legendavinte
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, dimensione[0]/20);
		// The legend values 1, 0.5 and 0 are the scores given to a win, a draw and a loss in
		// confrontaNome.
		Legenda legendaVinte = ((Legenda) findViewById(R.id.legendavinte));
		legendaVinte.setLayoutParams(params3);
		legendaVinte.setColor(Color.argb(255, 0, 255, 100));
		legendaVinte.setValore(1f);
		
		//legendapatte
		LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, dimensione[0]/20);
		Legenda legendaPatte = ((Legenda) findViewById(R.id.legendapatte));
		legendaPatte.setLayoutParams(params4);
		legendaPatte.setColor(Color.argb(255, 254, 255, 130));
		legendaPatte.setValore(0.5f);
		
		//legendaperse
		LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT, dimensione[0]/20);
		Legenda legendaPerse = ((Legenda) findViewById(R.id.legendaperse));
		legendaPerse.setLayoutParams(params5);
		legendaPerse.setColor(Color.argb(255, 255, 75, 20));
		legendaPerse.setValore(0f);
		
		//listaDegliAvversari
		ListView listView = (ListView) findViewById(R.id.listview_avversari);
		// The adapter is also kept in a field so the click handler can call notifyDataSetChanged
		// and repaint the highlighted row.
		listView.setAdapter(listAdapterAvversari = creaAdapterAvversari(avversari,selectedGiocatore));
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedGiocatore.set(position);
				((BaseAdapter) listAdapterAvversari).notifyDataSetChanged();
				view.getParent().requestDisallowInterceptTouchEvent(true);
				
			}
		});
		// Asking the parent not to intercept lets a drag inside the list scroll the list rather
		// than the enclosing layout. Returning false leaves normal ListView handling in place.
		listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Each list is given a fixed height of a quarter of the screen height.
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dimensione[1] * 0.25)));
		
		
		
		//listaDelleAperturaiBianco
		ListView listViewWhiteOpening = (ListView) findViewById(R.id.listview_aperture_bianco);
		listViewWhiteOpening.setAdapter(listAdapterApertureBianco = creaAdapter(apertureBianco,selectedWhiteOpening));
		
		listViewWhiteOpening.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedWhiteOpening.set(position);
				((BaseAdapter) listAdapterApertureBianco).notifyDataSetChanged();
				
			}
		});
		listViewWhiteOpening.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		listViewWhiteOpening.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dimensione[1] * 0.25)));
		
		//bottone
		Button bottone1 = (Button) findViewById(R.id.giocatori_open_button);
		// Does nothing until a row is selected, because the holder starts at -1.
		bottone1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int indice = selectedGiocatore.get();
				if(indice > -1)
					dispiega(avversari, indice);
				
			}
		});
		
		
		//listaDelleAperturaiNero
		ListView listViewBlackOpening = (ListView) findViewById(R.id.listview_aperture_nero);
		listViewBlackOpening.setAdapter(listAdapterApertureNero = creaAdapter(apertureNero,selectedBlackOpening));
		
		listViewBlackOpening.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBlackOpening.set(position);
				((BaseAdapter) listAdapterApertureNero).notifyDataSetChanged();
			}
		});
		listViewBlackOpening.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		listViewBlackOpening.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dimensione[1] * 0.25)));
		
		//listaDeiTornei
		ListView listViewTornei = (ListView) findViewById(R.id.listview_tornei);
		listViewTornei.setAdapter(listAdapterTornei = creaAdapterTornei(tornei,selectedTorneo));
		
		listViewTornei.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedTorneo.set(position);
				((BaseAdapter) listAdapterTornei).notifyDataSetChanged();
			}
		});
		listViewTornei.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		listViewTornei.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dimensione[1] * 0.25)));
		//bottone
		Button bottone2 = (Button) findViewById(R.id.giocatori_open_button);
		// Looks up the same button id as bottone1, so this listener replaces the earlier one with
		// the same action.
		bottone2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int indice = selectedGiocatore.get();
				if(indice > -1)
					dispiega(avversari, indice);
				
			}
		});
		
		Button bottone3 = (Button) findViewById(R.id.aperture_bianco_open_button);
		bottone3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int indice = selectedWhiteOpening.get();
				if(indice > -1)
					dispiega(apertureBianco, indice);
				
			}
		});
		
		Button bottone4 = (Button) findViewById(R.id.aperture_nero_open_button);
		bottone4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int indice = selectedBlackOpening.get();
				if(indice > -1)
					dispiega(apertureNero, indice);
				
			}
		});
		
		Button bottone5 = (Button) findViewById(R.id.tornei_open_button);
		bottone5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int indice = selectedTorneo.get();
				if(indice > -1)
					dispiegaTorneo(tornei, indice);
				
			}
		});
		//bottoni alberi
		
		Button bottone6 = (Button) findViewById(R.id.aperture_bianco_albero_button);
		// The tree buttons do not depend on a selection; they pass every game of the chosen colour
		// that has a recognised opening.
		bottone6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dispiegaGiocatore acts only on Color.WHITE and Color.BLACK.
				dispiegaGiocatore(Color.WHITE);
				
			}
		});
		
		Button bottone7 = (Button) findViewById(R.id.aperture_nero_albero_button);
		bottone7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispiegaGiocatore(Color.BLACK);
				
			}
		});
		
		caricato = true;
	}
	
	private void dispiegaGiocatore(int colore)
	{
		// Collects every game index held by the colour's openings into a new Avversario carrying
		// the player's name. A game with no detected opening was never added to any Opening, so it
		// is left out. If the colour's list is empty, no activity starts.
		final Avversario miofigoAvv = new Avversario(giocatore.getNome());
		if(colore == Color.WHITE && apertureBianco.size() > 0)
		{
			for(int i = 0; i < apertureBianco.size();i++)
			{
				final int[] indices = apertureBianco.get(i).getIndici();
				for(int k = 0; k < indices.length;k++)
					miofigoAvv.addPartita(0, indices[k]);
			}
			Intent intent = new Intent(this,AlberoActivity.class);
			intent.putExtra(GIOCATORE, miofigoAvv);
			// The stored value is true for white and false for black.
			intent.putExtra(COLORE, colore == Color.WHITE);
			startActivity(intent);
		}
		else 
			if(colore == Color.BLACK && apertureNero.size() > 0)
			{
				for(int i = 0; i < apertureNero.size();i++)
				{
					final int[] indices = apertureNero.get(i).getIndici();
					for(int k = 0; k < indices.length;k++)
						miofigoAvv.addPartita(0, indices[k]);
				}
				Intent intent = new Intent(this,AlberoActivity.class);
				intent.putExtra(GIOCATORE, miofigoAvv);
				intent.putExtra(COLORE, colore == Color.WHITE);
				startActivity(intent);
			}
		
	}
	
	
	private void dispiega(List<Opening> list, int indice)
	{
		ListaPartite.creaFinestraProva(this);
	}
	
	private void dispiegaTorneo(List<Torneo> list, int indice)
	{
		ListaPartite.creaFinestraProva(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Results are written only once loading is complete. If the activity is recreated
		// mid-scan, onCreate sees caricato false and scans again.
		super.onSaveInstanceState(outState);
		outState.putBoolean(CARICATO,caricato);
		if(caricato)
		{
			outState.putInt(NUMPARTITE, numPartite);
			outState.putInt(NUMPARTITEBIANCO, numPartiteBianco);
			outState.putInt(NUMPARTITENERO, numPartiteNero);
			outState.putInt(VINTEBIANCO, vinteBianco);
			outState.putInt(PATTEBIANCO, patteBianco);
			outState.putInt(PATTENERO, patteNero);
			outState.putInt(VINTENERO, vinteNero);
			outState.putInt(VINTE, vinte);
			outState.putInt(PATTE, patte);
			
			outState.putInt(ELOMIN, eloMin);
			outState.putInt(ELOMAX, eloMax);
			
			outState.putParcelable(DATAMIN, dataMin);
			outState.putParcelable(DATAMAX, dataMax);
			
			// The casts hold because each list is created as an ArrayList in onCreate or comes
			// back from getParcelableArrayList.
			outState.putParcelableArrayList(TORNEI, (ArrayList<Torneo>) tornei);
			outState.putParcelableArrayList(AVVERSARI, (ArrayList<Opening>) avversari);
			outState.putParcelableArrayList(APERTUREBIANCO, (ArrayList<Opening>) apertureBianco);
			outState.putParcelableArrayList(APERTURENERO, (ArrayList<Opening>) apertureNero);
		}
	}
	
	/**
	 * Adapter for opponent rows, showing name, Elo string, score and percentage. The item at
	 * position is expected to be an Avversario.
	 */
	private ListAdapter creaAdapterAvversari(final List<Opening> lista,final Intero intero)
	{
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return lista.size();
			}

			@Override
			public Object getItem(int position) {
				return lista.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; the listeners in changeLayout work from the position.
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row view is reused and only inflated when none is given.
				if(view == null) {
		            LayoutInflater inflater = getLayoutInflater();
		            view = inflater.inflate(R.layout.listrow_giocatori, null);
		        }
				Avversario avversario = (Avversario) getItem(position);
				((TextView) view.findViewById(R.id.nomegiocatore)).setText(avversario.getNome());
				((TextView) view.findViewById(R.id.elogiocatore)).setText(avversario.getStringaElo());
				((TextView) view.findViewById(R.id.scoregiocatore)).setText(avversario.getScoreString());
				((TextView) view.findViewById(R.id.percentualegiocatore)).setText(avversario.getScorePercentuale());
				// The background is set in both branches because a recycled view keeps whatever
				// colour it last had.
				if(intero.get() == position)
				{
					view.setBackgroundColor(getResources().getColor(R.color.grey));
				}
				else
				{
					view.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return view;
			}
		};
	}
	
	/**
	 * Adapter for opening rows, showing the opening name and its score string; it highlights the
	 * row whose position matches intero.
	 */
	private ListAdapter creaAdapter(final List<Opening> lista,final Intero intero)
	{
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return lista.size();
			}

			@Override
			public Object getItem(int position) {
				return lista.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view == null) {
		            LayoutInflater inflater = getLayoutInflater();
		            view = inflater.inflate(R.layout.avversari_list_row, null);
		        }
				Opening opening = (Opening) getItem(position);
				((TextView) view.findViewById(R.id.nomegiocatore)).setText(opening.getNome());
				((TextView) view.findViewById(R.id.scoregiocatore)).setText(opening.getScore());
				if(intero.get() == position)
					view.setBackgroundColor(getResources().getColor(R.color.grey));
				else
					view.setBackgroundColor(getResources().getColor(R.color.white));
				return view;
			}
		};
	}
	
	/**
	 * Adapter for tournament rows; it reuses the opening row layout and puts the tournament date
	 * in the score field.
	 */
	private ListAdapter creaAdapterTornei(final List<Torneo> lista,final Intero intero)
	{
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return lista.size();
			}

			@Override
			public Object getItem(int position) {
				return lista.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view == null) {
		            LayoutInflater inflater = getLayoutInflater();
		            view = inflater.inflate(R.layout.avversari_list_row, null);
		        }
				Torneo torneo = (Torneo) getItem(position);
				((TextView) view.findViewById(R.id.nomegiocatore)).setText(torneo.getNome());
				((TextView) view.findViewById(R.id.scoregiocatore)).setText(torneo.getData());
				if(intero.get() == position)
					view.setBackgroundColor(getResources().getColor(R.color.grey));
				else
					view.setBackgroundColor(getResources().getColor(R.color.white));
				return view;
			}
		};
	}
	
	/**
	 * Mutable int holder that lets final captures in the anonymous classes share a value that
	 * changes.
	 */
	private class Intero
	{
		private int value;
		
		public void set(int value)
		{
			this.value = value;
		}
		
		public int get()
		{
			return value;
		}
		
		public Intero(int value)
		{
			this.value = value;
		}
	}
	
	//raccoglie i dati della partita se il giocatore vi compare con il bianco o con il nero
		private void confrontaNome(Partita partita,int indice)
		{
			// The white player's name is checked first. A game is scored for black only when the
			// player is not white, so each game is counted at most once.
			String[] nomi = Partita.separaNome(partita.getWhite());
			nomi[0] = nomi[0].trim().toUpperCase();
			nomi[1] = nomi[1].trim().toUpperCase();
			if(nomeGiocatoreRicerca.equals(nomi[0]) && cognomeGiocatoreRicerca.equals(nomi[1]))
			{
					// The opening is computed on demand if the game does not have one yet.
					if(partita.getApertura() == null)
						partita.setApertura();
					Torneo torneo = new Torneo(partita.getEvent());
					// Tournaments are removed as duplicates through contains and indexOf, which
					// rely on Torneo equality. Results are then added to the stored instance
					// (vero), not to the new temporary one.
					if(!tornei.contains(torneo))
						tornei.add(torneo);
					int indiceTorneo = tornei.indexOf(torneo);
					final Torneo vero = tornei.get(indiceTorneo);
					final Data data = new Data(partita.getDate());
					vero.setData(data);
					// The date range widens with each matching game; for example, dates 2005, 2003
					// and 2009 leave dataMin at 2003 and dataMax at 2009.
					if(dataMin == null || dataMin.compareTo(data) > 0)
						dataMin = data;
					if(dataMax == null || dataMax.compareTo(data) < 0)
						dataMax = data;
					try
					{
						// The player's own Elo tag. A missing or non-numeric tag throws and is
						// ignored, so it leaves the range unchanged.
						int elo = Integer.parseInt(partita.getCaratteristicaByName("WhiteElo"));
						if(eloMin == 0 || eloMin > elo)
							eloMin = elo;
						if(eloMax == 0 || eloMax < elo)
							eloMax = elo;
					}
					catch(Exception e)
					{}
					int indiceApertura = -1;
					final Apertura apertura = partita.getApertura();
					if(apertura != null)
					{
						// Openings are grouped by type, with duplicates removed through Opening
						// equality. indiceApertura stays -1 when the game has no opening, so the
						// opening scoring lines below are skipped.
						final Opening nuovaApertura = new Opening(apertura.getType());
						if(!apertureBianco.contains(nuovaApertura))
							apertureBianco.add(nuovaApertura);
						indiceApertura = apertureBianco.indexOf(nuovaApertura);
					}
					numPartite ++;
					numPartiteBianco ++;
					// The opponent here is black; their Elo, if the tag parses, is set on the
					// stored entry each time they appear.
					Avversario avv = new Avversario(partita.getBlack());
					if(!avversari.contains(avv))
						avversari.add(avv);
					int indiceAvv = avversari.indexOf(avv);
					try
					{
						int eloAvversario = Integer.parseInt(partita.getCaratteristicaByName("BlackElo"));
						((Avversario) avversari.get(indiceAvv)).setElo(eloAvversario);
					}
					catch(Exception e){}
					// Scores use 1 for a win, 0.5 for a draw and 0 otherwise. Each score is
					// recorded with the game's global index for the opponent, the opening and the
					// tournament.
					if(partita.getResult().equals("1-0"))
					{
						vinteBianco ++;
						avversari.get(indiceAvv).addPartita(1, indice);
						if(indiceApertura > -1)
							apertureBianco.get(indiceApertura).addPartita(1, indice);
						vero.addPartita(1, indice);
					}
					else if(partita.getResult().equals("1/2-1/2") || partita.getResult().equals("1/2"))
					{
						patteBianco ++;
						avversari.get(indiceAvv).addPartita(0.5, indice);
						if(indiceApertura > -1)
							apertureBianco.get(indiceApertura).addPartita(0.5, indice);
						vero.addPartita(0.5, indice);
					}
					else
					{
						avversari.get(indiceAvv).addPartita(0, indice);
						if(indiceApertura > -1)
							apertureBianco.get(indiceApertura).addPartita(0, indice);
						vero.addPartita(0, indice);
					}
			}
			else
			{
				// Same scoring as the white branch, but with the colours reversed: black's Elo
				// tag, the black openings list, the white player as opponent, and "0-1" counted as
				// a win.
				nomi = Partita.separaNome(partita.getBlack());
				nomi[0] = nomi[0].trim().toUpperCase();
				nomi[1] = nomi[1].trim().toUpperCase();
				if(nomeGiocatoreRicerca.equals(nomi[0]) && cognomeGiocatoreRicerca.equals(nomi[1]))
				{
					if(partita.getApertura() == null)
						partita.setApertura();
					Torneo torneo = new Torneo(partita.getEvent());
					if(!tornei.contains(torneo))
						tornei.add(torneo);
					int indiceTorneo = tornei.indexOf(torneo);
					final Torneo vero = tornei.get(indiceTorneo);
					final Data data = new Data(partita.getDate());
					vero.setData(data);
					if(dataMin == null || dataMin.compareTo(data) > 0)
						dataMin = data;
					if(dataMax == null || dataMax.compareTo(data) < 0)
						dataMax = data;
					try
					{
						int elo = Integer.parseInt(partita.getCaratteristicaByName("BlackElo"));
						if(eloMin == 0 || eloMin > elo)
							eloMin = elo;
						if(eloMax == 0 || eloMax < elo)
							eloMax = elo;
					}
					catch(Exception e)
					{}
					int indiceApertura = -1;
					final Apertura apertura = partita.getApertura();
					if(apertura != null)
					{
						final Opening nuovaApertura = new Opening(apertura.getType());
						if(!apertureNero.contains(nuovaApertura))
							apertureNero.add(nuovaApertura);
						indiceApertura = apertureNero.indexOf(nuovaApertura);
					}
					numPartite ++;
					numPartiteNero ++;
					Avversario avv = new Avversario(partita.getWhite());
					if(!avversari.contains(avv))
						avversari.add(avv);
					int indiceAvv = avversari.indexOf(avv);
					try
					{
						int eloAvversario = Integer.parseInt(partita.getCaratteristicaByName("WhiteElo"));
						((Avversario) avversari.get(indiceAvv)).setElo(eloAvversario);
					}
					catch(Exception e){}
					if(partita.getResult().equals("0-1"))
					{
						vinteNero ++;
						avversari.get(indiceAvv).addPartita(1, indice);
						if(indiceApertura > -1)
							apertureNero.get(indiceApertura).addPartita(1, indice);
						vero.addPartita(1, indice);
					}
					else if(partita.getResult().equals("1/2-1/2") || partita.getResult().equals("1/2"))
					{
						patteNero ++;
						avversari.get(indiceAvv).addPartita(0.5, indice);
						if(indiceApertura > -1)
							apertureNero.get(indiceApertura).addPartita(0.5, indice);
						vero.addPartita(0.5, indice);
					}
					else
					{
						avversari.get(indiceAvv).addPartita(0, indice);
						if(indiceApertura > -1)
							apertureNero.get(indiceApertura).addPartita(0, indice);
						vero.addPartita(0, indice);
					}
				}
			}
		}
		
		/**
		 * Back is ignored while the scan is running, so the progress screen can only be left after
		 * the results are shown.
		 */
		@Override
	public void onBackPressed() {
		if(caricato)
			super.onBackPressed();
	}
		
		private String getDataString()
		{
			String min = "?";
			String max = "?";
			if(dataMin != null)
				min = dataMin.toString();
			if(dataMax != null)
				max = dataMax.toString();
			
			return min + "-" + max;
		}
		
		/**
		 * Formats the Elo range with 0 as the unknown marker; for example, 1800 and 2150 give
		 * "1800-2150", and both 0 give "?".
		 */
		private String getEloString()
		{
			if(eloMin == 0 && eloMax == 0)
				return "?";
			if(eloMin == 0)
				return "" + eloMax;
			if(eloMax == 0)
				return "" + eloMin;
			return eloMin + "-" + eloMax;
		}
		
		/**
		 * Runs on the loading thread. The Elo and date ranges are reset before the loop, and the
		 * total wins and draws are summed from the per-colour counts after it.
		 */
		public void carica()
		{
			final int[] bersagli = giocatore.getIndici();
			eloMax = eloMin = 0;
			dataMin = dataMax = null;
			for(int i = 0; i < bersagli.length;i ++)
			{
				// The global index is passed both to fetch the game and to be recorded in the
				// statistics, so entries point back to games in ListaPartite.
				confrontaNome(ListaPartite.getPartita(bersagli[i]), bersagli[i]);
				inviaMessaggio(INCREMENTA_WHAT, i);
			}
			patte = patteBianco + patteNero;
			vinte = vinteBianco + vinteNero;
			// The value sent with the final message is not read by the handler.
			inviaMessaggio(TERMINA_WHAT,giocatore.getNumPartite());
		}
		
		private void inviaMessaggio(int what,int percentuale)
		{
			// obtainMessage takes a pooled Message already targeted at myhandler, so sendMessage
			// delivers it on the UI thread.
			Message msg = myhandler.obtainMessage(what);
			Bundle bundle = new Bundle();
			bundle.putInt(PERCENTUALE, percentuale);
			msg.setData(bundle);
			myhandler.sendMessage(msg);
		}
		
		private void settaTextView(int partite)
		{
			// Progress is the loop position divided by the player's game count; for example,
			// position 49 of 200 gives 0.245, so the bar is about a quarter full and the text
			// reads "24%".
			barra.setCompletamento((float)partite/ giocatore.getNumPartite());
			textview.setText(getPercentuale(partite));
			barra.invalidate();
		}
		
		private String getPercentuale(int partite)
		{
			return (int) (((float) partite / giocatore.getNumPartite()) * 100) + "%";
		}
		/**
		 * Score percentage truncated to two decimals: wins plus half the draws, divided by games.
		 * For example, 2 wins and 1 draw in 3 games give 2.5/3 = 0.8333, then 8333.33, then 8333,
		 * then 83.33. With 0 games the division yields NaN, the int cast turns it into 0, and the
		 * result is 0.0.
		 */
		private  static double getPercentuale(int vinte,int patte, int numpartite)
		{
			double percentuale;
			percentuale = (vinte + patte * 0.5);
			percentuale /= numpartite;
			percentuale *= 10000;
			percentuale = (int) percentuale;
			percentuale /= 100;
			return percentuale;
		}
		
		/**
		 * A static class holding only a weak reference, so queued messages do not keep a destroyed
		 * activity alive. Messages that arrive after the activity is gone are dropped.
		 */
		private static class UpdateHandler extends Handler
		{
			private WeakReference<ActivityDossierGiocatore> activityRef;
			
			public UpdateHandler(ActivityDossierGiocatore activity)
			{
				this.activityRef = new WeakReference<ActivityDossierGiocatore>(activity);
			}
			
			@Override
			public void handleMessage(Message msg)
			{
				ActivityDossierGiocatore activity = activityRef.get();
				if(msg.what == INCREMENTA_WHAT)
				{
					Bundle bundle = msg.getData();
					int percentuale = bundle.getInt(PERCENTUALE, 0);
					// Progress is shown only while the loading layout's text view exists.
					if(activity != null)
						if(activity.textview !=null)
							activity.settaTextView(percentuale);
				}
				else if(msg.what == TERMINA_WHAT)
				{
					if(activity != null)
						activity.changeLayout();
				}
					
			}
		}
}
