/*
 * Drives an online game-database search screen and a name-autocomplete popup for its player
 * fields. The "DatabaseType" extra sets type, which picks the endpoint and heading; 1 selects the
 * users database and any other value the general one. For a search, iniziaRicerca builds a POST
 * query, hands it to the CaricamentoDatabase service and finishes. For autocomplete, creaPopup
 * stores the anchor, typed text and target NameView and runs run() on a new thread; getGiocatori
 * fetches name pairs and UpdateHandler shows them on the main thread. The selector's fields are
 * kept in a static Bundle when the screen finishes and restored on a later opening that has no
 * saved instance state.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.services.CaricamentoDatabase;
import it.dario.brun.pgnchesseditortrial.app.views.NameListView;
import it.dario.brun.pgnchesseditortrial.app.views.NameView;
import it.dario.brun.pgnchesseditortrial.app.views.SelezionatoreDatabase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DatabaseActivity extends Activity implements Runnable{
	private static final String INDIRIZZO = "https://www.scacchi.example/chess/completamentonome.php";
	private static final String INDIRIZZOUTENTI = "https://www.scacchi.example/chess/completamentonomeutenti.php";
	public static final String NUMERO = "Numero";
	public static final int NUMEROMAX = 10000;
	public static final String CERCAPOS = "CERCAPOS";
	public static final String BIANCONOME = "BIANCONOME";
	public static final String BIANCOCOGNOME = "BIANCOCOGNOME";
	public static final String NERONOME = "NERONOME";
	public static final String NEROCOGNOME = "NEROCOGNOME";
	public static final String POSITION = "POSITION";
	public static final String IGNORA = "IGNORA";
	public static final String ELOBIANCO = "ELOBIANCO";
	public static final String ELONERO = "ELONERO";
	public static final String ECOMIN = "ECOMIN";
	public static final String ECOMAX = "ECOMAX";
	public static final String DATAMIN = "DATAMIN";
	public static final String DATAMAX = "DATAMAX";
	/**
	 * Static, so it outlives this instance; written only by setCurrentPosition and read in
	 * onCreate when there is no saved state.
	 */
	private static Bundle currentPosition;
	private static final int CANCELLA_WHAT = 0;
	/**
	 * Only AGGIUNGI_WHAT is acted on by UpdateHandler.
	 */
	private static final int AGGIUNGI_WHAT = CANCELLA_WHAT+1;
	/**
	 * Written by the worker thread in run() and read on the main thread by UpdateHandler; null
	 * means the lookup failed or the server sent "fallimento".
	 */
	private List<Giocatore> giocatori;
	private FrameLayout layout;
	private SelezionatoreDatabase selezionatore;
	private String indirizzo;
	private UpdateHandler updateHandler;
	/**
	 * Taken from the selector and handed to every NameListView row the adapter creates.
	 */
	private int padding;
	private PopupWindow popup;
	/**
	 * corrente, x, y and text are set by creaPopup before the thread starts, because run() and the
	 * popup click handler read them.
	 */
	private NameView corrente;
	private int x;
	private int y;
	private String text;
	private String urlParameters;
	private int type;
	/**
	 * Cleared at the start of each run() and set by setDismesso; when true, a finished lookup
	 * closes the popup without opening a new one.
	 */
	private boolean dismesso;
	private Posizione posizione;
	
	/**
	 * One name/surname pair parsed from a line of the autocomplete reply.
	 */
	private class Giocatore{
		private String nome;
		private String cognome;
		
		public String getNome(){
			return nome;
		}
		
		public String getCognome(){
			return cognome;
		}
		
		public Giocatore(String nome, String cognome){
			this.nome = nome;
			this.cognome = cognome;
		}
	}
	
 	
 	
 	/**
 	 * This POSTs "cognome=" plus the URL-encoded text to indirizzo and splits each reply line on
 	 * '#' into a name pair. It returns null when a network error occurs or when a "fallimento" line arrives.
 	 */
 	public List<Giocatore> getGiocatori() {
 		    try {
 		        // This local shadows the urlParameters field, which keeps the last search query.
 		        String urlParameters = "cognome="+URLEncoder.encode(text, "UTF-8");
 		        URL url = new URL(indirizzo);
 		        HttpURLConnection connection = (HttpURLConnection)
 		                url.openConnection();
 		       connection.setRequestMethod("POST");
 		             connection.setDoInput(true);
 		             connection.setDoOutput(true);   
 		             DataOutputStream wr = new DataOutputStream(
 		                       connection.getOutputStream ());
 		             wr.writeBytes(urlParameters);
 		             wr.flush();
 		             wr.close();
 		             BufferedReader br = new BufferedReader(
 		        			        new InputStreamReader(connection.getInputStream()));
 		 
 		        	    String line;
 		        	    List<Giocatore> giocatori = new ArrayList<Giocatore>();
 		        	    String[] nomecognome;
 		        	    try{
 			        	    while ((line = br.readLine()).equals("fallimento")==false) { 
			        	       
			        	    	nomecognome = line.split("#");
			        	    	// A reply line "nome#cognome" becomes Giocatore("nome",
			        	    	// "cognome"); a line without '#' throws, and the catch below
			        	    	// returns the pairs read so far.
			        	    	giocatori.add(new Giocatore(nomecognome[0],nomecognome[1]));
			        	       
			        	    } 
 			      }
 		        	    catch(Exception e){
 		        	    	// the end of the stream (null line) ends the list
 		        	    	return giocatori;
 		        	    }
 		        return null;
 		    }
 		    catch(Exception e){
 		    	return null;
 		    }
 		}
 	 /**
 	  * The bundle written here is read back by selezionatore.restore in onCreate.
 	  */
 	 protected void onSaveInstanceState(Bundle bundle){
 		 super.onSaveInstanceState(bundle);
 		 selezionatore.salva(bundle);
 	 }
 	 
 	/**
 	 * Always a new Bundle, so no fields from an earlier save are left over.
 	 */
 	private void setCurrentPosition(){
 		currentPosition = new Bundle();
 		selezionatore.salva(currentPosition);
 	}
 	 
 	private String getIntestazione(){
 		if(type!=1)
 			return this.getResources().getString(R.string.onlinedatabase);
 		else
 			return this.getResources().getString(R.string.onlineusersdatabase);
 	}
 	 
 	 /**
 	  * Saves the selector state on every finish, including the one iniziaRicerca triggers, so the
 	  * next opening shows the last search fields.
 	  */
 	 public void finish(){
 		 setCurrentPosition();
 		 super.finish();
 	 }
 	protected void onCreate(Bundle bundle) {
 		super.onCreate(bundle);
 		// With no extra the value is 0, which selects the general database.
 		type = getIntent().getIntExtra("DatabaseType", 0);
 		indirizzo = getIndirizzo(type);
 		updateHandler = new UpdateHandler(this);
 		setContentView(R.layout.activity_database);
 		((TextView)findViewById(R.id.intestazione)).setText(getIntestazione());
 		layout = (FrameLayout)findViewById(R.id.layout);
 		// The popup sits at fixed window coordinates taken when it was opened, so any scroll
 		// closes it instead of leaving it over the wrong field.
 		layout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){

			@Override
			public void onScrollChanged() {
				dismettiPopup();
				
			}
 			
 		});
 		selezionatore = new SelezionatoreDatabase(this);
 		// Saved instance state wins; the static bundle is used only on a fresh start.
 		if(bundle!=null){
 			selezionatore.restore(bundle);
 		}
 		else if(currentPosition!=null)
 			selezionatore.restore(currentPosition);
 		layout.addView(selezionatore);
 		padding = selezionatore.getPadding();
 		// A "POSIZIONE" extra starts the search at once, and iniziaRicerca then finishes this
 		// activity.
 		String position = getIntent().getStringExtra("POSIZIONE");
 		if(position!=null)
 			findPosition(position);
 	}
 	
 	
 	
 	private void findPosition(String position){
 		// Sends empty names and ECO codes, zero for both Elo values, ignora false and the wildcard
 		// date string for both date bounds.
 		iniziaRicerca(new Posizione(position),"","","","",0,0,false,new String[]{"",""},new String[]{"????.??.??", "????.??.??"});
 	}
 	
 	private static String getIndirizzo(int type){
 		String indirizzo;
 		if(type!=1)
 			indirizzo = INDIRIZZO;
 		else
 			indirizzo = INDIRIZZOUTENTI;
 		return indirizzo;
 	}
 	
 	 /**
 	  * Removes any fragment tagged "dialog" in the same transaction before showing the new one, so
 	  * only one such dialog is shown; addToBackStack lets back undo it.
 	  */
 	 public void creaDialog(String mossa){
 	    	FragmentTransaction ft = getFragmentManager().beginTransaction();
 	        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
 	        if (prev != null) {
 	          ft.remove(prev);
 	      }
 	      ft.addToBackStack(null);
 	      FinestraDialogo df = FinestraDialogo.creaFinestra(mossa);
 	      df.show(ft, "dialog");
 	    }
 	 
 	public void iniziaRicerca(Posizione posizione, String nomeBianco, 
 			String cognomeBianco, String nomeNero, String cognomeNero, int eloBianco, int eloNero, boolean ignora,
 			String[] codiciEco, String[] data){
 		this.posizione = posizione;
 		String fenCode;
 		// The FEN sent is Posizione.toString() without its last two characters; with no position
 		// the literal "NULL" is sent.
 		if(posizione!=null){
 	 		String fen = posizione.toString();
 	 		fen = fen.substring(0, fen.length()-2);
 	 		fenCode = fen;
 		}
 		else
 			fenCode = "NULL";
 		// Names go through the one-argument URLEncoder.encode; the ECO codes, dates and FEN are
 		// appended as they are. The maximum number of games comes from getMax.
 		urlParameters = "whitename="+URLEncoder.encode(nomeBianco)+"&whitesurname="+URLEncoder.encode(cognomeBianco)+"&blackname="
 		+URLEncoder.encode(nomeNero)+"&blacksurname="+URLEncoder.encode(cognomeNero)+"&ignor="+ignora+"&eco0="+codiciEco[0]
 				+"&eco1="+codiciEco[1]+"&elowhite="+eloBianco+"&eloblack="+eloNero+"&giorno0="+data[0]+
 				"&giorno1="+data[1]+"&position="+fenCode+"&maxpartite="+getMax();
 		 // The service carries out the search; this activity finishes right after starting it.
 		 Intent intent = new Intent(this,CaricamentoDatabase.class);
 		 intent.putExtra("URLPARAMETERS", urlParameters);
 		 intent.putExtra("DatabaseType", type);
 		 startService(intent);
 		 finish();
 	}
 	
 	
 	
 	/**
 	 * This returns the NUMERO preference, or DEFAULT_MAX_PARTITE when unset. NUMEROMAX is not applied here.
 	 */
 	private int getMax(){
 		return PreferenceManager.getDefaultSharedPreferences(this).getInt(NUMERO, ListaPartite.DEFAULT_MAX_PARTITE);
 	}
 
 
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		getMenuInflater().inflate(R.menu.ricerca, menu);
 		return true;
 	}

 	public boolean onOptionsItemSelected(MenuItem item) {
 		return super.onOptionsItemSelected(item);
 	}
 	
 	/**
 	 * getItemId gives 0 for every row. Rows are NameListView instances built with the shared
 	 * padding.
 	 */
 	private ListAdapter creaAdapter(final List<Giocatore> giocatori)
 	{
 		final DatabaseActivity act = this;
 	return(new BaseAdapter(){

		@Override
		public int getCount() {
			return giocatori.size();
		}

		@Override
		public Object getItem(int posizione) {
			return giocatori.get(posizione);
		}

		@Override
		public long getItemId(int posizione) {
			return 0;
		}

		@Override
		public View getView(int posizione, View convertView, ViewGroup parent) {
			// A recycled row only needs its text replaced; a new one is built only when
			// convertView is null.
			if(convertView!=null)
				((NameListView)convertView).setString(giocatori.get(posizione).getNome(),giocatori.get(posizione).getCognome());
			return
					(convertView!=null)?(convertView):new NameListView(act,giocatori.get(posizione).getNome(),giocatori.get(posizione).getCognome(),padding);
			
		}
  		
  	}
  	);
 		}
 
 	  /**
 	   * Created in onCreate with no Looper argument, so it is bound to the main thread and
 	   * handleMessage runs there. The activity is held weakly, so a queued message does not keep a
 	   * finished screen reachable.
 	   */
 	  static class UpdateHandler extends Handler{
 	    	
 	    	private WeakReference<DatabaseActivity> activityRef;
 	    	
 	    	public UpdateHandler(DatabaseActivity activity){
 	    		super();	
 	    		activityRef = new WeakReference<DatabaseActivity>(activity);
 	    	}
 	    	
 	    	public DatabaseActivity get(){
 	    		return activityRef.get();
 	    	}
 	    	
 	    	public void handleMessage(Message msg){
 	    		DatabaseActivity activity = activityRef.get();
 	    		// The old popup always closes. A new one opens only if the lookup returned a list
 	    		// and setDismesso was not called since run() began. A screen already gone shows none.
 	    		if(msg.what == AGGIUNGI_WHAT&&activity!=null&&!activity.isDestroyed()){
						activity.dismettiPopup();
						if((activity.giocatori!=null)&&(activity.dismesso==false))
					   activity.showPopUpNomi(activity.giocatori,activity.x,activity.y);
	    	  } 
 	    	}
 	    }
 	  /**
 	   * Called from the worker thread; the message is handled later on the main thread.
 	   */
 	  private void inviaMessaggio(int what){
				Message msg = updateHandler.obtainMessage(what);
				updateHandler.sendMessage(msg);
 	    }
 	  
 	  /**
 	   * Closes the popup so it does not stay open after its window is gone.
 	   */
 	  protected void onDestroy(){
 		  dismettiPopup();
 		  super.onDestroy();
 	  }
 	  
	/**
	 * Runs off the main thread because getGiocatori blocks on the network. It resets dismesso
	 * first so that a setDismesso from an earlier lookup does not hide this one.
	 */
	public void run() {
		dismesso = false;
		giocatori = this.getGiocatori();
					inviaMessaggio(AGGIUNGI_WHAT);
	}



   /**
    * Each call starts a new thread.
    */
   public void creaPopup(int x, int y, String text, NameView corrente) {
	   this.corrente = corrente;
	   this.x = x;
	   this.y = y;
	   this.text = text;
	   new Thread(this).start();
	
}

