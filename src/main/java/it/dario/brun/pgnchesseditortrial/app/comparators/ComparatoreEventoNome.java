package it.dario.brun.pgnchesseditortrial.app.comparators;

import it.dario.brun.pgnchesseditortrial.app.gameutilities.Evento;

import java.util.Comparator;

/**
 * Questa classe è un comparatore utilizzato per ordinare gli eventi in ordine
 * alfabetico di nome
 */
public class ComparatoreEventoNome implements Comparator<Evento> {
    @Override
    public int compare(Evento uno, Evento due) {
        // Ascending by event name, using the name's own compareTo.
        return uno.getNome().compareTo(due.getNome());
    }
}
