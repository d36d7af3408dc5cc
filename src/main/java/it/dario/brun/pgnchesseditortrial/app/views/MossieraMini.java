/*
 * Shows a game's moves as a scrollable vertical list of PannelloMossaMini rows and keeps a
 * separate board view, built from the game's Scacchiera, that callers reach through
 * getScacchieraView. The constructor builds the rows through inizializza before it creates the
 * board, so the board is null while the rows are made. setPannelloMossa tracks the one highlighted
 * row in current and redraws the board on each selection.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;

import java.util.ArrayList;
import java.util.List;

public class MossieraMini extends ScrollView {

    /**
     * Row highlighted by the last setPannelloMossa call; null until the first one.
     */
    private PannelloMossaMini current;
    private Partita partita;
    private List<PannelloMossaMini> pannelli;
    private LinearLayout listview;
    /**
     * Side value from the last setPannelloMossa call, also used there as the highlight's
     * background id.
     */
    private int lato;
    private ScacchieraView scacchieraView;
    public MossieraMini(Context context, Partita partita) {
        super(context);
        this.partita=partita;
        listview = new LinearLayout(context);
        listview.setOrientation(LinearLayout.VERTICAL);
        inizializza();
        addView(listview);
        int[] dim=ScacchieraView.getScreenDimension(context);
        scacchieraView=new ScacchieraStatica(context, this.partita.getScacchiera(), dim[0], dim[1]);
        // Takes 80% of the screen width and 30% of its height, with a 10% left margin that centres
        // it; a 1080-pixel-wide screen gives 864 pixels with a 108 margin.
        LinearLayout.LayoutParams layparam = new LinearLayout.LayoutParams((int)(dim[0]*0.8), (int)(dim[1]*0.3));
        layparam.leftMargin=(int) (dim[0] * 0.1);
        setLayoutParams(layparam);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down the parent is told not to take the gesture, so
                        // this list can scroll inside an outer scroller; ACTION_UP hands the
                        // gesture back. Returning false lets ScrollView handle the event as usual.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    public void inizializza(){
        pannelli=new ArrayList<>();
        // Row 0 is an extra panel built with index -1 and kept INVISIBLE, so it still takes layout
        // space; the move rows follow with indices 0 to getNumMosse()-1.
        PannelloMossaMini p=new PannelloMossaMini(this, partita, -1){
            @Override
            public void setBackgroundMossa(int id) {
                super.setBackgroundMossa(id);
            }
        };
        p.setVisibility(INVISIBLE);
        pannelli.add(p);
        for(int i=0; i<partita.getNumMosse(); i++){
            pannelli.add(new PannelloMossaMini(this, partita, i));
        }
        setListView();
    }

    private void setListView(){
       // Clearing first lets inizializza run again without doubling the rows.
       listview.removeAllViews();
        for (int i=0; i<pannelli.size(); i++){
            listview.addView(pannelli.get(i));
        }
    }

    /**
     * The previously highlighted panel is reset to background 0 and given pmm.getMossa(lato) before
     * current is replaced. The board is then redrawn.
     */
    public void setPannelloMossa(PannelloMossaMini pmm, int lato) {
        if(current!=null) {
            current.setBackgroundMossa(0);
            current.setMossa(pmm.getMossa(lato));
        }
        this.current=pmm;
        this.lato=lato;
        pmm.setBackgroundMossa(lato);
        // The null check covers calls made before the constructor has built the board.
        if(scacchieraView!=null)
            this.scacchieraView.invalida();
    }

    public ScacchieraView getScacchieraView() {
        return scacchieraView;
    }

    private static class ScacchieraStatica extends ScacchieraView {

        public ScacchieraStatica(Context context, Scacchiera scacchiera, int w, int h) {
            super(context, scacchiera);
            // listener is already set here because field initialisers run right after super();
            // each square's touch listener is replaced with one that does nothing and returns
            // false.
            for(int i = 0; i < getChildCount(); i++)
                getChildAt(i).setOnTouchListener(listener);
            // The board is a square half the screen height on each side, centred by a margin of
            // (w-d)/2; for a 1080x1920 screen d is 960 and the margin is 60.
            double d=h*0.5;
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int) d, (int)d);
            lp.leftMargin= (int) ((w-d)/2);
            setLayoutParams(lp);
        }

        private OnTouchListener listener= new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };
    }
}
