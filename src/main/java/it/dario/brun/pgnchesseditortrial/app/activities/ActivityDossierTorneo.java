/*
 * Shows a chess tournament dossier in two phases: a loading screen with a progress bar while a
 * worker thread feeds each game of the tournament into the Evento, then the dossier layout with
 * header data, standings, a three-place podium and one list of games per round. The worker thread
 * only talks to the screen through UpdateHandler messages, and the final message triggers
 * changeLayout on the main thread. The flag caricato records which phase is active; it drives
 * state saving and the back key. When the activity is recreated after loading, the tournament is
 * restored from the saved Bundle and the dossier is rebuilt without reloading.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreAvversarioTurno;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Evento;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Round;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloAvversario;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloClassifica;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;
import it.dario.brun.pgnchesseditortrial.app.views.TrofeoView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/* Activity del dossier di un torneo, dove vengono visualizzati i partecipanti, la classifica e i 
 * vincitori. Per ogni turno del torneo, attraverso una ListView (implementata da un adapter 
 * personalizzato) vengono mostrate le partite del turno; una partita cliccata viene selezionata. 
 * Per ogni turno presente a schermo ci saranno: 
 * - numerale del turno; 
 * - Bianco(elo) - Nero(elo); 
 * - Risultato;
 * */
public class ActivityDossierTorneo extends AppCompatActivity implements Runnable{

		/**
		 * Key used both for the Evento extra in the starting Intent and for the parcelled
		 * tournament in the saved instance state.
		 */
		public static final String TORNEO = "Torneo";
		private static final String CARICATO = "Caricato";
		private static final String PERCENTUALE = "Percentuale";
		/**
		 * Message codes for UpdateHandler: INCREMENTA_WHAT carries the index of the game just
		 * loaded, and TERMINA_WHAT ends loading.
		 */
		private static final int INCREMENTA_WHAT = 1;
		private static final int TERMINA_WHAT = 2;
		private Evento torneo;
		private LinearLayout layoutClassifica, layoutPrincipale, layoutcartellino;
		private UpdateHandler myhandler;
		private BarraCompletamento barra;
		private TextView textview;
		/**
		 * True only once changeLayout has finished building the dossier; while it is false,
		 * onSaveInstanceState does not parcel the tournament and the back key is ignored.
		 */
		private boolean caricato;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				
			torneo = getIntent().getParcelableExtra(TORNEO);
			
