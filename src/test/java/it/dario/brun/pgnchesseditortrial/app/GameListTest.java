/*
 * Drives ListaPartiteActivity through Robolectric. Games arrive from a file or a content Uri, from
 * the clipboard, from a second file or from another thread, and the tests select, open, close and
 * sort rows. The games live in the shared ListaPartite, which is cleared before each test. Every
 * check reads the activity's header and list rows, waiting through attendiPartite until both show
 * the expected count.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;


import it.dario.brun.pgnchesseditortrial.app.activities.ActivityIniziale;
import it.dario.brun.pgnchesseditortrial.app.activities.FileChooserActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-6, 9, 10: games handed in, the game list, locked sorting, paste, open another file. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {

	/**
	 * Two games of PGN text; the players are written surname first, which the list shows as "A Uno
	 * - B Due".
	 */
	private static final String DUE = "[Event \"Paste\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n[White \"Uno, A\"]\n"
			+ "[Black \"Due, B\"]\n[Result \"0-1\"]\n\n1. f3 e5 2. g4 Qh4# 0-1\n\n"
			+ "[Event \"Paste\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n[White \"Tre, C\"]\n"
			+ "[Black \"Quattro, D\"]\n[Result \"*\"]\n\n1. d4 *\n\n";

	private Application app;

	@Before
	public void prepara() {
		// ListaPartite is shared static state, so without this the games of an earlier test would
		// still be listed.
		ListaPartite.removeAll();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void job04FileHandedInByAnotherAppLoads() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(vista(Uri.fromFile(esempio())));
		attendiPartite(lista, 5);
		// Row 2 is the third of the five example games.
		assertEquals("Carl Hamppe - Philipp Meitner", riga(lista, 2).get(2));
	}

	@Test
	public void contentUriHandedInLoadsItsGames() throws Exception {
		Uri contenuto = Uri.parse("content://files.example/due.pgn");
		// The Robolectric content resolver serves these bytes for the Uri, so loading goes through
		// the content path rather than a file.
		shadowOf(app.getContentResolver()).registerInputStream(contenuto, new ByteArrayInputStream(DUE.getBytes(StandardCharsets.UTF_8)));
		ListaPartiteActivity lista = Ospite.avvia(vista(contenuto));
		attendiPartite(lista, 2);
		assertEquals("A Uno - B Due", riga(lista, 0).get(2));
	}

	@Test
	public void job05SelectOpenCloseCloseAllAndBackKeepsGames() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(vista(Uri.fromFile(esempio())));
		attendiPartite(lista, 5);
		ListView vista = lista.findViewById(R.id.listview_partite);
		// Row 1 is selected, and the open intent must carry that same index.
		vista.performItemClick(null, 1, 0);
		lista.findViewById(R.id.open_button).performClick();
		Intent aperta = shadowOf(lista).peekNextStartedActivity();
		assertEquals(1, aperta.getIntExtra(ListaPartiteActivity.PARTITA, -1));
		ViewPartitaActivity viewer = Ospite.segui(lista);
		List<String> mosse = Ospite.testi(viewer.getWindow().getDecorView());
		// The last text in the viewer is the final move of game 1.
		assertEquals("♗a3xe7#", mosse.get(mosse.size() - 1));
		lista.findViewById(R.id.close_button).performClick();
		Ospite.lavora();
		// Closing game 1 leaves four, and the former row 2 moves up to row 1.
		attendiPartite(lista, 4);
		assertEquals("Adolf Anderssen - Lionel Kieseritzky", riga(lista, 0).get(2));
		assertEquals("Carl Hamppe - Philipp Meitner", riga(lista, 1).get(2));
		// Back does not finish the list; the games stay in ListaPartite and are found again
		// through the start screen's load button.
		lista.onBackPressed();
		assertFalse(lista.isFinishing());
		ActivityIniziale iniziale = Ospite.avvia(new Intent(app, ActivityIniziale.class));
		iniziale.findViewById(R.id.carica_button_view).performClick();
		lista = Ospite.segui(iniziale);
		attendiPartite(lista, 4);
		lista.findViewById(R.id.close_all_button).performClick();
		// The dialog's first text is its question; answering no keeps all four games, and
		// answering yes empties the list.
		assertEquals("Close all games?", Ospite.testi(Ospite.dialogo(lista).getDialog().getWindow().getDecorView()).get(0));
		Ospite.premi(lista, R.id.button_no);
		assertNull(Ospite.dialogo(lista));
		attendiPartite(lista, 4);
		lista.findViewById(R.id.close_all_button).performClick();
		Ospite.premi(lista, R.id.button_si);
		attendiPartite(lista, 0);
	}

	@Test
	public void job06SortingByAnyColumnShowsTheFullVersionDialog() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(vista(Uri.fromFile(esempio())));
		attendiPartite(lista, 5);
		// Every sortable column is tried, and each must be held behind the same dialog.
		int[] colonne = {R.id.event, R.id.site, R.id.date, R.id.round, R.id.white, R.id.black, R.id.elobianco, R.id.elonero, R.id.result, R.id.eco};
		for (int colonna : colonne) {
			Ospite.menu(lista, colonna);
			assertTrue(Ospite.dialogo(lista) instanceof FinestraDialogoProva);
			Ospite.premi(lista, R.id.button_no);
			assertNull(Ospite.dialogo(lista));
		}
		Ospite.menu(lista, R.id.white);
		Ospite.premi(lista, R.id.button_si);
		Intent negozio = shadowOf(lista).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, negozio.getAction());
		assertEquals("market", negozio.getData().getScheme());
		assertNull(Ospite.dialogo(lista));
		// Row 0 is unchanged, which proves no sort happened even after the yes answer.
		assertEquals("Adolf Anderssen - Lionel Kieseritzky", riga(lista, 0).get(2));
	}

	@Test
	public void job09PasteLoadsTheClipboardGames() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(new Intent(app, ListaPartiteActivity.class));
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("pgn", DUE));
		Ospite.menu(lista, R.id.action_paste);
		attendiPartite(lista, 2);
		// The row's texts in layout order; index 2, the players, is the one the other checks read.
		assertEquals(Arrays.asList("Paste  ", "  ", "A Uno - B Due", "0-1"), riga(lista, 0));
	}

	@Test
	public void job10OpenAnotherFileAddsItsGames() throws Exception {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("pgn", DUE));
		ListaPartiteActivity lista = Ospite.avvia(new Intent(app, ListaPartiteActivity.class));
		Ospite.menu(lista, R.id.action_paste);
		attendiPartite(lista, 2);
		// With the storage permissions granted, the open item goes on to the file chooser, and the
		// list activity finishes.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Ospite.menu(lista, R.id.action_open);
		assertTrue(lista.isFinishing());
		FileChooserActivity chooser = Ospite.segui(lista);
		ListView file = chooser.findViewById(R.id.listview_file);
		file.performItemClick(null, 1, 0);
		lista = Ospite.segui(chooser);
		// The chosen file adds five games after the two pasted ones: 2 + 5 = 7, so its first game
		// lands on row 2.
		attendiPartite(lista, 7);
		assertEquals("A Uno - B Due", riga(lista, 0).get(2));
		assertEquals("Adolf Anderssen - Lionel Kieseritzky", riga(lista, 2).get(2));
	}

	@Test
	public void gameListFollowsEveryChangeOfTheSharedGames() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(new Intent(app, ListaPartiteActivity.class));
		// Games are added from a thread other than the main one, and the list must still pick up
		// every addition.
		Thread servizio = new Thread(() -> {
			try {
				// The second copy renames Uno to Cinque, so the four headers are A Uno, C Tre, A
				// Cinque, C Tre.
				BufferedReader lettore = new BufferedReader(new StringReader(DUE + DUE.replace("Uno", "Cinque")));
				Partita partita;
				while ((partita = Partita.getPartita(lettore)) != null)
					ListaPartite.addPartita(partita);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		servizio.start();
		servizio.join();
		attendiPartite(lista, 4);
		ListView vista = lista.findViewById(R.id.listview_partite);
		// Row 2 is "A Cinque - B Due"; closing it leaves the three headers asserted next.
		vista.performItemClick(null, 2, 0);
		lista.findViewById(R.id.close_button).performClick();
		attendiPartite(lista, 3);
		assertEquals(Arrays.asList("A Uno - B Due", "C Tre - D Quattro", "C Tre - D Quattro"), intestazioni(lista));
		// With that row already closed, close and open do nothing: no activity starts and three
		// games remain.
		lista.findViewById(R.id.close_button).performClick();
		lista.findViewById(R.id.open_button).performClick();
		Ospite.lavora();
		assertNull(shadowOf(lista).getNextStartedActivity());
		attendiPartite(lista, 3);
		// A change made directly to a shared game shows after ListaPartite.aggiorna; column 4 of
		// the row holds the ECO.
		ListaPartite.getPartita(1).assegnaCaratteristica("ECO", "A40");
		ListaPartite.aggiorna();
		Ospite.lavora();
		assertEquals("A40", riga(lista, 1).get(4));
		// A removal made on ListaPartite directly, not through the activity, must also reach the
		// list.
		ListaPartite.remove(0);
		attendiPartite(lista, 2);
		assertEquals(Arrays.asList("C Tre - D Quattro", "C Tre - D Quattro"), intestazioni(lista));
	}

	private Intent vista(Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri).setClass(app, ListaPartiteActivity.class);
	}

	private File esempio() throws Exception {
		// A copy in the cache directory, so the app is handed a real file path.
		File file = new File(app.getCacheDir(), "esempio.pgn");
		Files.copy(Paths.get("src/main/assets/example.pgn"), file.toPath());
		return file;
	}

	/** Waits until the header counts n games and the list shows n rows. */
	private static void attendiPartite(ListaPartiteActivity lista, int n) throws Exception {
		TextView intestazione = lista.findViewById(R.id.leveltext);
		ListView vista = lista.findViewById(R.id.listview_partite);
		// Both counts are checked, so a header that counts games the rows do not show, or the
		// reverse, fails the wait.
		Ospite.attendi(() -> intestazione.getText().toString().equals("Games: " + n) && vista.getAdapter().getCount() == n);
	}

	private static List<String> riga(ListaPartiteActivity lista, int i) {
		ListView vista = lista.findViewById(R.id.listview_partite);
		// A fresh row view from the adapter, with no recycled view, read as its texts in layout
		// order.
		return Ospite.testi(vista.getAdapter().getView(i, null, vista));
	}

	private static List<String> intestazioni(ListaPartiteActivity lista) {
		List<String> righe = new ArrayList<>();
		ListView vista = lista.findViewById(R.id.listview_partite);
		for (int i = 0; i < vista.getAdapter().getCount(); i++)
			righe.add(riga(lista, i).get(2));
		return righe;
	}
}
