package it.dario.brun.pgnchesseditortrial.app.interfaces;

import java.io.File;

/**
 * Interfaccia implementata da tutte le classi di chess{@link it.dario.brun.pgnchesseditortrial.app.chess}
 * che hanno bisogno di essere salvate su file.
 */

public interface Salvabile {

	/**
	 * Writes this object's content into the given file.
	 */
	public void salva(File file);
}
