package it.dario.brun.pgnchesseditortrial.app.interfaces;

/**
 * Interfaccia implementata da tutte le classi che hanno bisogno di essere
 * eseguite per ottenere qualcosa, senza aspettare dei valori indietro(comportamento di Runnable)
 * ma chiamando un altro metodo
 * @see Runnable
 */

public interface Eseguibile {

	/**
	 * Performs the implementer's work; any result comes through other methods, not a return value.
	 */
	public void esegui();
}
