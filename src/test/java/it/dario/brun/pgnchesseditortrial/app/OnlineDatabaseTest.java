/*
 * Exercises DatabaseActivity, the online search form, against DatabaseStandIn. It covers name
 * completion, searches that add games to ListaPartite, a position search started from the game
 * viewer, and the form's input checks. Games reach the database through posta, which POSTs JSON
 * built by Partita.getJSON from games first loaded with carica; the tests then clear the list, so
 * only the games a search returns appear. The form's last state lives in a static field that
 * prepara resets, and MissingGamesTest reuses the shared helpers.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.DatabaseActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.views.ContenitorePezzo;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.DatabaseStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching the online databases (jobs 26, 27) through the stand-in, and the search form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDatabaseTest {

	// The form's fields in layout order: White name, surname, Elo; Black name, surname, Elo;
	// ECO from, to; dates as day, month, year from, then to.
	private static final int NOME_BIANCO = 0, COGNOME_BIANCO = 1, ELO_BIANCO = 2, COGNOME_NERO = 4,
		ECO_DA = 6, ECO_A = 7, MESE_DA = 9, ANNO_DA = 10;
	/** A game whose players' surnames share a prefix and have a letter beyond Latin-1. */
	static final String SLIWA = "[Event \"Club\"]\n[Site \"Lodz\"]\n[Date \"1950.01.02\"]\n[Round \"1\"]\n"
		+ "[White \"Śliwa, Bogdan\"]\n[Black \"Śliwiński, Jan\"]\n[Result \"1-0\"]\n\n1. e4 e5 1-0\n\n";

	private DatabaseStandIn banca;

	@Before
	public void prepara() throws Exception {
		ListaPartite.removeAll();
		// The form of the last search is kept in a static field; every test starts from an empty one.
		Field f = DatabaseActivity.class.getDeclaredField("currentPosition");
		f.setAccessible(true);
		f.set(null, null);
		banca = DatabaseStandIn.start(18443);
	}

	@After
	public void chiudi() {
		// Null when the test has already stopped the server itself.
		if (banca != null)
			banca.stop();
	}

	@Test
	public void job26SearchOnlineAddsTheMatchingGames() throws Exception {
		ListaPartiteActivity lista = lista();
		archiviaEsempio();
		Ospite.menu(lista, R.id.action_cercadatabase);
		DatabaseActivity db = Ospite.segui(lista);
		assertEquals("Online database", ((TextView) db.findViewById(R.id.intestazione)).getText().toString());
		List<EditText> campi = Ospite.viste(db.findViewById(R.id.layout), EditText.class);

		// Typing a surname prefix asks the server for completions and shows them in a popup.
		campi.get(COGNOME_BIANCO).setText("Ander");
		PopupWindow popup = attendiPopup();
		ListView righe = popup.getContentView().findViewById(R.id.listview);
		assertEquals(1, righe.getAdapter().getCount());
		// A row shows the first name, a comma and the surname as three texts.
		assertEquals(List.of("Adolf", ",", "Anderssen"), Ospite.testi(righe.getAdapter().getView(0, null, righe)));
		righe.performItemClick(null, 0, 0);
		Ospite.lavora();
		assertFalse(popup.isShowing());
		// Picking the row fills both name fields and closes the popup.
		assertEquals("Adolf", campi.get(NOME_BIANCO).getText().toString());
		assertEquals("Anderssen", campi.get(COGNOME_BIANCO).getText().toString());

		pulsante(db, R.string.start_search).performClick();
		// The search finishes the form at once; the games arrive later, hence the wait.
		assertTrue(db.isFinishing());
		Ospite.attendi(() -> ListaPartite.getNumPartite() == 2);
		assertEquals("Games: 2", ((TextView) lista.findViewById(R.id.leveltext)).getText().toString());
		assertEquals("Kieseritzky, Lionel", ListaPartite.getPartita(0).getBlack());
		// Both games with Anderssen as White are added, Kieseritzky's first.
		assertEquals("Dufresne, Jean", ListaPartite.getPartita(1).getBlack());
	}

	@Test
	public void job27FindThePositionOnline() throws Exception {
		ListaPartiteActivity lista = lista();
		archiviaEsempio();
		// The example games are loaded again after archiviaEsempio emptied the list, so row 1 can
		// be opened.
		carica(esempio());
		Ospite.lavora();
		// Anderssen-Dufresne, three moves in: the same position comes only in Steinitz-Bardeleben.
		ListView righe = lista.findViewById(R.id.listview_partite);
		righe.performItemClick(null, 1, 0);
		lista.findViewById(R.id.open_button).performClick();
		ViewPartitaActivity partita = Ospite.segui(lista);
		List<ImageButton> bottoni = Ospite.viste(partita.getWindow().getDecorView(), ImageButton.class);
		// Mossiera's buttons: engine, menu, start, back, play, pause, forward, end; 3. Bc4 is 5 forward.
		bottoni.get(2).performClick();
		for (int i = 0; i < 5; i++)
			bottoni.get(6).performClick();
		bottoni.get(1).performClick();
		Ospite.lavora();
		ListView voci = attendiPopup().getContentView().findViewById(R.id.listview);
		// Menu entry 7 is the position search.
		assertEquals(List.of("Find position online"), Ospite.testi(voci.getAdapter().getView(7, null, voci)));
		voci.performItemClick(null, 7, 0);
		// Choosing it closes the viewer and opens the form, which runs the search without waiting
		// for input.
		assertTrue(partita.isFinishing());

		DatabaseActivity db = Ospite.segui(partita);
		assertTrue(db.isFinishing());
		// The 5 loaded games plus the 2 found online, the opened game itself and
		// Steinitz-Bardeleben, which are appended at indices 5 and 6.
		Ospite.attendi(() -> ListaPartite.getNumPartite() == 7);
		assertEquals("Anderssen, Adolf", ListaPartite.getPartita(5).getWhite());
		assertEquals("Steinitz, Wilhelm", ListaPartite.getPartita(6).getWhite());
		assertEquals("Games: 7", ((TextView) lista.findViewById(R.id.leveltext)).getText().toString());
	}

	@Test
	public void usersDatabaseCompletesAndSearchesOnlyTheUsersGames() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(esempio());
		// Games 0 to 2 go to the general database and games 3 and 4 to the users database, so only
		// the latter can be completed or found here.
		posta("insertgame.php", Partita.getJSON(new int[]{0, 1, 2}));
		posta("insertusergame.php", Partita.getJSON(new int[]{3, 4}));
		ListaPartite.removeAll();
		Ospite.menu(lista, R.id.action_cercadatabaseutenti);
		DatabaseActivity db = Ospite.segui(lista);
		assertEquals("Users database", ((TextView) db.findViewById(R.id.intestazione)).getText().toString());
		List<EditText> campi = Ospite.viste(db.findViewById(R.id.layout), EditText.class);
		// Only Bardeleben, a Black surname among the users' games, starts with Bar.
		campi.get(COGNOME_NERO).setText("Bar");
		ListView righe = attendiPopup().getContentView().findViewById(R.id.listview);
		assertEquals(1, righe.getAdapter().getCount());
		assertEquals(List.of("Curt von", ",", "Bardeleben"), Ospite.testi(righe.getAdapter().getView(0, null, righe)));

		pulsante(db, R.string.start_search).performClick();
		Ospite.attendi(() -> ListaPartite.getNumPartite() == 1);
		// The single result is Steinitz-Bardeleben.
		assertEquals("Steinitz, Wilhelm", ListaPartite.getPartita(0).getWhite());
	}

	@Test
	public void completionShowsNothingWhenTheServerFindsNoneOrFails() throws Exception {
		ListaPartiteActivity lista = lista();
		archiviaEsempio();
		Ospite.menu(lista, R.id.action_cercadatabase);
		DatabaseActivity db = Ospite.segui(lista);
		EditText cognome = Ospite.viste(db.findViewById(R.id.layout), EditText.class).get(COGNOME_BIANCO);

		// "fallimento": the open popup closes and no other opens.
		cognome.setText("Ander");
		PopupWindow popup = attendiPopup();
		// A prefix with no match closes the popup; assertSame shows that no new popup was created.
		cognome.setText("Zz");
		Ospite.attendi(() -> !popup.isShowing());
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// No server: the same.
		cognome.setText("Ander");
		PopupWindow altro = attendiPopup();
		// With the server stopped, completion fails, and that must also close the popup without
		// opening another.
		banca.stop();
		banca = null;
		cognome.setText("Anders");
		Ospite.attendi(() -> !altro.isShowing());
		assertSame(altro, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void completionSendsTheSurnameAsTypedAndEachRowShowsItsOwnName() throws Exception {
		ListaPartiteActivity lista = lista();
		carica(SLIWA);
		posta("insertgame.php", Partita.getJSON(new int[]{0}));
		ListaPartite.removeAll();
		Ospite.menu(lista, R.id.action_cercadatabase);
		DatabaseActivity db = Ospite.segui(lista);
		Ospite.viste(db.findViewById(R.id.layout), EditText.class).get(COGNOME_BIANCO).setText("Śliw");
		ListView righe = attendiPopup().getContentView().findViewById(R.id.listview);
		// Both players share the prefix, so both come back, with the letter beyond Latin-1 intact.
		assertEquals(2, righe.getAdapter().getCount());
		// A list draws a row that scrolled into view in a row that scrolled out.
		View riga = righe.getAdapter().getView(0, null, righe);
		assertEquals(List.of("Bogdan", ",", "Śliwa"), Ospite.testi(riga));
		// Row 1 is drawn into row 0's view, so the adapter must overwrite every text of the view
		// it reuses.
		assertEquals(List.of("Jan", ",", "Śliwiński"), Ospite.testi(righe.getAdapter().getView(1, riga, righe)));
	}

	@Test
	public void completionThatArrivesAfterTheFormIsGoneShowsNothing() throws Exception {
		ListaPartiteActivity lista = lista();
		archiviaEsempio();
		Ospite.menu(lista, R.id.action_cercadatabase);
		// Built through a controller from the intent the menu started, so the test can drive the
		// lifecycle on to destroy.
		ActivityController<DatabaseActivity> db = Robolectric.buildActivity(DatabaseActivity.class,
			shadowOf(lista).getNextStartedActivity()).setup();
		Ospite.viste(db.get().findViewById(R.id.layout), EditText.class).get(COGNOME_BIANCO).setText("Ander");
		// The user leaves the form while the completion is on its way; the answer comes after.
		db.get().finish();
		db.pause().stop().destroy();
		Ospite.lavora();
		// lavora, attendiMessaggio and a second lavora leave room for the late reply to be
		// handled.
		Ospite.attendiMessaggio();
		Ospite.lavora();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Either no popup at all, or one that is not showing.
		assertTrue(popup == null || !popup.isShowing());
	}

	@Test
	public void searchFormRejectsWrongInput() throws Exception {
		ListaPartiteActivity lista = lista();
		Ospite.menu(lista, R.id.action_cercadatabase);
		DatabaseActivity db = Ospite.segui(lista);
		View form = db.findViewById(R.id.layout);
		List<EditText> campi = Ospite.viste(form, EditText.class);
		Button cerca = pulsante(db, R.string.start_search);

		// A first name with an empty surname is rejected.
		rifiuta(db, cerca, campi.get(NOME_BIANCO), "Adolf", "Invalid name");
		rifiuta(db, cerca, campi.get(ECO_DA), "F12", "Invalid ECO");
		campi.get(ECO_DA).setText("C50");
		// C50 to B10 runs backwards and is rejected; the start is cleared again afterwards.
		rifiuta(db, cerca, campi.get(ECO_A), "B10", "Invalid ECO");
		campi.get(ECO_DA).setText("");
		rifiuta(db, cerca, campi.get(ELO_BIANCO), "x", "Invalid Elo");
		// A month with no day or year is an invalid date.
		rifiuta(db, cerca, campi.get(MESE_DA), "5", "Invalid date");
		// The position is searched only when ticked; an empty board is not a position.
		CheckBox posizione = Ospite.viste(form, CheckBox.class).get(1);
		posizione.performClick();
		cerca.performClick();
		assertRifiutata(db, "Invalid position");
	}

	@Test
	public void searchFormSendsTheFiltersAsTyped() throws Exception {
		ListaPartiteActivity lista = lista();
		Ospite.menu(lista, R.id.action_cercadatabase);
		DatabaseActivity db = Ospite.segui(lista);
		View form = db.findViewById(R.id.layout);
		List<EditText> campi = Ospite.viste(form, EditText.class);
		// Values for fields 0 to 13 in layout order; Black's name, surname and Elo stay empty.
		String[] valori = {"Adolf", "Anderssen", "2000", "", "", "", "C20", "C59", "1", "6", "850", "31", "12", "1899"};
		for (int i = 0; i < valori.length; i++)
			campi.get(i).setText(valori[i]);
		List<CheckBox> scelte = Ospite.viste(form, CheckBox.class);
		scelte.get(0).performClick();
		scelte.get(1).performClick();
		// White king on e1, Black king on e8.
		List<ContenitorePezzo> pezzi = Ospite.viste(form, ContenitorePezzo.class);
		ScacchieraView scacchiera = Ospite.viste(form, ScacchieraView.class).get(0);
		// A tap on a ContenitorePezzo followed by a touch on a square places that piece; getCasa
		// takes model coordinates, so (4, 0) is e1.
		pezzi.get(5).performClick();
		tocca(scacchiera.getCasa(4, 0));
		pezzi.get(11).performClick();
		tocca(scacchiera.getCasa(4, 7));

		pulsante(db, R.string.start_search).performClick();
		Intent servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The empty Black Elo is sent as 0, the dates as year.month.day with the year padded to
		// four digits (850 becomes 0850), and the two kings as the piece-placement part of FEN.
		assertEquals("whitename=Adolf&whitesurname=Anderssen&blackname=&blacksurname=&ignor=true&eco0=C20&eco1=C59"
			+ "&elowhite=2000&eloblack=0&giorno0=0850.06.01&giorno1=1899.12.31&position=4k3/8/8/8/8/8/8/4K3&maxpartite=5000",
			servizio.getStringExtra("URLPARAMETERS"));
		assertEquals(0, servizio.getIntExtra("DatabaseType", -1));
		assertTrue(db.isFinishing());

		// The next opening shows the same form.
		Ospite.menu(lista, R.id.action_cercadatabase);
		campi = Ospite.viste(Ospite.segui(lista).findViewById(R.id.layout), EditText.class);
		assertEquals("Anderssen", campi.get(COGNOME_BIANCO).getText().toString());
		// The year comes back padded, as it was sent.
		assertEquals("0850", campi.get(ANNO_DA).getText().toString());
	}

	/**
	 * Sets one field, submits, checks the error, then clears the field so the next check sees only
	 * its own bad value.
	 */
	private static void rifiuta(DatabaseActivity db, Button cerca, EditText campo, String testo, String errore) throws Exception {
		campo.setText(testo);
		cerca.performClick();
		assertRifiutata(db, errore);
		campo.setText("");
	}

	private static void assertRifiutata(DatabaseActivity db, String errore) throws Exception {
		// The dialog shows only the error text, no search service is started, and the form stays
		// open.
		assertEquals(List.of(errore), Ospite.testi(Ospite.dialogo(db).getView()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(db.isFinishing());
	}

	private static void tocca(View casa) {
		// Sent straight to the square's view, so (1, 1) lies inside the square in its own
		// coordinates and the board's dispatchTouchEvent is skipped.
		casa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Waits until the application's newest popup is showing, then returns it.
	 */
	private static PopupWindow attendiPopup() throws Exception {
		Ospite.attendi(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Buttons are found by their text in the current locale, and the test fails when none matches.
	 */
	private static Button pulsante(DatabaseActivity db, int testo) {
		for (Button b : Ospite.viste(db.findViewById(R.id.layout), Button.class))
			if (b.getText().toString().equals(db.getString(testo)))
				return b;
		throw new AssertionError("no button");
	}

	static ListaPartiteActivity lista() throws Exception {
		return Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class));
	}

	/** Puts the five games of example.pgn in the general database; the game list stays empty. */
	private static void archiviaEsempio() throws Exception {
		carica(esempio());
		posta("insertgame.php", Partita.getJSON(new int[]{0, 1, 2, 3, 4}));
		ListaPartite.removeAll();
		Ospite.lavora();
	}

	static String esempio() throws Exception {
		// The asset read as UTF-8 text.
		return new String(RuntimeEnvironment.getApplication().getAssets().open("example.pgn").readAllBytes(), StandardCharsets.UTF_8);
	}

	static void carica(String pgn) throws Exception {
		BufferedReader r = new BufferedReader(new StringReader(pgn));
		Partita p;
		// Reads games until Partita.getPartita returns null at the end of the text.
		while ((p = Partita.getPartita(r)) != null)
			ListaPartite.addPartita(p);
	}

	/**
	 * POSTs the JSON to the named page and returns the first line of the reply; MissingGamesTest
	 * expects "2" after posting two games.
	 */
	static String posta(String pagina, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://games.example/chess/" + pagina).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
			return r.readLine();
		}
	}
}
