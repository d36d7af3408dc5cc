/*
 * Checks that the event sort item of an empty game list offers the full version. Answering yes
 * opens a view intent for the store listing and closes the dialog; answering no only closes it.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.content.Intent;

import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoProva;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-version dialog of a locked item (job 32).
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionDialogTest {

	@Test
	public void job32LockedItemOffersTheFullVersion() throws Exception {
		ListaPartiteActivity lista = Ospite.avvia(new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class));
		Ospite.menu(lista, R.id.event);
		assertTrue(Ospite.dialogo(lista) instanceof FinestraDialogoProva);
		Ospite.premi(lista, R.id.button_si);
		// getNextStartedActivity consumes the intent, so the final null check proves that the no
		// answer started nothing new.
		Intent negozio = shadowOf(lista).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, negozio.getAction());
		assertEquals("market://details?id=com.example.pgnchesseditor.app", negozio.getDataString());
		assertNull(Ospite.dialogo(lista));

		Ospite.menu(lista, R.id.event);
		Ospite.premi(lista, R.id.button_no);
		assertNull(Ospite.dialogo(lista));
		assertNull(shadowOf(lista).getNextStartedActivity());
	}
}
