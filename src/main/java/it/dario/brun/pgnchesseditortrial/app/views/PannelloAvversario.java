/*
 * Builds one horizontal table row of five text cells from the strings passed in: turn, colour,
 * opponent, rating points and result. Every cell gets black text, a white background, the same
 * text size and the same typeface. The radice flag alone switches the whole row to bold.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

public class PannelloAvversario extends LinearLayout{

    private TextView turno;
    private TextView colore;
    private TextView avversario;
    private TextView elo;
    private TextView risultato;


    /**
     * Each string argument becomes the text of one cell unchanged, and radice only picks the font
     * weight.
     */
    public PannelloAvversario(Context cont, String turn, String color, String opp, String points, String result, boolean radice){
        super(cont);

        setOrientation(LinearLayout.HORIZONTAL);
        // getDimension already returns pixels, so every cell sets its size with COMPLEX_UNIT_PX;
        // passing this value as sp would scale it a second time.
        float textSize = cont.getResources().getDimension(R.dimen.text_size);
        Typeface myTypeface;
        // One Typeface is created here and shared by all five cells, so bold applies to the whole
        // row or to none of it.
        if (radice) {
            myTypeface = Typeface.create("Arial", Typeface.BOLD);
        } else {
            myTypeface = Typeface.create("Arial", Typeface.NORMAL);
        }

        turno = new TextView(cont);
        turno.setTextColor(Color.BLACK);
        // The column weights are 0.10, 0.10, 0.50, 0.15 and 0.15, which add up to 1.0. With a zero
        // base width the opponent column takes half the row and each other column takes its
        // weighted share.
        turno.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.10f));
        turno.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        turno.setText(turn);
        turno.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color
        turno.setTypeface(myTypeface);

        colore = new TextView(cont);
        colore.setTextColor(Color.BLACK);
        colore.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.10f));
        colore.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        colore.setText(color);
        colore.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color
        colore.setTypeface(myTypeface);

        avversario = new TextView(cont);
        avversario.setTextColor(Color.BLACK);
        avversario.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.50f));
        avversario.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        avversario.setText(opp);
        avversario.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color
        avversario.setTypeface(myTypeface);

        elo = new TextView(cont);
        elo.setTextColor(Color.BLACK);
        elo.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f));
        elo.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        elo.setText(points);
        elo.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color
        elo.setTypeface(myTypeface);

        risultato = new TextView(cont);
        risultato.setTextColor(Color.BLACK);
        risultato.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.15f));
        risultato.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        risultato.setText(result);
        risultato.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color
        risultato.setTypeface(myTypeface);

        // Children are added left to right, so the weights line up with turn, colour, opponent,
        // rating and result in that order.
        this.addView(turno);
        this.addView(colore);
        this.addView(avversario);
        this.addView(elo);
        this.addView(risultato);
    }

}
