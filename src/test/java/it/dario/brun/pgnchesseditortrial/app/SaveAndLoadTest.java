/*
 * Checks the preferences screen and the save-all flow from menu to file and back. Each test
 * empties ListaPartite and grants storage permissions, then loads games with carica, which writes
 * a PGN to the cache, opens ListaPartiteActivity with an ACTION_VIEW intent and waits until the
 * header reports the expected count. A save is judged against either each loaded game's own
 * salvalaPartita output or a fixed expected text, and reloading the file must give the same games
 * back. The screens are driven only through Ospite and the small helpers at the end.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.ActivityPreferenze;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.SalvataggioActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.views.CasaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: preferences, and saving all games as a .pgn that reloads into the same games. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndLoadTest {

	/**
	 * The four tags every game here starts with; one "[Event " per game keeps counts in step.
	 */
	private static final String TESTA = "[Event \"E\"]\n[Site \"S\"]\n[Date \"2001.02.03\"]\n[Round \"4\"]\n";
	/** Games in the shape the app writes: tags, comments, nested variations, NAG, FEN, each result. */
	private static final String PARTITE = TESTA + "[White \"Rossi, Mario\"]\n[Black \"Bianchi, Luca\"]\n[Result \"0-1\"]\n"
			+ "[WhiteElo \"2400\"]\n[ECO \"C20\"]\n\n1. {Intro} e4 {Best by test} e5 (1... c5 {Sicilian} 2. Nf3 (2. c3 d5 ) d6 ) "
			+ "(1... e6 ) 2. Nf3 $1 Nc6 {A comment} 3. Bb5 0-1\n\n"
			+ TESTA + "[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n[FEN \"4k3/8/8/8/8/8/4P3/4K3 b - - 0 1\"]\n\n1... Kd7 2. e4 *\n\n"
			+ TESTA + "[White \"C\"]\n[Black \"D\"]\n[Result \"1/2-1/2\"]\n\n1. d4 d5 2. c4 (2. Nf3 {Quiet} Nf6 ) e6 1/2-1/2\n\n"
			+ TESTA + "[White \"E\"]\n[Black \"F\"]\n[Result \"1-0\"]\n\n1. e4 1-0\n\n";

	private Application app;
	/**
	 * Folder where a save by name lands; job08 expects copia.pgn there.
	 */
	private File cartella;

	@Before
	public void prepara() {
		// ListaPartite is used through static methods, so it is emptied first; otherwise counts
		// would include games from an earlier test.
		ListaPartite.removeAll();
		app = RuntimeEnvironment.getApplication();
		cartella = new File(app.getFilesDir(), "PGNChessEditorTrial");
		// Both storage permissions start granted; job08 denies them to exercise the request path.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void job07PreferencesRejectABadNumberThenApplyToBoards() throws Exception {
		ListaPartiteActivity lista = carica(TESTA + "[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. d4 *\n\n", 1);
		Ospite.menu(lista, R.id.action_preferences);
		ActivityPreferenze preferenze = Ospite.segui(lista);
		EditText numero = preferenze.findViewById(R.id.numeropartite);
		// The field starts at 5000.
		assertEquals("5000", numero.getText().toString());
		SharedPreferences valori = PreferenceManager.getDefaultSharedPreferences(app);
		// A non-numeric count, sent together with a colour choice, shows that a rejected save
		// stores nothing: Colore stays absent.
		numero.setText("tanti");
		// Row 0, choice 3 of the colour rows, which later reads back as Colore 3.
		scegli(preferenze, R.id.layout_principale0, 3);
		preferenze.findViewById(R.id.button_salva).performClick();
		// The message is the first non-empty text in the dialog's window.
		assertEquals("Invalid number", Ospite.testi(Ospite.dialogo(preferenze).getDialog().getWindow().getDecorView()).get(0));
		assertFalse(preferenze.isFinishing());
		assertFalse(valori.contains("Colore"));
		// The error dialog is closed so the next dialogo call does not find it.
		Ospite.dialogo(preferenze).dismiss();
		numero.setText("300");
		// Choice 2 of the piece rows gives Pezzi 2; the colour choice from the failed attempt
		// still stands and is saved now.
		scegli(preferenze, R.id.layout_principale3, 2);
		preferenze.findViewById(R.id.button_salva).performClick();
		assertTrue(preferenze.isFinishing());
		assertEquals(300, valori.getInt("Numero", 0));
		assertEquals(3, valori.getInt("Colore", 0));
		assertEquals(2, valori.getInt("Pezzi", 0));
		((ListView) lista.findViewById(R.id.listview_partite)).performItemClick(null, 0, 0);
		// Opens the first and only game, so its board uses the new preferences.
		lista.findViewById(R.id.open_button).performClick();
		ViewPartitaActivity viewer = Ospite.segui(lista);
		// Colours of scheme 3; a square with even x + y uses index 1, an odd one index 0, so (0,0)
		// gets colori[1] and (1,0) colori[0].
		int[] colori = CasaView.assegnaColori(3);
		List<CasaView> scacchiera = Ospite.viste(viewer.getWindow().getDecorView(), CasaView.class);
		assertEquals(64, scacchiera.size());
		for (CasaView casa : scacchiera) {
			Canvas tela = new Canvas();
			// A bare Canvas lets its shadow record the first rectangle drawn, whose paint carries
			// the square's colour.
			casa.draw(tela);
			int x = casa.getCasa().getCoordinataX(), y = casa.getCasa().getCoordinataY();
			assertEquals(colori[(x + y) % 2 == 0 ? 1 : 0], shadowOf(tela).getDrawnRect(0).paint.getColor());
			// At x 4, y 0 the occupant's image must be Re's image at index 1 for piece set 2.
			if (x == 4 && y == 0)
				assertEquals(Re.getImage(2)[1], shadowOf(casa.getCasa().getOccupante().getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void preferencesRejectZeroAndCapLargeNumbers() throws Exception {
		// Opened directly, with no games loaded, since only the number field is checked.
		ActivityPreferenze preferenze = Ospite.avvia(new Intent(app, ActivityPreferenze.class));
		EditText numero = preferenze.findViewById(R.id.numeropartite);
		numero.setText("0");
		preferenze.findViewById(R.id.button_salva).performClick();
		// Zero is refused with the app's own dialog and the screen stays open.
		assertTrue(Ospite.dialogo(preferenze) instanceof FinestraDialogo);
		assertFalse(preferenze.isFinishing());
		numero.setText("12000");
		preferenze.findViewById(R.id.button_salva).performClick();
		assertTrue(preferenze.isFinishing());
		// 12000 is accepted but stored as 10000: large numbers are capped, not refused.
		assertEquals(10000, PreferenceManager.getDefaultSharedPreferences(app).getInt("Numero", 0));
	}

	@Test
	public void job08SaveAllAsksNameConfirmsOverwriteAndReloads() throws Exception {
		// Read by a path relative to the working directory; the asset holds five games.
		String esempio = new String(Files.readAllBytes(new File("src/main/assets/example.pgn").toPath()), StandardCharsets.UTF_8);
		ListaPartiteActivity lista = carica(esempio, 5);
		// Each game's text in the app's own format, taken before saving, to compare with the file.
		List<String> originali = testi();
		File file = new File(cartella, "copia.pgn");
		// Denying both permissions makes the save screen ask for them.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		salva(lista, "copia");
		// No file of that name exists yet, so there is no overwrite question and the save screen
		// starts directly.
		assertNull(Ospite.dialogo(lista));
		SalvataggioActivity salvataggio = Ospite.segui(lista);
		Ospite.premi(salvataggio, R.id.button_si);
		// The permissions the screen just asked for are granted, and the answer is then delivered
		// by hand with request code 2.
		String[] chiesti = shadowOf(salvataggio).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(chiesti);
		salvataggio.onRequestPermissionsResult(2, chiesti, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Ospite.attendi(salvataggio::isFinishing);
		// Once finished, the screen shows "Saving" and "80%".
		assertEquals(Arrays.asList("Saving", "80%"), Ospite.testi(salvataggio.findViewById(R.id.radice)));
		// The file is exactly the games' own texts in order.
		assertEquals(String.join("", originali), testo(file));
		((ListView) lista.findViewById(R.id.listview_partite)).performItemClick(null, 0, 0);
		// Closes the first game, leaving four to save.
		lista.findViewById(R.id.close_button).performClick();
		Ospite.lavora();
		// Same name again, so this time the overwrite question appears.
		salva(lista, "copia");
		assertEquals("The file already exists. Overwrite it?", Ospite.testi(Ospite.dialogo(lista).getDialog().getWindow().getDecorView()).get(0));
		Ospite.premi(lista, R.id.button_no);
		// No returns to the name dialog, whose second text is the ".pgn" suffix.
		assertEquals(".pgn", Ospite.testi(Ospite.dialogo(lista).getDialog().getWindow().getDecorView()).get(1));
		Ospite.premi(lista, R.id.button_salva);
		// Save keeps the name and Yes confirms the overwrite, which starts the save screen.
		Ospite.premi(lista, R.id.button_si);
		salvataggio = Ospite.segui(lista);
		Ospite.attendi(salvataggio::isFinishing);
		// Emptied so the reload counts only the games read from the file.
		ListaPartite.removeAll();
		lista = Ospite.avvia(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, ListaPartiteActivity.class));
		attendiPartite(lista, 4);
		// The closed game 0 is gone, so the reloaded games must equal originals 1 to 4.
		assertEquals(originali.subList(1, 5), testi());
	}

	@Test
	public void savedFileKeepsTagsCommentsVariationsAndResults() throws Exception {
		// Written the way online databases export games: two comments before the first move,
		// [%eval] and [%clk] annotations, !? and ?! marks, an empty comment and a comment holding
		// only a clock.
		String scaricate = "[Event \"Online\"]\n[Site \"?\"]\n[Date \"2020.??.??\"]\n[Round \"?\"]\n[White \"X\"]\n[Black \"Y\"]\n[Result \"1-0\"]\n\n"
				+ "{Intro} {more} 1.e4 {[%eval 0.17] [%clk 0:03:00] Good} e5!? 2.Nf3 {} Nc6 (2...d6 {[%clk 0:02:59]} 3.d4) 3.Bb5?! 1-0\n\n";
		carica(PARTITE + scaricate, 5);
		// The extra "URI" here is a File, not a Uri.
		File file = new File(app.getCacheDir(), "tutte.pgn");
		Ospite.avvia(new Intent(app, SalvataggioActivity.class).putExtra("URI", file));
		// Waits for content in the file instead of the screen finishing.
		Ospite.attendi(() -> file.length() > 0);
		// Expected: PARTITE comes back unchanged, $1 included, while the two opening comments
		// merge into "Intro more", the annotations are stripped leaving "Good", empty and
		// clock-only comments are dropped, !? and ?! are dropped and move numbers get a space.
		assertEquals(PARTITE + "[Event \"Online\"]\n[Site \"?\"]\n[Date \"2020.??.??\"]\n[Round \"?\"]\n[White \"X\"]\n[Black \"Y\"]\n"
				+ "[Result \"1-0\"]\n\n1. {Intro more} e4 {Good} e5 2. Nf3 Nc6 (2... d6 3. d4 ) 3. Bb5 1-0\n\n", testo(file));
	}

	@Test
	public void saveThatCannotWriteTellsTheUser() throws Exception {
		carica(PARTITE, 4);
		// The "manca" folder does not exist, so the write fails and the screen closes with a
		// toast.
		SalvataggioActivity salvataggio = Ospite.avvia(new Intent(app, SalvataggioActivity.class).putExtra("URI", new File(cartella, "manca/tutte.pgn")));
		Ospite.attendi(salvataggio::isFinishing);
		assertEquals("Games not saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotatingTheSaveScreenDoesNotStartTheSaveAgain() throws Exception {
		carica(PARTITE, 4);
		// The controller is kept so the configuration change can be applied to this activity.
		ActivityController<SalvataggioActivity> schermo = Robolectric.buildActivity(SalvataggioActivity.class,
				new Intent(app, SalvataggioActivity.class).putExtra("URI", new File(app.getCacheDir(), "tutte.pgn"))).setup();
		SalvataggioActivity salvataggio = schermo.get();
		Configuration orizzontale = new Configuration(salvataggio.getResources().getConfiguration());
		orizzontale.orientation = Configuration.ORIENTATION_LANDSCAPE;
		schermo.configurationChange(orizzontale);
		// The same instance means the activity was not recreated, so its save is started only
		// once; the test then waits for it to end.
		assertSame(salvataggio, schermo.get());
		Ospite.attendi(salvataggio::isFinishing);
	}

	private ListaPartiteActivity carica(String pgn, int n) throws Exception {
		// Every call overwrites the same cache file.
		File file = new File(app.getCacheDir(), "partite.pgn");
		Files.write(file.toPath(), pgn.getBytes(StandardCharsets.UTF_8));
		ListaPartiteActivity lista = Ospite.avvia(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, ListaPartiteActivity.class));
		attendiPartite(lista, n);
		return lista;
	}

	private static void attendiPartite(ListaPartiteActivity lista, int n) throws Exception {
		TextView intestazione = lista.findViewById(R.id.leveltext);
		// The header shows "Games: n" once loading is done, so the wait ends only at exactly n
		// games.
		Ospite.attendi(() -> intestazione.getText().toString().equals("Games: " + n));
	}

	/** Menu save, the name typed, then the dialog's save button. */
	private static void salva(ListaPartiteActivity lista, String nome) throws Exception {
		Ospite.menu(lista, R.id.action_save);
		((EditText) Ospite.dialogo(lista).getDialog().findViewById(R.id.insert_name)).setText(nome);
		// The name dialog's save button; what follows depends on whether the file exists.
		Ospite.premi(lista, R.id.button_salva);
	}

	/** Each loaded game as the app writes it. */
	private static List<String> testi() throws Exception {
		List<String> testi = new ArrayList<>();
		for (int i = 0; i < ListaPartite.getNumPartite(); i++) {
			StringWriter testo = new StringWriter();
			BufferedWriter scrittore = new BufferedWriter(testo);
			ListaPartite.getPartita(i).salvalaPartita(scrittore);
			// Closing flushes the buffer into the StringWriter; without it the text would come
			// back incomplete.
			scrittore.close();
			testi.add(testo.toString());
		}
		return testi;
	}

	private static String testo(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Taps the radio button of choice n in the rows of four that start at the given layout. */
	private static void scegli(ActivityPreferenze preferenze, int primaRiga, int n) {
		LinearLayout riga = preferenze.findViewById(primaRiga);
		// Choices come in rows of four: choice n is in row n / 4 after the first and cell n % 4,
		// so n = 6 gives the next row, cell 2; child 1 of a cell is its radio button.
		riga = n < 4 ? riga : (LinearLayout) ((ViewGroup) riga.getParent()).getChildAt(((ViewGroup) riga.getParent()).indexOfChild(riga) + n / 4);
		((ViewGroup) riga.getChildAt(n % 4)).getChildAt(1).performClick();
	}
}
