/*
 * Shows an 8x8 board as 64 CasaView children, one per square of a Scacchiera model, and turns
 * touches into moves. Every touch first passes through dispatchTouchEvent, which records the
 * finger position and the square under it before the children handle the event. A square then
 * picks up a piece with setSelectedCasaView, and a later touch elsewhere asks generaMossa to build
 * a move, which goes to the Mossiera if one is set. Square size and piece images are static
 * CasaView and piece state that assegnaImmagini prepares for every board.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;

/**
 * La scacchiera: le 64 CasaView sono figlie dirette, disposte dall'angolo in alto a sinistra.
 * Tiene la casa selezionata, il pezzo trascinato e la casa sotto al dito, e passa le mosse
 * alla Mossiera (se c'è).
 */

public class ScacchieraView extends ViewGroup {

	/**
	 * Static, so the shared graphics are prepared once for all boards rather than per view.
	 */
	private static boolean assegnato;

	private Scacchiera scacchiera;
	/**
	 * Indexed by model coordinates [x][y], x the file and y the rank from White's side, not by
	 * screen position.
	 */
	private CasaView[][] caselle = new CasaView[8][8];
	private boolean capovolta;
	private CasaView selezionata;
	/**
	 * The square under the finger at the latest touch event, or null when the finger is off the
	 * board.
	 */
	private CasaView rilascio;
	private Pezzo trascinato;
	/**
	 * Finger position in this view's coordinates at the latest event; dispatchDraw centres the
	 * dragged piece on it.
	 */
	private float xDito;
	private float yDito;
	/**
	 * Optional; without it any piece can be picked up and built moves are dropped.
	 */
	private Mossiera mossiera;

	/**
	 * Dimensioni dello schermo in pixel: {larghezza, altezza}.
	 */
	public static int[] getScreenDimension(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		return new int[]{p.x, p.y};
	}

	/**
	 * Il lato di una casa: un sedicesimo del lato corto dello schermo, così la scacchiera
	 * occupa al più metà schermo in entrambi gli orientamenti.
	 */
	public static int getMaxDimension(Context context) {
		int[] schermo = getScreenDimension(context);
		// Example: a 1080 by 1920 screen gives 1080 / 16 = 67 pixels per square, so a board of
		// 536.
		return Math.min(schermo[0], schermo[1]) / 16;
	}

	public static boolean getAssegnato() {
		return assegnato;
	}

	/**
	 * Colori delle case dalla preferenza "Colore"; valgono per le case create dopo.
	 */
	public static void assegnaColori(Context context) {
		CasaView.settaColori(PreferenceManager.getDefaultSharedPreferences(context).getInt(CasaView.COLORE, 0));
	}

	/**
	 * Immagini dei pezzi dalla preferenza "Pezzi", alla dimensione delle case.
	 */
	public static void setImmagini(Context context) {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		int stile = preferenze.getInt(Pezzo.PEZZI, 0);
		int dim = CasaView.getDIMENSIONE();
		Pedone.setDrawable(context, dim, stile);
		Cavallo.setDrawable(context, dim, stile);
		Alfiere.setDrawable(context, dim, stile);
		Torre.setDrawable(context, dim, stile);
		Donna.setDrawable(context, dim, stile);
		Re.setDrawable(context, dim, stile);
	}

	/**
	 * Prepara la grafica condivisa; la dimensione delle case va calcolata per prima.
	 */
	public static void assegnaImmagini(Activity activity) {
		CasaView.setDIMENSIONE(activity);
		assegnaColori(activity);
		setImmagini(activity);
		Clessidra.setImmagineClessidra(activity);
		Mossiera.assegnaFont(activity);
		// Set last, so getAssegnato reports true only after every step has completed; a step that
		// throws leaves it false.
		assegnato = true;
	}

