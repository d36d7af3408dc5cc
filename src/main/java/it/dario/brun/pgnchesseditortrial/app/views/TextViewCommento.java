/*
 * A text view for a comment that opens a comment dialog when tapped. Its background drawable
 * paints white and, while the text equals COMMENTOVUOTO, adds a grey prompt string at mid-height.
 * On each draw it also switches the view's text size between text_size (prompt shown) and
 * mini_size (comment present). The dialog receives the current text trimmed.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoCommento;

public class TextViewCommento extends TextView {

    public static final String COMMENTOVUOTO = "";

    public TextViewCommento(final Context cc) {
        super(cc);
        // Padding
        this.setPadding(0, getResources().getDimensionPixelSize(R.dimen.big_size), 0, getResources().getDimensionPixelSize(R.dimen.big_size));
        // Colore e dimensione del testo
        this.setTextColor(cc.getResources().getColor(R.color.black));
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cc.getResources().getDimension(R.dimen.mini_size));
        this.setText(COMMENTOVUOTO);
        // Al click apre la finestra di dialogo
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinestraCommento();
            }
        });
        // Sfondo
        setBackground( new Drawable() {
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

            @Override
            public void draw(Canvas c) {
                Paint p = new Paint();
                // Sfondo
                p.setColor(TextViewCommento.this.getResources().getColor(R.color.white));
                c.drawRect(0, 0, TextViewCommento.this.getWidth(), TextViewCommento.this.getHeight(), p);
                // Scritta centrale
                if (TextViewCommento.this.getText().toString().equals(COMMENTOVUOTO)) {
                    TextViewCommento.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cc.getResources().getDimension(R.dimen.text_size));
                    p.setTextSize(TextViewCommento.this.getResources().getDimension(R.dimen.text_size));
                    p.setColor(TextViewCommento.this.getResources().getColor(R.color.mediumgrey));
                    // Disegna
                    c.drawText(TextViewCommento.this.getResources().getText(R.string.inserisci_commento).toString(), TextViewCommento.this.getPaddingLeft(), TextViewCommento.this.getHeight() / 2, p);
                }
                else {
                    TextViewCommento.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cc.getResources().getDimension(R.dimen.mini_size));
                }
            }
        });
    }

    private void showFinestraCommento() {
        // Il contesto viene richiesto al parent
        Activity a = ((Activity)((ViewGroup)this.getParent()).getContext());
        FragmentTransaction ft = a.getFragmentManager().beginTransaction();
        // A fragment already tagged "dialog" is removed in the same transaction, so a second tap
        // replaces the open dialog instead of stacking another. Adding to the back stack lets Back
        // undo the transaction.
        Fragment prev = a.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {ft.remove(prev);}
        ft.addToBackStack(null);
        FinestraDialogoCommento dialog = FinestraDialogoCommento.creaFinestra(getCommento());
        dialog.show(ft, "dialog");
    }

    private String getCommento() {
        // Leading and trailing whitespace is dropped before the text reaches the dialog.
        return this.getText().toString().trim();
    }


}
