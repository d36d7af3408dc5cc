/*
 * Lays out a horizontal row that asks for one player's given name and surname beside a bold label.
 * Each input field paints its own white background and shows a grey hint only while it is empty.
 * getValore turns the trimmed fields into the stored value, and the four-argument constructor
 * fills the fields after the two-argument one has built the row.
 */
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
 * Il layout contenente la richiesta
 * del nome e del cognome di un eventuale giocatore:
 * contiene una textView con la caratteristica del giocatore
 * e due EditText con dei background personalizzati.
 */
public class NameInsertView extends LinearLayout {

    private TextView caratteristica;
    private EditText nome;
    private EditText cognome;

    /**
     * Builds "surname, given name" from the trimmed fields; with surname " Alfa " and given name
     * "Beta" the result is "Alfa, Beta", and with an empty given name it is just "Alfa".
     */
    public String getValore(){
        String sur = cognome.getText().toString().trim();
        // A blank surname gives "?" even when a given name was typed, so a given name alone is
        // dropped.
        if(sur.equals("")) return "?";
        String res=sur;
        String given = nome.getText().toString().trim();
        if(!given.equals(""))
            res+=", "+given;
        return res;
    }

    public NameInsertView(Context context, String giocatore, String nome, String cognome) {
        // The row is built first, so both fields exist before their text is set.
        this(context, giocatore);
        this.nome.setText(nome);
        this.cognome.setText(cognome);
    }

    public NameInsertView(Context context, String giocatore) {
        super(context);
        int[] dim=ScacchieraView.getScreenDimension(context);
        // Full screen width, with height wrapped to the content.
        setLayoutParams(new LinearLayout.LayoutParams(dim[0], LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        // inserimento del simbolo
        caratteristica =new TextView(context);
        // The weights 0.25, 0.375 and 0.375 add up to 1, giving the label a quarter of the spare
        // width and each field three eighths.
        LayoutParams lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.25f);
        caratteristica.setLayoutParams(lp);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it a second time.
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(), Typeface.BOLD);
        caratteristica.setTextColor(Color.BLACK);
        caratteristica.setText(giocatore);
        // inserimento del nome
        nome =new EditText(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.375f);
        nome.setLayoutParams(lp);
        nome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // Replaces the field's background: the whole field is filled with white, and the grey name
        // hint is drawn only while the field's text is empty.
        nome.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint p = nome.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0,0, nome.getWidth(), nome.getHeight(), p);
                p.setTextSize(nome.getTextSize());
                if(nome.getText().toString().equals("")){
                    p.setTextSize(nome.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    // The hint starts at the left padding with its baseline at half the field
                    // height, so its letters sit above the vertical centre.
                    canvas.drawText(getResources().getText(R.string.name).toString(), nome.getPaddingLeft(), nome.getHeight()/2, p);
                }
            }
            @Override
            public void setAlpha(int i) { }
            @Override
            public void setColorFilter(ColorFilter colorFilter) { }
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });
        // inserimento del cognome
        cognome =new EditText(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.375f);
        cognome.setLayoutParams(lp);
        cognome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // Same background as the given-name field, with the surname hint instead.
        cognome.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint p = cognome.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0,0, cognome.getWidth(), cognome.getHeight(), p);
                p.setTextSize(cognome.getTextSize());
                if(cognome.getText().toString().equals("")){
                    p.setTextSize(cognome.getTextSize());
                    p.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(getResources().getText(R.string.surname).toString(), cognome.getPaddingLeft(), cognome.getHeight()/2, p);
                }
            }
            @Override
            public void setAlpha(int i) { }
            @Override
            public void setColorFilter(ColorFilter colorFilter) { }
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });
        // The add order sets the on-screen order: label, given name, surname.
        addView(caratteristica);
        addView(nome);
        addView(cognome);
    }
}
