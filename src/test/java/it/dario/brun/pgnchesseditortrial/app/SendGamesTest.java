/*
 * Checks sending games to the database, both all games from the list menu and the single viewed
 * game from the viewer's menu, with and without DatabaseStandIn running. Before each test
 * ListaPartite is emptied and DatabaseStandIn is started with 18443; chiudi stops it afterwards
 * unless the test already stopped it and nulled the field. The games, the list screen and posta
 * come from OnlineDatabaseTest. The private helpers drive the screens through Ospite and return
 * the text the app shows, so each test compares strings; the last test calls Partita.getJSON
 * directly to check what is sent.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.SpedimentoActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogSpedisciDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubs.DatabaseStandIn;

import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.SLIWA;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.carica;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.esempio;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.lista;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.posta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending games to the users' database (jobs 28, 29) through the stand-in, and the JSON sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGamesTest {

	/**
	 * A game with Site and Round "?"; the JSON test varies one tag at a time to find which fields
	 * make a game incomplete.
	 */
	private static final String INCOMPLETA = "[Event \"Cup\"]\n[Site \"?\"]\n[Date \"2002.??.??\"]\n[Round \"?\"]\n"
		+ "[White \"Neri\"]\n[Black \"Bianchi\"]\n[Result \"*\"]\n\n1. d4 *\n\n";

	private DatabaseStandIn banca;

	@Before
	public void prepara() throws Exception {
		ListaPartite.removeAll();
		banca = DatabaseStandIn.start(18443);
	}

	@After
	public void chiudi() {
		// Null when a test has already stopped it.
		if (banca != null)
			banca.stop();
	}

	@Test
	public void job28SendAllGamesShowsTheNumberStored() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(esempio());
		// All five games of the example are stored.
		assertEquals("Sent: 5", spedisciTutte(lista));
	}

	@Test
	public void sendAllGamesShowsZeroWithoutServer() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(esempio());
		banca.stop();
		// Nulled so chiudi does not stop it a second time.
		banca = null;
		assertEquals("Sent: 0", spedisciTutte(lista));
	}

	@Test
	public void job29SendTheViewedGameStoresItOnce() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(esempio());
		ViewPartitaActivity partita = apri(lista, 0);
		assertEquals("Game saved", spedisci(partita));
		// The second send of the same game is refused, so it is stored only once.
		assertEquals("Game not saved", spedisci(partita));
	}

	@Test
	public void sendTheViewedGameKeepsThePlayersNames() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(SLIWA);
		assertEquals("Game saved", spedisci(apri(lista, 0)));
		// Asks the database for players with the non-ASCII surname, encoded as UTF-8; the answer
		// shows the names were stored unchanged.
		assertEquals("Bogdan#Śliwa", posta("completamentonomeutenti.php", "cognome=" + URLEncoder.encode("Śliwa", "UTF-8")));
	}

	@Test
	public void sendTheViewedGameThenBackBeforeTheAnswer() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(esempio());
		ViewPartitaActivity partita = apri(lista, 0);
		// On a device an exception that no thread catches ends the app.
		List<Throwable> crolli = new ArrayList<>();
		Thread.UncaughtExceptionHandler prima = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that reach no handler on any thread, so a crash in the late answer
		// shows up as a failure, not a lost log line.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crolli.add(e));
		try {
			AlertDialogSpedisciDatabase dialogo = chiedi(partita);
			Ospite.premi(partita, R.id.button_si);
			// Back closes the dialog while the game is on its way; the answer comes after.
			dialogo.getDialog().onBackPressed();
			// Runs what Back posted, waits until the answer is posted to the main thread, then
			// runs it with the dialog already gone.
			Ospite.lavora();
			Ospite.attendiMessaggio();
			Ospite.lavora();
		} finally {
			// Restored even if the steps above throw, so later tests keep the usual handler.
			Thread.setDefaultUncaughtExceptionHandler(prima);
		}
		assertEquals(List.of(), crolli);
		// The game backed out of still reached the database: sending it again is refused.
		assertEquals("Game not saved", spedisci(partita));
	}

	@Test
	public void sendTheViewedGameReportsIncompleteHeaderAndConnectionError() throws Exception {
		ListaPartiteActivity lista = lista();
		// The incomplete game is appended after the five example games, so it sits at index 5.
		carica(esempio() + INCOMPLETA);
		banca.stop();
		banca = null;
		// The header is checked before any connection, so the incomplete game gets its own message
		// even with nothing running.
		assertEquals("Game header is incomplete", spedisci(apri(lista, 5)));
		assertEquals("Connection error", spedisci(apri(lista, 0)));
	}

	@Test
	public void jsonCarriesOnlyCompleteGamesWithTheirMovesAndPositions() throws Exception {
		lista();
		// Six games: a complete one, then INCOMPLETA with Site set, Event "?", Date "????.??.??",
		// White "?", and unchanged with Site "?".
		carica("[Event \"Open\"]\n[Site \"Rome\"]\n[Date \"2001.05.06\"]\n[Round \"3\"]\n[White \"Rossi, Anna\"]\n"
			+ "[Black \"Verdi\"]\n[Result \"1-0\"]\n[WhiteElo \"2100\"]\n\n1. e4 e5 1-0\n\n"
			+ INCOMPLETA.replace("\"?\"]\n[Date", "\"Oslo\"]\n[Date")
			+ INCOMPLETA.replace("Cup", "?")
			+ INCOMPLETA.replace("2002.??.??", "????.??.??")
			+ INCOMPLETA.replace("Neri", "?")
			+ INCOMPLETA);
		assertEquals(6, ListaPartite.getNumPartite());
		Partita prima = ListaPartite.getPartita(0);
		Mossa mostrata = prima.getLaMossaCorrente();
		// Only games 0 and 1 are sent: a "?" in Event, Site or White, or a date with no year,
		// leaves a game out, while Round "?" and a partial date do not. "Rossi, Anna" splits at
		// the comma into surname and name, a name with no comma gives an empty name, a missing Elo
		// becomes "?", ECO is filled in, and fen lists board and side to move after each move,
		// each followed by "#".
		assertEquals("[{\"event\":\"Open\",\"site\":\"Rome\",\"giorno\":\"2001.05.06\",\"turno\":\"3\",\"whitenome\":\"Anna\","
			+ "\"whitecognome\":\"Rossi\",\"blacknome\":\"\",\"blackcognome\":\"Verdi\",\"whiteelo\":\"2100\",\"blackelo\":\"?\","
			+ "\"result\":\"1-0\",\"eco\":\"C20\",\"game\":\"1. e4 e5 \",\"fen\":\"rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b#"
			+ "rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w#\"}, {\"event\":\"Cup\",\"site\":\"Oslo\",\"giorno\":\"2002.??.??\","
			+ "\"turno\":\"?\",\"whitenome\":\"\",\"whitecognome\":\"Neri\",\"blacknome\":\"\",\"blackcognome\":\"Bianchi\","
			+ "\"whiteelo\":\"?\",\"blackelo\":\"?\",\"result\":\"*\",\"eco\":\"A40\",\"game\":\"1. d4 \","
			+ "\"fen\":\"rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b#\"}]",
			Partita.getJSON(new int[]{0, 1, 2, 3, 4, 5}));
		// Building the JSON leaves the game's current move where it was.
		assertSame(mostrata, prima.getLaMossaCorrente());
		// When every chosen game is incomplete the array is empty.
		assertEquals("[]", Partita.getJSON(new int[]{2, 3, 4, 5}));
	}

	/** Sends all games from the list menu, after its confirmation; returns what the screen says at the end. */
	private static String spedisciTutte(ListaPartiteActivity lista) throws Exception {
		// Lets the list settle before its menu is used.
		Ospite.lavora();
		Ospite.menu(lista, R.id.action_database);
		Ospite.premi(lista, R.id.button_si);
		// The sending screen is started only after background work, so this waits for it before
		// segui looks for it.
		Ospite.attendi(() -> shadowOf(lista).peekNextStartedActivity() != null);
		SpedimentoActivity spedimento = Ospite.segui(lista);
		// The exit button appears only once sending is over, so the count is final.
		Ospite.attendi(() -> spedimento.findViewById(R.id.button_esci).getVisibility() == View.VISIBLE);
		return ((TextView) spedimento.findViewById(R.id.finduno)).getText().toString();
	}

	/** Sends the viewed game from the viewer's menu; returns the dialog's answer and closes it with Back. */
	private static String spedisci(ViewPartitaActivity partita) throws Exception {
		AlertDialogSpedisciDatabase dialogo = chiedi(partita);
		Ospite.premi(partita, R.id.button_si);
		// The answer text exists only once the reply has arrived.
		Ospite.attendi(() -> dialogo.getView().findViewById(R.id.dialog_text) != null);
		String risposta = ((TextView) dialogo.getView().findViewById(R.id.dialog_text)).getText().toString();
		// Back closes the dialog so the next send can open a fresh one.
		dialogo.getDialog().onBackPressed();
		Ospite.lavora();
		return risposta;
	}

	/** Opens the send dialog from the viewer's menu. */
	private static AlertDialogSpedisciDatabase chiedi(ViewPartitaActivity partita) throws Exception {
		// ImageButtons in layout order, from the viewer's whole window.
		List<ImageButton> bottoni = Ospite.viste(partita.getWindow().getDecorView(), ImageButton.class);
		// Mossiera's second button opens the menu; "send to database" is its last item.
		bottoni.get(1).performClick();
		Ospite.lavora();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView voci = popup.getContentView().findViewById(R.id.listview);
		voci.performItemClick(null, 9, 0);
		// Fails with a ClassCastException if a different dialog opened.
		AlertDialogSpedisciDatabase dialogo = (AlertDialogSpedisciDatabase) Ospite.dialogo(partita);
		assertEquals("Send this game to the database?", ((TextView) dialogo.getView().findViewById(R.id.intestazione)).getText().toString());
		return dialogo;
	}

	private static ViewPartitaActivity apri(ListaPartiteActivity lista, int riga) throws Exception {
		// Lets the list settle before the row is chosen.
		Ospite.lavora();
		((ListView) lista.findViewById(R.id.listview_partite)).performItemClick(null, riga, 0);
		lista.findViewById(R.id.open_button).performClick();
		return Ospite.segui(lista);
	}
}
