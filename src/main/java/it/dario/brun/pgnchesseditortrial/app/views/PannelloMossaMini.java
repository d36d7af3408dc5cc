/*
 * Shows one compact numbered row of a Partita's moves (number, white move, black move) in black
 * text and the big font, for a MossieraMini. At construction the row registers itself as current
 * if it holds the game's current move. On ACTION_DOWN, a touched move cell that has a move makes
 * that side current through the MossieraMini, and setBackgroundMossa highlights one cell. This row
 * has no variation lists, touch threshold or long-press menu.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;

public class PannelloMossaMini extends LinearLayout {

    private TextView numero;
    private TextView mossaBianco;
    private TextView mossaNero;
    private MossieraMini mossiera;
    private Partita partita;
    private int numMossa;

    public int getNumMossa() {
        return numMossa;
    }

    /**
     * 0 clears both cells, 1 highlights the white cell, and any other value highlights the black
     * cell.
     */
    public void setBackgroundMossa(int selezionata) {
        if (selezionata == 0) {
            ((TextViewColorata)mossaBianco).setSelezionato(false);
            ((TextViewColorata)mossaNero).setSelezionato(false);
        } else if (selezionata == 1) {
            ((TextViewColorata)mossaBianco).setSelezionato(true);
            ((TextViewColorata)mossaNero).setSelezionato(false);
        } else {
            ((TextViewColorata)mossaBianco).setSelezionato(false);
            ((TextViewColorata)mossaNero).setSelezionato(true);
        }
    }

    /**
     * Only 1 selects the white side; every other value selects black.
     */
    public void esegui(int lato) {
        if(lato == 1) {
            partita.setMossacorrente(numMossa, 1);
        } else {
            partita.setMossacorrente(numMossa, 2);
        }
    }

    public PannelloMossaMini(MossieraMini mossie, Partita part, int numMoss) {
        super(mossie.getContext());

        Context cont = mossie.getContext();
        mossiera = mossie;
        partita = part;
        numMossa = numMoss;

        setOrientation(LinearLayout.HORIZONTAL);

        float dimensioneFont = cont.getResources().getDimension(R.dimen.big_size);

        numero = new TextView(cont);
        numero.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.10f));
        numero.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensioneFont);
        numero.setText(partita.getMossa(numMossa).getStringa(0));
        numero.setTextColor(Color.BLACK); //imposta il text color
        numero.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color

        mossaBianco = new TextViewColorata(cont,dimensioneFont, Color.BLACK);
        mossaBianco.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.45f));
        mossaBianco.setText(partita.getMossa(numMossa).getStringa(1));

        mossaNero = new TextViewColorata(cont,dimensioneFont, Color.BLACK);
        mossaNero.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.45f));
        mossaNero.setText(partita.getMossa(numMossa).getStringa(2));

        this.addView(numero);
        this.addView(mossaBianco);
        this.addView(mossaNero);

        // The comparison uses ==, so the row registers only when the game's current move is the
        // very same object as this entry's white or black move.
        if (partita.getLaMossaCorrente() != null && partita.getLaMossaCorrente() == partita.getMossa(this.numMossa).getMossaBianco()) {
            mossiera.setPannelloMossa(PannelloMossaMini.this, 1);
        } else if (partita.getLaMossaCorrente() != null && partita.getLaMossaCorrente() == partita.getMossa(this.numMossa).getMossaNero()) {
            mossiera.setPannelloMossa(PannelloMossaMini.this, 2);
        }

        mossaBianco.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is handled, and only when the entry has a white move, so an
                // empty white cell never becomes current.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (partita.getMossa(numMossa).getMossaBianco() != null) {
                        setCurrent(1);
                    }
                }
                // Returning false does not consume the event, leaving it to the cell's own touch
                // handling.
                return false;
            }
        });

        mossaNero.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same check for the black move; an empty black cell never becomes current.
                    if (partita.getMossa(numMossa).getMossaNero() != null) {
                        setCurrent(2);
                    }
                }
                return false;
            }
        });
    }

    public Mossa getMossa(int lato) {
        if(lato == 1) {
            return partita.getMossa(numMossa).getMossaBianco();
        } else {
            return partita.getMossa(numMossa).getMossaNero();
        }
    }

    /**
     * Passes the move straight to the Partita, with null as the second argument of
     * setMossaCorrente.
     */
    public void setMossa(Mossa mossa) {
        partita.setMossaCorrente(mossa, null);
    }

    /**
     * Delegates to the MossieraMini with lato 1 for white or 2 for black; unlike the full-size
     * row, no unselectAll call comes first.
     */
    private void setCurrent(int lato) {
        mossiera.setPannelloMossa(PannelloMossaMini.this, lato);
    }

}
