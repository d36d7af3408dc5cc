/*
 * Displays one numbered row of a chess move list: the move number plus the white and black move
 * texts of one entry of a Partita. Rows link into a tree, where each row can hold one list of
 * variation rows under its white move and one under its black move. Adding a row to either list
 * records this row as its radice. Touching the left part of a move cell makes that move current
 * through the owning Mossiera, and holding it past TIME_MAX opens the move menu. Touching the
 * right part shows or hides that side's variations. Move texts are read from the Partita only in
 * the constructor and in aggiorna.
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

import java.util.ArrayList;
import java.util.List;

    public class PannelloMossa extends LinearLayout {

        private TextView numero;
        private TextView mossaBianco;
        private TextView mossaNero;
        private Partita corrente;
        private Mossiera mossiera;
        /**
         * Depth passed in as dimEsist; it picks both the font size and the text colour.
         */
        private int dimensione;
        /**
         * Set only by ArrayListSpeciale when this row is added to another row's variation list,
         * and null otherwise.
         */
        private PannelloMossa radice;
        private List<PannelloMossa> varBianco;
        private List<PannelloMossa> varNero;
        private int numMossa;
        /**
         * A touch with x below this value acts on the move; a touch at or beyond it toggles the
         * variations.
         */
        private float sogliaTocco;
        /**
         * Milliseconds a touch must last before the move menu opens.
         */
        private static final long TIME_MAX = 500;

        public int getColorePrimaMossa() {
            // A row whose white move is null, such as one starting with a black move, reports
            // BLACK.
            return (getMossa(1) != null) ? Color.WHITE : Color.BLACK;
        }

        public void promuoviVariante() {
            // Only a row with a radice does anything. The root's Partita promotes this row's
            // Partita, and then inizializza on the Mossiera rebuilds the display.
            if(radice != null) {
                radice.getPartita().promuoviVariante(getPartita());
                mossiera.inizializza();
            }
        }

        public PannelloMossa getRadice(){
            return radice;
        }

        public boolean containsBianco(PannelloMossa var) {
            if(varBianco == null) {
                return false;
            }
            return varBianco.contains(var);
        }

        public boolean addLista(PannelloMossa mossa, PannelloMossa var) {
            // The white list is searched first. var joins the same list as mossa and, through
            // ArrayListSpeciale, gets this row as its radice. Returns false when mossa is in
            // neither list.
            if(varBianco != null && varBianco.contains(mossa)) {
                varBianco.add(var);
                return true;
            } else if(varNero != null && varNero.contains(mossa)) {
                varNero.add(var);
                return true;
            }
            return false;
        }

        /**
         * Removes var from the first list that holds it, checking white before black.
         */
        public boolean rimuovi(PannelloMossa var) {
            if(varBianco != null && varBianco.contains(var)) {
                varBianco.remove(var);
                return true;
            } else if(varNero != null && varNero.contains(var)) {
                varNero.remove(var);
                return true;
            }
            return false;
        }

        public boolean containsNero(PannelloMossa var) {
            if(varNero == null) {
                return false;
            }
            return varNero.contains(var);
        }

        public Partita getPartita() {
            return corrente;
        }

        public int getNumMossa() {
            return numMossa;
        }

        private void chiudiBianco() {
            if(varBianco != null) {
                // Hiding recurses through both lists of every child, so closing a variation also
                // hides every variation nested below it; opening shows only the direct children.
                for(int i=0; i<varBianco.size(); i++) {
                    varBianco.get(i).setVisibility(View.INVISIBLE);
                    varBianco.get(i).chiudiBianco();
                    varBianco.get(i).chiudiNero();
                }
            }
        }

        private void chiudiNero() {
            if(varNero != null) {
                for(int i=0; i<varNero.size(); i++) {
                    varNero.get(i).setVisibility(View.INVISIBLE);
                    varNero.get(i).chiudiBianco();
                    varNero.get(i).chiudiNero();
                }
            }
        }

        public void esegui(int lato) {
            // Any value other than 1 is treated as the black side.
            if(lato == 1) {
                corrente.setMossacorrente(numMossa, 1);
            } else {
                corrente.setMossacorrente(numMossa, 2);
            }
        }

        public int getDimensione() {
            return dimensione;
        }

        public int getNumeroMossa() {
            try {
                // Falls back to numMossa when the number cell's text is not a plain integer.
                return Integer.parseInt(numero.getText().toString());
            }catch (Exception e){
                return numMossa;
            }
        }

        private int getColor(int dimensione) {
            // Java's % keeps the sign of the dividend, so depths below 3 give negative remainders
            // that the minus sign makes positive. Depth 2 gives 1 (darkblue), 1 gives 2 (brown)
            // and 0 gives 3 (darkgreen). Depth 3 gives 0 and depth 4 gives -1, so both fall to the
            // default black.
            int dim = ((dimensione - 3) % 5) * (-1);
            int color;
            switch (dim) {
                case 1:
                    color = getResources().getColor(R.color.darkblue);
                    break;
                case 2:
                    color = getResources().getColor(R.color.brown);
                    break;
                case 3:
                    color = getResources().getColor(R.color.darkgreen);
                    break;
                case 4:
                    color = getResources().getColor(R.color.red);
                    break;
                default:
                    color = getResources().getColor(R.color.black);
            }
            return color;
        }

        public PannelloMossa(final Mossiera mosse, Partita part, final int numMossa, int dimEsist, boolean firstMossa) {
            super(mosse.getContext());

            mossiera = mosse;
            corrente = part;
            dimensione = dimEsist;
            this.numMossa = numMossa;
            radice = null;

            Context cont = mosse.getContext();

            // The maximum dimension from TextViewColorata minus a quarter of it: a maximum of 100
            // gives 75.
            sogliaTocco = TextViewColorata.getMaxDimension(cont) - (TextViewColorata.getMaxDimension(cont)/4);

            setOrientation(LinearLayout.HORIZONTAL);

            float dimensioneFont = cont.getResources().getDimension(R.dimen.big_size);
            // Depths below 3 use the medium font; 3 and above keep the big one.
            if(dimEsist < 3) {
                dimensioneFont = cont.getResources().getDimension(R.dimen.medium_size);
            }

            int color = getColor(dimEsist);

            numero = new TextView(cont);
            numero.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.10f));
            numero.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensioneFont);
            numero.setText(part.getMossa(numMossa).getStringa(0));
            numero.setTextColor(color); //imposta il text color
            numero.setBackgroundColor(getResources().getColor(R.color.white)); //imposta il background color

            mossaBianco = new TextViewColorata(cont, dimensioneFont, color);
            mossaBianco.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.45f));
            mossaBianco.setText(part.getMossa(numMossa).getStringa(1));

            mossaNero = new TextViewColorata(cont, dimensioneFont, color);
            mossaNero.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension), LayoutParams.WRAP_CONTENT, 0.45f));
            mossaNero.setText(part.getMossa(numMossa).getStringa(2));

            this.addView(numero);
            this.addView(mossaBianco);
            this.addView(mossaNero);

            // The row registers itself as current when the game's current move is the very same
            // object (compared with ==) as this entry's white or black move.
            if (part.getLaMossaCorrente() != null && part.getLaMossaCorrente() == part.getMossa(this.numMossa).getMossaBianco()) {
                mossiera.setPannelloMossa(PannelloMossa.this, 1);
            } else if (part.getLaMossaCorrente() != null && part.getLaMossaCorrente() == part.getMossa(this.numMossa).getMossaNero()) {
                mossiera.setPannelloMossa(PannelloMossa.this, 2);
            }

            mossaBianco.setOnTouchListener(new View.OnTouchListener() {
                private long time;
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // time is set only on ACTION_DOWN; later MOVE and UP events compare against
                    // it, so the menu needs a press held longer than TIME_MAX.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        time = System.currentTimeMillis();
                    }

                    if (event.getX() < sogliaTocco) {
                        if (corrente.getMossa(PannelloMossa.this.numMossa).getMossaBianco() != null) {
                            setCurrent(1);
                            // Resetting time after opening the menu means a press still held opens
                            // it again only after another TIME_MAX of events.
                            if(System.currentTimeMillis() - time > TIME_MAX) {
                                time = System.currentTimeMillis();
                                mossiera.creaMenuMossa(view, part.getMossa(PannelloMossa.this.numMossa).getMossaBianco());
                            }
                        }
                    } else if (varBianco != null && varBianco.size() > 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Runs only on ACTION_DOWN beyond sogliaTocco, so one tap flips the toggle
                        // once. The first variation's visibility stands for the whole list.
                        if (varBianco.get(0).getVisibility() == View.VISIBLE) {
                            chiudiBianco();
                        } else {
                            for (int i = 0; i < varBianco.size(); i++) {
                                varBianco.get(i).setVisibility(View.VISIBLE);
                            }
                        }
                        mosse.setListView();
                    }
                    // Returning true consumes the whole gesture, so MOVE and UP events keep
                    // arriving for the long-press check.
                    return true;
                }
            });

            // Same handling as the white cell, applied to the black move and the black variation
            // list.
            mossaNero.setOnTouchListener(new View.OnTouchListener() {
                private long time;
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        time = System.currentTimeMillis();
                    }

                    if(event.getX() < sogliaTocco) {
                        if (corrente.getMossa(PannelloMossa.this.numMossa).getMossaNero() != null) {
                            setCurrent(2);
                            if(System.currentTimeMillis() - time > TIME_MAX) {
                                time = System.currentTimeMillis();
                                mossiera.creaMenuMossa(view, part.getMossa(PannelloMossa.this.numMossa).getMossaNero());
                            }
                        }
                    } else if(varNero != null && varNero.size() > 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(varNero.get(0).getVisibility() == View.VISIBLE) {
                            chiudiNero();
                        } else {
                            for(int i=0; i<varNero.size(); i++) {
                                varNero.get(i).setVisibility(View.VISIBLE);
                            }
                        }
                        mosse.setListView();
                    }
                    return true;
                }
            });

            // Rows created with firstMossa false start hidden and appear only when their parent's
            // toggle opens them.
            if(!firstMossa) {
                setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Reloads both texts from the Partita and sets each cell's radice marker from whether its
         * variation list is non-empty.
         */
        public void aggiorna() {
            mossaBianco.setText(corrente.getMossa(numMossa).getStringa(1));
            mossaNero.setText(corrente.getMossa(numMossa).getStringa(2));

            ((TextViewColorata)mossaBianco).setRadice(varBianco != null && varBianco.size() > 0);
            ((TextViewColorata)mossaNero).setRadice(varNero != null && varNero.size() > 0);
        }

        /**
         * unselectAll runs before this row is set as current, with lato 1 for white and 2 for
         * black.
         */
        private void setCurrent(int lato) {
            mossiera.unselectAll();
            mossiera.setPannelloMossa(PannelloMossa.this, lato);
        }

        public void setMossa(Mossa mossa) {
            corrente.setMossaCorrente(mossa, null);
        }

        private boolean corrente() {
            return !(mossiera.getCurrent() == this);
        }

        private int getNumero() {
            return (mossiera.getIndex() - mossiera.getIndexOf(this));
        }

        public void setBackgroundMossa(int selezionata) {
            // 0 highlights neither cell, 1 the white cell, and any other value the black cell.
            if(selezionata == 0) {
                ((TextViewColorata)mossaBianco).setSelezionato(false);
                ((TextViewColorata)mossaNero).setSelezionato(false);
            } else if(selezionata == 1) {
                ((TextViewColorata)mossaBianco).setSelezionato(true);
                ((TextViewColorata)mossaNero).setSelezionato(false);
            } else {
                ((TextViewColorata)mossaBianco).setSelezionato(false);
                ((TextViewColorata)mossaNero).setSelezionato(true);
            }
        }

        public Mossa getMossa(int lato) {
            if(lato == 1) {
                return corrente.getMossa(numMossa).getMossaBianco();
            } else {
                return corrente.getMossa(numMossa).getMossaNero();
            }
        }

        public List<PannelloMossa> getListaBianco() {
            // The list is created on first request, and the white cell gets setRadice(true) at
            // once, even before anything is added.
            if(varBianco == null) {
                varBianco = new ArrayListSpeciale();
                ((TextViewColorata)mossaBianco).setRadice(true);
            }
            return varBianco;
        }

        public List<PannelloMossa> getListaNero() {
            if(varNero == null) {
                varNero = new ArrayListSpeciale();
                ((TextViewColorata)mossaNero).setRadice(true);
            }
            return varNero;
        }


        /**
         * Gives the inner ArrayListSpeciale a way to reach the enclosing panel, since inside that
         * class this names the list.
         */
        private PannelloMossa getThis() {
            return this;
        }

        // List that records this panel as the root of every variation added to it
        private class ArrayListSpeciale extends ArrayList<PannelloMossa> {

            @Override
            public void add(int index, PannelloMossa object) {
                super.add(index, object);
                object.radice = getThis();
            }

            @Override
            public boolean add(PannelloMossa object) {
                object.radice = getThis();
                return super.add(object);
            }
        }

    }
