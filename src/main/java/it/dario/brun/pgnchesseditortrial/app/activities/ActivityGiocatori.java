package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreAvversarioNome;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreAvversarioNumero;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoEditaGiocatore;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Opening;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Questa attività permette di scegliere uno dei giocatori che hanno disputato
 * almeno una partita nella lista:
 * 
 *  - Se si seleziona il pulsante "Open" si apre l'attività mostrando le statistiche
 *    relative al giocatore selezionato
 *  
 *  - Se si seleziona il pulsante "Edit" si apre una finestra di dialogo che permette di 
 *    modificare i dati relativi al giocatore selezionato
 */
public class ActivityGiocatori extends AppCompatActivity  
                                                       implements Runnable{
	
	// Costanti
	private final static int INCREMENTA_WHAT = 1;
	private final static int TERMINA_WHAT = 2;
	private final static String PERCENTUALE = "Percentuale";
	private final static String CARICATO = "Caricato";
	private final static String GIOCATORI = "Giocatori";
	
	// Il gestore degli aggiornamenti
	private static class UpdateHandler extends Handler{
		
		/**
		 * Held weakly so that messages still queued from the loading thread do not keep a
		 * destroyed activity alive; get() then returns null and the message is dropped.
		 */
		private WeakReference<ActivityGiocatori> activityRef;
		
		public UpdateHandler(ActivityGiocatori activity){			
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityGiocatori activity = activityRef.get();
			if(msg.what == INCREMENTA_WHAT){
				int percentuale = msg.getData().getInt(PERCENTUALE, 0);
				if(activity != null && activity.textview != null)activity.settaTextView(percentuale);
			}else if(msg.what == TERMINA_WHAT){
				if(activity != null)activity.changeLayout();
			}
		}
		
	}
	
	private boolean reverse; 
	private ListAdapter listAdapter;
	private UpdateHandler myhandler;
	private BarraCompletamento barra;
	private TextView textview;
	private List<Avversario> giocatori;
	private int selectedIndex;
	private boolean caricato;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.caricato=false;
		this.selectedIndex=-1;
		if(savedInstanceState != null)this.caricato = savedInstanceState.getBoolean(CARICATO);
		// The saved list is reused only if loading had finished. Otherwise the whole list is
		// rebuilt from scratch on a new thread.
		if(this.caricato && savedInstanceState!=null){
			this.giocatori = savedInstanceState.getParcelableArrayList(GIOCATORI);
			this.changeLayout();
		}else{
			// The layout and the handler must exist before the thread starts, because run() posts
			// every progress message through myhandler.
			this.creaLayoutCaricamento();
			(new Thread(this)).start();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(CARICATO, this.caricato);
		outState.putParcelableArrayList(GIOCATORI, (ArrayList<Avversario>) this.giocatori);
	}
	
	private void creaLayoutCaricamento(){
		this.caricato = false;
		invalidateOptionsMenu();
		this.setContentView(R.layout.activity_find_games);
		this.myhandler = new UpdateHandler(this);
		final View radice = this.findViewById(R.id.radice);
		radice.setBackground(new SfondoIniziale(this, true, false));
		ViewGroup rootview = (ViewGroup) radice;
		// The bar and the text are found by position, so they must stay the second and third
		// children of the root in activity_find_games.
		this.barra = (BarraCompletamento) rootview.getChildAt(1);
		// The bar is 80% of the first screen dimension wide and a tenth of that tall: 1000 px
		// gives 800 x 80.
		int dim = (int) (0.8 * ScacchieraView.getScreenDimension(this)[0]);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim/10);
		this.barra.setLayoutParams(params);
		this.textview = (TextView) rootview.getChildAt(2);
	}

	@Override
	public void run() {
		this.creaListaGiocatori();
		// The count sent with TERMINA_WHAT is ignored by the handler. Only the message type
		// matters.
		this.inviaMessaggio(TERMINA_WHAT, ListaPartite.getNumPartite());
	}
	
	private void changeLayout(){
		// Sostituisco alla vista di caricamento la vista originale
		this.setContentView(R.layout.activity_giocatori);
		
		// Inizializzo la lista
		final ListView lista = (ListView) findViewById(R.id.listview_giocatori);
		lista.setAdapter(this.listAdapter = this.creaAdapter());
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
				// Seleziono l'elemento della lista
				selectedIndex = pos;
				
				// Notifico il cambiamento della lista per aggiornare l'evidenziazione
				((BaseAdapter) listAdapter).notifyDataSetChanged();
		
			}
			
		});
		
		// Inizializzo il pulsante "Open"
		Button open = (Button) findViewById(R.id.open_button);
		open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Apro il dossier relativo al partecipante se ne esiste uno
				apriDossier();
			}
		});
		
		Button edit = (Button) findViewById(R.id.edit_button);
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Modifico i dati relativi al giocatore selezionato
				if(selectedIndex > -1)creaEditDialog(giocatori.get(selectedIndex));
			}
		});
		Collections.sort(this.giocatori, new ComparatoreAvversarioNome());
		// Setting the flag re-enables the back button and, through invalidateOptionsMenu, swaps in
		// the sorting menu.
		this.caricato = true;
		invalidateOptionsMenu();
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed while the loading thread is still running.
		if(this.caricato)super.onBackPressed();
	}

	/*
	 * Metodo che ricarica la lista dei giocatori
	 */
	public void ricaricaLista(){
		// The list is rebuilt from scratch on a new thread, with the loading screen shown until it
		// finishes.
		this.creaLayoutCaricamento();
		( new Thread(this) ).start();
	}
	
	// Metodo che permetterà di aprire un dossier
	private void apriDossier(){
		// Controllo se esiste un giocatore selezionato altrimenti nulla
		if(this.selectedIndex > -1){
			Intent intenzione = new Intent(this, ActivityDossierGiocatore.class);
			// Imposto l'oggetto giocatore selezionato tra i dati da passare all'attività
			intenzione.putExtra("Giocatore", this.giocatori.get(this.selectedIndex));
			startActivity(intenzione);
		}
		
		
	}
	
	// Funzione che crea la lista finale
	private ListAdapter creaAdapter(){
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return giocatori.size();
			}

			@Override
			public Object getItem(int position) {
				return giocatori.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0. Clicks are handled by position only.
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
						ViewGroup parent) {
				View view = convertView;
				if(view == null)view = getLayoutInflater().inflate(R.layout.avversari_list_row, null);
				// Collego ad ogni riga di tipo avversari_list_row
				Opening giocatore = (Opening) this.getItem(position);
				// Scrivo il nome del giocatore
				TextView text = (TextView) view.findViewById(R.id.nomegiocatore);
				text.setText(giocatore.getNome());
				
				// Inserisco il numero di partite disputate dal giocatore
				text = (TextView) view.findViewById(R.id.scoregiocatore);
				text.setText(giocatore.getNumPartite() +" " + getResources().getString(R.string.partiteminuscolo));
				
				// Evidenzio il giocatore selezionato
				if(selectedIndex == position)view.setBackgroundColor(getResources().getColor(R.color.grey));
				else view.setBackgroundColor(getResources().getColor(R.color.white));
				return view;
			}
		};
	}

	/*
	 * Funzione che inserisce nella textview della finestra di caricamento il
	 * valore della percentuale di caricamento
	 */
	private void settaTextView(int partiteCaricate){
		// Progress is the 0-based game index over the total. With 10 games the last update shows
		// 9/10, and the finished list replaces this screen.
		this.barra.setCompletamento( ((float) partiteCaricate) / ListaPartite.getNumPartite() );
		this.textview.setText(getPercentuale(partiteCaricate));
		this.barra.invalidate();
	}
	
	/*
	 * Funzione che restituisce la percentuale rispetto al numero di partite
	 * caricate
	 */
	private static String getPercentuale(int numpartite){
		// Integer truncation, so 2 of 3 games shows "66%".
		int percentuale = (int) (((float) numpartite / ListaPartite.getNumPartite()) * 100);
		return percentuale+"%";
	}
	
	/*
	 * Funzione che costruisce la finestra di dialogo che permette la modifica
	 * dei parametri del giocatore selezionato
	 */
	private void creaEditDialog(Avversario giocatoreFinale){
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		// Any dialog already tagged "dialog" is removed first, so only one is ever shown. The
		// transaction goes on the back stack so back can undo it.
		Fragment precedente = getFragmentManager().findFragmentByTag("dialog");
	    if(precedente != null) {
	        fragTransaction.remove(precedente);
	    }
	    
	    fragTransaction.addToBackStack(null);

	    // Create and show the dialog.
	    Bundle arguments = new Bundle();
	    arguments.putParcelable("Giocatore", giocatoreFinale);
	    FinestraDialogoEditaGiocatore newFragment = FinestraDialogoEditaGiocatore.creaFinestra(arguments);
	    newFragment.show(fragTransaction, "dialog");
	}
	
	/*
	 * Funzione che aggiorna un oggetto di tipo Avversario con la partita
	 * selezionata
	 */
	private void confronta(Partita p, int posizione) {
		// Each game is credited once to the white player and once to the black one. Matching uses
		// contains and indexOf, which scan the whole list for every game.
		Avversario giocatore = new Avversario(p.getWhite());
		if(!this.giocatori.contains(giocatore)){
			giocatore.addPartita(0d, posizione);
			this.giocatori.add(giocatore);
		}else{
			this.giocatori.get(this.giocatori.indexOf(giocatore)).addPartita(0d, posizione);
		}
		
		giocatore = new Avversario(p.getBlack());
		if(!this.giocatori.contains(giocatore)){
			giocatore.addPartita(0d, posizione);
			this.giocatori.add(giocatore);
		}else{
			this.giocatori.get(this.giocatori.indexOf(giocatore)).addPartita(0d, posizione);
		}
	}
	
	private void inviaMessaggio(int what,
			int percentuale){
		// Called from the loading thread. The handler was created on the main thread, so
		// handleMessage runs there and may touch views.
		Message msg = this.myhandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putInt(PERCENTUALE, percentuale);
		msg.setData(bundle);
		this.myhandler.sendMessage(msg);
	}

	/*
	 * Metodo che crea la lista dei giocatori a partire dalla lista delle partite
	 */
	private void creaListaGiocatori(){
		// Inizializzo la lista giocatori
		this.giocatori = new ArrayList<>();
		
		// Analizzo le partite
		for (int i = 0; i < ListaPartite.getNumPartite(); i++) {
			this.confronta(ListaPartite.getPartita(i), i);
			// Sends the 0-based index of the game just processed, not a percentage.
			this.inviaMessaggio(INCREMENTA_WHAT, i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on the loading state and is rebuilt whenever invalidateOptionsMenu is
		// called.
		if(this.caricato){
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_giocatori, menu);
		}else{
			getMenuInflater().inflate(R.menu.activity_iniziale, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nome) {
			Collections.sort(this.giocatori, new ComparatoreAvversarioNome());
			// The flag alternates on every sort tap: the first tap sorts ascending, the next sorts
			// descending. The flag is shared by both criteria.
			if(this.reverse)Collections.reverse(this.giocatori);
			this.reverse = !this.reverse;
			((BaseAdapter) this.listAdapter).notifyDataSetChanged();
		} else if(id == R.id.numero){
			Collections.sort(this.giocatori, new ComparatoreAvversarioNumero());
			if(this.reverse)Collections.reverse(this.giocatori);
			this.reverse = !this.reverse;
			((BaseAdapter) this.listAdapter).notifyDataSetChanged();
		}
		return super.onOptionsItemSelected(item);
	}
}
