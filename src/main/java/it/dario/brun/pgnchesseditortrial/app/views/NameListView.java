/*
 * Shows one entry of a list of player names as a horizontal row: an empty leading cell, the given
 * name, a separator and the surname, in that order. setString puts different names into an
 * existing row, and getString reads back what it shows. The padding argument indents the given
 * name and the surname by the same amount.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 *Questa classe contiene il layout per rappresentare un elemento di una lista
 * composta dai nomi dei giocatori
 */
public class NameListView extends LinearLayout {

    private TextView nome;
    private TextView cognome;
    private TextView separatore;
    private TextView giocatore;

    /**
     * Returns the shown given name and surname, untrimmed, in that order.
     */
    public String[] getString() {
        return new String[]{nome.getText().toString(), cognome.getText().toString()};
    }

    /**
     * Shows another name and surname in this row, as a list does when it reuses the row.
     */
    public void setString(String nome, String cognome) {
        this.nome.setText(nome);
        this.cognome.setText(cognome);
    }

    public NameListView(Context context, String nome, String cognome, int padding) {
        super(context);
        int[] dim=ScacchieraView.getScreenDimension(context);
        // List views expect AbsListView.LayoutParams on their children; the row spans the full
        // screen width.
        setLayoutParams(new AbsListView.LayoutParams(dim[0], AbsListView.LayoutParams.WRAP_CONTENT));
        //inserimento del simbolo
        giocatore=new TextView(context);
        // With no setOrientation call the row keeps LinearLayout's horizontal default; the weights
        // 0.15, 0.4, 0.05 and 0.4 add up to 1.
        LayoutParams lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f);
        giocatore.setLayoutParams(lp);
        giocatore.setText("");
        // inserimento del nome
        this.nome=new TextView(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        this.nome.setLayoutParams(lp);
        this.nome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        // Only the left padding is set, so the text of both name cells starts at the same offset
        // inside its cell.
        this.nome.setPadding(padding, 0, 0, 0);
        this.nome.setText(nome);
        this.cognome=new TextView(context);
        // inserimento del cognome
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.4f);
        this.cognome.setLayoutParams(lp);
        this.cognome.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        this.cognome.setPadding(padding, 0, 0, 0);
        Log.d("cognome padig finestr", ""+this.cognome.getPaddingLeft());
        this.cognome.setText(cognome);
        // inserimento del separatore
        separatore=new TextView(context);
        lp=new LayoutParams((int) getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.05f);
        separatore.setLayoutParams(lp);
        separatore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pannello_size));
        separatore.setText(getResources().getString(R.string.separator));
        // The add order places the separator between the given name and the surname.
        addView(giocatore);
        addView(this.nome);
        addView(separatore);
        addView(this.cognome);
    }

}
