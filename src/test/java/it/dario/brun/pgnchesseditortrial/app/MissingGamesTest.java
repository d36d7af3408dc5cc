/*
 * Covers the extraction of loaded games the online database does not hold, and the results list
 * that shows them. Two example games are posted to the database first, so extraction yields the
 * other three. The results list keeps the original game indices, which must follow removals made
 * in the main game list. The PGN helpers and posta come from OnlineDatabaseTest, and
 * DatabaseStandIn is started before each test and stopped after it.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.EstrazioneActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivityRicerca;
import it.dario.brun.pgnchesseditortrial.app.activities.RicercaActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.SalvataggioActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.DatabaseStandIn;

import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.carica;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.esempio;
import static it.dario.brun.pgnchesseditortrial.app.OnlineDatabaseTest.posta;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding the loaded games the online database lacks (job 30) and the results list.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingGamesTest {

	private DatabaseStandIn banca;

	@Before
	public void prepara() throws Exception {
		ListaPartite.removeAll();
		banca = DatabaseStandIn.start(18443);
	}

	@After
	public void chiudi() {
		banca.stop();
	}

	@Test
	public void job30FindGamesMissingOnlineThenWorkWithThem() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class));
		carica(esempio());
		// Online already: Anderssen-Kieseritzky and Steinitz-Bardeleben.
		assertEquals("2", posta("insertgame.php", Partita.getJSON(new int[]{0, 3})));
		Ospite.menu(lista, R.id.action_estrazione);
		EstrazioneActivity estrazione = Ospite.segui(lista);
		// Extraction starts the results activity on its own, so the test waits for that intent
		// before following it.
		Ospite.attendi(() -> shadowOf(estrazione).peekNextStartedActivity() != null);
		ListaPartiteActivityRicerca ricerca = Ospite.segui(estrazione);
		assertEquals("Games: 3", intestazione(ricerca));
		// Games 1, 2 and 4 remain, in their original order.
		assertEquals(List.of("Anderssen", "Hamppe", "Reti"), bianchi(ricerca));

		Ospite.menu(ricerca, R.id.event);
		// Sorting by event works here and puts Reti before Hamppe, unlike the main list, where
		// sorting shows the full-version dialog.
		assertEquals(List.of("Anderssen", "Reti", "Hamppe"), bianchi(ricerca));
		scegli(ricerca, 0);
		// Closing row 0 drops Anderssen from the results.
		ricerca.findViewById(R.id.close_button).performClick();
		assertEquals("Games: 2", intestazione(ricerca));
		scegli(ricerca, 0);
		ricerca.findViewById(R.id.open_button).performClick();
		ViewPartitaActivity partita = Ospite.segui(ricerca);
		// Réti-Tartakower ends 11. Bd8#.
		assertTrue(Ospite.testi(partita.getWindow().getDecorView()).contains("♗g5-d8#"));

		Ospite.menu(ricerca, R.id.action_find);
		Intent cerca = shadowOf(ricerca).getNextStartedActivity();
		assertEquals(RicercaActivity.class.getName(), cerca.getComponent().getClassName());
		// Reti then Hamppe, in the sorted order, still under their original indices 4 and 2, so
		// closing a result did not shift the shared list.
		assertArrayEquals(new int[]{4, 2}, cerca.getIntArrayExtra("INDICI"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE);
		Ospite.menu(ricerca, R.id.action_save);
		((EditText) Ospite.dialogo(ricerca).getView().findViewById(R.id.insert_name)).setText("mancanti");
		Ospite.premi(ricerca, R.id.button_salva);
		SalvataggioActivity salvataggio = Ospite.segui(ricerca);
		File file = new File(salvataggio.getFilesDir(), "PGNChessEditorTrial/mancanti.pgn");
		Ospite.attendi(salvataggio::isFinishing);
		String pgn = Files.readString(file.toPath());
		// Splitting on the tag gives one piece more than the number of games, so 3 pieces means 2
		// games.
		assertEquals(2, pgn.split("\\[Event ").length - 1);
		assertTrue(pgn.contains("[White \"Reti, Richard\"]") && pgn.contains("[White \"Hamppe, Carl\"]"));
	}

	@Test
	public void resultsListFollowsRemovalsFromTheGameList() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class));
		carica(esempio());
		Ospite.lavora();
		// A results list built straight from indices 1, 2 and 4.
		ListaPartiteActivityRicerca ricerca = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(),
			ListaPartiteActivityRicerca.class).putExtra("INDICI", new int[]{1, 2, 4}));
		scegli(lista, 1);
		// Closing main row 1 removes game 1 and shifts the later indices down: Hamppe to 1, Reti
		// to 3.
		lista.findViewById(R.id.close_button).performClick();
		Ospite.lavora();
		assertEquals("Games: 2", intestazione(ricerca));
		assertEquals(List.of("Hamppe", "Reti"), bianchi(ricerca));
		scegli(ricerca, 1);
		ricerca.findViewById(R.id.open_button).performClick();
		// Results row 1 is Reti, now at index 3.
		assertEquals(3, shadowOf(ricerca).getNextStartedActivity().getIntExtra("partita", -1));
		// The selected row follows its game when a row above it drops out.
		scegli(lista, 1);
		lista.findViewById(R.id.close_button).performClick();
		Ospite.lavora();
		ricerca.findViewById(R.id.open_button).performClick();
		// Closing main row 1 again removes Hamppe, so Reti becomes index 2 and the selected
		// results row follows it.
		assertEquals(2, shadowOf(ricerca).getNextStartedActivity().getIntExtra("partita", -1));
	}

	private static void scegli(android.app.Activity activity, int riga) throws Exception {
		((ListView) activity.findViewById(R.id.listview_partite)).performItemClick(null, riga, 0);
		Ospite.lavora();
	}

	private static String intestazione(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.leveltext)).getText().toString();
	}

	/** The White surnames of the rows, top to bottom. */
	private static List<String> bianchi(ListaPartiteActivityRicerca ricerca) {
		ListView righe = ricerca.findViewById(R.id.listview_partite);
		List<String> bianchi = new ArrayList<>();
		// Index 1 of Partita.separaNome holds the surname for these players.
		for (int i = 0; i < righe.getAdapter().getCount(); i++)
			bianchi.add(Partita.separaNome(((Partita) righe.getAdapter().getItem(i)).getWhite())[1]);
		return bianchi;
	}
}
