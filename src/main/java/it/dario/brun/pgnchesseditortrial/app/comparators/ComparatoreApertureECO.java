package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.AperturaDetail;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare le aperture in ordine
 * alfabetico a seconda del loro codice ECO.
 */

public class ComparatoreApertureECO implements Comparator<AperturaDetail>{

    /**
     * Ascending by getCode, using that value's own compareTo; two openings with equal codes
     * compare as equal.
     */
    @Override
    public int compare(AperturaDetail apertura1, AperturaDetail apertura2) {
        return apertura1.getCode().compareTo(apertura2.getCode());
    }
}
