/*
 * Builds one horizontal row with a bold label, a caption and a four-character input for a minimum
 * ELO rating, and reads the value back. The constructor picks the label from the player argument.
 * It sets the length filter and a white background that shows a grey hint while the field is
 * empty. getElo turns the text into a non-negative int, while getString and setTesto pass the raw
 * text through.
 */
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
 * <code>View</code> implemented to ask the user inserting one ELO score
 */
public class EloView extends LinearLayout {
    /**
     * eloval holds the typed rating; elo and from are fixed captions set once in the constructor.
     */
    private EditText eloval;
    private TextView elo;
    private TextView from;

    /**
     * @return the integer that represents the ELO inserted by the user
     */
    public int getElo () {
        // The text is not trimmed, so " 12" fails to parse and throws.
        String s = eloval.getText().toString();
        // A blank field yields 0.
        if (s.equals("")) return 0;
        // Non-numeric text such as "12a" makes parseInt throw NumberFormatException. The
        // four-character filter keeps parsed values between -999 and 9999.
        int i = Integer.parseInt(s);
        if (i >= 0) return i;
        // Negative input such as "-50" parses but throws here, so only values from 0 to 9999 are
        // returned.
        throw new RuntimeException();
    }

    /**
     * @return the string inserted by the user
     */
    public String getString () {
        // Raw text, with no trimming or check, unlike getElo.
        return eloval.getText().toString();
    }

    /**
     * Sets the inserted text
     * @param s the text to set
     */
    public void setTesto (String s) {
        eloval.setText(s);
    }

    /**
     * Cosntructor
     * @param c Context
     * @param tp the player (-1 for white, any other value for black)
     */
    public EloView(Context c, int tp) {
        super(c);
        int[] m = ScacchieraView.getScreenDimension(c);
        setLayoutParams(new LinearLayout.LayoutParams(m[0], LinearLayout.LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);

        InputFilter fi[] = {new InputFilter.LengthFilter(4)};

        elo = new TextView(c);
        elo.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.30f));
        elo.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        elo.setTypeface(elo.getTypeface(), Typeface.BOLD);
        // Only -1 selects the white-player label; any other value, including 0 or 1, gets the
        // black-player label.
        if (tp == -1) elo.setText(getResources().getString(R.string.lelobianco));
        else elo.setText(getResources().getString(R.string.lelonero));

        from = new TextView(c);
        from.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f));
        from.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        from.setText(getResources().getString(R.string.maggiore));

        eloval = new EditText(c);
        // The weights 0.30, 0.10 and 0.60 sum to 1, so label, caption and field share the row
        // width in those proportions.
        eloval.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.60f));
        eloval.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        eloval.setFilters(fi);

        // Fills the whole field white with the field's own Paint. Only while the text is empty
        // does it draw the elomin hint in medium grey, at the left padding with its baseline at
        // half the height.
        Drawable dw = new Drawable() {
            @Override
            public void draw (Canvas canvas) {
                Paint p = eloval.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, eloval.getWidth(), eloval.getHeight(), p);
                p.setTextSize(eloval.getTextSize());

                String s = eloval.getText().toString();
                if (s.equals("")) {
                    p.setTextSize(eloval.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(getResources().getText(R.string.elomin).toString(), eloval.getPaddingLeft(), eloval.getHeight() / 2, p);
                }
            }

            // Alpha and colour filters are ignored and opacity is reported as unknown.
            @Override
            public void setAlpha (int alpha) {}

            @Override
            public void setColorFilter (ColorFilter cf) {}

            @Override
            public int getOpacity () {
                return PixelFormat.UNKNOWN;
            }
        };
        eloval.setBackground(dw);

        // The order of addView gives label, caption and field from left to right.
        addView(elo);
        addView(from);
        addView(eloval);
    }

}
