/*
 * Reads PGN through Partita.getPartita and writes it back through salvaPartita into a GameWriter.
 * Each test asserts on the final position or on the exact text written. The text shows what
 * reading normalises: spacing, move numbers before Black's moves, and which annotations survive.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import it.dario.brun.pgnchesseditortrial.app.GameWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Reading PGN as the loading services do (Partita.getPartita) and writing it back as the viewer's
 * Copy and Share do (salvaPartita).
 */
@RunWith(RobolectricTestRunner.class)
public class PgnReaderTest {

	private static final String TAGS = "[Event \"E\"]\n[Site \"S\"]\n[Date \"2001.02.03\"]\n[Round \"4\"]\n[White \"W\"]\n"
			+ "[Black \"B\"]\n[Result \"*\"]\n";

	@Test
	public void movesOfEveryKindReadAndWriteBack() throws Exception {
		// Covers en passant, both castles, a disambiguated knight move and a check.
		String mosse = "1. e4 d5 2. e5 f5 3. exf6 Nxf6 4. Nf3 Bg4 5. Be2 Qd6 6. O-O Nc6 7. d4 O-O-O 8. Nbd2 e5 9. dxe5 Nxe5 "
				+ "10. Nxe5 Qxe5 11. Bxg4+ Nxg4 *\n\n";
		Partita p = leggi(TAGS + "\n" + mosse);
		assertEquals("2kr1b1r/ppp3pp/8/3pq3/6n1/8/PPPN1PPP/R1BQ1RK1 w", new Posizione(p).toString());
		assertEquals(TAGS + "\n" + mosse, scrivi(p));
		String fen = TAGS + "[FEN \"3r2k1/2P2ppp/8/8/8/8/5PPP/6K1 w - - 0 1\"]\n\n";
		p = leggi(fen + "1. cxd8=Q# (1. c8=N Rxc8) *\n\n");
		assertEquals("3Q2k1/5ppp/8/8/8/8/5PPP/6K1 b", new Posizione(p).toString());
		// The variation's underpromotion is kept and written with a space before its closing
		// parenthesis.
		assertEquals(fen + "1. cxd8=Q# (1. c8=N Rxc8 ) *\n\n", scrivi(p));
	}

	@Test
	public void annotationsAndCommentsReadAndWriteBack() throws Exception {
		Partita p = leggi(TAGS + "\n1.e4!! $18 {a] b [c} e5?? 2.Nf3 $3 Nc6 $23 3.Bb5 $200 a6 $146 ({Or} 3...Nf6!) *\n\n");
		// The "!!", "??" and "!" glyphs and $200 are dropped, and $23 comes back as $22. The
		// comment keeps only its text before "[". A comment that opens a variation moves after the
		// move number.
		assertEquals(TAGS + "\n1. e4 $18 {a] b} e5 2. Nf3 $3 Nc6 $22 3. Bb5 a6 $146 (3... {Or} Nf6 ) *\n\n", scrivi(p));
	}

	@Test
	public void variationsTagsAndGameBoundaries() throws Exception {
		BufferedReader lettore = new BufferedReader(new StringReader("%junk\n" + TAGS.replace("\"E\"", "\"\"")
				+ "[Annotator \"Me\"]\n\n1. e4 e5 (1... c5 (1... e6 2. d4) 2. Nf3) (1... d5) 2. Nf3 ({King} 2.f4 exf4 "
				+ "(2...d5 3.exd5)) Nc6 1/2 3. Bb5\n\n" + TAGS + "\n1. d4 *\n"));
		// The empty Event comes back as "?" and the extra Annotator tag is kept. Moves after the
		// "1/2" token are dropped, and "*" is written from the Result tag.
		assertEquals(TAGS.replace("\"E\"", "\"?\"") + "[Annotator \"Me\"]\n\n1. e4 e5 (1... c5 (1... e6 2. d4 ) 2. Nf3 ) "
				+ "(1... d5 ) 2. Nf3 (2. {King} f4 exf4 (2... d5 3. exd5 ) ) Nc6 *\n\n", scrivi(Partita.getPartita(lettore)));
		// The same reader, left just after the first game, yields the second game.
		assertEquals(TAGS + "\n1. d4 *\n\n", scrivi(Partita.getPartita(lettore)));
		// At the end of the input the reader gives null.
		assertNull(Partita.getPartita(lettore));
	}

	private static Partita leggi(String pgn) throws Exception {
		return Partita.getPartita(new BufferedReader(new StringReader(pgn)));
	}

	private static String scrivi(Partita p) {
		GameWriter w = new GameWriter();
		p.salvaPartita(new PrintWriter(w));
		return w.toString();
	}
}
