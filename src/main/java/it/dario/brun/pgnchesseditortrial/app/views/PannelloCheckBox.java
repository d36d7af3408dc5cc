/*
 * Pairs a bold question label with a checkbox in one horizontal row, and exposes the box's state
 * through selected() and an overridden setSelected.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

public class PannelloCheckBox extends LinearLayout {

    private TextView descrizione;
    private CheckBox valore;

    /**
     * Reads the checkbox's checked state, not the View's own selected flag.
     */
    public boolean selected() { return valore.isChecked(); }
    /**
     * Overrides View.setSelected so that it checks or unchecks the box instead of changing this
     * layout's selected state.
     */
    @Override
    public void setSelected(boolean selected) { valore.setChecked(selected); }

    public PannelloCheckBox(Context cont, String toAsk) {

        super(cont);
        setOrientation(LinearLayout.HORIZONTAL);

        descrizione = new TextView(cont);
        // The label takes 0.85 of the row weight and the checkbox 0.15.
        descrizione.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.85f));
        descrizione.setTextSize(TypedValue.COMPLEX_UNIT_PX,cont.getResources().getDimension(R.dimen.pannello_size));
        descrizione.setTypeface(descrizione.getTypeface(), Typeface.BOLD);
        descrizione.setText(toAsk);

        valore = new CheckBox(cont);
        valore.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f));

        this.addView(descrizione);
        this.addView(valore);
    }
}
