/*
 * Builds and drives the move list of a chess game viewer. It turns a Partita and its nested
 * variations into PannelloMossa panels and shows the visible ones in a scrolling vertical list
 * under a row of navigation buttons. It keeps one selected half-move (the current panel plus y) in
 * step with the board view, the comment text and the engine started through ViewPartitaActivity.
 * Panels are built depth-first into panne and setListView copies the visible ones into listview;
 * navigation and scrolling read listview, while deletion edits panne. Autoplay runs a thread that
 * posts ticks to a Handler, which steps forward one half-move per tick until the line ends.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.activities.ViewPartitaActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.ArroccoCorto;
import it.dario.brun.pgnchesseditortrial.app.chess.ArroccoLungo;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.MossaIniziale;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Promozione;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoCreazioneMossa;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoPromozione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoSimboli;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Mossiera {

	/**
	 * Shared by every instance; null until assegnaFont has loaded the chess glyph font from the
	 * app assets.
	 */
	private static Typeface font;
	/**
	 * Every panel built, in depth-first order: the header panel at index 0, then each move panel
	 * followed by the panels of its variations. Hidden panels stay here, unlike in listview.
	 */
	private List<PannelloMossa> panne;
	/**
	 * Holds the header plus only the visible panels, so an index here and an index in panne can
	 * differ for the same panel.
	 */
	private LinearLayout listview;
	/**
	 * Value of the game's FEN header, read once in the constructor and passed to the engine on
	 * every selection.
	 */
	private String fen;
	private Context context;
	private ImageButton inizio;
	private ImageButton avanti;
	private ImageButton indietro;
	private ImageButton fine;
	private ImageButton play;
	private ImageButton pause;
	private LinearLayout pannelloBottoni;
	// volatile: the scroll thread waits in a loop for its height.
	private volatile PannelloMossa current;
	private Partita partita;
	private ScrollView scrolloview;
	private Runnable scrollante;
	private UpdateHandler updateHandler;
	/**
	 * Message codes for UpdateHandler: a tick that steps forward, and the signal that the autoplay
	 * thread has ended.
	 */
	public static int INCREMENTA_WHAT = 1;
	public static int STOP_WHAT = 2;
	public final static String BIANCO = "BIANCO";
	public final static String NERO = "NERO";
	public final static String NUMERO = "NUMERO";
	/**
	 * Milliseconds the autoplay thread sleeps between steps.
	 */
	public static  long PAUSE = 1500;
	private ImageButton menu;
	private ImageButton menuStock;
	/**
	 * Selected half of current, 1 or 2. With 1, avanti moves to half 2 of the same panel when it
	 * exists.
	 */
	private int y;
	private TextViewCommento textViewCommento;
	private ScacchieraView scacchiera;
	/**
	 * Last symbol dialog shown, kept so the next one can dismiss it first.
	 */
	private FinestraDialogoSimboli sottofinestra;

	public static Typeface getFont() {
		return font;
	}

	public static void assegnaFont(Activity context) {
		font = Typeface.createFromAsset(context.getAssets(),
				"font/chessfont.ttf");

	}

	/**
	 * Clears any comment before the current move and puts the new text after it, then refreshes
	 * the comment view.
	 */
	public void setCommento(String commento) {
		Mossa mossa = current.getPartita().getLaMossaCorrente();
		mossa.setCommentoPrima(null);
		mossa.setCommentoDopo(commento);

		setTextViewCommento();

	}

	/**
	 * Autoplay is stopped first, so the play thread does not move the selection again.
	 */
	public void unselectAll() {
		stopPlay();
		scacchiera.unsetSelectedCasaView();


	}

	/**
	 * Order matters here: the old panel's highlight is cleared before current changes, and
	 * setTextViewCommento, the scroll thread and the engine all read current, so they run only
	 * after the assignment.
	 */
	public void setPannelloMossa(PannelloMossa pannello, int y) {
		if (current != null) {
			current.setBackgroundMossa(0);
			current.setMossa(pannello.getMossa(y));
		}
		current = pannello;
		this.y = y;

		pannello.setBackgroundMossa(y);
		setTextViewCommento();
		scacchiera.invalida();
		// The wait for the new panel's measure runs on its own thread, which then posts the scroll.
		new Thread(scrollante).start();
		startStoccafisso();

	}

	/**
	 * Sends the current line's moves in UCI form, the position reached and the starting FEN to the
	 * activity's engine.
	 */
	public void startStoccafisso() {

		// Any exception, including a context that is not a ViewPartitaActivity, is discarded, so
		// the selection change stands even when the engine call fails.
		try {
			((ViewPartitaActivity) context).startStoccafisso(
					current.getPartita().getMosseUCI(), new Posizione(
							current.getPartita()), fen);
		} catch (Exception e) {

		}
	}

	/**
	 * Top of the current panel in listview, as the sum of the heights of the children above it.
	 * Example: three panels of 40 px above it give 120. If current is not in listview,
	 * indexOfChild gives -1 and the result is 0.
	 */
	private int getAltezza() {
		int indice = listview.indexOfChild(current);
		int altezza = 0;
		for (int k = 0; k < indice; k++) {
			altezza = altezza + listview.getChildAt(k).getHeight();
		}
		return altezza;

	}

	/**
	 * True while autoplay runs, because AvantiButton marks itself selected in start and clears
	 * that flag in stop.
	 */
	public boolean getSelectedButton() {
		return play.isSelected();

	}

	/**
	 * The header panel uses index -1, depth 3 and principale false. The main line is then built at
	 * depth 3 with principale true.
	 */
	public void inizializza() {
		panne = new ArrayList<PannelloMossa>();
		PannelloMossa p = new PannelloMossa(this, partita, -1, 3, false) {

			@Override
			public void setBackgroundMossa(int posizione) {
				super.setBackgroundMossa(posizione);

			}

		};
		panne.add(p);
		creaPannello(partita, 3, null, true);
		setListView();

	}

	/**
	 * The header at index 0 is added whatever its visibility. Other panels are added only when
	 * VISIBLE, so collapsed variations drop out of both the list and navigation.
	 */
	public void setListView() {
		listview.removeAllViews();
		listview.addView(panne.get(0));
		for (int i = 1; i < panne.size(); i++)
			if (panne.get(i).getVisibility() == View.VISIBLE)
				listview.addView(panne.get(i));

	}

	public Context getContext() {
		return context;
	}

	public int getY() {
		return y;
	}

	/**
	 * Depth-first: each move of partita gets a panel, appended to panne and to listaGenitori when
	 * one is given. The variations of getMossaBianco() are then built before those of
	 * getMossaNero(), each one level lower and registered in the panel's matching list. Example: a
	 * two-move line whose first getMossaBianco() has a one-move variation gives the panne order
	 * move 1, variation move, move 2.
	 */
	public void creaPannello(Partita partita, int livello,
			List<PannelloMossa> listaGenitori, boolean principale) {
		int i;
		for (i = 0; i < partita.getNumMosse(); i++) {
			PannelloMossa pannello = new PannelloMossa(this, partita, i,
					livello, principale);
			panne.add(pannello);
			if (listaGenitori != null)
				listaGenitori.add(pannello);
			if ((partita.getMossa(i).getMossaBianco()) != null) {
				if (partita.getMossa(i).getMossaBianco().getNumVarianti() > 0) {
					int j;
					for (j = 0; j < partita.getMossa(i).getMossaBianco()
							.getNumVarianti(); j++) {

						partita.getMossa(i).getMossaBianco().getVariante(j);
						creaPannello(
								partita.getMossa(i).getMossaBianco()
										.getVariante(j), livello - 1,
								pannello.getListaBianco(), false);

					}
				}
			}
			if ((partita.getMossa(i).getMossaNero()) != null) {
				if (partita.getMossa(i).getMossaNero().getNumVarianti() > 0) {
					int j;
					for (j = 0; j < partita.getMossa(i).getMossaNero()
							.getNumVarianti(); j++) {

						partita.getMossa(i).getMossaNero().getVariante(j);
						creaPannello(
								partita.getMossa(i).getMossaNero()
										.getVariante(j), livello - 1,
								pannello.getListaNero(), false);

					}
				}
			}
		}
	}

	/**
	 * Position of current in listview, or -1 when its panel is hidden.
	 */
	public int getIndex() {

		return listview.indexOfChild(current);
	}

	public int getIndexOf(PannelloMossa pannello) {

		return listview.indexOfChild(pannello);
	}

	/**
	 * Truncates current's game at the selected half, then drops the panels that depended on the
	 * removed moves and rebuilds the list.
	 */
	public void rimuoviMosse() {
		current.getPartita().rimuoviMosse(current.getNumMossa(), y);
		int l = panne.indexOf(current);
		int i;
		// Walks from the end down to just past current, so each removal leaves unvisited indices
		// unchanged.
		for (i = panne.size() - 1; i > l; i--) {
			PannelloMossa pannello = panne.get(i);
			// A panel is removed when containsBianco rejects it, containsNero also rejects it
			// unless y is 1, and its game is contained in current's game. Each removed panel is
			// also detached from its root.
			if (!current.containsBianco(pannello)
					&& (y == 1 || !current.containsNero(pannello))
					&& pannello.getPartita().contenuta(current.getPartita())) {
				panne.remove(i);
				if (pannello.getRadice() != null)
					pannello.getRadice().rimuovi(pannello);

			}
		}
		setListView();
		current.aggiorna();
	}

	public void setSymbol(Mossa mossa, String symbol) {
		mossa.setSymbol(symbol);
		// Refreshes current so the new symbol shows in its panel.
		current.aggiorna();

	}

	/**
	 * The line is extended directly only when current is the last panel of its game (getNumMosse
	 * equals getNumMossa + 1) and the mover is white, or is black right after a white move. Any
	 * other case, such as a move in mid-line, opens the creation dialog. Any dialog passed in is
	 * dismissed first.
	 */
	public void prosecuzione(Mossa mossa, DialogFragment dialog) {

		if (dialog != null)
			dialog.dismiss();
		if ((current.getPartita().getNumMosse() == current.getNumMossa() + 1)
				&& (mossa.getGiocatore().getColore() == Color.WHITE || (mossa
						.getGiocatore().getColore() == Color.BLACK && (current
						.getPartita().getUltimaMossa().getMuovente()
						.getColore() == Color.WHITE)))) {

			allungaPannelloMosse(mossa, true);
		} else
			mostraFinestraDialogo(mossa);

	}

	/**
	 * Colour to move after the selection. Half 1 with a half 2 present, or with no later panel in
	 * this game, gives black. Otherwise the next panel's first move decides, and with no next
	 * panel the result is white. Example: y of 2 on the last panel gives white.
	 */
	private int getColoreSuccessivo() {
		PannelloMossa pannello = getSuccessivo();
		if ((y == 1) && ((current.getMossa(2) != null) || pannello == null))
			return Color.BLACK;
		if (pannello != null)
			return getSuccessivo().getColorePrimaMossa();
		return Color.WHITE;

	}

	public boolean toccaAMe(int i) {

		return i == getColoreSuccessivo();
	}

	/**
	 * A move whose colour is not the one to move is ignored with no feedback. For castling, the
	 * moving piece and the piece from getLaTorre must also not have moved in the current game, and
	 * the latter must be a Torre. Promotions go through the promotion dialog and every other move
	 * goes to prosecuzione.
	 */
	public void aggiungiMossa(Mossa mossa) {

		stopPlay();
		if (mossa.getGiocatore().getColore() == getColoreSuccessivo()) {
			if (mossa instanceof ArroccoCorto) {
				if (!current.getPartita().maiMosso(mossa.getMuovente()))
					return;
				Pezzo pezzoAttaccato = ((ArroccoCorto) mossa).getLaTorre();
				if (!(pezzoAttaccato instanceof Torre))
					return;
				if (!current.getPartita().maiMosso(pezzoAttaccato))
					return;

			}
			if (mossa instanceof ArroccoLungo) {
				if (!current.getPartita().maiMosso(mossa.getMuovente()))
					return;
				Pezzo pezzoAttaccato = ((ArroccoLungo) mossa).getLaTorre();
				if (!(pezzoAttaccato instanceof Torre))
					return;
				if (!current.getPartita().maiMosso(pezzoAttaccato))
					return;

			}
			if (mossa instanceof Promozione)
				mostraFinestraDialogoPromozione(mossa);
			else
				prosecuzione(mossa, null);

		}

	}

	private void mostraFinestraDialogo(Mossa mossa) {
		FragmentTransaction ft = ((Activity) context).getFragmentManager()
				.beginTransaction();
		DialogFragment newFragment = FinestraDialogoCreazioneMossa
				.creaFinestra(mossa, this);
		newFragment.show(ft, "dialog");

	}

	public void mostraFinestraDialogoSimbolo(Mossa mossa) {
		FragmentTransaction ft = ((Activity) context).getFragmentManager()
				.beginTransaction();
		// Dismisses the previous symbol dialog so that only one is open.
		if(sottofinestra!=null)
			sottofinestra.dismiss();
			
		sottofinestra = FinestraDialogoSimboli
				.creaFinestra(mossa, this);
		sottofinestra.show(ft, "dialog");

	}

	/**
	 * Inflates the move menu and sets each title to 15 dip text, because AbsoluteSizeSpan is given
	 * true for dip units.
	 */
	public void creaMenuMossa(View v, final Mossa mossa) {

		PopupMenu popup = new PopupMenu(context, v);
		popup.setOnMenuItemClickListener(getListener(mossa, v));
		popup.inflate(R.menu.menumossa);
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			SpannableString spanString = new SpannableString(popup.getMenu()
					.getItem(i).getTitle().toString());
			int l = spanString.length();
			spanString.setSpan(new AbsoluteSizeSpan(15, true), 0, l,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			item.setTitle(spanString);

		}
		popup.show();

	}

	private PopupMenu.OnMenuItemClickListener getListener(final Mossa mossa, final View v) {
		return new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case (R.id.simbolo):

					mostraFinestraDialogoSimbolo(mossa);

					return true;
				case (R.id.promuovi): {
					((PannelloMossa) v.getParent()).promuoviVariante();
					((ViewPartitaActivity) context).invalida();
					return true;
				}

				case (R.id.cancella):
					cancellaMosse();
					return true;
				default:
					return false;
				}

			}
		};
	}

	public void salva(Bundle savedInstanceState) {
		// Only the game goes into the bundle. The selection and the panel state are not saved.
		partita.salva(savedInstanceState);

	}

	private void mostraFinestraDialogoPromozione(Mossa mossa) {
		FragmentTransaction ft = ((Activity) context).getFragmentManager()
				.beginTransaction();
		DialogFragment newFragment = FinestraDialogoPromozione.creaFinestra(
				mossa, this);
		newFragment.show(ft, "dialog");

	}

	private int getIndiceSuccessivo() {
		int l = panne.indexOf(current);
		int i = l;
		do {
			i++;

		} while (((i < panne.size()) && (panne.get(i).getPartita()
				.contenuta(current.getPartita()))));
		return i;

	}

	/**
	 * Both arguments are ignored; the activity's creaFinestraProva takes over.
	 */
	public void allungaPannelloMosse(Mossa mossa, boolean b) {

		((ViewPartitaActivity) context).creaFinestraProva();

	}

	public void setTextViewCommento() {
		textViewCommento.setText(current.getPartita().getCommentoCorrente());
		// Hidden on the initial position, which has no move to comment.
		if (current.getPartita().getLaMossaCorrente() instanceof MossaIniziale)
			textViewCommento.setVisibility(View.INVISIBLE);
		else
			textViewCommento.setVisibility(View.VISIBLE);
	}

	public ScacchieraView getScacchiera() {
		return scacchiera;

	}

	/**
	 * Draws the board into a square bitmap eight squares wide. Example: squares of 60 px give a
	 * 480 by 480 image.
	 */
	public Bitmap getBitmap() {
		int l = CasaView.getDIMENSIONE() * 8;
		Bitmap b = Bitmap.createBitmap(l, l, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		scacchiera.draw(c);
		return b;

	}

	public TextViewCommento getCommento() {
		return textViewCommento;
	}

	public PannelloMossa getCurrent() {
		return current;
	}

	/**
	 * cima is the panel's top as a pixel offset in listview. If the
	 * panel's top is above the window, it is scrolled to the top. If it is at or below the bottom
	 * edge, its bottom is aligned with that edge. For example, with a window height of 500,
	 * scrollY 0, top 600 and panel height 40, this scrolls to 140.
	 */
	private void scrolla() {
		if (scrolloview != null) {
			int altezza = scrolloview.getScrollY();
			int max = altezza + scrolloview.getHeight();
			int cima = getAltezza();
			if (cima <= altezza)
				scrolloview.scrollTo(0, cima);
			else if (cima >= max) {
				scrolloview.scrollTo(0, cima - scrolloview.getHeight()
						+ this.current.getHeight());

			}
		}

	}

	/**
	 * Builds the board view, comment view, handler, move list and button row. The ScrollView is
	 * left to getView.
	 */
	public Mossiera(Context context, Partita partita) {
		this.context = context;

		this.partita = partita;

		// Each setPannelloMossa starts a new thread with this same Runnable, so the scroll happens
		// once the newly selected panel has a height.
		scrollante = new Runnable() {

			public void run() {
				// attende che il pannello corrente sia stato misurato
				while (current.getHeight() == 0) {

				}

				// scrolla moves the views, so it runs on the UI thread.
				listview.post(new Runnable() {
					public void run() {
						scrolla();
					}
				});
			}

		};

		fen = this.partita.getCaratteristicaByName("FEN");

		scacchiera = this.partita.creaScacchieraView(this.context);
		textViewCommento = new TextViewCommento(this.context);
		scacchiera.setMossiera(this);
		// A no-argument Handler binds to the looper of the thread that runs this constructor, and
		// the autoplay ticks are handled on that thread.
		updateHandler = new UpdateHandler(this);
		listview = new LinearLayout(this.context);
		listview.setOrientation(LinearLayout.VERTICAL);

		inizializza();
		// Buttons are squares of dim[0]/20 with a left margin of dim[0]/80. Example: 1080 gives 54
		// px buttons and, with integer division, a 13 px margin.
		int[] dim = ScacchieraView.getScreenDimension(context);
		LinearLayout.LayoutParams layoutParamsLinearAntichiLibri = new LinearLayout.LayoutParams(
				dim[0] / 20, dim[0] / 20);

		avanti = new ImageButton(this.context);
		avanti.setLayoutParams(layoutParamsLinearAntichiLibri);
		avanti.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_avanti));
		avanti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				avanti();

			}

		});

		indietro = new ImageButton(this.context);
		indietro.setLayoutParams(layoutParamsLinearAntichiLibri);
		indietro.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_indietro));
		indietro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				indietro();

			}

		});

		inizio = new ImageButton(this.context);
		inizio.setLayoutParams(layoutParamsLinearAntichiLibri);
		inizio.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_inizio));
		inizio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Jumps to the header panel at listview index 0, half 2.
				setPannelloMossa((PannelloMossa) listview.getChildAt(0), 2);

			}

		});

		fine = new ImageButton(this.context);
		fine.setLayoutParams(layoutParamsLinearAntichiLibri);
		fine.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_fine));
		fine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The last visible panel is selected at half 2 when it has one, otherwise at half
				// 1.
				if (((PannelloMossa) listview.getChildAt(listview
						.getChildCount() - 1)).getMossa(2) != null)
					setPannelloMossa((PannelloMossa) listview
							.getChildAt(listview.getChildCount() - 1), 2);
				else
					setPannelloMossa((PannelloMossa) listview
							.getChildAt(listview.getChildCount() - 1), 1);

			}

		});

		// play is an AvantiButton so that it can run the autoplay loop; stopPlay casts it back.
		play = new AvantiButton(this.context);
		play.setLayoutParams(layoutParamsLinearAntichiLibri);
		play.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_play));
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((AvantiButton) play).start();

			}

		});

		pause = new ImageButton(this.context);
		pause.setLayoutParams(layoutParamsLinearAntichiLibri);
		pause.setBackground(this.context.getResources().getDrawable(
				R.drawable.button_pause));
		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stopPlay();

			}

		});

		menu = new ImageButton(this.context);
		menu.setLayoutParams(layoutParamsLinearAntichiLibri);
		menu.setBackground(this.context.getResources().getDrawable(
				R.drawable.menu));
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The button's screen position anchors the activity's popup.
				int[] loc = new int[2];
				menu.getLocationOnScreen(loc);
				((ViewPartitaActivity) context).showPopup(loc[0] , loc[1]);
			}
		});
		
		menuStock = new ImageButton(this.context);
		menuStock.setLayoutParams(layoutParamsLinearAntichiLibri);
		menuStock.setBackground(this.context.getResources().getDrawable(
				R.drawable.stoccafissologo));
		menuStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				int[] loc = new int[2];
				menuStock.getLocationOnScreen(loc);
				((ViewPartitaActivity) context).showPopupStock(loc[0] , loc[1]);
			}
		});
		
		
		pannelloBottoni = new LinearLayout(this.context);
		pannelloBottoni.setOrientation(LinearLayout.HORIZONTAL);
		pannelloBottoni.setGravity(Gravity.CENTER);
		// Copies the button size and adds the left margin, which every button except menuStock
		// gets.
		LinearLayout.LayoutParams layoutParamsLinearAntichiLibri1 = new LinearLayout.LayoutParams(
				inizio.getLayoutParams());
		layoutParamsLinearAntichiLibri1.leftMargin = dim[0] / 80;
		pannelloBottoni.addView(menuStock);
		pannelloBottoni.addView(menu, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(inizio, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(indietro, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(play, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(pause, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(avanti, layoutParamsLinearAntichiLibri1);
		pannelloBottoni.addView(fine, layoutParamsLinearAntichiLibri1);

	}

	/**
	 * Creates a new ScrollView on each call and stores it for scrolla; until the first call,
	 * scrolla does nothing.
	 */
	public View getView() {
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(pannelloBottoni);
		scrolloview = new ScrollView(context);
		scrolloview.addView(listview);
		l.addView(scrolloview);
		return l;
	}

	/**
	 * Next panel in listview that holds the very same Partita object, so variation panels shown in
	 * between are skipped. Returns null at the end of the line or when current is not shown.
	 */
	private PannelloMossa getSuccessivo() {// successivo della stessa partita

		Partita partita = current.getPartita();

		int k = listview.indexOfChild(current);
		int l = listview.getChildCount();
		int i;

		for (i = k + 1; i < l; i++) {

			if (((PannelloMossa) listview.getChildAt(i)).getPartita() == partita)
				return (PannelloMossa) listview.getChildAt(i);

		}

		return null;

	}

	/**
	 * Mirror of getSuccessivo, searching upward from current.
	 */
	private PannelloMossa getPrecedente() {
		Partita partita = current.getPartita();
		int i;
		int k = listview.indexOfChild(current);
		for (i = k - 1; i >= 0; i--) {
			if (((PannelloMossa) listview.getChildAt(i)).getPartita() == partita)
				return (PannelloMossa) listview.getChildAt(i);
		}
		return null;

	}

	/**
	 * From half 1 of a panel that has a half 2, it stays on that panel. Otherwise it takes the
	 * next panel of the same game, at half 1 or at half 2 when half 1 is empty. Returns false at
	 * the end of the line, which is what stops autoplay.
	 */
	public boolean avanti() {
		if (y == 1 && current.getMossa(2) != null) {
			setPannelloMossa(current, 2);
			return true;
		} else {
			PannelloMossa p = getSuccessivo();
			if (p != null) {
				if (p.getMossa(1) == null)
					setPannelloMossa(p, 2);
				else
					setPannelloMossa(p, 1);

				return true;

			} else
				return false;

		}

	}

	/**
	 * When a step back is possible within the same game, the line is cut from the new selection.
	 * Otherwise current starts a variation, and the variation is cut and then unlinked from its
	 * parent.
	 */
	public void cancellaMosse() {
		if (indietro())
			rimuoviMosse();
		else {
			rimuoviMosse();
			int i;
			// pannelloVariante keeps the variation's panel, because setPannelloMossa below replaces current.
			PannelloMossa pannelloVariante = current;
			// The parent lies before f in panne, because creaPannello appends a panel ahead of its
			// variations.
			int f = panne.indexOf(current);

			for (i = f - 1; i >= 0; i--) {
				PannelloMossa pannello = panne.get(i);

				// containsBianco and containsNero show which half owns the variation. That half is
				// selected, and the variation is then removed from the move, from the panel and
				// from panne.
				if (pannello.containsBianco(current)) {
					setPannelloMossa(pannello, 1);

					pannello.getMossa(1).rimuoviVariante(pannelloVariante.getPartita());
					pannello.rimuovi(pannelloVariante);
					panne.remove(pannelloVariante);
					setListView();
					pannello.aggiorna();
					return;

				} else if (pannello.containsNero(current)) {
					setPannelloMossa(pannello, 2);

					pannello.getMossa(2).rimuoviVariante(pannelloVariante.getPartita());
					pannello.rimuovi(pannelloVariante);
					panne.remove(pannelloVariante);
					setListView();
					pannello.aggiorna();
					return;
				}

			}
		}
	}

	/**
	 * Mirror of avanti: from half 2 of a panel that has a half 1, it stays on that panel.
	 * Otherwise it takes the previous panel at half 2, or at half 1 when half 2 is empty. Returns
	 * false at the start of the line.
	 */
	public boolean indietro() {

		if (y == 2 && current.getMossa(1) != null) {
			setPannelloMossa(current, 1);
			return true;
		} else {
			PannelloMossa p = getPrecedente();
			if (p != null) {
				if (p.getMossa(2) == null)
					setPannelloMossa(p, 1);
				else
					setPannelloMossa(p, 2);
				return true;
			} else
				return false;

		}

	}

	/**
	 * Autoplay tick; play stops once avanti finds no further move.
	 */
	public void incrementa() {
		if (!avanti()) {
			stopPlay();

		}

	}

	public void stopPlay() {

		((AvantiButton) play).stop();

	}

	/**
	 * Play button that also runs the autoplay loop on its own thread. Its selected state is the
	 * run flag shared by start, stop and run.
	 */
	class AvantiButton extends ImageButton implements Runnable {

		public AvantiButton(Context context) {
			super(context);

		}

		/**
		 * Hides the navigation buttons and itself, leaving pause reachable, then starts the loop.
		 */
		public void start() {
			scacchiera.unsetSelectedCasaView();
			this.setSelected(true);
			inizio.setVisibility(View.INVISIBLE);

			avanti.setVisibility(View.INVISIBLE);
			indietro.setVisibility(View.INVISIBLE);

			fine.setVisibility(View.INVISIBLE);
			this.setVisibility(View.INVISIBLE);
			new Thread(this).start();

		}

		@Override
		public void run() {

			// A tick is sent only if play is still selected after the sleep, so a stop during the
			// pause sends no further step. STOP_WHAT after the loop lets the handler restore the
			// buttons.
			while (this.isSelected()) {
				try {
					Thread.sleep(PAUSE);
					if (this.isSelected())
						inviaMessaggio(INCREMENTA_WHAT);

				} catch (Exception e) {
					Log.d("Errore ", e.toString());

				}

			}
			inviaMessaggio(STOP_WHAT);

		}

		/**
		 * Acts only while selected, so repeated calls from stopPlay and from the STOP_WHAT message
		 * change nothing after the first.
		 */
		public void stop() {
			if (this.isSelected()) {

				this.setSelected(false);
				inizio.setVisibility(View.VISIBLE);

				avanti.setVisibility(View.VISIBLE);
				indietro.setVisibility(View.VISIBLE);

				fine.setVisibility(View.VISIBLE);
				this.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Called from the autoplay thread. It queues a message so the work runs on the handler's
	 * thread.
	 */
	private void inviaMessaggio(int what) {
		updateHandler.sendMessage(updateHandler.obtainMessage(what));

	}

	/**
	 * Static with a weak reference, so queued messages do not keep the Mossiera reachable.
	 * Messages that arrive after it is gone do nothing.
	 */
	@SuppressLint("HandlerLeak")
	private static class UpdateHandler extends Handler {

		private WeakReference<Mossiera> mossieraRef;

		public UpdateHandler(Mossiera mossiera) {
			super();
			this.mossieraRef = new WeakReference<Mossiera>(mossiera);
		}

		@Override
		public void handleMessage(Message msg) {
			Mossiera mossiera = mossieraRef.get();
			if (msg.what == Mossiera.INCREMENTA_WHAT) {

				// Re-checks the play state, so a tick queued before a stop does not advance the
				// selection.
				if ((mossiera != null) && mossiera.getSelectedButton())
					mossiera.incrementa();

			} else if (msg.what == Mossiera.STOP_WHAT) {
				if (mossiera != null)
					((AvantiButton) mossiera.play).stop();

			}

		}

	}

}
