/*
 * Edits one player's name as a horizontal row: a bold label, a given-name field, a separator and a
 * surname field, each with a weighted share of the screen width. Both fields paint their own white
 * background with a grey hint while empty. getName joins the trimmed fields as "surname, given"
 * and rejects a given name without a surname. The three-argument constructor also runs azione when
 * the back key is released in the surname field; the two-argument one builds the same row without
 * that hook. The ristoro flag is only stored and returned here.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;

/**
 * Layout utilizzato per la richiesta del nome del
 * giocatore
 * Elementi: TextView con descrizione del giocatore; EditText per il nome; separatore;
 * EditText per il cognome
 */
public class NameView extends LinearLayout {

    private TextView giocatore;
    private EditText nome;
    private TextView separatore;
    private EditText cognome;
    /**
     * Set by setRistoro or the three-argument setTesto and read back by getRistoro; nothing else
     * in this view uses it.
     */
    private boolean ristoro;

    public boolean getRistoro(){
        return ristoro;
    }

    public void setRistoro(boolean b){
        ristoro=b;
    }

    public void settaFocus(){
        // Focus goes to the surname field, the same field whose key and text events this view
        // passes on.
        cognome.requestFocus();
    }

    /**
     * Gives the window coordinates of the view's bottom-left corner: getLocationInWindow fills in
     * the top-left, and the height is added to y. A view at (0, 300) that is 120 high gives {0,
     * 420}.
     */
    public int[] getRelativeLocation(){
        int[] l = new int[2];
        getLocationInWindow(l);
        l[1]+=getHeight();
        return l;
    }

    public void addTextChangedListener(TextWatcher t) {
        // Only the surname field is watched, so edits to the given name never reach t.
        cognome.addTextChangedListener(t);
    }

    public String getCognome(){
        return cognome.getText().toString();
    }

    /**
     * The trimmed fields give four cases: both blank returns null, surname alone returns it, both
     * give "surname, given" (surname "Alfa", given name " Beta " gives "Alfa, Beta"), and a given
     * name with a blank surname throws.
     */
    public String getName(){
        String given=nome.getText().toString().trim();
        String sur=cognome.getText().toString().trim();
        // A given name alone is refused with a RuntimeException that callers must catch, whereas
        // NameInsertView.getValore returns "?" whenever the surname is blank.
        if(sur.equals("")&&!given.equals("")) throw new RuntimeException();
        if(sur.equals("")) return null;
        if(given.equals("")) return sur;
        return sur+", "+given;
    }

    /**
     * Raw field text in {given, surname} order, without the trimming that getName applies.
     */
    public String[] getString() {
         return new String[]{nome.getText().toString(), cognome.getText().toString()};
    }

    public void setTesto(String nome, String cognome){
        this.nome.setText(nome);
        this.cognome.setText(cognome);
    }

    public void setTesto(String nome, String cognome, boolean ristoro){
        // Like the two-argument setTesto, but ristoro is set before the fields.
        this.ristoro=ristoro;
        this.nome.setText(nome);
        this.cognome.setText(cognome);
    }

    /**
     * azione is final because the anonymous surname field below calls it.
     */
    public NameView(Context context, final String giocatore, final Eseguibile azione) {
        super(context);
        int[] dim=ScacchieraView.getScreenDimension(context);
        // Full screen width, with height wrapped to the content.
        setLayoutParams(new LinearLayout.LayoutParams(dim[0], LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        //inserimento del simbolo
        this.giocatore=new TextView(context);
        // The weights 0.15, 0.4, 0.05 and 0.4 add up to 1 and are set in the order label, given
        // name, surname, separator, while addView at the end places the separator before the
        // surname.
        LayoutParams lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f);
        this.giocatore.setLayoutParams(lp);
        this.giocatore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        this.giocatore.setTypeface(this.giocatore.getTypeface(), Typeface.BOLD);
        this.giocatore.setText(giocatore);
        // inserimento del nome
        nome=new EditText(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        nome.setLayoutParams(lp);
        nome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // inserimento del cognome
        cognome=new EditText(context){
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Pre-IME hook, so the back key is seen here before the keyboard consumes it to
                // close itself. azione runs first, then the event goes on to the input method.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
                    azione.esegui();
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        cognome.setLayoutParams(lp);
        cognome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // inserimento del separatore
        separatore=new TextView(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.05f);
        separatore.setLayoutParams(lp);
        separatore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatore.setText(getResources().getString(R.string.separator));
        // Backgrounds are set once all the children exist; each fills its field with white and
        // draws the grey hint only while the field is empty.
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
                    // The hint baseline sits at half the field height, starting at the left
                    // padding.
                    canvas.drawText(getResources().getText(R.string.inserisci_nome).toString(), nome.getPaddingLeft(), nome.getHeight()/2, p);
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
                    canvas.drawText(getResources().getText(R.string.inserisci_cognome).toString(), cognome.getPaddingLeft(), cognome.getHeight()/2, p);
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
        // The add order, not the construction order, fixes the on-screen order.
        addView(this.giocatore);
        addView(nome);
        addView(separatore);
        addView(cognome);
    }

    /**
     * Builds the same row as the constructor above, but without the back-key hook on the surname
     * field.
     */
    public NameView(Context context, final String giocatore) {
        super(context);
        int[] dim=ScacchieraView.getScreenDimension(context);
        setLayoutParams(new LinearLayout.LayoutParams(dim[0], LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        //inserimento del simbolo
        this.giocatore=new TextView(context);
        LayoutParams lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f);
        this.giocatore.setLayoutParams(lp);
        this.giocatore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        this.giocatore.setTypeface(this.giocatore.getTypeface(), Typeface.BOLD);
        this.giocatore.setText(giocatore);
        // inserimento del nome
        nome=new EditText(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        nome.setLayoutParams(lp);
        nome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // inserimento del cognome
        cognome=new EditText(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        cognome.setLayoutParams(lp);
        cognome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // inserimento del separatore
        separatore=new TextView(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.05f);
        separatore.setLayoutParams(lp);
        separatore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatore.setText(getResources().getString(R.string.separator));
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
                    canvas.drawText(getResources().getText(R.string.inserisci_nome).toString(), nome.getPaddingLeft(), nome.getHeight()/2, p);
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
                    canvas.drawText(getResources().getText(R.string.inserisci_cognome).toString(), cognome.getPaddingLeft(), cognome.getHeight()/2, p);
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
        addView(this.giocatore);
        addView(nome);
        addView(separatore);
        addView(cognome);
    }

    /**
     * Reports the surname field's current left padding, which is also where its hint text starts.
     */
    public int getPadding() {
        return cognome.getPaddingLeft();
    }

}
