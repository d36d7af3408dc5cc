/*
 * Draws one board square and turns the user's touches on it into selections and moves. The colors
 * and size are static and shared by every square. settaColori must run before squares are built,
 * because each square reads its color once in the constructor, and setDIMENSIONE must run before
 * they are drawn. Touches go through the containing ScacchieraView, which keeps the selected and
 * release squares. This view either asks it to select this square, or builds a Mossa from its Casa
 * toward the release square and hands that move back. Drawing fills the square, paints its piece
 * unless that piece is being dragged, and outlines a selected square.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.chess.Casa;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;

/**
 * View delle case, molto semplificata. Gestisce le interazioni con la View e si appoggia alle
 * case e ai pezzi per gli aspetti grafici. Sostanzialmente i pezzi per ottenere la loro immagine,
 * le caselle per dare un colore al background a seconda di se stesse e stabilire con la View se
 * questa è sotto al dito dell'utente o no.
 */

public class CasaView extends View{

	public static final String COLORE= "Colore";
	public static final int DIMENSIONE_DEFAULT=40;

	private static int DIMENSIONE;
	private static int white;
	private static int black;
	private static int selezione;

    /**
     * Returns three colors in the order light square, dark square, selection border. Any id
     * outside 1 to 11 gets the default set.
     */
    public static int[] assegnaColori(int id){
        switch (id){
            case 1: return new int[]{Color.argb(255, 239, 228, 176), Color.argb(255, 150, 98, 66), Color.GREEN};
            case 2: return new int[]{Color.argb(255, 215, 255, 215), Color.argb(255, 89, 128, 19), Color.RED};
            case 3: return new int[]{Color.argb(255, 215, 240, 247), Color.argb(255, 90, 135, 215), Color.YELLOW};
            case 4: return new int[]{Color.argb(255, 236, 198, 231), Color.argb(255, 176, 11, 154), Color.BLUE};
            case 5: return new int[]{Color.argb(255, 255, 204, 167), Color.argb(255, 255, 100, 0), Color.argb(255, 76, 200, 0)};
            case 6: return new int[]{Color.argb(255, 255, 250, 205), Color.argb(255, 144, 79, 30), Color.RED};
            case 7: return new int[]{Color.argb(255, 245, 245, 245), Color.argb(255, 105, 105, 105), Color.GREEN};
            case 8: return new int[]{Color.argb(255, 238, 221, 187), Color.argb(255, 204, 136, 68), Color.GREEN};
            case 9: return new int[]{Color.argb(255, 255,255, 240), Color.argb(255, 44, 121, 79), Color.RED};
            case 10:return new int[]{Color.argb(255, 253, 253, 253), Color.argb(255, 74, 119, 135), Color.YELLOW};
            case 11:return new int[]{Color.argb(255, 252, 204, 156), Color.argb(255, 204, 156, 108), Color.RED};
            default:return new int[]{Color.WHITE, Color.GRAY, Color.GREEN};
        }
    }

    public static void settaColori(int id){
        int[] colori= assegnaColori(id);
        white= colori[0];
        black= colori[1];
        selezione= colori[2];
    }

	private Casa casa;
	private ScacchieraView contenente;
	private int colore;
	private View.OnTouchListener listener= new View.OnTouchListener(){

		/**
		 * Questo è il metodo che gestisce le interazioni con l'utente. Il clic sulla casa
		 * seleziona la casa oppure crea la Mossa verso la casa di rilascio; se la scacchiera
		 * genera già una mossa, la selezione viene annullata.
		 */

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any touch first stops the container's playback.
			CasaView.this.contenente.stopPlay();
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// When the container reports that it generates a move, the touch only clears the
				// selection. Returning false on the press means this view gets no further events
				// from that gesture.
				if(contenente.generaMossa()){
					contenente.unsetSelectedCasaView();
					contenente.invalida();
					invalidate();
					return false;
				}
				else {
					// If this square cannot be selected, the press is taken as the target and a
					// move is tried at once.
					if(!setSelected()){
						creaMossa();
					}
				}
			}
			else {
				if(event.getAction()== MotionEvent.ACTION_UP){
					creaMossa();
				}
			}
			contenente.invalidate();
			invalidate();

			return true;
		}
	};
	private boolean selezionato;
	private boolean selezionatoDue;
	private int xmin;
	private int ymin;

	public Casa getCasa(){
		return casa;
	}

	public void setSelezionatoDue(boolean value){
		selezionatoDue=value;
	}

	public void setSelezionato(boolean value){
		selezionato=value;
	}

	private boolean setSelected(){
		return contenente.setSelectedCasaView(this);
	}

	private void unsetSelected(){
		contenente.unsetSelectedCasaView();
	}

	/**
	 * Dragging ends here. When the container does not report this view as the release square, a
	 * move from this square toward the release square is generated. A null result is dropped, and
	 * the selection is cleared in both cases.
	 */
	private void creaMossa(){
		contenente.setTrascinato(null);
		if(!contenente.isReleaseCasaView(this)){
			Mossa mossa= casa.generaMossa(contenente.getCasaRilascio());
			if(mossa!= null)contenente.creaMossa(mossa);
			unsetSelected();
		}
	}

	public CasaView(Context context, Casa casa, ScacchieraView contenente) {
		super(context);
		this.casa=casa;
		this.contenente=contenente;
		setOnTouchListener(listener);
		// Squares whose coordinates add up to an even number take the dark color: (0,0) is dark
		// and (1,0) is light.
		if((this.casa.getCoordinataY()+this.casa.getCoordinataX())%2==0){
            colore=black;
        }else{
            colore=white;
        }
		xmin= DIMENSIONE* this.casa.getCoordinataX()+50;
		ymin= 640- DIMENSIONE* this.casa.getCoordinataY();
	}

	public static void setDIMENSIONE(Context context) {
		CasaView.DIMENSIONE = ScacchieraView.getMaxDimension(context);
	}

	public static int getDIMENSIONE() {
		return DIMENSIONE;
	}

	@Override
	public boolean equals(Object obj){
		// Another square view is compared by its square.
		if(obj instanceof CasaView) obj= ((CasaView)obj).getCasa();
		// Anything that is neither a square view nor a square is unequal; squares are matched by
		// their text form.
		if(!(obj instanceof Casa)) return false;
		return ((Casa)obj).toString().equals(casa.toString());
	}

	@Override
	public void onDraw(Canvas canvas){
		Paint paint= new Paint();
		paint.setColor(colore);
		canvas.drawRect(0,0, DIMENSIONE, DIMENSIONE, paint);
		if(casa.getOccupante()!= null){
			// The piece being dragged is not drawn on its square, so it appears only where the
			// container draws it.
			if(casa.getOccupante()!= contenente.getTrascinato())
				casa.getOccupante().getDrawable().draw(canvas);
		}
		if(selezionato){
			paint.setStyle(Paint.Style.STROKE);
			// The border is a tenth of the side: with a side of 40 it is 4 pixels wide.
			paint.setStrokeWidth(DIMENSIONE/10);
			paint.setColor(selezione);
			canvas.drawRect(0,0, DIMENSIONE, DIMENSIONE , paint);
		}
		else{
			// The second selection state draws the same border, and is used only when the square
			// is not already selected.
			if(selezionatoDue){
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(DIMENSIONE/10);
				paint.setColor(selezione);
				canvas.drawRect(0,0, DIMENSIONE, DIMENSIONE , paint);
			}
		}
	}
}
