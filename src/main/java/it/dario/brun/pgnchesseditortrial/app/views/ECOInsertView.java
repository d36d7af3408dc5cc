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
 * Views that contains the elements to ask for ECO code
 */
public class ECOInsertView extends LinearLayout {
    private EditText inserimento;
    private TextView caratteristica;

    /**
     * Checks if the Eco typed by the user is correct
     * @param eco eco code typed by the user
     * @return true if the eco is correct
     */
    private boolean ecook (String eco) {
        // An empty string is rejected here before the length check.
        if(eco.equals("")) return false;
        // A code must be exactly three characters, for example "C20".
        if(eco.length()!=3) return false;
        char ma = eco.charAt(0);

        // The first character must be an uppercase letter from A to E, so "a20" and "F20" are
        // rejected.
        if(ma<'A'||ma>'E') return false;
        // The last two characters must be digits, so "B7x" and "B+1" are rejected.
        if(!Character.isDigit(eco.charAt(1))||!Character.isDigit(eco.charAt(2))) return false;
        try {
            Integer.parseInt(eco.substring(1, 3));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the ECO code inside the input <code>EditText</code>, or "?" if it is not a correct ECO code
     */
    public String getValore () {
        // The text is trimmed before the check, so " C20 " is returned as "C20".
        String s = inserimento.getText().toString().trim();
        if(ecook(s)) return s;
        else return "?";
    }

    /**
     * Constructor
     * @param c Context
     * @param s String to write on the inner <code>EditText</code>
     */
    public ECOInsertView(Context c, String s) {
        // this(c) builds the children first, so inserimento exists before its text is set.
        this(c);

        inserimento.setText(s);
    }


    /**
     * Constructor
     * @param c Context
     */
    public ECOInsertView(Context c) {
        super(c);

        int[] m=ScacchieraView.getScreenDimension(c);
        // The row is as wide as the first value of getScreenDimension, and its height wraps the
        // content.
        setLayoutParams(new LinearLayout.LayoutParams(m[0],LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        caratteristica=new TextView(c);
        // Zero width plus weights 0.25 and 0.75 split the row into a quarter for the label and
        // three quarters for the field.
        caratteristica.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(), Typeface.BOLD);
        caratteristica.setText(c.getResources().getString(R.string.inserteco));

        // This caps input at three characters, the length ecook requires.
        InputFilter fi[]={new InputFilter.LengthFilter(3)};

        inserimento=new EditText(c);
        inserimento.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
        inserimento.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));

        // The background paints the field white and, only while it is empty, draws a grey "eco"
        // hint at half height after the left padding.
        Drawable dw=new Drawable() {
            @Override
            public void draw (Canvas canvas) {
                Paint p=inserimento.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, inserimento.getWidth(), inserimento.getHeight(), p);
                p.setTextSize(inserimento.getTextSize());

                String s=inserimento.getText().toString();
                if(s.equals("")) {
                    p.setTextSize(inserimento.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText("ECO".toLowerCase(), inserimento.getPaddingLeft(), inserimento.getHeight()/2, p);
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
