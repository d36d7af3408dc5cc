/*
 * Drives the app under Robolectric the way a device would, so tests can act on screens and then
 * check a settled state. Each action (avvia, menu, premi) ends with lavora, which alternately
 * idles the main looper and starts every service the application asked for, until a pass finds
 * none pending. attendi builds on lavora by polling every 20 ms until a condition holds or ten
 * seconds pass, and lista relies on it to wait until the loaded game count matches the PGN. The
 * view helpers walk the tree depth-first in child order, so their lists follow the layout.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.FileChooserActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it for the app under Robolectric: it starts activities
 * from their intents, runs the services the app starts, and lets the main thread work.
 */
public final class Ospite {

	/**
	 * No instances; every member is static.
	 */
	private Ospite() {
	}

	/** Starts the activity that the intent names, as the system would, and lets it settle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T avvia(Intent intent) throws Exception {
		// The intent must name its component, since getComponent() returning null throws here; the
		// unchecked cast trusts the caller to ask for the matching activity type.
		Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views exist before lavora runs what it posted.
		T activity = Robolectric.buildActivity(classe, intent).setup().get();
		lavora();
		return activity;
	}

	/** Starts the next activity of the app that the given one started; the system's own screens are passed over. */
	public static <T extends Activity> T segui(Activity da) throws Exception {
		// Each call consumes one started intent, so intents with no component, such as implicit
		// ones for system screens, are skipped and lost.
		Intent intent = shadowOf(da).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null)
			intent = shadowOf(da).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started by " + da.getClass().getSimpleName());
		return avvia(intent);
	}

	/** Hands the PGN to the game list as a file, as the file chooser does, and waits for its games. */
	public static ListaPartiteActivity lista(String pgn) throws Exception {
		File file = File.createTempFile("partite", ".pgn");
		Files.write(file.toPath(), pgn.getBytes("UTF-8"));
		// Splitting on the tag leaves a piece before the first one, hence the minus one: "[Event
		// a]…[Event b]…" splits into "", "a]…", "b]…", giving 3 - 1 = 2 games; text with no tag
		// gives 0.
		int numero = pgn.split("\\[Event ").length - 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class);
		intent.putExtra(FileChooserActivity.FILE_NAME, Uri.fromFile(file));
		ListaPartiteActivity lista = avvia(intent);
		// ListaPartite is read through a static method, so the count only matches if no games from
		// earlier are still loaded.
		attendi(() -> ListaPartite.getNumPartite() == numero);
		return lista;
	}

	/** Runs the main thread's pending work and starts every service the app asked for. */
	public static void lavora() throws Exception {
		Intent servizio;
		do {
			// Idling can start services, and a service's start can post more work or start more
			// services, so the loop repeats until one pass finds no service pending.
			shadowOf(Looper.getMainLooper()).idle();
			servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (servizio != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> classe = (Class<? extends Service>) Class.forName(servizio.getComponent().getClassName());
				// startCommand passes no flags and start id 1; the controller is dropped, so this
				// code never destroys the service.
				Robolectric.buildService(classe, servizio).create().startCommand(0, 1);
			}
		} while (servizio != null);
	}

	/** Lets the app work until the condition holds; fails after ten seconds. */
	public static void attendi(BooleanSupplier condizione) throws Exception {
		// The deadline is set before the first lavora, so time spent there counts toward the ten
		// seconds.
		long fine = System.currentTimeMillis() + 10000;
		lavora();
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("timed out");
			// lavora only runs the main thread; the sleep gives background threads time to finish
			// what the condition waits for.
			Thread.sleep(20);
			lavora();
		}
	}

	/** Waits, without running the main thread, until something is posted to it, at most ten seconds. */
	public static void attendiMessaggio() throws Exception {
		long fine = System.currentTimeMillis() + 10000;
		// Returns as soon as a task is queued, or silently after ten seconds without failing; the
		// caller runs the task with lavora.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < fine)
			Thread.sleep(20);
	}

	/** Chooses an item of the activity's options menu, as a tap on it would. */
	public static void menu(Activity activity, int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		lavora();
	}

	/** The dialog the activity shows under the tag "dialog", or null. */
	public static DialogFragment dialogo(Activity activity) throws Exception {
		// Running pending work first lets a posted fragment transaction commit before the lookup.
		lavora();
		// A fragment under that tag that is not a DialogFragment makes this cast throw.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
	}

	/** Taps the view with this id in the dialog the activity shows. */
	public static void premi(Activity activity, int id) throws Exception {
		// Throws if no dialog is shown or it has no view with that id.
		dialogo(activity).getDialog().findViewById(id).performClick();
		lavora();
	}

	/** Every view of this class under the view, the view included, in layout order. */
	public static <T extends View> List<T> viste(View vista, Class<T> tipo) {
		List<T> viste = new ArrayList<>();
		// Preorder: the parent comes before its children, so the list follows layout order.
		if (tipo.isInstance(vista))
			viste.add(tipo.cast(vista));
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				viste.addAll(viste(((ViewGroup) vista).getChildAt(i), tipo));
		return viste;
	}

	/** Every view with this id under the view, in layout order. */
	public static List<View> viste(View vista, int id) {
		List<View> viste = new ArrayList<>();
		// Collects every view through the class variant with View.class, then filters by id.
		for (View v : viste(vista, View.class))
			if (v.getId() == id)
				viste.add(v);
		return viste;
	}

	/** The texts of every TextView (buttons included) under the view, in layout order. */
	public static List<String> testi(View vista) {
		List<String> testi = new ArrayList<>();
		// Views that are not VISIBLE, and their whole subtree, give no text, unlike viste, which
		// includes hidden views.
		if (vista.getVisibility() != View.VISIBLE)
			return testi;
		if (vista instanceof TextView) {
			CharSequence testo = ((TextView) vista).getText();
			// Empty texts are left out, so indexes count only views that show something.
			if (testo != null && testo.length() > 0)
				testi.add(testo.toString());
		}
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				testi.addAll(testi(((ViewGroup) vista).getChildAt(i)));
		return testi;
	}

	/** Draws the view as a PNG file. */
	public static void fotografa(View vista, String file) throws Exception {
		// createBitmap throws for a zero width or height, so the view must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