/**
 * The popup is full width and as tall as its list. It is not focusable, so input focus stays on
 * the field being typed in.
 */
public void showPopUpNomi(final List<Giocatore> giocatori, int x, int y){ 
	LayoutInflater inflater = (LayoutInflater) this
		      .getSystemService(LAYOUT_INFLATER_SERVICE);
		  View popUpView = inflater.inflate(R.layout.popup_layout, null);
		  ListView listview = (ListView)popUpView.findViewById(R.id.listview);
			listview.setAdapter(creaAdapter(giocatori));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Copies the chosen pair into the target NameView and closes the popup; with
					// no target the click does nothing.
					if(corrente!=null){
					corrente.setTesto(giocatori.get(position).getNome(),
							giocatori.get(position).getCognome(),true);
					dismettiPopup();
					}
					
				}
				
			});
		  popup = new PopupWindow(
		    popUpView, 
		  ViewGroup.LayoutParams.MATCH_PARENT, 
		   ViewGroup.LayoutParams.WRAP_CONTENT,                
		  true            
		);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setFocusable(false);
			// Gravity.NO_GRAVITY places the popup at x, y measured from the top-left of the window.
			popup.showAtLocation(popUpView, Gravity.NO_GRAVITY, x, y);
  }

/**
 * Clearing the field after dismiss makes repeated calls no-ops.
 */
public void dismettiPopup(){
	if(popup!=null){
		popup.dismiss();
		popup = null;
	}
}

/**
 * Marks the running lookup as outdated until the next run() clears the flag.
 */
public void setDismesso(){
	dismesso = true;
}


}
