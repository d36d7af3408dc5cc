package it.dario.brun.pgnchesseditortrial.app.interfaces;

/**
 * Interfaccia per le classi che hanno bisogno di passare informazioni
 * ad altre controparti
 */

public interface Messaggero {

	/**
	 * Sends the counterpart only an integer index.
	 */
	public void sendMessage(int indice);
}
