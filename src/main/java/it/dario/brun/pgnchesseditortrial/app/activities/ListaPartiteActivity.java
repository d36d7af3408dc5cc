/*
 * Shows the games held in the shared static ListaPartite store, kept in a local list that backs
 * the ListView. UpdateHandler is registered with ListaPartite in onCreate and deregistered in
 * onDestroy, and it applies add, remove and rebuild messages to the local list. A Uri from a view
 * intent or from FileChooserActivity starts the Caricamento service once; the caricante flag,
 * saved across recreation, prevents starting it again. A tapped row is highlighted through
 * selectedIndex, and the open and close buttons act on that row. The menu opens the other screens
 * and the confirm, save and database dialogs.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogPersonalizzata;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoSalvataggio;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Salvabile;
import it.dario.brun.pgnchesseditortrial.app.services.Caricamento;
import it.dario.brun.pgnchesseditortrial.app.services.CaricamentoClipboard;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListaPartiteActivity extends AppCompatActivity {   
		
		/**
		 * Holds the activity only through a WeakReference, so messages handled after the screen is
		 * gone find null and change nothing.
		 */
		static class UpdateHandler extends Handler {
			
			private WeakReference<ListaPartiteActivity> activityRef;
			
			public UpdateHandler(ListaPartiteActivity activity) {
				activityRef = new WeakReference<>(activity);
			}
			
			public ListaPartiteActivity get() {
				return activityRef.get();
			}
			
			// messaggi: 1 = partita aggiunta, 2 = partita rimossa, 3 = lista ricreata
			@Override
			public void handleMessage(Message msg) {
				ListaPartiteActivity activity = activityRef.get();
				// Add: the index is checked against the current shared count before it is read.
				// The game at that index is appended to the end of the local list, not inserted at
				// that position.
				if (msg.what == ListaPartite.AGGIUNGI_WHAT) {
					if (activity != null) 
						synchronized(activity) {
							int indice = msg.getData().getInt(ListaPartite.INDICI);
							if (indice < ListaPartite.getNumPartite()) {
								activity.partite.add(ListaPartite.getPartita(indice));
								((BaseAdapter)(activity.listaadapter)).notifyDataSetChanged();
								activity.setIntestazione();
							}
						}
				} else if (msg.what == ListaPartite.RIMUOVI_WHAT) {
					if (activity != null) 
						synchronized(activity) {
							// Remove: remove(int) deletes by position, so it relies on the local
							// list having the same order as ListaPartite.
							activity.partite.remove(msg.getData().getInt(ListaPartite.INDICI));
							((BaseAdapter)(activity.listaadapter)).notifyDataSetChanged();
							activity.setIntestazione();
						}
				} else if (msg.what == ListaPartite.RIASSEGNA_WHAT) {
				// Rebuild: the whole local list is copied again from ListaPartite.
				if (activity != null) 
					synchronized(activity) {
						activity.creaListaPartite();
						((BaseAdapter)(activity.listaadapter)).notifyDataSetChanged();
						activity.setIntestazione();
					}
				}
			}
		}
		private UpdateHandler updateHandler;
		/**
		 * Local copy of the shared games that the adapter reads. In the shown code only
		 * creaListaPartite and the handler change it.
		 */
		private List<Partita> partite ;
		/**
		 * Position of the highlighted row, or -1 when no row is selected. The open and close
		 * buttons do nothing at -1.
		 */
		private int selectedIndex ;
		private ListAdapter listaadapter;
		public static final String RICERCA = "RICERCA";
		public static final String PARTITA = "partita";
                private static final String CARICANTE = "Caricante";
                /**
                 * Set once this screen has started the loading service. It is saved in
                 * onSaveInstanceState so that a recreated screen does not start the same load
                 * again.
                 */
                private boolean caricante;
                private boolean reverse;
		
		/**
		 * The highlight colour is set on every call because a reused convertView may carry the
		 * background of a row that was selected earlier.
		 */
		private ListAdapter creaAdapter() {
			return new BaseAdapter() {
				
				@Override
				public int getCount() {
					return partite.size();
				}
				
				@Override
				public Object getItem(int index) {
					return partite.get(index);
				}
				
				@Override
				public long getItemId(int index) {
					return 0;
				}
				
				@Override
				public View getView(int index, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.partite_list_row,null);
					}
					Partita partita = (Partita)getItem(index);
					((TextView)(convertView.findViewById(R.id.list_row_event))).setText(partita.getEvent()+"  "+partita.getSite());
					// The round label is added only when the round tag is not empty, so a game
					// with no round shows just the date.
					String roundStr = partita.getRound();
					if (!roundStr.equals("")) {
						roundStr = getResources().getString(R.string.round)+":  "+roundStr;
					}
					String dataStr = partita.getDataSeparata();
					// An unknown date, stored as "?", is shown blank.
					if ("?".equals(dataStr)) 
						dataStr = "";
					((TextView)(convertView.findViewById(R.id.list_row_date_round))).setText(dataStr+"  "+roundStr);
					// Indexes 0 and 1 of each separaNome result are read, so every name must split
					// into at least two parts.
					String[] bianco = Partita.separaNome(partita.getWhite());
					String[] nero = Partita.separaNome(partita.getBlack());
					// Elo tags are optional. When present they follow the name in parentheses, for
					// example "(2450)"; otherwise nothing is added.
					String elobianco = partita.getCaratteristicaByName("WhiteElo");
					if (elobianco != null) elobianco = "("+elobianco+")";
					else
						elobianco = "";
					String elonero = partita.getCaratteristicaByName("BlackElo");
					if (elonero != null) elonero = "("+elonero+")";
					else 
						elonero = "";
					((TextView)(convertView.findViewById(R.id.list_row_intestazione))).setText(
					bianco[0]+" "+bianco[1]+elobianco+ " - "+nero[0]+" "+nero[1]+elonero);
					String eco = partita.getCaratteristicaByName("ECO");
					if (eco == null) eco = "";
					((TextView)(convertView.findViewById(R.id.list_row_risultato))).setText(partita.getResult());
					((TextView)(convertView.findViewById(R.id.list_row_eco))).setText(eco);
					if (selectedIndex == index) 
						convertView.setBackgroundColor(getResources().getColor(R.color.grey));
					else convertView.setBackgroundColor(getResources().getColor(R.color.white));
					return convertView;
				}
			};
		}
		
		/**
		 * Deregistering stops ListaPartite from passing further updates to this screen's handler.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			ListaPartite.deregistraHandler(updateHandler);
		}
		
		/**
		 * Copies references from the shared store in order, so local positions match ListaPartite
		 * positions, which the remove message depends on.
		 */
		private void creaListaPartite() {
			partite = new ArrayList<Partita>();
			for (int i=0; i<ListaPartite.getNumPartite(); i++) {
				partite.add(ListaPartite.getPartita(i));
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Uri uri ;
			// Board images and openings are static, shared setup. The flag makes them load once
			// rather than on every creation of this screen.
			if (!ScacchieraView.getAssegnato()) {
				ScacchieraView.assegnaImmagini(ListaPartiteActivity.this);
				ListaPartite.caricaAperture(this);
			}
                        if (savedInstanceState != null) {
				caricante = savedInstanceState.getBoolean(CARICANTE);
			} else {
				caricante = false;
			}
			// No row is highlighted at start. The local list is filled before the adapter is
			// attached, because getCount reads partite.
			selectedIndex = -1;	
			creaListaPartite();
			updateHandler = new UpdateHandler(this);
			setContentView(R.layout.activity_lista_partite);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			
			ListView listview = (ListView) findViewById(R.id.listview_partite);
			listview.setAdapter(listaadapter = creaAdapter());
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Tapping only highlights the row; opening the game needs the open button.
					selectedIndex = position;
					((BaseAdapter)listaadapter).notifyDataSetChanged();
				}
			});
			setIntestazione();
			((Button)findViewById(R.id.open_button)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (selectedIndex > -1)
						dispiega(selectedIndex);
				}
			});
			((Button)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (selectedIndex > -1) {
						// Only the shared store is changed here. The local copy changes solely
						// through the handler's remove message, while setIntestazione reads the
						// count from the shared store.
						rimuovi(selectedIndex);
						selectedIndex = -1;
						setIntestazione();
					}
				}
			});
			((Button)findViewById(R.id.close_all_button)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mostraFinestraConferma();
				}
			});
			ListaPartite.registraHandler(updateHandler);
			Intent intent = getIntent();
			// A file opened from another app arrives as intent data; a file picked in
			// FileChooserActivity arrives as the FILE_NAME extra.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				uri = intent.getData();
			} else 
				uri = (Uri) getIntent().getParcelableExtra(FileChooserActivity.FILE_NAME);
			// Loading runs in the Caricamento service, with the Uri under "URI". caricante stops a
			// recreated screen from starting the load twice.
			if (uri != null) {
				if (!caricante) {
					Intent intentCaricamento = new Intent(this, Caricamento.class);
					intentCaricamento.putExtra("URI", uri);
					startService(intentCaricamento);
					caricante = true;
				}
			}
		}
                
                @Override
		protected void onSaveInstanceState(Bundle bundle) {
                    super.onSaveInstanceState(bundle);
                    bundle.putBoolean(CARICANTE, caricante);
                }
		
		private void rimuovi(int index) {
			ListaPartite.remove(index);
		}
		
		private void ricerca() {
			Intent intent = new Intent(this, RicercaActivity.class);
			startActivity(intent);
		}
		
		private void ricercaDatabase() {
			Intent intent = new Intent(this, DatabaseActivity.class);
			intent.putExtra("DatabaseType", 0);
			startActivity(intent);			
		}
		
		private void ricercaDatabaseUtenti() {
			Intent intent = new Intent(this, DatabaseActivity.class);
			intent.putExtra("DatabaseType", 1);
			startActivity(intent);			
		}
		
		private void preferenze() {
			Intent intent = new Intent(this, ActivityPreferenze.class);
			startActivity(intent);
		}
		
		/**
		 * The count comes from ListaPartite rather than from the local list.
		 */
		private void setIntestazione() {
			((TextView)findViewById(R.id.leveltext)).setText(getResources().getText(R.string.partite).toString()+ListaPartite.getNumPartite());
		}
		
		/**
		 * The game is passed to ViewPartitaActivity by its index, not as an object.
		 */
		private void dispiega(int index) {
			Intent intent = new Intent(this, ViewPartitaActivity.class);
			intent.putExtra(PARTITA, index);
			startActivity(intent);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.file_pgn, menu);
			return true;
		}
		
		/**
		 * The usual pattern: any earlier "dialog" fragment is removed so only one is shown, and
		 * the transaction goes on the back stack. Confirming clears all games.
		 */
		private void mostraFinestraConferma() {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			AlertDialogPersonalizzata finestra = AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.confirm_delete_all), new Eseguibile() {
				
				@Override
				public void esegui() {
					cancellaTutto();
				}
			});
			finestra.show(transaction, "dialog");
		}
		
		private void mostraFinestraECO() {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			AlertDialogPersonalizzata finestra = AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.geteco), new Eseguibile() {
				
				@Override
				public void esegui() {
					calcolaECO();
				}
			});
			finestra.show(transaction, "dialog");
		}
		
		private void calcolaECO() {
			Intent intent = new Intent(this, ECOActivity.class);
			startActivity(intent);		
		}
		
		/**
		 * Clears the shared store and resets the selection, so the buttons ignore the row that was
		 * removed.
		 */
		private void cancellaTutto() {
			ListaPartite.removeAll();
			selectedIndex = -1;
		}
		
		/**
		 * The chosen File goes under the "URI" extra.
		 */
		private void salvataggio(File file) {
			Intent intent = new Intent(this, SalvataggioActivity.class);
			intent.putExtra("URI", file);
			startActivity(intent);
		}
		
		/**
		 * Clipboard import runs in its own service, started like the file load.
		 */
		private void pasteGames() {
			Intent intent = new Intent(this, CaricamentoClipboard.class);
			startService(intent);
		}
		private void spedisciAlDatabase() {
			startActivity(new Intent(this, SpedimentoActivity.class));
		}
		
		/**
		 * Replaces this screen with the chooser. When a file is picked, the chooser starts a new
		 * instance of this activity.
		 */
		private void openFile() {
			Intent intent = new Intent(this, FileChooserActivity.class);
			startActivity(intent);	
			finish();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			
			// All ten field items call the same creaFinestraProva.
			if (id == R.id.event) {
				ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.site) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.date) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.round) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.white) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.black) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.elobianco) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.elonero) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.result) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.eco) {
                            ListaPartite.creaFinestraProva(this);
			} else if (id == R.id.action_preferences) {
                            preferenze();
			} else if (id == R.id.action_find) {
                            ricerca();
			} else if (id == R.id.action_open) {
                            openFile();
			} else if (id == R.id.action_save) {
                            mostraFinestraSalvataggio();
			} else if (id == R.id.action_paste) {
                            pasteGames();
			} else if (id == R.id.action_giocatori) {
                            mostraGiocatori();
			} else if (id == R.id.action_aperture) {
                            mostraAperture();
			} else if (id == R.id.action_tornei) {
                            mostraTornei();
			} else if (id == R.id.action_albero) {
			              startActivity(new Intent(this,AlberoActivity.class));
			} else if (id == R.id.action_crea) {
				creaPartita();
			} else if (id == R.id.action_eco) {
				mostraFinestraECO();
			} else if (id == R.id.action_database) {
				mostraFinestraDatabase();
			} else if (id == R.id.action_cercadatabase) {
				ricercaDatabase();
			} else if (id == R.id.action_cercadatabaseutenti) {
				ricercaDatabaseUtenti();
			} else if (id == R.id.action_estrazione) {
				startActivity(new Intent(this,EstrazioneActivity.class));
			} 
			return super.onOptionsItemSelected(item);
		}
		
		/**
		 * Back moves the whole task to the background instead of finishing, so this screen and its
		 * list are not closed.
		 */
		@Override
		public void onBackPressed() {
			moveTaskToBack(true);
		}
		
		private void mostraGiocatori() {
	         startActivity(new Intent(this, ActivityGiocatori.class));			
		}
		
		private void mostraAperture() {
	         startActivity(new Intent(this, ActivityAperture.class));			
		}
		
		private void mostraTornei() {
	         startActivity(new Intent(this, ActivityTornei.class));			
		}
		
		private void creaPartita() {
			Intent intent = new Intent(this, CreaPartitaActivity.class);
			startActivity(intent);		
		}
		
		/**
		 * On confirmation, spedisciAlDatabase runs on a new thread, and that call starts
		 * SpedimentoActivity.
		 */
		private void mostraFinestraDatabase() {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			AlertDialogPersonalizzata finestra = AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.salvadatabase2), new Eseguibile() {
				
				@Override
				public void esegui() {
					Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						spedisciAlDatabase();
					}
					});
					thread.start();
				}
			});
			finestra.show(transaction, "dialog");
		}
		
		private void creaDialogMessaggio(String message) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			FinestraDialogo finestra = FinestraDialogo.creaFinestra(message);
			finestra.show(transaction, "dialog");
		}
		
		private void mostraFinestraSalvataggio() {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			// The save dialog gets the PGN extension string and a callback that passes the chosen
			// File to SalvataggioActivity.
			FinestraDialogoSalvataggio finestra = 
			FinestraDialogoSalvataggio.creaFinestra(new Salvabile() {
				@Override
				public void salva(final File f) {
					salvataggio(f);
				}
			}, getResources().getString(R.string.pgnextension),null);
			finestra.show(transaction, "dialog");
		}
	}
