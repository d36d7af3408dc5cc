/*
 * Models the bishop. It keeps one pair of black and white images for every instance, returns its
 * Unicode glyph by colour, and walks the four diagonals from a square to build move and attack
 * lists. caseRaggiungibili, caseControllate and caseControllateda each follow a ray until the
 * board returns null for a square off the board. Each ray stops at the first occupied square. The
 * three methods differ only in whether that square is kept and in where the rays start.
 * setDrawable must run before getDrawable, because the images live in static fields.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

public class Alfiere extends Pezzo{

    /**
     * Shared by all bishops of that colour and set only by setDrawable, so both stay null until it
     * is called.
     */
    private static Drawable drawableBianco;
    private static Drawable drawableNero;

    /**
     * Loads both images for the chosen style and gives each one square bounds of dimens by dimens.
     * getImage puts the black id at index 0 and the white id at index 1, so the two slots are read
     * in that order.
     */
    public static void setDrawable(Context context, int dimens, int style) {
        int[] images = Alfiere.getImage(style);
        drawableNero = ContextCompat.getDrawable(context, images [0]);
        drawableNero.setBounds(0,0,dimens, dimens);
        drawableBianco = ContextCompat.getDrawable(context, images[1]);
        drawableBianco.setBounds(0,0,dimens,dimens);

    }

    @Override
    public Drawable getDrawable (){
        // Only Color.BLACK selects the black image; any other colour value falls through to the
        // white one.
        if(this.getColore() == Color.BLACK)  {
            return drawableNero;
        } else {
            return drawableBianco;
        }
    }

    @Override
    public String toUnicode() {
        if(this.getColore() == Color.BLACK) {
            return "\u265D";
        }
        else {
            return "\u2657";
        }
    }

    /**
     * Maps a style number to a pair of resource ids, black first. Styles 1 to 11 each have their
     * own pair, and any other number, including 0 or a negative one, gets the default pair.
     */
    public static int[] getImage(int style) {
        switch (style) {
            case 1:
                return new int[] {R.drawable.blackbishop_merida, R.drawable.whitebishop_merida};
            case 2:
                return new int[] {R.drawable.blackbishop_wiki, R.drawable.whitebishop_wiki};
            case 3:
                return new int[] {R.drawable.blackbishop_case, R.drawable.whitebishop_case};
            case 4:
                return new int[] {R.drawable.blackbishop_leipzig, R.drawable.whitebishop_leipzig};
            case 5:
                return new int[] {R.drawable.blackbishop_eyes, R.drawable.whitebishop_eyes};
            case 6:
                return new int[] {R.drawable.blackbishop_celtic, R.drawable.whitebishop_celtic};
            case 7:
                return new int[] {R.drawable.blackbishop_spatial, R.drawable.whitebishop_spatial};
            case 8:
                return new int[] {R.drawable.blackbishop_fantasy, R.drawable.whitebishop_fantasy};
            case 9:
                return new int[] {R.drawable.blackbishop_skulls, R.drawable.whitebishop_skulls};
            case 10:
                return new int[] {R.drawable.blackbishop_prmi, R.drawable.whitebishop_prmi};
            case 11:
                return new int[] {R.drawable.blackbishop_freak, R.drawable.whitebishop_freak};
            default:
                return new int[] {R.drawable.blackbishop_apha, R.drawable.whitebishop_alpha};
        }
    }

    public Alfiere(int indice, Casa occupata, int colore) {
        super(indice, occupata, colore);
    }

    /**
     * Squares the bishop could move to: the empty squares along each diagonal, plus the first
     * square holding a piece of the other colour, but never one holding a piece of its own colour.
     * Returns null, not an empty array, when the bishop has no square. Example: a bishop at x=2,
     * y=0 with its own pieces at (3,1) and (1,1) gets an empty array, because both upward rays
     * stop at once and the downward rays start off the board.
     */
    @Override
    public Casa[] caseRaggiungibili() {
        if (getOccupata() == null) {return null;}
        Scacchiera s = getOccupata().getScacchiera();
        int x = getOccupata().getCoordinataX();
        int y = getOccupata().getCoordinataY();
        // From any square of an 8x8 board the four diagonals hold at most 13 squares, so 14 slots
        // are enough; l counts how many slots are filled.
        Casa[] raggiungibili = new Casa[14];
        int l = 0;
        Casa c;
        // d is the distance along the ray, and the loop ends as soon as the next step is off the
        // board.
        for (int d = 1; s.getCasa(x + d, y + d) != null; d ++) {
            c = s.getCasa(x + d, y + d);
            if (c.getOccupante() == null) {
                raggiungibili[l] = c;
                l++;
            }
            else {
                // An occupied square is kept only when it holds the other colour, but it always
                // blocks the ray, hence the break either way.
                if (c.getOccupante().getColore() != this.getColore()) {
                    raggiungibili[l] = c;
                    l++;
                }
                break;
            }
        }
        for (int d = 1; s.getCasa(x + d, y - d) != null; d ++) {
            c = s.getCasa(x + d, y - d);
            if (c.getOccupante() == null) {
                raggiungibili[l] = c;
                l++;
            }
            else {
                if (c.getOccupante().getColore() != this.getColore()) {
                    raggiungibili[l] = c;
                    l++;
                }
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y + d) != null; d ++) {
            c = s.getCasa(x - d, y + d);
            if (c.getOccupante() == null) {
                raggiungibili[l] = c;
                l++;
            }
            else {
                if (c.getOccupante().getColore() != this.getColore()) {
                    raggiungibili[l] = c;
                    l++;
                }
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y - d) != null; d ++) {
            c = s.getCasa(x - d, y - d);
            if (c.getOccupante() == null) {
                raggiungibili[l] = c;
                l++;
            }
            else {
                if (c.getOccupante().getColore() != this.getColore()) {
                    raggiungibili[l] = c;
                    l++;
                }
                break;
            }
        }
        // Trims the result to exactly l entries, so callers can rely on its length.
        Casa[] rag = new Casa[l];
        for (int i = 0; i < l; i ++) {
            rag[i] = raggiungibili[i];
        }
        return rag;
    }

    /**
     * Squares the bishop attacks. It works like caseRaggiungibili, but the first occupied square
     * on each ray is kept whatever its colour, so squares holding its own pieces count as
     * defended. In the example above this returns (3,1) and (1,1).
     */
    @Override
    public Casa[] caseControllate() {
        if (getOccupata() == null) {return null;}
        Scacchiera s = getOccupata().getScacchiera();
        int x = getOccupata().getCoordinataX();
        int y = getOccupata().getCoordinataY();
        Casa[] controllate = new Casa[14];
        int l = 0;
        for (int d = 1; s.getCasa(x + d, y + d) != null; d ++) {
            controllate[l] = s.getCasa(x + d, y + d);
            l++;
            // The occupied square has already been added, so the break only stops the ray from
            // passing through it.
            if(s.getCasa(x + d, y + d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x + d, y - d) != null; d ++) {
            controllate[l] = s.getCasa(x + d, y - d);
            l++;
            if(s.getCasa(x + d, y - d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y + d) != null; d ++) {
            controllate[l] = s.getCasa(x - d, y + d);
            l++;
            if(s.getCasa(x - d, y + d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y - d) != null; d ++) {
            controllate[l] = s.getCasa(x - d, y - d);
            l++;
            if(s.getCasa(x - d, y - d).getOccupante() != null) {
                break;
            }
        }
        Casa[] ctr = new Casa[l];
        for (int i = 0; i < l; i ++) {
            ctr[i] = controllate[i];
        }
        return ctr;
    }

    /**
     * Builds one Mossa per reachable square, owned by the board's player of this colour, without
     * calling eseguibile. When the bishop has no square it returns an empty array, so the null
     * from caseRaggiungibili is never reached.
     */
    @Override
    public Mossa[] mosseEseguibili() {
        if (getOccupata() == null) {
            return new Mossa[0];}
        Casa[] destinazioniPossibili = this.caseRaggiungibili();
        Mossa[] eseguibili = new Mossa[destinazioniPossibili.length];
        for (int i = 0; i < destinazioniPossibili.length; i ++) {
            eseguibili[i] = new Mossa(this, destinazioniPossibili[i], this.getOccupata().getScacchiera().getGiocatore(this.getColore()));
        }
        return eseguibili;
    }

    /**
     * Same rays as caseControllate, but they start from casa and are blocked by the pieces on
     * the current board. The piece must be on a square, because the board is taken from
     * getOccupata().
     */
    @Override
    public Casa[] caseControllateda(Casa casa) {
        Scacchiera s = this.getOccupata().getScacchiera();
        // The rays start from casa, but occupancy is read from the current board, so the bishop's
        // own square blocks any ray that crosses it.
        int x = casa.getCoordinataX();
        int y = casa.getCoordinataY();
        Casa[] controllate = new Casa[14];
        int l = 0;
        for (int d = 1; s.getCasa(x + d, y + d) != null; d ++) {
            controllate[l] = s.getCasa(x + d, y + d);
            l++;
            if(s.getCasa(x + d, y + d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x + d, y - d) != null; d ++) {
            controllate[l] = s.getCasa(x + d, y - d);
            l++;
            if(s.getCasa(x + d, y - d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y + d) != null; d ++) {
            controllate[l] = s.getCasa(x - d, y + d);
            l++;
            if(s.getCasa(x - d, y + d).getOccupante() != null) {
                break;
            }
        }
        for (int d = 1; s.getCasa(x - d, y - d) != null; d ++) {
            controllate[l] = s.getCasa(x - d, y - d);
            l++;
            if(s.getCasa(x - d, y - d).getOccupante() != null) {
                break;
            }
        }
        Casa[] ctr = new Casa[l];
        for (int i = 0; i < l; i ++) {
            ctr[i] = controllate[i];
        }
        return ctr;
    }

    /**
     * Two bishops are equal when their colours match; their squares and indices are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Alfiere)) {return false;}
        Alfiere a = (Alfiere) obj;
        return (this.getColore() == a.getColore());
    }

    @Override
    public String toString() {
        return ("B");
    }
}
