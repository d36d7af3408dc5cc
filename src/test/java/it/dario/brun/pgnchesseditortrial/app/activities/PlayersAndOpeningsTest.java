/*
 * Checks the player and opening screens against five hand-written games, so every count,
 * percentage and pie angle can be worked out from PARTITE. Each test loads its games into the
 * static ListaPartite through Ospite.lista and opens a screen from the game list's menu. It then
 * polls until the screen's list view exists and reads the rows back as strings with helpers shared
 * from TournamentsTest. Pies are read by intercepting drawArc on a Canvas subclass, and actions
 * that would open or edit further are expected to show the trial lock through bloccato. The
 * h1600dp qualifier gives every test a 1600dp-tall screen.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Ospite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.views.MossieraMini;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloMossaMini;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static it.dario.brun.pgnchesseditortrial.app.activities.TournamentsTest.bloccato;
import static it.dario.brun.pgnchesseditortrial.app.activities.TournamentsTest.righe;
import static it.dario.brun.pgnchesseditortrial.app.activities.TournamentsTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11-14: players, a player's dossier, openings, an opening's dossier, reached from the game
 * list's menu; and the statistics they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlayersAndOpeningsTest {

	/** Rossi: +1 -1 with White, +1 =1 with Black; D30 twice. */
	private static final String PARTITE =
			partita("Torneo A", "2020.01.10", "Rossi, Mario", "2300", "Bianchi, Luca", "2200", "1-0", "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6")
			+ partita("Torneo B", "2021.05.02", "Verdi, Giuseppe", "2250", "Rossi, Mario", "2350", "1/2-1/2", "1. d4 d5 2. c4 e6 3. Nc3 Nf6")
			+ partita("Torneo A", "2020.01.11", "Bianchi, Luca", "2210", "Rossi, Mario", "2320", "0-1", "1. e4 c5 2. Nf3 d6 3. d4 cxd4")
			+ partita("Torneo B", "2021.05.03", "Rossi, Mario", null, "Verdi, Giuseppe", null, "0-1", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5")
			+ partita("Torneo B", "2021.05.04", "Bianchi, Luca", "2220", "Verdi, Giuseppe", "2240", "1-0", "1. d4 d5 2. c4 e6");

	@Before
	public void svuota() {
		// The store is static, so each test starts from an empty list before it loads its own
		// games.
		ListaPartite.removeAll();
	}

	@Test
	public void job11PlayersListCountsSortsAndLocksEdit() throws Exception {
		Activity giocatori = giocatori(Ospite.lista(PARTITE));
		ListView lista = giocatori.findViewById(R.id.listview_giocatori);
		// Sorted by surname, with games counted for either colour: Rossi plays in games 1-4,
		// Bianchi in games 1, 3 and 5, Verdi in games 2, 4 and 5.
		assertEquals(Arrays.asList("Luca Bianchi 3 games", "Mario Rossi 4 games", "Giuseppe Verdi 3 games"), righe(lista));
		// The count sort puts the most games first, and pressing it again reverses the order,
		// moving Rossi from top to bottom.
		Ospite.menu(giocatori, R.id.numero);
		assertEquals("Mario Rossi 4 games", righe(lista).get(0));
		Ospite.menu(giocatori, R.id.numero);
		assertEquals("Mario Rossi 4 games", righe(lista).get(2));
		Ospite.menu(giocatori, R.id.nome);
		assertEquals(Arrays.asList("Luca Bianchi 3 games", "Mario Rossi 4 games", "Giuseppe Verdi 3 games"), righe(lista));

		// Row 1 is Rossi in name order; saving the edit hits the lock, and the first game's White
		// tag stays unchanged.
		shadowOf(lista).performItemClick(1);
		giocatori.findViewById(R.id.edit_button).performClick();
		View modifica = Ospite.dialogo(giocatori).getDialog().getWindow().getDecorView();
		assertTrue(Ospite.testi(modifica).containsAll(Arrays.asList("Mario", "Rossi")));
		modifica.findViewById(R.id.button_salva).performClick();
		bloccato(giocatori);
		assertEquals("Rossi, Mario", ListaPartite.getPartita(0).getWhite());
	}

	@Test
	public void job12PlayerDossierShowsResultsByColourListsAndTrees() throws Exception {
		Activity giocatori = giocatori(Ospite.lista(PARTITE));
		shadowOf((ListView) giocatori.findViewById(R.id.listview_giocatori)).performItemClick(1);
		giocatori.findViewById(R.id.open_button).performClick();
		Activity dossier = Ospite.segui(giocatori);
		// The dossier fills its views after it starts, so the test waits for the name view to
		// exist.
		Ospite.attendi(() -> dossier.findViewById(R.id.playername) != null);

		assertEquals("Mario Rossi", testo(dossier, R.id.playername));
		// Elo and date show the lowest and highest of Rossi's values. His ratings are 2300, 2350
		// and 2320, with one game unrated. His dates run from 2020.01.10 to 2021.05.03, shown day
		// first.
		assertEquals("Elo: 2300-2350", testo(dossier, R.id.playerelo));
		assertEquals("Date 10/01/2020-03/05/2021", testo(dossier, R.id.playerdata));
		assertEquals("4", testo(dossier, R.id.numepartite));
		// A draw counts as half a point: with White 1 of 2 is 50.0%, with Black 1.5 of 2 is 75.0%,
		// and in all 2.5 of 4 is 62.5%.
		assertEquals("+1 =0 -1 (50.0%)", testo(dossier, R.id.numepartitebianco));
		assertEquals("+1 =1 -0 (75.0%)", testo(dossier, R.id.numepartitenero));
		assertEquals("+2 =1 -1 (62.5%)", testo(dossier, R.id.numepartitetotale));
		// Pie angles are shares of 360: two wins, one draw and one loss out of four give 180, 90
		// and 90, and a result with no games draws no slice.
		assertEquals(Arrays.asList("win 180.0", "loss 180.0"), fette(dossier.findViewById(R.id.tortinobianco)));
		assertEquals(Arrays.asList("win 180.0", "draw 180.0"), fette(dossier.findViewById(R.id.tortinonero)));
		assertEquals(Arrays.asList("win 180.0", "draw 90.0", "loss 90.0"), fette(dossier.findViewById(R.id.tortino)));
		for (int id : new int[] {R.id.legendavinte, R.id.legendapatte, R.id.legendaperse})
			assertTrue(dossier.findViewById(id).isShown());

		// Each opponent row carries the opponent's Elo range and Rossi's score against them:
		// against Verdi a draw and a loss give 0.5 of 2, which is 25.0%, and only the rated game
		// adds to the range.
		assertEquals(Arrays.asList("Luca Bianchi (2200-2210) +2 =0 -0 (100.0%)", "Giuseppe Verdi (2250) +0 =1 -1 (25.0%)"),
				righe(dossier.findViewById(R.id.listview_avversari)));
		assertEquals(Arrays.asList("Ruy Lopez +1 =0 -0 (100.0%)", "Italian game +0 =0 -1 (0.0%)"),
				righe(dossier.findViewById(R.id.listview_aperture_bianco)));
		assertEquals(Arrays.asList("Sicilian defence +1 =0 -0 (100.0%)", "Queen's gambit +0 =1 -0 (50.0%)"),
				righe(dossier.findViewById(R.id.listview_aperture_nero)));
		assertEquals(Arrays.asList("Torneo B 02/05/2021-03/05/2021", "Torneo A 10/01/2020-11/01/2020"),
				righe(dossier.findViewById(R.id.listview_tornei)));

		// Each list is paired with its open button; selecting the first row and opening it must
		// end at the lock.
		int[][] bloccati = {{R.id.listview_avversari, R.id.giocatori_open_button},
				{R.id.listview_aperture_bianco, R.id.aperture_bianco_open_button},
				{R.id.listview_aperture_nero, R.id.aperture_nero_open_button},
				{R.id.listview_tornei, R.id.tornei_open_button}};
		for (int[] coppia : bloccati) {
			shadowOf((ListView) dossier.findViewById(coppia[0])).performItemClick(0);
			dossier.findViewById(coppia[1]).performClick();
			bloccato(dossier);
		}

		// The White tree counts Rossi's two e4 games, one won and one lost, so 50.0%; in the Black
		// tree each first move has one game, scored from Rossi's side.
		dossier.findViewById(R.id.aperture_bianco_albero_button).performClick();
		assertEquals(Arrays.asList("1. e2-e4 (2) (50.0%)"), TreeAndEcoTest.rami(albero(dossier)));
		dossier.findViewById(R.id.aperture_nero_albero_button).performClick();
		assertEquals(Arrays.asList("1. e2-e4 (1) (100.0%)", "1. d2-d4 (1) (50.0%)"), TreeAndEcoTest.rami(albero(dossier)));
	}

	@Test
	public void job13OpeningsListShowsCountsSortsAndLocksGames() throws Exception {
		Activity aperture = aperture(Ospite.lista(PARTITE));
		ListView lista = aperture.findViewById(R.id.listview_aperture);
		// One row per ECO code, in ascending code order at first, showing the main line and the
		// number of games; D30 counts games 2 and 5.
		assertEquals(Arrays.asList("B50 Sicilian defence 1. e4 c5 2. Nf3 d6 Games: 1",
				"C50 Giuoco Piano 1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 Games: 1",
				"C60 Ruy Lopez 1. e4 e5 2. Nf3 Nc6 3. Bb5 Games: 1",
				"D30 Queen's gambit declined 1. d4 d5 2. c4 e6 Games: 2"), righe(lista));
		// The games sort puts D30 first and keeps the rest in code order; choosing the ECO sort at
		// this point gives descending codes, the reverse of the first listing.
		Ospite.menu(aperture, R.id.partite);
		assertEquals(Arrays.asList("D30", "B50", "C50", "C60"), codici(lista));
		Ospite.menu(aperture, R.id.eco);
		assertEquals(Arrays.asList("D30", "C60", "C50", "B50"), codici(lista));

		// Opening the selected opening's games is locked.
		shadowOf(lista).performItemClick(0);
		aperture.findViewById(R.id.partite_button).performClick();
		bloccato(aperture);
	}

	@Test
	public void job14OpeningDossierShowsStatsPlayersBoardAndTree() throws Exception {
		Activity dossier = dossierD30(Ospite.lista(PARTITE));
		// D30 covers game 2, a draw, and game 5, a White win: 1 of 2 each, so 50.0%, and no Black
		// wins.
		assertEquals("D30", testo(dossier, R.id.openingname));
		assertEquals("Queen's gambit declined", testo(dossier, R.id.openingdescription));
		assertEquals("2", testo(dossier, R.id.numepartite));
		assertEquals("1 (50.0%)", testo(dossier, R.id.numevittoriebianco));
		assertEquals("1 (50.0%)", testo(dossier, R.id.numevittoriepatte));
		assertEquals("0 (0.0%)", testo(dossier, R.id.numevittorienero));
		assertEquals(Arrays.asList("win 180.0", "draw 180.0"), fette(dossier.findViewById(R.id.tortino)));
		// Average Elo per colour over these two games: White (2250 + 2220) / 2 = 2235, Black (2350
		// + 2240) / 2 = 2295.
		assertEquals("2235", testo(dossier, R.id.giocatoribiancoelo));
		assertEquals("2295", testo(dossier, R.id.giocatorinerooelo));
		assertEquals(Arrays.asList("Luca Bianchi (2220) +1 =0 -0 (100.0%)", "Giuseppe Verdi (2250) +0 =1 -0 (50.0%)"),
				righe(dossier.findViewById(R.id.listview_giocatori_bianco)));
		assertEquals(Arrays.asList("Mario Rossi (2350) +0 =1 -0 (50.0%)", "Giuseppe Verdi (2240) +0 =0 -1 (0.0%)"),
				righe(dossier.findViewById(R.id.listview_giocatori_nero)));

		MossieraMini mossiera = Ospite.viste(dossier.getWindow().getDecorView(), MossieraMini.class).get(0);
		List<PannelloMossaMini> mosse = Ospite.viste(mossiera, PannelloMossaMini.class);
		// The mini move list first shows the board after the opening's last move, 2...e6.
		assertEquals("rnbqkbnr/ppp2ppp/4p3/3p4/2PP4/8/PP2PPPP/RNBQKBNR", tavola(mossiera));
		// Touching child 1 of the panel at index 1 jumps to the board after 1.d4, and child 1 of
		// the panel at index 2 to the board after 2.c4.
		tocca(mosse.get(1).getChildAt(1));
		assertEquals("rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR", tavola(mossiera));
		tocca(mosse.get(2).getChildAt(1));
		assertEquals("rnbqkbnr/ppp1pppp/8/3p4/2PP4/8/PP2PPPP/RNBQKBNR", tavola(mossiera));

		shadowOf((ListView) dossier.findViewById(R.id.listview_giocatori_bianco)).performItemClick(0);
		dossier.findViewById(R.id.giocatori_bianco_open_button).performClick();
		bloccato(dossier);
		shadowOf((ListView) dossier.findViewById(R.id.listview_giocatori_nero)).performItemClick(0);
		dossier.findViewById(R.id.giocatori_nero_open_button).performClick();
		bloccato(dossier);

		dossier.findViewById(R.id.albero_button).performClick();
		// The tree screen is built from the intent it was given and is only created. The progress
		// view is taken before the wait, because the radice view can no longer be found once the
		// wait ends.
		Activity albero = Robolectric.buildActivity(AlberoActivity.class, shadowOf(dossier).getNextStartedActivity()).create().get();
		TextView progresso = (TextView) ((ViewGroup) albero.findViewById(R.id.radice)).getChildAt(2);
		Ospite.attendi(() -> albero.findViewById(R.id.radice) == null);
		// One branch for both games: a win and a draw for White give 1.5 of 2, which is 75.0%.
		assertEquals(Arrays.asList("1. d2-d4 (2) (75.0%)"), TreeAndEcoTest.rami(albero));
		assertEquals("progress over the opening's games", "100%", progresso.getText().toString());
	}

	@Test
	public void openingStatsCountOnlyFinishedGamesAndAverageOnlyRatedPlayers() throws Exception {
		// Three D30 games: one unfinished (*), one with the result 1/2 and one Black win, with
		// some ratings missing.
		String pgn = partita("A", "2020.01.01", "Rossi, Mario", "2200", "Verdi, Giuseppe", null, "*", "1. d4 d5 2. c4 e6")
				+ partita("A", "2020.01.02", "Bianchi, Luca", null, "Verdi, Giuseppe", null, "1/2", "1. d4 d5 2. c4 e6")
				+ partita("A", "2020.01.03", "Rossi, Mario", "2210", "Neri, Ugo", "2100", "0-1", "1. d4 d5 2. c4 e6");
		Activity dossier = dossierD30(Ospite.lista(pgn));
		// All three count as games, but only the draw and the Black win add to the results, each 1
		// of 3, shown as 33.33%.
		assertEquals("3", testo(dossier, R.id.numepartite));
		assertEquals("0 (0.0%)", testo(dossier, R.id.numevittoriebianco));
		assertEquals("1 (33.33%)", testo(dossier, R.id.numevittoriepatte));
		assertEquals("1 (33.33%)", testo(dossier, R.id.numevittorienero));
		// The averages skip unrated players: White is (2200 + 2210) / 2 = 2205 with Bianchi left
		// out, and Black is Neri's 2100 alone; Rossi's range spans both his ratings.
		assertEquals("2205", testo(dossier, R.id.giocatoribiancoelo));
		assertEquals("2100", testo(dossier, R.id.giocatorinerooelo));
		assertTrue(righe(dossier.findViewById(R.id.listview_giocatori_bianco)).get(0).startsWith("Mario Rossi (2200-2210) "));
	}

	private static String partita(String evento, String data, String bianco, String eloBianco, String nero,
			String eloNero, String risultato, String mosse) {
		// Builds one PGN game: seven fixed tags, Elo tags only when given, a blank line, the moves
		// followed by the result token, and a closing blank line before the next game.
		return "[Event \"" + evento + "\"]\n[Site \"Roma\"]\n[Date \"" + data + "\"]\n[Round \"1\"]\n[White \"" + bianco
				+ "\"]\n[Black \"" + nero + "\"]\n[Result \"" + risultato + "\"]\n"
				+ (eloBianco != null ? "[WhiteElo \"" + eloBianco + "\"]\n" : "")
				+ (eloNero != null ? "[BlackElo \"" + eloNero + "\"]\n" : "") + "\n" + mosse + " " + risultato + "\n\n";
	}

	private static Activity giocatori(ListaPartiteActivity lista) throws Exception {
		Ospite.menu(lista, R.id.action_giocatori);
		Activity giocatori = Ospite.segui(lista);
		// The list view isn't there as soon as segui returns, so the helper polls until it exists
		// before any row is read.
		Ospite.attendi(() -> giocatori.findViewById(R.id.listview_giocatori) != null);
		return giocatori;
	}

	private static Activity aperture(ListaPartiteActivity lista) throws Exception {
		Ospite.menu(lista, R.id.action_aperture);
		Activity aperture = Ospite.segui(lista);
		Ospite.attendi(() -> aperture.findViewById(R.id.listview_aperture) != null);
		return aperture;
	}

	private static Activity dossierD30(ListaPartiteActivity lista) throws Exception {
		Activity aperture = aperture(lista);
		ListView elenco = aperture.findViewById(R.id.listview_aperture);
		// Selects the D30 row by its code, so the helper works under any current sort.
		shadowOf(elenco).performItemClick(codici(elenco).indexOf("D30"));
		aperture.findViewById(R.id.open_button).performClick();
		Activity dossier = Ospite.segui(aperture);
		Ospite.attendi(() -> dossier.findViewById(R.id.openingname) != null);
		return dossier;
	}

	private static Activity albero(Activity da) throws Exception {
		Activity albero = Ospite.segui(da);
		// The tests read the tree only after the radice view can no longer be found.
		Ospite.attendi(() -> albero.findViewById(R.id.radice) == null);
		return albero;
	}

	private static List<String> codici(ListView lista) {
		List<String> codici = new ArrayList<>();
		// The ECO code is the first word of each row.
		for (String riga : righe(lista))
			codici.add(riga.split(" ")[0]);
		return codici;
	}

	/** The slices the pie fills, as result and angle. */
	private static List<String> fette(View torta) {
		List<String> fette = new ArrayList<>();
		torta.draw(new Canvas() {
			@Override
			public void drawArc(RectF ovale, float inizio, float ampiezza, boolean centro, Paint paint) {
				int colore = paint.getColor();
				// Only filled arcs count as slices, and outlined arcs are skipped. The three
				// result colours get names, and any other colour is shown as its int value.
				if (paint.getStyle() == Paint.Style.FILL)
					fette.add((colore == Color.argb(255, 0, 255, 100) ? "win " : colore == Color.argb(255, 254, 255, 130)
							? "draw " : colore == Color.argb(255, 255, 75, 20) ? "loss " : colore + " ") + ampiezza);
			}
		});
		return fette;
	}

	private static String tavola(MossieraMini mossiera) {
		String posizione = new Posizione(mossiera.getScacchieraView().getScacchiera()).toString();
		// Keeps only the board field of the position string, dropping everything from the first
		// space on.
		return posizione.substring(0, posizione.indexOf(' '));
	}

	private static void tocca(View vista) throws Exception {
		// A lone ACTION_DOWN selects the move, and pending work then runs so the board is redrawn
		// before it is read.
		vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Ospite.lavora();
	}
}
