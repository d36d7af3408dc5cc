package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * <p>
 * View that contains the elements to ask the elo for one player
 * </p><p>
 * Un po' come <code>GenericInsertView</code>
 * </p>
 */
public class EloInsertView extends LinearLayout {
    private EditText inserimento;
    private TextView caratteristica;

    /**
     * @return the number inserted by the user, or "?" if it is not a number
     */
    public String getValore () {
        // The text is trimmed, so " 2100 " is returned as "2100".
        String s = inserimento.getText().toString().trim();
        try {
            // Text that does not parse, such as "12a4", is replaced with "" so that "?" is
            // returned. A leading minus still parses, so "-50" comes back unchanged.
            Integer.parseInt(s);
        } catch (Exception e) {
            s = "";
        }
        if (s.equals("")) return "?";
        else return s;
    }

    /**
     * Constructor
     * @param c Context
     * @param eloname name of the elo to write on the first <code>TextView</code>
     * @param elo elo to write on the <code>EditText</code>
     */
    public EloInsertView(Context c, String eloname, String elo) {
        // The two-argument constructor builds the children before the Elo text is set.
        this(c, eloname);

        inserimento.setText(elo);
    }

    /**
     * Constructor
     * @param c Context
     * @param nome name of the elo to write on the first <code>TextView</code>
     */
    public EloInsertView(Context c, String nome) {
        super(c);
        int[] m = ScacchieraView.getScreenDimension(c);
        setLayoutParams(new LinearLayout.LayoutParams(m[0], LinearLayout.LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);

        caratteristica = new TextView(c);
        // Weights 0.25 and 0.75 give the label a quarter of the row and the field the rest.
        caratteristica.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(), Typeface.BOLD);
        caratteristica.setText(nome);

        // Input is capped at four characters, so the largest typed value is 9999.
        InputFilter fi[] = {new InputFilter.LengthFilter(4)};

        inserimento = new EditText(c);
        inserimento.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
        inserimento.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));

        // While the field is empty, a grey "0" is drawn as a hint on a white background.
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
                    canvas.drawText("0", inserimento.getPaddingLeft(), inserimento.getHeight() / 2, p);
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
        inserimento.setFilters(fi);

        addView(caratteristica);
        addView(inserimento);
    }
}
