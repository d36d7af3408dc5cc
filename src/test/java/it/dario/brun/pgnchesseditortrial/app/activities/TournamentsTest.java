/*
 * Drives the tournaments screens the way a user reaches them: games are loaded into the game list,
 * its menu opens the tournaments list, and a chosen row opens the dossier. Each test empties the
 * game list, builds its games with the partita helper and reads back what the screens show as
 * plain strings through the row and text helpers. The assertions pin the derived values: sort
 * orders, points per player, average ratings, round grouping and the per-player card. Locked
 * actions are checked by expecting the full-version dialog and dismissing it through bloccato.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Ospite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;
import it.dario.brun.pgnchesseditortrial.app.views.TrofeoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15-16: the tournaments list and a tournament's dossier, reached from the game list's menu;
 * and the points, standings and crosstable they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TournamentsTest {

	/** Beta 2, Alfa 1.5, Gamma 1.5, Delta 0; round 3 Alfa-Delta unfinished. */
	private static final String CIRCOLO =
			partita("1", "2020.03.01", "Alfa, Anna", "2400", "Beta, Bruno", "2300", "1/2-1/2")
			+ partita("1", "2020.03.01", "Gamma, Carla", "2200", "Delta, Dario", "2100", "1-0")
			+ partita("2", "2020.03.02", "Gamma, Carla", "2200", "Alfa, Anna", "2400", "0-1")
			+ partita("2", "2020.03.02", "Delta, Dario", "2100", "Beta, Bruno", "2300", "0-1")
			+ partita("3", "2020.03.03", "Alfa, Anna", "2400", "Delta, Dario", "2100", "*")
			+ partita("3", "2020.03.03", "Beta, Bruno", "2300", "Gamma, Carla", "2200", "1/2-1/2");

	/**
	 * ListaPartite is reached statically, so it is emptied before each test loads its own games.
	 */
	@Before
	public void svuota() {
		ListaPartite.removeAll();
	}

	@Test
	public void job15TournamentsListSortsAndLocksEditAndGames() throws Exception {
		// The example asset gives three tournaments, first listed alphabetically by event, each
		// row with start, end and game count.
		Activity tornei = tornei(Ospite.lista(new String(Files.readAllBytes(Paths.get("src/main/assets/example.pgn")), "UTF-8")));
		ListView lista = tornei.findViewById(R.id.listview_tornei);
		assertEquals(Arrays.asList("Casual game Start: 21/06/1851 End: 1910 3 games", "Hastings Start: 17/08/1895 End: 17/08/1895 1 games",
				"Vienna Start: 1872 End: 1872 1 games"), righe(lista));
		// Sorting by date gives 1851, 1872 and 1895 in that order; the name item applied
		// afterwards gives the reverse of alphabetical order.
		Ospite.menu(tornei, R.id.date);
		assertEquals(Arrays.asList("Casual game", "Vienna", "Hastings"), nomi(lista));
		Ospite.menu(tornei, R.id.nome);
		assertEquals(Arrays.asList("Vienna", "Hastings", "Casual game"), nomi(lista));

		// After the name sort, row 1 is Hastings, which the edit dialog must show before its save
		// runs into the lock.
		shadowOf(lista).performItemClick(1);
		tornei.findViewById(R.id.edit_button).performClick();
		View modifica = Ospite.dialogo(tornei).getDialog().getWindow().getDecorView();
		assertTrue(Ospite.testi(modifica).contains("Hastings"));
		modifica.findViewById(R.id.button_salva).performClick();
		// Saving an edited tournament and opening its games are both expected to raise the
		// full-version dialog instead of acting.
		bloccato(tornei);
		tornei.findViewById(R.id.partite_button).performClick();
		bloccato(tornei);
	}

	@Test
	public void job16TournamentDossierShowsStandingsPodiumRoundsAndCard() throws Exception {
		// CIRCOLO holds a single event, so the dossier helper's pick of row 0 opens it.
		Activity dossier = dossier(Ospite.lista(CIRCOLO));
		assertEquals("Circolo", testo(dossier, R.id.eventname));
		assertEquals("From: 01/03/2020  To: 03/03/2020", testo(dossier, R.id.eventdata));
		assertEquals("Site: Roma", testo(dossier, R.id.eventlocation));
		assertEquals("3", testo(dossier, R.id.eventround));
		assertEquals("4", testo(dossier, R.id.playercount));
		// The average is (2400 + 2300 + 2200 + 2100) / 4 = 2250.
		assertEquals("2250.0", testo(dossier, R.id.elomedio));
		ViewGroup classifica = dossier.findViewById(R.id.layout_classifica);
		// Beta draws, wins as Black and draws for 2.0. Alfa draws and wins, and the unfinished
		// round-3 game adds nothing, for 1.5. Gamma wins, loses and draws for 1.5, and Delta
		// scores 0. Alfa and Gamma are tied and appear in this order.
		assertEquals(Arrays.asList("1. Bruno Beta 2.0", "2. Anna Alfa 1.5", "3. Carla Gamma 1.5", "4. Dario Delta 0.0"), righe(classifica));
		assertEquals(Arrays.asList("Bruno Beta", "Anna Alfa", "Carla Gamma"), podio(dossier));

		// There is one round list per round, so three lists.
		List<View> turni = Ospite.viste(dossier.getWindow().getDecorView(), R.id.listview_turno);
		assertEquals(3, turni.size());
		assertEquals(Arrays.asList("Round: 1", "Round: 2", "Round: 3"), testiId(dossier, R.id.nometurno));
		assertEquals(Arrays.asList("Anna Alfa(2400) - Bruno Beta(2300) 1/2-1/2", "Carla Gamma(2200) - Dario Delta(2100) 1-0"),
				righe((ListView) turni.get(0)));

		// The second standings row is Alfa. The card shows the own rating 2400 and the opponents'
		// average (2300 + 2200 + 2100) / 3 = 2200. The score is 1.5 out of 3 games, because the
		// unfinished game still counts as played.
		tocca(classifica.getChildAt(1));
		ViewGroup cartellino = dossier.findViewById(R.id.layout_cartellino);
		assertEquals(Arrays.asList("Anna Alfa", "2400.0", "2200.0", "1.5/3"), testiId(dossier, R.id.nomegiocatore, R.id.playerelo,
				R.id.avversarielo, R.id.avversariscore));
		List<String> righe = righe((ViewGroup) cartellino.findViewById(R.id.listview_giocatori));
		assertEquals(Arrays.asList("Rd Col Opponent Elo Res", "1 W Bruno Beta 2300 0.5", "2 B Carla Gamma 2200 1.0"), righe.subList(0, 3));
		// Only the start of the round-3 row is fixed; the result cell may be anything except a
		// win.
		assertTrue(righe.get(3).startsWith("3 W Dario Delta 2100 "));
		assertNotEquals("unfinished game shown as a win", "3 W Dario Delta 2100 1.0", righe.get(3));
		// Tapping another row replaces the card instead of adding a second one, so
		// layout_cartellino keeps one child.
		tocca(classifica.getChildAt(0));
		assertEquals("Bruno Beta", testiId(dossier, R.id.nomegiocatore).get(0));
		assertEquals(1, cartellino.getChildCount());

		// The round's buttons sit in the list view's parent, not in the list itself.
		View turno = (View) turni.get(1).getParent();
		shadowOf((ListView) turni.get(1)).performItemClick(0);
		turno.findViewById(R.id.giocatori_open_button).performClick();
		bloccato(dossier);
		turno.findViewById(R.id.giocatori_open_all_button).performClick();
		bloccato(dossier);
	}

	@Test
	public void dossierWithoutATournamentShowsAnEmptyOne() throws Exception {
		// Started with no extras, the dossier has no tournament and falls back to "?" and 0.
		Activity dossier = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ActivityDossierTorneo.class));
		Ospite.attendi(() -> dossier.findViewById(R.id.eventname) != null);
		assertEquals(Arrays.asList("?", "0", "?"), Arrays.asList(testo(dossier, R.id.eventname), testo(dossier, R.id.playercount),
				testo(dossier, R.id.elomedio)));
		assertEquals(Arrays.asList("?"), podio(dossier));
	}

	@Test
	public void standingsAndCardFollowRoundNumbersAndShortDraws() throws Exception {
		// Round tags are out of order and some carry sub-rounds. Some ratings are missing, and two
		// games end in the short draw "1/2".
		String pgn = partita("10", "2020.03.10", "Alfa, Anna", null, "Beta, Bruno", "2300", "0-1")
				+ partita("2.2", "2020.03.02", "Gamma, Carla", "2200", "Delta, Dario", null, "1/2")
				+ partita("9", "2020.03.09", "Delta, Dario", null, "Alfa, Anna", "2380", "1/2")
				+ partita("2.10", "2020.03.02", "Gamma, Carla", "2200", "Alfa, Anna", "2400", "1-0")
				+ partita("2.9", "2020.03.02", "Beta, Bruno", "2300", "Delta, Dario", null, "1-0");
		Activity dossier = dossier(Ospite.lista(pgn));
		// Alfa's two ratings, 2380 and 2400, give 2390 on the card. With 2300, 2200 and no rating
		// for Delta, the mean is 2296.67, shown as 2296.0, so the fraction is dropped.
		assertEquals("2296.0", testo(dossier, R.id.elomedio));
		ViewGroup classifica = dossier.findViewById(R.id.layout_classifica);
		// A short "1/2" counts half a point. Beta scores 1 + 1, Gamma 0.5 + 1, Delta 0.5 + 0.5 +
		// 0, and Alfa 0 + 0.5 + 0.
		assertEquals(Arrays.asList("1. Bruno Beta 2.0", "2. Carla Gamma 1.5", "3. Dario Delta 1.0", "4. Anna Alfa 0.5"), righe(classifica));
		// Rounds sort by number, so 10 follows 9. Sub-rounds 2.2, 2.9 and 2.10 all fall under
		// round 2 and are listed by sub-round number (2, 9, 10) rather than as strings.
		assertEquals(Arrays.asList("Round: 2", "Round: 9", "Round: 10"), testiId(dossier, R.id.nometurno));
		// A player with no rating tag gets no parenthesised Elo in the round rows.
		assertEquals(Arrays.asList("Carla Gamma(2200) - Dario Delta 1/2", "Bruno Beta(2300) - Dario Delta 1-0",
				"Carla Gamma(2200) - Anna Alfa(2400) 1-0"), righe((ListView) Ospite.viste(dossier.getWindow().getDecorView(), R.id.listview_turno).get(0)));

		// The fourth row is Alfa. The opponents' average (2200 + 2300) / 2 = 2250 leaves out
		// Delta's missing rating, which the card shows as "?".
		tocca(classifica.getChildAt(3));
		assertEquals(Arrays.asList("Anna Alfa", "2390.0", "2250.0", "0.5/3"), testiId(dossier, R.id.nomegiocatore, R.id.playerelo,
				R.id.avversarielo, R.id.avversariscore));
		assertEquals(Arrays.asList("Rd Col Opponent Elo Res", "2 B Carla Gamma 2200 0.0", "9 B Dario Delta ? 0.5",
				"10 W Bruno Beta 2300 0.0"), righe((ViewGroup) dossier.findViewById(R.id.layout_cartellino).findViewById(R.id.listview_giocatori)));
	}

	/**
	 * Builds one Circolo game in Roma with the seven tags. An Elo tag is added only when given,
	 * and the text is 1. e4 e5 followed by the result.
	 */
	private static String partita(String turno, String data, String bianco, String eloBianco, String nero, String eloNero,
			String risultato) {
		return "[Event \"Circolo\"]\n[Site \"Roma\"]\n[Date \"" + data + "\"]\n[Round \"" + turno + "\"]\n[White \"" + bianco
				+ "\"]\n[Black \"" + nero + "\"]\n[Result \"" + risultato + "\"]\n"
				+ (eloBianco != null ? "[WhiteElo \"" + eloBianco + "\"]\n" : "")
				+ (eloNero != null ? "[BlackElo \"" + eloNero + "\"]\n" : "") + "\n1. e4 e5 " + risultato + "\n\n";
	}

	/**
	 * Opens the tournaments screen from the list's menu and waits for its list view before
	 * returning it.
	 */
	private static Activity tornei(ListaPartiteActivity lista) throws Exception {
		Ospite.menu(lista, R.id.action_tornei);
		Activity tornei = Ospite.segui(lista);
		Ospite.attendi(() -> tornei.findViewById(R.id.listview_tornei) != null);
		return tornei;
	}

	private static Activity dossier(ListaPartiteActivity lista) throws Exception {
		Activity tornei = tornei(lista);
		// Always opens row 0, so callers load a single tournament or want whichever sorts first.
		shadowOf((ListView) tornei.findViewById(R.id.listview_tornei)).performItemClick(0);
		tornei.findViewById(R.id.open_button).performClick();
		Activity dossier = Ospite.segui(tornei);
		Ospite.attendi(() -> dossier.findViewById(R.id.eventname) != null);
		return dossier;
	}

	/** The podium's names: first, second, third. */
	private static List<String> podio(Activity dossier) {
		List<String> podio = new ArrayList<>();
		// Scanning podiera before podierabassa gives the asserted order; children that are not
		// TrofeoView are skipped.
		for (int id : new int[] {R.id.podiera, R.id.podierabassa}) {
			ViewGroup gradino = dossier.findViewById(id);
			for (int i = 0; i < gradino.getChildCount(); i++)
				if (gradino.getChildAt(i) instanceof TrofeoView)
					podio.add(((TrofeoView) gradino.getChildAt(i)).getPlayer());
		}
		return podio;
	}

	/**
	 * Expects the full-version dialog, dismisses it with "no" and checks it is gone; other tests
	 * in the package use it too.
	 */
	static void bloccato(Activity activity) throws Exception {
		assertTrue(Ospite.dialogo(activity) instanceof FinestraDialogoProva);
		Ospite.premi(activity, R.id.button_no);
		assertFalse(Ospite.dialogo(activity) instanceof FinestraDialogoProva);
	}

	private static void tocca(View vista) throws Exception {
		// A down and an up at (1, 1) form a tap for views that react to touch events, and the
		// screen is read only after Ospite.lavora.
		vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Ospite.lavora();
	}

	static String testo(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of every view with these ids, in layout order. */
	private static List<String> testiId(Activity activity, int... ids) {
		// Results are grouped by id, with all views of the first id before the next, not
		// interleaved per row.
		List<String> testi = new ArrayList<>();
		for (int id : ids)
			for (View vista : Ospite.viste(activity.getWindow().getDecorView(), id))
				testi.add(((TextView) vista).getText().toString());
		return testi;
	}

	/**
	 * Each child row becomes its texts joined by single spaces. A ListView has children only for
	 * laid-out rows, and the h1600dp screen gives room for all of them.
	 */
	static List<String> righe(ViewGroup lista) {
		List<String> righe = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++)
			righe.add(String.join(" ", Ospite.testi(lista.getChildAt(i))));
		return righe;
	}

	/**
	 * Reads only the event-name cell of each row.
	 */
	private static List<String> nomi(ListView lista) {
		List<String> nomi = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++)
			nomi.add(((TextView) lista.getChildAt(i).findViewById(R.id.list_row_event)).getText().toString());
		return nomi;
	}
}
