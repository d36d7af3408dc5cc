/*
 * Models the knight on the board. It works out which squares the knight can move to or attacks,
 * wraps those squares into moves, and supplies its picture and text symbols. Every square list is
 * built the same way: the eight knight offsets are probed through the board's getCasa, non-null
 * squares are collected in a fixed order into an eight-slot buffer, and the buffer is trimmed to
 * the count found. Pictures live in static fields shared by every knight, so setDrawable must run
 * before any getDrawable call, and a later call re-skins all knights at once.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

public class Cavallo extends Pezzo {

    /**
     * Shared by every knight instance and null until setDrawable runs; which one a knight returns
     * depends only on its color.
     */
    private static Drawable drawableNero;
    private static Drawable drawableBianco;

    public Cavallo(int indice, Casa occupata, int colore) {
        super(indice, occupata, colore);
    }

    /**
     * Looks up the resource pair for style through getImage, where index 0 is black and index 1 is
     * white, then gives each drawable square bounds of size by size from the origin. Because the
     * fields are static, the last call wins for every knight, including ones already drawn.
     */
    public static void setDrawable(Context context, int size, int style) {
        int[] images = Cavallo.getImage(style);

        drawableNero = ContextCompat.getDrawable(context, images[0]);
        drawableNero.setBounds(0, 0, size, size);

        drawableBianco = ContextCompat.getDrawable(context, images[1]);
        drawableBianco.setBounds(0, 0, size, size);
    }

    /**
     * Only a color equal to Color.BLACK selects the black image; any other int, not only the white
     * constant, selects the white one.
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
     * Squares the knight could move to. Each of the eight offsets is probed in the order of the
     * comments below, and a null square is skipped. A square holding a piece of the same color is
     * also skipped, while an empty or enemy-held square is kept. The returned array has no gaps
     * and keeps that probe order.
     */
    @Override
    public Casa[] caseRaggiungibili() {

        // An unplaced knight has no board to ask, so null is returned rather than an empty array;
        // mosseEseguibili tests getOccupata first, so this null never reaches its length access.
        if (this.getOccupata() == null) {
            return null;
        }
        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        int xCorrente = this.getOccupata().getCoordinataX();
        int yCorrente = this.getOccupata().getCoordinataY();

        // Eight slots fit the most offsets a knight has; index is both the next free slot and, at
        // the end, the number of squares found.
        Casa[] rawCaseDisp = new Casa[8];
        int index = 0;
        Casa tempCasa;

        //x+2, y+1
        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente+1);

        // The queen code bounds coordinates to 0 to 7. If getCasa gives null outside them, a
        // knight on (0,0) keeps only (2,1) and (1,2), so index ends at 2.
        if(tempCasa != null){
            // Colors are compared as ints. An empty square counts, and so does one whose
            // occupant's color differs from this knight's, the latter being a capture.
            if(tempCasa.getOccupante() == null || tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x+2, y-1

        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente-1);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x-2, y+1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente+1);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x-2, y-1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente-1);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x+1, y+2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente+2);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x+1, y-2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente-2);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x-1, y+2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente+2);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        //x-1, y-2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente-2);

        if(tempCasa != null){
            if(tempCasa.getOccupante() == null ||tempCasa.getOccupante().getColore() != this.getColore()){
                rawCaseDisp[index] = tempCasa;
                index++;
            }
        }

        // Copies the first index entries into an exactly sized array, so callers can use length as
        // the count and never meet null slots.
        Casa[] caseDisp = new Casa[index];

        for (int i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Squares the knight attacks from where it stands. It makes the same eight probes as
     * caseRaggiungibili, but every non-null square is kept whatever stands on it, so squares
     * holding this knight's own pieces count as defended. Returns null for an unplaced knight.
     */
    @Override
    public Casa[] caseControllate() {


        if (this.getOccupata() == null) {
            return null;
        }
        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        int xCorrente = this.getOccupata().getCoordinataX();
        int yCorrente = this.getOccupata().getCoordinataY();

        Casa[] rawCaseDisp = new Casa[8];
        int index = 0;
        Casa tempCasa;

        //x+2, y+1
        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente+1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+2, y-1

        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente-1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-2, y+1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente+1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-2, y-1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente-1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+1, y+2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente+2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+1, y-2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente-2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-1, y+2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente+2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-1, y-2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente-2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }


        Casa[] caseDisp = new Casa[index];

        for (int i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Squares a knight standing on casa would control, whatever stands on them. The board comes
     * from this knight's own square, so this knight must be on a square or the call throws
     * NullPointerException. casa is only read for its coordinates.
     */
    @Override
    public Casa[] caseControllateda(Casa casa){

        Scacchiera scacchiera = this.getOccupata().getScacchiera();

        // Only casa's coordinates feed the offsets and no occupant is checked. The result is
        // therefore the same whether casa is empty or occupied, and it can include the square this
        // knight currently stands on.
        int xCorrente = casa.getCoordinataX();
        int yCorrente = casa.getCoordinataY();

        Casa[] rawCaseDisp = new Casa[8];
        int index = 0;
        Casa tempCasa;

        //x+2, y+1
        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente+1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+2, y-1

        tempCasa = scacchiera.getCasa(xCorrente+2,yCorrente-1);

        if(tempCasa != null){

           rawCaseDisp[index] = tempCasa;
           index++;

        }

        //x-2, y+1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente+1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-2, y-1

        tempCasa = scacchiera.getCasa(xCorrente-2,yCorrente-1);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+1, y+2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente+2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x+1, y-2

        tempCasa = scacchiera.getCasa(xCorrente+1,yCorrente-2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-1, y+2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente+2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }

        //x-1, y-2

        tempCasa = scacchiera.getCasa(xCorrente-1,yCorrente-2);

        if(tempCasa != null){

            rawCaseDisp[index] = tempCasa;
            index++;

        }


        Casa[] caseDisp = new Casa[index];

        for (int i = 0; i < index; i++) {
            caseDisp[i] = rawCaseDisp[i];
        }

        return caseDisp;
    }

    /**
     * Maps a style number to resource ids for the black and white knight, black first; setDrawable
     * depends on that order.
     */
    public static int[] getImage(int style){

        switch (style){
            case 1:
                return new int[] {R.drawable.blackknight_merida,R.drawable.whiteknight_merida};
            case 2:
                return new int[] {R.drawable.blackknight_wiki,R.drawable.whiteknight_wiki};
            case 3:
                return new int[] {R.drawable.blackknight_case,R.drawable.whiteknight_case};
            case 4:
                return new int[] {R.drawable.blackknight_leipzig,R.drawable.whiteknight_leipzig};
            case 5:
                return new int[] {R.drawable.blackknight_eyes,R.drawable.whiteknight_eyes};
            case 6:
                return new int[] {R.drawable.blackknight_celtic,R.drawable.whiteknight_celtic};
            case 7:
                return new int[] {R.drawable.blackknight_spatial,R.drawable.whiteknight_spatial};
            case 8:
                return new int[] {R.drawable.blackknight_fantasy,R.drawable.whiteknight_fantasy};
            case 9:
                return new int[] {R.drawable.blackknight_skulls,R.drawable.whiteknight_skulls};
            case 10:
                return new int[] {R.drawable.blackknight_prmi, R.drawable.whiteknight_prmi};
            case 11:
                return new int[] {R.drawable.blackknight_freak, R.drawable.whiteknight_freak};
            // Any style outside 1 to 11, including 0 and negatives, falls back to this set, so an
            // unknown setting still yields a valid pair.
            default:
                return new int[] {R.drawable.blackknight_alpha,R.drawable.whiteknight_alpha};

        }
    }

    /**
     * Returns one of two single-character Unicode escapes, the first only for Color.BLACK and the
     * second for every other color.
     */
    @Override
    public String toUnicode(){

        if(this.getColore() == Color.BLACK){

            return "\u265E";

        }
        else{

            return "\u2658";

        }

    }

    /**
     * Turns each reachable square into a Mossa holding this knight, the target square and the
     * board's player for this knight's color. The array matches caseRaggiungibili in length and
     * order.
     */
    @Override
    public Mossa[] mosseEseguibili() {

        if (this.getOccupata() == null) {
            // An unplaced knight yields an empty array instead of the null caseRaggiungibili would
            // give, so callers can loop without a null check.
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
     * N is the knight letter of standard algebraic notation.
     */
    @Override
    public String toString() {
        return "N";
    }

    /**
     * Two knights are equal when their colors match, whatever their squares or indices; any
     * non-Cavallo object, null included, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Cavallo)) {
            return false;
        }

        Cavallo cavallo = (Cavallo) o;

        return this.getColore() == cavallo.getColore();
    }
}
