/*
 * Lists the tournaments (events) found among the games loaded in ListaPartite. Unless the saved
 * state says the list was already built, onCreate shows a progress layout and starts this activity
 * as a background thread. That thread merges every game into an Evento and posts progress messages
 * to UpdateHandler on the main thread, then a final message that switches to the list layout. The
 * list, the selected position and the sort direction are shared by the adapter, the buttons and
 * the menu. The caricato flag with invalidateOptionsMenu decides which menu is shown and whether
 * back is allowed.
 */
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
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreEventoData;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreEventoNome;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoEditaCaratteristica;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Data;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Evento;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class ActivityTornei.
 */
public class ActivityTornei extends AppCompatActivity implements Runnable{

	/** The Constant TORNEI. */
	private static final String TORNEI = "Tornei"; //$NON-NLS-1$

	/** The Constant PERCENTUALE. */
	private static final String PERCENTUALE = "Percentuale"; //$NON-NLS-1$
	
	/** The Constant CARICATO. */
	private static final String CARICATO = "Caricato"; //$NON-NLS-1$

	/** The Constant TERMINA_WHAT. */
	private static final int TERMINA_WHAT = 2;

	/** The Constant INCREMENTA_WHAT. */
	private static final int INCREMENTA_WHAT = 1;
	
	/** The listadapter. */
	private ListAdapter listadapter;
	
	/** The reverse. */
	private boolean reverse;
	
	/**
	 * True only once the list layout is showing; it gates the back button, selects the menu and
	 * tells onCreate whether the bundle holds a finished list.
	 */
	private boolean caricato;
	
	/**
	 * The handler, riceve i messaggi del thread di caricamento
	 * e aggiorna la barra di completamento.
	 */
	private UpdateHandler myhandler;
	
	/** The Tornei. */
	private List<Evento> tornei;
	
	/** The index. */
	private int selectedIndex;
	
	/** The barra di completamento. */
	private BarraCompletamento barra;

	/**
	 * Percentage label of the loading layout; it stays null until creaLayoutCaricamento runs,
	 * which is why the handler checks it before updating.
	 */
	private TextView textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults for a fresh start; a selectedIndex of -1 means no row is chosen, and the open
		// and edit buttons then do nothing.
		caricato = false;
		selectedIndex = -1;

		if(savedInstanceState != null)
			caricato = savedInstanceState.getBoolean(CARICATO);
		
		// Only a bundle saved after loading finished holds a usable list; in every other case the
		// list is rebuilt from the games on a new thread.
		if(caricato && savedInstanceState != null){
			tornei = savedInstanceState.getParcelableArrayList(TORNEI);
			changeLayout();
		}
		else{
			creaLayoutCaricamento();
			new Thread(this).start();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean(CARICATO, caricato);
	    // The cast holds because tornei is only ever created as an ArrayList in creaListaTornei or
	    // read back from getParcelableArrayList.
	    outState.putParcelableArrayList(TORNEI, (ArrayList<Evento>) tornei);
	}
	
	/**
	 * Crea il layout di caricamento, con la barra di completamento attiva
	 */
	private void creaLayoutCaricamento(){
		caricato = false;
		// Rebuilds the menu so the loading menu replaces the tournament menu while the list is
		// rebuilt.
		invalidateOptionsMenu();
		setContentView(R.layout.activity_find_games);
		// The handler is created here, on the main thread, before any thread is started, so
		// inviaMessaggio always finds it and handleMessage runs on the UI thread.
		myhandler = new UpdateHandler(this);
		View background = findViewById(R.id.radice);
		background.setBackground(new SfondoIniziale(this, true, false));
		ViewGroup group = (ViewGroup) background;
		// The bar and the label are found by their position among the root's children (1 and 2),
		// so the order of views in activity_find_games must not change.
		barra = (BarraCompletamento)(group.getChildAt(1));
		// The bar is 80% of the first screen dimension wide and a tenth of that high, e.g. 1000 px
		// gives an 800 by 80 bar.
		int dim = (int)(ScacchieraView.getScreenDimension(this)[0] * 0.8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim/10);
		barra.setLayoutParams(params);
		textview = (TextView)(group.getChildAt(2));
	}
	
	/**
	 * Runs on the worker thread and never touches views; it only posts messages, and the value
	 * sent with the final message is ignored by the handler.
	 */
	@Override
	public void run(){
		creaListaTornei();
		inviaMessaggio(TERMINA_WHAT, ListaPartite.getNumPartite());
	}
	
