/*
 * A square view that shows one chess piece over a grey background, which is darker while the view
 * is selected. Its side length is copied from CasaView when the view is built. getPezzo never
 * returns the held piece: it builds a new piece of the same type and colour.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;

public class ContenitorePezzo extends View{

    private Context context;

    /**
     * Side length in pixels. It is read once from CasaView in the constructor, so later changes
     * there do not reach this view.
     */
    private int DIMENSIONE;

    private boolean selected;

    private Pezzo pezzo;

    public int getDIMENSIONE() {
        return DIMENSIONE;
    }

    public ContenitorePezzo(Pezzo pezzo, Context context) {
        super(context);
        this.context = context;
        this.pezzo = pezzo;
        DIMENSIONE = CasaView.getDIMENSIONE();
        this.selected = false;
    }

    public Pezzo getPezzo() {

        // Any piece that matches none of the first five types, a Re included, comes back as a Re.
        // The new piece gets 0 and null as its first two arguments, and only the colour is carried
        // over. A null pezzo fails at getColore.
        if(pezzo instanceof Pedone)
            return new Pedone(0, null, pezzo.getColore());
        else if(pezzo instanceof Cavallo)
            return new Cavallo(0, null, pezzo.getColore());
        else if(pezzo instanceof Alfiere)
            return new Alfiere(0, null, pezzo.getColore());
        else if(pezzo instanceof Torre)
            return new Torre(0, null, pezzo.getColore());
        else if(pezzo instanceof Donna)
            return new Donna(0, null, pezzo.getColore());
        else return new Re(0, null, pezzo.getColore());
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onDraw(Canvas canvas) {

        Paint paint = new Paint();

        if(selected)
            paint.setColor(context.getResources().getColor(R.color.grey));
        else
            paint.setColor(context.getResources().getColor(R.color.light_grey));
        // Fills DIMENSIONE×DIMENSIONE from the top-left corner, then paints the piece's drawable
        // over it, using whatever bounds that drawable already has.
        canvas.drawRect(0, 0, DIMENSIONE, DIMENSIONE, paint);
        pezzo.getDrawable().draw(canvas);
    }
}
