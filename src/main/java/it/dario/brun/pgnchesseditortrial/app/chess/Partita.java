package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.GameWriter;
import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Messaggero;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloPartita;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * La classe rappresenta una partita di scacchi strutturata in un oggetto Scacchiera
 * di supporto, un insieme di mosse e diverse chiavi per la ricerca tra le partite, del nome degli
 * sfidanti, della data, etc...
 */
public class Partita
{
	private MossaCompleta mossainiziale;
	private List <MossaCompleta> mosse;
	private List <Caratteristica> altriValori;

	//indici di scorrimento tra le mosse;
	private int mossacorrente;		//attuale mossa eseguita da 0 a n-1, -1 se nessuna
	private int y;				//y = 1 (esplora giocatore bianco), altrimenti giocatore nero

	//dati generali della partita
	private Scacchiera scacchi;
	private String event;
	private String site;
	private String date;
	private String round;
	private String white;
	private String black;
	private String result;
	/**
	 * Variations share the parent's Scacchiera, so moving the cursor of one line changes the board
	 * for all of them.
	 */
	private Partita radice;		// null se è la partita principale
	private Apertura apertura;

	//costanti per la lettura dei dati di partita
	public static final String STRINGANULLA = "?";
	public static final String LADATANULLA = "????.??.??";
	public static final String DATANULLA = "??";
	public static final String ANNONULLO = "????";
	public static final String STRINGAVUOTA = "";
	public static final String RISULTATOSCONOSCIUTO = "*";
	public static final String PATTA = "1/2-1/2";
	/**
	 * Also ends move parsing when met as a result token.
	 */
	public static final String PATTADUE = "1/2";
	public static final String BIANCOVINCE = "1-0";
	public static final String NEROVINCE = "0-1";
	public static final String EVENT = "Event";
	public static final String SITE = "Site";
	public static final String DATE = "Date";
	public static final String WHITE = "White";
	public static final String BLACK = "Black";
	public static final String ROUND = "Round";
	public static final String RESULT = "Result";
	public static final String WHITEELO = "WhiteElo";
	public static final String BLACKELO = "BlackElo";
	public static final String ECO = "ECO";
	public static final String CODE = "Code";

	public static final String FEN = "FEN";

	public static final String DESCRIPTION = "Description";

	public static final String CARATTERISTICA = "Caratteristica";
	public static final String NUMERO = "Numero";

	/**
	 * la funzione restituisce la descrizione della partita nella forma bianco-nero.
	 * @return
	 */
	public String getDescription ()
	{
		return white + "-" + black;
	}

	/**
	 * la funzione restituisce un bundle con tutti i dati della partita.
	 * @return
	 */
	public Bundle getBundle ()
	{
		Bundle bundle = new Bundle ();

		bundle.putString (EVENT, event);
		bundle.putString (SITE, site);
		bundle.putString (DATE, date);
		bundle.putString (ROUND, round);
		bundle.putString (WHITE, white);
		bundle.putString (BLACK, black);
		bundle.putString (RESULT, result);
		bundle.putInt (NUMERO, altriValori.size ());

		// Extras are stored under "Caratteristica0", "Caratteristica1", and so on, with their
		// count under NUMERO; salva reads the same keys, so both methods must change together.
		for (int i = 0; i < altriValori.size (); i++)
			bundle.putParcelable (CARATTERISTICA + i, altriValori.get (i));

		return bundle;
	}

	/**
	 * la funzione esegue l'operazione inversa alla precedente.
	 * @param salvataggio
	 */
	public void salva (Bundle salvataggio)
	{
		event = salvataggio.getString (EVENT);
		site  = salvataggio.getString (SITE);
		date  = salvataggio.getString (DATE);
		white = salvataggio.getString (WHITE);
		round = salvataggio.getString (ROUND);
		black = salvataggio.getString (BLACK);
		result = salvataggio.getString (RESULT);

		// Extras already present are discarded before reading.
		altriValori.clear ();
		int numerocaratteristiche = salvataggio.getInt (NUMERO);

		for (int i = 0; i < numerocaratteristiche; ++ i)
			altriValori.add ((Caratteristica) salvataggio.getParcelable (CARATTERISTICA + i));
	}

	/**
	 * la funzione costruisce una stringa JSON corredata di un numero indefinito di partite
	 * @param index
	 * @return
	 */
	public static String getJSON (int [] index)
	{
		StringBuilder trasmissione = new StringBuilder ("[");
		int contatore = 0;

		// Games that fail campiCompleti are skipped; a null or empty array yields "[]".
		if (index != null && index.length > 0)
		{
			for (int i = 0; i < index.length; i++)
			{
				final Partita verticale = ListaPartite.getPartita (index [i]);
				if (verticale.campiCompleti ())
				{
					trasmissione.append (verticale.getJSON ());
					trasmissione.append (", ");
					++contatore;
				}
			}
		}

		// Removes the last ", ": "[a, b, " becomes "[a, b" before "]".
		if (contatore > 0)
			trasmissione.delete (trasmissione.length()- 2, trasmissione.length ());

		trasmissione.append ("]");
		return trasmissione.toString ();
	}

	/**
	 * la funzione costruisce una stringa JSON corredata di un numero indefinito di partite
	 * inviando messaggi informativi
	 * @param index
	 * @return
	 */
	public static String getJSON (final int [] index, final Messaggero messaggio)
	{
		final StringBuilder trasmissione = new StringBuilder ("[");
		int contatore = 0;

		// Above 100 indexes, progress is reported every multiplo-th index, between 100 and 200
		// times in all. For 250 indexes multiplo is 2, so messages go out at i = 0, 2, 4 and so
		// on. Up to 100 indexes, every index is reported. The value sent is i, not the number of
		// games written.
		final int multiplo = index != null && index.length > 100 ? (index.length / 100) : 1;
		if (index != null && index.length > 0)
		{
			for (int i = 0; i < index.length; i++)
			{
				final Partita verticale = ListaPartite.getPartita (index [i]);
				if (verticale.campiCompleti ())
				{
					trasmissione.append (verticale.getJSON ());
					trasmissione.append (", ");
					++contatore;
				}

				if ( (i % multiplo) == 0)
					messaggio.sendMessage (i);
			}
		}

		if (contatore > 0)
			trasmissione.delete (trasmissione.length()- 2, trasmissione.length ());

		trasmissione.append ("]");
		return trasmissione.toString ();
	}

