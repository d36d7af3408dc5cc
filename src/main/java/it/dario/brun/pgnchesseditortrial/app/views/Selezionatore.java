/*
 * Builds a scrollable search form with name, Elo, ECO and date fields, three check boxes, an
 * editable board and a twelve-piece palette, all stacked in one vertical LinearLayout. Tapping a
 * palette piece makes it the current piece. Tapping an empty board square then places that piece,
 * and tapping an occupied square removes its piece. The search button checks every field, reports
 * each failure through the hosting RicercaActivity, and starts the search only when all checks
 * pass. salva and restore write and read the same Bundle keys, so the form's contents can be kept
 * across recreation.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.activities.RicercaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;

public class Selezionatore extends ScrollView
{
	/**
	 * Must be a RicercaActivity, because the search button casts it to one to show dialogs and
	 * start the search; any other context throws ClassCastException on click.
	 */
	private Context contesto;
	private NameView bianco, nero;
	private ScacchieraView scacchi;
	private PannelloCheckBox cercaPosizione, cercaPosizioneParziale, ignoraColori;
	private ECOView eco;
	private DataView data;
	private EloView elobianco,elonero;
	private Button cerca;
	/**
	 * corrente and correntedue are only set together by the palette listener, so a non-null
	 * corrente implies a non-null correntedue, which the board touch handler relies on.
	 */
	private Pezzo corrente;
	private ContenitorePezzo correntedue;
	/**
	 * Indexes 0 to 5 hold the white pawn, knight, bishop, rook, queen and king, and 6 to 11 hold
	 * the black ones in the same order.
	 */
	private ContenitorePezzo[] contenitore;
	
	public Selezionatore(Context contesto)
	{
		super(contesto);
		this.contesto=contesto;
		LinearLayout interno = new LinearLayout(this.contesto);
		interno.setOrientation(LinearLayout.VERTICAL);
		bianco = new NameView(this.contesto, getResources().getString(R.string.white)+": ");
		nero = new NameView( this.contesto, getResources().getString(R.string.black)+": ");
		cercaPosizione=new PannelloCheckBox(contesto, getResources().getString(R.string.find_position));
		cercaPosizioneParziale=new PannelloCheckBox(contesto, getResources().getString(R.string.find_partial_position));
		ignoraColori = new PannelloCheckBox (contesto, getResources().getString(R.string.ignore_color));
		eco= new ECOView(contesto);
		data = new DataView(contesto);
		elobianco = new EloView (this.contesto,Color.WHITE);
		elonero= new EloView(this.contesto,Color.BLACK);
		contenitore = new ContenitorePezzo[12];
		contenitore[0] = new ContenitorePezzo(new Pedone (0,null,Color.WHITE),this.contesto);
		contenitore[1] = new ContenitorePezzo(new Cavallo (0,null,Color.WHITE),this.contesto);
		contenitore[2] = new ContenitorePezzo(new Alfiere (0,null,Color.WHITE),this.contesto);
		contenitore[3] = new ContenitorePezzo(new Torre (0,null,Color.WHITE),this.contesto);
		contenitore[4] = new ContenitorePezzo(new Donna (0,null,Color.WHITE),this.contesto);
		contenitore[5] = new ContenitorePezzo(new Re (0,null,Color.WHITE),this.contesto);
		contenitore[6] = new ContenitorePezzo(new Pedone(0,null,Color.BLACK),this.contesto);
		contenitore[7] = new ContenitorePezzo(new Cavallo (0,null,Color.BLACK),this.contesto);
		contenitore[8] = new ContenitorePezzo(new Alfiere (0,null,Color.BLACK),this.contesto);
		contenitore[9] = new ContenitorePezzo(new Torre (0,null,Color.BLACK),this.contesto);
		contenitore[10] = new ContenitorePezzo(new Donna (0,null,Color.BLACK),this.contesto);
		contenitore[11] = new ContenitorePezzo(new Re (0,null,Color.BLACK),this.contesto);		
		// ScacchieraCompleta is an inner class, so its touch handler reads and updates this form's
		// corrente and correntedue.
		scacchi = new ScacchieraCompleta(this.contesto);
		cerca= new Button(this.contesto);
		cerca.setText(getResources().getString(R.string.start_search));
		cerca.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pannello_size));
		cerca.setGravity(Gravity.CENTER);
		cerca.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v)
			{
				// These defaults are kept when a read throws, but then errori is above zero and
				// they are never passed on.
				String eco[]={"",""};
				String data[] = Selezionatore.this.data.getValore();
				String nomebianco="";
				String nomenero="";
				int errori=0;
				try
				{
					nomebianco = bianco.getName();
					nomenero = nero.getName();
				}
				catch(Exception e)
				{
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_name));
					errori++;
				}
				try
				{
					eco = Selezionatore.this.eco.getValore();
				}
				catch(Exception e)
				{
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_eco));
					errori++;
				}
				int eloBianco;
				try
				{
					eloBianco = Selezionatore.this.elobianco.getElo();
				}
				catch(Exception e)
				{
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_elo));
					errori++;
					// The 0 only satisfies definite assignment; with errori above zero the value is
					// never used.
					eloBianco = 0;
				}
				int eloNero;
				try
				{	
					eloNero = Selezionatore.this.elonero.getElo();
				}
				catch(Exception e)
				{
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_elo));
					errori++;
					eloNero = 0;
				}
				// A date side that is not empty but still reads as the all-question-mark pattern
				// is rejected. Each side is checked on its own, so both can add an error.
				if(!Selezionatore.this.data.vuoto(0)&&data[0].equals("????.??.??"))
				{	
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_data));
					errori++;	
				}
				if(!Selezionatore.this.data.vuoto(1)&&data[1].equals("????.??.??"))
				{	
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_data));
					errori++;	
				}
				// Stays null when neither position box is checked or when the position check
				// fails.
				Scacchiera scacchiera = null;
				// Full and partial position search exclude each other. Checking both is one error,
				// and then neither position check runs.
				if (cercaPosizione.selected()&& cercaPosizioneParziale.selected())
				{
					((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_parameters));
					errori++;
				}
				else
				{
					if(cercaPosizione.selected())
					{
						Log.d("posizione ", new Posizione(scacchi.getScacchiera()).toString());
						if(!scacchi.getScacchiera().posizioneFattibile())
						{
							((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_position));
							errori++;
						}
						else
							scacchiera = scacchi.getScacchiera();
					}
					else 
						if(cercaPosizioneParziale.selected())
						{
							if(!scacchi.getScacchiera().posizioneContenutaFattibile())
							{
								((RicercaActivity)contesto).creaDialog(getResources().getString(R.string.invalid_position));
								errori++;
							}
							else
							{
								scacchiera = scacchi.getScacchiera();
							}
						}
				}
				// Every failed check opens its own dialog and increments errori. The search starts
				// only when no check failed, so several dialogs can appear for one click.
				if (errori==0)
				{
					// True asks for the full position. It is false for a partial search and also
					// when no position is wanted, in which case scacchiera is null.
					boolean esatto = cercaPosizione.selected();
					((RicercaActivity)contesto).iniziaRicerca(scacchiera, nomebianco, nomenero, eloBianco, eloNero, 
					ignoraColori.selected(), eco, data, esatto);
				}
			}
		});
		GridLayout griglia = new GridLayout (this.contesto);
		// With six columns and automatic placement, the twelve containers fill two rows. Indexes 0
		// to 5, the white pieces, go in the first row, and 6 to 11, the black ones, go in the
		// second.
		griglia.setRowCount(6);
		griglia.setColumnCount(6);
		for (int i=0; i<contenitore.length;i++)
		{
			
			contenitore[i].setOnClickListener(listener);
			griglia.addView(contenitore[i], contenitore[i].getDIMENSIONE(), contenitore[i].getDIMENSIONE());
		}
		interno.addView(bianco);
		interno.addView(elobianco);
		interno.addView(creaMargine(this.contesto));
		interno.addView(nero);
		interno.addView(elonero);
		interno.addView(creaMargine(this.contesto));
		interno.addView(eco);
		interno.addView(data);
		interno.addView(ignoraColori);
		interno.addView(scacchi);
		interno.addView(cercaPosizione);
		interno.addView(cercaPosizioneParziale);
		interno.addView(griglia);
		interno.addView(cerca);
		addView(interno);
	}
	/**
	 * Expects a Bundle filled by salva. For missing keys Bundle returns null strings and false
	 * booleans, which are passed straight to the views.
	 */
	public void restore(Bundle saved)
	{
		scacchi.getScacchiera().setPosizione((Posizione) saved.getParcelable("POSITION"));
		bianco.setTesto(saved.getString("BIANCONOME"),saved.getString("BIANCOCOGNOME"));
		nero.setTesto(saved.getString("NERONOME"), saved.getString("NEROCOGNOME"));
		eco.setTesto(saved.getString("ECOMIN"), saved.getString("ECOMAX"));
		data.setTesto(saved.getString("DATAMIN"), saved.getString("DATAMAX"));
		elobianco.setTesto(saved.getString("ELOBIANCO"));
		elonero.setTesto(saved.getString("ELONERO"));
		ignoraColori.setSelected(saved.getBoolean("IGNORA"));
		cercaPosizione.setSelected(saved.getBoolean("CERCAPOS"));
		cercaPosizioneParziale.setSelected(saved.getBoolean("CERCAPOSPARTIAL"));
	}
	/**
	 * Each key must match the one restore reads. The board is stored as a Parcelable Posizione
	 * built from the current Scacchiera.
	 */
	public void salva (Bundle saved)
	{
		saved.putParcelable("POSITION", new Posizione(scacchi.getScacchiera()));
		String nomi[]= bianco.getString();
		saved.putString("BIANCONOME", nomi[0]);
		saved.putString("BIANCOCOGNOME", nomi[1]);
		nomi=nero.getString();
		saved.putString("NERONOME", nomi[0]);
		saved.putString("NEROCOGNOME", nomi[1]);
		String eco[] = this.eco.getString();
		saved.putString("ECOMIN", eco[0]);
		saved.putString("ECOMAX", eco[1]);
		saved.putString("ELOBIANCO",elobianco.getString());
		saved.putString("ELONERO",elonero.getString());
		String data[]=this.data.getValore();
		saved.putString("DATAMIN", data[0]);
		saved.putString("DATAMAX", data[1]);
		saved.putBoolean("IGNORA", ignoraColori.selected());
		saved.putBoolean("CERCAPOS", cercaPosizione.selected());
		saved.putBoolean("CERCAPOSPARTIAL", cercaPosizioneParziale.selected());
	}
	class ScacchieraCompleta extends ScacchieraView
	{
		public ScacchieraCompleta( Context contesto)
		{
			super(contesto, new Scacchiera());
			// Here listener is ScacchieraCompleta's own touch listener, which shadows the form's
			// palette listener. Field initializers run after super() returns and before this loop,
			// so it is already set.
			for (int i =0; i<8;i++)
			{
				for(int j=0 ; j<8; j++)
				{
					getCasa(i,j).setOnTouchListener(listener);
				}
			}
			// la scacchiera parte vuota: si tolgono tutti i pezzi di entrambi i giocatori
			for (int i=0;i<16;i++)
			{
				getScacchiera().getGiocatore(Color.WHITE).setPezzo(i, null);
				getScacchiera().getGiocatore(Color.BLACK).setPezzo(i, null);
			}
		}
		private View.OnTouchListener listener= new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_DOWN:
						// Each board square view must be a CasaView, or this cast throws.
						Casa preso = (((CasaView) v).getCasa());
						if(preso.getOccupante()!=null)
						{
							getScacchiera().getGiocatore(preso.getOccupante().getColore()).removePezzo(preso.getOccupante());
						}
						else
						{
							if (corrente!=null )
							{
								// The piece is tied to the tapped square only when its player's
								// setPezzo accepts it. A refused piece leaves the square empty.
								if (getScacchiera().getGiocatore(corrente.getColore()).setPezzo(corrente))
								{
									corrente.setOccupata(preso);
								}
								// Reloads corrente from the selected container after every
								// placement attempt, so the next empty-square tap uses what
								// getPezzo now returns.
								corrente=correntedue.getPezzo();
							}
						}
						v.invalidate();
					// ACTION_DOWN falls through to here, which only breaks, so the fall-through
					// changes nothing.
					case MotionEvent.ACTION_CANCEL:
						break;
						
				}
				// Returning false leaves the touch unconsumed for other handlers.
				return false;
			}
		};
	}
	private View creaMargine (Context contesto)
	{
		View margine = new View(contesto);
		// The spacer's width comes from zero_dimension and its height from spessore. getDimension
		// returns a float, and the cast drops any fraction.
		LinearLayout.LayoutParams layparam = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), (int) getResources().getDimension(R.dimen.spessore)); 
		margine.setLayoutParams(layparam);
		return margine;
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			correntedue= ((ContenitorePezzo )v);
			corrente=correntedue.getPezzo();
			// Clearing every container before marking the tapped one keeps exactly one palette
			// piece shown as selected.
			for (int i=0; i<contenitore.length;i++)
			{
				contenitore[i].setSelected(false);
				contenitore[i].invalidate();
			}
			correntedue.setSelected(true);
			correntedue.invalidate();
		}
	};
}
