package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * <code>View</code> for generic informations to ask the user (piazzamento, luogo, ...)<br>
 * Inherits from <code>LinearLayout</code>
 */
public class GenericInsertView extends LinearLayout {
    private EditText inserimento;
    private TextView caratteristica;

    /**
     * Gets the string that represents the information
     * @return the string, or "?" if it is empty
     */
    public String getValore () {
        // Whitespace-only input is trimmed to empty and returned as "?".
        String s = inserimento.getText().toString().trim();
        if (s.equals("")) return "?";
        else return s;
    }

    /**
     * Costructor
     * @param c Context
     * @param nome name of the <code>TextView</code> that represents the information type
     * @param valore value of the <code>EditText</code> that contains the information to set
     */
    public GenericInsertView(Context c, String nome, String valore) {
        // The two-argument constructor builds the children before the value is set.
        this(c, nome);

        inserimento.setText(valore);
    }

    /**
     * @return name of the <code>TextView</code> that has the information type
     */
    public String getNomeCaratteristica () {
        // This returns the label text, which is cc exactly as passed in.
        return caratteristica.getText().toString();
    }

    /**
     * Costructor
     * @param c Context
     * @param cc name of the information type to insert in the first <code>TextView</code>
     */
    public GenericInsertView(Context c, String cc) {
        super(c);

        int[] m = ScacchieraView.getScreenDimension(c);
        setLayoutParams(new LinearLayout.LayoutParams(m[0], LinearLayout.LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);

        caratteristica = new TextView(c);
        // Weights 0.25 and 0.75 split the row between the label and the field.
        caratteristica.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(), Typeface.BOLD);
        // Only this view forces the label text to black.
        caratteristica.setTextColor(Color.BLACK);
        caratteristica.setText(cc);

        // No length filter is set, so the input length is unbounded, unlike the ECO and Elo views.
        inserimento = new EditText(c);
        inserimento.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
        inserimento.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));

        Drawable dw = new Drawable() {
            @Override
            public void draw (Canvas canvas) {
                Paint p = inserimento.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, inserimento.getWidth(), inserimento.getHeight(), p);
                p.setTextSize(inserimento.getTextSize());

                String s = inserimento.getText().toString();
                if (s.equals("")) {
                    p.setTextSize(inserimento.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    // The hint is the label lowercased, drawn only while the field is empty.
                    canvas.drawText(cc.toLowerCase(), inserimento.getPaddingLeft(), inserimento.getHeight() / 2, p);
                }
            }

            @Override
            public void setAlpha (int alpha) {}

            @Override
            public void setColorFilter (ColorFilter cf) {}

            @Override
            public int getOpacity () {
                return PixelFormat.UNKNOWN;
            }
        };
        inserimento.setBackground(dw);

        addView(caratteristica);
        addView(inserimento);
    }
}
