/*
 * Shows one standings row (position, player name and score) for an Avversario inside
 * ActivityDossierTorneo, and lets the user pick that player by tapping. A tap asks the activity to
 * deseleziona, marks this row and hands its player to the activity. The selezionato flag is read
 * by one drawable shared by the three cells, which paints light grey when the row is selected and
 * white otherwise.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.activities.ActivityDossierTorneo;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;

public class PannelloClassifica extends LinearLayout {

    private Avversario giocatore;
    private TextView posizione;
    private TextView nome;
    private TextView punteggio;
    private ActivityDossierTorneo activity;

    private boolean selezionato;
    /**
     * Only sets the flag and invalidates the three cells; the shared drawable reads selezionato on
     * their next draw, so no background is swapped here.
     */
    public void setSelezionato(boolean select) {
            selezionato = select;
            nome.invalidate();
            punteggio.invalidate();
            posizione.invalidate();
    }

    public PannelloClassifica(ActivityDossierTorneo act, Avversario opp, int pos) {

        super(act);

        activity = act;
        giocatore = opp;
        setOrientation(LinearLayout.HORIZONTAL);
        float size = act.getResources().getDimension(R.dimen.text_size);

        posizione = new TextView(act);
        posizione.setTextColor(Color.BLACK);
        posizione.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f));
        posizione.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        // pos is shown as given with a trailing dot, so 3 appears as "3.".
        posizione.setText(pos+".");
        // This white background is later replaced by the shared drawable set at the end of the
        // constructor.
        posizione.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color

        nome = new TextView(act);
        nome.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        nome.setTextColor(Color.BLACK);
        nome.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.7f));
        nome.setText(giocatore.getNome());

        punteggio = new TextView(act);
        punteggio.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        punteggio.setTextColor(Color.BLACK);
        punteggio.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f));
        // Concatenating with the empty string turns the score into text, whatever numeric type
        // getPunteggio returns.
        punteggio.setText(giocatore.getPunteggio() + "");

        this.addView(posizione);
        this.addView(nome);
        this.addView(punteggio);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting on ACTION_UP selects after the finger lifts. Returning true for every
                // event keeps ACTION_DOWN consumed, so ACTION_UP still reaches this listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // deseleziona is called first and this row is marked afterwards, so this row's
                    // selection is applied after whatever deseleziona changes.
                    activity.deseleziona();
                    setSelezionato(true);
                    activity.setGiocatore(giocatore);
                }
                return true;
            }
        });

        Drawable d = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                Paint p = new Paint();
                if(selezionato) {
                    p.setColor(Color.LTGRAY);
                } else {
                    p.setColor(Color.WHITE);
                }
                // Drawable has no getWidth, so getWidth and getHeight resolve to this row. Each
                // cell's canvas therefore gets a rectangle the size of the whole row, clipped to
                // the cell.
                canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), p);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };

        posizione.setBackground(d);
        nome.setBackground(d);
        punteggio.setBackground(d);
    }

}
