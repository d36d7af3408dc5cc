/*
 * Models one board square: its name, two coordinates, the piece on it and the board it belongs to.
 * Squares are equal when their names match. generaMossa turns a chosen destination into a Mossa
 * that has passed its own eseguibile check.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Casa {

    private String nome;
    /**
     * Index 0 is read as X and index 1 as Y. The array passed to the constructor is stored as is.
     */
    private int[] coordinate;
    private Pezzo occupante;

    public static final int DIMENSIONE_DEFAULT = 40;

    public void setOccupante(Pezzo occupante) {
        this.occupante = occupante;
    }

    private Scacchiera scacchiera;

    public Scacchiera getScacchiera() {
        return scacchiera;
    }

    public Casa(String nome, int[] coordinate, Scacchiera scacchiera) {
        this.nome = nome;
        this.coordinate = coordinate;
        this.scacchiera = scacchiera;
    }

    @Override
    public String toString() {
        return nome;
    }

    public Pezzo getOccupante() {
        return occupante;
    }

    private String stampa() {
        return this.toString();
    }

    public int getCoordinataX() {
        return coordinate[0];
    }

    public int getCoordinataY() {
        return coordinate[1];
    }

    /**
     * Returns null when the square is empty, when the occupant produces no move, or when the move
     * fails eseguibile. Only a move that passes gets its presymbols added.
     */
    public Mossa generaMossa(Casa destinazione) {
        if (occupante == null) { return null;}
        Mossa mossa = occupante.generaMossa(destinazione);
        if (mossa == null) {return null;}
        if (!mossa.eseguibile()) { return null;}
        mossa.aggiungiPreSimboli();
        return mossa;
    }

    /**
     * Height comes before width in the arguments. Each axis scales by its own factor, so the shape
     * can change: an 80x40 bitmap resized to 40 by 40 gets factors 0.5 and 1.
     */
    public static Bitmap getResizedBitmap(Bitmap bmp, int newHeight, int newWidth) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bmp, 0, 0, width, height, matrix, false);
    }

    /**
     * Compares names only, so squares with the same name on different boards are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Casa)){  return false; }
        Casa c = (Casa) obj;
        return c.toString().equals(this.toString());
    }

}