	public String getJSON ()
	{
		StringBuilder trasmissione = new StringBuilder ("{\"");

		// Keys are the URLPARAMETER names, not the PGN tag names; for example the date goes under
		// "giorno". "?" fills in a missing Elo or ECO.
		trasmissione.append (URLPARAMETEREVENT);
		trasmissione.append ("\":\"");
		trasmissione.append (event);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERSITE);
		trasmissione.append ("\":\"");
		trasmissione.append (site);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERDATE);
		trasmissione.append ("\":\"");
		trasmissione.append (date);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERROUND);
		trasmissione.append ("\":\"");
		trasmissione.append (round);
		trasmissione.append ("\",\"");

		// Each player name is split by separaNome into first name and surname.
		String [] nomeCognome = separaNome (white);
		trasmissione.append (URLPARAMETERWHITENAME);
		trasmissione.append ("\":\"");
		trasmissione.append (nomeCognome [0]);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERWHITESURNAME);
		trasmissione.append ("\":\"");
		trasmissione.append (nomeCognome [1]);
		trasmissione.append ("\",\"");

		nomeCognome = separaNome (black);
		trasmissione.append (URLPARAMETERBLACKNAME);
		trasmissione.append ("\":\"");
		trasmissione.append (nomeCognome [0]);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERBLACKSURNAME);
		trasmissione.append ("\":\"");
		trasmissione.append (nomeCognome [1]);
		trasmissione.append ("\",\"");

		String elo = getCaratteristicaByName (WHITEELO);
		trasmissione.append (URLPARAMETERWHITEELO);
		trasmissione.append ("\":\"");
		trasmissione.append (elo != null ? elo : "?");
		trasmissione.append ("\",\"");

		elo = getCaratteristicaByName (BLACKELO);
		trasmissione.append (URLPARAMETERBLACKELO);
		trasmissione.append ("\":\"");
		trasmissione.append (elo != null ? elo : "?");
		trasmissione.append ("\",\"");

		trasmissione.append (URLPARAMETERRESULT);
		trasmissione.append ("\":\"");
		trasmissione.append (result);
		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERECO);
		trasmissione.append ("\":\"");

		// The opening is looked up only when missing; setApertura moves the cursor. The shown
		// variation is rewound first, and the shown move is set again at the end.
		Mossa precedente = parcheggia ();
		if (getApertura () == null)
			setApertura ();

		trasmissione.append (getApertura () != null ? getApertura ().getCode () : "?");

		trasmissione.append ("\",\"");
		trasmissione.append (URLPARAMETERGAME);
		trasmissione.append ("\":\"");

		// printSimpleMosse leaves the cursor at the start. creaStringaFen then restores it to
		// there; the cursor goes back to where it was before returning.
		GameWriter printer = new GameWriter ();
		PrintWriter writer = new PrintWriter (printer);

		printSimpleMosse (writer);
		trasmissione.append (printer.toString ());
		trasmissione.append ("\",\"");

		trasmissione.append (URLPARAMETERFEN);
		trasmissione.append ("\":\"");
		trasmissione.append (creaStringaFen ());
		trasmissione.append ("\"}");

		setMossaCorrente (precedente, null);
		return trasmissione.toString ();
	}

	/**
	 * la funzione crea una stringa posizionale per la trasmissione della partita.
	 * @return
	 */
	private String creaStringaFen ()
	{
		StringBuilder generator = new StringBuilder ();

		// Walks from the start, appending one Posizione per half-move, each followed by '#'. The
		// start position itself is not included and the string ends with '#': two full entries
		// give "p1#p2#p3#p4#".
		Mossa precedente = getLaMossaCorrente ();
		setMossacorrente (-1, 2);
		while (incrementa ())
		{
			generator.append (new Posizione (this).toString ());
			generator.append ("#");			// è il separatore perché non usato nella posizione
		}

		// Puts the cursor back on the move that was current before the walk.
		setMossaCorrente (precedente, null);
		return generator.toString ();
	}

	private static final String URLPARAMETEREVENT = "event";
	private static final String URLPARAMETERSITE = "site";
	private static final String URLPARAMETERDATE = "giorno";
	private static final String URLPARAMETERROUND = "turno";
	private static final String URLPARAMETERWHITENAME = "whitenome";
	private static final String URLPARAMETERWHITESURNAME = "whitecognome";
	private static final String URLPARAMETERBLACKNAME = "blacknome";
	private static final String URLPARAMETERBLACKSURNAME = "blackcognome";
	private static final String URLPARAMETERWHITEELO = "whiteelo";
	private static final String URLPARAMETERBLACKELO = "blackelo";
	private static final String URLPARAMETERRESULT = "result";
	private static final String URLPARAMETERECO = "eco";
	private static final String URLPARAMETERGAME = "game";
	private static final String URLPARAMETERFEN = "fen";

	/**
	 * Costruissce un oggetto partita a partire dalla stringa che contiene il file String
	 * pgn di propria competenza. immaginando di poter accettare solo elementi che non
	 * comprendino note a margine perché un errore di notazione causerebbe solo un apparente
	 * fallimento con apparente caricamento della partita fino all'errore.
	 * @param spartita
	 * @return
	 */
	public static Partita getPartitaWithStringMosse (String spartita)
	{
		try
		{
			Partita verticale = new Partita (new Scacchiera (), STRINGANULLA, STRINGANULLA, STRINGANULLA,
					STRINGANULLA, STRINGANULLA, STRINGANULLA, RISULTATOSCONOSCIUTO, new MossaCompleta [0], null);

			// Expects space-separated triples of number, white move and black move, e.g. "1. e4 e5
			// 2. Nf3 Nc6". The number token loses its last character, so "1." gives 1. Any
			// exception, including a malformed number, returns null.
			StringTokenizer tokenizer = new StringTokenizer (spartita, " ");

			int numMossa = 0;
			int contatore = 0;

			while (tokenizer.hasMoreTokens ())
			{
				String parola = tokenizer.nextToken ();		// sviluppo i vari messaggi con il precedente
														// in base al valore del modulo.
				if (contatore%3 == 0)
				{
					numMossa = Integer.parseInt (parola.substring(0, parola.length () - 1));
					verticale.mosse.add (new MossaCompleta (numMossa, null, null));
				}

				else if (contatore%3 == 1)
				{
					Mossa nuovamossa = verticale.parseMossa (parola, verticale.scacchi.getGiocatore (Color.WHITE));
					verticale.aggiungiMossa (numMossa, nuovamossa);
					// The cursor follows each move because parseMossa tests candidates against the
					// current board, so the board must stand just before the next move.
					verticale.setMossaCorrente (nuovamossa, null);
				}

				else if (contatore%3 == 2)
				{
					Mossa nuovamossa = verticale.parseMossa (parola, verticale.scacchi.getGiocatore (Color.BLACK));
					verticale.aggiungiMossa (numMossa, nuovamossa);
					verticale.setMossaCorrente (nuovamossa, null);
				}

				++ contatore;
			}

			verticale.setMossaCorrente (verticale.getUltimaMossa (), null);
			return verticale;
		}

		catch (Exception es)
		{
			return null;
		}
	}

	/**
	 * la partita dovrebbe comprendere tutti i campi necessari alla trasmissione.
	 * @return
	 */
	public boolean campiCompleti ()
	{
		// Round and result are not required. Every checked field must be non-null; variations are
		// built with null fields.
		if (event.equals (STRINGAVUOTA) || event.equals (STRINGANULLA))
			return false;
		if (date.equals (STRINGAVUOTA) || date.equals (STRINGANULLA) || date.equals (LADATANULLA))
			return false;
		if (site.equals (STRINGAVUOTA) || site.equals (STRINGANULLA))
			return false;
		if (white.equals (STRINGAVUOTA) || white.equals (STRINGANULLA))
			return false;
		if (black.equals (STRINGAVUOTA) || black.equals (STRINGANULLA))
			return false;

		return true;
	}

	/**
	 * La funzione crea una partita variante a partire da numMossa e giocatore che dovrà esplorare con
	 * una partita variante della corrente partita
	 * @param numMossa
	 * @param giocatore 1 per il bianco, 2 per il nero
	 * @return
	 */
	public Partita creaVariante(int numMossa, int giocatore)
	{
		// numMossa is an index into mosse, not the printed move number; an index out of range
		// throws. The cursor moves to the chosen move even when that slot is empty and null is
		// returned. The new variation shares this game's board.
		final MossaCompleta mosseCorrenti = mosse.get(numMossa);

		if (mosseCorrenti != null)
		{
			if (giocatore == 1)
			{
				final Mossa finale = mosseCorrenti.getMossaBianco();
				setMossaCorrente (finale, null);
				if (finale != null)
				{
					Partita creazione = new Partita (scacchi, null, null, null, null, null, null, null,
							new MossaCompleta [0], this);

					finale.setVariante (creazione);
					return creazione;
				}
			}

			else if (giocatore == 2)
			{
				final Mossa finale = mosseCorrenti.getMossaNero ();
				setMossaCorrente (finale, null);
				if (finale != null)
				{
					Partita creazione = new Partita (scacchi, null, null, null, null, null, null, null,
							new MossaCompleta [0], this);

					finale.setVariante (creazione);
					return creazione;
				}
			}
		}

		return null;
	}

	/**
	 * Rimuove dal testo le parti racchiuse tra parentesi quadre.
	 * @param input
	 * @return
	 */
	public static String rimuoviQuadre(String input)
	{
		int aperta = input.indexOf("[");
		if (aperta == -1)
			return input.trim();

		// Each pass cuts from the first '[' to the next ']'. With one tag, "[Event x] 1. e4"
		// gives "1. e4". If nothing remains, null is returned instead of "".
		while (aperta > -1)
		{
			int chiusa = input.indexOf("]", aperta);
			String primaparte = STRINGAVUOTA;
			String secondaparte = STRINGAVUOTA;
			if (aperta > 0)
				primaparte = input.substring(0, aperta);

			if (chiusa > -1 && chiusa < input.length() - 1)
				secondaparte = input.substring(chiusa + 1, input.length());

			input = primaparte + secondaparte;
			aperta = input.indexOf("[");
		}

		String s = input.trim();

		return s.isEmpty() ? null : s;
	}

	/**
	 * restituisce la mossa iniziale della partita che contiene la mossa iniziale
	 * assegnata al giocatore nero.
	 * @return
	 */
	public MossaCompleta getMossainiziale() {
		return mossainiziale;
	}

	/***
	 * la funzione costruisce un oggetto partita come proxy dei dati
	 * che sono depositati in quest'oggetto.
	 * @param evento
	 * @param sito
	 * @param data
	 * @param turno
	 * @param nomeBianco
	 * @param nomeNero
	 * @param risultato
	 * @return
	 */
	public static Partita getPartitaWithCaratteristiche (String evento, String sito, String data, String turno,
														 String nomeBianco, String nomeNero, String risultato)
	{
		return new Partita (new Scacchiera (), evento, sito, data, turno, nomeBianco, nomeNero, risultato, new MossaCompleta [0]);
	}

	/**
	 * Costruttore della partita con i dati generali e le mosse giocate.
	 * @param scacchi
	 * @param event
	 * @param site
	 * @param date
	 * @param round
	 * @param white
	 * @param black
	 * @param result
	 * @param mossegiocate
	 */
	private Partita(Scacchiera scacchi, String event, String site, String date, String round,
				   String white, String black, String result, MossaCompleta[] mossegiocate)
	{
		this.event = event;
		this.site = site;
		this.date = date;
		this.round = round;
		this.white = white;
		this.black = black;
		this.result = result;
		this.scacchi = scacchi;

		radice = null;
		// The start position lives in the black slot of entry -1, so cursor -1 with y 2 means
		// nothing has been played, and getLaMossaCorrente then returns this move.
		mossainiziale = new MossaCompleta (-1, null, new MossaIniziale (this.scacchi.getGiocatore (Color.BLACK)));
		mosse = new ArrayList <> ();

		for (MossaCompleta completa : mossegiocate)
			mosse.add (completa);

		altriValori = new ArrayList <> ();

		// la posizione iniziale è contenuta dal giocatore nero
		y = 2;
		mossacorrente = -1;			// nulla di eseguito all'inizio di una partita
	}

	public Apertura getApertura ()
	{
		return apertura;
	}

	/**
	 * Imposta l'apertura che identifica il nome e il codice della posizione di riferimento.
	 */
	public void setApertura ()
	{
		// Only the main line gets an opening; for a variation nothing happens.
		if (radice == null)
		{
			// Any exception ends the search and leaves apertura unchanged. The cursor stays at the
			// matched position, or wherever the last attempt left it.
			try
			{
				// Searches backwards from entry min(getNumMosse() - 1, 17), trying the black half
				// before the white half, so the deepest known position within the first 18 entries
				// wins. With 30 entries the search starts at entry 17.
				for (int i = getNumMosse () - 1 >= 17 ? 17 : getNumMosse () - 1; i >= 0; -- i)
				{
					if (mosse.get (i).getMossaNero () != null)
					{
						setMossacorrente (i, 2);
						Apertura trovata = ListaPartite.getApertura (new Posizione (this).toString ());
						if (trovata != null)
						{
							apertura = trovata;
							return;
						}
					}

					if (mosse.get (i).getMossaBianco () != null)
					{
						setMossacorrente (i, 1);
						Apertura trovata = ListaPartite.getApertura (new Posizione (this).toString ());
						if (trovata != null)
						{
							apertura = trovata;
							return;
						}
					}
				}
			}

			catch (Exception eccc) {}
		}
	}

	/**
	 * Indica il numero di occorrenze ricercate dentro una stringa in modo dinamico.
	 * @param carattere
	 * @param testo
	 * @return
	 */
	public static int countMatches(char carattere, String testo)
	{
		// Counts one exact character; no pattern matching takes place.
		int contatore = 0;

		for (int i = 0; i < testo.length (); ++ i)
		{
			if (testo.charAt (i) == carattere)
				++ contatore;
		}

		return contatore;
	}

	/**
	 * Imposta una posizione di partenza non iniziale.
	 * @param posizione
	 */
	public void setPosizione(Posizione posizione)
	{
		// Rewinds before the position is replaced, so the undo runs on the old board.
		setMossacorrente (-1, 2);
		scacchi.setPosizione (posizione);
		// With Color.BLACK to move, an empty entry numbered 1 is added so the first move goes in its
		// black slot.
		if (posizione.getMuovente () == Color.BLACK)
			mosse.add (new MossaCompleta (1, null, null));
	}

	/**
	 * La funzione indica quale sia il commento legato alla mossa che punta scacchiera.
	 * @return
	 */
	public String getCommentoCorrente()
	{
      Mossa corrente = getLaMossaCorrente();
      if (corrente != null)
      	return corrente.getCommento ();

      return STRINGAVUOTA;
   	}

	/**
	 * La funzione crea un'istanza di partita leggendola dal lettore.
	 * @param lettore
	 * @return
	 * @throws IOException
	 */
   public static Partita getPartita (BufferedReader lettore) throws IOException
	{
		Partita verticale = new Partita (new Scacchiera (), STRINGANULLA, STRINGANULLA, STRINGANULLA,
				STRINGANULLA, STRINGANULLA, STRINGANULLA, RISULTATOSCONOSCIUTO, new MossaCompleta [0]);

		String lettura = STRINGAVUOTA;

		// Lines before the first one holding '[' are skipped. When the reader is exhausted,
		// readLine returns null, indexOf throws, and the method returns null.
		int indexSign = -1;
		while (indexSign == -1)
		{
			try
			{
				lettura = lettore.readLine ();
				indexSign = lettura.indexOf ("[");
			}

			catch (Exception eccezionale)
			{
				return null;			// nulla da leggere forse il file è terminato
			}
		}

		// The tag section ends at the first empty line.
		while (! lettura.equals (STRINGAVUOTA))
		{
			StringTokenizer tokenizer = new StringTokenizer (lettura.substring(indexSign + 1), " ");
			String variabile = tokenizer.nextToken ();
			// Switching the delimiter to '"' skips the text up to the opening quote, and the next
			// token is the value. For [Event ""] that token is "]", which is stored as the unknown
			// value "?".
			tokenizer.nextToken ("\"");
			String definito = tokenizer.nextToken ();

			if (definito.length () == 0 || (definito.charAt (0) == ']' && definito.length () == 1))
				verticale.assegna (variabile, STRINGANULLA);
			else
				verticale.assegna (variabile, definito);

			lettura = lettore.readLine ();
			indexSign = lettura.indexOf ("[");
		}

		//---analisi dell'FEN se contenuto si assume che la partita non sia fatta con l'intero valore delle mosse
		// bensì che la seconda parte del FEN comprenda il solo muovente

		int vaperte = 0;
		// satto cycles through three states: satto % 3 == 0 expects a move number, 1 a white move,
		// 2 a black move. A FEN with Color.BLACK to move starts at 2, so the first move fills the
		// black slot.
		int satto = 0;

		String fen = verticale.getCaratteristicaByName (FEN);

		if (fen != null)
		{
			Posizione posizione = new Posizione (fen);
			verticale.scacchi.setPosizione (posizione);
			satto = (posizione.getMuovente () == Color.BLACK) ? 2 : 0;
		}

		int parentesiaperte = 0;
		int numMossa = 0;
		// Depth of '{' minus '}' seen so far; a comment ends only when this returns to zero.
		int commentiaperti = 0;
		StringBuilder commento = new StringBuilder ();
		Partita variante = verticale;

		// True when a comment closed while the current line had no move yet. The comment is then
		// stored as the comment before the next move.
		boolean continua = false;

		//analizza la partita lettura dopo lettura linea per linea
		analisi:
		while ( (lettura = lettore.readLine ()) != null)
		{
			StringTokenizer tokenizer = new StringTokenizer (lettura, " ");
			int nSpazi = tokenizer.countTokens ();
			String residuo = null;
			for (int contaspazi = 0; contaspazi < nSpazi; ++ contaspazi)
			{
				String petit;
				if (residuo == null)
					petit = tokenizer.nextToken ();
				else
				{
					petit = residuo;
					residuo = null;
					// The text after the last ')' in a token is handled as a token of its own in
					// the next pass. contaspazi is decremented so that pass does not use up a
					// tokenizer token.
					--contaspazi;
				}

				if (petit.equals (STRINGAVUOTA))
					continue;

				if (commentiaperti > 0)
				{
					commentiaperti += (countMatches ('{', petit) - countMatches ('}', petit));

					int indexchiusa = petit.indexOf ('}');				// ricerca fine commento

					if (indexchiusa == -1)
					{
						commento.append (" ");
						commento.append (petit);
						continue;
					}

					else if (indexchiusa > -1)
					{
						String testo = petit.substring (0, indexchiusa);
						petit = petit.substring (indexchiusa + 1, petit.length ());

						commento = commento.append (" ").append (testo);		// sgruppa i pezzi di commento

						if (variante.getUltimaMossa () != null)
						{
							variante.getUltimaMossa ().setCommentoDopo (commento.toString ());
							commento = new StringBuilder ();
						}

						else
							continua = true;
					}

					if (commentiaperti > 0)
						continue;

					else if (petit.length () == 0)
						continue;
				}


				// '(' opens a variation hanging from the last move of the current line. The cursor
				// is first set to the position that move was played from, because the new Partita
				// shares the board.
				if (petit.charAt (0) == '(')
				{
					Mossa ultima;
					// satto % 3 == 2 means the last move stored was white. The variation then
					// takes the place of that white move and expects a move number next. Otherwise
					// it takes the place of the black move; from 0, satto becomes 2 and a black
					// move is expected.
					if (satto % 3 == 2)
					{
						variante.setMossacorrente (variante.getNumMosse () - 1, 1);
						ultima = variante.getLaMossaCorrente ();
						variante.setMossacorrente (variante.getNumMosse () - 2, 2);
						satto += 1;
					}

					else
					{
						variante.setMossacorrente (variante.getNumMosse () - 1, 2);
						ultima = variante.getLaMossaCorrente ();
						variante.setMossacorrente (variante.getNumMosse () - 1, 1);
						satto += 2;
					}

					variante = new Partita (variante.scacchi, null, null, null, null, null, null, null,
							new MossaCompleta [0], variante);

					ultima.setVariante (variante);

					if (petit.length () == 1)
						continue;

					petit = petit.substring (1);
				}

				if (petit.charAt (0) == '{')
				{
					boolean lunico = false;
					commentiaperti += (countMatches ('{', petit) - countMatches ('}', petit));
					String testo = petit.substring (1, petit.length ());
					int indexchiusa = testo.indexOf ("}");

					if (indexchiusa > -1)
					{
						String ncommento = testo.substring (0, indexchiusa);

						if (indexchiusa < testo.length () - 1)
						{
							petit = testo.substring (indexchiusa + 1, testo.length ());
							testo = ncommento;
						}

						else
						{
							petit = testo;
							testo = ncommento;
							lunico = true;
						}
					}

					else
					{
						petit = testo;
						lunico = true;
					}

					if (commento.length () == 0)
					{
						commento = new StringBuilder ();
						commento.append (testo);
					}

					else
					{
						commento.append (" ");
						commento.append (testo);
					}

					if (indexchiusa > -1)
					{
						if (variante.getUltimaMossa () != null)
						{
							variante.getUltimaMossa ().setCommentoDopo (commento.toString ());
							commento = new StringBuilder ();
						}

						else
							continua = true;
					}

					if (lunico || commentiaperti > 0)
						continue;
				}

				// All ')' in the token are counted. A token that starts with ')' closes at once.
				// Otherwise the move before the first ')' is handled first, and vaperte defers the
				// closing.
				int indice = petit.lastIndexOf (')');

				if (indice > -1)
				{
					parentesiaperte = countMatches (')', petit);

					if (indice < petit.length () - 1)
					{
						residuo = petit.substring (indice + 1);
						petit = petit.substring (0, indice + 1);
					}

					int indice1 = petit.indexOf (')');

					if (indice1 == 0)
					{
						// Each close undoes the variation's moves on the shared board before
						// switching to its radice and replaying the parent up to its last move.
						// satto follows how the variation started: if it opened with a black move,
						// the parent next expects a move number (0); if with a white move, it
						// expects the black reply (2).
						for (int i = 0; i < parentesiaperte; i ++)
						{
							if (variante.getMossaIncompleta (0, 1) == null)
							{
								variante.setMossacorrente (0, 1);
								satto = 0;
							}

							else
							{
								variante.setMossacorrente (-1, 2);
								satto = 2;
							}

							variante = variante.radice;

							int [] danum = variante.getUltimaMossaInt ();

							variante.setMossacorrente (danum [0], danum [1]);
						}

						parentesiaperte = 0;
						vaperte = 0;
						continue;
					}

					else
					{
						petit = petit.substring (0, indice1);
						vaperte = 1;
					}
				}

				// A NAG token such as "$1" is applied to the last move of the current line; it can
				// also trigger deferred closing parentheses.
				if (petit.charAt (0) == '$')
				{
					String simbolo = Mossa.parseSymbol (petit);
					variante.getUltimaMossa ().setSymbol (simbolo);

					if (vaperte > 0)
					{
						for (int i = 0; i < parentesiaperte; i ++)
						{
							if (variante.getMossaIncompleta (0, 1) == null)
							{
								variante.setMossacorrente (0, 1);
								satto = 0;
							}

							else
							{
								variante.setMossacorrente (-1, 2);
								satto = 2;
							}

							variante = variante.radice;

							int [] danum = variante.getUltimaMossaInt ();

							variante.setMossacorrente (danum [0], danum [1]);
						}
					}

					parentesiaperte = 0;
					vaperte = 0;
					continue;
				}

				// Tokens ending in "..." (e.g. "12...") only set the move number before a black
				// move.
				if ( (petit.charAt (petit.length () - 1) == '.') && (petit.charAt (petit.length () - 2) == '.') && (petit.charAt (petit.length () - 3) == '.'))
				{
					if (vaperte > 0)
					{
						for (int i = 0; i < parentesiaperte; i ++)
						{
							if (variante.getMossaIncompleta (0, 1) == null)
							{
								variante.setMossacorrente (0, 1);
								satto = 0;
							}

							else
							{
								variante.setMossacorrente (-1, 2);
								satto = 2;
							}

							variante = variante.radice;

							int [] danum = variante.getUltimaMossaInt ();

							variante.setMossacorrente (danum [0], danum [1]);
						}
					}

					parentesiaperte = 0;
					vaperte = 0;

					numMossa = Integer.parseInt (petit.substring(0, petit.length () - 3));

					if (satto % 3 == 0)
						satto += 1;
					continue;
				}

				// A result token ends the move text; nothing after it is read.
				if (petit.equals(BIANCOVINCE) || petit.equals(NEROVINCE) || petit.equals(PATTA) || petit.equals (PATTADUE) || petit.equals (RISULTATOSCONOSCIUTO))
					break analisi;

				else if (satto % 3 == 0)
				{
					indice = petit.indexOf ('.');
					// "1.e4" holds the number and the move together; "1." alone only opens a new
					// entry (else branch).
					if (indice != petit.length () - 1)
					{
						numMossa = Integer.parseInt (petit.substring (0, indice));
						variante.mosse.add (new MossaCompleta (numMossa, null,  null));
						petit = petit.substring (indice + 1, petit.length ());
						Mossa nuovamossa = variante.parseMossa (petit, variante.scacchi.getGiocatore (Color.WHITE));

						if (nuovamossa != null)
						{
							variante.aggiungiMossa (numMossa, nuovamossa);
							int [] temp = variante.getUltimaMossaInt ();
							variante.setMossacorrente (temp [0], temp [1]);
						}

						satto += 2;

						if (continua)
						{
							variante.getUltimaMossa ().setCommentoPrima (commento.toString ());
							commento = new StringBuilder ();
							continua = false;
						}

						if (vaperte > 0)
						{
							for (int i = 0; i < parentesiaperte; i ++)
							{
								if (variante.getMossaIncompleta (0, 1) == null)
								{
									variante.setMossacorrente (0, 1);
									satto = 0;
								}

								else
								{
									variante.setMossacorrente (-1, 2);
									satto = 2;
								}

								variante = variante.radice;

								int [] danum = variante.getUltimaMossaInt ();

								variante.setMossacorrente (danum [0], danum [1]);
							}
						}

						parentesiaperte = 0;
						vaperte = 0;
					}

					else
					{
						numMossa = Integer.parseInt (petit.substring(0, petit.length () - 1));
						variante.mosse.add (new MossaCompleta (numMossa, null, null));
						satto += 1;
					}
				}

				else if (satto % 3 == 1)
				{
					Mossa nuovamossa = variante.parseMossa (petit, variante.scacchi.getGiocatore (Color.WHITE));

					if (nuovamossa != null)
					{
						variante.aggiungiMossa (numMossa, nuovamossa);
						int [] temp = variante.getUltimaMossaInt ();
						variante.setMossacorrente (temp [0], temp [1]);
					}

					satto += 1;

					if (continua)
					{
						variante.getUltimaMossa ().setCommentoPrima (commento.toString ());
						commento = new StringBuilder ();
						continua = false;
					}

					if (vaperte > 0)
					{
						for (int i = 0; i < parentesiaperte; i ++)
						{
							if (variante.getMossaIncompleta (0, 1) == null)
							{
								variante.setMossacorrente (0, 1);
								satto = 0;
							}

							else
							{
								variante.setMossacorrente (-1, 2);
								satto = 2;
							}

							variante = variante.radice;

							int [] danum = variante.getUltimaMossaInt ();

							variante.setMossacorrente (danum [0], danum [1]);
						}
					}

					parentesiaperte = 0;
					vaperte = 0;
				}

				else
				{
					// Strips a "N..." prefix: "12...Nf6" becomes "Nf6".
					indice = petit.lastIndexOf ('.');

					petit = indice > 0 ? (petit.substring(indice + 1, petit.length ())) : petit;

					Mossa nuovamossa = variante.parseMossa (petit, variante.scacchi.getGiocatore (Color.BLACK));

					if (nuovamossa != null)
					{
						variante.aggiungiMossa (numMossa, nuovamossa);
						int [] temp = variante.getUltimaMossaInt ();
						variante.setMossacorrente (temp [0], temp [1]);
					}

					satto += 1;

					if (continua)
					{
						variante.getUltimaMossa ().setCommentoPrima (commento.toString ());
						commento = new StringBuilder ();
						continua = false;
					}

					if (vaperte > 0)
					{
						for (int i = 0; i < parentesiaperte; i ++)
						{
							if (variante.getMossaIncompleta (0, 1) == null)
							{
								variante.setMossacorrente (0, 1);
								satto = 0;
							}

							else
							{
								variante.setMossacorrente (-1, 2);
								satto = 2;
							}

							variante = variante.radice;

							int [] danum = variante.getUltimaMossaInt ();

							variante.setMossacorrente (danum [0], danum [1]);
						}
					}

					parentesiaperte = 0;
					vaperte = 0;
				}
			}
		}

		// Set directly rather than through setMossacorrente, because the board already stands
		// after the last parsed move. With no moves, getMossa(-1) returns mossainiziale, which
		// gives mossacorrente -1 and y 2.
		variante.mossacorrente = variante.mosse.size () - 1;

		if (variante.getMossa (variante.mosse.size () - 1).getMossaNero () != null)
			variante.y = 2;
		else
			variante.y = 1;

		return verticale;
	}

	/**
	 *  getter contenente l'array delle mosse sintetizzate.
	 * @return
	 */
	public MossaCompleta[] getMosse ()
	{
		return mosse.toArray (new MossaCompleta [mosse.size ()]);
	}

	/**
	 * la funzione assegna il valore attributo alla caratteristica chiamata nome.
	 * @param nome
	 * @param attributo
	 */
	public void assegna (String nome, String attributo)
	{
		// Extras are appended even when the name already exists, and getCaratteristicaByName then
		// returns the first match; assegnaCaratteristica replaces it instead.
		if (nome.equals (EVENT))
			event = attributo;
		else if (nome.equals (SITE))
			site = attributo;
		else if (nome.equals (DATE))
			date = attributo;
		else if (nome.equals (WHITE))
			white = attributo;
		else if (nome.equals (BLACK))
			black = attributo;
		else if (nome.equals (ROUND))
			round = attributo;
		else if (nome.equals (RESULT))
			result = attributo;
		else
		{
			Caratteristica altro = new Caratteristica (nome, attributo);
			altriValori.add (altro);
		}
	}

	/**
	 * la funzione assegna il valore attributo alla caratteristica chiamata nome,
	 * sostituendo quella già presente.
	 * @param nome
	 * @param attributo
	 */
	public void assegnaCaratteristica (String nome, String attributo)
	{
		if (nome.equals (EVENT))
			event = attributo;
		else if (nome.equals (SITE))
			site = attributo;
		else if (nome.equals (DATE))
			date = attributo;
		else if (nome.equals (WHITE))
			white = attributo;
		else if (nome.equals (BLACK))
			black = attributo;
		else if (nome.equals (ROUND))
			round = attributo;
		else if (nome.equals (RESULT))
			result = attributo;
		else
		{
			Caratteristica altro = caratteristicaByName (nome);
			if (altro != null)
				altriValori.remove (altro);

			altro = new Caratteristica (nome, attributo);
			altriValori.add (altro);
		}
	}

	public void aggiungiCaratteristica (Caratteristica altro)
	{
		altriValori.add (altro);
	}

	@Override
	public String toString ()
	{
		return event + "   " + site + "   " + date + "   " + white + "   " + black + "   " + round + "   " + result;
	}

	public static String [] separaData (String data)
	{
		String [] rit = {ANNONULLO, DATANULLA, DATANULLA};
		int index = 0;

		// Parts are separated by '.'. Missing trailing parts keep the "????"/"??" defaults and
		// parts beyond three are ignored. An empty string throws NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer (data, ".");
		rit[index++] = tokenizer.nextToken ();

		if (tokenizer.hasMoreTokens ())
			rit[index++] = tokenizer.nextToken ();

		if (tokenizer.hasMoreTokens ())
			rit[index++] = tokenizer.nextToken ();

		return rit;
	}

	/**
	 * restituisce la data nel formato giorno/mese/anno omettendo le parti sconosciute.
	 * @return
	 */
	public static String getDataSeparata (String data)
	{
		String []  diviso = separaData (data);

		StringBuilder testo = new StringBuilder (STRINGAVUOTA);

		// Output order is day/month/year, leaving out unknown parts; a year-only date gives just
		// the year, and a fully unknown date gives "?".
		if (! diviso [2].equals (DATANULLA))
		{
			testo.append (diviso [2]);
			testo.append ("/");
		}

		if (! diviso [1].equals (DATANULLA))
		{
			testo.append (diviso [1]);
			testo.append ("/");
		}

		if (! diviso [0].equals (ANNONULLO))
		{
			testo.append (diviso [0]);
		}

		return testo.toString ().equals (STRINGAVUOTA) ? STRINGANULLA : testo.toString ();
	}

	/**
	 * restituisce la data della partita nel formato giorno/mese/anno omettendo le parti sconosciute.
	 * @return
	 */
	public String getDataSeparata ()
	{
		return getDataSeparata (date);
	}

	/**
	 * la funzione restituisce un array di stringhe contenente il nome dello sfidante
	 * diviso in due parti : nome e cognome.
	 * @param sfidante
	 * @return
	 */
	public static String [] separaNome (String sfidante)
	{
		String [] nomeCognome = new String [2];

		nomeCognome [0] = STRINGAVUOTA;

		// "Surname, Name" gives {Name, Surname}. Without a comma the whole text is the surname and
		// the name is "". Text made only of commas throws.
		StringTokenizer tokenizer = new StringTokenizer (sfidante, ",");
		nomeCognome [1] = tokenizer.nextToken ().trim ();
		if (tokenizer.hasMoreTokens ())
			nomeCognome [0] = tokenizer.nextToken ().trim ();

		return nomeCognome;
	}

	// tutti i getter del caso.

	public String getEvent() {
		// "?" is shown as ""; getDate, getWhite and getBlack return the stored value as is.
		return STRINGANULLA.equals(event) ? STRINGAVUOTA : event;
	}

	public String getSite() {
		return STRINGANULLA.equals(site) ? STRINGAVUOTA : site;
	}

	public String getDate() {
		return date;
	}

	public String getRound() {
		return STRINGANULLA.equals(round) ? STRINGAVUOTA : round;
	}

	public String getWhite() { return white; }

	public String getBlack() {
		return black;
	}

	public String getResult() {
		return result;
	}

	public int getNumeroCaratteristiche() {
		return altriValori.size();
	}

	public String getNomeCaratteristica(int i) {
		Caratteristica car = altriValori.get(i);
		if (car == null) return null;
		return car.getNome();
	}

	private int [] getUltimaMossaInt ()
	{
		int [] numColore;
		// Returns {index, half} of the last stored move, with half 2 when the black slot is
		// filled. The array is empty when there are no entries, so callers reading [0] need at
		// least one entry.
		if (mosse.size () == 0)
		{
			numColore = new int [0];
			return numColore;
		}

		numColore = new int [] {mosse.size () - 1, 0};

		if (mosse.get (mosse.size () - 1).getMossaNero () == null)
			numColore [1] = 1;

		else
			numColore [1] = 2;

		return numColore;
	}

	public Mossa getUltimaMossa ()
	{
		if (mosse.size () == 0)
			return null;

		final MossaCompleta ultima = mosse.get (mosse.size () - 1);

		// Also null when the last entry holds neither move.
		if (ultima.getMossaNero () == null)
			return ultima.getMossaBianco ();

		return ultima.getMossaNero ();
	}

	/**
	 * Restituisce il valore della caratteristica chiamata nome.
	 * @param nome
	 * @return
	 */
	public String getCaratteristicaByName(String nome)
	{
		for (int i = 0; i < altriValori.size (); ++ i)
		{
			if (altriValori.get (i).getNome ().equals (nome))
				return altriValori.get (i).getValore ();
		}

		return null;
	}

	/**
	 * Restituisce la caratteristica chiamata nome.
	 * @param nome
	 * @return
	 */
	public Caratteristica caratteristicaByName(String nome) {
		for (int i = 0; i < altriValori.size (); ++ i) {
			if (altriValori.get (i).getNome().equals (nome))
				return altriValori.get (i);
		}

		return null;

	}


	/**
	 * restituisce il valore della caratteristica i-esima.
	 * @return
	 */
	public String getCaratteristica(int i) {
		Caratteristica car = altriValori.get(i);
		if (car == null) return null;
		return car.getValore();
	}

	public void rimuoviMosse (int npartita, int gioca)
	{
		// npartita is an index. Entry npartita is kept, holding only its white move when gioca ==
		// 1, and later entries are removed. The cursor moves to the kept move first so the board
		// is unwound before the entries disappear.
		MossaCompleta move = getMossa (npartita);
		if (move != null)
		{
			if (gioca == 1)
			{
				setMossaCorrente (move.getMossaBianco (), null);
				move.setMossaNero (null);
			}

			else
				setMossaCorrente (move.getMossaNero (), null);

			for (int i = mosse.size () - 1; i > npartita; -- i)
				mosse.remove (i);
		}

		// setApertura moves the cursor; it goes back to the kept move.
		int mossaAppoggio = mossacorrente;
		int yAppoggio = y;
		setApertura ();
		setMossacorrente (mossaAppoggio, yAppoggio);
	}

	/***
	 * la funzione restituisce una scacchiera che sarà l'output della partita
	 * posizionale.
	 * @param contesto
	 * @return
	 */
	public ScacchieraView creaScacchieraView (Context contesto)
    {
	    return new ScacchieraView (contesto, scacchi);
    }
    
    /**
     * La vista della partita.
     * @param partita
     * @param mossiera
     * @param statilista
     * @return
     */
    public PannelloPartita setContentView (ViewPartitaActivity partita, Mossiera mossiera, TextView statilista)
    {
	    final ScacchieraView view = mossiera.getScacchiera ();
	    
	    final int []  dimensioni = ScacchieraView.getScreenDimension (partita);
	    
	    final PannelloPartita boxpartita = new PannelloPartita (partita, this);
	    
	    final View punto = mossiera.getView ();

	    final ScrollView lista1 = new ScrollView (partita);

	    lista1.addView (mossiera.getCommento ());

	   // dimensioni[0] scales widths and [1] heights. The top 20% holds the panel and the comment;
	   // the board is half the width and 80% of the height below it. The moves view takes the
	   // right half from 20% to 80%, and the stats take the right half of the bottom 20%. For 1000
	   // x 2000 the board is 500 x 1600 at top 400.
	   boxpartita.setLayoutParams (new RelativeLayout.LayoutParams ( (int) (dimensioni [0] * 0.6),  (int) (dimensioni [1] * 0.2)));

	   RelativeLayout.LayoutParams paramsC = new RelativeLayout.LayoutParams ( (int) (dimensioni [0] * 0.6),  (int) (dimensioni [1] * 0.2));
	   paramsC.leftMargin = (int) (dimensioni [0] * 0.6);
	   lista1.setLayoutParams (paramsC);

	   RelativeLayout.LayoutParams paramsVis = new RelativeLayout.LayoutParams ( (int) (dimensioni [0] * 0.5),  (int) (dimensioni [1] * 0.8));
	   paramsVis.topMargin = (int) (dimensioni [1] * 0.2);
	   view.setLayoutParams (paramsVis);

	   RelativeLayout.LayoutParams paramsM = new RelativeLayout.LayoutParams ( (int) (dimensioni [0] * 0.5),  (int) (dimensioni [1] * 0.6));
	   paramsM.leftMargin = (int) (dimensioni [0] * (0.5));

	   paramsM.topMargin = (int) (dimensioni [1] *  (0.2));

	   punto.setLayoutParams (paramsM);

	   RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams ( (int) (dimensioni [0] * 0.5),  (int) (dimensioni [1] *  (0.2)));
	   paramss.leftMargin = (int) (dimensioni [0] * 0.5);
	   paramss.topMargin = (int) (dimensioni [1] * 0.8);

	   final ScrollView scrollView = new ScrollView (partita);
	   scrollView.addView (statilista);
	   scrollView.setLayoutParams (paramss);
	    
	   partita.setViews (punto, scrollView);
	    
       partita.addView (boxpartita);
       partita.addView (lista1);
       partita.addView (view);
       partita.addView (punto);
       partita.addView (scrollView);
       
       return boxpartita;
   }

    /**
     * Questo costruttore inserisce la partita in un contesto di partita principale.
     */
    private Partita (Scacchiera scacchi, String event, String site, String date, String round,
    		String white, String black, String result, MossaCompleta [] mosse, Partita radice)
    {
    	this (scacchi, event, site, date, round, white, black, result, mosse);
    	this.radice = radice;
    }
    
    public MossaCompleta getMossa (int iesima)
    {
	    if (iesima == -1)
	    	return mossainiziale;
	    
	    if (iesima >= mosse.size ())
	    	return null;
	    
	    return mosse.get (iesima);
    }
    
    public int getNumMosse ()
    {
    	return mosse.size ();
    }
    
    public int getY ()
    {
    	return y;
    }
    
    public int getMossacorrente ()
    {
    	return mossacorrente;
    }

	public void aggiungiNuovaMossa (Mossa mossa) {
		// Color.WHITE starts a new entry numbered one more than the last (1 for the first). Any
		// other colour fills the black slot of the last entry, or opens entry 1 with only a black
		// move.
		if (mossa.getGiocatore ().getColore () == Color.WHITE)
		{
			if (mosse.size() == 0)
				mosse.add(new MossaCompleta(1, mossa, null));
			else
				mosse.add(new MossaCompleta(mosse.get(mosse.size() - 1).getNumero() + 1, mossa, null));
		} else
        {
	         if (mosse.size () == 0)
		         mosse.add (new MossaCompleta (1, null, mossa));
	         else
		         mosse.get (mosse.size () - 1).setMossaNero (mossa);
        }

        // setApertura may move the cursor.
        setApertura ();
	}

    public void aggiungiMossa (int numero, Mossa nuovamossa)
    {
    	// numero is used only for the first entry. Later moves fill the white slot of the last
    	// entry, then its black slot, so the caller adds a new empty entry before each move
    	// number. When both slots are taken the move is not stored.
    	if (mosse.size ()== 0)
    	{
    		if (nuovamossa.getMuovente ().getColore () == Color.BLACK)
    			mosse.add (new MossaCompleta (numero, null, nuovamossa));
    		else
    			mosse.add (new MossaCompleta (numero, nuovamossa, null));
    	}
    	
    	else if ( (mosse.get (mosse.size () - 1)).getMossaBianco () == null)
    		(mosse.get (mosse.size () - 1)).setMossaBianco (nuovamossa);
    	else if ( (mosse.get (mosse.size () - 1)).getMossaNero () == null)
    		(mosse.get (mosse.size () - 1)).setMossaNero (nuovamossa);
    }
    
    private Mossa getMossaIncompleta (int npartita, int y)
    {
    	if (y == 1)
    		return (mosse.get (npartita)).getMossaBianco ();
    	
    	return (mosse.get (npartita)).getMossaNero ();
    }

    /**
     * Ritorna l'indice della mossa completa che contiene la mossa passata, -1 per la
     * mossa iniziale e -2 se non presente.
     * @param mossa
     * @return
     */
    public int getIndexOf (final Mossa mossa)
    {
	   Log.d ("mossa", "" + mossa);
	   // Uses equals, unlike setMossaCorrente, which matches by identity.
	   if (mossainiziale.getMossaNero ().equals (mossa))
		   return -1;

	   for (int i = 0; i < mosse.size (); ++ i)
    	{
		   Log.d ("mosse" + i, mosse.get (i).getMossaBianco () + " " + mossa + " " + mosse.get (i).getMossaNero ());
    		if ( (mosse.get (i).getMossaBianco () != null && mosse.get (i).getMossaBianco ().equals (mossa)) ||
			     (mosse.get (i).getMossaNero () != null && mosse.get (i).getMossaNero ().equals (mossa)))
    			return i;
    	}
    	
    	return - 2;
    }
    
    public void promuoviVariante (Partita variante)
    {
    	int i = 0;
    	Mossa mossa = null;
    	// Only variations hanging directly from a move of this line are found; otherwise nothing
    	// changes.
    	for (i = 0; i < mosse.size (); ++ i)
    	{
    		mossa = (mosse.get (i)).getMossaBianco ();
    		if (mossa != null && mossa.contieneVariante (variante))
    			break;
    		mossa = (mosse.get (i)).getMossaNero ();
    		if (mossa != null && mossa.contieneVariante (variante))
    			break;
    	}
    	
    	if (i == mosse.size ())
    		return;
    	
    	Mossa trasformazione = variante.getMossa (0).getMossaBianco ();
    	if (trasformazione == null)
    		trasformazione = variante.getMossa (0).getMossaNero ();
    	
    	// The other variations of the same move are moved onto the promoted first move, so they
    	// still branch from the same position.
    	if (mossa.getNumVarianti () > 1)
    	{
    		List <Partita> riserve = new ArrayList <> ();
    		for (int idx = 0; idx < mossa.getNumVarianti (); ++ idx)
    		{
    			final Partita altra = mossa.getVariante (idx);
    			if (altra != variante)
    			{
    				trasformazione.setVariante (altra);
    				riserve.add (altra);
    			}
    		}
    		
    		for (int j = 0; j < riserve.size (); j ++)
    			mossa.rimuoviVariante (riserve.get (j));
    	}
    	
    	setMossaCorrente (trasformazione, null);
    	
    	// Cursors are assigned directly here, not through setMossacorrente.
    	variante.mossacorrente = 0;
    	variante.y = 1;
    	
    	mossacorrente = i;
    	y = 1;
    	
    	mossa.rimuoviVariante (variante);
    	
    	int promozioneY;
    	int colore = Color.BLACK;

    	// For a variation of a black move, the black moves of entry i are swapped between the two
    	// lines. Entry 0 stays with the variation, and copying starts at entry i + 1 of this line
    	// and entry 1 of the variation.
    	if (mossa.getGiocatore ().getColore () == Color.BLACK)
    	{
    		Mossa micro = variante.getMossa (0).getMossaNero ();
    		mosse.get (i).setMossaNero(micro);
    		variante.getMossa (0).setMossaNero (mossa);
    		micro.setVariante (variante);
    		variante.mossacorrente = 0;
    		variante.y = 2;
    		mossacorrente = i;
    		y = 2;
    		++ i;
    		
    		promozioneY = 1;
    	}
    	
    	else
    	{
    		promozioneY = 0;
    		colore = Color.WHITE;
    	}
    	
    	MossaCompleta promossa;
    	
    	List<MossaCompleta> mossettediscarto = new ArrayList <> ();
    	
    	// The old tail of this line, from entry i on, becomes the continuation of the demoted
    	// line.
    	for (int j = i; j < mosse.size (); j ++)
    		mossettediscarto.add ( mosse.get (j));
    
    	mosse.removeAll (mossettediscarto);
    	
    	int posizione = i;
    	
    	for (int j = promozioneY; j < variante.mosse.size (); ++ j, ++ posizione)
    	{
    		promossa = variante.mosse.get (j);
    		mosse.add (posizione, promossa);
    		
    		trasformazione = promossa.getMossaBianco ();
    		if (trasformazione != null && trasformazione.getNumVarianti () > 0)
    		{
	    		for (int idx = 0; idx < trasformazione.getNumVarianti (); idx ++)
    	    	{
    	    		// radice of each sub-variation follows its move to the line that now owns it.
    	    		trasformazione.getVariante (idx).radice = this;
	    	    }
    		}
    		
    		trasformazione = promossa.getMossaNero ();
    		if (trasformazione != null && trasformazione.getNumVarianti () > 0)
    		{
	    		for (int idx = 0; idx < trasformazione.getNumVarianti (); idx ++)
    	    	{
    	    		trasformazione.getVariante (idx).radice = this;
	    	    }
    		}
    	}
    	
    	// se la mossa promossa è del giocatore NERO la prima mossa della variante vi rimane.
    	MossaCompleta prima = promozioneY > 0 ? variante.mosse.get (promozioneY - 1) : null;
    	variante.mosse.clear ();
    	if (prima != null)
    	{
    		variante.mosse.add (prima);
    	}
    	
    	variante.mosse.addAll (mossettediscarto);
    	
    	// procede al ricalcolo dei radice delle varianti.
   		for (int j = 0; j < variante.mosse.size (); j ++)
   		{
    		MossaCompleta retrocessa =  variante.mosse.get (j);
   			trasformazione = retrocessa.getMossaBianco ();

	    	if (trasformazione != null && trasformazione.getNumVarianti () > 0)
    		{
	    		for (int idx = 0; idx < trasformazione.getNumVarianti (); idx ++)
    	    	{
    	    		trasformazione.getVariante (idx).radice = variante;
	    	    }
    		}
    		
    		trasformazione = retrocessa.getMossaNero ();
    		
    		if (trasformazione != null && trasformazione.getNumVarianti () > 0)
    		{
	    		for (int idx = 0; idx < trasformazione.getNumVarianti (); idx ++)
    	    	{
    	    		trasformazione.getVariante (idx).radice = variante;
	    	    }
    		}
    	}

    	// For a white move, the demoted line hangs from the new white move of entry i.
    	if (colore == Color.WHITE)
    		mosse.get (i).getMossaBianco ().setVariante (variante);
    	
    	setApertura ();
    }

    /**
     * Incrementa una sola volta la mossa in avanti se possibile, fa fede al
     * y (vedi). partendo dalla posizione iniziale.
     * @return
     */
    public boolean incrementa ()
    {
    	// With y == 1 this only moves to the black half of the same entry. With y == 2 it moves to
    	// the white half of the next entry, even when that slot is empty. From the start (-1, 2)
    	// it goes to entry 0.
    	if (y == 1)
    	{
    		if ( (mosse.get (mossacorrente)).getMossaNero () != null)
    		{
    			setMossacorrente (mossacorrente, 2);
    			return true;
    		}
    		
    		return false;
    	}
    	
    	if (mossacorrente < mosse.size () - 1)
    	{
    		setMossacorrente (mossacorrente + 1, 1);
    		return true;
    	}

	    return false;
    }

    /**
     * Decrementa una sola volta la mossa all'indietro.
     * @return
     */
    public boolean decrementa ()
    {
    	// From a black half this goes to the white half of the same entry; from the white half of
    	// entry 0 it goes to the start.
    	if (y == 2)
    	{
    		setMossacorrente (mossacorrente, 1);
    		return true;
    	}
    	if (mossacorrente > 0)
    	{
    		setMossacorrente (mossacorrente - 1, 2);
    		return true;
    	}
    	else if (mossacorrente == 0)
    	{
    		setMossacorrente (-1, 2);
    		return true;
    	}
    	
    	return false;
    }

    /**
     * Valorizza il punto di scorrimento impostato sulla mossa indicata.
     * @param nuova la mossa da raggiungere.
     * @param gioca la partita da cui proviene la ricerca, da non esplorare di nuovo.
     * @return
     */   
    public boolean setMossaCorrente(Mossa nuova, Partita gioca)
    {
    	// Moves are matched by identity here and throughout the search, not with equals.
    	if (nuova == mossainiziale.getMossaNero ())
    	{
    		setMossacorrente (-1, 2);
    		return true;
    	}

    	int mossaAppoggio = mossacorrente;
    	int yAppoggio = y;
    	
    	// A variation first rewinds itself and lets its parent search from the top. It passes
    	// itself as gioca so the parent does not descend back into it, which would recurse without
    	// end.
    	if (radice != null && radice != gioca)
    	{
    		setMossacorrente (-1, 2);
    		if (radice.setMossaCorrente (nuova, this))
    			return true;
    	}
    	
    	for (int i = 0; i < mosse.size (); ++ i)
    	{
    		Mossa me = (mosse.get (i)).getMossaBianco ();
    		if (me != null)
    		{
    			if (me == nuova)
				{
	    	    	setMossacorrente (i, 1);
	    	    	return true;
	    	    }
    			
    			for (int j = 0; j < (mosse.get (i)).getMossaBianco ().getNumVarianti (); ++ j)
    	    	{
    	    		Partita prossima = (mosse.get (i)).getMossaBianco ().getVariante (j);

    	    		// Before descending, the cursor is put at the position the variation branches
    	    		// from. That is after the previous entry's black move when the variation opens
    	    		// with a white move, otherwise after this entry's white move. The boards are
    	    		// shared, so the child replays on top of this position.
    	    		if (prossima != null && prossima != gioca)
    	    		{
	    	    		if (prossima.mosse.get (0).getMossaBianco () != null)
	    	    			setMossacorrente (i - 1, 2);
	    	    		else
	    	    			setMossacorrente (i, 1);

	    	    		if (prossima.setMossaCorrente (nuova, this))
	    	    			return true;
	    	    	}
	    	    }
    		}
    		
    		me = (mosse.get (i)).getMossaNero ();
    		if (me != null)
    		{
    			if (me == nuova)
				{
	    	    	setMossacorrente (i, 2);
	    	    	return true;
	    	    }

    			for (int j = 0; j < (mosse.get (i)).getMossaNero ().getNumVarianti (); ++ j)
    	    	{
    	    		Partita prossima = (mosse.get (i)).getMossaNero ().getVariante (j);

    	    		if (prossima != null && prossima != gioca)
    	    		{
	    	    		if (prossima.mosse.get (0).getMossaBianco () != null)
	    	    			setMossacorrente (i - 1, 2);
	    	    		else
	    	    			setMossacorrente (i, 1);

	    	    		if (prossima.setMossaCorrente (nuova, this))
	    	    			return true;
	    	    	}
	    	    }
    		}
    	}
    	
    	// Not found: this game's cursor goes back to where it was.
    	setMossacorrente (mossaAppoggio, yAppoggio);
    	return false;
    }

    /**
     * Moves the board cursor to entry numMossa, half giocatore (1 = after the white move, 2 =
     * after the black move). Every half-move in between is replayed or undone so the board always
     * matches (mossacorrente, y). A negative target rewinds to the start and forces y = 2,
     * whatever giocatore is. Nothing changes for a target at or beyond mosse.size(), or for -1
     * when already at the start. For example, going from (3, 1) to (5, 2) calls esegui(2) on entry
     * 3, then esegui(0) on entries 4 and 5.
     */
    public void setMossacorrente (int numMossa, int giocatore)
    {
    	if (numMossa < 0 && mossacorrente > -1)
    	{
    		// When only the white half of the current entry is on the board, that half is undone
    		// by itself first, so the loop below only undoes whole entries.
    		if (y == 1)
    		{
		    	(mosse.get (mossacorrente)).disesegui (1);
		    	-- mossacorrente;
    		}
    		
    		for (int i = mossacorrente; i >= 0; -- i)
    			(mosse.get (i)).disesegui (0);
    		
    		y = 2;
    		mossacorrente = -1;
    	}
    	
    	else if (numMossa > mossacorrente && numMossa < mosse.size ())
    	{
    		// Completes the black half of the current entry before moving on, because the loop
    		// starts at the next entry.
    		if (y == 1)
    			(mosse.get (mossacorrente)).esegui (2); 

    		for (int i = mossacorrente + 1; i < numMossa; ++ i)
    			(mosse.get (i)).esegui (0);
    		
    		if (giocatore == 1)
    			(mosse.get (numMossa)).esegui (1);

    		if (giocatore == 2)
    			(mosse.get (numMossa)).esegui (0);

    		mossacorrente = numMossa;
    		y = giocatore;
    	}

    	else if (numMossa < mossacorrente && numMossa >= 0 )
    	{
    		if (y == 1)
    		{
				(mosse.get (mossacorrente)).disesegui (1);
		    	-- mossacorrente;
    		}
    		
    		for (int i = mossacorrente; i > numMossa; -- i)
    			(mosse.get (i)).disesegui (0);

    		// Going back to (numMossa, 1) also undoes the target's black half; going back to
    		// (numMossa, 2) leaves the target entry whole.
    		if (giocatore == 1)
    			(mosse.get (numMossa)).disesegui (2);
    		mossacorrente = numMossa;
    		y = giocatore;
    	}

    	else if (numMossa != -1 && numMossa == mossacorrente)
    	{
    		// Same entry, other half: only that entry's black half is played or undone.
    		if (y != giocatore)
    		{
	    		if (giocatore > y)
	    		{
	    			(mosse.get (mossacorrente)).esegui (2);
	    			y = giocatore;
	    		}
	    		
	    		else 
	    		{
	    			(mosse.get (mossacorrente)).disesegui (2);
	    			y = giocatore;
	    		}
    		}
    	}
    }

    /**
     * la funzione definisce se la variante è al di sotto del contesto di riferimento vale
     * a dire che la radice è uguale verso la partita.
     * @param radice
     * @return
     */
    public boolean contenuta (Partita radice)
    {
    	if (radice == this)
    		return true;
    	
    	if (this.radice != null)
    	{
    		if (this.radice == radice)
    			return true;
    		
    		return this.radice.contenuta (radice);
    	}
    	
    	return false;
    }
    
    public void salvalaPartita (BufferedWriter lettore)
    {
    	// Writes the seven tags, then the extra tags in insertion order, a blank line, the moves,
    	// the result and a blank line. An IOException is swallowed.
    	try
    	{
    		StringBuilder scrittore = new StringBuilder ();
    	    
			scrittore.append ("[");
			scrittore.append (EVENT);
			scrittore.append (" \"");
			scrittore.append (event);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());
			
		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (SITE);
			scrittore.append (" \"");
			scrittore.append (site);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());
			
		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (DATE);
			scrittore.append (" \"");
			scrittore.append (date);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());

		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (ROUND);
			scrittore.append (" \"");
			scrittore.append (round);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());

		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (WHITE);
			scrittore.append (" \"");
			scrittore.append (white);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());

		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (BLACK);
			scrittore.append (" \"");
			scrittore.append (black);
			scrittore.append ("\"]\n");
						
			lettore.write (scrittore.toString ());

		    scrittore.setLength (0);
			scrittore.append ("[");
			scrittore.append (RESULT);
			scrittore.append (" \"");
			scrittore.append (result);
			scrittore.append ("\"]\n");
		   
			lettore.write (scrittore.toString ());
			
			for (int i = 0; i < altriValori.size (); ++ i)
			{
			    scrittore.setLength (0);
				scrittore.append ("[");
				scrittore.append (altriValori.get (i).getNome ());
				scrittore.append (" \"");
				scrittore.append (altriValori.get (i).getValore ());
				scrittore.append ("\"]\n");
			   
				lettore.write (scrittore.toString ());
			}
			
			lettore.write ("\n");
			
			printaMosse (lettore);

			lettore.write (result);
			lettore.write ("\n");
			lettore.write ("\n");
    	}
    	
    	catch (IOException eccezione) {}
    }
    
   public void salvaPartita (PrintWriter punto)
   {
	   punto.println ("[Event \"" + event + "\"]");
	   punto.println ("[Site \"" + site + "\"]");
	   punto.println ("[Date \"" + date + "\"]");
	   punto.println ("[Round \"" + round + "\"]");
	   punto.println ("[White \"" + white + "\"]");
	   punto.println ("[Black \"" + black + "\"]");
	   punto.println ("[Result \"" + result + "\"]");
	   
		for (int i = 0; i < altriValori.size (); ++ i)
			punto.println ("[" + altriValori.get (i).getNome () + " \"" + altriValori.get (i).getValore () + "\"]");
	      
	   punto.println ();
	   
	   // printMosse leaves the game at its start; the shown move is set again afterwards.
	   Mossa precedente = parcheggia ();
	   printMosse (punto);
	   setMossaCorrente (precedente, null);
	   punto.println (result);
	   punto.println ();
   }
   
   public void salvaSimplePartita (PrintWriter punto)
   {
	   punto.println ("[Event \"" + event + "\"]");
	   punto.println ("[Site \"" + site + "\"]");
	   punto.println ("[Date \"" + date + "\"]");
	   punto.println ("[Round \"" + round + "\"]");
	   punto.println ("[White \"" + white + "\"]");
	   punto.println ("[Black \"" + black + "\"]");
	   punto.println ("[Result \"" + result + "\"]");
	   
		for (int i = 0; i < altriValori.size (); ++ i)
			punto.println ("[" + altriValori.get (i).getNome () + " \"" + altriValori.get (i).getValore () + "\"]");
	      
	   punto.println ();
	   
	   printSimpleMosse (punto);
	   punto.println (result);
	   punto.println ();
   }
   
   public String getMosseUCI ()
   {
	   StringBuilder mosse = new StringBuilder ();
	   
	   // The parent's moves come first, up to the parent's own cursor, which has to stand at the
	   // branch point; setMossaCorrente leaves it there. Moves are separated by spaces, with a
	   // trailing space.
	   if (radice != null)
		   mosse.append (radice.getMosseUCI ());
	   
	   if (mossacorrente == -1)
		   return mosse.toString ();

	   for (int i = 0; i < mossacorrente; ++ i)
	   {
		   Mossa mossa = (this.mosse.get (i)).getMossaBianco ();
		   if (mossa != null)
		   {
			   mosse.append (mossa.parseMossaUCI ());
			   mosse.append (" ");
		   }

		   mossa = (this.mosse.get (i)).getMossaNero ();
		   if (mossa != null)
		   {
			   mosse.append (mossa.parseMossaUCI ());
			   mosse.append (" ");
		   }
	   }

	   Mossa mossa = (this.mosse.get (mossacorrente)).getMossaBianco ();
	   if (mossa != null)
	   {
		   mosse.append (mossa.parseMossaUCI ());
		   mosse.append (" ");
	   }

	   // The black move of the current entry is included only when y == 2.
	   if (y == 2)
	   {
		   mossa = (this.mosse.get (mossacorrente)).getMossaNero ();
		   if (mossa != null)
		   {
		   mosse.append (mossa.parseMossaUCI ());
		   mosse.append (" ");
		   }
	   }
	   

	   return mosse.toString ();
   }

	private void printaMosse (BufferedWriter lettore) throws IOException
	{
		for (int i = 0; i < mosse.size (); ++ i)
		{
			lettore.write ("" + mosse.get (i).getNumero ());
			lettore.write (".");
			
			// Before each move the cursor is set to the position it is played from, because the
			// board is shared. A variation of a white move is printed from after entry i - 1, one
			// of a black move from after the white move of entry i. Each nested call rewinds its
			// own line at the end, so the cursor is set again before every variation.
			setMossacorrente (i - 1, 2);
			
			boolean notlet = false;
			Mossa mov = (mosse.get (i)).getMossaBianco ();
			if (mov != null)
			{
				lettore.write (" ");
				lettore.write ((mosse.get (i)).getMossaBianco ().sparseMossa ());
				lettore.write (" ");
				if ( (mosse.get (i)).getMossaBianco ().getNumVarianti () > 0)
				{
					for (int j = 0; j < mov.getNumVarianti (); ++ j)
					{
						setMossacorrente (i - 1, 2);
						lettore.write ("(");
						mov.getVariante (j).printaMosse (lettore);
						lettore.write (") ");
					}
				}
			}
			
			else
				notlet = true;
			
			// An entry with no white move prints as "N... ", e.g. "5... e5 ".
			if (notlet)
				lettore.write (".. ");

			setMossacorrente (i, 1);
			
			mov = mosse.get (i).getMossaNero ();
			if (mov != null)
			{
				lettore.write (mosse.get (i).getMossaNero ().sparseMossa ());
				lettore.write (" ");
				if (mov.getNumVarianti () > 0)
				{
					for (int j = 0; j < mov.getNumVarianti (); ++ j)
					{
						setMossacorrente (i, 1);
						lettore.write ("(");
						mov.getVariante (j).printaMosse (lettore);
						lettore.write (") ");
					}
				}
			}
		}
		
		// al termine reimposta ove possibile la cubatura alla posizione di mossa iniziale.
		setMossacorrente (-1, 2);
	}
   
   /**
    * Same walk as printMosse but without variations; the cursor ends at the start.
    */
   public void printSimpleMosse (PrintWriter lettore)
   {
	   for (int i = 0; i < mosse.size (); ++ i)
		{
		   lettore.print (mosse.get (i).getNumero () + ".");
			
			setMossacorrente (i - 1, 2);
			
			boolean notlet = false;
			Mossa mov = (mosse.get (i)).getMossaBianco ();
			
			if (mov != null)
			{
				lettore.print (" " + (mosse.get (i)).getMossaBianco ().sparseSimpleMossa () + " ");
			}
			
			else
				notlet = true;
			
			if (notlet)
				lettore.print (".. ");

			setMossacorrente (i, 1);
			
			if (mosse.get (i).getMossaNero () != null)
			{
				lettore.print (mosse.get (i).getMossaNero ().sparseSimpleMossa () + " ");
			}
		}
		
		// al termine reimposta ove possibile la cubatura alla posizione di mossa iniziale.
		setMossacorrente (-1, 2);
   }
   
   private void printMosse (PrintWriter lettore)
   {
		for (int i = 0; i < mosse.size (); ++ i)
		{
			lettore.print (mosse.get (i).getNumero () + ".");
			
			setMossacorrente (i - 1, 2);
			
			boolean notlet = false;
			Mossa mov = (mosse.get (i)).getMossaBianco ();
			if (mov != null)
			{
				lettore.print (" " + (mosse.get (i)).getMossaBianco ().sparseMossa () + " ");
				
				if ( (mosse.get (i)).getMossaBianco ().getNumVarianti () > 0)
				{
					for (int j = 0; j < mov.getNumVarianti (); j ++)
					{
						setMossacorrente (i - 1, 2);
						lettore.print ("(");
						mov.getVariante (j).printMosse (lettore);
						lettore.print (") ");
					}
				}
			}
			
			else
				notlet = true;
			
			if (notlet)
				lettore.print (".. ");

			setMossacorrente (i, 1);
			
			mov = (mosse.get (i)).getMossaNero ();
			if (mov != null)
			{
				lettore.print (mosse.get (i).getMossaNero ().sparseMossa () + " ");
				
				if (mov.getNumVarianti () > 0)
				{
					for (int j = 0; j < mov.getNumVarianti (); j ++)
					{
						setMossacorrente (i, 1);
						lettore.print ("(");
						mov.getVariante (j).printMosse (lettore);
						lettore.print (") ");
					}
				}
			}
		}

	   // al termine reimposta ove possibile la cubatura alla posizione di mossa iniziale.
	   setMossacorrente (-1, 2);
   }

	/**
	 * Restituisce la scacchiera di supporto della partita.
	 * @return
	 */
    public Scacchiera getScacchiera()
    {
    	return scacchi;
    }
    
    /**
     * la funzione analizza la stringa di una mossa in notazione algebrica.
     * @param nomi
     * @param giocatore
     * @return
     */
    private Mossa parseMossa (String nomi, Giocatore giocatore)
    {
    	char lettera = nomi.charAt (nomi.length () - 1);
		if (lettera == '\n')
		{
			nomi = nomi.substring(0, nomi.length () - 1);
		}

		String presimbolo = null;
		// Trailing '!' and '?' annotations ("e4!", "Nf3?!") are dropped.
		nomi = nomi.replaceAll ("[!?]+$", STRINGAVUOTA);
		// A single trailing '+' or '#' is removed and kept as presymbol: "e8=Q+" becomes "e8=Q"
		// with "+".
		if ( (nomi.charAt (nomi.length () - 1) == '#') || (nomi.charAt (nomi.length () - 1) == '+'))
		{
			lettera = nomi.charAt (nomi.length () - 1);
			presimbolo = (STRINGAVUOTA + lettera);
			nomi = nomi.substring (0, nomi.length () - 1);
		}
		
		if (nomi.equals ("O-O"))
		{
			Mossa mossaZ = ArroccoCorto.getArrocco (giocatore);
			mossaZ.setPresymbol (presimbolo);
			return mossaZ;
		}
		
		else if (nomi.equals ("O-O-O"))
		{
			Mossa mossaZ = ArroccoLungo.getArrocco (giocatore);
			mossaZ.setPresymbol (presimbolo);
			return mossaZ;
		}
		
		Mossa mossaZ = null;
		
		List <Pezzo> pezzi = giocatore.parsePezzo (nomi.charAt(0));		
		int numpezzi = pezzi.size ();
		
		// la lunghezza della mossa indica di che tipo sia: due caratteri per il
		// posizionamento del pedone, tre per un pezzo senza vincoli, cinque per un pezzo
		// con la casa di partenza completa, altrimenti un pezzo con la sola colonna o riga
		// di partenza.

		if ( !  (pezzi.get (0) instanceof Pedone))			// stima del pedone
		{
			int indexOf = nomi.indexOf('x'); //------------->elimina indicazione di cattura
			if (indexOf > -1)
			{
				nomi = nomi.substring (0, indexOf) + nomi.substring (indexOf + 1, nomi.length ());
			}
			
			Casa fine = giocatore.getScacchiera ().getCasa(nomi.substring (nomi.length () - 2, nomi.length ()));
			
			if (nomi.length () == 3)
			{
				for (int i = 0; i < numpezzi; i ++)
				{
					mossaZ = new Mossa (pezzi.get (i), fine, giocatore);				// creo la mossa
					// The first candidate for which eseguibile() holds wins; the last candidate is
					// returned without that check.
					if (i == numpezzi - 1 || mossaZ.eseguibile ())
					{
						mossaZ.setPresymbol (presimbolo);
						return mossaZ;
					}
				}
			}
			
			else if (nomi.length () == 5)
			{
				for (int i = 0; i < numpezzi; i ++)
				{
					Pezzo trial = pezzi.get (i);
					if (trial.getOccupata().toString ().charAt (0) == nomi.charAt (1) &&
							trial.getOccupata().toString ().charAt (1) == nomi.charAt (2))
					{
						mossaZ = new Mossa (trial, fine, giocatore);
						mossaZ.setPresymbol (presimbolo);
						return mossaZ;
					}
				}
			}
			
			else
			{
				for (int i = 0; i < numpezzi; i ++)
				{
					Pezzo trial = pezzi.get (i);
					if (trial.getOccupata().toString ().charAt (0) == nomi.charAt (1) ||
							trial.getOccupata().toString ().charAt (1) == nomi.charAt (1))
					{
						mossaZ = new Mossa (trial, fine, giocatore);
						mossaZ.setPresymbol (presimbolo);
						return mossaZ;
					}
				}
			}
			
			return null;
		}
		
		String promoz = null;
		// "=X" after the target names the promotion piece; only the one character after '=' is
		// read.
		int num = nomi.indexOf ("=");					// stima per la promozione
		if (num > -1)
		{
			promoz = nomi.substring (num + 1, num + 2);
			nomi = nomi.substring (0,  num);
		}
		
		if (nomi.length () == 2)
		{
			Casa fine = giocatore.getScacchiera ().getCasa(nomi);
			for (int i = 0; i < numpezzi; i ++)
			{
				if (promoz == null)
					mossaZ = new Mossa (pezzi.get (i), fine, giocatore);
				else
					mossaZ = new Promozione (pezzi.get (i), fine, giocatore, promoz);
				
				if (i == numpezzi - 1 || mossaZ.eseguibile ())
				{
					mossaZ.setPresymbol (presimbolo);
					return mossaZ;
				}
			}
		}
		
		else
		{
			// Pawn captures such as "exd5" take the target from characters 2 and 3.
			Casa fine = giocatore.getScacchiera ().getCasa(nomi.substring (2, 4));
			
			for (int i = 0; i < numpezzi; i ++)
			{
				// An empty target square on a capture is read as en passant. The move is built on
				// the square one rank away in direction dir, not on the target.
				if (fine.getOccupante () == null)
				{
					int dir = giocatore.getColore () == Color.WHITE ? -1 : 1;
					Casa nuova = fine.getScacchiera ().getCasa(fine.getCoordinataX (), fine.getCoordinataY () + dir);
					mossaZ = new PresaUnpassant (pezzi.get (i), nuova, giocatore);
				}
				
				else if (promoz == null)
					mossaZ = new Mossa (pezzi.get (i), fine, giocatore );
				
				else
					mossaZ = new Promozione (pezzi.get (i), fine, giocatore, promoz);
				
				if (i == numpezzi - 1 || mossaZ.eseguibile ())
				{
					mossaZ.setPresymbol (presimbolo);
					return mossaZ;
				}
			}
		}		
		return null;
    }
    
    public boolean maiMosso (Pezzo questo)
    {
        // Pieces are compared by identity with the moving piece. White checks entries
        // 0..mossacorrente, black checks 0..mossacorrente - 1, and then the parent line is checked
        // using its own cursor.
        if (questo.getColore () == Color.WHITE)
        {
            for (int i = mossacorrente; i >= 0; -- i)
            {
                if (mosse.get (i).getMossaBianco () != null && mosse.get (i).getMossaBianco ().getMuovente () == questo)
                    return false;
            }

        }

        else if (questo.getColore () == Color.BLACK)
        {
            for (int i = mossacorrente - 1; i >= 0; -- i)
            {
                if (mosse.get (i).getMossaNero () != null && mosse.get (i).getMossaNero ().getMuovente () == questo)
                    return false;
            }

        }
        if (radice != null)
            return radice.maiMosso (questo);

        return true;

    }
    
   @Override
   public boolean equals (Object partita)
   {
	  // Object identity.
	  return super.equals (partita);
   }
    /**
     * restituisce il pezzo ha coordinate  equate ai parametri della funzione e null
     * se la casa è vuota.
     * @param x
     * @param y
     * @return
     */
   public Pezzo getPezzo (int x, int y)
   {
	   // null when the square is empty.
	   return scacchi.getCasa (x, y).getOccupante ();
   }
	
	public boolean confronta(Scacchiera scacchi)
	{
		return this.scacchi.equals (scacchi);
	}
	
	public boolean contiene(Scacchiera scacchi)
	{
		return this.scacchi.contains (scacchi);
	}

	/**
	 * La funzione fornisce la mossa su cui è posizionata la partita.
	 * @return
	 */
	public Mossa getLaMossaCorrente()
	{
		if (mossacorrente == -1) return mossainiziale.getMossaNero ();

		return y == 1 ? mosse.get (mossacorrente).getMossaBianco () : mosse.get (mossacorrente).getMossaNero ();
	}

	/**
	 * Rewinds the variation being shown, if any, so that only this line stays on the board, and
	 * returns the move the board showed.
	 */
	public Mossa parcheggia ()
	{
		for (MossaCompleta completa : mosse)
			for (Mossa mossa : new Mossa [] {completa.getMossaBianco (), completa.getMossaNero ()})
				for (int j = 0; mossa != null && j < mossa.getNumVarianti (); ++ j)
				{
					Partita variante = mossa.getVariante (j);
					if (variante.mossacorrente > -1 && variante.getLaMossaCorrente () != null)
					{
						Mossa mostrata = variante.parcheggia ();
						variante.setMossacorrente (-1, 2);
						return mostrata;
					}
				}

		return getLaMossaCorrente ();
	}
}