			// A missing extra leaves the screen working on an empty tournament named "?" instead
			// of failing later on null.
			if (torneo == null)
				torneo = new Evento("?");
			caricato = false;
			// Restoring needs both the saved flag and a parcelled tournament; if the activity was
			// destroyed during loading, the flag was saved as false, so loading starts again from
			// scratch on a new thread.
			if (savedInstanceState != null && savedInstanceState.getBoolean(CARICATO))
			{
				caricato = true;
				// il torneo gia' caricato viene ripreso dallo stato salvato
				Evento salvato = savedInstanceState.getParcelable(TORNEO);
				if (salvato != null)
					torneo = salvato;
				changeLayout();
			}
			else
			{
				// The loading layout must exist before the thread starts, because carica sends its
				// progress through myhandler, which is created there.
				creaLayoutCaricamento();
				new Thread(this).start();
			}
		}
		
		private void creaLayoutCaricamento()
		{
			caricato = false;
			setContentView(R.layout.activity_find_games);
			// Created on the main thread inside onCreate, so its messages are handled on the main
			// thread, where the views may be touched.
			myhandler = new UpdateHandler(this);
			View v = findViewById(R.id.radice);
			v.setBackground(new SfondoIniziale(this, true, false));
			ViewGroup vg = (ViewGroup)v;
			barra = (BarraCompletamento)vg.getChildAt(1);
			int[] dimensioni = ScacchieraView.getScreenDimension(this);
			// The bar is 80% of the screen width with a height of a tenth of that; for example,
			// 1080 px gives 864 × 86 px.
			int lato = (int)(dimensioni[0] * 0.8);
			LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(lato, lato / 10);
			barra.setLayoutParams(trp);
			textview = (TextView)vg.getChildAt(2);
		}
		
		/**
		 * Runs on the worker thread started in onCreate; no view is touched here.
		 */
		@Override
		public void run() 
		{
			carica();
		}

		/**
		 * Runs on the main thread, either from onCreate on restore or from the TERMINA_WHAT
		 * message after carica has filled the tournament.
		 */
		private void changeLayout()
		{
			setContentView(R.layout.activity_dossier_torneo);
			TextView tv = (TextView)findViewById(R.id.eventname);
			tv.setText(torneo.getNome());
			tv = (TextView)findViewById(R.id.eventdata);
			tv.setText(this.getResources().getString(R.string.from) + ": " + torneo.getDataInizio() +
					"  " + this.getResources().getString(R.string.to) + ": " + torneo.getDataFine());
			tv = (TextView)findViewById(R.id.eventlocation);
			tv.setText(this.getResources().getString(R.string.site) + ": " + torneo.getSite());
			tv = (TextView)findViewById(R.id.eventround);
			tv.setText(torneo.getNumTurni() + "");
			tv = (TextView)findViewById(R.id.playercount);
			tv.setText(torneo.getNumGiocatori() + "");
			double elo = torneo.getEloMedio();
			// A zero average is treated as "no rating known" and shown as "?".
			String s = (elo == 0)? "?" : elo + "";
			tv = (TextView)findViewById(R.id.elomedio);
			tv.setText(s);
			layoutClassifica = (LinearLayout)findViewById(R.id.layout_classifica);
			// Must run before the podium is built: it sorts the players, and the podium then takes
			// getGiocatore(0), (1) and (2) from that sorted list.
			creaClassifica();
			int[] dimensioni = ScacchieraView.getScreenDimension(this);
			LinearLayout podiera = (LinearLayout)findViewById(R.id.podiera);
			// The first-place trophy is always shown, with "?" as the name when the tournament has
			// no players; its side is a third of the screen width, for example 360 px on a 1080 px
			// screen.
			TrofeoView tv1 = new TrofeoView(this, 1, torneo.getNumGiocatori() > 0 ? torneo.getGiocatore(0).getNome() : "?");
			LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(dimensioni[0] / 3, dimensioni[0] / 3);
			tv1.setLayoutParams(trp);
			podiera.addView(tv1, 0);
			LinearLayout podierabassa = (LinearLayout)findViewById(R.id.podierabassa);
			TrofeoView tv2 = null;
			if (torneo.getNumGiocatori() > 1)
			{
				tv2 = new TrofeoView(this, 2, torneo.getGiocatore(1).getNome());
				trp = new LinearLayout.LayoutParams(dimensioni[0] / 3, dimensioni[0] / 3);
				trp.rightMargin = dimensioni[0] / 10;
				tv2.setLayoutParams(trp);
				podierabassa.addView(tv2);
				// Each trophy is given the player of every other trophy shown, so with two players
				// the first and second trophies point to each other.
				tv1.aggiungiAltro(tv2.getPlayer());
				tv2.aggiungiAltro(tv1.getPlayer());
			}
			if (torneo.getNumGiocatori() > 2)
			{
				TrofeoView tv3 = new TrofeoView(this, 3, torneo.getGiocatore(2).getNome());
				trp = new LinearLayout.LayoutParams(dimensioni[0] / 3, dimensioni[0] / 3);
				tv3.setLayoutParams(trp);
				podierabassa.addView(tv3);
				tv1.aggiungiAltro(tv3.getPlayer());
				// tv2 is never null here, because more than two players also satisfies the earlier
				// "more than one" check.
				tv2.aggiungiAltro(tv3.getPlayer());
				tv3.aggiungiAltro(tv1.getPlayer());
				tv3.aggiungiAltro(tv2.getPlayer());
			}
			layoutPrincipale = (LinearLayout)findViewById(R.id.layout_principale);
			layoutcartellino = (LinearLayout)findViewById(R.id.layout_cartellino);
			creaTurni();
			// Set last, so the flag turns true only after every part of the dossier has been
			// added.
			caricato = true;
		}
		
		/**
		 * Clears the selected state of every panel in the standings; it relies on each child of
		 * layoutClassifica being a PannelloClassifica, as creaClassifica adds them.
		 */
		public void deseleziona()
		{
			for (int i = 0; i < layoutClassifica.getChildCount(); i++)
				((PannelloClassifica)layoutClassifica.getChildAt(i)).setSelezionato(false);
		}
		private void creaClassifica()
		{
			torneo.sortaClassificaGiocatori();
			for (int i = 0; i < torneo.getNumGiocatori(); i++)
				layoutClassifica.addView(new PannelloClassifica(this, torneo.getGiocatore(i), i + 1));
			
		}
		
		/**
		 * Builds the card for one player and replaces the previous one, so only one card is shown
		 * at a time. The opponents are rebuilt from the game indices the player holds.
		 */
		public void setGiocatore(Avversario a)
		{
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.layout_cartellino, null);
			TextView tv = (TextView)v.findViewById(R.id.nomegiocatore);
			tv.setText(a.getNome());
			double elo = a.getEloMedio();
			String s = (elo != 0)? elo + "" : "?";
			tv = (TextView)v.findViewById(R.id.playerelo);
			tv.setText(s);
			int[] indici = a.getIndici();
			Avversario[] tutti = getAvversari(a, indici);
			// With no rated opponent, getEloMedio returns 0.0, which is shown as "?" on the next
			// line.
			elo = getEloMedio(tutti);
			s = (elo != 0)? elo + "" : "?";
			tv = (TextView)v.findViewById(R.id.avversarielo);
			tv.setText(s);
			tv = (TextView)v.findViewById(R.id.avversariscore);
			// The score is over the number of games; for example, 4.5 points from 7 games shows
			// "4.5/7".
			tv.setText(a.getPunteggio() + "/" + indici.length);
			layoutcartellino.removeAllViews();
			layoutcartellino.addView(v);
			creaAvversari(tutti, (LinearLayout)v.findViewById(R.id.listview_giocatori));
		}
		
		private void creaAvversari(Avversario[] list, ViewGroup container)
		{
			String bianco = this.getResources().getString(R.string.biancocorto);
			String nero = this.getResources().getString(R.string.nerocorto);
			// The first row is a header made of short column labels; the final true marks it apart
			// from the data rows added below, which pass false.
			container.addView(new PannelloAvversario(this, this.getResources().getString(R.string.roundcorto),
					this.getResources().getString(R.string.colorcorto), 
					this.getResources().getString(R.string.avversario), 
					this.getResources().getString(R.string.simpleelo), 
					this.getResources().getString(R.string.resultcorto), true));
			for (int i = 0; i < list.length; i++)
			{
				int el = list[i].getEloMedio();
				String elo = (el != 0)? el + "" : "?";
				// The player's result against this opponent, e.g. a loss shows 0.0 and a draw 0.5.
				double d = list[i].getPunteggio();
				// This branch means the opponent had White and the row shows
				// the player's colour, Black.
				if (list[i].getColore() == Color.WHITE)
					container.addView(new PannelloAvversario(this, list[i].getTurno(), nero, list[i].getNome(), 
							elo, d + "", false));
				else
					container.addView(new PannelloAvversario(this, list[i].getTurno(), bianco, list[i].getNome(),
							elo, d + "", false));
			}
		}
		
		/**
		 * Averages only ratings above zero and truncates to one decimal. For example, 2100, 2101,
		 * 2103 and an unrated 0 give 6304 / 3 = 2101.33, then 21013 / 10.0 = 2101.3. With no rated
		 * entry, 0/0 is NaN, the int cast turns it into 0, and 0.0 is returned.
		 */
		private double getEloMedio(Avversario[] list)
		{
			double elo = 0;
			int n = 0;
			for (int i = 0; i < list.length; i++)
				if (list[i].getEloMedio() > 0)
				{
					elo += list[i].getEloMedio();
					n++;
				}
			elo /= n;
			return (int)(elo * 10) / 10.0;
		}
		
		/**
		 * Rebuilds one Avversario per game the player took part in, reading each game through
		 * ListaPartite. The player counts as White only when its PGN name equals the White tag
		 * exactly; otherwise the game is read as if the player had Black.
		 */
		private Avversario[] getAvversari(Avversario a, int[] indici)
		{
			Avversario[] avv = new Avversario[indici.length];
			for (int i = 0; i < indici.length; i++)
			{
				Partita p = ListaPartite.getPartita(indici[i]);
				if (a.getNomePGN().equals(p.getWhite()))
				{
					avv[i] = new Avversario(p.getBlack());
					// A missing or non-numeric rating tag makes the parse throw; the exception is
					// swallowed and the rating is simply not set.
					try {avv[i].setElo(Integer.parseInt(p.getCaratteristicaByName("BlackElo")));}
					catch (Exception e) {}
					String turno = p.getRound();
					// Only the part of the Round tag before the first dot is kept; for example,
					// "3.2" becomes "3", and "5" stays "5".
					int j = turno.indexOf(".");
					if (j > -1)
						turno = turno.substring(0, j);
					avv[i].setTurno(turno);
					// The colour stored is the opponent's colour; creaAvversari later shows the
					// opposite colour as the player's.
					avv[i].setColore(Color.BLACK);
					// Points are stored from the player's side: 1 for a player win, 0.5 for a
					// draw, and 0 for any other result string.
					if ("1-0".equals(p.getResult()))
						avv[i].addPartita(1, indici[i]);
					else if ("1/2-1/2".equals(p.getResult()) || "1/2".equals(p.getResult()))
						avv[i].addPartita(0.5, indici[i]);
					else
						avv[i].addPartita(0, indici[i]);
				}
				else
				{
					avv[i] = new Avversario(p.getWhite());
					try {avv[i].setElo(Integer.parseInt(p.getCaratteristicaByName("WhiteElo")));}
					catch (Exception e) {}
					String turno = p.getRound();
					int j = turno.indexOf(".");
					if (j > -1)
						turno = turno.substring(0, j);
					avv[i].setTurno(turno);
					avv[i].setColore(Color.WHITE);
					// This mirrors the White case: here the player had Black, so "0-1" is the
					// player's win.
					if ("0-1".equals(p.getResult()))
						avv[i].addPartita(1, indici[i]);
					else if ("1/2-1/2".equals(p.getResult()) || "1/2".equals(p.getResult()))
						avv[i].addPartita(0.5, indici[i]);
					else
						avv[i].addPartita(0, indici[i]);
				}
			}
			// The rows are put into order with ComparatoreAvversarioTurno, which uses the round
			// string set above.
			Arrays.sort(avv, new ComparatoreAvversarioTurno());
			return avv;
		}
		
		private void creaTurni()
		{
			int[] dimensioni = ScacchieraView.getScreenDimension(this);
			// The rounds are sorted first, so the views are added to layoutPrincipale in the order
			// the sort leaves them.
			torneo.sortaTurni();
			for (int i = 0; i < torneo.getNumTurni(); i++)
			{
				final Round turno = torneo.getTurno(i);
				layoutPrincipale.addView(getTurnoView(turno, dimensioni[1]));
			}
		}
		
		/**
		 * Each round view gets its own CustomAdapter. The click listener, the touch listener and
		 * both buttons share that adapter, and the buttons read the selection from it.
		 */
		private View getTurnoView(final Round turno, int altezza)
		{
			List<Partita> tutte = turno.getPartite();
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.round_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.nometurno);
			tv.setText(this.getResources().getString(R.string.round) + ": " + turno.getNumero());
			ListView lv = (ListView)v.findViewById(R.id.listview_turno);
			final CustomAdapter adapter = new CustomAdapter(this, tutte);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
	                adapter.setSelectedIndex(position);
	                adapter.notifyDataSetChanged();
	                // Selecting a row repaints the list so the grey background moves to the
	                // clicked row.
	                view.getParent().requestDisallowInterceptTouchEvent(true);
	            }
	        });
			// Asking the ancestors not to intercept the touch keeps the outer container from
			// taking the gesture, so this inner list can scroll; returning false still lets the
			// ListView handle the event itself.
			lv.setOnTouchListener(new View.OnTouchListener() {       	
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			// Each round list is a quarter of the screen height; for example, 1920 px gives 480
			// px.
			LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(altezza * 0.25));
			lv.setLayoutParams(trp);
			Button b = (Button)v.findViewById(R.id.giocatori_open_button);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An index of -1 means no row has been selected yet, so the button does
					// nothing.
					if (adapter.getSelectedIndex() > -1)
						dispiega((Partita)adapter.getItem(adapter.getSelectedIndex()));
				}
			});
			b = (Button)v.findViewById(R.id.giocatori_open_all_button);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dispiegaPartite(turno.getIndici());
				}
			});
			return v;
		}
		
		/**
		 * Adapter for the games of one round; it tracks a single selected row, marked by a grey
		 * background.
		 */
		private static class CustomAdapter extends BaseAdapter
		{
		     private Activity context;
		     private List<Partita> lepartite;
		     /**
		      * -1 means no selection, and setSelectedIndex does not check the range.
		      */
		     private int selectedIndex;

		    public CustomAdapter(Activity c, List<Partita> list)
		    {
		    	context = c;
		    	lepartite = list;
		    	selectedIndex = -1;
		    }

		    public int getCount() {
		        return lepartite.size();
		    }

		    public Object getItem(int i)
		    {
		        return lepartite.get(i);
		    }

		    public long getItemId(int i) {
		        return 0;
		    }

		    public View getView(int i, View convertView, ViewGroup parent)
		    {
		        View v = convertView;
		        // A recycled row is reused, so every field and the background are set again below
		        // on every call.
		        if(v == null) {
		            LayoutInflater inf = context.getLayoutInflater();
		            v = inf.inflate(R.layout.turnolistrow, null);
		        }
		        Partita p = (Partita)getItem(i);
		        String[] bianco = Partita.separaNome(p.getWhite());
		        String[] nero = Partita.separaNome(p.getBlack());
		        String whiteElo = p.getCaratteristicaByName("WhiteElo");
		        // A rating is added in parentheses only when the game has the tag; otherwise
		        // nothing follows the name.
		        if (whiteElo != null)
		        	whiteElo = "(" + whiteElo + ")";
		        else 
		        	whiteElo = "";
		        String blackElo = p.getCaratteristicaByName("BlackElo");
		        if (blackElo != null)
		        	blackElo = "(" + blackElo + ")";
		        else 
		        	blackElo = "";
		        TextView tv = (TextView)v.findViewById(R.id.list_row_intestazione);
		        tv.setText(bianco[0] + " " + bianco[1] + whiteElo + " - " + 
		        		nero[0] + " " + nero[1] + blackElo);
		        tv = (TextView)v.findViewById(R.id.list_row_risultato);
		        tv.setText(p.getResult());
		        
		        // Both branches set a colour, because a recycled row could still carry the grey of
		        // an earlier selection.
		        if((selectedIndex == i))
		        	v.setBackgroundColor(context.getResources().getColor(R.color.grey));
		        else
		        	v.setBackgroundColor(context.getResources().getColor(R.color.white));
		        return v;
		    }
		    
		    public void setSelectedIndex(int ind)
		    {
		        selectedIndex = ind;
		    }
		    
		    public int getSelectedIndex()
		    {
		        return selectedIndex;
		    }
		}
		
		/**
		 * Both open actions delegate to ListaPartite.creaFinestraProva with this activity.
		 */
		private void dispiega(Partita p)
		{           
			ListaPartite.creaFinestraProva(this);
		}
		
		private void dispiegaPartite(int[] indici)
		{            
			ListaPartite.creaFinestraProva(this);
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) 
		{
			super.onSaveInstanceState(outState);
			outState.putBoolean(CARICATO, caricato);
			// The tournament is parcelled only after loading, so a recreation during loading falls
			// into the loading branch of onCreate.
			if (caricato)
				outState.putParcelable(TORNEO, torneo);
		}
		
		/**
		 * While loading runs, the back key is swallowed and the activity stays open.
		 */
		@Override
		public void onBackPressed()
		{
			if (caricato)
				super.onBackPressed();
		}
		
		/**
		 * Runs on the worker thread and changes torneo without locks; the main thread reads it
		 * only after the TERMINA_WHAT message, which is sent after the last game has been loaded.
		 */
		public void carica()
		{
			int[] indici = torneo.getIndici();
			for (int i = 0 ; i < indici.length; i++)
			{
				torneo.carica(ListaPartite.getPartita(indici[i]), indici[i]);
				// The index sent is zero-based, so after the last of 8 games the bar shows 7/8
				// until the final message swaps the layout.
				inviaMessaggio(INCREMENTA_WHAT, i);
			}
			// UpdateHandler does not read the value sent with this code; it only rebuilds the
			// layout.
			inviaMessaggio(TERMINA_WHAT, torneo.getNumPartite());
		}
		
		/**
		 * Each call sends a new Message with the value in a Bundle under PERCENTUALE; Handler
		 * messages are handled in the order they are sent.
		 */
		private void inviaMessaggio(int what, int perc)
		{
			Message msg = myhandler.obtainMessage(what);
			Bundle b = new Bundle();
			b.putInt(PERCENTUALE, perc);
			msg.setData(b);
			myhandler.sendMessage(msg);
		}
		
		private void settaTextView(int indice)
		{
			// The bar is filled to the fraction of games loaded; invalidate forces it to redraw
			// with the new value.
			barra.setCompletamento((float)indice / torneo.getNumPartite());
			textview.setText(getPercentuale(indice));
			barra.invalidate();

		}
		
		private String getPercentuale(int indice)
		{
			// The value is truncated, not rounded; for example, 3 of 8 games gives 37.5, shown as
			// "37%".
			int p = (int)((float)indice / torneo.getNumPartite() * 100.0f);
			return p + "%";
		}
		
		/** @param vittorie : Partite vinte dal giocatore
	    *  @param patte : Partite patte del giocatore
	    *  @param partite : Totale Partite di cui il giocatore ha teoricamente partecipato
	  	*  @return La percentuale di vittoria di un giocatore, fra 0 e 100.
	  	**/
		private static double getPercentuale(int vittorie, int patte, int partite)
		{
			// A draw counts as half a win, and the result is truncated to two decimals. For
			// example, 5 wins and 2 draws out of 10 give 6 / 10 × 10000 = 6000, then 6000 / 100.0
			// = 60.0.
			double perc = vittorie + 0.5 * patte;
			perc /= partite;
			perc *= 10000;
			return (int)perc / 100.0;
		}
		
		/**
		 * Static with a weak reference, so messages still waiting in the queue do not keep a
		 * destroyed activity in memory.
		 */
		private static class UpdateHandler extends Handler
		{
			
			private WeakReference<ActivityDossierTorneo> activityRef;
			 
			public UpdateHandler(ActivityDossierTorneo activity) 
			{
				activityRef = new WeakReference<ActivityDossierTorneo>(activity);
			}
			
	
			@Override
			public void handleMessage(Message msg) 
			{
				// The reference is null once the activity has been collected, and then the message
				// is dropped.
				ActivityDossierTorneo myActivity = activityRef.get();
				if (msg.what == INCREMENTA_WHAT)
				{
					int p = msg.getData().getInt(PERCENTUALE, 0);
					if (myActivity != null && myActivity.textview != null)
						myActivity.settaTextView(p);
				}
				else if (msg.what == TERMINA_WHAT)
				{
					// changeLayout replaces the loading screen on the main thread.
					if (myActivity != null)
						myActivity.changeLayout();
				}
			}	 
		}

}
