/*
 * Settings screen for the default shared preferences "Numero" (how many games), "Colore" (board
 * colour index) and "Pezzi" (piece set index). onCreate reads the stored values, puts the number
 * in an EditText and builds 12 board selectors and 12 piece selectors in rows of four,
 * pre-selecting the stored indexes. Saving validates the number, writes all three keys and then
 * refreshes ScacchieraView's colours and images. An invalid number shows a message dialog and
 * leaves the screen open.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.views.CasaView;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SelezionatorePezzi;
import it.dario.brun.pgnchesseditortrial.app.views.SelezionatoreScacchiera;

import java.util.ArrayList;
import java.util.List;

public class ActivityPreferenze extends AppCompatActivity {
    private EditText numeropartite;
    private LinearLayout[] layoutsScacchiera;
    private LinearLayout[] layoutsPezzi;
    private List<SelezionatoreScacchiera> selezionatoriScacchiera;
    private List<SelezionatorePezzi> selezionatoriPezzi;
    /**
     * Returns 0 when no colour has been saved yet, so the first selector is pre-selected by
     * default.
     */
    private int getColoredefault(){
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("Colore", 0);
    }
    private int getPezzidefault(){
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("Pezzi", 0);
    }
    /**
     * n runs from 0 to 11, and n / 4 chooses the row: n = 5 goes in row 1 and n = 11 in row 2,
     * which gives three rows of four. The two colours shown are the first two entries that
     * CasaView.assegnaColori(n) returns.
     */
    private void creaSelezionatore(int n, int predefinito){
        final int[] colori = CasaView.assegnaColori(n);
        SelezionatoreScacchiera s = new SelezionatoreScacchiera(this, n, colori[0], colori[1]);
        layoutsScacchiera[n / 4].addView(s);
        ((LinearLayout.LayoutParams)s.getLayoutParams()).leftMargin = (int) this.getResources().getDimension(R.dimen.mini_size);
        this.selezionatoriScacchiera.add(s);
        // Only the selector whose index equals the stored value starts selected.
        if(predefinito == n)s.seleziona();
    }

    /**
     * Uses the same layout as creaSelezionatore (row n / 4) for the piece sets.
     */
    private void creaSelezionatorePezzi(int n, int predefinito){
        SelezionatorePezzi s = new SelezionatorePezzi(this, n);
        layoutsPezzi[n / 4].addView(s);
        ((LinearLayout.LayoutParams)s.getLayoutParams()).leftMargin = (int) this.getResources().getDimension(R.dimen.mini_size);
        this.selezionatoriPezzi.add(s);
        if(predefinito == n)s.seleziona();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int colordefault = this.getColoredefault();
        final int pezzidefault = this.getPezzidefault();
        this.setContentView(R.layout.activity_preferenze);
        this.numeropartite = (EditText) this.findViewById(R.id.numeropartite);
        // This background fills the whole field with white, using the EditText's own Paint and
        // setting its colour on each draw.
        this.numeropartite.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint p = numeropartite.getPaint();
                p.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0f, 0f, numeropartite.getWidth(), numeropartite.getHeight(), p);
            }

            // Alpha and colour filters have no effect on this background.
            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });
        // Falls back to ListaPartite.DEFAULT_MAX_PARTITE when no number has been saved.
        int num = PreferenceManager.getDefaultSharedPreferences(this).getInt("Numero", ListaPartite.DEFAULT_MAX_PARTITE);
        this.numeropartite.setText(""+num);
        // Three rows per group, which matches n / 4 for the indexes 0 to 11 created below.
        this.layoutsScacchiera = new LinearLayout[3];
        this.layoutsPezzi = new LinearLayout[3];
        layoutsScacchiera[0] = (LinearLayout) this.findViewById(R.id.layout_principale0);
        layoutsScacchiera[1] = (LinearLayout) this.findViewById(R.id.layout_principale1);
        layoutsScacchiera[2] = (LinearLayout) this.findViewById(R.id.layout_principale2);
        layoutsPezzi[0] = (LinearLayout) this.findViewById(R.id.layout_principale3);
        layoutsPezzi[1] = (LinearLayout) this.findViewById(R.id.layout_principale4);
        layoutsPezzi[2] = (LinearLayout) this.findViewById(R.id.layout_principale5);
        this.selezionatoriScacchiera = new ArrayList<SelezionatoreScacchiera>();
        this.selezionatoriPezzi = new ArrayList<SelezionatorePezzi>();
        for(int i = 0; i<12; i++)this.creaSelezionatore(i, colordefault);
        for(int i = 0; i<12;i++)this.creaSelezionatorePezzi(i, pezzidefault);
        Button salva = (Button) this.findViewById(R.id.button_salva);
        salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // salva throws before commit when the number is invalid, so no key is written and
                // the screen stays open with the error message.
                try{
                    salva();
                    ActivityPreferenze.this.finish();
                }catch(Exception e){
                    ActivityPreferenze.this.creaDialogMessaggio(getResources().getString(R.string.formatononvalido));
                }
            }

        });
        Button esci = (Button) this.findViewById(R.id.button_esci);
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPreferenze.this.finish();
            }

        });
    }

    /**
     * Removes any earlier fragment tagged "dialog" before showing a new one. The transaction goes
     * on the back stack, so Back dismisses the dialog.
     */
    private void creaDialogMessaggio(String messaggio){
        FragmentTransaction fragTransaction = this.getFragmentManager().beginTransaction();
        Fragment precedente = this.getFragmentManager().findFragmentByTag("dialog");
        if(precedente != null) {
            fragTransaction.remove(precedente);
        }
        fragTransaction.addToBackStack(null);
        FinestraDialogo.creaFinestra(messaggio).show(fragTransaction, "dialog");
    }

    /**
     * Returns the value of the first selected selector, or 0 if none is selected.
     */
    private int getSelectedColor(){
        for(int i = 0; i < this.selezionatoriScacchiera.size(); i++)if(this.selezionatoriScacchiera.get(i).selected())return this.selezionatoriScacchiera.get(i).getValore();
        return 0;
    }
    private int getSelectedPieces(){
        for(int i = 0; i < this.selezionatoriPezzi.size(); i++)if(this.selezionatoriPezzi.get(i).selected())return this.selezionatoriPezzi.get(i).getValore();
        return 0;
    }

    /**
     * Text that is not a number throws NumberFormatException, and 0 or less throws
     * RuntimeException. Larger values are capped, so any input above DatabaseActivity.NUMEROMAX is
     * saved as NUMEROMAX.
     */
    private int getSelectedNumber(){
        int num = Integer.parseInt(this.numeropartite.getText().toString());
        if(num <= 0)throw new RuntimeException();
        return (num <= DatabaseActivity.NUMEROMAX ? num : DatabaseActivity.NUMEROMAX);
    }

    /**
     * getSelectedNumber runs first, so a bad number aborts the method before commit. After the
     * write, ScacchieraView's colours and piece images are reassigned.
     */
    private void salva() throws Exception{
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("Numero", this.getSelectedNumber());
        edit.putInt("Colore", this.getSelectedColor());
        edit.putInt("Pezzi", this.getSelectedPieces());
        edit.commit();
        ScacchieraView.assegnaColori(this);
        ScacchieraView.setImmagini(this);
    }

    /**
     * Clears every board selector. If none is selected again afterwards, getSelectedColor returns
     * 0.
     */
    public void deseleziona(){
        for(int i = 0; i < this.selezionatoriScacchiera.size(); i++)this.selezionatoriScacchiera.get(i).deseleziona();
    }
    /**
     * Clears every piece selector. If none is selected again afterwards, getSelectedPieces returns
     * 0.
     */
    public void deselezionaPezzi(){
        for(int i = 0; i < this.selezionatoriPezzi.size(); i++)this.selezionatoriPezzi.get(i).deseleziona();
    }
}
