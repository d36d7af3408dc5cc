/*
 * Exercises the opening tree and the ECO pass reached from the game list menu, and the Partita
 * opening lookup beneath them. Games come from the partita helper or the example asset, and albero
 * opens the tree. rami reads the tree's rows as strings, and entra steps by tapping the forward
 * view of the row whose move text matches. tavola checks the board through the placement field of
 * its FEN. ECO results are read from the game list rows after the list has been refreshed.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Ospite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Apertura;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraStatica;
import it.dario.brun.pgnchesseditortrial.app.views.SquareButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.StringReader;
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

/**
 * Jobs 17-18: the opening tree and the ECO codes for all games, reached from the game list's menu;
 * and the ECO lookup and tree counts they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TreeAndEcoTest {

	/**
	 * This placement is expected both after stepping into e2-e4 and after stepping back out of
	 * e7-e5.
	 */
	private static final String DOPO_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR";

	@Before
	public void svuota() {
		// ListaPartite is static, so each test empties it before loading games.
		ListaPartite.removeAll();
	}

	@Test
	public void job17TreeFromListStepsInAndBackAndLocksGames() throws Exception {
		Activity albero = albero(Ospite.lista(esempio()));
		// All five example games start 1. e4.
		assertEquals(Arrays.asList("1. e2-e4 (5) (90.0%)"), rami(albero));
		entra(albero, "e2-e4");
		// Of the five games, four continue e5 and one continues c6.
		assertEquals(Arrays.asList("1... e7-e5 (4) (87.5%)", "1... c7-c6 (1) (100.0%)"), rami(albero));
		assertEquals(DOPO_E4, tavola(albero));
		// The position after 1. e4 is B00, and after 1... e5 it becomes C20.
		assertEquals("B00", scacchiera(albero).getApertura().getCode());
		entra(albero, "e7-e5");
		assertEquals(Arrays.asList("2. \u2658g1-f3 (2) (100.0%)", "2. f2-f4 (1) (100.0%)", "2. \u2658b1-c3 (1) (50.0%)"), rami(albero));
		assertEquals("C20", scacchiera(albero).getApertura().getCode());
		// The empty move text selects the back row.
		entra(albero, "");
		assertEquals(Arrays.asList("1... e7-e5 (4) (87.5%)", "1... c7-c6 (1) (100.0%)"), rami(albero));
		assertEquals(DOPO_E4, tavola(albero));

		// The first SquareButton is the games button; tapping it opens the full-version dialog,
		// and "no" leaves no dialog at all.
		SquareButton partite = Ospite.viste(albero.getWindow().getDecorView(), SquareButton.class).get(0);
		partite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		partite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(Ospite.dialogo(albero) instanceof FinestraDialogoProva);
		Ospite.premi(albero, R.id.button_no);
		assertNull(Ospite.dialogo(albero));
	}

	@Test
	public void treeOfGivenGamesTakesAGameWithoutMoves() throws Exception {
		Ospite.lista(partita(null, "1. e4 e5") + partita(null, ""));
		// INDICI picks games 0 and 1. The second has no moves and adds no branch, so e2-e4 counts
		// one game, and its 0-1 result shows 0.0%.
		Activity albero = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), AlberoActivity.class).putExtra("INDICI", new int[]{0, 1}));
		// The tree is read only once no radice view remains in the layout.
		Ospite.attendi(() -> albero.findViewById(R.id.radice) == null);
		assertEquals(Arrays.asList("1. e2-e4 (1) (0.0%)"), rami(albero));
	}

	@Test
	public void dragStartedOnARowScrollsTheTreeWithoutSteppingIn() throws Exception {
		String pgn = "";
		// Twenty different first moves give twenty root rows, more than the screen shows, so the
		// tree can scroll.
		for (String mossa : "a3 a4 b3 b4 c3 c4 d3 d4 e3 e4 f3 f4 g3 g4 h3 h4 Na3 Nc3 Nf3 Nh3".split(" "))
			pgn += partita(null, "1. " + mossa + " e5");
		Activity albero = albero(Ospite.lista(pgn));
		View schermo = albero.getWindow().getDecorView();
		int[] p = new int[2];
		// The drag starts on the forward view of the second row, the view a tap would step into.
		Ospite.viste(schermo, R.id.avanti).get(1).getLocationInWindow(p);
		// The finger moves up by 0, 100, 200 and 200 px from the start, so the content scrolls
		// down.
		for (int[] passo : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
			schermo.dispatchTouchEvent(MotionEvent.obtain(0, 0, passo[0], p[0] + 1, p[1] + 1 - passo[1], 0));
		Ospite.lavora();
		// Twenty rows remain, so the drag did not step into a move, and scrollY above 0 shows that
		// it scrolled.
		assertEquals(20, rami(albero).size());
		assertTrue(Ospite.viste(schermo, ScrollView.class).get(0).getScrollY() > 0);
	}

	@Test
	public void job18EcoForAllGamesTagsRecognisedGamesAndRefreshesList() throws Exception {
		// Game 0 is a Sicilian, game 1 reaches no known position, and game 2 carries an A00 tag
		// its moves do not match.
		ListaPartiteActivity lista = Ospite.lista(partita(null, "1. e4 c5 2. Nf3 d6 3. d4 cxd4") + partita(null, "1. a3 a6 2. h3 h6")
				+ partita("A00", "1. d4 d5 2. c4 e6 3. Nc3 Nf6"));
		Ospite.menu(lista, R.id.action_eco);
		// Declining the confirmation starts nothing and leaves the codes as they were.
		Ospite.premi(lista, R.id.button_no);
		assertNull(shadowOf(lista).getNextStartedActivity());
		assertEquals(Arrays.asList("", "", "A00"), eco(lista));

		Ospite.menu(lista, R.id.action_eco);
		assertTrue(Ospite.testi(Ospite.dialogo(lista).getDialog().getWindow().getDecorView()).contains("Compute ECO codes?"));
		Ospite.premi(lista, R.id.button_si);
		Activity calcolo = Ospite.segui(lista);
		Ospite.attendi(calcolo::isFinishing);
		// The Sicilian gets B50, and game 2's A00 is replaced by D30 from its moves. Game 1 has no
		// match and gets no ECO tag at all.
		assertEquals(Arrays.asList("B50", "", "D30"), eco(lista));
		assertNull(ListaPartite.getPartita(1).getCaratteristicaByName("ECO"));
	}

	@Test
	public void ecoLookupTakesDeepestKnownPositionWithinEighteenMoves() throws Exception {
		Robolectric.buildActivity(ListaPartiteActivity.class).setup();
		// The lookup goes by position, not move order: 1. Nf3 Nc6 2. e4 e5 transposes to a C44
		// position.
		assertEquals("C44", apertura("1. Nf3 Nc6 2. e4 e5").getCode());
		assertEquals("C40", apertura("1. e4 e5 2. Nf3").getCode());
		// Moves played after the deepest known position keep that deepest match.
		assertEquals("C70", apertura("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O Be7").getCode());
		// giri(16) plays 16 moves that bring every knight home, so 17. e4 e5 18. Nf3 reaches the
		// C40 position by move 18. giri(18) pushes the same position to move 20, past the limit,
		// so nothing is found.
		assertEquals("C40", apertura(giri(16) + "17. e4 e5 18. Nf3").getCode());
		assertNull(apertura(giri(18) + "19. e4 e5 20. Nf3"));
	}

	@Test
	public void treeLeavesOutFenGamesStopsAfterBlacksTwentiethMoveAndStepsBack() throws Exception {
		// The first game is 24 knight-shuffle moves. The second starts from a FEN and must add no
		// branch, so the root holds only Nc3.
		Activity albero = albero(Ospite.lista(partita(null, giri(24)) + "[Event \"F\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n"
				+ "[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n[SetUp \"1\"]\n[FEN \"4k3/8/8/8/8/8/8/4K3 w - - 0 1\"]\n\n1. Ke2 Ke7 *\n\n"));
		assertEquals(Arrays.asList("1. \u2658b1-c3 (1) (0.0%)"), rami(albero));
		int passi = 0;
		// Steps into the first row until no rows remain. split(" ")[1] takes the move from both
		// "1. ♘b1-c3 (1) …" and "1... ♞b8-c6 …".
		while (!rami(albero).isEmpty()) {
			entra(albero, rami(albero).get(0).split(" ")[1]);
			passi++;
		}
		// Forty plies end at Black's 20th move, although the game goes on to move 24.
		assertEquals(40, passi);
		entra(albero, "");
		// One step back is the position after 20. Nb1, with the black knight still on c6; the next
		// is after 19... Nc6, with both knights out.
		assertEquals("r1bqkbnr/pppppppp/2n5/8/8/8/PPPPPPPP/RNBQKBNR", tavola(albero));
		entra(albero, "");
		assertEquals("r1bqkbnr/pppppppp/2n5/8/8/2N5/PPPPPPPP/R1BQKBNR", tavola(albero));
	}

	private static String esempio() throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/assets/example.pgn")), "UTF-8");
	}

	private static String partita(String eco, String mosse) {
		// Fixed tags and a 0-1 result; an ECO tag is added only when given.
		return "[Event \"E\"]\n[Site \"?\"]\n[Date \"2020.01.01\"]\n[Round \"1\"]\n[White \"Rossi, Mario\"]\n[Black \"Verdi, Giuseppe\"]\n"
				+ "[Result \"0-1\"]\n" + (eco != null ? "[ECO \"" + eco + "\"]\n" : "") + "\n" + mosse + " 0-1\n\n";
	}

	/** Knights out and back, the given number of moves, reaching no known opening. */
	private static String giri(int mosse) {
		String giri = "";
		// Each pass adds two full moves, knights out and then home. For an even n this gives
		// exactly n moves: giri(16) runs i = 1, 3, …, 15, which is 8 passes.
		for (int i = 1; i < mosse; i += 2)
			giri += i + ". Nc3 Nc6 " + (i + 1) + ". Nb1 Nb8 ";
		return giri;
	}

	private static Apertura apertura(String mosse) throws Exception {
		// Parses the text, computes the opening and returns it; the result is null when no known
		// position matched.
		Partita partita = Partita.getPartita(new BufferedReader(new StringReader(partita(null, mosse))));
		partita.setApertura();
		return partita.getApertura();
	}

	private static Activity albero(ListaPartiteActivity lista) throws Exception {
		Ospite.menu(lista, R.id.action_albero);
		Activity albero = Ospite.segui(lista);
		// Uses the same wait as the direct launch: no radice view may remain.
		Ospite.attendi(() -> albero.findViewById(R.id.radice) == null);
		return albero;
	}

	/** The tree row that holds this view. */
	private static View riga(View vista) {
		// Climbs parents until the subtree holds an avanti view; that ancestor is the row.
		while (vista.findViewById(R.id.avanti) == null)
			vista = (View) vista.getParent();
		return vista;
	}

	/** The tree's move rows: number, move and statistics. */
	static List<String> rami(Activity albero) {
		List<String> rami = new ArrayList<>();
		// The back row has an empty move text and is skipped. The " >" marker and double spaces
		// are removed so rows compare as single-spaced text.
		for (View mossa : Ospite.viste(albero.getWindow().getDecorView(), R.id.mossa))
			if (((TextView) mossa).length() > 0)
				rami.add(String.join(" ", Ospite.testi(riga(mossa))).replace(" >", "").replace("  ", " "));
		return rami;
	}

	/** Taps the row of this move, or the back row for "". */
	private static void entra(Activity albero, String mossa) throws Exception {
		// Uses the first row whose move text matches exactly, and throws if none does.
		for (View vista : Ospite.viste(albero.getWindow().getDecorView(), R.id.mossa))
			if (((TextView) vista).getText().toString().equals(mossa)) {
				View avanti = riga(vista).findViewById(R.id.avanti);
				avanti.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				avanti.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
				Ospite.lavora();
				return;
			}
		throw new AssertionError("no row " + mossa);
	}

	private static ScacchieraStatica scacchiera(Activity albero) {
		return Ospite.viste(albero.getWindow().getDecorView(), ScacchieraStatica.class).get(0);
	}

	private static String tavola(Activity albero) {
		// Posizione prints a FEN, whose placement field ends at the first space.
		String posizione = new Posizione(scacchiera(albero).getScacchiera()).toString();
		return posizione.substring(0, posizione.indexOf(' '));
	}

	private static List<String> eco(ListaPartiteActivity lista) throws Exception {
		// Ospite.lavora runs first so the list shows the result of the ECO pass before its rows
		// are read.
		Ospite.lavora();
		List<String> eco = new ArrayList<>();
		for (View vista : Ospite.viste(lista.getWindow().getDecorView(), R.id.list_row_eco))
			eco.add(((TextView) vista).getText().toString());
		return eco;
	}
}
