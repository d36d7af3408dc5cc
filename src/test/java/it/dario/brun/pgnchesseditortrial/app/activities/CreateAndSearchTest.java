/*
 * Drives the create-game screen and the search form, both opened from the game list's menu,
 * through their real views under Robolectric. In this trial build every completed action ends in a
 * locked dialog, so the tests check the steps before it: placing pieces on the board, choosing a
 * side, and each message the form gives for wrong input. The cerca helper presses Search, turns
 * the dialogs that appear into a list of strings, and closes them so the next press starts clean.
 * The search screen and the game store both keep static state, so pulisci resets both and then
 * opens a fresh game list.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Ospite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloCheckBox;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.Selezionatore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a game (job 19) and the local search form (job 20), both reached from the game list's
 * menu, and the checks of the search form.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAndSearchTest {

	/**
	 * A fresh game list for each test, the starting point for both menu actions.
	 */
	private ListaPartiteActivity lista;

	@Before
	public void pulisci() throws Exception {
		ListaPartite.removeAll();
		// The search screen keeps its last form in a static field.
		Field forma = RicercaActivity.class.getDeclaredField("currentPosition");
		forma.setAccessible(true);
		forma.set(null, null);
		lista = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class));
	}

	@Test
	public void job19PlaceRemovePiecesChooseSideCreateLocked() throws Exception {
		Ospite.menu(lista, R.id.action_crea);
		CreaPartitaActivity crea = Ospite.segui(lista);
		ScacchieraView s = Ospite.viste(crea.getWindow().getDecorView(), ScacchieraView.class).get(0);
		// The piece palette is the board's sibling, the second child of their common parent.
		ViewGroup tavolozza = (ViewGroup) ((ViewGroup) s.getParent()).getChildAt(1);
		// Each metti selects a palette entry by index and then touches the square at column, row.
		metti(s, tavolozza, 5, 4, 0);
		metti(s, tavolozza, 11, 4, 7);
		metti(s, tavolozza, 4, 3, 0);
		// A second touch on the square just filled takes the piece off again: the expected
		// position holds only the two kings, with White to move.
		tocca(s, 3, 0);
		assertEquals("4k3/8/8/8/8/8/8/4K3 w", new Posizione(s.getScacchiera()).toString());
		List<RadioButton> lati = Ospite.viste(crea.getWindow().getDecorView(), RadioButton.class);
		// The side buttons work as a pair: checking the second unchecks the first.
		lati.get(1).performClick();
		assertTrue(lati.get(1).isChecked());
		assertFalse(lati.get(0).isChecked());
		// Creating is locked: the trial dialog appears, and its no button closes it without
		// leaving any dialog fragment.
		crea.findViewById(R.id.creazione).performClick();
		Ospite.lavora();
		assertTrue(Ospite.dialogo(crea) instanceof FinestraDialogoProva);
		Ospite.premi(crea, R.id.button_no);
		assertEquals(null, Ospite.dialogo(crea));
	}

	@Test
	public void job20FormRejectsWrongInputSearchLocked() throws Exception {
		RicercaActivity r = ricerca();
		List<EditText> campi = campi(r);
		campi.get(2).setText("abc");
		// Letters in the Elo field give exactly one message.
		assertEquals(Collections.singletonList("Invalid Elo"), cerca(r));
		campi.get(2).setText("2000");
		// A surname without a first name, an ECO range and a date field pass every check, so
		// Search reaches the locked dialog.
		campi.get(1).setText("Rossi");
		campi.get(6).setText("B20");
		campi.get(7).setText("B99");
		campi.get(10).setText("2000");
		assertEquals(Collections.singletonList("locked"), cerca(r));
	}

	@Test
	public void formChecksNamesEcoEloAndPositionChoice() throws Exception {
		RicercaActivity r = ricerca();
		List<EditText> campi = campi(r);
		// Each case is a field index, a text and the expected message, and the field is emptied
		// afterwards so the cases don't build on each other. For example, field 0 with Anna and no
		// surname gives Invalid name, while job20 shows a surname alone passes; field 11 holding 5
		// is rejected as a date.
		String[][] casi = {{"0", "Anna", "Invalid name"}, {"6", "F10", "Invalid ECO"}, {"6", "b10", "Invalid ECO"},
				{"7", "B1x", "Invalid ECO"}, {"5", "-1", "Invalid Elo"}, {"10", "19x", "Invalid date"}, {"11", "5", "Invalid date"}};
		for (String[] caso : casi) {
			int i = Integer.parseInt(caso[0]);
			campi.get(i).setText(caso[1]);
			assertEquals(caso[1], Collections.singletonList(caso[2]), cerca(r));
			campi.get(i).setText("");
		}
		// Each ECO bound is valid on its own, but a range from B10 to A99 runs backwards and is
		// rejected.
		campi.get(6).setText("B10");
		campi.get(7).setText("A99");
		assertEquals(Collections.singletonList("Invalid ECO"), cerca(r));
		campi.get(7).setText("B10");
		campi.get(13).setText("2001");
		assertEquals(Collections.singletonList("locked"), cerca(r));
		// The check-box panels are taken in layout order. Clicking child 1 of panel 1 alone gives
		// Invalid position, checking panel 2 as well gives the choose-one message, and unchecking
		// panel 1 again lets the search through.
		List<PannelloCheckBox> scelte = Ospite.viste(r.getWindow().getDecorView(), PannelloCheckBox.class);
		scelte.get(1).getChildAt(1).performClick();
		assertEquals(Collections.singletonList("Invalid position"), cerca(r));
		scelte.get(2).getChildAt(1).performClick();
		assertEquals(Collections.singletonList("Choose one position search"), cerca(r));
		scelte.get(1).getChildAt(1).performClick();
		assertEquals(Collections.singletonList("locked"), cerca(r));
	}

	@Test
	public void formComesBackAsLeftWithAShortYear() throws Exception {
		RicercaActivity r = ricerca();
		List<EditText> campi = campi(r);
		campi.get(1).setText("Rossi");
		// These values stay in the form when it closes; month 3 and year 85 come back zero-padded
		// as 03 and 0085.
		campi.get(5).setText("2100");
		campi.get(6).setText("C20");
		campi.get(9).setText("3");
		campi.get(10).setText("85");
		campi.get(13).setText("2001");
		// Back ends in finish() on a device; Robolectric's own Back skips the app's finish().
		r.finish();
		// Opening the form again fills it from the static form kept by the last screen.
		r = ricerca();
		List<String> testi = new ArrayList<>();
		for (EditText e : campi(r))
			testi.add(e.getText().toString());
		// Fields left empty stay empty; only the padded fields differ from what was typed.
		assertEquals(Arrays.asList("", "Rossi", "", "", "", "2100", "C20", "", "", "03", "0085", "", "", "2001"), testi);
	}

	// --- helpers ---

	private RicercaActivity ricerca() throws Exception {
		Ospite.menu(lista, R.id.action_find);
		return Ospite.segui(lista);
	}

	/** White name, surname, Elo; Black name, surname, Elo; ECO from, to; day, month, year from and to. */
	private static List<EditText> campi(Activity r) {
		return Ospite.viste(r.getWindow().getDecorView(), EditText.class);
	}

	/** Presses "Search" and returns the messages shown ("locked" for the full-version dialog), closing them. */
	private static List<String> cerca(Activity r) throws Exception {
		// The Search button is the last Button inside the first Selezionatore.
		List<Button> b = Ospite.viste(Ospite.viste(r.getWindow().getDecorView(), Selezionatore.class).get(0), Button.class);
		b.get(b.size() - 1).performClick();
		Ospite.lavora();
		List<String> errori = new ArrayList<>();
		// Every fragment is taken as a dialog: a FinestraDialogoProva counts as locked, and any
		// other is cast to FinestraDialogo and read by its first text.
		for (Fragment f : r.getFragmentManager().getFragments()) {
			if (f instanceof FinestraDialogoProva)
				errori.add("locked");
			else
				errori.add(Ospite.testi(((FinestraDialogo) f).getDialog().getWindow().getDecorView()).get(0));
			((DialogFragment) f).dismiss();
		}
		// Runs the dismissals so that no fragment is left for the next call.
		Ospite.lavora();
		return errori;
	}

	private static void metti(ScacchieraView s, ViewGroup tavolozza, int pezzo, int x, int y) {
		// Clicking the palette entry selects it, and the touch that follows places it.
		tavolozza.getChildAt(pezzo).performClick();
		tocca(s, x, y);
	}

	private static void tocca(ScacchieraView s, int x, int y) {
		// A single ACTION_DOWN at (1, 1) in the square's own coordinates is enough for the square
		// to react.
		s.getCasa(x, y).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
