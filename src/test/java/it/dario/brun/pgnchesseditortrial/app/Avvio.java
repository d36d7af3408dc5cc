/*
 * Starts the app in Robolectric, either the way the launcher does or with a PGN file handed to the
 * game list. It then saves a picture of the screen where native graphics exist and prints every
 * text on it. The runner subclass switches the graphics mode before Robolectric sets itself up.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.activities.ActivityIniziale;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runners.model.InitializationError;

import java.io.File;

/**
 * The start: launches the app as the launcher would (mvn -q test -Dtest=Avvio), or, with
 * -Dpgn=FILE, hands that file to the game list as a file manager would. It writes the screen to
 * target/avvio.png and prints the texts shown.
 */
@RunWith(Avvio.Ospitante.class)
public class Avvio {

	/** Robolectric ships its native graphics, which draw real pixels, for x86-64 Linux only. */
	static final boolean PIXEL = System.getProperty("os.arch").matches("amd64|x86_64");

	public static class Ospitante extends RobolectricTestRunner {
		public Ospitante(Class<?> classe) throws InitializationError {
			// grafica runs as the argument to super because Java allows no statement before
			// super(); this way the property is already set when RobolectricTestRunner's
			// constructor runs.
			super(grafica(classe));
		}

		private static Class<?> grafica(Class<?> classe) {
			if (PIXEL)
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			return classe;
		}
	}

	@Test
	public void avvia() throws Exception {
		String pgn = System.getProperty("pgn");
		Intent intent;
		// An empty -Dpgn value is treated like no value and starts from the launcher.
		if (pgn == null || pgn.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(RuntimeEnvironment.getApplication(), ActivityIniziale.class);
		} else {
			// getAbsoluteFile resolves a relative path against the working directory, so the file
			// Uri names the intended file.
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pgn).getAbsoluteFile()));
			intent.setClass(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class);
		}
		Activity activity = Ospite.avvia(intent);
		// The half-second pause and Ospite.lavora both come before the screen is read, giving work
		// left pending by start-up a chance to finish.
		Thread.sleep(500);
		Ospite.lavora();
		View schermo = activity.getWindow().getDecorView();
		if (PIXEL) {
			Ospite.fotografa(schermo, "target/avvio.png");
			System.out.println("Screen: target/avvio.png");
		}
		for (String testo : Ospite.testi(schermo))
			System.out.println(testo);
	}
}
