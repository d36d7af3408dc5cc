/*
 * Models the queen. It finds the squares the queen can move to or attacks by walking outward along
 * the four diagonals and then the four straight lines, turns those squares into moves, and
 * supplies its picture and text symbols. Each walk adds squares to a 28-slot buffer and stops at
 * the first occupied square, and the buffer is trimmed to the count found at the end. Diagonal
 * walks end when getCasa returns null, while straight walks end at the 0 and 7 coordinate bounds.
 * Pictures sit in static fields shared by all queens, so setDrawable must run before getDrawable.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

public class Donna extends Pezzo {

    /**
     * Shared by every queen and null until setDrawable runs; the color of the asking queen picks
     * one of the two.
     */
    private static Drawable drawableNero;
    private static Drawable drawableBianco;

    public Donna(int indice, Casa occupata, int colore) {
        super(indice, occupata, colore);
    }

    /**
     * Fetches the pair from getImage (black at index 0, white at index 1) and sizes both to a size
     * by size square at the origin. Because the fields are static, a later call re-skins all
     * queens.
     */
    public static void setDrawable(Context context, int size, int style) {
        int[] images = Donna.getImage(style);

        drawableNero = ContextCompat.getDrawable(context, images[0]);
        drawableNero.setBounds(0, 0, size, size);

        drawableBianco = ContextCompat.getDrawable(context, images[1]);
        drawableBianco.setBounds(0, 0, size, size);
    }

    /**
     * Only Color.BLACK picks the black image; every other color value gets the white one.
     */
    @Override
    public Drawable getDrawable() {
        if (super.getColore() == Color.BLACK) {
            return drawableNero;
        } else {
            return drawableBianco;
        }
    }

    /**
     * Squares the queen can move to, listed diagonal by diagonal, then along the row, then along
     * the column. On each line, empty squares are added and the walk goes on. The first occupied
     * square ends the walk and is added only when its occupant's color differs from this queen's,
     * which is a capture. Returns null when the queen is unplaced, a case mosseEseguibili avoids
     * by checking getOccupata first.
     */
    @Override
    public Casa[] caseRaggiungibili() {

        if (this.getOccupata() == null) {
            return null;
        }
        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        int xCorrente = this.getOccupata().getCoordinataX();
        int yCorrente = this.getOccupata().getCoordinataY();

        // 28 slots cover the worst case. On an empty board, if getCasa returns null just past the
        // edge, a queen on (3,3) reaches 4+3+3+3 diagonal squares and 7+7 straight ones, 27 in
        // all.
        Casa[] rawCaseDisp = new Casa[28];
        int index = 0;
        Casa tempCasa;

        int i = 1;
        // i is the distance along the diagonal and grows only while squares are empty. Example:
        // from (3,3) with a friendly piece on (5,5), only (4,4) is added; with an enemy piece
        // there, (4,4) and (5,5) are added and the walk stops.
        while (scacchiera.getCasa(xCorrente + i, yCorrente + i) != null) {
            tempCasa = scacchiera.getCasa(xCorrente + i, yCorrente + i);
            if (tempCasa.getOccupante() == null) {
                rawCaseDisp[index] = tempCasa;
                index++;
                i++;

            } else {
                if (tempCasa.getOccupante().getColore() != this.getColore()) {
                    rawCaseDisp[index] = tempCasa;
                    index++;
                }
                // Nothing beyond an occupied square is reachable, whichever side holds it, so the
                // walk ends here.
                break;
            }
        }

        i = 1;

        while (scacchiera.getCasa(xCorrente + i, yCorrente - i) != null) {
            tempCasa = scacchiera.getCasa(xCorrente + i, yCorrente - i);
            if (tempCasa.getOccupante() == null) {
                rawCaseDisp[index] = tempCasa;
                index++;
                i++;

            } else {
                if (tempCasa.getOccupante().getColore() != this.getColore()) {
                    rawCaseDisp[index] = tempCasa;
                    index++;
                }
                break;
            }
        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente + i) != null) {
            tempCasa = scacchiera.getCasa(xCorrente - i, yCorrente + i);
            if (tempCasa.getOccupante() == null) {
                rawCaseDisp[index] = tempCasa;
                index++;
                i++;
            } else {
                if (tempCasa.getOccupante().getColore() != this.getColore()) {
                    rawCaseDisp[index] = tempCasa;
                    index++;
                }
                break;
            }
        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente - i) != null) {
            tempCasa = scacchiera.getCasa(xCorrente - i, yCorrente - i);
            if (tempCasa.getOccupante() == null) {
                rawCaseDisp[index] = tempCasa;
                index++;
                i++;
            } else {
                if (tempCasa.getOccupante().getColore() != this.getColore()) {
                    rawCaseDisp[index] = tempCasa;
                    index++;
                }
                break;
            }
        }

        //Spostamenti in orizzontale

        i = xCorrente + 1;

        // Straight walks stop at the coordinate bound, i < 8 here and i >= 0 in the decreasing
        // walks. A queen on x = 7 therefore skips this direction at once.
        while (i < 8) {

            tempCasa = scacchiera.getCasa(i, yCorrente);

            if (tempCasa.getOccupante() == null) {
                rawCaseDisp[index] = tempCasa;
                index++;
                i++;

            } else {

                if (tempCasa.getOccupante().getColore() != this.getColore()) {

                    rawCaseDisp[index] = tempCasa;
                    index++;

                }

                break;

            }

        }

        i = xCorrente - 1;

        while (i >= 0) {

            tempCasa = scacchiera.getCasa(i, yCorrente);

            if (tempCasa.getOccupante() == null) {

                rawCaseDisp[index] = tempCasa;
                index++;
                i--;

            } else {

                if (tempCasa.getOccupante().getColore() != this.getColore()) {

                    rawCaseDisp[index] = tempCasa;
                    index++;

                }

                break;

            }
        }

        //Spostamenti in verticale

        i = yCorrente + 1;

        while (i < 8) {

            tempCasa = scacchiera.getCasa(xCorrente, i);

            if (tempCasa.getOccupante() == null) {

                rawCaseDisp[index] = tempCasa;
                index++;
                i++;

            } else {

                if (tempCasa.getOccupante().getColore() != this.getColore()) {

                    rawCaseDisp[index] = tempCasa;
                    index++;

                }

                break;
            }

        }

        i = yCorrente - 1;

        while (i >= 0) {

            tempCasa = scacchiera.getCasa(xCorrente, i);

            if (tempCasa.getOccupante() == null) {

                rawCaseDisp[index] = tempCasa;
                index++;
                i--;

            } else {

                if (tempCasa.getOccupante().getColore() != this.getColore()) {

                    rawCaseDisp[index] = tempCasa;
                    index++;

                }

                break;

            }
        }

        // Copies the index filled entries into an exactly sized result so no null slots reach
        // callers.
        Casa[] caseDisp = new Casa[index];

        for (i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Squares the queen attacks, using the same eight walks. Each square is stored before its
     * occupant is looked at, so the first occupied square on every line is included whatever its
     * color. That covers pieces the queen defends as well as ones it attacks. Returns null for an
     * unplaced queen.
     */
    @Override
    public Casa[] caseControllate() {

        if (this.getOccupata() == null) {
            return null;
        }

        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        int xCorrente = this.getOccupata().getCoordinataX();
        int yCorrente = this.getOccupata().getCoordinataY();

        Casa[] rawCaseDisp = new Casa[28];
        int index = 0;

        int i = 1;
        while (scacchiera.getCasa(xCorrente + i, yCorrente + i) != null) {
            rawCaseDisp[index] = scacchiera.getCasa(xCorrente + i, yCorrente + i);
            index++;

            // Checking the square just stored, at index-1, means a blocking piece is counted and
            // everything behind it is not.
            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = 1;

        while (scacchiera.getCasa(xCorrente + i, yCorrente - i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente + i, yCorrente - i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente + i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente - i, yCorrente + i);
            index++;


            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;
        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente - i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente - i, yCorrente - i);
            index++;


            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        //Spostamenti in orizzontale

        i = xCorrente + 1;

        while (i < 8) {

            rawCaseDisp[index] = scacchiera.getCasa(i,yCorrente);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i++;

        }

        i = xCorrente - 1;

        while (i >= 0) {

            rawCaseDisp[index] = scacchiera.getCasa(i,yCorrente);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i--;

        }

        //Spostamenti in verticale

        i = yCorrente + 1;

        while (i < 8) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente,i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = yCorrente - 1;

        while (i >= 0) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente,i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i--;
        }

        Casa[] caseDisp = new Casa[index];

        for (i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Squares a queen on casa would attack. The walks start from casa's coordinates, but the board
     * is taken from this queen's own square, so this queen must be placed or a
     * NullPointerException follows. Occupants are read from the live board, so this queen, still
     * on its current square, blocks any line from casa that passes through it. For example, from
     * (0,0) with the queen on (2,2), that diagonal yields only (1,1) and (2,2).
     */
    @Override
    public Casa[] caseControllateda(Casa casa){

        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        int xCorrente = casa.getCoordinataX();
        int yCorrente = casa.getCoordinataY();

        Casa[] rawCaseDisp = new Casa[28];
        int index = 0;

        int i = 1;
        while (scacchiera.getCasa(xCorrente + i, yCorrente + i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente + i, yCorrente + i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = 1;

        while (scacchiera.getCasa(xCorrente + i, yCorrente - i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente + i, yCorrente - i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente + i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente - i, yCorrente + i);
            index++;


            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;
        }

        i = 1;

        while (scacchiera.getCasa(xCorrente - i, yCorrente - i) != null) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente - i, yCorrente - i);
            index++;


            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        //Spostamenti in orizzontale

        i = xCorrente + 1;

        while (i < 8) {

            rawCaseDisp[index] = scacchiera.getCasa(i,yCorrente);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i++;

        }

        i = xCorrente - 1;

        while (i >= 0) {

            rawCaseDisp[index] = scacchiera.getCasa(i,yCorrente);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i--;

        }

        //Spostamenti in verticale

        i = yCorrente + 1;

        while (i < 8) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente,i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }
            i++;

        }

        i = yCorrente - 1;

        while (i >= 0) {

            rawCaseDisp[index] = scacchiera.getCasa(xCorrente,i);
            index++;

            if(rawCaseDisp[index-1].getOccupante() != null){
                break;
            }

            i--;
        }

        Casa[] caseDisp = new Casa[index];

        for (i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Maps a style number to the black and white queen resource ids, black first as setDrawable
     * expects; any value other than 1 to 11 falls to the default set.
     */
    public static int[] getImage(int style){

        switch (style){
            case 1:
                return new int[] {R.drawable.blackqueen_merida,R.drawable.whitequeen_merida};
            case 2:
                return new int[] {R.drawable.blackqueen_wiki,R.drawable.whitequeen_wiki};
            case 3:
                return new int[] {R.drawable.blackqueen_case,R.drawable.whitequeen_case};
            case 4:
                return new int[] {R.drawable.blackqueen_leipzig,R.drawable.whitequeen_leipzig};
            case 5:
                return new int[] {R.drawable.blackqueen_eyes,R.drawable.whitequeen_eyes};
            case 6:
                return new int[] {R.drawable.blackqueen_celtic,R.drawable.whitequeen_celtic};
            case 7:
                return new int[] {R.drawable.blackqueen_spatial,R.drawable.whitequeen_spatial};
            case 8:
                return new int[] {R.drawable.blackqueen_fantasy,R.drawable.whitequeen_fantasy};
            case 9:
                return new int[] {R.drawable.blackqueen_skulls,R.drawable.whitequeen_skulls};
            case 10:
                return new int[] {R.drawable.blackqueen_prmi, R.drawable.whitequeen_prmi};
            case 11:
                return new int[] {R.drawable.blackqueen_freak, R.drawable.whitequeen_freak};
            default:
                return new int[] {R.drawable.blackqueen_alpha,R.drawable.whitequeen_alpha};

        }
    }

    /**
     * Returns one of two single-character Unicode escapes: the first only for Color.BLACK, the
     * second for any other color.
     */
    @Override
    public String toUnicode(){

        if(this.getColore() == Color.BLACK){

            return "\u265B";

        }
        else{

            return "\u2655";

        }

    }

    /**
     * Builds one Mossa per reachable square, in the same order, pairing this queen and the target
     * with the board's player for this color. An unplaced queen gets an empty array, never null.
     */
    @Override
    public Mossa[] mosseEseguibili() {
        if (this.getOccupata() == null) {
            return new Mossa[0];
        } else {

            Casa[] caseRaggiungibili = this.caseRaggiungibili();
            Mossa[] mosseEseguibili = new Mossa[caseRaggiungibili.length];

            for (int i = 0; i < caseRaggiungibili.length; i++) {
                mosseEseguibili[i] = new Mossa(this, caseRaggiungibili[i], this.getOccupata().getScacchiera().getGiocatore(this.getColore()));
            }

            return mosseEseguibili;
        }
    }

    /**
     * Q is the queen letter of standard algebraic notation.
     */
    @Override
    public String toString() {
        return "Q";
    }

    /**
     * Queens compare equal on color alone, so any two white queens are equal regardless of square
     * or index; non-Donna objects, null included, are not.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Donna)) {
            return false;
        }

        Donna donna = (Donna) o;

        return this.getColore() == donna.getColore();
    }
}
