/*
 * A horizontal row with a bold label and three text fields for day, month and year, separated by
 * slashes. getValore turns the fields into a "year.month.day" string, with question marks for any
 * missing part. Each field paints its own white background and, while empty, a grey placeholder
 * hint. The row is as wide as ScacchieraView reports and shares that width among its children by
 * layout weight. The fields are created year, month, day but added day first, so display order and
 * output order differ.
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

public class DataInsertView extends LinearLayout {

    /**
     * caratteristica shows the R.string.date text in bold; the two separators each hold a single
     * slash.
     */
    private TextView caratteristica, separatoreuno, separatoredue;

    private EditText anno, mese, giorno;

    /**
     * Reads year, then month, then day, and stops at the first field that is empty or fails
     * Integer.parseInt; that part and every later one stay as question marks. For example, year
     * "2001", month "3" and an empty day give "2001.03.??". A year of "abc" gives "????.??.??"
     * even when month and day are filled.
     */
    public String getValore(){

        String valoreAnno = "????";
        String valoreMese = "??";
        String valoreGiorno = "??";

        String stringaAnno = anno.getText().toString();
        if(stringaAnno.equals(""))
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        try {
            // Parsing drops leading zeros and the year is not padded back, so "0042" becomes "42"
            // and the result starts "42.".
            valoreAnno = "" + Integer.parseInt(stringaAnno);
        }catch(Exception e) {
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        }

        String stringaMese = mese.getText().toString();
        if(stringaMese.equals(""))
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        try {
            valoreMese = "" + Integer.parseInt(stringaMese);
            // Only one-digit values get a leading zero, so "5" becomes "05" and "12" stays as
            // typed. The length filter keeps these fields to at most two characters.
            if(valoreMese.length()==1)
                valoreMese = "0" + valoreMese;
        }catch(Exception e) {
            return valoreAnno+"."+valoreMese+"."+valoreGiorno;
        }

        String stringaGiorno = giorno.getText().toString();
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
     * Builds all the fields through the one-argument constructor first, then puts a, m and g into
     * the year, month and day fields as given. Their content is checked only later, by getValore.
     */
    public DataInsertView(Context context, String a, String m, String g) {
        this(context);
        this.anno.setText(a);
        this.mese.setText(m);
        this.giorno.setText(g);
    }

    public DataInsertView(Context context) {
        super(context);

        // The row's width is element 0 of the array from ScacchieraView.getScreenDimension, and
        // its height wraps the content.
        final int screen[] = ScacchieraView.getScreenDimension(context);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(screen[0], ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lparam);

        setOrientation(HORIZONTAL);

        //data

        caratteristica = new TextView(context);
        // The width comes from R.dimen.zero_dimension together with a weight. The weights across
        // the row are: label 0.25, year 0.28, month and day 0.14 each, and each slash 0.095, which
        // adds up to 1.
        caratteristica.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.25));
        // COMPLEX_UNIT_PX applies the pannello_size dimension as a pixel count, because
        // getDimension has already converted it to pixels.
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(), Typeface.BOLD);
        caratteristica.setText(this.getResources().getText(R.string.date));

        separatoreuno = new TextView(context);
        separatoreuno.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.095));
        separatoreuno.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoreuno.setText("/");

        separatoredue = new TextView(context);
        separatoredue.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.095));
        separatoredue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatoredue.setText("/");

        // Month and day are limited to two characters and year to four. The one two-character
        // filter array is shared by the month and day fields.
        InputFilter[] FilterArrayMeseGiorno = new InputFilter[1];
        FilterArrayMeseGiorno[0] = new InputFilter.LengthFilter(2);
        InputFilter[] FilterArrayAnno = new InputFilter[1];
        FilterArrayAnno[0] = new InputFilter.LengthFilter(4);

        anno = new EditText(context);
        anno.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.28));
        anno.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // The replacement background reuses the field's own Paint from getPaint() and fills the
        // whole field in white. While the text is empty, it also draws the placeholder in medium
        // grey, starting at the left padding with the baseline at half the field's height.
        anno.setBackground(new Drawable(){
            @Override
            public void draw(Canvas canvas) {

                Paint paint = anno.getPaint();
                paint.setColor(DataInsertView.this.getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, anno.getWidth(), anno.getHeight(), paint);
                paint.setTextSize(anno.getTextSize());

                String st = anno.getText().toString();
                if(st.equals("")) {
                    paint.setTextSize(anno.getTextSize());
                    paint.setColor(DataInsertView.this.getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(DataInsertView.this.getResources().getString(R.string.aaaa), anno.getPaddingLeft(), anno.getHeight()/2,paint);
                }
            }
            // setAlpha and setColorFilter ignore their arguments, and getOpacity reports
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
        anno.setFilters(FilterArrayAnno);

        mese = new EditText(context);
        mese.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.14));
        mese.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        mese.setBackground(new Drawable(){
            @Override
            public void draw(Canvas canvas) {
                Paint paint = mese.getPaint();
                paint.setColor(DataInsertView.this.getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, mese.getWidth(), mese.getHeight(), paint);
                paint.setTextSize(mese.getTextSize());

                String st = mese.getText().toString();
                if(st.equals("")) {
                    paint.setTextSize(mese.getTextSize());
                    paint.setColor(DataInsertView.this.getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(DataInsertView.this.getResources().getString(R.string.mm), mese.getPaddingLeft(), mese.getHeight()/2,paint);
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
        mese.setFilters(FilterArrayMeseGiorno);

        giorno = new EditText(context);
        giorno.setLayoutParams(new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.zero_dimension), ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.14));
        giorno.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        giorno.setBackground(new Drawable(){
            @Override
            public void draw(Canvas canvas) {
                Paint paint = giorno.getPaint();
                paint.setColor(DataInsertView.this.getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, giorno.getWidth(), giorno.getHeight(), paint);
                paint.setTextSize(giorno.getTextSize());

                String st = giorno.getText().toString();
                if(st.equals("")) {
                    paint.setTextSize(mese.getTextSize());
                    paint.setColor(DataInsertView.this.getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(DataInsertView.this.getResources().getString(R.string.gg), giorno.getPaddingLeft(), giorno.getHeight()/2,paint);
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
        giorno.setFilters(FilterArrayMeseGiorno);

        //add
        addView(caratteristica);
        // After the label, children go day, slash, month, slash, year. The screen therefore reads
        // day/month/year, while getValore emits year.month.day.
        addView(giorno);
        addView(separatoreuno);
        addView(mese);
        addView(separatoredue);
        addView(anno);

    }
}
