/*
 * Filters the games held by ListaPartite against optional ECO, Elo, date, player-name and
 * board-position criteria, and opens ListaPartiteActivityRicerca with the indices of the games
 * that pass. The games searched are either all of them or the subset passed in the INDICI extra.
 * cercaPosizione runs as this Runnable's run() and reads the criteria from fields. After each game
 * it posts the loop index to UpdateHandler, which moves the progress bar and percentage once
 * changeLayout has swapped in the progress layout. The Selezionatore state is kept across
 * instances in a static Bundle.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.Selezionatore;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RicercaActivity extends Activity implements Runnable{
	public static final String POSITION = "POSITION";
	public static final String BIANCOCOGNOME = "BIANCOCOGNOME";
	public static final String BIANCONOME = "BIANCONOME";
	public static final String ELOBIANCO = "ELOBIANCO";
	public static final String NEROCOGNOME = "NEROCOGNOME";
	public static final String NERONOME = "NERONOME";
	public static final String ELONERO = "ELONERO";
	public static final String IGNORA = "IGNORA";
	public static final String DATAMIN = "DATAMIN";
	public static final String DATAMAX = "DATAMAX";
	public static final String ECOMIN = "ECOMIN";
	public static final String ECOMAX = "ECOMAX";
	public static final String CERCAPOS="CERCAPOS";
	public static final String CERCAPOSPARTIAL="CERCAPOSPARTIAL";
	private UpdateHandler updateHandler;
	private String white;
	private String black;
	private int elobianco;
	private int elonero;
	private String datamin;
	private String datamax;
	private String ecomin;
	private String ecomax;
	private boolean ignora;
	private boolean totale;
	private List<Integer> indici;
	private int[] gliIndici;
	private FrameLayout layout;
	private Selezionatore selezionatore;
	private boolean cambiato;
	private BarraCompletamento barra;
	private TextView textview;
	private Scacchiera posizione;
	/**
	 * Shared by every instance: finish stores the Selezionatore state here, so the next instance
	 * created without saved state starts from it.
	 */
	private static Bundle currentPosition=null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		selezionatore.salva(outState);
	}
	
	private void setCurrentPosition(){
		currentPosition=new Bundle();
		selezionatore.salva(currentPosition);
	}
	
	@Override
	public void finish(){
		setCurrentPosition();
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INDICI limits the search to those game indices; without it, creaGliIndici builds the
		// identity list 0..n-1 over every game.
		gliIndici=getIntent().getIntArrayExtra("INDICI");
		if(gliIndici==null)creaGliIndici();
		indici=new ArrayList<Integer>();
		updateHandler=new UpdateHandler(this);
		setContentView(R.layout.activity_ricerca);
		layout=(FrameLayout)findViewById(R.id.layout);
		selezionatore=new Selezionatore(this);
		// Saved instance state takes precedence over the static copy left by a previous finish.
		if(savedInstanceState!=null)selezionatore.restore(savedInstanceState);
		else if(currentPosition!=null)selezionatore.restore(currentPosition);
		layout.addView(selezionatore);
		String posiz=getIntent().getStringExtra("POSIZIONE");
		if(posiz!=null)findPosition(posiz);
	}
	
	private void findPosition(String posiz){
		Posizione position = new Posizione(posiz);
		Scacchiera scacchiera = new Scacchiera();
		scacchiera.setPosizione(position);
		// Passes the values each compare method treats as "no filter": null names, zero Elo, empty
		// ECO bounds and "????.??.??" dates, with tot false selecting the partial match.
		iniziaRicerca(scacchiera, null, null, 0, 0, false, new String[]{"",""}, new String[]{"????.??.??","????.??.??"}, false);
	}
	
	public void creaDialog(String testo){
		// Any dialog already shown under the "dialog" tag is removed first, so only one is
		// visible, and the back stack entry lets back dismiss it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if(prev!=null)ft.remove(prev);
		ft.addToBackStack(null);
		
		FinestraDialogo.creaFinestra(testo).show(ft, "dialog");
	}

	/**
	 * Names are split by Partita.separaNome and compared upper-cased, so case is ignored. A filter
	 * passes when its part 0 is empty and part 1 matches, or when both parts match. For example, a
	 * filter with parts "" and "SMITH" accepts any player whose part 1 is SMITH. A null filter
	 * accepts any player.
	 */
	private boolean confrontaNome(Partita p){
		if(white!=null){
			String[] bianco=Partita.separaNome(white);
			bianco[0]=bianco[0].toUpperCase(); bianco[1]=bianco[1].toUpperCase();
			String[] biancop=Partita.separaNome(p.getWhite()); 
			biancop[0]=biancop[0].toUpperCase(); biancop[1]=biancop[1].toUpperCase();
			if((bianco[0].equals("")&& bianco[1].equals(biancop[1]))||(bianco[0].equals(biancop[0])&& bianco[1].equals(biancop[1])))
			{}
			else return false;
		}

		if(black!=null){
			String[] nero=Partita.separaNome(black);
			String[] nerop=Partita.separaNome(p.getBlack());
			nero[0]=nero[0].toUpperCase(); nero[1]=nero[1].toUpperCase();
			nerop[0]=nerop[0].toUpperCase(); nerop[1]=nerop[1].toUpperCase();
			if((nero[0].equals("")&& nero[1].equals(nerop[1]))||(nero[0].equals(nerop[0])&& nero[1].equals(nerop[1]))){}
			else return false;
		}

		return true;
	}

	/**
	 * Either bound equal to "????.??.??" is ignored. Dates compare as strings, so with zero-padded
	 * same-length dates a minimum of "1990.01.01" rejects "1989.12.31" because compareTo returns
	 * more than zero.
	 */
	private boolean confrontaData(Partita p){
		if(datamin.equals("????.??.??")&& datamax.equals("????.??.??"))return true;

		String data=p.getDate();
		if(!datamin.equals("????.??.??")){
			if(datamin.compareTo(data)>0)return false;
		}
		if(!datamax.equals("????.??.??")){
			if(datamax.compareTo(data)<0)return false;
		}
		return true;
	}

	/**
	 * Zero disables the filter. Otherwise WhiteElo must parse and be at least elobianco, so 2400
	 * passes a 2400 filter and 2399 fails. A missing or non-numeric tag lands in the catch and
	 * rejects the game.
	 */
	private boolean confrontaEloBianco(Partita p){
		if(elobianco==0)return true;
		else{
			try{
				if(Integer.parseInt(p.getCaratteristicaByName("WhiteElo"))<elobianco)return false;
				else return true;
			}catch(Exception e){
				return false;
			}
		}

	}

	/**
	 * Same rule as confrontaEloBianco, applied to the BlackElo tag and elonero.
	 */
	private boolean confrontaEloNero(Partita p){
		if(elonero==0)return true;
		else{
			try{
				if(Integer.parseInt(p.getCaratteristicaByName("BlackElo"))<elonero)return false;
				else return true;
			}catch(Exception e){
				return false;
			}
		}

	}

	/**
	 * Bounds are inclusive string comparisons, so "B20".."B99" accepts "B33" and rejects "C00". A
	 * game with no ECO tag fails whenever either bound is set.
	 */
	private boolean confrontaECO(Partita p){
		if(ecomax.equals("")&&ecomin.equals(""))return true;
		String c=p.getCaratteristicaByName("ECO");
		if(c==null)return false;
		if(!ecomin.equals("")){
			if(ecomin.compareTo(c)>0)return false;
		}
		if(!ecomax.equals("")){
			if(ecomax.compareTo(c)<0)return false;
		}
		return true;
	}

	private void creaGliIndici(){
		gliIndici=new int[ListaPartite.getNumPartite()];
		for(int i=0;i<gliIndici.length;i++)gliIndici[i]=i;
	}
	
	/**
	 * Tag filters run first and the move-by-move position scan runs last. Every game, accepted or
	 * rejected, reports progress with the loop index i, so the bar follows the position in
	 * gliIndici.
	 */
	private void cercaPosizione(){
		for(int i=0;i<gliIndici.length;i++){
			Partita p=ListaPartite.getPartita(gliIndici[i]);

			if(!confrontaECO(p)){
				inviaMessaggio(i);
				continue;
			}
			if(!confrontaEloBianco(p)){
				inviaMessaggio(i);
				continue;
			}

			if(!confrontaEloNero(p)){
				inviaMessaggio(i);
				continue;
			}
			if(!confrontaData(p)){
				inviaMessaggio(i);
				continue;
			}
			boolean b=confrontaNome(p);
			if(!b){
				// With ignora set, the white and black filters are swapped and the names retried,
				// so a player can match as either colour.
				if(ignora){
					String a=white;
					white=black;
					black=a;
					b=confrontaNome(p);
				}
			}


			if(!b){
				inviaMessaggio(i);
				continue;
			}

			// A null posizione means no position filter. totale chooses confronta, which uses
			// Partita.confronta, over contenuta, which uses Partita.contiene.
			if(posizione!=null){
				if(totale){
					if(!confronta(p)){
						inviaMessaggio(i);
						continue;
					}else{
						// Stores the game's index in the full list from ListaPartite.getIndice,
						// not the loop index i.
						indici.add(ListaPartite.getIndice(p));
						inviaMessaggio(i);
					}
				}else{
					if(!contenuta(p)){
						inviaMessaggio(i);
						continue;
					}
					else{
						indici.add(ListaPartite.getIndice(p));
						inviaMessaggio(i);
					}
				}

			}else {
				indici.add(ListaPartite.getIndice(p));
				inviaMessaggio(i);
			}


		}
		
		continua();
	}
	
	private void continua(){
		// The result indices travel as an int array extra; finish then also saves the
		// Selezionatore state into currentPosition.
		Intent i=new Intent(this,ListaPartiteActivityRicerca.class);
		i.putExtra("INDICI", getIndici());
		startActivity(i);
		finish();
	}
	
	private int[] getIndici(){
		int[] indici=new int[this.indici.size()];
		for(int i=0;i<indici.length;i++){
			indici[i]=this.indici.get(i);
		}
		return indici;
	}

	/**
	 * Rewinds the game with setMossacorrente(0, 1), then tests each position, stepping with
	 * incrementa until a match or until incrementa returns false. The game is left at the matching
	 * or last move.
	 */
	private boolean confronta(Partita p){
		p.setMossacorrente(0, 1);
		boolean continuo=true;
		while(continuo){
			if(p.confronta(posizione)){
				return true;
			}
			continuo=p.incrementa();
		}
		return false;
	}

	/**
	 * Same walk as confronta, but each position is tested with Partita.contiene.
	 */
	private boolean contenuta(Partita p){
		p.setMossacorrente(0, 1);
		boolean trovato=false;
		boolean continuo=true;
		while(continuo){
			if(p.contiene(posizione)){
				trovato=true;
				break;
			}
			continuo=p.incrementa();
		}

		return trovato;
	}

	private void inviaMessaggio(int what){
		Message msg=updateHandler.obtainMessage(what);
		updateHandler.sendMessage(msg);
	}
	
	@Override
	public void run() {
		cercaPosizione();
	}

	public void iniziaRicerca(Scacchiera pos,String nome1, String nome2,int elo1, int elo2,boolean igno, String[] eco, String[] date,boolean tot){
		ListaPartite.creaFinestraProva(this);
	}
	

	/**
	 * Holds the activity through a WeakReference so a pending message does not keep a finished
	 * activity alive. Messages arriving before changeLayout are dropped because textview is still
	 * null.
	 */
	private static class UpdateHandler extends Handler{
		private WeakReference<RicercaActivity> activityRef;
		
		public UpdateHandler(RicercaActivity activity){
			activityRef=new WeakReference<RicercaActivity>(activity);
		}
		
		public void handleMessage(Message msg){
			RicercaActivity r=activityRef.get();
			if(r!=null){
				if(r.textview!=null){
					r.settaTextView(msg.what);
				}
			}
		}
	}
	
	//View
		
	private void changeLayout(){
		setContentView(R.layout.activity_find_games);
		View v=findViewById(R.id.radice);
		v.setBackground(new SfondoIniziale(this, true, false));
		ViewGroup radice=(ViewGroup)v;
		// Depends on the child order of the activity_find_games root: child 1 is the bar and child
		// 2 the percentage text.
		barra=(BarraCompletamento)radice.getChildAt(1);
		int[] misure=ScacchieraView.getScreenDimension(this);
		// Bar is 80% of the screen width and a tenth of that high; a 1080 px wide screen gives 864
		// by 86.
		int larghezza=(int)(0.8*misure[0]);
		LinearLayout.LayoutParams l2=new LinearLayout.LayoutParams(larghezza,larghezza/10);
		barra.setLayoutParams(l2);
		textview=(TextView)radice.getChildAt(2);
		// Once set, onBackPressed ignores back so the progress screen cannot be left.
		cambiato=true;
	}
	
	public void onBackPressed(){
		if(!cambiato)super.onBackPressed();
	}
	
	private String getPercentuale(int i){
		// The percentage is relative to the number of games searched and truncated; 50 of 200 gives "25%".
		int numero=(int)(((float)i/gliIndici.length)*100); 
		return numero+"%";
	}
	
	private void settaTextView(int i){
		// Fraction of gliIndici covered, e.g. i = 50 of 200 gives 0.25.
		barra.setCompletamento((float)i/gliIndici.length); 
		textview.setText(getPercentuale(i));
		barra.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ricerca, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
