package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.AperturaDetail;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare le aperture a seconda
 * del numero di partite in cui sono state usate
 */

public class ComparatoreAperturePartite implements Comparator<AperturaDetail> {

    @Override
    public int compare(AperturaDetail apertura1, AperturaDetail apertura2) {
        // Second minus first gives descending order: an opening used in 12 games comes before one
        // used in 5.
        return apertura2.getNumPartite() - apertura1.getNumPartite();
    }
}
