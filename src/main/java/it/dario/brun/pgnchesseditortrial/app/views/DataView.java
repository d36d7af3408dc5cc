/*
 * Two stacked date rows, labelled from and to, sit beside a bold label; each row has day, month
 * and year fields split by slashes. getValore returns both rows as "year.month.day" strings with
 * question marks for gaps, and setTesto fills the fields back from strings in that same layout.
 * Index 0 of the anno, mese and giorno arrays is the from row and index 1 the to row. Each
 * anonymous background captures its row's index. vuoto reports whether a row was left blank.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

public class DataView extends LinearLayout{

    /**
     * layoutLaterale is the vertical column that holds layoutCentrale0 (the from row) above
     * layoutCentrale1 (the to row).
     */
    private LinearLayout layoutLaterale;
    private LinearLayout layoutCentrale0;
    private LinearLayout layoutCentrale1;

    private TextView data, from, to;
    private TextView separatoreuno0, separatoredue0;
    private TextView separatoreuno1, separatoredue1;

    /**
     * Each array gets exactly two fields in the constructor. Passing any index other than 0 or 1
     * to vuoto or getValore throws ArrayIndexOutOfBoundsException.
     */
    private EditText[] anno, mese, giorno;

    /**
     * Returns false for an empty string. Otherwise the string must have exactly three characters,
     * start with a letter from 'A' to 'E', and end with two characters that Integer.parseInt
     * accepts; if any check fails it throws a RuntimeException. For example, "B07" returns true,
     * while "F07" and "B7" throw.
     */
    private boolean ecook(String s){
        if(s.equals(""))return false;
        if(s.length()!=3)
            throw new RuntimeException();
        char c = s.charAt(0);
        if(c<'A' || c>'E')
            throw new RuntimeException();
        String g = s.substring(1,3);
        // The parsed value is discarded; the call only makes non-numeric characters throw
        // NumberFormatException.
        Integer.parseInt(g);
        return true;
    }

    /**
     * Same rules as DataInsertView.getValore, applied to row a, with the year padded to four
     * digits. For example, year "2001", month "12" and day "5" give "2001.12.05". Any a other than
     * 0 or 1 is out of the arrays' bounds.
     */
    private String getValore(int a){

        String valoreAnno = "????";
        String valoreMese = "??";
        String valoreGiorno = "??";

        String stringaAnno = anno[a].getText().toString();
        if(stringaAnno.equals(""))
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        try {
            valoreAnno = "" + Integer.parseInt(stringaAnno);
            // Pads on the left until the year has four characters, so "7" becomes "0007" and "42"
            // becomes "0042".
            while(valoreAnno.length()<4)
                valoreAnno = "0" + valoreAnno;
        }catch(Exception e) {
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        }

        String stringaMese = mese[a].getText().toString();
        if(stringaMese.equals(""))
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        try {
            valoreMese = "" + Integer.parseInt(stringaMese);
            if(valoreMese.length()==1)
                valoreMese = "0" + valoreMese;
        }catch(Exception e) {
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        }

        String stringaGiorno = giorno[a].getText().toString();
        if(stringaGiorno.equals(""))
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        try {
            valoreGiorno = "" + Integer.parseInt(stringaGiorno);
            if(valoreGiorno.length()==1)
                valoreGiorno = "0" + valoreGiorno;
        }catch(Exception e) {
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        }

        return valoreAnno+"."+valoreMese+"."+valoreGiorno;
    }

    /**
     * True only when all three fields of row a are blank after trimming. A row holding only spaces
     * counts as empty here, and getValore also gives "????.??.??" for it, because Integer.parseInt
     * rejects the spaces.
     */
    public boolean vuoto(int a){
        if(anno[a].getText().toString().trim().equals("") && mese[a].getText().toString().trim().equals("") && giorno[a].getText().toString().trim().equals(""))
            return true;
        else return false;
    }

    /**
     * Both rows are always read: element 0 is the from date and element 1 the to date. A blank row
     * yields "????.??.??".
     */
    public String[] getValore(){
        String[] risultato = new String[2];
        risultato[0] = getValore(0);
        risultato[1] = getValore(1);
        return risultato;
    }

    public DataView(Context context) {
        super(context);

        // The outer width is element 0 of ScacchieraView.getScreenDimension's result, and the
        // height wraps the content.
        final int[] screen = ScacchieraView.getScreenDimension(context);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(screen[0], ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lparam);
        setOrientation(HORIZONTAL);

        InputFilter[] FilterArrayMeseGiorno = new InputFilter[1];
        FilterArrayMeseGiorno[0] = new InputFilter.LengthFilter(2);
        InputFilter[] FilterArrayAnno = new InputFilter[1];
        FilterArrayAnno[0] = new InputFilter.LengthFilter(4);

        layoutLaterale = new LinearLayout(context);
        layoutLaterale.setOrientation(VERTICAL);
        // Beside the data label (weight 0.3), the column takes weight 0.7. Inside each row, the
        // label has 0.15, the year 0.3, month and day 0.15 each, and each slash 0.05, which sums
        // to 0.85. No weightSum is set, so LinearLayout shares the space in proportion to these
        // weights.
        layoutLaterale.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.7));
        layoutCentrale0 = new LinearLayout(context);
        layoutCentrale0.setOrientation(HORIZONTAL);
        // Both rows have weight 0.5 in the vertical column, with their height from
        // R.dimen.zero_dimension, so they get equal shares of the column's height.
        layoutCentrale0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.zero_dimension), (float) 0.5));
        layoutCentrale1 = new LinearLayout(context);
        layoutCentrale1.setOrientation(HORIZONTAL);
        layoutCentrale1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.zero_dimension), (float) 0.5));

        //data

        data = new TextView(context);
        data.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
        data.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        data.setTypeface(data.getTypeface(), Typeface.BOLD);
        data.setText(this.getResources().getString(R.string.data));

        anno = new EditText[2];
        mese = new EditText[2];
        giorno = new EditText[2];

        for(int i=0;i<2;i++){
            anno[i] = new EditText(context);
            anno[i].setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
            anno[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
            // Copies the loop counter into a final local so each anonymous Drawable refers to its
            // own row's fields. The counter i itself changes on each pass and cannot be captured.
            final int indice = i;
            anno[i].setBackground(new Drawable(){
                @Override
                public void draw(Canvas canvas) {

                    // Reuses the field's own Paint from getPaint() and fills the field in white.
                    // While the field is empty, it draws the placeholder in medium grey at the
                    // left padding, with the baseline at half the height.
                    Paint paint = anno[indice].getPaint();
                    paint.setColor(DataView.this.getResources().getColor(R.color.white));
                    canvas.drawRect(0, 0, anno[indice].getWidth(), anno[indice].getHeight(), paint);
                    paint.setTextSize(anno[indice].getTextSize());

                    String st = anno[indice].getText().toString();
                    if(st.equals("")) {
                        paint.setTextSize(anno[indice].getTextSize());
                        paint.setColor(DataView.this.getResources().getColor(R.color.mediumgrey));
                        canvas.drawText(DataView.this.getResources().getString(R.string.aaaa), anno[indice].getPaddingLeft(), anno[indice].getHeight()/2,paint);
                    }
                }
                // These overrides ignore alpha and colour filters, and getOpacity reports
                // PixelFormat.UNKNOWN.
                @Override
                public void setAlpha(int alpha) {}
                @Override
                public void setColorFilter(ColorFilter cf) {}
                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            });
            // The same filter arrays serve both rows: four characters for years, two for months
            // and days.
            anno[i].setFilters(FilterArrayAnno);

            mese[i] = new EditText(context);
            mese[i].setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.15));
            mese[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
            mese[i].setBackground(new Drawable(){
                @Override
                public void draw(Canvas canvas) {
                    Paint paint = mese[indice].getPaint();
                    paint.setColor(DataView.this.getResources().getColor(R.color.white));
                    canvas.drawRect(0, 0, mese[indice].getWidth(), mese[indice].getHeight(), paint);
                    paint.setTextSize(mese[indice].getTextSize());

                    String st = mese[indice].getText().toString();
                    if(st.equals("")) {
                        paint.setTextSize(mese[indice].getTextSize());
                        paint.setColor(DataView.this.getResources().getColor(R.color.mediumgrey));
                        canvas.drawText(DataView.this.getResources().getString(R.string.mm), mese[indice].getPaddingLeft(), mese[indice].getHeight()/2,paint);
                    }
                }
                @Override
                public void setAlpha(int alpha) {}
                @Override
                public void setColorFilter(ColorFilter cf) {}
                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            });
            mese[i].setFilters(FilterArrayMeseGiorno);

            giorno[i] = new EditText(context);
            giorno[i].setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.15));
            giorno[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
            giorno[i].setBackground(new Drawable(){
                @Override
                public void draw(Canvas canvas) {
                    Paint paint = giorno[indice].getPaint();
                    paint.setColor(DataView.this.getResources().getColor(R.color.white));
                    canvas.drawRect(0, 0, giorno[indice].getWidth(), giorno[indice].getHeight(), paint);
                    paint.setTextSize(giorno[indice].getTextSize());

                    String st = giorno[indice].getText().toString();
                    if(st.equals("")) {
                        paint.setTextSize(giorno[indice].getTextSize());
                        paint.setColor(DataView.this.getResources().getColor(R.color.mediumgrey));
                        canvas.drawText(DataView.this.getResources().getString(R.string.gg), giorno[indice].getPaddingLeft(), giorno[indice].getHeight()/2,paint);
                    }
                }
                @Override
                public void setAlpha(int alpha) {}
                @Override
                public void setColorFilter(ColorFilter cf) {}
                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            });
            giorno[i].setFilters(FilterArrayMeseGiorno);
        }


        from = new TextView(context);
        from.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.15));
        from.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        from.setText(this.getResources().getString(R.string.from));

        to = new TextView(context);
        to.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.15));
        to.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        to.setText(this.getResources().getString(R.string.to));

        separatoreuno0 = new TextView(context);
        separatoreuno0.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.05));
        separatoreuno0.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoreuno0.setText("/");

        separatoredue0 = new TextView(context);
        separatoredue0.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.05));
        separatoredue0.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoredue0.setText("/");

        separatoreuno1 = new TextView(context);
        separatoreuno1.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.05));
        separatoreuno1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoreuno1.setText("/");

        separatoredue1 = new TextView(context);
        separatoredue1.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.05));
        separatoredue1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoredue1.setText("/");


        //add
        layoutCentrale0.addView(from);
        // Each row shows its label, then day, slash, month, slash, year, which is the reverse of
        // the year.month.day order used by getValore and setTesto.
        layoutCentrale0.addView(giorno[0]);
        layoutCentrale0.addView(separatoreuno0);
        layoutCentrale0.addView(mese[0]);
        layoutCentrale0.addView(separatoredue0);
        layoutCentrale0.addView(anno[0]);

        layoutCentrale1.addView(to);
        layoutCentrale1.addView(giorno[1]);
        layoutCentrale1.addView(separatoreuno1);
        layoutCentrale1.addView(mese[1]);
        layoutCentrale1.addView(separatoredue1);
        layoutCentrale1.addView(anno[1]);

        layoutLaterale.addView(layoutCentrale0);
        layoutLaterale.addView(layoutCentrale1);

        addView(data);
        addView(layoutLaterale);

    }

    /**
     * Expects a and b in getValore's "year.month.day" layout, at least ten characters long: year
     * at 0–4, month at 5–7, day at 8–10, end exclusive. A part equal to "????" or "??" leaves its
     * field unchanged instead of clearing it. For example, "2001.03.??" sets year 2001 and month
     * 03 and keeps the day's current text. Shorter strings make substring throw
     * StringIndexOutOfBoundsException.
     */
    public void setTesto(String a, String b){

        String stringaAnno = a.substring(0,4);
        if(!("????".equals(stringaAnno)))
            anno[0].setText(stringaAnno);
        stringaAnno = b.substring(0,4);
        if(!("????".equals(stringaAnno)))
            anno[1].setText(stringaAnno);

        String stringaMese = a.substring(5,7);
        if(!("??".equals(stringaMese)))
            mese[0].setText(stringaMese);
        stringaMese = b.substring(5,7);
        if(!("??".equals(stringaMese)))
            mese[1].setText(stringaMese);

        String stringaGiorno = a.substring(8,10);
        if(!("??".equals(stringaGiorno)))
            giorno[0].setText(stringaGiorno);
        stringaGiorno = b.substring(8,10);
        if(!("??".equals(stringaGiorno)))
            giorno[1].setText(stringaGiorno);

    }
}
