/*
 * A push button drawn entirely by hand: a grey gradient face, or a flat yellow one while pressed,
 * with centred black text sized to fit and a gradient border. Its own touch listener tracks
 * whether the finger is inside the bounds and stores that in selected. A release inside runs the
 * Eseguibile given to setAction, and onDraw reads selected to pick the face.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;

public class SquareButton extends View {

    private boolean selected;
    private Eseguibile eseguibile;
    private Eseguibile eseguisuono;
    private String text;
    /**
     * Returns true for every event, so the view receives the whole gesture, and invalidates each
     * time so the face follows the press state.
     */
    private View.OnTouchListener listener= new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move set selected from whether the point lies inside, so sliding off the
            // button releases it and sliding back presses it again.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE)
                setSelected(interno(event.getX(), event.getY()));
            else if (event.getAction() == MotionEvent.ACTION_UP
                    && isSelected()) {
                // Reached only on a release while still pressed; a release outside the bounds runs
                // nothing.
                if (eseguibile != null)
                    eseguibile.esegui();
                setSelected(false);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                // A parent that takes the gesture over also ends the press.
                setSelected(false);
            invalidate();
            return true;
        }
    };

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "";
        selected = false;
        setOnTouchListener(listener);
    }

    public SquareButton(Context c) {
        super(c);
        text = "";
        selected = false;
        setOnTouchListener(listener);
    }

    public void setText(String s) {
        if (s == null)
            this.text = "";
        else
            this.text = s;
    }

    public void setAction(Eseguibile eseguibile) {
        this.eseguibile = eseguibile;
    }

    /**
     * Replaces View's own handling without calling super, so only this field changes; onDraw reads
     * it back through isSelected.
     */
    @Override
    public void setSelected(boolean b) {
        this.selected = b;
    }

    /**
     * Coordinates are view-local, as MotionEvent.getX and getY give them, and both edges count as
     * inside.
     */
    public boolean interno(float x, float y) {
        return (x >= 0 && x <= getWidth()
            && y >= 0 && y <= getHeight());
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Raises the size one step at a time from 1. The height it checks was measured at the previous
     * step's size, so the loop stops on the first size that is at least larghezza wide or whose
     * bounds reach altezza in height.
     */
    private static void setDimensione(String stringa, Paint pennello, float larghezza, float altezza){
        // Testo più grande possibile entro le dimensioni
        pennello.setTextSize(1);
        Rect r = new Rect(); // Per misurare l'altezza del testo
        for(int cont=2, h=0; pennello.measureText(stringa) < larghezza && h< altezza; cont++, h=r.height()) {
            pennello.setTextSize(cont);
            r = new Rect();
            pennello.getTextBounds(stringa, 0, stringa.length(), r);
        }
    }

    public void onDraw(Canvas c) {
        Paint paint = new Paint();
        // Text fits into four fifths of each side, e.g. 160x80 for a 200x100 button, using integer
        // division.
        setDimensione(this.text, paint, this.getWidth()*4/5, this.getHeight()*4/5);
        Rect rect = new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Non cliccato
        paint.setShader(new LinearGradient(this.getWidth()/2, 0, this.getWidth()/2, this.getHeight(), Color.LTGRAY, Color.argb(255,150,150,150), Shader.TileMode.MIRROR));
        // cliccato
        if (this.isSelected()) {
            paint.setShader(null);
            paint.setColor(Color.argb(255, 255, 255, 50));
        }
        // Sfondo
        c.drawRect(new RectF(0, 0, this.getWidth(), this.getHeight()), paint);
        // Testo
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        // The baseline at H - (H - textHeight)/2 centres the text vertically, e.g. 70 for H 100
        // and text height 40.
        c.drawText(this.text, (this.getWidth()-rect.width())/2, this.getHeight()-(this.getHeight()-rect.height())/2, paint);
        // Bordo
        paint.setShader(new LinearGradient(this.getWidth()/2, 0, this.getWidth()/2, this.getHeight(), Color.LTGRAY, Color.DKGRAY, Shader.TileMode.MIRROR));
        paint.setStyle(Paint.Style.STROKE);
        c.drawRect(new RectF(0, 0, this.getWidth(), this.getHeight()), paint);
    }


}
