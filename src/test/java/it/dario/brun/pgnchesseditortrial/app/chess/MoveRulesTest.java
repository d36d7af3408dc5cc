/*
 * Checks which moves the board offers and how they are written. tavola parses a PGN game and
 * returns its board after the last move. mossa asks one square for a move to another and gives the
 * SAN text, or null when the move is refused. mossa never executes the move, so one board serves
 * several assertions in turn.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The moves the board offers (Casa.generaMossa, as a drag on the viewer's board asks it) on games
 * read from PGN.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveRulesTest {

	@Test
	public void castlingBothSidesAndWhenForbidden() throws Exception {
		Scacchiera s = tavola("[FEN \"r3k2r/8/8/8/8/8/8/R3K2R w - - 0 1\"]\n\n");
		assertEquals("O-O", mossa(s, "e1", "g1"));
		assertEquals("O-O-O", mossa(s, "e1", "c1"));
		assertEquals("O-O", mossa(s, "e8", "g8"));
		assertEquals("O-O-O", mossa(s, "e8", "c8"));
		// The f2 rook covers f1, the square the king crosses, and the b1 knight blocks the queen
		// side.
		s = tavola("[FEN \"r3k2r/8/8/8/8/8/5r2/RN2K2R w - - 0 1\"]\n\n");
		assertNull(mossa(s, "e1", "g1"));
		assertNull(mossa(s, "e1", "c1"));
		// The e8 rook checks the king along the open e-file, so neither castle is offered.
		s = tavola("[FEN \"4r1k1/8/8/8/8/8/8/R3K2R w - - 0 1\"]\n\n");
		assertNull(mossa(s, "e1", "g1"));
		assertNull(mossa(s, "e1", "c1"));
		// The castled rook lands on f1 and checks the f8 king, so the text gains "+".
		assertEquals("O-O+", mossa(tavola("[FEN \"5k2/8/8/8/8/8/8/4K2R w - - 0 1\"]\n\n"), "e1", "g1"));
	}

	@Test
	public void enPassantOnlyRightAfterTheDoubleStep() throws Exception {
		Scacchiera s = tavola("\n1. e4 a6 2. e5 d5 *\n\n");
		Mossa presa = s.getCasa("e5").generaMossa(s.getCasa("d6"));
		assertTrue(presa instanceof PresaUnpassant);
		presa.esegui();
		assertEquals("rnbqkbnr/1pp1pppp/p2P4/8/8/8/PPPP1PPP/RNBQKBNR w", new Posizione(s).toString());
		assertNull(mossa(tavola("\n1. e4 a6 2. e5 d5 3. Nf3 h6 *\n\n"), "e5", "d6"));
		// Here the d-pawn reached d5 in two single steps, so there is no en passant.
		assertNull(mossa(tavola("\n1. e4 d6 2. e5 a6 3. a3 d5 *\n\n"), "e5", "d6"));
	}

	@Test
	public void promotionCheckMateAndMovesIntoCheck() throws Exception {
		Scacchiera s = tavola("[FEN \"3rk3/2P5/8/8/8/8/4N3/R3K3 w - - 0 1\"]\n\n");
		// When no piece is asked for, promotion is to a queen, in SAN and in UCI alike.
		assertEquals("c8=Q", mossa(s, "c7", "c8"));
		assertEquals("cxd8=Q+", mossa(s, "c7", "d8"));
		assertEquals("c7c8q", s.getCasa("c7").generaMossa(s.getCasa("c8")).parseMossaUCI());
		assertEquals("Ra8", mossa(s, "a1", "a8"));
		// The d8 rook covers the open d-file, so both d1 and d2 are refused.
		assertNull(mossa(s, "e1", "d1"));
		assertNull(mossa(s, "e1", "d2"));
		assertEquals("Kf1", mossa(s, "e1", "f1"));
		s = tavola("[FEN \"4k3/4r3/8/8/8/8/4N3/4K3 w - - 0 1\"]\n\n");
		// The e7 rook pins the knight against the e1 king.
		assertNull(mossa(s, "e2", "c3"));
		s = tavola("\n1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 *\n\n");
		// The c4 bishop guards f7, so the queen's capture is mate but the bishop's capture is only
		// check.
		assertEquals("Qxf7#", mossa(s, "h5", "f7"));
		assertEquals("Bxf7+", mossa(s, "c4", "f7"));
		s = tavola("\n1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 4. Qxf7# *\n\n");
		// The king can't take the guarded queen, and the knight's move leaves the check in place.
		assertNull(mossa(s, "e8", "f7"));
		assertNull(mossa(s, "f6", "e4"));
	}

	/** The board of the game read from these tags and moves, after its last move. */
	private static Scacchiera tavola(String mosse) throws Exception {
		// The seven required tags come first; mosse adds an optional FEN tag and the blank line
		// before the movetext.
		String pgn = "[Event \"E\"]\n[Site \"S\"]\n[Date \"?\"]\n[Round \"?\"]\n[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n" + mosse;
		return Partita.getPartita(new BufferedReader(new StringReader(pgn))).getScacchiera();
	}

	/** The move as the app writes it, or null when the board refuses it. */
	private static String mossa(Scacchiera s, String da, String a) {
		Mossa m = s.getCasa(da).generaMossa(s.getCasa(a));
		return m == null ? null : m.sparseMossa();
	}
}