	/**
	 * Le case sono create qui, così le sottoclassi le trovano subito dopo super(...).
	 */
	public ScacchieraView(Context context, Scacchiera scacchiera) {
		super(context);
		this.scacchiera = scacchiera;
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++) {
				// Children are added with x outer and y inner, so child index is x * 8 + y;
				// invalida and onMeasure walk them by index and do not depend on that order.
				caselle[x][y] = new CasaView(context, scacchiera.getCasa(x, y), this);
				addView(caselle[x][y]);
			}
	}

	public CasaView getCasa(int x, int y) {
		return caselle[x][y];
	}

	public Scacchiera getScacchiera() {
		return scacchiera;
	}

	public void setMossiera(Mossiera mossiera) {
		this.mossiera = mossiera;
	}

	/**
	 * Ridisegna ogni casa: il modello cambia fuori dalla view.
	 */
	public void invalida() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).invalidate();
		// The board's own invalidate repaints the dragged piece that dispatchDraw draws over the
		// squares.
		invalidate();
	}

	public void capovolgi() {
		capovolta = !capovolta;
		// requestLayout is needed because square positions are computed in onLayout from
		// capovolta; invalidating alone would leave the squares where they were.
		requestLayout();
		invalida();
	}

	public void stopPlay() {
		if (mossiera != null)
			mossiera.stopPlay();
	}

	/**
	 * Accetta una casa con un pezzo (del colore che muove, se c'è la Mossiera) e inizia a
	 * trascinarlo.
	 */
	public boolean setSelectedCasaView(CasaView casaView) {
		Pezzo pezzo = casaView.getCasa().getOccupante();
		// Rejected picks change no state, so an earlier selection survives a tap on an empty
		// square or on a piece of the side not to move.
		if (pezzo == null)
			return false;
		if (mossiera != null && !mossiera.toccaAMe(pezzo.getColore()))
			return false;
		selezionata = casaView;
		casaView.setSelezionato(true);
		trascinato = pezzo;
		return true;
	}

	public void unsetSelectedCasaView() {
		if (selezionata != null) {
			selezionata.setSelezionato(false);
			selezionata.invalidate();
			selezionata = null;
		}
		trascinato = null;
		// Repaints so dispatchDraw stops drawing the piece that was being dragged.
		invalidate();
	}

	/**
	 * Vero se c'è già una casa selezionata e il dito è su un'altra: prova la mossa verso
	 * quella casa (tocco dopo tocco), poi la CasaView annulla la selezione.
	 */
	public boolean generaMossa() {
		// Nothing selected, or the finger still on the selected square, means no second square has
		// been chosen yet.
		if (selezionata == null || rilascio == selezionata)
			return false;
		Mossa mossa = selezionata.getCasa().generaMossa(getCasaRilascio());
		if (mossa != null)
			creaMossa(mossa);
		// True even when the model builds no move and returns null, since a second square was
		// chosen either way.
		return true;
	}

	public void creaMossa(Mossa mossa) {
		if (mossiera != null)
			mossiera.aggiungiMossa(mossa);
	}

	public void setTrascinato(Pezzo pezzo) {
		trascinato = pezzo;
	}

	public Pezzo getTrascinato() {
		return trascinato;
	}

	public boolean isReleaseCasaView(CasaView casaView) {
		return rilascio == casaView;
	}

	/**
	 * La casa sotto al dito all'ultimo evento, null fuori dalla scacchiera.
	 */
	public Casa getCasaRilascio() {
		return rilascio == null ? null : rilascio.getCasa();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Recorded before the children see the event, so a CasaView handling it can already ask
		// isReleaseCasaView and getCasaRilascio about this same touch.
		xDito = event.getX();
		yDito = event.getY();
		int dim = CasaView.getDIMENSIONE();
		// Inverse of onLayout. Example with dim 60, not flipped: a touch at (130, 50) gives column
		// 2, row 0, so caselle[2][7], which onLayout places at left 120, top 0.
		int colonna = (int) (xDito / dim);
		int riga = (int) (yDito / dim);
		// Negatives are tested on the floats because the int cast truncates -0.5 to 0, which would
		// land on the edge column.
		if (xDito < 0 || yDito < 0 || colonna > 7 || riga > 7)
			rilascio = null;
		else
			rilascio = capovolta ? caselle[7 - colonna][riga] : caselle[colonna][7 - riga];
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dim = CasaView.getDIMENSIONE();
		int spec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		// Each square is measured at exactly one side; the board asks for eight sides, adjusted by
		// resolveSize to the parent's limits.
		setMeasuredDimension(resolveSize(8 * dim, widthMeasureSpec), resolveSize(8 * dim, heightMeasureSpec));
	}

	/**
	 * Il bianco sta in basso; capovolta, in alto.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int dim = CasaView.getDIMENSIONE();
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++) {
				// Not flipped, x = 0 is the left column and y = 0 the bottom row, because the top
				// edge is (7 - y) * dim.
				int sinistra = (capovolta ? 7 - x : x) * dim;
				int sopra = (capovolta ? y : 7 - y) * dim;
				caselle[x][y].layout(sinistra, sopra, sinistra + dim, sopra + dim);
			}
	}

	/**
	 * Il pezzo trascinato è disegnato sotto al dito spostando il canvas, non i bordi del
	 * Drawable, che è condiviso.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first so the dragged piece ends up above every square.
		super.dispatchDraw(canvas);
		if (trascinato != null) {
			Drawable immagine = trascinato.getDrawable();
			int dim = CasaView.getDIMENSIONE();
			canvas.save();
			// Example: a finger at (130, 50) with dim 60 shifts the canvas to (100, 20), half a
			// square up and left of the finger.
			canvas.translate(xDito - dim / 2f, yDito - dim / 2f);
			immagine.draw(canvas);
			canvas.restore();
		}
	}
}
