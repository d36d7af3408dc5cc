/*
 * Opens games in the viewer the way the app does: a PGN file is handed to the game list and the
 * open button is pressed. Touch events and clicks then drive the move list, the button bar, the
 * menu and the board. The static lista keeps the game list so riapri can go back and open another
 * row; apri replaces it for each new PGN. tavola reads the board back as FEN placement, mosse
 * reads the move list as row texts, and prova checks locked features by expecting the full-version
 * dialog.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.Ospite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoPromozione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;
import it.dario.brun.pgnchesseditortrial.app.views.CasaView;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloMossa;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloPartita;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.TextViewColorata;
import it.dario.brun.pgnchesseditortrial.app.views.TextViewCommento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game viewer, opened from the game list as the app does (jobs 21 to 25), and the rules its
 * move list, menu and board rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * The seven tags shared by every PGN in these tests.
	 */
	private static final String TAGS = "[Event \"Test Cup\"]\n[Site \"Rome\"]\n[Date \"2020.05.01\"]\n[Round \"1\"]\n"
			+ "[White \"Rossi, Anna\"]\n[Black \"Bianchi, Luca\"]\n[Result \"1-0\"]\n";
	/**
	 * The main line runs to 5. O-O with two comments, a $1 annotation and a 2. f4 exf4 variation.
	 */
	private static final String PGN = TAGS + "[WhiteElo \"2400\"]\n\n1. e4 {King pawn} e5 2. Nf3 (2. f4 exf4) 2... Nc6 "
			+ "3. Bb5 $1 a6 4. Ba4 {Morphy} Nf6 5. O-O 1-0\n\n";
	/**
	 * Placements for the start, after e4, e5, Nf3, the variation's f4, Ba4 and Nf6, and after O-O.
	 */
	private static final String INIZIO = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR";
	private static final String E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR";
	private static final String E5 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR";
	private static final String NF3 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R";
	private static final String F4 = "rnbqkbnr/pppp1ppp/8/4p3/4PP2/8/PPPP2PP/RNBQKBNR";
	private static final String BA4 = "r1bqkbnr/1ppp1ppp/p1n5/4p3/B3P3/5N2/PPPP1PPP/RNBQK2R";
	private static final String NF6 = "r1bqkb1r/1ppp1ppp/p1n2n2/4p3/B3P3/5N2/PPPP1PPP/RNBQK2R";
	private static final String FINE = "r1bqkb1r/1ppp1ppp/p1n2n2/4p3/B3P3/5N2/PPPP1PPP/RNBQ1RK1";
	/** From a FEN, with a variation that holds another. */
	private static final String DAL_FEN = TAGS + "[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]\n\n1. e4 (1. e3 Kd7 (1... Ke7 2. Kd2)) "
			+ "1... Kd7 2. Kd2 1-0\n\n";
	/**
	 * The main line's rows as shown: move numbers are separate entries, pieces appear as symbols,
	 * $1 appears as "!", and the f4 variation is folded away.
	 */
	private static final List<String> RIGHE = Arrays.asList("1", "e2-e4", "e7-e5", "2", "♘g1-f3", "♞b8-c6", "3", "♗f1-b5!", "a7-a6",
			"4", "♗b5-a4", "♞g8-f6", "5", "O-O");

	/**
	 * Set by apri and reused by riapri to return to the same list.
	 */
	private static ListaPartiteActivity lista;

	@Before
	public void pulisci() {
		ListaPartite.removeAll();
	}

	@Test
	public void job21OpenShowsHeaderBoardCommentAndMoves() throws Exception {
		ViewPartitaActivity v = apri(PGN + DAL_FEN);
		// The header shows C70 with its name, although the PGN has no ECO tag.
		assertEquals(Arrays.asList("Anna Rossi(2400) - Luca Bianchi", "1-0", "C70 Ruy Lopez"), intestazione(v));
		assertEquals(BA4, tavola(v));
		assertEquals("Morphy", commento(v));
		assertEquals(RIGHE, mosse(v));
		// Left inside a variation, a game opens again on the main line's move before it.
		tocca(cella(v, 2, 1), TextViewColorata.getMaxDimension(v));
		tocca(cella(v, 3, 2), 1);
		v = riapri(v, 0);
		assertEquals(Arrays.asList(RIGHE, "e7-e5", E5), Arrays.asList(mosse(v), marcata(v), tavola(v)));
		// Forward (button 6) steps on from the restored e7-e5.
		pulsanti(v).get(6).performClick();
		assertEquals(Arrays.asList("♘g1-f3", NF3), Arrays.asList(marcata(v), tavola(v)));
		v = riapri(v, 1);
		// In the FEN game, unfolding the outer and then the nested variation and marking 1... Ke7
		// puts the king on e7 after 1. e3.
		tocca(cella(v, 1, 1), TextViewColorata.getMaxDimension(v));
		tocca(cella(v, 2, 2), TextViewColorata.getMaxDimension(v));
		tocca(cella(v, 3, 2), 1);
		assertEquals("8/4k3/8/8/8/4P3/8/4K3", tavola(v));
		v = riapri(v, 1);
		assertEquals(Arrays.asList("e2-e4", "4k3/8/8/8/4P3/8/8/4K3"), Arrays.asList(marcata(v), tavola(v)));
		pulsanti(v).get(6).performClick();
		pulsanti(v).get(6).performClick();
		assertEquals(Arrays.asList("♔e1-d2", "8/3k4/8/8/4P3/8/3K4/8"), Arrays.asList(marcata(v), tavola(v)));
		// Back (button 3) undoes 2. Kd2, returning the king to e1.
		pulsanti(v).get(3).performClick();
		assertEquals("8/3k4/8/8/4P3/8/8/4K3", tavola(v));
	}

	@Test
	public void job22TapStepPlayAndVariations() throws Exception {
		ViewPartitaActivity v = apri(PGN);
		// Marking e2-e4 shows its comment.
		tocca(cella(v, 1, 1), 1);
		assertEquals(E4, tavola(v));
		assertEquals("King pawn", commento(v));
		List<ImageButton> b = pulsanti(v);
		// The bar order is start 2, back 3, play 4, pause 5, forward 6, end 7.
		b.get(2).performClick();
		assertEquals(INIZIO, tavola(v));
		b.get(6).performClick();
		b.get(6).performClick();
		assertEquals(E5, tavola(v));
		b.get(3).performClick();
		assertEquals(E4, tavola(v));
		b.get(7).performClick();
		assertEquals(FINE, tavola(v));
		b.get(2).performClick();
		// A short pause between the played moves keeps the test quick.
		long pausa = Mossiera.PAUSE;
		// PAUSE is static, so the finally block restores it for the other tests.
		Mossiera.PAUSE = 50;
		try {
			b.get(4).performClick();
			// Forward is hidden while play runs.
			assertEquals(View.INVISIBLE, b.get(6).getVisibility());
			Ospite.attendi(() -> !tavola(v).equals(INIZIO));
			b.get(5).performClick();
			// After pause, waiting four pauses must leave the board unchanged, and forward shows
			// again.
			String fermo = tavola(v);
			Thread.sleep(4 * Mossiera.PAUSE);
			Ospite.lavora();
			assertEquals(fermo, tavola(v));
			assertEquals(View.VISIBLE, b.get(6).getVisibility());
		} finally {
			Mossiera.PAUSE = pausa;
		}
		float destra = TextViewColorata.getMaxDimension(v);
		// A right-edge tap on row 2 unfolds 2. f4 exf4 as entries 6 to 8, and the same tap folds
		// it again.
		tocca(cella(v, 2, 1), destra);
		assertEquals(Arrays.asList("2", "f2-f4", "e5xf4"), mosse(v).subList(6, 9));
		tocca(cella(v, 3, 1), 1);
		assertEquals(F4, tavola(v));
		tocca(cella(v, 2, 1), destra);
		assertEquals(RIGHE, mosse(v));
	}

	@Test
	public void job23LongPressAddsSymbolDeletesAndPromotes() throws Exception {
		ViewPartitaActivity v = apri(PGN);
		// The long-press menu's symbol item opens a dialog, and its second choice appends "?" to
		// e2-e4.
		voce(premiALungo(cella(v, 1, 1)), R.id.simbolo);
		ViewGroup simboli = Ospite.dialogo(v).getDialog().findViewById(R.id.layout_sinistro);
		simboli.getChildAt(1).performClick();
		Ospite.lavora();
		assertEquals("e2-e4?", mosse(v).get(1));
		// Deleting 5. O-O drops its number row and its move, leaving 12 entries, and the board
		// falls back to the position after 4... Nf6.
		voce(premiALungo(cella(v, 5, 1)), R.id.cancella);
		assertEquals(RIGHE.subList(2, 12), mosse(v).subList(2, mosse(v).size()));
		assertEquals(NF6, tavola(v));
		tocca(cella(v, 2, 1), TextViewColorata.getMaxDimension(v));
		// Promoting the variation's f2-f4 makes it the line shown after move 1, and the former
		// main line is no longer listed.
		voce(premiALungo(cella(v, 3, 1)), R.id.promuovi);
		assertEquals(Arrays.asList("1", "e2-e4?", "e7-e5", "2", "f2-f4", "e5xf4"), mosse(v));
	}

	@Test
	public void job24MenuItemsWork() throws Exception {
		// These grants let the picture save write its files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ViewPartitaActivity v = apri(PGN);
		ScacchieraView s = Ospite.viste(v.getWindow().getDecorView(), ScacchieraView.class).get(0);
		// Square (0, 0) starts at the left edge; item 0 flips the board and moves it seven squares
		// right.
		assertEquals(0, s.getCasa(0, 0).getLeft());
		menu(v, 0);
		assertEquals(7 * CasaView.getDIMENSIONE(), s.getCasa(0, 0).getLeft());
		menu(v, 1);
		// Item 1 lists the tags, including the Elo tag.
		List<String> info = Ospite.testi(Ospite.dialogo(v).getDialog().getWindow().getDecorView());
		assertTrue(info.containsAll(Arrays.asList("Test Cup", "Rome", "Anna Rossi", "Luca Bianchi", "WhiteElo:", "2400")));
		Ospite.dialogo(v).getDialog().cancel();
		menu(v, 2);
		assertTrue(Ospite.testi(Ospite.dialogo(v).getDialog().getWindow().getDecorView()).contains("Test Cup"));
		// Saving edited tags is locked, and "yes" is checked to open the store page.
		Ospite.premi(v, R.id.button_salva);
		prova(v, true);
		Ospite.premi(v, R.id.button_indietro);
		menu(v, 3);
		((EditText) Ospite.dialogo(v).getDialog().findViewById(R.id.insert_name)).setText("Rome 2020");
		Ospite.premi(v, R.id.button_salva);
		// Item 3 inserts the picture into MediaStore under the typed name and creates the Pictures
		// folder in the app's files.
		ContentValues foto = shadowOf(v.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Rome 2020", foto.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(new File(v.getFilesDir(), "PGNChessEditorTrial/Pictures").isDirectory());
		menu(v, 4);
		String pgn = appunti(v);
		// The exported PGN has a space before the closing bracket and no "2..." before Nc6.
		assertEquals(TAGS + "[WhiteElo \"2400\"]\n\n1. e4 {King pawn} e5 2. Nf3 (2. f4 exf4 ) Nc6 3. Bb5 $1 a6 4. Ba4 {Morphy} Nf6 "
				+ "5. O-O 1-0\n\n", pgn);
		menu(v, 5);
		// Item 5 copies the placement plus the side to move; after 4. Ba4 it is Black's turn.
		assertEquals(BA4 + " b", appunti(v));
		menu(v, 8);
		// Item 8 shares the same PGN text through ACTION_SEND, and item 6 is locked.
		Intent condividi = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, condividi.getAction());
		assertEquals(pgn, condividi.getStringExtra(Intent.EXTRA_TEXT));
		menu(v, 6);
		prova(v, false);
	}

	@Test
	public void job25MoveCommentAndEngineLockedPanelResizes() throws Exception {
		ViewPartitaActivity v = apri(PGN);
		pulsanti(v).get(7).performClick();
		// Dragging the f8 bishop to e7 at the end of the game is locked.
		muovi(v, "f8", "e7");
		prova(v, false);
		Ospite.viste(v.getWindow().getDecorView(), TextViewCommento.class).get(0).performClick();
		Ospite.lavora();
		Ospite.premi(v, R.id.button_salva);
		prova(v, false);
		// Each of the engine popup's four entries is locked.
		for (int i = 0; i < 4; i++) {
			pulsanti(v).get(0).performClick();
			Ospite.lavora();
			ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
			shadowOf(l).performItemClick(i);
			prova(v, false);
		}
		// The engine panel is child 4 of the layout root. Its first child toggles the panel
		// between four times its height and the original height.
		ViewGroup radice = (ViewGroup) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
		View motore = radice.getChildAt(4);
		int alto = motore.getHeight();
		((ViewGroup) motore).getChildAt(0).performClick();
		Ospite.lavora();
		assertEquals(4 * alto, motore.getHeight());
		((ViewGroup) motore).getChildAt(0).performClick();
		Ospite.lavora();
		assertEquals(alto, motore.getHeight());
	}

	@Test
	public void copyLeavesTheMarkedMoveAndCopyFenTakesItsSide() throws Exception {
		ViewPartitaActivity v = apri(PGN);
		menu(v, 4);
		// Copying the PGN leaves 4. Ba4 marked.
		assertEquals(BA4, tavola(v));
		menu(v, 5);
		assertEquals(BA4 + " b", appunti(v));
		tocca(cella(v, 2, 1), TextViewColorata.getMaxDimension(v));
		tocca(cella(v, 3, 1), 1);
		menu(v, 5);
		assertEquals(F4 + " b", appunti(v));
		// This game starts from a FEN with Black to move, so its start position copies with "b".
		v = apri(TAGS + "[FEN \"4k3/8/8/8/8/8/4P3/4K3 b - - 0 1\"]\n\n1... Kd7 2. e4 1-0\n\n");
		pulsanti(v).get(2).performClick();
		menu(v, 5);
		assertEquals("4k3/8/8/8/8/8/4P3/4K3 b", appunti(v));
	}

	@Test
	public void deletingAVariationLeavesItsMarkerHarmless() throws Exception {
		ViewPartitaActivity v = apri(PGN);
		float destra = TextViewColorata.getMaxDimension(v);
		tocca(cella(v, 2, 1), destra);
		// Deleting the variation's f2-f4 removes the variation. The rows match RIGHE again, and
		// the board shows the position after Nf3. Tapping the leftover marker changes nothing.
		voce(premiALungo(cella(v, 3, 1)), R.id.cancella);
		assertEquals(RIGHE, mosse(v));
		assertEquals(NF3, tavola(v));
		tocca(cella(v, 2, 1), destra);
		assertEquals(RIGHE, mosse(v));
	}

	@Test
	public void boardMovesFollowCastlingAndPromotionRules() throws Exception {
		String apertura = TAGS + "\n1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. ";
		// Castling on move 5 is legal only when neither the king nor the h1 rook has moved. Ke2-e1
		// and Rg1-h1 bring them home but lose the right, so only the first game's castle reaches
		// the full-version lock.
		String[] mosse = {"d3 Nf6 5. c3 d6", "Ke2 Nf6 5. Ke1 d6", "Rg1 Nf6 5. Rh1 d6"};
		for (int i = 0; i < mosse.length; i++) {
			ViewPartitaActivity v = apri(apertura + mosse[i] + " 1-0\n\n");
			pulsanti(v).get(7).performClick();
			muovi(v, "e1", "g1");
			assertEquals(mosse[i], i == 0, Ospite.dialogo(v) instanceof FinestraDialogoProva);
		}
		// The black rook on f8 covers f2, so Ke1-f2 is refused and no dialog opens; b7-b8 then
		// opens the promotion dialog.
		ViewPartitaActivity v = apri(TAGS + "[FEN \"5r2/1P2k3/8/8/8/8/8/4K3 w - - 0 1\"]\n\n1-0\n\n");
		muovi(v, "e1", "f2");
		assertEquals(null, Ospite.dialogo(v));
		muovi(v, "b7", "b8");
		assertTrue(Ospite.dialogo(v) instanceof FinestraDialogoPromozione);
		((ViewGroup) Ospite.dialogo(v).getView().findViewById(R.id.principale)).getChildAt(2).performClick();
		prova(v, false);
	}

	// --- helpers ---

	/** Loads the games as a file handed to the game list, selects the first row and opens it. */
	private static ViewPartitaActivity apri(String pgn) throws Exception {
		File f = File.createTempFile("viewer", ".pgn");
		f.deleteOnExit();
		Files.write(f.toPath(), pgn.getBytes("UTF-8"));
		ListaPartite.removeAll();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class);
		lista = Ospite.avvia(intent);
		// The expected count is the number of "[Event " tags. The text starts with one, so split
		// keeps a leading empty part, and length - 1 equals the games: 2 for PGN + DAL_FEN.
		Ospite.attendi(() -> ListaPartite.getNumPartite() == pgn.split("\\[Event ").length - 1);
		return riapri(null, 0);
	}

	/** Goes back from the viewer, if one is open, to the game list and opens the game in this row. */
	private static ViewPartitaActivity riapri(ViewPartitaActivity v, int riga) throws Exception {
		// Going back returns to the game list before the row is opened.
		if (v != null)
			v.onBackPressed();
		Ospite.lavora();
		shadowOf((ListView) lista.findViewById(R.id.listview_partite)).performItemClick(riga);
		lista.findViewById(R.id.open_button).performClick();
		return Ospite.segui(lista);
	}

	/** The text of the marked move among the shown rows. */
	private static String marcata(Activity v) {
		for (TextViewColorata t : Ospite.viste(v.getWindow().getDecorView(), TextViewColorata.class))
			if (t.getSelezionato() && t.isShown())
				return t.getText().toString();
		return null;
	}

	/** The placement the board's squares show, as in a FEN. */
	private static String tavola(Activity v) {
		ScacchieraView s = Ospite.viste(v.getWindow().getDecorView(), ScacchieraView.class).get(0);
		StringBuilder b = new StringBuilder();
		// y runs 7 down to 0 to give ranks 8 to 1 as in FEN. Colour -1 is written in uppercase,
		// which the white pieces in the constants confirm.
		for (int y = 7; y >= 0; y--) {
			int vuote = 0;
			for (int x = 0; x < 8; x++) {
				Pezzo p = s.getCasa(x, y).getCasa().getOccupante();
				if (p == null) {
					vuote++;
					continue;
				}
				if (vuote > 0)
					b.append(vuote);
				vuote = 0;
				// Pawns are written as P directly; other pieces use their toString.
				String l = p instanceof Pedone ? "P" : p.toString();
				b.append(p.getColore() == -1 ? l : l.toLowerCase());
			}
			// A rank that ends in empty squares still writes the count, for example "4k3".
			b.append(vuote > 0 ? "" + vuote : "").append(y > 0 ? "/" : "");
		}
		return b.toString();
	}

	/** The texts of the rows of the move list, header row first. */
	private static List<String> mosse(Activity v) {
		List<String> l = new ArrayList<>();
		for (PannelloMossa p : Ospite.viste(v.getWindow().getDecorView(), PannelloMossa.class))
			l.addAll(Ospite.testi(p));
		return l;
	}

	/** The white (1) or black (2) cell of the shown row. */
	private static View cella(Activity v, int riga, int lato) {
		// In a row, child 0 is the move number; row 1 holds move 1, so row 0 is the header.
		return Ospite.viste(v.getWindow().getDecorView(), PannelloMossa.class).get(riga).getChildAt(lato);
	}

	private static String commento(Activity v) {
		return Ospite.viste(v.getWindow().getDecorView(), TextViewCommento.class).get(0).getText().toString();
	}

	/** The texts the header panel draws. Legacy graphics measure text by its length, so a
	 * one-pixel panel stops the panel's font fitting at once. */
	private static List<String> intestazione(Activity v) {
		List<String> l = new ArrayList<>();
		View p = Ospite.viste(v.getWindow().getDecorView(), PannelloPartita.class).get(0);
		p.layout(0, 0, 1, 1);
		// The canvas records each drawText string instead of drawing it.
		p.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String testo, float x, float y, Paint paint) {
				l.add(testo);
			}
		});
		return l;
	}

	/** The bar: engine, menu, start, back, play, pause, forward, end. */
	private static List<ImageButton> pulsanti(Activity v) {
		return Ospite.viste(v.getWindow().getDecorView(), ImageButton.class);
	}

	private static void tocca(View cella, float x) throws Exception {
		// x picks the part of the cell that is hit: 1 for the move itself, getMaxDimension for the
		// variation marker at the right edge.
		cella.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		cella.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		Ospite.lavora();
	}

	/** Holds a finger on the move past the half second the menu waits for. */
	private static PopupMenu premiALungo(View cella) throws Exception {
		cella.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// 510 ms is just past the half second; the MOVE stays at the same point before the finger
		// lifts.
		Thread.sleep(510);
		cella.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
		cella.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Ospite.lavora();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static void voce(PopupMenu menu, int id) throws Exception {
		// Calls the menu's listener directly with the chosen item.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
		Ospite.lavora();
	}

	/** Chooses the item at this row of the viewer's menu. */
	private static void menu(Activity v, int riga) throws Exception {
		pulsanti(v).get(1).performClick();
		Ospite.lavora();
		// The viewer's menu is a popup window holding a list, and riga picks the row.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) p.getContentView().findViewById(R.id.listview)).performItemClick(riga);
		Ospite.lavora();
	}

	private static String appunti(Activity v) {
		return ((ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Drags a piece from one square to another on the viewer's board. */
	private static void muovi(Activity v, String da, String a) throws Exception {
		ScacchieraView s = Ospite.viste(v.getWindow().getDecorView(), ScacchieraView.class).get(0);
		int d = CasaView.getDIMENSIONE();
		// Squares are hit at their centres, x = file·d + d/2 and y = (8 − rank)·d + d/2, so e1 is
		// (4.5d, 7.5d) with White at the bottom.
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (da.charAt(0) - 'a') * d + d / 2f, ('8' - da.charAt(1)) * d + d / 2f, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (a.charAt(0) - 'a') * d + d / 2f, ('8' - a.charAt(1)) * d + d / 2f, 0));
		Ospite.lavora();
	}

	/** The full-version dialog shows; "yes" opens the store page, "no" closes it. */
	private static void prova(Activity v, boolean si) throws Exception {
		assertTrue(String.valueOf(Ospite.dialogo(v)), Ospite.dialogo(v) instanceof FinestraDialogoProva);
		Ospite.premi(v, si ? R.id.button_si : R.id.button_no);
		// A "yes" must start a view of the store link.
		if (si)
			assertTrue(shadowOf(v).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
		assertFalse(Ospite.dialogo(v) instanceof FinestraDialogoProva);
	}
}