	private void changeLayout(){
		setContentView(R.layout.activity_tornei);
		
		ListView list = (ListView)(findViewById(R.id.listview_tornei));
		
		// The adapter is kept in a field so that row clicks and menu sorting can call
		// notifyDataSetChanged on it.
		list.setAdapter(listadapter = creaAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored as a list position, so after a re-sort it points to
				// whatever event now sits at that position.
				selectedIndex = position;
				((BaseAdapter)listadapter).notifyDataSetChanged();
			}});

		Button open = (Button)(findViewById(R.id.open_button));
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				apriDossier();
			}
		});
		
		Button partite = (Button)(findViewById(R.id.partite_button));
		partite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				apriPartite();
			}
		});
		
		Button edit =(Button)(findViewById(R.id.edit_button));
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(selectedIndex > -1)
					creaEditDialog(tornei.get(selectedIndex));
			}
		});
		
		// The list starts sorted by name; this runs on the main thread before the ListView first
		// draws its rows.
		Collections.sort(tornei, new ComparatoreEventoNome());
		// Switching the flag and rebuilding the menu makes onCreateOptionsMenu inflate menu_tornei
		// from now on.
		caricato = true;
		invalidateOptionsMenu();
	}
		
	@Override
	public void onBackPressed(){
		// While the list is loading the back key is ignored, so the worker thread is never left
		// posting to a finishing activity.
		if(caricato)
			super.onBackPressed();
	}

	/**
	 * Public way to rebuild the list from scratch, reusing this activity as the Runnable; the old
	 * events are discarded in creaListaTornei.
	 */
	public void ricaricaLista(){
		creaLayoutCaricamento();
		new Thread(this).start();
	}
	
	private void apriDossier() {
		if(selectedIndex > -1){
			Intent intent = new Intent(this, ActivityDossierTorneo.class);
			// The event travels as a Parcelable under the key "Torneo", the same key the edit
			// dialog receives.
			intent.putExtra("Torneo", tornei.get(selectedIndex));
			startActivity(intent);
		}		
	}

	private void apriPartite() {
		ListaPartite.creaFinestraProva(this);
	}

	private ListAdapter creaAdapter(){
		
		return new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are recycled, so a layout is inflated only when no old row is handed
					// in.
					convertView = getLayoutInflater().inflate(R.layout.tornei_list_row, null);
				}
		
				Evento torneo = (Evento) getItem(position);
				((TextView) (convertView.findViewById(R.id.list_row_event))).setText(torneo.getNome());
				((TextView) (convertView.findViewById(R.id.list_row_inizio))).setText(getResources().getString(R.string.inizio) + 
						": " + torneo.getDataInizio()); //$NON-NLS-1$
				((TextView) (convertView.findViewById(R.id.list_row_fine))).setText(getResources().getString(R.string.fine) + 
						": " + torneo.getDataFine()); //$NON-NLS-1$
				((TextView) (convertView.findViewById(R.id.list_row_partite))).setText(torneo.getNumPartite() + " " +
						getResources().getString(R.string.partiteminuscolo));
				
				// Both branches set a colour because a recycled row may still carry the grey of
				// another position.
				if(selectedIndex == position)
					convertView.setBackgroundColor(getResources().getColor(R.color.grey));
				else
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				return convertView;
			}
		
			@Override
			public long getItemId(int position) {
				// Every row reports id 0; selection and lookups rely on the position alone.
				return 0;
			}
		
			@Override
			public int getCount() {
				return tornei.size();
			}
		
			@Override
			public Object getItem(int index) {
				return tornei.get(index);
			}
		};
	}
	
	private void settaTextView(int i){
		// i is the index of the last merged game, so the ratio is games processed over total, e.g.
		// 49 of 200 gives 0.245.
		barra.setCompletamento((float)i / ListaPartite.getNumPartite());
		textview.setText(getPercentuale(i));
		barra.invalidate();	
	}
		
	private static String getPercentuale(int i){
		// The percentage is truncated: 49 of 200 gives 24%. The last progress message carries n-1,
		// so 200 games end at 99% before the layout switches.
		int percento = (int)((float)i / ListaPartite.getNumPartite() * 100);
		return percento + "%"; //$NON-NLS-1$
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep a closed activity alive; if it
	 * is gone, messages are dropped.
	 */
	private static class UpdateHandler extends Handler {
		/**
		 * Una referenza debole all'oggetto della classe.
		 */
		private WeakReference<ActivityTornei> activityref;

		public UpdateHandler(ActivityTornei att){
			activityref = new WeakReference<ActivityTornei>(att);
		}

		@Override
		public void handleMessage(Message msg){
			ActivityTornei att = activityref.get();
			if(msg.what == INCREMENTA_WHAT) {
				// For progress messages the value under PERCENTUALE is the raw game index, not a
				// percentage; settaTextView converts it.
				int number = msg.getData().getInt(PERCENTUALE, 0);
				if(att != null && att.textview != null)

					att.settaTextView(number);
			}
			else if(msg.what == TERMINA_WHAT){
				if(att != null){
					// This message is posted only after creaListaTornei returns, so tornei is
					// complete when the list layout is built.
					att.changeLayout();
				}					
			}
		}
	}
	
	/**
	 * Manda un messaggio all'Handler della classe, che aggiorna
	 * la barra di completamento.
	 * 
	 * @param what  il codice definito come costante nelle prime righe di questa classe
	 * @param valore  il valore salvato nei dati del messaggio sotto la chiave PERCENTUALE
	 */
	private void inviaMessaggio(int what, int valore){
		Message msg = myhandler.obtainMessage(what);

		Bundle data = new Bundle();
		data.putInt(PERCENTUALE, valore);
		msg.setData(data);
		myhandler.sendMessage(msg);
	}
	
	/**
	 * Crea la lista dei tornei con almeno una partita caricata in memoria.
	 */
	private void creaListaTornei(){
		// A new list each run, so a reload starts with no events and no game counts.
		tornei = new ArrayList<Evento>();

		// One progress message per game, sent after that game has been merged into its event.
		for(int i = 0; i < ListaPartite.getNumPartite(); i++){
			confronta(ListaPartite.getPartita(i), i);
			inviaMessaggio(INCREMENTA_WHAT, i);
		}
	}
	
	/**
	 * Crea la finestra di dialogo dell'Evento.
	 * 
	 * @param tor l'Evento del quale apportare una qualche modifica
	 */
	private void creaEditDialog(Evento tor){
		// Any dialog already shown under the tag "dialog" is removed first, so only one edit
		// dialog exists; the back stack entry lets back undo it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		Bundle arguments = new Bundle();
		arguments.putParcelable("Torneo", tor);
		
		FinestraDialogoEditaCaratteristica.creaFinestra(arguments).show(ft, "dialog"); //$NON-NLS-1$
	}
	
	/**
	 * Confronta il torneo di una partita con quelli presenti
	 * nella lista dei tornei.
	 * 
	 * @param game la partita registrata in memoria
	 * @param index l'indice della partita nella lista delle partite caricate
	 */
	private void confronta(Partita game, int index){
		// A new Evento is built for every game, and when an equal one is already listed that
		// stored instance is used instead, so games 0 and 3 of the same event end up as two
		// indices on one Evento.
		Evento torneo = new Evento(game.getEvent());
		if(!tornei.contains(torneo))
			tornei.add(torneo);
		else
			torneo = tornei.get(tornei.indexOf(torneo));
		Data gameData = new Data(game.getDate());
		// Only dates that are not null are passed on; how they shape the start and end dates is
		// handled in Evento.
		if(!gameData.isNull())
			torneo.setData(gameData);
		// The recorded index is the game's position in ListaPartite.
		torneo.addPartita(index);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Il menu dipende dal fatto che la lista sia gia' caricata.
		if(caricato)
			getMenuInflater().inflate(R.menu.menu_tornei, menu);
		else
			getMenuInflater().inflate(R.menu.activity_iniziale, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		// Each press sorts ascending, then reverses if the flag is set, then flips the flag: first
		// press ascending, second descending. The flag is shared with the date sort, so switching
		// keys continues the alternation.
		if(id == R.id.nome){
			Collections.sort(tornei, new ComparatoreEventoNome());
			if(reverse)
				Collections.reverse(tornei);
			reverse = !reverse;
			((BaseAdapter)listadapter).notifyDataSetChanged();
		}
		else if(id == R.id.date){
			Collections.sort(tornei, new ComparatoreEventoData());
			if(reverse)
				Collections.reverse(tornei);
			reverse = !reverse;
			((BaseAdapter)listadapter).notifyDataSetChanged();
		}

		// Other items, and these two after sorting, are passed on to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
