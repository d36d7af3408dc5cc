/*
 * Builds one horizontal row where the user types a lower and an upper ECO code, each at most three
 * characters, and reads them back. The constructor creates a bold label, the "from" and "to"
 * captions, a spacer and two input fields. Each field gets its own background that shows a grey
 * hint while it is empty. getValore trims both inputs, checks each through ecook and throws on a
 * reversed range. getString and setTesto read and write the raw text with no check.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * <code>View</code> implemented to ask the user to insert an interval of ECO codes
 */
public class ECOView extends LinearLayout {
    /**
     * mineco and maxeco hold the lower and upper ends of the range, and the public methods read or
     * write them directly.
     */
    private EditText maxeco;
    private EditText mineco;
    private TextView eco;
    private TextView from, to;
    /**
     * margine is an empty View used only as a weighted gap between the lower field and the "to"
     * caption.
     */
    private View margine;

    /**
     * Checks if a string is a correct ECO code
     * @param s string to check
     * @return <code>true</code> if the string is a correct ECO code, <code>false</code> if it is empty
     */
    private boolean ecook(String s) {
        // An empty string is the only input that returns false, so a blank field means "no bound";
        // any other malformed text throws.
        if(s.equals("")) return false;
        // Text such as "B1" throws here; the length filter caps input at three characters, but
        // shorter text still reaches this check.
        if(s.length()!=3) throw new RuntimeException();
        char ma=s.charAt(0);
        // Only the upper-case letters A to E pass, so "a40" or "F00" throws.
        if(ma<'A'||ma>'E') throw new RuntimeException();
        // The last two characters must be digits, so "B+1" throws too.
        if(!Character.isDigit(s.charAt(1))||!Character.isDigit(s.charAt(2))) throw new RuntimeException();
        Integer.parseInt(s.substring(1, 3));
        return true;
    }

    /**
     * @return minimum and maximum eco inserted by the user
     */
    public String[] getString () {
        // The text is returned exactly as typed, untrimmed and unchecked, in the order {min, max}.
        return new String[]{mineco.getText().toString(), maxeco.getText().toString()};
    }

    /**
     * Sets the inner edittexts to a value
     * @param min minimum string to set
     * @param max maximum string to set
     */
    public void setTesto (String min, String max) {
        mineco.setText(min);
        maxeco.setText(max);
    }

    /**
     * @return minimum and maximum ECO code inserted by the user, checking if they're correct
     */
    public String[] getValore () {
        String s[]={"", ""};
        String min=mineco.getText().toString().trim();
        String max=maxeco.getText().toString().trim();

        // Both checks run before the order test, so a malformed value in either field throws even
        // when the other field is empty.
        boolean minOk=ecook(min);
        boolean maxOk=ecook(max);
        // The order test applies only when both ends are present. Valid codes share the
        // letter-plus-two-digits form, so String.compareTo orders them like ECO codes: "C10"
        // against "B99" compares 'C' with 'B', gives a positive result and throws, while "B05" to
        // "B20" passes.
        if((minOk&&maxOk)&&(min.compareTo(max)>0)) throw new RuntimeException();
        // An empty end stays "" in the result, so {"", "B20"} means only an upper bound was given.
        s[0]=min;
        s[1]=max;

        return s;
    }

    /**
     * Constructor
     * @param c Context
     */
    public ECOView(Context c) {
        super(c);

        // The first element of the array from getScreenDimension is used as the full width of the
        // row.
        int[] m=ScacchieraView.getScreenDimension(c);
        setLayoutParams(new LinearLayout.LayoutParams(m[0],LinearLayout.LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);

        // One filter array is shared by both input fields and limits each to three characters.
        InputFilter fi[]={new InputFilter.LengthFilter(3)};

        // Each child's width comes from zero_dimension plus a weight. The weights 0.30, 0.10,
        // 0.20, 0.10, 0.10 and 0.20 sum to 1, so the six children split the row in those
        // proportions.
        eco=new TextView(c);
        eco.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.30f));
        eco.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        eco.setTypeface(eco.getTypeface(), Typeface.BOLD);
        eco.setText(getResources().getString(R.string.insertleco));

        from=new TextView(c);
        from.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f));
        from.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        from.setText(getResources().getString(R.string.from));

        to=new TextView(c);
        to.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f));
        to.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        to.setText(getResources().getString(R.string.to));

        margine=new View(c);
        margine.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f));

        mineco=new EditText(c);
        mineco.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.20f));
        mineco.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        mineco.setFilters(fi);

        maxeco=new EditText(c);
        maxeco.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LinearLayout.LayoutParams.WRAP_CONTENT, 0.20f));
        maxeco.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.pannello_size));
        maxeco.setFilters(fi);

        // The background borrows the field's own Paint and fills the whole field white. Only while
        // the text is empty does it draw the ecomin hint in medium grey, at the left padding with
        // its baseline at half the field height.
        Drawable dw=new Drawable() {
            @Override
            public void draw (Canvas canvas) {
                Paint p=mineco.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, mineco.getWidth(), mineco.getHeight(), p);
                p.setTextSize(mineco.getTextSize());

                String s=mineco.getText().toString();
                if(s.equals("")) {
                    p.setTextSize(mineco.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(getResources().getText(R.string.ecomin).toString(), mineco.getPaddingLeft(), mineco.getHeight()/2, p);
                }
            }

            // Alpha and colour filters are ignored and opacity is reported as unknown, so these
            // settings never change the background.
            @Override
            public void setAlpha (int alpha) {}

            @Override
            public void setColorFilter (ColorFilter cf) {}

            @Override
            public int getOpacity () {
                return PixelFormat.UNKNOWN;
            }
        };
        mineco.setBackground(dw);

        // dw is reused for the upper field. This second Drawable refers to maxeco and shows the
        // ecomax hint, so each field draws from its own text.
        dw=new Drawable() {
            @Override
            public void draw (Canvas canvas) {
                Paint p=maxeco.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, maxeco.getWidth(), maxeco.getHeight(), p);
                p.setTextSize(maxeco.getTextSize());

                String s=maxeco.getText().toString();
                if(s.equals("")) {
                    p.setTextSize(maxeco.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(getResources().getText(R.string.ecomax).toString(), maxeco.getPaddingLeft(), maxeco.getHeight()/2, p);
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
        maxeco.setBackground(dw);

        // The order of addView sets the left-to-right order: label, "from", lower field, spacer,
        // "to", upper field.
        addView(eco);
        addView(from);
        addView(mineco);
        addView(margine);
        addView(to);
        addView(maxeco);
    }

}
